package com.github.drabedor.navigator;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;

import java.util.List;

/**
 * Navigator on the activity's action bar tabs, one tab per page title.
 */
public class TabNavigator extends Navigator implements ActionBar.TabListener {
    private final ActionBar actionBar;

    public TabNavigator(Activity activity) {
        actionBar = activity.getActionBar();
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a tab calls onTabSelected, which reaches the linker and the pager. The guard
        // keeps that from looping when the tab is already selected.
        if (actionBar.getSelectedNavigationIndex() != position) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void bindNavigationItems(List<CharSequence> items) {
        // Tab mode is set on every bind.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Old tabs are removed first so a second bind does not append a second set of tabs.
        actionBar.removeAllTabs();
        for (CharSequence item : items) {
            // Adding the first tab selects it; the linker then moves to the pager's page.
            actionBar.addTab(actionBar.newTab().setText(item).setTabListener(this));
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        onNavigationItemSelected(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
