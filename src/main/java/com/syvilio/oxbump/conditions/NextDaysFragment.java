/*
 * Shows a three-day forecast: nextDays puts a DayConditionsList in the fragment's arguments,
 * onCreateView reads it back, and the days are bound into fixed views for days one to three.
 * Weather icons load through the host activity's ImageLoader, and day names, wind, sunrise and
 * sunset are bound as plain text. Temperatures are kept as Celsius integer strings. themeTemps
 * rebuilds them as two-colour spans each time bindTemperatures runs. A tap on the temperature area
 * flips the shared isFahrenheit flag and redraws only those three views.
 */
package com.syvilio.oxbump.conditions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.conditions.data.DayConditions;
import com.syvilio.oxbump.conditions.data.DayConditionsList;
import com.syvilio.oxbump.fragments.TitledItem;
import com.syvilio.oxbump.networking.CanMarshallData;
import com.syvilio.oxbump.view.ViewBinder;

public class NextDaysFragment extends Fragment implements TitledItem {
    /**
     * Sits between the high and low strings so the low appears on a second line. themeTemps also
     * adds its length to find where the low span starts, so the text and the spans stay in step if
     * it changes.
     */
    public static final String TEMPERATURE_DIVIDER = "\n";
    public static final String DATA_DAYS = "days";
    /**
     * Read by bindData when a view is built and flipped by the click listener; both pass it to
     * bindTemperatures.
     */
    private boolean isFahrenheit = false;
    private DayConditionsList mConditionsList;


    /**
     * Stores the list under DATA_DAYS in the arguments bundle, which onCreateView reads when saved
     * state does not supply it.
     */
    public static NextDaysFragment nextDays(DayConditionsList conditions) {
        NextDaysFragment instance = new NextDaysFragment();
        Bundle args = new Bundle();
        args.putParcelable(DATA_DAYS, conditions);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_next_days, container, false);

        // A list from saved state takes priority; the arguments are read only when the field is
        // still null.
        if (savedInstanceState != null) {
            mConditionsList = savedInstanceState.getParcelable(DATA_DAYS);
        }

        if (getArguments() != null && mConditionsList == null) {
            mConditionsList = getArguments().getParcelable(DATA_DAYS);
        }

        // From here the list must exist and hold at least three days, or these calls throw. Any
        // days past the third are not shown.
        DayConditions one = mConditionsList.getConditionsList().get(0);
        DayConditions two = mConditionsList.getConditionsList().get(1);
        DayConditions three = mConditionsList.getConditionsList().get(2);

        View tempsHost = view.findViewById(R.id.temps_host);
        // One listener on the host view covers all three temperature views.
        tempsHost.setOnClickListener(mAlterTemperaturesClickListener);

        NetworkImageView imageOne = (NetworkImageView) view.findViewById(R.id.condition_one);
        // Each icon is fetched by its URL through the activity's loader rather than set from local
        // data.
        imageOne.setImageUrl(one.getImageUrl(), getImageLoader());

        NetworkImageView imageTwo = (NetworkImageView) view.findViewById(R.id.condition_two);
        imageTwo.setImageUrl(two.getImageUrl(), getImageLoader());

        NetworkImageView imageThree = (NetworkImageView) view.findViewById(R.id.condition_three);
        imageThree.setImageUrl(three.getImageUrl(), getImageLoader());

        TextView updated = (TextView) view.findViewById(R.id.conditions_updated);
        updated.setText(mConditionsList.getUpdateString());

        bindData(view, one, two, three);

