/*
 * Contract for a host that supplies Volley's image loader and request queue, and lets components
 * register and unregister for data refreshes.
 */
package com.syvilio.oxbump.networking;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public interface CanMarshallData {
    public ImageLoader getImageLoader(boolean canUseCached);
    public RequestQueue getRequestQueue();
    public void addRefreshableData(CanRefreshData component);
    public void removeRefreshableData(CanRefreshData component);
}
