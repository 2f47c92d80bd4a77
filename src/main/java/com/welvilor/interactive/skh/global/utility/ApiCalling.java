package com.welvilor.interactive.skh.global.utility;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends every call of the web API: a Volley string request with the parameters as form fields and
 * the session token in the "Authorization: Bearer" header. Both callbacks run on the main thread.
 */
public class ApiCalling {

    /**
     * One queue for the whole app, made on the first call.
     */
    private static RequestQueue requestQueue;

    /**
     * params entries with a null key or value are left out, since Volley cannot encode them. A
     * null token sends no header. onSuccess gets the HTTP status, the raw body ("" when empty) and
     * the url; onError gets the HTTP status, or 0 when no response arrived.
     */
    public static void apiCall(Context context, final String url, int method, final String token,
                               final Map<String, String> params, final VolleyNetworkCallback callback) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        // Filled on the network thread by parseNetworkResponse, read when the response is
        // delivered.
        final int[] statusCode = new int[1];

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(statusCode[0], response, url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0, error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> formParams = new HashMap<>();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            formParams.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                return formParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        // Every call is a POST whose answer depends on its form fields, so no answer is reused
        // from Volley's cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Implemented at every call site. The third String of onSuccess is the url of the request.
     */
    public interface VolleyNetworkCallback {
        void onSuccess(int statusCode, String response, String url);

        void onError(int statusCode, VolleyError error);
    }
}
