package com.syvilio.oxbump.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Volley image cache backed by one DiskLruCache in the app cache directory, holding one value per
 * entry.
 */
public class DiskImageCache implements ImageLoader.ImageCache {

    /**
     * Five million bytes, about 4.8 MiB, before least recently used entries are evicted.
     */
    public static final long CACHE_SIZE = 1000*1000*5;
    public static final int CACHE_COUNT = 1;
    public static final String TAG = DiskImageCache.class.getSimpleName();

    private DiskLruCache mCache;

    public DiskImageCache(Context context) {
        try {
            mCache = DiskLruCache.open(context.getCacheDir(), 0, CACHE_COUNT, CACHE_SIZE);
        } catch (IOException e) {
            // A failed open leaves the cache null; later gets and puts then hit the
            // NullPointerException catch and do nothing.
            mCache = null;
            e.printStackTrace();
            Log.e(TAG, "Failed to create cache");
        }
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            String key = trimUrl(url);
            // A missing key gives a null snapshot, which ends in the NullPointerException catch
            // and returns null.
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            InputStream inputStream = snapshot.getInputStream(0);
            bitmap = BitmapFactory.decodeStream(inputStream);
            snapshot.close();
        } catch (IOException|NullPointerException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        String key = trimUrl(url);
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while another edit of the same key is open, and that case ends in
            // the catch.
            editor = mCache.edit(key);
            OutputStream outputStream = editor.newOutputStream(0);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            editor.commit();
        } catch (IOException|NullPointerException e) {
            e.printStackTrace();
            Log.w(TAG, String.format("Could not write image with key %s to cache", key));
        } finally {
            // A write that failed before its commit gives the key back for later writes.
            if (editor != null) editor.abortUnlessCommitted();
        }
    }

    // Use the last path segment of the url as the key, lower-cased, with each character that
    // the cache does not allow in keys (dots among them) replaced by an underscore.
    private String trimUrl(String url) {
        // Only the last segment is kept, so URLs that differ only earlier in the path share one
        // entry. For example ".../a/Pic.PNG?v=2" becomes "pic_png_v_2".
        String[] urlParts = url.split("/");
        return urlParts[urlParts.length-1]
                .toLowerCase()
                .replaceAll("[^a-z0-9_-]", "_");
    }
}
