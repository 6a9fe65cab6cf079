/*
 * Stores bitmaps as PNG files in the app's cache directory, one file per identifier, and decodes
 * them back on lookup. The identifier is used directly as the file name under that directory, so
 * it must be a valid file name.
 */
package com.syvilio.oxbump.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskBitmapCache implements Cache<Bitmap> {

    private final File baseDirectoryFile;

    public DiskBitmapCache(Context context) {
        baseDirectoryFile = context.getCacheDir();
    }

    @Override
    public Bitmap getFromCache(String identifier) {
        File cachedFile = new File(baseDirectoryFile, identifier);
        Bitmap result = null;
        // A missing file gives null; a file that exists but cannot be decoded also gives null,
        // since the decoder returns null then.
        if(cachedFile.exists()) {
            result = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
            Log.d(DiskBitmapCache.class.getSimpleName(), "Image received from disk");
        }
        return result;
    }

    @Override
    public boolean storeInCache(String identifier, Bitmap object) {
        File storeFile = new File(baseDirectoryFile, identifier);
        // An existing entry is deleted so the new image replaces it.
        if(storeFile.exists()) {
            storeFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            storeFile.createNewFile();
            fileOutputStream = new FileOutputStream(storeFile);
            // PNG is lossless, so the quality argument of 0 does not change the output.
            object.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);
            Log.d(DiskBitmapCache.class.getSimpleName(), "Image saved to disk");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is flushed and closed even after a failed write; a close failure returns
            // false from finally, which overrides the later true.
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }
}
