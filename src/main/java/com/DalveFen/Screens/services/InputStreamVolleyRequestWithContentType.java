package com.DalveFen.Screens.services;

import com.DalveFen.Screens.interfaces.OnNetworkResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose response is the raw body bytes together with the response's
 * Content-Type, so the caller can tell a ZIP file from a JSON reply.
 */
public class InputStreamVolleyRequestWithContentType extends Request<byte[]> {
    /** Listener receiving the response bytes and content type. */
    private final OnNetworkResponse listener;
    /** Form parameters of the request body, or null for none. */
    private final Map<String, String> params;
    /** Content-Type of the last response, read on the network thread. */
    private volatile String contentType = "";

    /**
     * Creates the request.
     *
     * @param method        the HTTP method, see {@link Request.Method}.
     * @param url           the URL destination of the request.
     * @param errorListener receives the error, if any.
     * @param listener      receives the body bytes and the response's content type.
     * @param params        form parameters sent in the body, or null.
     */
    public InputStreamVolleyRequestWithContentType(int method, String url, Response.ErrorListener errorListener,
                                                   OnNetworkResponse listener, HashMap<String, String> params) {
        super(method, url, errorListener);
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
        // Volley's header map ignores the case of the names; "" when the server sent none.
        String type = response.headers.get("Content-Type");
        contentType = type != null ? type : "";
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response, contentType);
    }
}
