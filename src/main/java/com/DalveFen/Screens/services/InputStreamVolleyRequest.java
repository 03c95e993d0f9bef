package com.DalveFen.Screens.services;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose response is the raw body bytes (a downloaded file, e.g. a PDF report),
 * handed to the listener as they came.
 */
public class InputStreamVolleyRequest extends Request<byte[]> {
    /** Listener receiving the response bytes. */
    private final Response.Listener<byte[]> listener;
    /** Form parameters of the request body, or null for none. */
    private final Map<String, String> params;

    /**
     * Creates a download request.
     *
     * @param method        the HTTP method, see {@link Request.Method}.
     * @param url           the URL of the file.
     * @param errorListener receives the error, if any.
     * @param listener      receives the body bytes.
     * @param params        form parameters sent in the body, or null.
     */
    public InputStreamVolleyRequest(int method, String url, Response.ErrorListener errorListener,
                                    Response.Listener<byte[]> listener, HashMap<String, String> params) {
        super(method, url, errorListener);
        // A downloaded file is always fetched fresh.
        setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
