/*
 * Binds ErgInterval items into a list whose first row is a fixed intervals header, so list
 * positions run one ahead of data positions. getItemViewType separates the header at position 0
 * from the interval rows. bindView then inflates or reuses the matching layout and fills interval
 * rows with distance-and-stroke, time and split text from FormatterUtils.
 */
package com.syvilio.oxbump.ergs.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnovia.utils.Binder;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.ergs.data.ErgInterval;
import com.syvilio.oxbump.utils.FormatterUtils;

import java.text.SimpleDateFormat;

public class IntervalBinder implements Binder<ErgInterval> {

    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss");
    private static final int VIEW_INTERVAL = 1;
    private static final int VIEW_INTERVAL_HEADER = 0;
    private Context context;

    public IntervalBinder(Context context) {
        this.context = context;
    }

    public void bindIntervalData(View convertView, ErgInterval interval) {
        String distance = FormatterUtils.formatDistanceAndStroke(interval);
        String split = FormatterUtils.formatSplit(interval);
        String time = FormatterUtils.formatTime(interval.getTime());

        ((TextView) convertView.findViewById(R.id.interval_distance)).setText(distance);
        ((TextView) convertView.findViewById(R.id.interval_time)).setText(time);
        ((TextView) convertView.findViewById(R.id.interval_split)).setText(split);
    }

    public View getView(View convertView) {
        return convertView == null
                ? LayoutInflater.from(context).inflate(R.layout.item_interval, null)
                : convertView;
    }

    /**
     * The title text is set only when the header is first inflated, since a reused header view
     * already carries it.
     */
    public View getHeader(View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_restriction_title, null);
            ((TextView) convertView).setText(R.string.intervals);
        }
        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * List position 1 maps to source item 0, and the header at position 0 maps to -1.
     */
    @Override
    public int getSourcePosition(int position) {
        return position - 1;
    }

    /**
     * convertView must come from the same view type, because both helpers reuse it without
     * checking its layout.
     */
    @Override
    public View bindView(View convertView, ErgInterval item, int position) {
        View view;
        if (getItemViewType(position) == VIEW_INTERVAL) {
            view = getView(convertView);
            bindIntervalData(view, item);
        } else {
            view = getHeader(convertView);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_INTERVAL_HEADER : VIEW_INTERVAL;
    }
}
