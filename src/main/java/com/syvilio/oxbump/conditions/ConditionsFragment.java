/*
 * Shows current weather conditions, the flag status and, when BumpApp.isOxBump is set, the latest
 * tweet. Each of these is fetched as a string by its own Volley request. refreshDataRequested
 * marks each section as loading and queues new requests. Each listener parses its response into a
 * field, binds it to the view if one exists, clears its loading flag and invalidates the options
 * menu, and onError clears the flag for a section that failed. The three loading flags together
 * decide whether the refresh item shows a loading view. The parsed fields outlive the view, so
 * onCreateView rebinds them, and onSaveInstanceState writes them to the bundle.
 */
package com.syvilio.oxbump.conditions;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.jalnovia.utils.LoadHideHelper;
import com.jalnovia.utils.ViewCoverHelper;
import com.syvilio.oxbump.BumpApp;
import com.syvilio.oxbump.MainActivity;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.SecondaryActivity;
import com.syvilio.oxbump.conditions.data.CamFlags;
import com.syvilio.oxbump.conditions.data.ConditionsFactory;
import com.syvilio.oxbump.conditions.data.DayConditionsList;
import com.syvilio.oxbump.conditions.data.Flags;
import com.syvilio.oxbump.conditions.data.FlagsFactory;
import com.syvilio.oxbump.conditions.data.NowConditions;
import com.syvilio.oxbump.conditions.data.OxfordFlags;
import com.syvilio.oxbump.conditions.data.TwitterItem;
import com.syvilio.oxbump.conditions.data.TwitterItemFactory;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.fragments.RefreshableFragment;
import com.syvilio.oxbump.utils.AssetParser;
import com.syvilio.oxbump.utils.ErrorHelper;
import com.syvilio.oxbump.utils.RequestFactory;
import com.syvilio.oxbump.view.ViewBinder;

import java.util.ArrayList;

/**
 * ErrorHelper reports failures back through onError, and onBackPressed hands the back key to the
 * flag cover helper.
 */
public class ConditionsFragment extends RefreshableFragment implements ErrorHelper.OnErrorListener, CustomStackable {

    public static final String TAG = ConditionsFragment.class.getSimpleName();
    /**
     * Bundle keys for saved state. The day list uses the literal "days" instead, which is also the
     * extra name it is sent to SecondaryActivity under.
     */
    private static final String DATA_FLAGS = "flags";
    private static final String DATA_NOW = "now";
    private static final String DATA_TWITTER = "twitter";
    /**
     * Each CLASS_ value is handed to one section's ErrorHelper and comes back in onError to say
     * which loading flag to clear.
     */
    public static final String CLASS_CONDITIONS = "conditions";
    public static final String CLASS_FLAGS = "flags";
    public static final String CLASS_TWEETS = "OURCS tweets";

    /**
     * Both come from the same conditions response. setNowConditions reads both, so neither may be
     * null when it runs.
     */
    private DayConditionsList mDayConditions;
    private NowConditions mNowConditions;
    private View mLoadingView;
    private ImageButton mNextDaysButton;
    private ImageButton mMoreTweetsButton;
    private NetworkImageView mConditionsImage;
    /**
     * The helper wraps flag_cover_view, and flagInfoView gets the text a flag clicker builds
     * before that clicker calls onCoverViewItemSelected.
     */
    private ViewCoverHelper flagCoverHelper;
    private TextView flagInfoView;
    /**
     * Either OxfordFlags or, as setFlags assumes in every other case, CamFlags. It stays null
     * until the flags response arrives.
     */
    private Flags mFlags;

    Request<String> mConditionsRequest;
    Request<String> mFlagsRequest;
    Request<String> mTwitterRequest;
    /**
     * Set true when refreshDataRequested queues a request, and false on its response, on its error
     * or in onStop. isLoading ORs these with mIsLoadingTwitter.
     */
    private boolean mIsLoadingConditions;
    private boolean mIsLoadingFlags;

