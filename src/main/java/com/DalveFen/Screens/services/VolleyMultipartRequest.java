package com.DalveFen.Screens.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that sends its parameters and files as multipart/form-data.
 * Subclasses give the text fields through {@link #getParams()} and the files through
 * {@link #getByteData()}; the raw {@link NetworkResponse} is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /** Boundary separating the parts of the body. */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    /** Listener receiving the server response. */
    private final Response.Listener<NetworkResponse> listener;

    /**
     * Creates a multipart request.
     *
     * @param method        the HTTP method, see {@link Request.Method}.
     * @param url           the URL destination of the request.
     * @param listener      receives the server response.
     * @param errorListener receives the error, if any.
     */
    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(bos, TWO_HYPHENS + boundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(bos, LINE_END);
                write(bos, entry.getValue() + LINE_END);
            }
        }
        Map<String, DataPart> data = getByteData();
        if (data != null) {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                DataPart part = entry.getValue();
                write(bos, TWO_HYPHENS + boundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                if (part.type != null && !part.type.trim().isEmpty()) {
                    write(bos, "Content-Type: " + part.type + LINE_END);
                }
                write(bos, LINE_END);
                bos.write(part.content, 0, part.content.length);
                write(bos, LINE_END);
            }
        }
        write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        return bos.toByteArray();
    }

    /**
     * Files to send, keyed by form field name. None by default.
     *
     * @return the file parts of the body, or null.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    private static void write(ByteArrayOutputStream bos, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    /** A file sent as one part of a multipart body. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        /**
         * @param fileName the file name given to the server.
         * @param content  the bytes of the file.
         * @param type     the content type of the file; no Content-Type line is sent when empty.
         */
        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
