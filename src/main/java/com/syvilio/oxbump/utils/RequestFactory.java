/*
 * Builds Volley string requests that all carry the same tag and the same retry policy.
 */
package com.syvilio.oxbump.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class RequestFactory {

    /**
     * Volley's DefaultRetryPolicy arguments: a starting timeout of 3000 ms, up to 2 retries, and a
     * backoff multiplier of 2.0.
     */
    private static final RetryPolicy RETRY_POLICY = new DefaultRetryPolicy(
            3000, 2, 2.0f
    );

    public static StringRequest createStringRequest(String uri, Response.Listener<String> response, Response.ErrorListener error, Object tag) {
        // This StringRequest constructor makes a GET request to uri.
        StringRequest stringRequest = new StringRequest(uri, response, error);

        // The tag lets the caller cancel all requests that share it through
        // RequestQueue.cancelAll(tag).
        stringRequest.setTag(tag);
        stringRequest.setRetryPolicy(RETRY_POLICY);

        return stringRequest;
    }

}
