package com.syvilio.oxbump.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvilio.oxbump.R;

/**
 * Adds a hidden, centred error TextView to a FrameLayout and shows it when a Volley request fails.
 */
public class ErrorHelper implements Response.ErrorListener {

    public static final String ERROR_VIEW_TAG = "error_view";

    private final String mErrorClass;

    private final FrameLayout mFrameLayout;
    private final View mView;

    private OnErrorListener mListener;

    public ErrorHelper(Activity context, int id, String errorClass, OnErrorListener listener) {
        mErrorClass = errorClass;
        mListener = listener;

        mFrameLayout = (FrameLayout) context.findViewById(id);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // Each request builds a new helper, so an error view added by an earlier one is reused;
        // onSuccessResponse hides only the first view with the tag.
        View existing = mFrameLayout.findViewWithTag(ERROR_VIEW_TAG);
        if (existing != null) {
            mView = existing;
            return;
        }
        mView = createErrorView(context, errorClass, lps);

        // Added after the existing content, so the content stays child 0, which onErrorResponse
        // hides.
        mFrameLayout.addView(mView);
        mView.setVisibility(View.GONE);
    }

    private static View createErrorView(Activity context, String errorClass, FrameLayout.LayoutParams lps) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(lps);
        tv.setText(context.getString(R.string.error_message, errorClass));
        tv.setGravity(Gravity.CENTER);
        tv.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.space_margin));
        tv.setTag(ERROR_VIEW_TAG);
        return tv;
    }

    /**
     * Finds the error view by its tag, so it works without an ErrorHelper instance and does
     * nothing if none was added. Content that an error hid shows again.
     */
    public static void onSuccessResponse(FrameLayout layout) {
        View view = layout.findViewWithTag(ERROR_VIEW_TAG);
        if(view != null) {
            if(view.getVisibility() == View.VISIBLE) {
                layout.getChildAt(0).setVisibility(View.VISIBLE);
            }
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Uses INVISIBLE rather than GONE so the content keeps its layout space.
        mFrameLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        mView.setVisibility(View.VISIBLE);

        if(mListener != null) {
            mListener.onError(mErrorClass);
        }
    }

    public interface OnErrorListener {
        public void onError(String errorClass);
    }

}
