package com.DalveFen.Screens.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.interfaces.OnFileDownloadCallback;
import com.DalveFen.Screens.interfaces.OnInspectionFileDownloadCallback;
import com.DalveFen.Screens.interfaces.OnNetworkResponse;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestMaker handles all GET and POST API calls to the server using the provided URL,
 * request parameters, header parameters, and post/body parameters.
 * Helper methods are included for handling file uploads and downloads.
 */
public class RequestMaker {
    /**
     * Tag constant used for logging and debugging purposes.
     */
    private static final String TAG = "RequestMaker";
    /** Singleton instance of RequestMaker. */
    private static RequestMaker requestMaker;
    /** Single thread executor for background executions. */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /** Handler used to execute code on the main (UI) thread. */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** Volley request queue used across all request operations. */
    private static RequestQueue requestQueue;
    /**
     * List of listeners for handling network request lifecycle events.
     * This list holds references to all registered {@link OnRequestListener} instances.
     * Used to notify listeners of pre-request initiation, response success, or error conditions.
     * Listeners should be removed when no longer needed to avoid retaining references
     * to destroyed activities or fragments.
     */
    private final List<OnRequestListener> onRequestListeners;
    /**
     * Defines the supported response formats that can be requested from the backend API.
     *
     * <p>Currently supported formats include:</p>
     * <ul>
     *     <li>{@link #JSON} – Standard JSON response</li>
     *     <li>{@link #XML} – XML-formatted response</li>
     * </ul>
     */
    public enum ResponseType {
        JSON("json"),
        XML("xml");
        /**
         * String value of the response type.
         */
        private final String value;
        /**
         * Constructor to associate the API response type with its string value.
         *
         * @param value the string representation of the response type (e.g., "json", "xml").
         */
        ResponseType(String value) {
            this.value = value;
        }

        /**
         * Gets the string representation of the response type.
         *
         * @return the response type value as a string (e.g., "json").
         */
        public String getValue() {
            return value;
        }
    }
    /**
     * Private constructor for singleton pattern.
     * <p>
     * This constructor ensures that the {@link RequestMaker} class cannot be instantiated
     * directly from outside the class, enforcing the singleton design pattern.
     * Use {@link #getInstance()} to obtain the singleton instance of this class.
     * </p>
     */
    private RequestMaker() {
        this.onRequestListeners = new ArrayList<>();
    }
    /**
     * Gets the singleton instance of {@link RequestMaker}.
     * Also sets the Volley request queue from the application context.
     * <p>
     * This method ensures that only one instance of this class is created.
     * It also initializes the shared Volley request queue from the application context.
     *
     * @return the singleton instance of {@code RequestMaker}.
     */
    public static RequestMaker getInstance() {
        // The queue is re-read from BaseApplication on every call, not only on first creation.
        // Every request method reads this static field, so getInstance must run before any request
        // is sent.
        requestQueue = BaseApplication.getRequestQueue();
        // The instance is created lazily by the first caller and reused after that.
        if (requestMaker == null) {
            requestMaker = new RequestMaker();
        }
        return requestMaker;
    }
    /**
     * Sets the request listener to be notified of request events, replacing any previously registered ones.
     *
     * @param onRequestListener the listener to be registered.
     */
    public void setRequestListener(OnRequestListener onRequestListener) {
        // Clear the list so only the given listener remains.
        onRequestListeners.clear();
        // Add the provided listener to the list of listeners.
        onRequestListeners.add(onRequestListener);
    }
    /**
     * The listener is removed by equals. If it is not in the list, nothing changes. Once the only
     * listener is removed, no registered-listener callbacks fire until setRequestListener is
     * called again.
     */
    public void removeRequestListener(OnRequestListener listener) {
        onRequestListeners.remove(listener);
    }
    /**
     * Notifies all registered listeners of an initiation.
     * Iterates over the list of {@link OnRequestListener} and
     * calls the {@link OnRequestListener#onPreRequest(String)} method.
     *
     * @param requestKey the API request key string to identify the request.
     */
    private void notifyPreRequestCallbacks(String requestKey) {
        // The list is iterated directly, so a listener must not call setRequestListener or
        // removeRequestListener from inside onPreRequest; changing the list during this loop
        // throws ConcurrentModificationException.
        for (OnRequestListener onRequestListener : onRequestListeners) {
            onRequestListener.onPreRequest(requestKey);
        }
    }
    /**
     * Notifies all registered listeners of a successful response.
     * Iterates over the list of {@link OnRequestListener} and calls the
     * {@link OnRequestListener#onResponse(String, String, Map)} method.
     *
     * @param requestKey the API request key string to identify the request.
     * @param response the response returned by the server as a {@link String}.
     * @param extra any additional information associated with the response, where the key is a {@link String}.
     */
    private void notifyResponseCallbacks(String requestKey, String response, Map<String, Object> extra) {
        // Only setRequestListener adds to the list, and it clears first, so exactly one listener
        // is notified here, or none after removeRequestListener. A listener must not change the
        // list from inside onResponse, for the same iteration reason as above.
        for (OnRequestListener onRequestListener : onRequestListeners) {
            onRequestListener.onResponse(requestKey, response, extra);
        }
    }

