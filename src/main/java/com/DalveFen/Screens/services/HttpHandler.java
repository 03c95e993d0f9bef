package com.DalveFen.Screens.services;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.DalveFen.Screens.support.ImageUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * HttpHandler makes blocking HTTP calls to the server, for the sync adapter's own thread:
 * form-encoded POSTs and multipart file uploads. {@link RequestMaker} is its asynchronous
 * (Volley) twin used by the screens.
 */
public class HttpHandler {
    private static final String TAG = "HttpHandler";
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";
    /** Multipart field name of an uploaded file, as in {@link UploadAttachments}. */
    private static final String FILE_FIELD = "userfile";
    /** Content type of a ZIP file, sent with a ZIP upload and recognised in a reply. */
    private static final String ZIP_CONTENT_TYPE = "application/zip";
    /** Context used to read the files to upload. */
    private final Context context;

    public HttpHandler(Context context) {
        this.context = context;
    }

    /**
     * Sends a form-encoded POST request and returns the reply.
     *
     * @param requestUrl the url destination of the request.
     * @param body       data already form-encoded, sent before the parameters ("" for none).
     * @param params     the parameters form-encoded into the body.
     * @return the body of the reply, or "" when the request failed.
     */
    public String postData(String requestUrl, String body, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder data = new StringBuilder(body);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (data.length() > 0) {
                    data.append('&');
                }
                data.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.e(TAG, "postData " + requestUrl + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Uploads a file with multipart POST and returns the reply.
     *
     * @param requestUrl the url destination of the request.
     * @param fileUri    the file to upload, sent in the "userfile" field.
     * @param headers    extra HTTP headers, or null for none.
     * @param params     the form fields sent with the file.
     * @return the body of the reply, or "" when the request failed.
     */
    public String uploadFile(String requestUrl, Uri fileUri, Map<String, String> headers, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            connection = postMultipart(requestUrl, fileUri, ImageUtility.getMimeType(fileUri), headers, params);
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.e(TAG, "uploadFile " + requestUrl + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Uploads a ZIP file (or only the form fields) with multipart POST. The server replies
     * either with JSON or with a ZIP file holding one text file; a ZIP reply is saved to
     * {@code serverFileLocation}, unpacked beside it, and the text file at
     * {@code serverTextFileLocation} is read as the response.
     *
     * @param requestUrl             the url destination of the request.
     * @param zipUri                 the ZIP file to upload in the "userfile" field, or null to send only the fields.
     * @param headers                extra HTTP headers, or null for none.
     * @param params                 the form fields.
     * @param serverFileLocation     where to save a ZIP reply.
     * @param serverTextFileLocation the text file unpacked from a ZIP reply.
     * @param shouldIsJson           the result map, holding its defaults for a failed request.
     * @return {@code shouldIsJson}, with "IS_JSON" (false for a ZIP reply) and "RESPONSE" (the JSON text).
     */
    public Map<String, Object> uploadZipFile(String requestUrl, Uri zipUri, Map<String, String> headers,
                                             Map<String, String> params, String serverFileLocation,
                                             String serverTextFileLocation, HashMap<String, Object> shouldIsJson) {
        HttpURLConnection connection = null;
        try {
            connection = postMultipart(requestUrl, zipUri, ZIP_CONTENT_TYPE, headers, params);
            byte[] response;
            try (InputStream in = connection.getInputStream()) {
                response = IOUtils.toByteArray(in);
            }
            if (ZIP_CONTENT_TYPE.equalsIgnoreCase(connection.getContentType())) {
                File zipFile = new File(serverFileLocation);
                File textFile = new File(serverTextFileLocation);
                try {
                    FileUtils.writeByteArrayToFile(zipFile, response);
                    if (Utility.unzip(zipFile, zipFile.getParentFile())) {
                        shouldIsJson.put("IS_JSON", false);
                        shouldIsJson.put("RESPONSE", FileUtils.readFileToString(textFile, StandardCharsets.UTF_8));
                    }
                } finally {
                    // Remove the downloaded files, so a later sync cannot read stale data.
                    zipFile.delete();
                    textFile.delete();
                }
            } else {
                shouldIsJson.put("IS_JSON", true);
                shouldIsJson.put("RESPONSE", new String(response, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Logger.e(TAG, "uploadZipFile " + requestUrl + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return shouldIsJson;
    }

    /**
     * Opens a multipart/form-data POST and writes the form fields and the file.
     *
     * @return the connection, with the request sent.
     */
    private HttpURLConnection postMultipart(String requestUrl, Uri fileUri, String fileType,
                                            Map<String, String> headers, Map<String, String> params) throws IOException {
        String boundary = "apiclient-" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        try (OutputStream out = connection.getOutputStream()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(out, TWO_HYPHENS + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(out, LINE_END);
                write(out, entry.getValue() + LINE_END);
            }
            if (fileUri != null) {
                write(out, TWO_HYPHENS + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + FILE_FIELD
                        + "\"; filename=\"" + fileUri.getLastPathSegment() + "\"" + LINE_END);
                if (!TextUtils.isEmpty(fileType)) {
                    write(out, "Content-Type: " + fileType + LINE_END);
                }
                write(out, LINE_END);
                try (InputStream in = context.getContentResolver().openInputStream(fileUri)) {
                    IOUtils.copy(in, out);
                }
                write(out, LINE_END);
            }
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        }
        return connection;
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
