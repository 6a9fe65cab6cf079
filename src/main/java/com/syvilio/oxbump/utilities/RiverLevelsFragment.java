/*
 * Shows river conditions in a tabbed pager of river images; when BumpApp.isOxBump is set, an extra
 * first page shows lock status boards fed by a text reply. The lock states come from a single
 * Volley string request, made at activity creation and again on refresh. It is tagged with the
 * fragment so it can be cancelled when the view goes away. The reply is split into lines, each
 * mapped to a board drawable, and the timestamp label follows the selected page. Two cover helpers
 * drive a board key overlay and a lock-keeper panel, and both are consulted on back press.
 */
package com.syvilio.oxbump.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnovia.utils.ViewCoverHelper;
import com.syvilio.oxbump.BumpApp;
import com.syvilio.oxbump.R;
import com.syvilio.oxbump.fragments.CustomStackable;
import com.syvilio.oxbump.fragments.RefreshableFragment;
import com.syvilio.oxbump.fragments.TitledItem;
import com.syvilio.oxbump.utils.ErrorHandler;
import com.syvilio.oxbump.utils.ParallaxPageTransformer;
import com.syvilio.oxbump.utils.RequestFactory;
import com.syvilio.oxbump.view.FillWidthImageView;
import com.github.drabedor.navigator.Navigator;
import com.github.drabedor.navigator.PagerNavigationLinker;
import com.github.drabedor.navigator.TabNavigator;