    /**
     * Notifies all registered listeners of an error.
     * Iterates over the list of {@link OnRequestListener} and calls the
     * {@link OnRequestListener#onError(String, Exception, Map)} method.
     *
     * @param requestKey the API request key string to identify the request.
     * @param e the exception representing the error that occurred.
     * @param extra any additional information related to the error, where the key is a {@link String}.
     */
    private void notifyErrorCallbacks(String requestKey, Exception e, Map<String, Object> extra) {
        // Same single-listener rule as the response path. extra is handed over exactly as the
        // caller passed it, so it can be null on every path except the ZIP path.
        for (OnRequestListener onRequestListener : onRequestListeners) {
            onRequestListener.onError(requestKey, e, extra);
        }
    }

    /**
     * Performs simple get request.
     */
    public void getRequest(String requestKey, String url, OnRequestListener onRequestListener) {
        // This passes null for extra and routes results only to the given listener. Registered
        // listeners are not notified.
        executeRequest(requestKey, url, null, null, Request.Method.GET, null, onRequestListener);
    }

    /**
     * Volley writes no request body for GET, so paramsBody does not reach the server on this path.
     * Query values have to be part of url. Results go to the registered listeners.
     */
    public void getRequest(String requestKey, String url, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra) {
        executeRequest(requestKey, url, paramsHeaders, paramsBody, Request.Method.GET, extra);
    }

    /**
     * The URL is derived from requestKey and the response type. Results go to the registered
     * listeners.
     */
    public void postRequest(String requestKey, ResponseType response, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra) {
        String url = UrlHandler.getUrl(requestKey, response);
        executeRequest(requestKey, url, paramsHeaders, paramsBody, Request.Method.POST, extra);
    }

    /**
     * Results go only to the listener passed in here. A null listener means the outcome is
     * dropped.
     */
    public void postRequest(String requestKey, ResponseType response, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra, OnRequestListener onRequestListener) {
        String url = UrlHandler.getUrl(requestKey, response);
        executeRequest(requestKey, url, paramsHeaders, paramsBody, Request.Method.POST, extra, onRequestListener);
    }