        return view;
    }

    /**
     * Each tap flips the unit and redraws only the temperatures; the flag is not saved, so a
     * recreated fragment starts back in Celsius.
     */
    View.OnClickListener mAlterTemperaturesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isFahrenheit = !isFahrenheit;
            bindTemperatures(getView(), isFahrenheit);
        }
    };

    /**
     * Writes text for the three days into views found by id; views one, two and three take list
     * indexes 0, 1 and 2.
     */
    private void bindData(View view, DayConditions one, DayConditions two, DayConditions three) {
        ViewBinder.bind(view, R.id.day_one, one.getDay());
        ViewBinder.bind(view, R.id.day_two, two.getDay());
        ViewBinder.bind(view, R.id.day_three, three.getDay());

        // Binds in the unit chosen last, Celsius by default, so a view made again keeps it.
        bindTemperatures(view, isFahrenheit);

        ViewBinder.bind(view, R.id.wind_s_one, one.getWindSpeed());
        ViewBinder.bind(view, R.id.wind_s_two, two.getWindSpeed());
        ViewBinder.bind(view, R.id.wind_s_three, three.getWindSpeed());

        ViewBinder.bind(view, R.id.wind_d_one, one.getWindDirection());
        ViewBinder.bind(view, R.id.wind_d_two, two.getWindDirection());
        ViewBinder.bind(view, R.id.wind_d_three, three.getWindDirection());

        ViewBinder.bind(view, R.id.sunrise_one, one.getSunrise());
        ViewBinder.bind(view, R.id.sunrise_two, two.getSunrise());
        ViewBinder.bind(view, R.id.sunrise_three, three.getSunrise());

        ViewBinder.bind(view, R.id.sunset_one, one.getSunset());
        ViewBinder.bind(view, R.id.sunset_two, two.getSunset());
        ViewBinder.bind(view, R.id.sunset_three, three.getSunset());
    }

    /**
     * Rebuilds all three temperature views from the stored Celsius strings on each call, so
     * flipping the unit never converts a number that is already converted.
     */
    private void bindTemperatures(View view, boolean isFahreheit) {
        ViewBinder.bindSpannble(view, R.id.temps_one,
                themeTemps(
                        mConditionsList.get(0).getHighTemp(),
                        mConditionsList.get(0).getLowTemp(),
                        isFahreheit));
        ViewBinder.bindSpannble(view, R.id.temps_two,
                themeTemps(
                        mConditionsList.get(1).getHighTemp(),
                        mConditionsList.get(1).getLowTemp(),
                        isFahreheit));
        ViewBinder.bindSpannble(view, R.id.temps_three,
                themeTemps(
                        mConditionsList.get(2).getHighTemp(),
                        mConditionsList.get(2).getLowTemp(),
                        isFahreheit));
    }

    /**
     * Parses both strings as integers, so a value such as "12.5" or an empty string throws
     * NumberFormatException. For high "21" and low "12" in Celsius it builds "21°C", a newline,
     * then "12°C". The high span covers 0 to 4, and the low span starts at 4 + 1 = 5 and ends at
     * 9. In Fahrenheit the same input gives "69°F" and "53°F".
     */
    private Spannable themeTemps(String hightTemp, String lowTemp, boolean isFahrenheit) {
        final int highTempCInt = Integer.valueOf(hightTemp);
        final int lowTempCInt = Integer.valueOf(lowTemp);

        final int highTempConverted = isFahrenheit ? convertToF(highTempCInt) : highTempCInt;
        final int lowTempConverted = isFahrenheit ? convertToF(lowTempCInt) : lowTempCInt;

        final String tempMarker = isFahrenheit ? "°F" : "°C";

        final SpannableString highTempString = new SpannableString(String.valueOf(highTempConverted) + tempMarker);
        final SpannableString lowTempString = new SpannableString(String.valueOf(lowTempConverted) + tempMarker);

        final SpannableStringBuilder ssb = new SpannableStringBuilder(highTempString);
        ssb.append(TEMPERATURE_DIVIDER).append(lowTempString);

        // Colours come from resources, so the fragment must be attached when this runs.
        ForegroundColorSpan highSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.high_temp_red));

        ForegroundColorSpan lowSpan = new ForegroundColorSpan(
                getResources().getColor(R.color.low_temp_blue));

        int lowStart = highTempString.length() + TEMPERATURE_DIVIDER.length();
        ssb.setSpan(highSpan, 0, highTempString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(lowSpan, lowStart, lowStart + lowTempString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }

    /**
     * The cast truncates toward zero: 21 gives 69.8, shown as 69, and -19 gives -2.2, shown as -2.
     */
    private int convertToF(int highTempCInt) {
        return (int) (highTempCInt * 1.8 + 32);
    }

    public ImageRequest getRequestForImageView(String url, final int imageViewId) {
        return new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (getView() != null)
                            ((ImageView) getView().findViewById(imageViewId)).setImageBitmap(response);
                    }
                },
                1000,
                1000,
                Bitmap.Config.ALPHA_8,
                null);
    }

    /**
     * The host activity must implement CanMarshallData, or the cast throws ClassCastException.
     */
    public ImageLoader getImageLoader() {
        return ((CanMarshallData) getActivity()).getImageLoader(true);
    }

    /**
     * Returns a string resource id, not text.
     */
    @Override
    public int getTitle() {
        return R.string.title_next_days;
    }

    @Override
    public int getSubtitle() {
        return 0;
    }
}
