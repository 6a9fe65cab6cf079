/*
 * Shows the shared network error message as a short toast.
 */
package com.syvilio.oxbump.utils;

import android.content.Context;
import android.widget.Toast;

import com.syvilio.oxbump.R;

public class ErrorHandler {

    public static void showNetworkErrorToast(Context context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

}