    /**
     * This overload is the only route into executeRequestZip. extra is replaced with an empty map
     * when null because the ZIP handler writes IS_JSON into it. The URL is always built for the
     * JSON response type.
     */
    public void postRequest(String requestKey, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra) {
        String url = UrlHandler.getUrl(requestKey, ResponseType.JSON);
        if (extra == null) {
            extra = new HashMap<>();
        }
        executeRequestZip(requestKey, url, paramsHeaders, paramsBody, Request.Method.POST, extra);
    }
    /**
     * The url is used as given instead of being resolved from requestKey.
     */
    public void postRequest(String requestKey, String url, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra) {
        executeRequest(requestKey, url, paramsHeaders, paramsBody, Request.Method.POST, extra);
    }
    /**
     * Performs post request for uploading an image file.
     */
    public void postRequest(Uri uri, ResponseType response, String requestKey, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra) {
        // The URI must hold a bare file path; see readBytes. The POST method passed here is not
        // read by the callee.
        String url = UrlHandler.getUrl(requestKey, response);
        executeRequest(requestKey, url, paramsHeaders, paramsBody, uri, Request.Method.POST, extra);
    }
    /**
     * Performs post request for uploading image data.
     */
    public void postRequest(byte[] imageData, ResponseType response, String requestKey, Map<String, String> paramsHeaders, Map<String, String> paramsBody, Map<String, Object> extra) {
        // imageData is sent as-is without any re-encoding.
        String url = UrlHandler.getUrl(requestKey, response);
        executeRequest(requestKey, url, paramsHeaders, paramsBody, imageData, Request.Method.POST, extra);
    }
    /**
     * Performs post request for handle binary response (like ZIP).
     */
    private void executeRequestZip(String requestKey, String url, Map<String, String> paramsHeaders, Map<String, String> paramsBody, int method, Map<String, Object> extra) {
        // Check if device is connected to a network.
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            // When offline, nothing is queued. Listeners are told synchronously on the caller's
            // thread before this method returns.
            NoConnectionError ncError = new NoConnectionError();
            notifyErrorCallbacks(requestKey, ncError, extra);
        } else {
            // paramsBody must be non-null. A map that is not a HashMap is copied below, and a null
            // would reach the HashMap copy constructor. The retry policy set below passes a 0 ms
            // timeout, which HttpURLConnection treats as no timeout. It allows 1 retry, and the
            // 1.0 multiplier keeps that retry at 0 ms as well. apiStartTime is read only by the
            // initializeDatabaseByZipFile branch.
            long apiStartTime = System.currentTimeMillis();  // Start time of the API call
            // Convert to HashMap if necessary.
            HashMap<String, String> params = paramsBody instanceof HashMap ? (HashMap<String, String>) paramsBody : new HashMap<>(paramsBody);
            // Create a request that also reports the content type of the response.
            InputStreamVolleyRequestWithContentType mMultipartRequestWithContentType = new InputStreamVolleyRequestWithContentType(
                    Request.Method.POST, url, new Response.ErrorListener() {
                // Handle error callbacks.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error callbacks leave extra without an IS_JSON entry.
                    notifyErrorCallbacks(requestKey, error, extra);
                }
            }, new OnNetworkResponse() {
                @Override
                public void onResponse(byte[] response, String contentType) {
                    // The header must equal "application/zip" ignoring case. A value with
                    // parameters, such as "application/zip; name=x", falls through to the text
                    // branch. Every other content type goes to the else branch and is flagged as
                    // JSON, even when the body is not JSON.
                    if (contentType.equalsIgnoreCase("application/zip")) {
                        // The flag is set before the empty check. An empty ZIP body then returns
                        // with no callback at all, so listeners receive neither a response nor an
                        // error.
                        extra.put("IS_JSON", false);
                        if (response == null || response.length == 0) {
                            return;
                        }
                        // Only this key unpacks on a background thread, and it reports from
                        // onPostExecute on the main thread. Every other key below writes, unpacks
                        // and notifies on the thread Volley uses to deliver responses.
                        if (requestKey.equalsIgnoreCase("initializeDatabaseByZipFile")) {
                            new AsyncTask<Void, String, String>() {
                                @Override
                                protected String doInBackground(Void... voids) {
                                    // This stays null when unzip returns false. Listeners then get
                                    // a response callback with a null path, not an error callback.
                                    String filePath = null;
                                    // The whole target directory is removed first, so files
                                    // extracted by an earlier run cannot mix with the new
                                    // archive's contents.
                                    try {
                                        // Delete the existing directory to clear previous data.
                                        Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile"));
                                        // Create a file for the new database ZIP.
                                        Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile/initializeDatabaseByZipFile.zip");
                                        // Write the downloaded bytes to the file.
                                        OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile/initializeDatabaseByZipFile.zip");
                                        // An IOException from the write is only logged. The unzip
                                        // below still runs on whatever file is present at that
                                        // path.
                                        outputStream.write(response);
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Unzip the downloaded file to extract the database content.
                                    if (Utility.unzip(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile/initializeDatabaseByZipFile.zip"),
                                            new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile"))) {
                                        // Set file path to be returned on successful unzip.
                                        filePath = BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile";
                                        // Delete the ZIP file after extraction to free up space.
                                        Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/initializeDatabaseByZipFile/initializeDatabaseByZipFile.zip"));
                                    }
                                    // This is null on a failed unzip. On success it is the
                                    // extraction directory, and the ZIP inside it has already been
                                    // deleted.
                                    return filePath;
                                }

                                @Override
                                protected void onPostExecute(String filepath) {
                                    long apiEndTime = System.currentTimeMillis();  // End time of the API call
                                    long apiDuration = apiEndTime - apiStartTime;  // Duration in milliseconds
                                    // The duration is converted to seconds. For example, 2350 ms
                                    // is logged as 2.35.
                                    Logger.d("Files", "API Time: " + (apiDuration / 1000.0f));  // Log the time taken for the API call
                                    // Notify all listeners about the database download and unzip response.
                                    notifyResponseCallbacks(requestKey, filepath, extra);
                                }
                            }.execute();
                        } else if (requestKey.equalsIgnoreCase("initGarage")) {
                            // All of the following branches reuse the same path,
                            // network_folder/xyz.zip, and each one deletes network_folder once it
                            // finishes. Two ZIP responses handled at the same time would therefore
                            // share one file.
                            try {
                                // Create a local file for the 'initGarage' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.INIT_GARAGE));

                            // The path given to listeners is resolved from Constants.INIT_GARAGE
                            // under the external files dir. It is not taken from the archive, so
                            // unpackZip must produce a file at that location. FileProvider throws
                            // IllegalArgumentException if the provider authority is not declared.
                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'initGarage' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));

                        } else if (requestKey.equalsIgnoreCase("getAllServices")) {
                            // This uses the same write, unpack, notify and delete order as
                            // initGarage. The result is read from Constants.SERVICE.
                            try {
                                // Create a local file for the 'getAllServices' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked services file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.SERVICE));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllServices' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else if (requestKey.equalsIgnoreCase("getAllFillUps")) {
                            // This uses the same sequence as initGarage. The result is read from
                            // Constants.FTLLUPS.
                            try {
                                // Create a local file for the 'getAllFillUps' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked fill-ups file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.FTLLUPS));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllFillUps' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else if (requestKey.equalsIgnoreCase("getAllReminder")) {
                            // This uses the same sequence as initGarage. The result is read from
                            // Constants.REMINDER.
                            try {
                                // Create a local file for the 'getAllReminder' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked reminder file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.REMINDER));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllReminder' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else if (requestKey.equalsIgnoreCase("getAllDocument")) {
                            // This uses the same sequence as initGarage. The result is read from
                            // Constants.GLOVE.
                            try {
                                // Create a local file for the 'getAllDocument' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked documents file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.GLOVE));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllDocument' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else if (requestKey.equalsIgnoreCase("getAllNotes")) {
                            // This uses the same sequence as initGarage. The result is read from
                            // Constants.NOTES.
                            try {
                                // Create a local file for the 'getAllNotes' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked notes file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.NOTES));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllNotes' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else if (requestKey.equalsIgnoreCase("getAllWorkOrderList")) {
                            // This uses the same sequence as initGarage. The result is read from
                            // Constants.WORK_ORDER.
                            try {
                                // Create a local file for the 'getAllWorkOrderList' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked work order file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.WORK_ORDER));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllWorkOrderList' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else if (requestKey.equalsIgnoreCase("getAllInspection")) {
                            // This uses the same sequence as initGarage. The result is read from
                            // Constants.INSPECTION.
                            try {
                                // Create a local file for the 'getAllInspection' ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked inspection file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.INSPECTION));

                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the 'getAllInspection' response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        } else {
                            // Any requestKey not matched above ends up here and is read from
                            // Constants.CUSTOM.
                            try {
                                // Create a local file for default ZIP data.
                                Utility.makingFile(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                // Write the downloaded bytes to the file.
                                OutputStream outputStream = new FileOutputStream(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                                outputStream.write(response);
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Unpack the ZIP file.
                            Utility.unpackZip(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder/xyz.zip");
                            // Retrieve the URI of the unpacked custom file for further processing.
                            Uri uri = FileProvider.getUriForFile(BaseApplication.applicationContext, BaseApplication.applicationContext.getPackageName() + ".provider",
                                    new File(BaseApplication.applicationContext.getExternalFilesDir(null) + Constants.CUSTOM));

                            // Listeners are called synchronously and return before network_folder
                            // is deleted on the next line. Anything under that folder must be
                            // consumed inside the callback.
                            String filepath = Utility.gettingUriZipFile(uri);
                            // Notify all listeners about the default ZIP response.
                            notifyResponseCallbacks(requestKey, filepath, extra);
                            // Delete the network folder after extraction to free up space.
                            Utility.deleteDirectory(new File(BaseApplication.applicationContext.getExternalFilesDir(null) + "/network_folder"));
                        }
                } else {
                    // A body that is not a ZIP is decoded as UTF-8 text and passed on as the
                    // response string.
                    String str = new String(response, StandardCharsets.UTF_8);
                    extra.put("IS_JSON", true);
                    // Notify all listeners that the request was successful.
                    notifyResponseCallbacks(requestKey, str, extra);
                }
            }

        }, params);
        // Set the retry policy for the request.
        mMultipartRequestWithContentType.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Add the request to the Volley request queue.
        requestQueue.add(mMultipartRequestWithContentType);
        }
    }

    /**
     * Creates an HTTP string request using the given request type, URL,
     * header parameters and body parameters.
     * The created request is then added on the Volley RequestQueue.
     *
     * @param requestKey   the API request key string to identify the request.
     * @param url          the url destination of the request.
     * @param paramsHeader the HTTP header parameters of the request. Set to null if not needed.
     * @param paramsBody   the HTTP body parameters of the request. Set to null if not needed.
     * @param method       request method (GET, POST).
     * @param extra        any additional information associated with the response, where the key is a {@link String}
     */
    private void executeRequest(final String requestKey, String url, final Map<String, String> paramsHeader,
                                final Map<String, String> paramsBody, int method, Map<String, Object> extra) {
        // Check if device is connected to a network.
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            // When offline, nothing is queued and the error is reported synchronously on the
            // caller's thread. Only the network check made at this moment decides this.
            NoConnectionError ncError = new NoConnectionError();
            notifyErrorCallbacks(requestKey, ncError, extra);
        } else {
            // Create a new StringRequest with success and error listeners.
            StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
                // Handle success callbacks.
                @Override
                public void onResponse(String response) {
                    // The full response body is logged.
                    Logger.d(TAG, response);
                    // Notify all listeners that the request was successful.
                    notifyResponseCallbacks(requestKey, response, extra);
                }
            }, new Response.ErrorListener() {
                // Handle error callbacks.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Notify all listeners of the error.
                    notifyErrorCallbacks(requestKey, error, extra);
                }
            }) {
                @Override
                // Provide the request body parameters.
                protected Map<String, String> getParams() {
                    // Volley form-encodes this map for POST. A null or empty map produces no body.
                    return paramsBody;
                }

                @Override
                // Provide custom headers for the request.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A new header map is built for each call. The default Content-Type goes in
                    // first, so a "Content-Type" entry in paramsHeader replaces it through putAll.
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    if (paramsHeader != null)
                        params.putAll(paramsHeader);
                    return params;
                }
            };
            // Set the retry policy for the request.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
            // Add the created request to the request queue.
            requestQueue.add(request);
        }
    }

    /**
     * Creates an HTTP string request using the given request type, URL,
     * header parameters and body parameters, with a custom request listener
     * for sending the response.
     * The created request is then added on the Volley RequestQueue.
     *
     * @param requestKey   the API request key string to identify the request.
     * @param url          the url destination of the request.
     * @param paramsHeader the HTTP header parameters of the request. Set to null if not needed.
     * @param paramsBody   the HTTP body parameters of the request. Set to null if not needed.
     * @param method       request method (GET, POST).
     * @param extra        any additional information associated with the response, where the key is a {@link String}
     * @param onRequestListener      a custom {@link OnRequestListener} to handle the success or error
     *                     response of the request. If null, no listener is notified.
     */
    private void executeRequest(final String requestKey, String url, final Map<String, String> paramsHeader,
                                final Map<String, String> paramsBody, int method, Map<String, Object> extra,
                                final OnRequestListener onRequestListener) {
        // Check if device is connected to a network.
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            // This path reports only to onRequestListener and never to the registered listeners,
            // including for the offline error.
            NoConnectionError ncError = new NoConnectionError();
            // Notify the custom listener of the no-connection error.
            if (onRequestListener != null)
                onRequestListener.onError(requestKey, ncError, extra);
        } else {
            // Create a new StringRequest with success and error listeners.
            StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
                // Handle success callbacks.
                @Override
                public void onResponse(String response) {
                    // With a null listener, the response is only logged.
                    Logger.d(TAG, response);
                    // Notify the custom listener of the successful response.
                    if (onRequestListener != null)
                        onRequestListener.onResponse(requestKey, response, extra);
                }
            }, new Response.ErrorListener() {
                // Handle error callbacks.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Notify the custom listener of the error.
                    if (onRequestListener != null)
                        onRequestListener.onError(requestKey, error, extra);
                }
            }) {
                @Override
                // Provide the request body parameters.
                protected Map<String, String> getParams() {
                    return paramsBody;
                }

                @Override
                // Provide custom headers for the request.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The merge order matches the other string request: caller headers override
                    // the default Content-Type.
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    if (paramsHeader != null)
                        params.putAll(paramsHeader);
                    return params;
                }
            };
            // Set the retry policy for the request.
            request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
            // Add the created request to the request queue.
            requestQueue.add(request);
        }
    }

