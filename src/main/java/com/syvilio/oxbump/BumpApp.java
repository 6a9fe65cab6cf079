package com.syvilio.oxbump;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.syvilio.oxbump.networking.DiskImageCache;

/**
 * Holds the flavour flags and the one request queue and image loaders that every screen shares.
 */
public class BumpApp extends Application {

	/**
	 * Both flags are set in onCreate from R.bool.is_oxbump. Afterwards exactly one of them is
	 * true.
	 */
	public static boolean isOxBump;
	public static boolean isCamBump;

	private RequestQueue mRequestQueue;
	private ImageLoader mCachedImageLoader;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		isOxBump = getResources().getBoolean(R.bool.is_oxbump);
		isCamBump = !isOxBump;
	}

	public RequestQueue getRequestQueue() {
		// The queue is created on first use, and both image loaders share it.
		if (mRequestQueue == null) {
			mRequestQueue = newRequestQueue();
		}
		return mRequestQueue;
	}

	/**
	 * The method is protected, so a subclass can supply a different queue.
	 */
	protected RequestQueue newRequestQueue() {
		return Volley.newRequestQueue(this);
	}

	/**
	 * With canUseCached the loader keeps images on disk; without it every image is fetched anew.
	 */
	public ImageLoader getImageLoader(boolean canUseCached) {
		if (canUseCached) {
			if (mCachedImageLoader == null) {
				// DiskImageCache is built with this application as its context.
				mCachedImageLoader = new ImageLoader(getRequestQueue(), new DiskImageCache(this));
			}
			return mCachedImageLoader;
		}
		if (mImageLoader == null) {
			// NO_CACHE misses on every lookup and stores nothing, so this loader keeps no images
			// of its own.
			mImageLoader = new ImageLoader(getRequestQueue(), NO_CACHE);
		}
		return mImageLoader;
	}

	private static final ImageLoader.ImageCache NO_CACHE = new ImageLoader.ImageCache() {
		@Override
		public Bitmap getBitmap(String url) {
			return null;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
		}
	};
}
