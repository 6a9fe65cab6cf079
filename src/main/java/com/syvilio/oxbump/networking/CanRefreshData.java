/*
 * Contract for a component that reports whether it needs fresh data and is handed a request queue
 * when a refresh is asked for.
 */
package com.syvilio.oxbump.networking;

import com.android.volley.RequestQueue;

public interface CanRefreshData {
    public boolean shouldRefreshData();
    public void refreshDataRequested(RequestQueue requestQueue);
}