    /**
     * Creates an HTTP multipart POST request using the given URL and body parameters,
     * including an image file URI for uploading.
     * The created request is added to the Volley RequestQueue.
     *
     * @param requestKey the API request key string to identify the request.
     * @param url        the URL destination of the request.
     * @param paramsHeader unused; no custom headers are sent.
     * @param paramsBody the HTTP body parameters of the request. Set to null if not needed.
     * @param imageUri the URI of the image file to be uploaded, required for this request.
     * @param method unused; the request is always sent as POST.
     * @param extra additional information associated with the request. The key is a {@link String} and can be customized
     *              based on the specific needs of the request.
     */
    private void executeRequest(final String requestKey, String url, final Map<String, String> paramsHeader,
                                final Map<String, String> paramsBody, final Uri imageUri, int method,
                                Map<String, Object> extra) {
        // Check if the device is connected to a network.
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            // When offline, nothing is queued, and listeners are told synchronously before the
            // method returns.
            NoConnectionError ncError = new NoConnectionError();
            notifyErrorCallbacks(requestKey, ncError, extra);
        } else {
            // Create a new VolleyMultipartRequest with the URL, response listeners, and body parameters.
            VolleyMultipartRequest mMultipartRequest = new VolleyMultipartRequest(
                    Request.Method.POST, url, new Response.Listener<NetworkResponse>() {

                @Override
                public void onResponse(NetworkResponse response) {
                    // The body must parse as a JSON object. Arrays or plain text go to error
                    // callbacks as JSONException. The object is re-serialized through
                    // String.valueOf, so listeners get compact JSON text, not the raw bytes.
                    try {
                        // Parse the JSON response from the server.
                        JSONObject obj = new JSONObject(new String(response.data));
                        // Notify all listeners of the successful response, passing the JSON data.
                        notifyResponseCallbacks(requestKey, String.valueOf(obj), extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyErrorCallbacks(requestKey, e, extra);
                    }
                }
            }, new Response.ErrorListener() {

                // Handle error callbacks.
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Notify all listeners of the error.
                    notifyErrorCallbacks(requestKey, e, extra);
                }

            }) {
                // Override to include the body parameters.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Text fields are sent alongside the file part. A null map adds no text
                    // fields.
                    return paramsBody;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // Both upload variants send the file under the part name "userfile". The image
                    // file is read only when Volley asks for the body, not when the request is
                    // created.
                    Map<String, DataPart> params = new HashMap<>();
                    // Extract the file name from the provided image URI.
                    String filename = getFileName(imageUri);
                    // Read the byte data of the image file for upload.
                    byte[] mImageBytes = readBytes(imageUri);
                    // Add the file data as a multipart part with the extracted filename, byte data, and MIME type.
                    params.put("userfile", new DataPart(filename, mImageBytes, ImageUtility.getMimeType(imageUri)));
                    return params;
                }
            };

