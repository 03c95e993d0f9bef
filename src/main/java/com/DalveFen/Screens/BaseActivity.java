/*
 * Gives the app's screens a common base: onCreate sets up shared helpers, registers a content
 * observer on DataContract.CONTENT_URI and builds the tab list from the session's section
 * permission JSON. Subclasses implement initView and initTabBar, and may override
 * onContentDataChanged, which the observer calls with values parsed from each changed URI. The
 * permission checks combine a vehicle's permission flags with network state, and fall back to
 * hasOfflinePermission when there is no connection. Logout and account deletion post to the server
 * through RequestMaker and finish in logoutFromDevice. A Vehicle can be serialized to, read from
 * and deleted from two private files.
 */
package com.DalveFen.Screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.DalveFen.Screens.activities.LoginAndSignUp;
import com.DalveFen.Screens.activities.UpgradeAccount;
import com.DalveFen.Screens.adapters.GridAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.DataContract;
import com.DalveFen.Screens.securities.SecurityUtil;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.sync.SyncEngine;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Base activity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Uses the full class name as the log tag for the observer and file helpers below.
     */
    private static final String TAG = BaseActivity.class.getName();
    //Class objects of common classes
    /**
     * The Session manager.
     */
    public SessionManager sessionManager;
    /**
     * The Activity indicator.
     */
    public ActivityIndicator activityIndicator;
    /**
     * The Tab grid adapter.
     */
    public GridAdapter tabGridAdapter;
    /**
     * The Formatter.
     */
    public Formatter formatter;
    /**
     * The Sync engine.
     */
    public SyncEngine syncEngine;
    /**
     * The Content observer.
     */
    private ContentObserver contentObserver;
    /**
     * The Is visible.
     */
    private boolean isVisible;

    //Names of the file to save and deleting the objects
    private final String RECORDS_VEHICLE = "vehicle.txt";
    /**
     * This is a separate file from RECORDS_VEHICLE, so each Vehicle object is written, read and
     * deleted on its own; both names resolve inside getFilesDir().
     */
    private final String RECORDS_ORIGINAL = "originalVehicle.txt";


    /**
     * Abstract  methods to Initiate  views
     */
    public abstract void initView();

    /**
     * Init tab bar.
     */
    public abstract void initTabBar();

    /**
     * The helpers are set up before the observer and tabs, so subclasses can use them once
     * super.onCreate returns. The observer must be unregistered in onDestroy to match the
     * registration here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Class objects assigning
        sessionManager = SessionManager.getInstance();
        activityIndicator = new ActivityIndicator(this);
        formatter = Formatter.getInstance();
        syncEngine = SyncEngine.getInstance(getApplicationContext());


        // Binding the handler to the main looper makes every onChange, and so every
        // onContentDataChanged call, run on the UI thread.
        contentObserver = new MyContentObserver(new Handler(Looper.getMainLooper()));
        // Passing true also delivers changes for descendant URIs, which is how the four-segment
        // paths parsed in MyContentObserver reach this observer.
        getContentResolver().registerContentObserver(DataContract.CONTENT_URI, true, contentObserver);
        List<TabItem> items = new ArrayList<>();
        // With no stored permission data, all nine tabs are shown in a fixed order, with More in
        // fifth place.
        if (TextUtils.isEmpty(sessionManager.getSectionPermissionData())) {
            // Every tab item in this method gets the same two colour ints. Only the icons and
            // labels differ.
            items.add(new TabItem(R.drawable.ic_garage, getResources().getString(R.string.tab_garage), R.drawable.ic_garage, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_service, getResources().getString(R.string.tab_service), R.drawable.ic_service_select, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_fuel, getResources().getString(R.string.tab_fuel), R.drawable.ic_fuel_select, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_reminder, getResources().getString(R.string.tab_reminder), R.drawable.ic_reminder_select, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_more_up, getResources().getString(R.string.tab_more), R.drawable.ic_more_up, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_work_order_786, getResources().getString(R.string.tab_Work_order_01), R.drawable.ic_work_order_red_786, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_glove_box, getResources().getString(R.string.tab_glove_box_01), R.drawable.ic_glove_box_select, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_tab_notes, getResources().getString(R.string.tab_notes), R.drawable.ic_tab_notes_select, -3330771, -11579569));
            items.add(new TabItem(R.drawable.ic_inspection_dark, getResources().getString(R.string.tab_inspection), R.drawable.ic_inspection_red, -3330771, -11579569));
            tabGridAdapter = new GridAdapter(getApplicationContext(), items);
        } else {
            // If the stored text is not valid JSON, or an entry lacks section_name or is_show, the
            // exception is swallowed. No adapter is built, and tabGridAdapter stays null.
            try {
                JSONArray jArr = new JSONArray(sessionManager.getSectionPermissionData());
                // Garage is added before the loop with no permission check, so it is always the
                // first tab.
                items.add(new TabItem(R.drawable.ic_garage, getResources().getString(R.string.tab_garage), R.drawable.ic_garage, -3330771, -11579569));
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    String section_name = obj.getString("section_name");
                    // is_show is read as a string and compared to "1" below, so a numeric 1 in the
                    // JSON also passes, because getString converts it.
                    String is_show = obj.getString("is_show");

                    // Tabs follow the order of entries in the JSON array. Section names not listed
                    // here are ignored. A section that appears twice with is_show "1" gets two
                    // tabs.
                    switch (section_name) {
                        case "Service":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_service, getResources().getString(R.string.tab_service), R.drawable.ic_service_select, -3330771, -11579569));
                            }
                            break;
                        case "Fuel":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_fuel, getResources().getString(R.string.tab_fuel), R.drawable.ic_fuel_select, -3330771, -11579569));
                            }
                            break;
                        case "Reminders":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_reminder, getResources().getString(R.string.tab_reminder), R.drawable.ic_reminder_select, -3330771, -11579569));
                            }
                            break;
                        case "Work Orders":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_work_order_786, getResources().getString(R.string.tab_Work_order_01), R.drawable.ic_work_order_red_786, -3330771, -11579569));
                            }
                            break;
                        case "Glove Box":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_glove_box, getResources().getString(R.string.tab_glove_box_01), R.drawable.ic_glove_box_select, -3330771, -11579569));
                            }
                            break;
                        case "Notes":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_tab_notes, getResources().getString(R.string.tab_notes), R.drawable.ic_tab_notes_select, -3330771, -11579569));
                            }
                            break;

                        case "Inspections":
                            if (is_show.equalsIgnoreCase("1")) {
                                items.add(new TabItem(R.drawable.ic_inspection_dark, getResources().getString(R.string.tab_inspection), R.drawable.ic_inspection_red, -3330771, -11579569));
                            }
                            break;
                    }
                }
                // More goes at index 4 only when Garage plus at least three sections are present.
                // For example, Garage, Service, Fuel, Reminders and Notes become Garage, Service,
                // Fuel, Reminders, More, Notes. With exactly four items, index 4 equals the size,
                // so More is appended last. With three or fewer items, no More tab is added.
                if (items.size() > 3) {
                    items.add(4, new TabItem(R.drawable.ic_more_up, getResources().getString(R.string.tab_more), R.drawable.ic_more_up, -3330771, -11579569));
                }
                tabGridAdapter = new GridAdapter(getApplicationContext(), items);
            } catch (JSONException e) {/*Don't care*/}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visibility flag and the session's background flag change together. When one screen
        // pauses and another resumes, the new screen's onResume runs last and leaves the session
        // flag false.
        isVisible = true;
        sessionManager.setIsAppInBackground(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        sessionManager.setIsAppInBackground(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The indicator is dismissed so that no dialog stays attached to a destroyed window.
        if (null != activityIndicator) {
            activityIndicator.dismiss();
        }
        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Is visible boolean.
     *
     * @return the boolean
     */
    public boolean isVisible() {
        // Reports whether this activity is between onResume and onPause.
        return isVisible;
    }


    /**
     * Set screen mode.
     *
     * @param isFullScreen true if full screen, else false
     */
    private void setScreenMode(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Hide soft keyboard.
     *
     * @param activity the activity
     */
    public void hideSoftKeyboard(Activity activity) {
        // This only acts on a view that currently holds focus. With nothing focused, the keyboard
        // is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Dismiss key board.
     */
    public void dismissKeyBoard() {
        // Hiding is delayed by 300 ms, and focus is looked up when the delay ends, not when the
        // method is called. The no-argument Handler binds to the calling thread's looper, so the
        // caller must be on a looper thread such as the main thread.
        new Handler().postDelayed(() -> {
            InputMethodManager imm;
            View view = this.getCurrentFocus();
            if (view != null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 300);
    }


    /**
     * Show key board.
     */
    public void showKeyBoard() {
        // Uses the same 300 ms delay and focus lookup as dismissKeyBoard. SHOW_IMPLICIT asks for
        // the keyboard without forcing it.
        new Handler().postDelayed(() -> {
            InputMethodManager imm;
            View view = this.getCurrentFocus();
            if (view != null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 300);
    }

    /**
     * Toggle key board.
     */
    public void toggleKeyBoard() {
        // Chooses the flag pair for toggleSoftInput from whether the input method is active at the
        // time the delayed code runs.
        new Handler().postDelayed(() -> {
            InputMethodManager imm;
            View view = this.getCurrentFocus();
            if (view != null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } else {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            }
        }, 300);
    }


    /**
     * Has permissions boolean.
     *
     * @param permissions the permissions
     * @return the boolean
     */
    public boolean hasPermissions(String... permissions) {
        // Below API 23, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Has edit permission for a vehicle boolean.
     *
     * @param vehicle the vehicle
     * @return the boolean
     */
    public boolean hasVehicleEditPermission(Vehicle vehicle) {

        // Fleet vehicles are refused here and the user sees an alert. For other ownership types,
        // being online is enough; offline access goes through hasOfflinePermission.
        if (vehicle.getOwnershipType() != OwnershipType.FLEET) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                return true;
            } else {
                return hasOfflinePermission(vehicle);
            }
        } else {
            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            return false;
        }
    }

    /**
     * Has add or edit permission boolean.
     *
     * @param vehicle the vehicle
     * @return the boolean
     */
    public boolean hasAddOrEditPermission(Vehicle vehicle) {
        // A null vehicle returns false without showing an alert, unlike a vehicle whose flags
        // refuse the action.
        if (vehicle != null) {
            // Either the add flag or the edit flag is enough. Offline access then still depends on
            // hasOfflinePermission.
            if (vehicle.getPermission().isCanAdd() || vehicle.getPermission().isCanEdit()) {
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    return true;
                } else {
                    return hasOfflinePermission(vehicle);
                }
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                return false;
            }
        }
        return false;
    }

    /**
     * Has add permission boolean.
     *
     * @param vehicle the vehicle
     * @return the boolean
     */
    public boolean hasAddPermission(Vehicle vehicle) {
        // Same flow as hasAddOrEditPermission, but only the add flag counts.
        if (vehicle != null) {
            if (vehicle.getPermission().isCanAdd()) {
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    return true;
                } else {
                    return hasOfflinePermission(vehicle);
                }
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                return false;
            }
        }
        return false;
    }

    /**
     * Has edit permission boolean.
     *
     * @param vehicle the vehicle
     * @return the boolean
     */
    public boolean hasEditPermission(Vehicle vehicle) {
        // There is no null check here, so the vehicle must be non-null.
        if (vehicle.getPermission().isCanEdit()) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                return true;
            } else {
                return hasOfflinePermission(vehicle);
            }
        } else {
            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            return false;
        }
    }

    /**
     * Has delete permission boolean.
     *
     * @param vehicle the vehicle
     * @return the boolean
     */
    public boolean hasDeletePermission(Vehicle vehicle) {
        // The vehicle must be non-null. A delete refusal shows the same alert as the other
        // refusals.
        if (vehicle.getPermission().isCanDelete()) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                return true;
            } else {
                return hasOfflinePermission(vehicle);
            }
        } else {
            showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            return false;
        }
    }

    /**
     * Has view permission boolean.
     *
     * @param vehicle the vehicle
     * @return the boolean
     */
    public boolean hasViewPermission(Vehicle vehicle) {
        // Unlike the other checks, a missing view flag returns false without showing any alert.
        if (vehicle.getPermission().isCanView()) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                return true;
            } else {
                return hasOfflinePermission(vehicle);
            }
        }
        return false;
    }

    public boolean hasOfflinePermission(Vehicle vehicle) {

        // Offline access is granted when the session allows offline use or the vehicle is a fleet
        // vehicle.
        if (sessionManager.isOfflineAllowed() || (vehicle != null && vehicle.getOwnershipType() == OwnershipType.FLEET)) {
            // The shared flag on networkUtility means the offline notice is shown once, not on
            // every check. Nothing in this class resets the flag.
            if (!BaseApplication.networkUtility.isErrorAlertAlreadyShown) {
                BaseApplication.networkUtility.isErrorAlertAlreadyShown = true;
                showAlertMessage(R.string.network_error, R.string.you_are_in_offline_mode);
            }
            return true;

        } else {
            // Without offline rights, this shows an upgrade prompt instead of a plain alert, and
            // the action is refused.
            showPlanAlerts(R.string.network_error, R.string.offline_alert_message);
            return false;
        }
    }

    /**
     * The dialog can't be cancelled by tapping outside it. The positive button closes it and opens
     * the upgrade screen, and the negative button only closes it.
     */
    public void showPlanAlerts(int title, int message) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.view_plans), (arg0, arg1) -> {
            arg0.dismiss();
            upgradeAccount();
        }).setNegativeButton(getResources().getString(R.string.txt_cancel), (arg0, arg1) -> arg0.dismiss());
        AlertDialog dialog = alertBox.create();
        dialog.show();
    }

    public void upgradeAccount() {
        Intent intent = new Intent(getApplicationContext(), UpgradeAccount.class);
        startActivity(intent);
        // Zero resources for both animations mean the upgrade screen opens with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Show snack bar.
     *
     * @param view    the view
     * @param message the message
     */
    public void showSnackBarWithAction(View view, String message) {
        // The indefinite length keeps the snackbar up until the OK action is tapped.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Raising the line limit to 5 lets longer messages show in full instead of being cut
        // short.
        textView.setMaxLines(5);
        snackbar.setAction(getResources().getString(R.string.ok), view1 -> {
            snackbar.dismiss();
        });
        // Sets a fixed colour int for the OK action text.
        snackbar.setActionTextColor(-5417171);
        snackbar.show();
    }

    /**
     * Show alert message.
     *
     * @param title   the title
     * @param message the message
     */
    public void showAlertMessage(int title, int message) {
        // The dialog is not cancellable, so only its OK button closes it.
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), (arg0, arg1) -> arg0.dismiss());
        AlertDialog dialog = alertBox.create();
        dialog.show();
    }

    /**
     * Show alert message.
     *
     * @param title   the title
     * @param message the message
     */
    public void showAlertMessage(String title, String message) {
        // Same as the resource-id version, for text that is already resolved, such as a server's
        // title and message.
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), (arg0, arg1) -> arg0.dismiss());
        AlertDialog dialog = alertBox.create();
        dialog.show();
    }

    /**
     * Delete the user account on the server.
     */
    public void deleteAccountFromServer(String password) {
        // The indicator stays up until either callback dismisses it.
        activityIndicator.showWithMessage(R.string.deleting_account);
        String oAuthToken = sessionManager.getOAuthToken(false);
        Map<String, String> params = new HashMap<>();
        params.put("device_id", sessionManager.getDeviceId());
        // The password is never sent as entered. It is sent as the output of
        // SecurityUtil.md5Encrypt.
        params.put("password", SecurityUtil.md5Encrypt(password));
        params.put("token", oAuthToken);
        params.put("lang", String.valueOf(sessionManager.getUserLng()));
        // The request is sent asynchronously. The callbacks below handle the outcome, and the
        // method returns at once.
        RequestMaker.getInstance().postRequest("userDeleteAccount", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
            @Override
            public void onPreRequest(String requestPath) {
            }

            @Override
            public void onResponse(String requestPath, String response, Map<String, Object> extraData) {
                // The indicator is dismissed before the response is parsed, so it also closes when
                // parsing fails.
                activityIndicator.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int statusCode = jsonResponse.getInt("status_code");
                    String serverMessageTitle = jsonResponse.getString("title");
                    String serverMessage = jsonResponse.getString("message");

                    // Only status 200 logs the user out. Any other code shows the server's own
                    // title and message, and the session is kept.
                    if (statusCode == 200) {
                        logoutFromDevice();
                    } else {
                        showAlertMessage(serverMessageTitle, serverMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String requestPath, Exception error, Map<String, Object> extraData) {
                // A request error still ends the local session, so the user is signed out even if
                // the server did not confirm the deletion.
                activityIndicator.dismiss();
                logoutFromDevice();
            }
        });
    }


    /**
     * Logout service from server.
     */
    public void logOutFromServer() {
        activityIndicator.showWithMessage(R.string.msg_logout);
        String oAuthToken = sessionManager.getOAuthToken(false);

        Map<String, String> params = new HashMap<>();
        params.put("device_id", sessionManager.getDeviceId());
        params.put("token", oAuthToken);

        RequestMaker.getInstance().postRequest("userLogout", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
            @Override
            public void onPreRequest(String requestPath) {
            }

            @Override
            public void onResponse(String requestPath, String response, Map<String, Object> extraData) {
                // Both cached vehicle files are removed only on this path. The error path below
                // logs out but leaves them on disk.
                activityIndicator.dismiss();
                logoutFromDevice();
                deleteVehicleFile();
                deleteOriginalVehicleFile();
            }

            @Override
            public void onError(String requestPath, Exception error, Map<String, Object> extraData) {
                // Network failure doesn't block logout; the local session is cleared anyway.
                activityIndicator.dismiss();
                logoutFromDevice();
            }
        });
    }

    /**
     * Logout from device.
     */
    public void logoutFromDevice() {
        // The sync engine is stopped before the session is cleared. After that, the login screen
        // is started with NEW_TASK and CLEAR_TASK, so the old back stack is removed, and this
        // activity finishes.
        syncEngine.stop();
        SessionManager.getInstance().logout();
        Intent intent = new Intent(getApplicationContext(), LoginAndSignUp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Recording an event.
     *
     * @param action     {@link String}
     * @param eventLabel {@link Bundle}
     */
    public void recordEvent(String action, Bundle eventLabel) {
    }

    /**
     * Recording a Screen View.
     */
    public void recordScreenView() {
    }

    /**
     * Turns change notifications for DataContract URIs into onContentDataChanged calls.
     */
    class MyContentObserver extends ContentObserver {
        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public MyContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes this app makes itself are delivered too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The boolean-only callback just logs. Parsing happens in the Uri overload below.
            Logger.d(TAG, "MyContentObserver.onChange(" + selfChange + ")");
            super.onChange(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // An acted-on path has exactly four segments: record type, action type, record id and
            // server id. Any other segment count is ignored.
            List<String> pathSegmentList = uri.getPathSegments();
            if (pathSegmentList.size() == 4) {
                // Only a null action type stops the dispatch here, so recordType may reach
                // onContentDataChanged as null.
                RecordType recordType = RecordType.getValueOf(pathSegmentList.get(0));
                ActionType actionType = ActionType.getValueOf(pathSegmentList.get(1));
                if (actionType != null) {
                    // A non-numeric id segment makes Long.parseLong throw NumberFormatException,
                    // which is not caught here. Note that serverId is passed first, before
                    // recordId, even though it is parsed second.
                    long recordId = Long.parseLong(pathSegmentList.get(2));
                    long serverId = Long.parseLong(pathSegmentList.get(3));
                    onContentDataChanged(serverId, recordId, actionType, recordType);
                }
            }
        }
    }

    /**
     * Empty hook that subclasses override to react to a parsed change. It runs on the main thread.
     */
    public void onContentDataChanged(long serverId, long recordId, ActionType actionType, RecordType recordType) {
    }

    /**
     * Write vehicle records to file.
     *
     * @param object the object
     * @return the boolean
     */
    public boolean writeVehicleRecordsToFile(Vehicle object) {
        // Java serialization is used, so Vehicle and every object it holds must be Serializable,
        // or writeObject throws and the method returns false.
        ObjectOutputStream objectOut = null;
        boolean fileStatus = false;
        try {

            // MODE_PRIVATE replaces any existing file, so only the last Vehicle written is kept.
            FileOutputStream fileOut = getApplicationContext().openFileOutput(RECORDS_VEHICLE, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            objectOut.close();
            // This is set only after writeObject and close succeed. Any exception before it leaves
            // the result false.
            fileStatus = true;
        } catch (Exception e) {
            Logger.e(TAG, "Cant save records" + e.getMessage());
        } finally {
            // The stream is closed again in finally so it is released when writeObject throws.
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (Exception ex) {
                    Logger.e(TAG, "Error while closing stream " + ex.getMessage());
                }
            }
        }
        return fileStatus;
    }

    /**
     * Write vehicle original records to file.
     *
     * @param object the object
     * @return the boolean
     */
    public boolean writeOriginalVehicleRecordsToFile(Vehicle object) {
        ObjectOutputStream objectOut = null;
        boolean fileStatus = false;
        try {
            // Same write path as writeVehicleRecordsToFile, but into the original-vehicle file, so
            // writing one file never touches the other.
            FileOutputStream fileOut = getApplicationContext().openFileOutput(RECORDS_ORIGINAL, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            objectOut.close();
            fileStatus = true;
        } catch (Exception e) {
            Logger.e(TAG, "Cant save records" + e.getMessage());
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (Exception ex) {
                    Logger.e(TAG, "Error while closing stream " + ex.getMessage());
                }
            }
        }
        return fileStatus;
    }

    /**
     * Reading the vehicle object from file.
     *
     * @return The data saved to the file
     */
    public Vehicle readFileVehicleRecordsToFile() {
        // Reads back the object that writeVehicleRecordsToFile stored.
        ObjectInputStream objectIn = null;
        Vehicle object;
        try {
            // If no file exists, openFileInput throws FileNotFoundException, which the catch below
            // turns into a null result.
            FileInputStream fileIn = getApplicationContext().openFileInput(RECORDS_VEHICLE);
            objectIn = new ObjectInputStream(fileIn);
            // The cast and readObject fail if the stored class no longer matches Vehicle. This
            // also gives null rather than an exception.
            object = (Vehicle) objectIn.readObject();
            objectIn.close();
            Logger.e(TAG, "Records read successfully");
        } catch (Exception e) {
            Logger.e(TAG, "Cant read saved records" + e.getMessage());
            object = null;
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (Exception ex) {
                    Logger.e(TAG, "Error in closing stream while reading records" + ex.getMessage());
                }
            }
        }
        // Callers must handle null: it means a missing file, unreadable data or a class mismatch.
        return object;
    }


    /**
     * Reading the original vehicle object from file.
     *
     * @return The data saved to the file
     */
    public Vehicle readFileOriginalVehicleRecordsToFile() {
        ObjectInputStream objectIn = null;
        Vehicle object;
        try {
            // Reads the original-vehicle file, independent of the other file. Null on any failure,
            // as in readFileVehicleRecordsToFile.
            FileInputStream fileIn = getApplicationContext().openFileInput(RECORDS_ORIGINAL);
            objectIn = new ObjectInputStream(fileIn);
            object = (Vehicle) objectIn.readObject();
            objectIn.close();
            Logger.e(TAG, "Records read successfully");
        } catch (Exception e) {
            Logger.e(TAG, "Cant read saved records" + e.getMessage());
            object = null;
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (Exception ex) {
                    Logger.e(TAG, "Error in closing stream while reading records" + ex.getMessage());
                }
            }
        }
        return object;
    }

    /**
     * Delete vehicle file.
     */
    public void deleteVehicleFile() {
        // getFilesDir() is the folder openFileOutput writes to, so this points at the same file
        // the write method created.
        String pathToSavedRecord = getFilesDir().getAbsolutePath();
        File fileToDelete = new File(pathToSavedRecord, RECORDS_VEHICLE);
        // A missing file is skipped, and the result of delete is not checked, so a failed delete
        // goes unreported.
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
    }

    /**
     * Delete original vehicle file.
     */
    public void deleteOriginalVehicleFile() {
        // This deletes only the original-vehicle file. The logout success path calls both delete
        // methods.
        String pathToSavedRecord = getFilesDir().getAbsolutePath();
        File fileToDelete = new File(pathToSavedRecord, RECORDS_ORIGINAL);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
    }

}
