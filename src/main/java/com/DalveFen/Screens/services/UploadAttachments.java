/*
 * Uploads the new attachments in a list one at a time as multipart POSTs to the syncDataBase
 * endpoint, reporting progress and completion to a listener. start keeps the caller's list and
 * copies its new entries into attachments. moveToNextAttachment sets the type parameter and posts
 * the entry at the given index, and both the success and error callbacks advance currentIndex and
 * call it again, so the chain always ends with onCompleted after the last entry. Successful
 * responses write the server's attachment ids into the local image provider and into the caller's
 * list, which is changed in place.
 */
package com.DalveFen.Screens.services;

import android.net.Uri;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnUploadAttachmentListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.providers.ImageProvider;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.devsmart.android.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadAttachments {
    private final String TAG = "UploadAttachments";
    /**
     * Holds only the entries flagged as new, kept apart from the caller's list so that replacing
     * entries there during an upload does not shift the index being walked.
     */
    private final List<Attachment> attachments;
    private List<Attachment> originalAttachment;
    private Map<String, String> paramsBody;
    private long userId;
    private int currentIndex = 0;

    public UploadAttachments() {
        attachments = new ArrayList<>();
    }

    /**
     * paramsBody is the caller's map and gets a type key written into it for each upload. With an
     * empty list onCompleted fires at once; if the list has entries but none is new,
     * moveToNextAttachment(0) finds the filtered list empty and completes the same way.
     */
    public void start(List<Attachment> attachment, Map<String, String> paramsBody, long userId, OnUploadAttachmentListener listener) {
        this.originalAttachment = attachment;
        for (Attachment a : originalAttachment) {
            if (a.isNewAttachment()) {
                attachments.add(a);
            }
        }

        this.paramsBody = paramsBody;
        this.userId = userId;
        if (originalAttachment.size() > 0) {
            moveToNextAttachment(0, listener);
        } else {
            listener.onCompleted();
        }
    }

    private void moveToNextAttachment(int index, OnUploadAttachmentListener listener) {
        // An out-of-range index ends the run: with 3 new attachments, indexes 0 to 2 upload and
        // index 3 calls onCompleted.
        if (index >= 0 && index < attachments.size()) {
            currentIndex = index;
            // Reports the zero-based index and the total before the upload starts, so for 3 files
            // the last report is (2, 3).
            listener.onProgress(index, attachments.size());
            Attachment attachment = attachments.get(currentIndex);
            // type 1 is a PDF attachment
            if (attachment.getType() == 1) {
                // The type key is replaced on the shared map before each upload, so each request
                // sends the type of its own file.
                paramsBody.remove("type");
                paramsBody.put("type", "PDF");
            } else {
                paramsBody.remove("type");
                paramsBody.put("type", "JPG");
            }
            postRequest(attachment, listener);
        } else {
            listener.onCompleted();
        }
    }

    private void postRequest(Attachment attachment, OnUploadAttachmentListener listener) {
        Uri uri = attachment.getUri();
        String url = UrlHandler.getUrl("syncDataBase", RequestMaker.ResponseType.JSON);
        executeRequest(url, paramsBody, uri, attachment, listener);
    }

    private void executeRequest(String url, Map<String, String> paramsBody, Uri imageUri, Attachment attachment, OnUploadAttachmentListener onUploadAttachmentListener) {
        // Reads the whole file into memory before the request is built; readBytes returns null if
        // the content cannot be opened.
        byte[] multipartBody = readBytes(imageUri);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    String result = new String(response.data);
                    Logger.d(TAG, result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Each sync_result entry carries an attachment_id, and optLong yields 0 if it
                    // is missing.
                    JSONArray jsonArray = jsonObject.getJSONArray("sync_result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                        if (attachment.getType() == 1) {
                            long attachmentId = jsonArrayObject.optLong("attachment_id");
                            // A PDF gets a new provider row with the server id and SYNCED status.
                            // The uploaded entry in the caller's list is swapped for an Attachment
                            // that points at that row and has local id -1.
                            Uri staticUri = ImageProvider.insert(attachmentId, userId, "", FileStatus.SYNCED, DateUtility.getCurrentTimeInRoundedMillis());
                            Attachment originalPdf = new Attachment(attachmentId, 0, 1, FileStatus.TEMP_CREATED);
                            originalPdf.setUri(staticUri);
                            originalPdf.setLocalId(-1L);
                            originalAttachment.remove(attachment);
                            originalAttachment.add(originalPdf);
                        } else {
                            long attachmentId = jsonArrayObject.optLong("attachment_id");
                            // An image already has a local row, so that row is updated with the
                            // server id and marked synced. The in-memory entry is updated to match
                            // and its uri is cleared.
                            int affectedRows = ImageProvider.update(attachment.getLocalId(), attachmentId, FileStatus.SYNCED);
                            Logger.d(TAG, "affectedRows: " + affectedRows);
                            attachment.setCloudId(attachmentId);
                            attachment.setStatus(FileStatus.SYNCED);
                            attachment.setUri(null);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Reached even when the response cannot be parsed, so a bad response moves on to
                // the next file instead of stopping the chain.
                currentIndex += 1;
                moveToNextAttachment(currentIndex, onUploadAttachmentListener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "" + error);
                // A failure also advances, leaving that attachment unsynced and moving on to the
                // next one.
                currentIndex += 1;
                moveToNextAttachment(currentIndex, onUploadAttachmentListener);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads this when the request is sent; uploads run one after another, so
                // the map still holds this file's type.
                return paramsBody;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                String fileName = Utility.getFileName(imageUri);
                // Sends the file under the form field userfile, with its name and MIME type taken
                // from its uri.
                params.put("userfile", new VolleyMultipartRequest.DataPart(fileName, multipartBody, ImageUtility.getMimeType(imageUri)));
                return params;
            }
        };
        // A timeout of 0 means no time limit per attempt; one retry is allowed, with a backoff
        // multiplier of 1.0.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0/*no timeout*/, 1, 1.0f));
        BaseApplication.getRequestQueue().add(volleyMultipartRequest);
    }

    /**
     * Returns null when the resolver gives no stream or when opening or reading fails; errors are
     * only printed.
     */
    private byte[] readBytes(Uri uri) {
        byte[] data = null;
        try {
            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                data = IOUtils.toByteArray(inputStream);
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
