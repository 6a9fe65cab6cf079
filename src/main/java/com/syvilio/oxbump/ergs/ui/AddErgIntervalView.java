/*
 * Wraps a calculating row with Calculate and Add buttons into one form for entering a single erg
 * interval. The inner row reports through the CalculatingListener callbacks whether a calculation
 * or a submit is possible, and this view enables the two buttons to match. Calculate asks the row
 * to fill in its one missing field, and Add builds an ErgInterval from the row and hands it to the
 * action listener. Time and split values chosen elsewhere come back in through setTime and
 * setSplit.
 */
package com.syvilio.oxbump.ergs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.AddErgSetFragment;
import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.ergs.data.Time;

public class AddErgIntervalView extends LinearLayout implements CalculatingItemView.CalculatingListener,
        View.OnClickListener {

    private final Button calculateButton;
    private final Button addButton;
    private final CalculatingItemView itemView;
    private OnActionListener actionListener = OnActionListener.NONE;

    public AddErgIntervalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddErgIntervalView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_add_erg_interval, this, true);
        itemView = (CalculatingItemView) findViewById(R.id.calculating_view);
        itemView.setListener(this);
        // Time and split taps report their own reference through onRequestTime, so a listener
        // can tell which field asked.
        itemView.setTimeReference(AddErgSetFragment.REF_INTERVAL_TIME);
        itemView.setSplitReference(AddErgSetFragment.REF_INTERVAL_SPLIT);

        calculateButton = (Button) findViewById(R.id.erg_action_calculate);
        calculateButton.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.erg_action_add);
        addButton.setOnClickListener(this);
    }

    public void clear() {
        itemView.clear();
    }

    /**
     * Null falls back to the no-op listener. The same instance is passed on to the row, so its
     * time and split taps reach this caller too.
     */
    public void setActionListener(OnActionListener actionListener) {
        if (actionListener == null) {
            this.actionListener = OnActionListener.NONE;
        } else {
            this.actionListener = actionListener;
        }
        itemView.setActionListener(this.actionListener);
    }

    @Override
    public void onCalculateStateChanged(boolean calculates) {
        calculateButton.setEnabled(calculates);
    }

    @Override
    public void onAddStateChanged(boolean adds) {
        addButton.setEnabled(adds);
    }

    /**
     * Buttons are matched against the clicked view. Add is only enabled, and so only submits, once
     * the row reports that distance, time and split all have text.
     */
    @Override
    public void onClick(View v) {
        if (calculateButton.equals(v)) {
            itemView.calculate();
        } else if (addButton.equals(v)) {
            actionListener.onSubmitInterval(itemView.createInterval());
        }
    }

    public void setTime(Time time) {
        itemView.setTime(time);
    }

    public void setSplit(Time time) {
        itemView.setSplit(time);
    }

    public static interface OnActionListener {
        void onSubmitInterval(ErgInterval interval);

        void onRequestTime(int reference);

        /**
         * A shared no-op default, so code that notifies the listener never needs a null check
         * first.
         */
        OnActionListener NONE = new OnActionListener() {
            @Override
            public void onSubmitInterval(ErgInterval interval) {
            }

            @Override
            public void onRequestTime(int reference) {
            }
        };
    }
}