            // Set the retry policy for the multipart request.
            mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
            // Add the multipart request to the Volley request queue.
            requestQueue.add(mMultipartRequest);
        }

    }

    /**
     * Creates an HTTP multipart POST request using the given URL and body parameters,
     * including byte data for uploading.
     * The created request is added to the Volley RequestQueue.
     *
     * @param requestKey   the API request key string to identify the request.
     * @param url          the URL destination of the request.
     * @param paramsHeader unused; no custom headers are sent.
     * @param paramsBody   the HTTP body parameters of the request. Set to null if not needed.
     * @param byteData     the byte data to be uploaded, required for this request.
     * @param method       unused; the request is always sent as POST.
     * @param extra        additional information associated with the request. The key is a {@link String} and can be customized
     *                     based on the specific needs of the request.
     */
    private void executeRequest(final String requestKey, String url, final Map<String, String> paramsHeader,
                                final Map<String, String> paramsBody, final byte[] byteData, int method,
                                Map<String, Object> extra) {
        // Check if the device is connected to a network.
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            NoConnectionError ncError = new NoConnectionError();
            notifyErrorCallbacks(requestKey, ncError, extra);
        } else {
            // Create a new VolleyMultipartRequest with the URL, response listeners, and body parameters.
            VolleyMultipartRequest mMultipartRequest = new VolleyMultipartRequest(
                    Request.Method.POST, url, new Response.Listener<NetworkResponse>() {

                @Override
                public void onResponse(NetworkResponse response) {
                    // The same JSON-object rule applies as for the URI upload.
                    try {
                        // Parse the JSON response from the server.
                        JSONObject obj = new JSONObject(new String(response.data));
                        // Notify all listeners of the successful response, passing the JSON data.
                        notifyResponseCallbacks(requestKey, String.valueOf(obj), extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyErrorCallbacks(requestKey, e, extra);
                    }
                }
            }, new Response.ErrorListener() {

                // Handle error callbacks.
                @Override
                public void onErrorResponse(VolleyError e) {
                    // Notify all listeners of the error.
                    notifyErrorCallbacks(requestKey, e, extra);
                }

            }) {
                // Override to include the body parameters.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return paramsBody;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The name is the current time in milliseconds plus a suffix; for example,
                    // 12345 gives "12345_vehicle".
                    String filename = DateUtility.getCurrentTimeInMillis() + "_vehicle";
                    // Add the byte data as a multipart part with the generated filename, byte data, and type.
                    params.put("userfile", new DataPart(filename, byteData , ".jpg"));
                    return params;
                }
            };
            // Set the retry policy for the multipart request.
            mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
            // Add the multipart request to the Volley request queue.
            requestQueue.add(mMultipartRequest);
        }

    }

    /**
     * Downloads the file at the given URL and sends the bytes back to the caller.
     *
     * @param url                    the file url used to download.
     * @param onFileDownloadCallback a callback notified through onCompleted with the result.
     */
    public void downloadFile(final String url,
                             final OnFileDownloadCallback onFileDownloadCallback) {
        // Create an InputStreamVolleyRequest for downloading the file.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url, new Response.ErrorListener() {
            // Handle error callbacks.
            @Override
            public void onErrorResponse(VolleyError error) {
                // The download methods skip the network check, so being offline arrives here as a
                // Volley error. The callback always receives null bytes, a null URI and false.
                error.printStackTrace();
                // Notify the callback of failure.
                onFileDownloadCallback.onCompleted(null, null, false);

            }
        }, new Response.Listener<byte[]>() {
            // Handle success callbacks.
            @Override
            public void onResponse(byte[] response) {
                // When the file is successfully downloaded, try to process it.
                try {
                    // A null or empty body counts as failure. On success the URI argument is
                    // always null, because this overload writes nothing to disk.
                    if (response == null || response.length == 0) {
                        // If the response is empty, notify failure.
                        onFileDownloadCallback.onCompleted(null, null, false);
                        return;
                    }
                    // Notify the callback of successful download.
                    onFileDownloadCallback.onCompleted(response, null, true);
                } catch (Exception e) {
                    // Handle any exceptions that occur during processing.
                    onFileDownloadCallback.onCompleted(null, null, false);
                    // If onCompleted itself throws after a success, this catch calls onCompleted a
                    // second time with false, so the callback must not throw.
                    e.printStackTrace();
                }
            }
        }, null);
        // Set a retry policy for the request.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Add the request to the Volley request queue.
        requestQueue.add(request);
    }

    /**
     * Downloads a PDF file from the given URL and saves it locally for sharing.
     *
     * @param url                    the URL of the file to download.
     * @param filename               the name to assign to the downloaded file.
     * @param filenameNumber         the second part used to build the local file.
     * @param onFileDownloadCallback a callback implementing {@link OnInspectionFileDownloadCallback},
     *                               to handle the result of the file download.
     */
    public void downloadFile(final String url, final String filename, final String filenameNumber,
                              final OnInspectionFileDownloadCallback onFileDownloadCallback) {
        // Create an InputStreamVolleyRequest for downloading the file.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url, new Response.ErrorListener() {
            // Handle error callbacks.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Notify the callback of failure.
                onFileDownloadCallback.onCompleted(null, null, false);

            }
        }, new Response.Listener<byte[]>() {
            // Handle success callbacks.
            @Override
            public void onResponse(byte[] response) {
                // When the file is successfully downloaded, try to process it.
                try {
                    // An empty or null body is reported as failure before any file is created.
                    // This overload uses GET.
                    if (response == null || response.length == 0) {
                        // If the response is empty, notify failure.
                        onFileDownloadCallback.onCompleted(null, null, false);
                        return;
                    }
                    // Save the downloaded file data to a local file.
                    File file = Utility.createFileSharePdf(filename, filenameNumber);
                    // The file comes from createFileSharePdf using both name parts, and the
                    // downloaded bytes are written into it.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(response);
                    fos.close();
                    // Generate a URI for the file using the FileProvider.
                    Uri uriImage = FileProvider.getUriForFile(BaseApplication.applicationContext,
                            "com.DalveFen.Screens.provider",
                            file);
                    // Notify the callback of successful download and provide the URI.
                    onFileDownloadCallback.onCompleted(response, uriImage, true);
                } catch (Exception e) {
                    // Log any exceptions encountered during file saving or access.
                    Logger.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    // The catch also covers a provider authority that is not declared, because
                    // getUriForFile throws IllegalArgumentException. It also covers a callback
                    // that throws after success, which then gets a second, failing call.
                    onFileDownloadCallback.onCompleted(null, null, false);
                    e.printStackTrace();
                }
            }
        }, null);
        // Set a retry policy for the request.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Add the request to the Volley request queue.
        requestQueue.add(request);
    }

    /**
     * Downloads a file from the given URL with a POST request and saves it locally.
     *
     * @param url                    the URL of the file to download.
     * @param filename               the name to assign to the downloaded file.
     * @param fileExtension          the file extension (type) to append to the filename.
     * @param onFileDownloadCallback a callback implementing {@link OnFileDownloadCallback},
     *                               to handle the result of the file download.
     */
    public void downloadFile(final String url, final String filename, final String fileExtension,
                             final OnFileDownloadCallback onFileDownloadCallback) {
        // Create an InputStreamVolleyRequest for downloading the file.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, url, new Response.ErrorListener() {
            // Handle error callbacks.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Notify the callback of failure.
                onFileDownloadCallback.onCompleted(null, null, false);

            }
        }, new Response.Listener<byte[]>() {
            // Handle success callbacks.
            @Override
            public void onResponse(byte[] response) {
                // When the file is successfully downloaded, try to process it.
                try {
                    // This overload has the same parameter shape as the PDF one above and is
                    // chosen only by the callback's static type. It sends POST, and it names the
                    // file from filename plus fileExtension.
                    if (response == null || response.length == 0) {
                        // If the response is empty, notify failure.
                        onFileDownloadCallback.onCompleted(null, null, false);
                        return;
                    }
                    // Save the downloaded file data to a local file.
                    File file = Utility.createFile(filename, fileExtension);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(response);
                    fos.close();
                    // Generate a URI for the file using the FileProvider.
                    Uri uriImage = FileProvider.getUriForFile(BaseApplication.applicationContext,
                            "com.DalveFen.Screens.provider",
                            file);
                    // Notify the callback of successful download and provide the URI.
                    onFileDownloadCallback.onCompleted(response, uriImage, true);
                } catch (Exception e) {
                    // Log any exceptions encountered during file saving or access.
                    Logger.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    // The same rule applies here: a throwing callback after success gets called
                    // again with false.
                    onFileDownloadCallback.onCompleted(null, null, false);
                    e.printStackTrace();
                }
            }
        }, null);
        // Set a retry policy for the request.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        // Add the request to the Volley request queue.
        requestQueue.add(request);
    }

    /**
     * Converts the binary data from an image URI into a byte array.
     *
     * @param uri the URI of the image file to be converted.
     * @return a byte array representing the binary data of the image file.
     */
    private byte[] readBytes(Uri uri) {
        // This method loads the image from the given URI into a Bitmap.
        // It then compresses the Bitmap into a ByteArrayOutputStream and
        // converts it into a byte array, which can be used for file upload.
        Bitmap bitmap = null;
        // This stays null when the file cannot be opened, and the caller receives that null.
        byte[] byteArray = null;
        // Load the image file from the URI as a Bitmap.
        try {
            bitmap = BitmapFactory.decodeStream(BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.parse("file://" + uri)));
            // Compress the Bitmap into a ByteArrayOutputStream.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The source is decoded and then re-encoded as JPEG at quality 100, so the bytes sent
            // are always JPEG, whatever the file's original format. The size can also differ from
            // the file on disk.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // Convert the ByteArrayOutputStream to a byte array.
            byteArray = outputStream.toByteArray();
        } catch (FileNotFoundException e) {
            // Handle the case where the file cannot be found.
            e.printStackTrace();
        }
        // Return the byte array of the image file.
        return byteArray;
    }

    /**
     * Extracts the filename from a given URI, removing the file extension.
     *
     * @param uri the URI of the file from which to extract the filename.
     * @return the filename without the extension.
     */
    private String getFileName(Uri uri) {
        // This method extracts the filename from the URI string.
        // It finds the last occurrence of "/" to isolate the filename and removes the file extension if present.
        String uriString = String.valueOf(uri);
        // This takes everything after the last "/" and then cuts at the last ".". For example,
        // "/storage/pics/car.v2.jpg" gives "car.v2". A string with no "/" is used whole, because
        // lastIndexOf returns -1 and -1 + 1 = 0. A name whose only dot is at index 0, such as
        // ".nomedia", is kept unchanged because the check is indexOf > 0.
        String temp = uriString.substring(uriString.lastIndexOf("/") + 1);
        // Check if the filename contains a ".", indicating there is a file extension.
        if (temp.indexOf(".") > 0) {
            // Remove the file extension by taking the substring up to the last ".".
            temp = temp.substring(0, temp.lastIndexOf("."));
        }
        // Return the filename without the extension.
        return temp;
    }
}
