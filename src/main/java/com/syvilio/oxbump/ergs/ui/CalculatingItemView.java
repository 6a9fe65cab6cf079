/*
 * Holds the distance, stroke rate, time and split fields of one interval and works out whichever
 * of distance, time or split is missing from the other two, using splits per 500 m. Each text
 * change on those three fields updates a presence flag and sends fresh calculate and add
 * availability to the CalculatingListener. Time and split are kept as Time objects, set through
 * setTime, setSplit or a calculation, while distance and stroke rate are read back from the field
 * text. Taps on the time and split fields are forwarded with their configured reference to the
 * action listener.
 */
package com.syvilio.oxbump.ergs.ui;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.ergs.data.Time;
import com.syvilio.oxbump.utils.FormatterUtils;
import com.syvilio.oxbump.utils.SimpleTextWatcher;

public class CalculatingItemView extends LinearLayout {

    private final TextView distanceField;
    private final TextView strokeField;
    private final TextView timeField;
    private final TextView splitField;
    private boolean hasDistance = false;
    private boolean hasTime = false;
    private boolean hasSplit = false;
    private CalculatingListener listener = CalculatingListener.NONE;
    private AddErgIntervalView.OnActionListener actionListener;
    /**
     * Each watcher records only whether its field is empty. The numbers themselves are parsed
     * later, when calculating or building the interval.
     */
    private TextWatcher distanceTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            hasDistance = !TextUtils.isEmpty(charSequence);
            checkCalculateEnabled();
            checkAddEnabled();
        }
    };
    private TextWatcher timeTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            hasTime = !TextUtils.isEmpty(charSequence);
            checkCalculateEnabled();
            checkAddEnabled();
        }
    };
    private TextWatcher splitTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            hasSplit = !TextUtils.isEmpty(charSequence);
            checkCalculateEnabled();
            checkAddEnabled();
        }
    };
    private Time time;
    private Time split;
    private int splitReference;
    private int timeReference;

    public CalculatingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalculatingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.erg_add_item, this);
        distanceField = (TextView) findViewById(R.id.erg_distance);
        strokeField = (TextView) findViewById(R.id.erg_rate);
        timeField = (TextView) findViewById(R.id.erg_time);
        timeField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onRequestTime(timeReference);
            }
        });
        splitField = (TextView) findViewById(R.id.erg_split);
        splitField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onRequestTime(splitReference);
            }
        });
        distanceField.addTextChangedListener(distanceTextWatcher);
        timeField.addTextChangedListener(timeTextWatcher);
        splitField.addTextChangedListener(splitTextWatcher);
    }

    /**
     * Clearing the text fires each watcher, so all three flags drop to false and both buttons are
     * reported disabled. The stroke field has no watcher, and the stored Time objects keep their
     * values.
     */
    public void clear() {
        distanceField.setText("");
        timeField.setText("");
        splitField.setText("");
        strokeField.setText("");
    }

    public void setTime(Time time) {
        this.time = time;
        timeField.setText(FormatterUtils.formatTime(time));
    }

    public void setSplit(Time time) {
        this.split = time;
        splitField.setText(FormatterUtils.formatTime(time));
    }

    public void setTimeReference(int reference) {
        this.timeReference = reference;
    }

    public void setSplitReference(int reference) {
        this.splitReference = reference;
    }

    //T = D * S / 500
    //D = T / S * 500

    private boolean shouldCalculateTime() {
        // Time is derived only when it is the one blank field. Each of the three shouldCalculate
        // checks needs a different single field to be missing, so at most one of them is true at a
        // time.
        return hasDistance && hasSplit && !hasTime;
    }

    private void checkCalculateEnabled() {
        boolean calculate = shouldCalculateTime() || shouldCalculateSplit() || shouldCalculateDistance();
        listener.onCalculateStateChanged(calculate);
    }

    private void checkAddEnabled() {
        boolean add = hasDistance && hasTime && hasSplit;
        listener.onAddStateChanged(add);
    }

    //S = T / D * 500

    private boolean shouldCalculateSplit() {
        // The zero check runs only after hasDistance is true, so the parse only sees non-empty
        // text. A zero distance keeps Calculate disabled, because the split divides by it.
        return hasDistance && hasTime && !hasSplit && isNotZero(distanceField);
    }

    private static Integer toInteger(TextView textView) {
        return Integer.valueOf(String.valueOf(textView.getText()));
    }

    // requires a non-zero split, since the distance calculation divides by it
    private boolean shouldCalculateDistance() {
        return hasSplit && hasTime && !hasDistance && split.getMillis() > 0;
    }

    private static boolean isNotZero(TextView textView) {
        return toInteger(textView) != 0;
    }

    /**
     * Writing the result into its field fires that field's watcher, so all three flags become true
     * and Add is reported enabled.
     */
    public void calculate() {
        if (shouldCalculateTime()) {
            calculateTime();
        } else if (shouldCalculateDistance()) {
            calculateDistance();
        } else if (shouldCalculateSplit()) {
            calculateSplit();
        }
    }

    /**
     * Split seconds per 500 m equals time in ms × 0.5 / distance, because ms / 1000 × 500 = ms ×
     * 0.5. For example, 420000 ms over 2000 m gives 105 s, truncated to whole seconds.
     */
    private void calculateSplit() {
        int distance = toInteger(distanceField);
        Time calculatedSplit = Time.fromSeconds((int) (time.getMillis() * .5 / distance));
        this.split = calculatedSplit;
        splitField.setText(FormatterUtils.formatTime(calculatedSplit));
    }

    /**
     * Distance equals time in ms × 0.5 / split seconds. For example, 420000 ms at a 105 s split
     * gives 2000 m. Only the text is set, and its watcher then marks distance as present.
     */
    private void calculateDistance() {
        int distance = (int) (time.getMillis() * .5 / split.getSeconds());
        distanceField.setText(String.valueOf(distance));
    }

    /**
     * Time equals split × distance / 500, truncated to whole seconds. For example, a 105 s split
     * over 2000 m gives 105 × 4 = 420 s.
     */
    private void calculateTime() {
        int distance = toInteger(distanceField);
        Time calculatedTime = Time.fromSeconds((int) (split.getSeconds() * (distance / 500f)));
        this.time = calculatedTime;
        timeField.setText(FormatterUtils.formatTime(calculatedTime));
    }

    /**
     * Stroke rate stays unset when its field is blank. Time and split come from the stored Time
     * objects and are not reparsed from the field text.
     */
    public ErgInterval createInterval() {
        ErgInterval interval = new ErgInterval();
        interval.distance = toInteger(distanceField);
        if (!TextUtils.isEmpty(strokeField.getText())) {
            interval.strokeRate = toInteger(strokeField);
        }
        interval.time = time;
        interval.split = split;
        return interval;
    }

    public void setActionListener(AddErgIntervalView.OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setListener(CalculatingListener listener) {
        this.listener = listener;
    }

    public static interface CalculatingListener {
        void onCalculateStateChanged(boolean calculates);

        void onAddStateChanged(boolean adds);

        CalculatingListener NONE = new CalculatingListener() {
            @Override
            public void onCalculateStateChanged(boolean calculates) {}
            @Override
            public void onAddStateChanged(boolean adds) {}
        };
    }
}
