/*
 * Static helpers that find a child view by id, under a fragment's root view or a given view, and
 * set its image, text or visibility. The Fragment overloads need the fragment's view to already
 * exist.
 */
package com.syvilio.oxbump.view;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewBinder
{

    public static void bind(Fragment f, int objectId, Drawable drawable)
    {
        // f.getView() returns null before the fragment creates its view, so this call must come
        // after that point.
        ImageView image = (ImageView) f.getView().findViewById(objectId);
        image.setImageDrawable(drawable);
    }

    public static void bind(Fragment f, int objectId, int resourceId)
    {
        ImageView image = (ImageView) f.getView().findViewById(objectId);
        image.setImageResource(resourceId);
    }

    /**
     * The SPANNABLE buffer type keeps the stored text spannable, so spans can still be added to it
     * after it is set.
     */
    public static void bind(View view, int objectId, CharSequence text)
    {
        ((TextView) view.findViewById(objectId)).setText(text, TextView.BufferType.SPANNABLE);
    }

    public static void bindImageView(View view, int objectId, int resourceId)
    {
        ImageView image = (ImageView) view.findViewById(objectId);
        image.setImageResource(resourceId);
    }

    public static void bindSpannble(View view, int objectId, Spannable spannable)
    {
        ((TextView) view.findViewById(objectId)).setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Resolves to the CharSequence overload, applied to the fragment's root view.
     */
    public static void bind(Fragment f, int objectId, String text)
    {
        bind(f.getView(),objectId,text);
    }

    /**
     * Ids with no matching view are skipped. GONE also removes each view from layout, so it takes
     * up no space.
     */
    public static void hideAll(View view, int... ids)
    {
        for (int viewId : ids)
        {
            View v = view.findViewById(viewId);
            if (v != null)
            {
                v.setVisibility(View.GONE);
            }
        }
    }
}
