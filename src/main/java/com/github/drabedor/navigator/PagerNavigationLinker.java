package com.github.drabedor.navigator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager side of a pager link: a page change selects the navigator's item, and a navigation item
 * selection moves the pager.
 */
public class PagerNavigationLinker extends ViewPager.SimpleOnPageChangeListener {
    /**
     * The pager can have only one page change listener, and this linker takes that place.
     */
    private final ViewPager pager;
    private final Navigator navigator;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public PagerNavigationLinker(ViewPager pager, Navigator navigator) {
        this.pager = pager;
        this.navigator = navigator;
        // Registers both ways. The navigator reports item selections here, and the pager reports
        // page changes here.
        navigator.setLinker(this);
        // This replaces any listener set on the pager before. Outside code must listen through
        // setOnPageChangeListener on this linker instead.
        pager.setOnPageChangeListener(this);
    }

    /**
     * Sets the adapter on the pager and hands its page titles to the navigator.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);

        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i));
        }
        navigator.bindNavigationItems(titles);
        // Binding items can move the navigator's selection, so it is set back to the pager's
        // current page afterwards.
        navigator.onPageSelected(pager.getCurrentItem());
    }

    /**
     * The linker is the pager's page change listener, so others listen through it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    void onNavigationItemSelected(int position) {
        // The guard makes a selection that echoes back from onPageSelected do nothing.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The navigator is updated before the outside listener hears of the change.
        navigator.onPageSelected(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
