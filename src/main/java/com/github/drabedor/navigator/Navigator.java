package com.github.drabedor.navigator;

import java.util.List;

/**
 * Navigation side of a pager link: it forwards item selections to the linker and receives page
 * changes back.
 */
public abstract class Navigator {
    private PagerNavigationLinker linker;

    void setLinker(PagerNavigationLinker linker) {
        this.linker = linker;
    }

    /**
     * This method fires when a page is selected via a navigation item interaction
     * @param position a new page index to select
     */
    public void onNavigationItemSelected(int position) {
        // Throws if setLinker has not been called first, because the linker is still null.
        linker.onNavigationItemSelected(position);
    }

    /**
     * This method is called as a reaction to page change. Custom implementations should
     * update navigation items accordingly
     * @param position new page position
     */
    public abstract void onPageSelected(int position);

    /**
     * Passes the list of {@link CharSequence} titles to the navigation container
     * @param items list of pager adapter item titles
     */
    public abstract void bindNavigationItems(List<CharSequence> items);
}