public class RiverLevelsFragment extends RefreshableFragment
implements Response.ErrorListener, Response.Listener<String>, CustomStackable, TitledItem {

    public static final String TAG = RiverLevelsFragment.class.getSimpleName();
    private ViewCoverHelper keyCoverHelper;
    private ViewCoverHelper lockCoverHelper;
    /**
     * Ninth line of the reply; shown below every page after the first. It stays null until a reply
     * arrives.
     */
    private String anuUpdatedTime;
    private TextView timestampTextView;
    /**
     * Eighth line of the reply; shown below page 0.
     */
    private String riverUpdatedTime;
    private ViewPager mPager;

    /**
     * Passes taps on the lock page's key button to the key cover helper.
     */
    private View.OnClickListener showLockKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            keyCoverHelper.onCoverViewItemSelected();
        }
    };

    /**
     * ACTION_DIAL only opens the dialler with the number filled in, so no call permission is
     * needed; devices without a dialler get a toast instead.
     */
    private View.OnClickListener mPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:01632960000")));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.no_phone_ability, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Only page selection is handled: switching pages swaps the timestamp text.
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateTimestamp();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnedView = inflater.inflate(R.layout.fragment_river_levels, container, false);
        View lockKeyView = returnedView.findViewById(R.id.board_key_view);
        View lockKeeperView = returnedView.findViewById(R.id.lock_keeper_view);
        returnedView.findViewById(R.id.phone_button).setOnClickListener(mPhoneClickListener);
        timestampTextView = (TextView) returnedView.findViewById(R.id.timestamp);
        mPager = (ViewPager) returnedView.findViewById(R.id.river_pager);
        mPager.setPageTransformer(true, new ParallaxPageTransformer());
        // With at most three pages, a limit of 3 keeps every page attached, so images are not
        // fetched again when swiping back.
        mPager.setOffscreenPageLimit(3);
        // The key helper is driven by the lock page button and the lock-keeper helper by the
        // options menu.
        keyCoverHelper = new ViewCoverHelper(lockKeyView);
        lockCoverHelper = new ViewCoverHelper(lockKeeperView);
        return returnedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu(true);

        PagerAdapter pagerAdapter;

        // The flag picks a three-page adapter with the lock board first, or a two-page adapter
        // with images only.
        if(BumpApp.isOxBump) {
            pagerAdapter = new OxImagePagerAdapter();
        } else {
            pagerAdapter = new CamImagePagerAdapter();
        }

        Navigator navigator = new TabNavigator(getActivity());
        PagerNavigationLinker linker = new PagerNavigationLinker(mPager, navigator);
        linker.setOnPageChangeListener(mPageListener);
        linker.setPagerAdapter(pagerAdapter);
        if(BumpApp.isOxBump) {
            // Only the lock page uses the reply, so the request is made only when that page
            // exists.
            getRequestQueue().add(getLevelsRequest());
        }
    }

    private Request<String> getLevelsRequest() {
        Request<String> levelsRequest = RequestFactory.createStringRequest(getString(R.string.url_river), this, this, this);
        // The fragment is the tag, so onDestroyView can cancel every pending levels request with
        // one cancelAll call.
        levelsRequest.setTag(this);
        return levelsRequest;
    }

    /**
     * Expects at least nine lines: seven lock states in board order, then the time for page 0 and
     * the time for the other pages. For example, a first line of "Strong" gives lock 1 the red
     * board.
     */
    private void parseOxResponse(String response) {
        String[] lineResponses = response.split("\n");

        bindLockView(R.id.lock1_title, lineResponses[0]);
        bindLockView(R.id.lock2_title, lineResponses[1]);
        bindLockView(R.id.lock3_title, lineResponses[2]);
        bindLockView(R.id.lock4_title, lineResponses[3]);
        bindLockView(R.id.lock5_title, lineResponses[4]);
        bindLockView(R.id.lock6_title, lineResponses[5]);
        bindLockView(R.id.lock7_title, lineResponses[6]);

        riverUpdatedTime = lineResponses[7];
        anuUpdatedTime = lineResponses[8];

        updateTimestamp();
    }

    private void updateTimestamp() {

        // In both layouts page 0 uses riverUpdatedTime and any other page uses anuUpdatedTime.
        switch(mPager.getCurrentItem()) {
            case 0:
                timestampTextView.setText(riverUpdatedTime);
                break;
            default:
                timestampTextView.setText(anuUpdatedTime);
                break;
        }
    }

    private void bindLockView(int resId, String value) {
        // The lock views are looked up through the fragment's root view, which contains the pager
        // and its lock page.
        TextView lockView = (TextView)getView().findViewById(resId);
        int resource = getLockImage(value);
        lockView.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
    }

    /**
     * Used when the request fails, so every board shows the error image rather than an older
     * state.
     */
    private void bindErrorLockViews() {
        final String error = "error";
        bindLockView(R.id.lock1_title, error);
        bindLockView(R.id.lock2_title, error);
        bindLockView(R.id.lock3_title, error);
        bindLockView(R.id.lock4_title, error);
        bindLockView(R.id.lock5_title, error);
        bindLockView(R.id.lock6_title, error);
        bindLockView(R.id.lock7_title, error);
    }

    private int getLockImage(String status) {
        int resource;
        // Matching ignores case, so "Increasing" and "INCREASING" both give the rising board; any
        // other text, including "error", gives the error board.
        switch (status.toLowerCase()) {
            case "increasing":
                resource = R.drawable.board_increasing;
                break;
            case "decreasing":
                resource = R.drawable.board_decreasing;
                break;
            case "strong":
                resource = R.drawable.board_red;
                break;
            case "none":
                resource = R.drawable.board_none;
                break;
            default:
                resource = R.drawable.board_error;
        }
        return resource;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_levels, menu);
        // The lock keeper and link entries are shown only when BumpApp.isOxBump is set.
        menu.findItem(R.id.action_lock_keeper).setVisible(BumpApp.isOxBump);
        menu.findItem(R.id.action_link).setVisible(BumpApp.isOxBump);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_lock_keeper) {
            // The helper's result is returned as it is, and this event does not reach the
            // superclass.
            return lockCoverHelper.onCoverViewItemSelected();
        } else {
            // As at start, only the Ox build loads the lock states.
            if(item.getItemId() == R.id.action_refresh && BumpApp.isOxBump) {
                getRequestQueue().add(getLevelsRequest());
            } else if(item.getItemId() == R.id.action_link) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(getInfoUri()));
            }
            // Refresh and link selections still reach the superclass, and its result is returned.
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Chosen by the current page: pages 0 to 2 each have an info address, and any other index
     * leaves the uri null.
     */
    private Uri getInfoUri() {
        Uri uri = null;
        switch(mPager.getCurrentItem()) {
            case 0:
                uri = Uri.parse("http://riverconditions.environment-agency.gov.uk/#listA");
                break;
            case 1:
                uri = Uri.parse("http://www.environment-agency.gov.uk/homeandleisure/floods/riverlevels/136497.aspx?stationId=7072");
                break;
            case 2:
                uri = Uri.parse("http://www.atm.ox.ac.uk/rowing/river.html");
                break;
        }
        return uri;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels replies still pending for this fragment, so no callback runs against views that
        // are gone.
        getRequestQueue().cancelAll(this);
    }

    // Returns true if the CoverView is visible
    @Override
    public boolean onBackPressed() {
        // The key cover is asked first; the lock-keeper cover is asked only when the key cover
        // returns false.
        return keyCoverHelper.onBackPressed() || lockCoverHelper.onBackPressed();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        bindErrorLockViews();
        ErrorHandler.showNetworkErrorToast(getActivity());
    }

    @Override
    public void onResponse(String response) {
        // The lock views exist only in the flagged layout, so the reply is parsed only then.
        if(BumpApp.isOxBump) {
            parseOxResponse(response);
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_river_levels;
    }

    @Override
    public int getSubtitle() {
        return 0;
    }

    /**
     * Two image pages; each page's view is also the object the pager tracks, hence the equality
     * check in isViewFromObject.
     */
    private class CamImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching and added below, so the same view can be returned as the
            // page object.
            View returnedView = LayoutInflater.from(getActivity()).inflate(R.layout.view_scrollable_image, container, false);
            int imageUrlResId = 0;
            switch (position) {
                case 0:
                    imageUrlResId = R.string.url_river_image_1;
                    break;
                default:
                    imageUrlResId = R.string.url_river_image_2;
                    break;
            }

            FillWidthImageView imageView = (FillWidthImageView) returnedView.findViewById(R.id.view);
            // The tag stores the page position on the image view.
            imageView.setTag(position);
            // The image loader is used without its cache, so each load fetches the current image.
            imageView.setImageUrl(getString(imageUrlResId), getImageLoader(false));

            container.addView(returnedView);

            return returnedView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int titleResId = 0;
            switch(position) {
                case 0:
                    titleResId = R.string.river_image_1;
                    break;
                case 1:
                    titleResId = R.string.river_image_2;
                    break;
            }
            return getString(titleResId);
        }
    }

    /**
     * Page 0 is the lock board and pages 1 and 2 are the two river images, so image positions are
     * one higher than in the two-page adapter.
     */
    private class OxImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View returnedView;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            switch(position) {
                case 0:
                    returnedView = inflater.inflate(R.layout.view_locks, container, false);
                    // The key button is inside this page, so its listener is attached when the
                    // page is built.
                    returnedView.findViewById(R.id.lock_key_button).setOnClickListener(showLockKeyListener);
                    break;
                default:
                    returnedView = inflater.inflate(R.layout.view_scrollable_image, container, false);
                    int imageUrlResId = 0;
                    switch (position) {
                        case 1:
                            imageUrlResId = R.string.url_river_image_1;
                            break;
                        // Any position after 1 uses the second image.
                        default:
                            imageUrlResId = R.string.url_river_image_2;
                            break;
                    }

                    FillWidthImageView imageView = (FillWidthImageView) returnedView.findViewById(R.id.view);
                    imageView.setTag(position);
                    imageView.setImageUrl(getString(imageUrlResId), getImageLoader(false));
            }

            container.addView(returnedView);

            return returnedView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int titleResId = 0;
            switch(position) {
                case 0:
                    titleResId = R.string.stream_warnings;
                    break;
                case 1:
                    titleResId = R.string.river_image_1;
                    break;
                case 2:
                    titleResId = R.string.river_image_2;
                    break;
            }
            return getString(titleResId);
        }
    }
}
