/*
 * Loads a network image and, once a bitmap arrives, sets the view's minimum height so the bitmap's
 * aspect ratio holds at the view's current width. Scaling uses FIT_CENTER.
 */
package com.syvilio.oxbump.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

public class FillWidthImageView extends NetworkImageView {
    public FillWidthImageView(Context context) {
        this(context, null, 0);
    }

    public FillWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        // A null bitmap still clears the image through the super call, but it leaves the minimum
        // height unchanged.
        if (bitmap != null) {
            int width = getWidth();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // For example, a view 600 wide with a 300x200 bitmap gives a ratio of 2.0 and a height
            // of 400. If the view has not been laid out yet, its width is 0, so the height comes
            // out as 0.
            float ratio = (float) width / bitmapWidth;
            int resolvedHeight = (int) (bitmapHeight * ratio);

            Log.d("ImageView", "Resolved height is: " + resolvedHeight);

            setMinimumHeight(resolvedHeight);
        }
    }
}