    /**
     * Parses the same response twice, once for now and once for the day list, and stores both
     * before setNowConditions reads them. If the view is gone when the reply lands, only the
     * fields are kept, and onCreateView binds them later.
     */
    public final Response.Listener<String> CONDITIONS_LISTENER = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            mNowConditions = ConditionsFactory.getNowConditions(response);
            mDayConditions = ConditionsFactory.getDayConditions(response);
            if (getView() != null) {
                setNowConditions(getView());
                if (mConditionsHelper != null) {
                    mConditionsHelper.show();
                }
            }
            // The flag is cleared before invalidateOptionsMenu so that onPrepareOptionsMenu can
            // drop the loading view once no other section is loading.
            mIsLoadingConditions = false;
            getActivity().invalidateOptionsMenu();
            ErrorHelper.onSuccessResponse((FrameLayout) getView().findViewById(R.id.conditions_host));
        }
    };
    /**
     * Created only when onCreateView gets no saved state. Otherwise they keep whatever the fields
     * already held, which can be null, so the listeners check before calling show().
     */
    private LoadHideHelper mConditionsHelper;
    private LoadHideHelper mFlagsHelper;
    private LoadHideHelper mTwitterHelper;

    public final Response.Listener<String> FLAGS_LISTENER = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Same order as the conditions listener: the field is stored first and bound only if a
            // view exists.
            mFlags = FlagsFactory.fromString(response);
            if (getView() != null) {
                setFlags(getView(), mFlags);
                if (mFlagsHelper != null) {
                    mFlagsHelper.show();
                }
            }
            mIsLoadingFlags = false;
            getActivity().invalidateOptionsMenu();
            ErrorHelper.onSuccessResponse((FrameLayout) getView().findViewById(R.id.flags_host));
        }
    };

    /**
     * Stays false unless BumpApp.isOxBump is set, since only then is a tweet request queued.
     */
    private boolean mIsLoadingTwitter = false;
    private ArrayList<TwitterItem> mTwitterItems;

    public final Response.Listener<String> TWITTER_LISTENER = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            mTwitterItems = TwitterItemFactory.fromString(response);
            if (getView() != null && !mTwitterItems.isEmpty()) {
                // Only the first tweet is shown here; the whole list is passed on through the
                // more-tweets button. An empty feed shows no tweet.
                setTwitterItem(getView(), mTwitterItems.get(0));
                if (mTwitterHelper != null) {
                    mTwitterHelper.show();
                }
            }
            mIsLoadingTwitter = false;
            getActivity().invalidateOptionsMenu();
            ErrorHelper.onSuccessResponse((FrameLayout) getView().findViewById(R.id.tweets_host));
        }
    };


    public ConditionsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_conditions, container, false);

        // Inflated without a parent so that it can be set as the refresh item's action view while
        // loading.
        mLoadingView = inflater.inflate(R.layout.action_item_loading, null);
        mConditionsImage = (NetworkImageView) view.findViewById(R.id.current_conditions);

        View flagCoverView = view.findViewById(R.id.flag_cover_view);
        flagInfoView = (TextView) view.findViewById(R.id.flag_info);
        // The helper is also the cover view's click listener, so ViewCoverHelper handles taps on
        // the cover.
        flagCoverHelper = new ViewCoverHelper(flagCoverView);
        flagCoverView.setOnClickListener(flagCoverHelper);

        if (savedInstanceState == null) {
            mConditionsHelper = new LoadHideHelper(view.findViewById(R.id.conditions_holder));
            mFlagsHelper = new LoadHideHelper(view.findViewById(R.id.flags_holder));
            mTwitterHelper = new LoadHideHelper(view.findViewById(R.id.tweet_holder));
        }

        // The fields survive as long as the fragment instance does, so a recreated view shows data
        // that is already loaded without waiting for a new response.
        if (mNowConditions != null) {
            setNowConditions(view);
        }
        if (mTwitterItems != null && !mTwitterItems.isEmpty()) {
            setTwitterItem(view, mTwitterItems.get(0));
        }
        if (mFlags != null) {
            setFlags(view, mFlags);
        }
        setUpNextDaysButton(view);
        setUpMoreTweetsButton(view);
        setUpInPartnership(view);

        return view;
    }

    /**
     * The partnership view opens the partner website in whatever app handles ACTION_VIEW. cam_play
     * toggles the media controls, and the cast means the host activity must be a MainActivity.
     */
    private void setUpInPartnership(View view) {
        view.findViewById(R.id.in_partnership).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse("http://www.camfm.co.uk/"))
                        );
                    }
                }

        );
        view.findViewById(R.id.cam_play).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).toggleMediaControls();
                    }
                }
        );
    }

    /**
     * The button starts hidden, and setTwitterItem shows it once a tweet is bound. A click sends
     * the whole list under the extra "tweets" with the type SecondaryActivity.TWEETS.
     */
    private void setUpMoreTweetsButton(View view) {
        mMoreTweetsButton = ((ImageButton) view.findViewById(R.id.btn_more_tweets));
        mMoreTweetsButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping before tweets have loaded does nothing.
                        if (mTwitterItems != null) {

                            Intent moreTweets = new Intent(getActivity(), SecondaryActivity.class);
                            moreTweets.putExtra("tweets", mTwitterItems);
                            moreTweets.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.TWEETS);
                            startActivity(moreTweets);
                        }
                    }
                }
        );
        mMoreTweetsButton.setVisibility(View.GONE);
    }

    /**
     * One listener serves both the whole conditions_host and the next-days button, so a tap
     * anywhere in that area opens the forecast. It does nothing while mDayConditions is null.
     */
    private void setUpNextDaysButton(View view) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDayConditions != null) {

                    Intent nextDays = new Intent(getActivity(), SecondaryActivity.class);
                    nextDays.putExtra("days", mDayConditions);
                    nextDays.putExtra(SecondaryActivity.EXTRA_TYPE, SecondaryActivity.NEXT_DAYS);
                    startActivity(nextDays);
                }
            }
        };
        View conditionsHolder = view.findViewById(R.id.conditions_host);
        conditionsHolder.setOnClickListener(clickListener);
        mNextDaysButton = ((ImageButton) view.findViewById(R.id.btn_next_days));
        mNextDaysButton.setOnClickListener(clickListener);
        // Stays hidden until setNowConditions makes it visible.
        mNextDaysButton.setVisibility(View.GONE);
    }

    private void restoreState(Bundle savedInstanceState) {
        savedInstanceState.setClassLoader(TwitterItem.class.getClassLoader());

        restoreConditions(savedInstanceState);

        restoreFlags(savedInstanceState);

        if (BumpApp.isOxBump) {
            restoreTwitterItems(savedInstanceState);
        }
    }

    private void restoreFlags(Bundle savedInstanceState) {
        mFlags = savedInstanceState.getParcelable(DATA_FLAGS);
        if (mFlags == null) {
            getRequestQueue().add(mFlagsRequest);
        } else {
            setFlags(getView(), mFlags);
        }
    }

    private void restoreTwitterItems(Bundle savedInstanceState) {
        try {
            mTwitterItems = savedInstanceState.getParcelableArrayList(DATA_TWITTER);
        } catch (BadParcelableException bpe) {
            bpe.printStackTrace();
            mTwitterItems = null;
        }
        if (mTwitterItems == null && BumpApp.isOxBump) {
            getRequestQueue().add(mTwitterRequest);
        } else {
            setTwitterItem(getView(), mTwitterItems.get(0));
        }
    }

    private void restoreConditions(Bundle savedInstanceState) {
        mNowConditions = savedInstanceState.getParcelable(DATA_NOW);
        mDayConditions = savedInstanceState.getParcelable("days");
        if (mNowConditions == null || mDayConditions == null) {
            getRequestQueue().add(mConditionsRequest);
        } else {
            setNowConditions(getView());
        }
    }

    /**
     * Fields are written as they are, so a section that has not loaded yet is stored as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(DATA_NOW, mNowConditions);
        outState.putParcelable("days", mDayConditions);
        outState.putParcelableArrayList(DATA_TWITTER, mTwitterItems);
        outState.putParcelable(DATA_FLAGS, mFlags);
    }

    /**
     * cancelAll(this) cancels every queued request tagged with this fragment. Volley delivers
     * neither a response nor an error for a cancelled request, so the flags are cleared here, or
     * the menu would keep showing the loading view.
     */
    @Override
    public void onStop() {
        super.onStop();
        getRequestQueue().cancelAll(this);
        mIsLoadingConditions = false;
        mIsLoadingTwitter = false;
        mIsLoadingFlags = false;
    }

    /**
     * The requests need getActivity() and getString, so they are built only once the activity
     * exists. A first refresh then starts loading straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setUpRequests();

        refreshDataRequested(getRequestQueue());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_conditions, menu);
    }

    /**
     * Runs after each invalidateOptionsMenu. While any section is loading, the refresh item is
     * replaced by mLoadingView, and passing null restores the normal item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setActionView(isLoading() ? mLoadingView : null);
    }

    private boolean isLoading() {
        return mIsLoadingConditions || mIsLoadingFlags || mIsLoadingTwitter;
    }

    /**
     * Refresh queues new data and refreshes the menu. Any other item goes to the superclass, and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.action_refresh) {
            refreshDataRequested(getRequestQueue());
            getActivity().invalidateOptionsMenu();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void setUpRequests() {

        mConditionsRequest = createConditionsRequest(this);

        mFlagsRequest = createFlagsRequest(this);

        mTwitterRequest = createTwitterRequest(this);
    }

    /**
     * The three create methods differ only in the host view id, error class, URL resource and
     * listener. Each ErrorHelper is tied to one section's host frame and CLASS_ value, and the
     * fragment is passed both as the error listener and as the last request argument.
     */
    private static StringRequest createTwitterRequest(ConditionsFragment fragment) {
        ErrorHelper twitterError = new ErrorHelper(
                fragment.getActivity(),
                R.id.tweets_host,
                ConditionsFragment.CLASS_TWEETS,
                fragment
        );
        return RequestFactory.createStringRequest(
                fragment.getString(R.string.url_twitter),
                fragment.TWITTER_LISTENER,
                twitterError,
                fragment
        );
    }

    private static StringRequest createFlagsRequest(ConditionsFragment fragment) {
        ErrorHelper flagsError = new ErrorHelper(
                fragment.getActivity(),
                R.id.flags_host,
                ConditionsFragment.CLASS_FLAGS,
                fragment
        );
        return RequestFactory.createStringRequest(
                fragment.getString(R.string.url_flags),
                fragment.FLAGS_LISTENER,
                flagsError,
                fragment
        );
    }

    private static StringRequest createConditionsRequest(ConditionsFragment fragment) {
        ErrorHelper conditionsError = new ErrorHelper(
                fragment.getActivity(),
                R.id.conditions_host,
                ConditionsFragment.CLASS_CONDITIONS,
                fragment
        );
        return RequestFactory.createStringRequest(
                fragment.getString(R.string.url_conditions),
                fragment.CONDITIONS_LISTENER,
                conditionsError,
                fragment
        );
    }


    /**
     * Builds new request objects on every call. The loading flags are set before queuing, so
     * isLoading is already true when the menu is invalidated at the end.
     */
    @Override
    public void refreshDataRequested(RequestQueue requestQueue) {
        Log.d(TAG, "refreshDataRequested");
        mIsLoadingConditions = true;
        mIsLoadingFlags = true;

        requestQueue.add(createConditionsRequest(this));
        requestQueue.add(createFlagsRequest(this));

        // Tweets are fetched only when BumpApp.isOxBump is set. Otherwise mIsLoadingTwitter stays
        // false and never keeps the refresh item in its loading state.
        if (BumpApp.isOxBump) {
            mIsLoadingTwitter = true;
            requestQueue.add(createTwitterRequest(this));
        }

        getActivity().invalidateOptionsMenu();

    }


    /**
     * Builds the headline from temperature and weather. For example, "14" and "Cloudy" give "14°C
     * - Cloudy", with %1$s and %2$s picking the arguments by position.
     */
    private void setNowConditions(View view) {
        String tempAndWeather = String.format("%1$s\u00b0C - %2$s",
                mNowConditions.getTemperature(), mNowConditions.getWeather()
        );
        ViewBinder.bind(view, R.id.conditions_temp_weather, tempAndWeather);

        ViewBinder.bind(view, R.id.conditions_winds, mNowConditions.getWind());

        ViewBinder.bind(view, R.id.conditions_updated_at, mDayConditions.getUpdateString());

        // NetworkImageView fetches the image from this URL itself, through the given loader.
        mConditionsImage.setImageUrl(
                mNowConditions.getImageUrl(),
                getImageLoader(true)
        );

        mNextDaysButton.setVisibility(View.VISIBLE);
    }

    /**
     * OxfordFlags binds two images, at indexes 0 and 1, each with its own clicker, so flagColours
     * needs at least two entries. Any other Flags is cast to CamFlags, which shows one image plus
     * a label and lighting-up and lighting-down text for each of two days. The index is passed to
     * the parsers so that a subclass can vary its result by flag position.
     */
    private void setFlags(View view, Flags flags) {
        ViewBinder.bind(view, R.id.flags_timestamp, flags.getTime());
        final String[] flagColours = flags.getFlagColours();
        final DrawableFlagParser flagParser = new DrawableFlagParser();


        if (flags instanceof OxfordFlags) {
            ViewBinder.bindImageView(
                    view,
                    R.id.flag_one,
                    flagParser.getFlagItem(flagColours[0], 0)
            );
            ViewBinder.bindImageView(
                    view,
                    R.id.flag_two,
                    flagParser.getFlagItem(flagColours[1], 1));
            view.findViewById(R.id.flag_one).setOnClickListener(
                    createFlagClicker(flagColours[0], 0)
            );
            view.findViewById(R.id.flag_two).setOnClickListener(
                    createFlagClicker(flagColours[1], 1)
            );
        } else {
            CamFlags camFlags = (CamFlags) flags;

            ViewBinder.bindImageView(
                    view,
                    R.id.flag_one,
                    flagParser.getFlagItem(flagColours[0], 0)
            );

            view.findViewById(R.id.flag_one).setOnClickListener(
                    createFlagClicker(flagColours[0], 0)
            );

            ViewBinder.bind(view, R.id.flag_day_one_label, camFlags.getLabel(0));
            ViewBinder.bind(view, R.id.flag_day_one_up, camFlags.getLightingUp(0));
            ViewBinder.bind(view, R.id.flag_day_one_down, camFlags.getLightingDown(0));

            ViewBinder.bind(view, R.id.flag_day_two_label, camFlags.getLabel(1));
            ViewBinder.bind(view, R.id.flag_day_two_up, camFlags.getLightingUp(1));
            ViewBinder.bind(view, R.id.flag_day_two_down, camFlags.getLightingDown(1));

        }
    }

    /**
     * Binds the tweet text and time, and puts the bird drawable in the third, right-hand slot
     * beside the time. A tap anywhere on tweets_host opens the tweet's URL, and the more-tweets
     * button is shown only at this point.
     */
    private void setTwitterItem(View view, final TwitterItem item) {
        ViewBinder.bind(view, R.id.tweet_text, item.getTweet());
        ViewBinder.bind(view, R.id.tweet_updated, item.getDateTime());
        TextView tweetView = ((TextView) view.findViewById(R.id.tweet_updated));
        tweetView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(R.drawable.ic_twitter_bird),
                null
        );

        view.findViewById(R.id.tweets_host).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(
                                new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(item.getUrl()))
                        );
                    }
                }
        );

        mMoreTweetsButton.setVisibility(View.VISIBLE);
    }

    /**
     * errorClass is the CLASS_ value given to the failing section's ErrorHelper. An unmatched
     * string clears no flag, but the menu is still refreshed.
     */
    @Override
    public void onError(String errorClass) {
        switch (errorClass) {
            case ConditionsFragment.CLASS_CONDITIONS:
                mIsLoadingConditions = false;
                break;
            case ConditionsFragment.CLASS_FLAGS:
                mIsLoadingFlags = false;
                break;
            case ConditionsFragment.CLASS_TWEETS:
                mIsLoadingTwitter = false;
                break;
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds the click handler for one flag. It reads the note from the app assets via AssetParser
     * and the name via DescriptiveFlagParser, fills flagInfoView and opens the cover. A missing
     * note only logs a warning, so that tap shows nothing.
     */
    private View.OnClickListener createFlagClicker(final String flag, final int flagIndex) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flagNote = AssetParser.getFlagNote(
                        getActivity().getAssets(),
                        flag, flagIndex
                );
                Integer flagNameResId = (new DescriptiveFlagParser()).getFlagItem(flag, flagIndex);

                final String flagName;
                // DescriptiveFlagParser returns -1 for an unknown code, which fails this test, as
                // does any id that is not above zero.
                if (flagNameResId > 0) {
                    flagName = "<h1>" + getString(flagNameResId) + "</h1>";
                } else {
                    flagName = "";
                }
                // When there is no name, the note shows without a heading.
                if (flagNote != null) {
                    // Html.fromHtml treats the "\n" as plain whitespace, and the h1 block already
                    // sets the note apart from the name.
                    flagInfoView.setText(
                            Html.fromHtml(flagName + "\n" + flagNote)
                    );
                    flagCoverHelper.onCoverViewItemSelected();
                } else {
                    Log.w(TAG, "Couldn't find note for flag " + flag);
                }
            }
        };
    }

    /**
     * The cover helper decides how to handle the back key, and its boolean is passed back
     * unchanged.
     */
    @Override
    public boolean onBackPressed() {
        return flagCoverHelper.onBackPressed();
    }
}
