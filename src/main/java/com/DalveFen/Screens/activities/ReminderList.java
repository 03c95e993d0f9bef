/*
 * Shows the reminders of the vehicle whose id the session holds, keeping a local store and a
 * server in step. onResume registers provider callbacks and a request listener, which onPause
 * removes; the vehicle callback fills the header and tab bar and calls loadRecords, which either
 * posts getAllReminder or queries ReminderProvider, and the reminder callback refills the
 * reminders list that the adapter shows. Server replies are written to the providers as synced and
 * the local query is run again, so the list is only filled from the store. The screen also edits
 * the odometer, deletes swiped rows online or offline, sorts, searches, and, when launched with a
 * reminder cloud id, opens that reminder's detail once it is found.
 */
package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.ReminderAdapter;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.SwipeHelper;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button taps, search text changes and tab grid clicks through the three
 * interfaces it implements; tabGridAdapter, formatter and the permission checks it uses are
 * inherited, not declared here.
 */
public class ReminderList extends BasicListActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private final String TAG = ReminderList.class.getCanonicalName();

    private ImageButton tabMoreOption;
    private TextView txtCurrentOdometer, txtVehicleName, txtRecordTitle;
    private ImageView imgClearEditText;
    private EditText edTxtSearchRecord, edTxtCurrentOdometer;
    private Button btnSaveOdometer;
    /**
     * Layout params of rltTabBar, edited in place: the More animation and the over-ten-tabs resize
     * change bottomMargin or height here and then call requestLayout so the new values take
     * effect.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    private RelativeLayout rltEmptyListPopup, rltTabBar;

    private SessionManager sessionManager;
    private RequestMaker requestMaker;
    /**
     * Built over the reminders list object itself; the code here only ever changes that one list
     * in place with clear, addAll and remove, and never assigns a new list.
     */
    private ReminderAdapter adapter;
    private ActivityIndicator activityIndicator;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DrawerLayout drawerLayout;

    /**
     * Null until setVehicleDataOnView first runs; onResume uses null to decide whether to fetch
     * the vehicle, and handlers such as loadRecords, saveOdometer and the drawer items dereference
     * it without a check, so they must not run before it is set.
     */
    private Vehicle vehicle;
    /**
     * True while the tab bar is expanded by the More tab; flipped as soon as each animation is
     * started.
     */
    private boolean isTabBarExpanded;
    private RecyclerView recyclerViewReminder;
    /**
     * The rows on screen; swipe positions and row clicks index straight into it, so it must stay
     * aligned with what the adapter draws.
     */
    private List<Reminder> reminders;

    /**
     * The sort dialog while it is open, null otherwise; selectSortingType builds a dialog only
     * when this is null, and each way of closing it resets it.
     */
    private Dialog dialogSelectCountry;
    /**
     * Sort options shared by all instances. The dialog's item click turns a list position back
     * into a SortingType by copying this map's key set into a list, so it rests on SortingAdapter
     * showing the entries in that same key order.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getReminderSortingMap();


    /**
     * Cloud id of the reminder to open, taken from the launch extras; it is reset to an empty
     * string once that reminder is opened or the search for it is given up.
     */
    private String notificationCloudId = "";
    /**
     * True when launched from a notification; it makes loadRecords show progress even with rows on
     * screen and leave out last_updated_date, and it is cleared together with notificationCloudId.
     */
    private boolean isComeFromNotification = false;

    //region Override Method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        deleteVehicleFile();
        deleteOriginalVehicleFile();
        // Created before initView because the adapter built there wraps this exact list.
        reminders = new ArrayList<>();
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        // Bundle.getString returns null when the key is absent, so notificationCloudId can be null
        // as well as empty; the checks elsewhere use TextUtils.isEmpty, which treats both alike.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            notificationCloudId = extras.getString("KEY_CLOUD_ID");
            isComeFromNotification = extras.getBoolean("IS_COME_FROM_NOTIFICATION");
        }
        // initTabBar and initNavigationDrawer run before initView; the drawerLayout set during
        // drawer setup is what the navigation buttons in onClick open.
        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Turns the session's sync flag on each time the screen resumes; the add button sets it again
     * before the add screen opens.
     */
    private void setAllSyncEnable() {
        sessionManager.setSyncEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.setAllSyncEnable();
        // The callbacks are registered on every resume and removed in onPause, so provider and
        // request results that arrive while paused are not handled by this screen.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        ReminderProvider.setProviderCallBack(reminderOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        // On the first resume there is no vehicle yet; getVehicle is called without a per-call
        // callback, and the vehicle then reaches this screen through vehicleOnDataListCallBack,
        // which also loads the records.
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            // Later resumes decide by the local count: zero stored reminders gives
            // loadRecords(true, true), a server fetch with a progress message, while a count of
            // five gives loadRecords(false, false), a local query only. Predictive search terms
            // are requested each time.
            int totalRecordCount = ReminderProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
            loadRecords(totalRecordCount == 0, totalRecordCount == 0);
            loadSearchPredictiveText("reminder", "title");
            loadSearchPredictiveText("reminder", "notes");
        }

        recordScreenView();

        // The launcher badge shows the badge total over all vehicles; a total of zero clears the
        // badge instead of showing 0.
        int size = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (size > 0)
            BadgeUtils.setBadge(this, size);
        else
            BadgeUtils.clearBadge(this);

    }

    @Override
    public void recordScreenView() {
        // Logs a screen_view event whose screen name is this class's simple name, ReminderList.
        String screenName = this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registrations made in onResume; the same listener objects are passed so the
        // ones added there are the ones removed.
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        ReminderProvider.removeProviderCallBack(reminderOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //endregion

    //region View implement methods

    @Override
    public void initView() {
        // Finds views, sets the font, wires listeners and builds the recycler view. There are two
        // navigation and two add buttons, and each pair is routed to the same case in onClick.
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtCurrentOdometer = (TextView) findViewById(R.id.txtCurrentOdometer);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        ImageButton imgBtnNavigation1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        ImageButton imgBtnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);

        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        ImageButton imgBtnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);

        edTxtCurrentOdometer = (EditText) findViewById(R.id.edTxtCurrentOdometer);
        btnSaveOdometer = (Button) findViewById(R.id.btnSaveOdometer);

        recyclerViewReminder = (RecyclerView) findViewById(R.id.recyclerViewReminders);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(typeface);
        txtCurrentOdometer.setTypeface(typeface);
        txtVehicleName.setTypeface(typeface);
        txtPopUpMessage.setTypeface(typeface);
        edTxtSearchRecord.setTypeface(typeface);
        edTxtCurrentOdometer.setTypeface(typeface);
        btnSaveOdometer.setTypeface(typeface);

        imgBtnNavigation1.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        // A tap on the odometer field switches it into edit mode; toggleOdometerView removes this
        // listener while editing and adds it back when leaving.
        edTxtCurrentOdometer.setOnClickListener(this);
        btnSaveOdometer.setOnClickListener(this);
        // Each change of the search text runs afterTextChanged, which re-queries the store, so
        // even clearing the field from code refreshes the list.
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Kept hidden until a load result or a permission check decides between the popup and the
        // list.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);
        txtRecordTitle.setText(getResources().getString(R.string.str_reminder));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_reminder_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.set_reminder_based)));

        // setHasFixedSize only tells RecyclerView that content changes do not resize the view
        // itself.
        recyclerViewReminder.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewReminder.setLayoutManager(manager);

        // The adapter reads the same list the callbacks fill, and row clicks come back through
        // onItemClickedListener.
        adapter = new ReminderAdapter(reminders);
        recyclerViewReminder.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);
        // The helper instance is not kept in a field; each row it handles gets a single red Delete
        // button.
        new SwipeHelper(this, recyclerViewReminder) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        getResources().getString(R.string.delete),
                        0,
                        Color.parseColor("#FF0000"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // pos indexes the reminders list directly, matching the adapter
                                // position because both share one list. Without delete permission
                                // the tap does nothing more, and with it the user must still
                                // confirm before any delete starts.
                                Reminder reminder = reminders.get(pos);
                                if (reminder != null && hasDeletePermission(vehicle)) {
                                    showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), reminder);
                                }

                            }
                        }
                ));
            }
        };
    }

    /**
     * Publishes a change for one record through the ContentResolver on the URI that Utility builds
     * from id, vehicle id, action and record type; passing null as the observer excludes no
     * observer from the notice.
     */
    private void notifyContentDataChanged(long id, long vehicleId, ActionType actionType, RecordType recordType) {
        Uri uri = Utility.getContentUri(id, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Reacts to change notices after the base class has handled them. A vehicle update with a real
     * id reloads that vehicle; a reminder or untyped change while the screen is visible reloads
     * the list from the store. Any other notice is left to the base class.
     */
    @Override
    public void onContentDataChanged(long id, long vehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(id, vehicleId, actionType, recordType);
        if (vehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            // The reload result is applied only if it is still the vehicle shown here; an update
            // for another vehicle id, or an empty result, is ignored. The vehicle field must
            // already be set, as it is dereferenced here.
            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), (vehicles, totalCount) -> {
                if (vehicles.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                    vehicle = vehicles.get(0);
                    setVehicleDataOnView(vehicle);
                    sessionManager.setReminderBadge(vehicle.getReminderBadge());
                    sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                    tabGridAdapter.notifyDataSetChanged();
                    // If view permission was lost the list is emptied and the popup shown; if it
                    // is held but the list is empty, the store is queried again. A non-empty list
                    // with permission is left as it is.
                    if (!hasViewPermission(vehicle)) {
                        reminders.clear();
                        adapter.notifyDataSetChanged();
                        rltEmptyListPopup.setVisibility(View.VISIBLE);
                    } else if (reminders.isEmpty()) {
                        rltEmptyListPopup.setVisibility(View.GONE);
                        getRecordFromDatabase();
                    }
                }
            });
        } else if (isVisible() && (recordType == RecordType.REMINDER || recordType == RecordType.NONE)) {
            // Add, update, delete and sort all lead to the same local reload; no server fetch is
            // made from here.
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE || actionType == ActionType.DELETE) {
                loadRecords(false, false);
            } else if (actionType == ActionType.SORT) {
                loadRecords(false, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2: {
                drawerLayout.openDrawer(Gravity.START);
                break;
            }
            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2: {
                // Adding is gated first by the account's record limit and then by permission. The
                // count comes back in a map under TOTAL_RECORD_COUNT; with an allowed count of 50,
                // a total of 49 may open the add screen while 50 goes to upgradeAccount. Without
                // add permission nothing happens.
                VehicleProvider.totalRecords(sessionManager.getUserId(), param -> {
                    if ((Integer) param.get("TOTAL_RECORD_COUNT") < sessionManager.getAllowedRecordCount()) {
                        if (hasAddPermission(vehicle)) {
                            sessionManager.setSyncEnable(true);
                            // Clearing the search here fires afterTextChanged, so the full list is
                            // queried again behind the detail screen.
                            edTxtSearchRecord.getText().clear();
                            edTxtSearchRecord.clearFocus();
                            Intent launchNewIntent = new Intent(getApplicationContext(), ReminderDetail.class);
                            launchNewIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            launchNewIntent.putExtra("KEY_REMINDER_TITLE", "");
                            // Starting an activity from the application context rather than from
                            // this activity needs FLAG_ACTIVITY_NEW_TASK; every detail screen here
                            // is opened the same way.
                            launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchNewIntent);
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        upgradeAccount();
                    }
                });
                break;
            }
            // Hides the keyboard and clears the search; the clear triggers afterTextChanged, which
            // reloads all rows.
            case R.id.imgClearEditText: {
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;
            }
            case R.id.imgSorting: {
                selectSortingType();
                break;
            }
            // Reached only while the field is in read mode, since edit mode removes this click
            // listener.
            case R.id.edTxtCurrentOdometer: {
                toggleOdometerView();
                break;
            }
            case R.id.btnSaveOdometer: {
                saveOdometer();
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * Pushes a reminder badge count to the tab adapter; zero leaves whatever badge the adapter
     * already has untouched.
     */
    private void setReminderBadge(int reminderBadgeCount) {
        if (reminderBadgeCount != 0)
            tabGridAdapter.setReminderBadge(reminderBadgeCount);
    }

    //endregion

    //region Http support methods

    /**
     * @param isLatestRecord  'true' if want to bring latest record from server
     * @param isProgressShown 'true' to show progress bar
     */
    private void loadRecords(boolean isLatestRecord, boolean isProgressShown) {
        // With isLatestRecord false this is only a local query. With it true and a network, the
        // spinner is stopped and the optional progress shown only when the list is empty or a
        // notification is pending; otherwise a pull-to-refresh spinner keeps turning until
        // onRequestListener stops it on the reply.
        if (isLatestRecord) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                if (reminders.size() == 0 || isComeFromNotification) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (isProgressShown)
                        activityIndicator.showWithMessage(R.string.msg_getting_reminders);
                }

                // The getAllReminder reply is handled by onRequestListener, matched by API name,
                // not here. A normal refresh sends the newest date stored for this vehicle and
                // user; a notification launch leaves that date out.
                if (sessionManager.isOAuthTokenValid()) {
                    String token = sessionManager.getOAuthToken(false);
                    Map<String, String> requestParameters = new HashMap<>();
                    requestParameters.put("token", token);
                    requestParameters.put("device_id", sessionManager.getDeviceId());
                    requestParameters.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    if (!isComeFromNotification)
                        requestParameters.put("last_updated_date", String.valueOf(ReminderProvider.getLatestDate(vehicle.getVehicleId(), sessionManager.getUserId())));
                    requestMaker.postRequest("getAllReminder", null, requestParameters, null);
                } else {
                    // Without a valid token no request is sent, so both indicators are cleared
                    // here.
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // Offline, the result of hasOfflinePermission is not used; the stored rows are
                // shown either way.
                swipeRefreshLayout.setRefreshing(false);
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else {
            getRecordFromDatabase();
        }
    }

    /**
     * Query record from table
     */
    private void getRecordFromDatabase() {
        // Returns at once when no vehicle is loaded yet, which happens if search text changes
        // before the vehicle arrives.
        if (vehicle == null) return;
        // The trimmed search text filters the query, so "  oil " searches for "oil". No callback
        // is passed; the rows come back through reminderOnDataListCallBack registered in onResume.
        String searchKey = edTxtSearchRecord.getText().toString().trim();
        if (hasViewPermission(vehicle)) {
            ReminderProvider.getRecords(vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), sessionManager.getReminderSortingType(), searchKey);
        } else {
            // Without view permission the popup is shown, and the list on screen is left
            // unchanged.
            rltEmptyListPopup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the predictive search suggestions for the given table column
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        // Sends nothing, and reports nothing, when offline or when the token is not valid. The
        // request asks for the terms of one column with empty search_data and custom_id; the reply
        // reaches parseGetAllPredictive through onRequestListener.
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> requestParameters = new HashMap<>();
            requestParameters.put("token", token);
            requestParameters.put("device_id", sessionManager.getDeviceId());
            requestParameters.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            requestParameters.put("search_data", "");
            requestParameters.put("table_name", tableName);
            requestParameters.put("column_name", columnName);
            requestParameters.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, requestParameters, null);
        }
    }

    private void parseGetAllPredictive(String response) {
        try {
            // All six header fields are read with getInt or getString, which throw JSONException
            // for a missing key, so a reply lacking any of them, even custom_id, is dropped with a
            // stack trace and nothing is stored.
            JSONObject jsonObject = new JSONObject(response);
            int responseCode = jsonObject.getInt("status_code");
            String alertTitle = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String tableName = jsonObject.getString("table_name");
            String columnName = jsonObject.getString("column_name");
            String customId = jsonObject.getString("custom_id");

            if (responseCode == 200) {
                JSONArray results = jsonObject.getJSONArray("results");
                // An empty custom_id stores the terms under the column name, otherwise under the
                // custom id, each stamped with the current time.
                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, columnName, toList(results), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId, toList(results), DateUtility.getCurrentTimeInMillis());
                }
            } else if (responseCode == 4001) {
                showAlertMessage(alertTitle, message);
            } else if (responseCode == 5014) {
                showAlertMessage(getResources().getString(R.string.alert), message);
            }
        } catch (JSONException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Copies the array in order with getString per element; an array of three terms gives a
     * three-item list, an empty array an empty list.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            stringList.add(jsonArray.getString(i));
        }
        return stringList;
    }


    /**
     * The method will parse the response received from server
     *
     * @param response JSON PARAMETERS AS response
     */
    private void parseGetAllReminders(String response) {
        // Handles the getAllReminder reply. On 200 it stores the reminders as synced, updates the
        // vehicle's extra info and posts a vehicle change notice, then either opens the pending
        // notification reminder or re-runs the local query. Codes 5012 and 4001 show the server's
        // alert, 5014 an alert with a fixed title, and 5011 or any unlisted code falls back to a
        // local query. A malformed reply only prints a stack trace.
        try {
            JSONObject jsonObject = new JSONObject(response);
            int responseCode = jsonObject.getInt("status_code");
            String alertTitle = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (responseCode == 200) {
                List<Reminder> reminderList = JsonParser.getReminder(jsonObject.getJSONArray("reminders"));
                ReminderProvider.insertAndUpdate(reminderList, sessionManager.getUserId(), FileStatus.SYNCED);
                JSONArray vehicleExtraInfo = jsonObject.getJSONArray("vehicle_extra_info");
                VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo, null);
                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                // The notification branch replaces the local re-query. The loop keeps the last
                // reminder whose cloud id matches, and both notification fields are cleared before
                // the match is used, so this branch does not run again after this reply even when
                // nothing matched.
                if (isComeFromNotification || !TextUtils.isEmpty(notificationCloudId)) {
                    Reminder reminderCurrent = null;
                    for (Reminder reminder : reminderList) {
                        if (reminder.getCloudId() == Long.parseLong(notificationCloudId)) {
                            reminderCurrent = reminder;
                        }
                    }
                    isComeFromNotification = false;
                    notificationCloudId = "";
                    if (reminderCurrent != null) {
                        // Reminders parsed from JSON are looked up in the store by cloud id,
                        // vehicle and user to get the local id the detail screen is opened with.
                        long localId = ReminderProvider.getLocalId(reminderCurrent.getCloudId(), reminderCurrent.getVehicleId(), sessionManager.getUserId());
                        Intent launchNewIntent = new Intent(getApplicationContext(), ReminderDetail.class);
                        launchNewIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                        launchNewIntent.putExtra("KEY_LOCAL_ID", localId);
                        launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchNewIntent);
                        overridePendingTransition(0, 0);
                    }
                } else {
                    getRecordFromDatabase();
                }

            } else if (responseCode == 5012) {
                showAlertMessage(alertTitle, message);
            } else if (responseCode == 5011) {
                loadRecords(false, false);
            } else if (responseCode == 4001) {
                showAlertMessage(alertTitle, message);
            } else if (responseCode == 5014) {
                showAlertMessage(getResources().getString(R.string.alert), message);
            } else {
                loadRecords(false, false);
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Switches the odometer field between read mode and edit mode, using the save button's
     * visibility as the state. Without add-or-edit permission nothing changes.
     */
    private void toggleOdometerView() {
        if (hasAddOrEditPermission(vehicle)) {
            if (btnSaveOdometer.getVisibility() == View.VISIBLE) {
                // Leaving edit mode discards any typed value: the text is reset from
                // vehicle.getOdometer, so after a save the vehicle must be updated before this is
                // called, as both save paths do.
                btnSaveOdometer.setVisibility(View.INVISIBLE);
                edTxtCurrentOdometer.setBackgroundResource(R.color.colorWhite);
                edTxtCurrentOdometer.setFocusable(false);
                edTxtCurrentOdometer.setFocusableInTouchMode(false);
                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pencil, 0);
                edTxtCurrentOdometer.setOnClickListener(this);
                dismissKeyBoard();
                String formatInString = formatter.formatToDecimal(vehicle.getOdometer(), "");
                edTxtCurrentOdometer.setText(formatInString);
            } else {
                // Entering edit mode removes the click listener so taps place the cursor instead
                // of toggling back, then focuses the field and shows the keyboard.
                btnSaveOdometer.setVisibility(View.VISIBLE);
                edTxtCurrentOdometer.setBackgroundResource(R.drawable.bg_edit_text_editable);
                edTxtCurrentOdometer.setFocusable(true);
                edTxtCurrentOdometer.setFocusableInTouchMode(true);
                edTxtCurrentOdometer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                edTxtCurrentOdometer.setOnClickListener(null);
                edTxtCurrentOdometer.requestFocus();
                showKeyBoard();
                // The shown text passes through removeGrouping before editing, because
                // saveOdometer parses this exact text with NumberUtils and Double.parseDouble.
                edTxtCurrentOdometer.setText(formatter.removeGrouping(edTxtCurrentOdometer.getText().toString()));
                edTxtCurrentOdometer.setSelection(edTxtCurrentOdometer.getText().length());
            }
        }
    }


    //endregion


    //region Helpers

    /**
     * Method will manage the recycler view
     *
     * @param totalRecords the size of list item
     */
    private void manageActivityView(int totalRecords) {
        // Visibility follows the count passed in, not reminders.size(), and the adapter is
        // notified in both cases so removed or added rows redraw.
        if (totalRecords == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewReminder.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewReminder.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the vehicle and pushes its name, distance unit and odometer to the header and
     * adapter; the odometer field gets the formatted value used in read mode.
     */
    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        this.vehicle = vehicle;
        txtVehicleName.setText(vehicle.getDisplayName());
        adapter.setDistanceUnit(vehicle.getDistanceUnit());
        adapter.setCurrentOdometer(vehicle.getOdometer());
        String getOdometerInString = formatter.formatToDecimal(vehicle.getOdometer(), "");
        edTxtCurrentOdometer.setText(getOdometerInString);
    }

    /**
     * Saves the typed odometer. Text that is not a number is ignored and the field stays in edit
     * mode. Online with a valid token the value goes to the server; offline with offline
     * permission it is stored locally as not synced.
     */
    private void saveOdometer() {
        String getOdometerInString = edTxtCurrentOdometer.getText().toString();
        if (NumberUtils.isNumber(getOdometerInString)) {
            double odoMeter = Double.parseDouble(getOdometerInString);
            // Both sides are doubles, so typing "12000" or "12000.00" against a stored 12000.0
            // counts as unchanged and just returns to read mode with no request.
            if (vehicle.getOdometer() == odoMeter) {
                toggleOdometerView();
                return;
            }
            // With a network but an invalid token nothing is sent, and the field stays in edit
            // mode.
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                if (sessionManager.isOAuthTokenValid()) {
                    activityIndicator.showWithMessage(R.string.msg_updating_odometer);
                    String token = sessionManager.getOAuthToken(false);
                    Map<String, String> requestParameter = new HashMap<>();
                    requestParameter.put("token", token);
                    requestParameter.put("device_id", sessionManager.getDeviceId());
                    requestParameter.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    // String.valueOf on the double sends a typed 12345 as "12345.0".
                    requestParameter.put("odometer", String.valueOf(odoMeter));
                    requestMaker.postRequest("updateVehicleOdometer", RequestMaker.ResponseType.JSON, null, requestParameter, null, new OnRequestListener() {
                        @Override
                        public void onResponse(String apiName, String response, Map<String, Object> tags) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int responseCode = jsonObject.optInt("status_code");
                                String alertTitle = jsonObject.optString("title");
                                String message = jsonObject.optString("message");

                                // On 200 the returned reminders are stored as synced first. The
                                // local odometer write, the vehicle field update, the return to
                                // read mode and the vehicle change notice all happen inside the
                                // extra-info callback, while the list re-query and indicator
                                // dismissal run as soon as updateVehicleExtraInfo returns.
                                if (responseCode == 200) {
                                    ReminderProvider.insertAndUpdate(JsonParser.getReminder(jsonObject.getJSONArray("reminders")), sessionManager.getUserId(), FileStatus.SYNCED);
                                    JSONArray vehicleExtraInfo = jsonObject.getJSONArray("vehicle_extra_info");
                                    VehicleProvider.updateVehicleExtraInfo(vehicleExtraInfo, param -> {
                                        VehicleProvider.updateOdometer(vehicle.getVehicleId(), odoMeter, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.SYNCED);
                                        vehicle.setOdometer(odoMeter);

                                        toggleOdometerView();
                                        notifyContentDataChanged(ReminderList.this.vehicle.getId(), ReminderList.this.vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);
                                    });
                                    getRecordFromDatabase();
                                    activityIndicator.dismiss();
                                } else if (responseCode == 5012) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(alertTitle, message);
                                } else if (responseCode == 5011) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(alertTitle, message);
                                } else if (responseCode == 4001) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(alertTitle, message);
                                } else if (responseCode == 5014) {
                                    activityIndicator.dismiss();
                                    showAlertMessage(getResources().getString(R.string.alert), message);
                                } else {
                                    activityIndicator.dismiss();
                                    showAlertMessage(alertTitle, message);
                                }
                            } catch (JSONException exp) {
                                // A reply that is not JSON, or a 200 reply missing reminders or
                                // vehicle_extra_info, is dropped after the indicator is dismissed,
                                // and the field stays in edit mode.
                                exp.printStackTrace();
                                activityIndicator.dismiss();
                            }
                        }

                        @Override
                        public void onPreRequest(String apiName) {

                        }

                        @Override
                        public void onError(String a_apiName, Exception a_exp, Map<String, Object> a_tags) {
                            // A failed request only dismisses the indicator; the typed value stays
                            // in the field.
                            activityIndicator.dismiss();
                        }
                    });

                }
            } else if (hasOfflinePermission(vehicle)) {
                // Offline, the local vehicle row gets the new odometer with NOT_SYNCED status and
                // a rounded timestamp, and the adapter is given the new reading before the field
                // returns to read mode.
                VehicleProvider.updateOdometer(vehicle.getVehicleId(), odoMeter, DateUtility.getCurrentTimeInRoundedMillis(), FileStatus.NOT_SYNCED);
                vehicle.setOdometer(odoMeter);
                adapter.setDistanceUnit(vehicle.getDistanceUnit());
                adapter.setCurrentOdometer(vehicle.getOdometer());
                adapter.notifyDataSetChanged();
                toggleOdometerView();
            }
        }
    }

    /**
     * Builds and shows the sort dialog only when none is open, so repeated taps cannot stack
     * dialogs.
     */
    private void selectSortingType() {
        if (dialogSelectCountry == null) {
            dialogSelectCountry = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectCountry.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectCountry.getWindow();

            if (window != null) {
                // The window background is made transparent, so only what the dialog layout draws
                // is seen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialogSelectCountry.setCancelable(true);

            TextView txtSpinnerTitle = dialogSelectCountry.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = dialogSelectCountry.findViewById(R.id.imgClose);
            ListView listViewSpinner = dialogSelectCountry.findViewById(R.id.listViewSpinner);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);

            listViewSpinner.setAdapter(new SortingAdapter(this, ActivityType.REMINDER, sortingTypeMap));
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps to a key through the key set order; the choice is saved in
                    // the session with a fresh user-properties time, and the list is queried again
                    // in the new order.
                    List<SortingType> keys = new ArrayList<>(sortingTypeMap.keySet());
                    SortingType sortingType = keys.get(position);
                    sessionManager.setReminderSortingType(sortingType);
                    sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                    getRecordFromDatabase();
                    dialogSelectCountry.dismiss();
                    // The dismiss listener also nulls the field; either path leaves it null once
                    // the dialog closes.
                    dialogSelectCountry = null;
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSelectCountry.dismiss();
                    dialogSelectCountry = null;
                }
            });

            // Also covers closing by back press or outside tap, which setCancelable(true) allows.
            dialogSelectCountry.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogSelectCountry = null;
                }
            });

            dialogSelectCountry.show();
        }
    }



    /*
     *
     * Edit text listener methods
     *
     */

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit of the search field, including clears made from code, and re-queries
     * the store with the new text. An empty field hides the clear icon and the keyboard.
     */
    @Override
    public void afterTextChanged(Editable messageText) {
        getRecordFromDatabase();
        if (messageText.toString().length() > 0) {
            imgClearEditText.setVisibility(View.VISIBLE);
        } else {
            imgClearEditText.setVisibility(View.GONE);
            hideSoftKeyboard(this);
        }
    }

    /**
     * Marks the reminder DELETED in the store with a rounded timestamp instead of removing the
     * row, then drops it from the list once the update reports back.
     */
    private void deleteRecordOffline(final Reminder reminder) {
        activityIndicator.show();
        ReminderProvider.updateByLocalId(sessionManager.getUserId(), reminder, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int affectedRows) {
                activityIndicator.dismiss();
                // The reminder is the object taken from the list when the row was swiped, so
                // remove finds it there.
                reminders.remove(reminder);
                manageActivityView(ReminderList.this.reminders.size());
            }
        });
    }


    /**
     * Deletes on the server first and only then locally; nothing happens when the token is not
     * valid.
     */
    private void deleteRecordOnline(final Reminder reminder) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> requestParam = new HashMap<>();
            requestParam.put("token", token);
            requestParam.put("device_id", sessionManager.getDeviceId());
            requestParam.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            requestParam.put("reminder_id", String.valueOf(reminder.getCloudId()));
            requestParam.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.show();
            requestMaker.postRequest("deleteReminder", RequestMaker.ResponseType.JSON, null, requestParam, null, new OnRequestListener() {
                @Override
                public void onResponse(String apiName, String response, Map<String, Object> tags) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int responseCode = jsonObject.optInt("status_code");
                        String alertTitle = jsonObject.optString("title");
                        String message = jsonObject.optString("message");

                        // Codes 200 and 5013 both count as success: extra info is updated, then
                        // the local row is deleted by its local id and removed from the list,
                        // which redraws with the new size.
                        if (responseCode == 200 || responseCode == 5013) {
                            final JSONArray jsonArray = jsonObject.optJSONArray("vehicle_extra_info");
                            VehicleProvider.updateVehicleExtraInfo(jsonArray, param -> {
                                ReminderProvider.deleteById(reminder.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        activityIndicator.dismiss();
                                        reminders.remove(reminder);
                                        manageActivityView(reminders.size());
                                    }
                                });
                                // The change notice is posted from the extra-info callback without
                                // waiting for the local delete to report back.
                                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(), ActionType.UPDATE, RecordType.VEHICLE);

                            });
                        } else if (responseCode == 5012) {
                            activityIndicator.dismiss();
                            showAlertMessage(alertTitle, message);
                        } else if (responseCode == 5011) {
                            activityIndicator.dismiss();
                            showAlertMessage(alertTitle, message);
                        } else if (responseCode == 4001) {
                            activityIndicator.dismiss();
                            showAlertMessage(alertTitle, message);
                        } else if (responseCode == 5014) {
                            activityIndicator.dismiss();
                            showAlertMessage(getResources().getString(R.string.alert), message);
                        }
                    } catch (JSONException exp) {
                        exp.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onPreRequest(String apiName) {

                }

                @Override
                public void onError(String a_apiName, Exception a_exp, Map<String, Object> a_tags) {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Asks for confirmation and cannot be cancelled by tapping outside. Network state is checked
     * when Delete is pressed: online deletes on the server, offline with offline permission marks
     * the row deleted locally, and offline without it does nothing.
     */
    private void showRecordDeleteAlert(String title, String message, final Reminder reminder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(reminder);
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline(reminder);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    //endregion

    //region Callback Listener


    public void onTabClick(View v) {
        // Clearing and unfocusing the search field re-queries the full list through
        // afterTextChanged.
        edTxtSearchRecord.getText().clear();
        edTxtSearchRecord.clearFocus();
        v.getId();
    }


    /**
     * Pull-to-refresh takes the server path of loadRecords without the progress message; offline
     * it falls back to the stored rows.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> loadRecords(true, false);

    /**
     * Receives the vehicle fetched in onResume and uses only the first result. It adds a tab for
     * each custom section, labels the odometer as hours or odometer, copies the badges to the
     * session, fills the header, then loads reminders and predictive terms.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> vehicles, int totalCount) {
            if (vehicles.size() > 0) {
                Vehicle vehicle = vehicles.get(0);
                for (CustomSections customSections : vehicle.getCustomSectionList()) {
                    TabItem tabGridItem = new TabItem(R.drawable.ic_schedule,
                            customSections.sectionName, R.drawable.ic_schedule_state, 0xFFCD2D2D, 0xFF4F4F4F);
                    tabGridItem.setSectionId(customSections.sectionId);
                    tabGridAdapter.setRuntimeTab(tabGridItem);
                }
                // The unit name is compared without case, so "HOURS" also switches the label to
                // current hours and sets the session flag.
                if (vehicle.getDistanceUnit().name.equalsIgnoreCase("Hours")) {
                    sessionManager.setIsDistanceUnitChanges(true);
                    txtCurrentOdometer.setText(getResources().getString(R.string.current_hours));
                } else {
                    sessionManager.setIsDistanceUnitChanges(false);
                    txtCurrentOdometer.setText(getResources().getString(R.string.current_odometer));
                }

                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
                setVehicleDataOnView(vehicle);
                int totalRecordCount = ReminderProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
                // A notification launch fetches from the server with progress; otherwise the
                // server is asked only when the store has no reminders for this vehicle, so a
                // count of zero gives loadRecords(true, true) and a count of three
                // loadRecords(false, true).
                if (isComeFromNotification) {
                    loadRecords(true, true);
                } else {
                    loadRecords(totalRecordCount == 0, true);
                }

                loadSearchPredictiveText("reminder", "title");
                loadSearchPredictiveText("reminder", "notes");
            }
            // Runs even when no vehicle came back. With more than ten tabs, for example eleven,
            // the bar gets the height and bottom margin meant for that case.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };


    /**
     * Receives each local query result. The list is replaced in place, the refresh spinner stopped
     * and the popup or list shown according to totalRecords.
     */
    OnDataListCallBack<Reminder> reminderOnDataListCallBack = new OnDataListCallBack<Reminder>() {
        @Override
        public void onItemListLoad(List<Reminder> reminderList, int totalRecords) {
            reminders.clear();
            reminders.addAll(reminderList);
            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(totalRecords);
            // With a notification pending, the loaded rows are searched by cloud id, the last
            // match winning. No match while online starts a server fetch, whose 200 reply in
            // parseGetAllReminders does the opening; no match offline drops the notification. A
            // match opens the detail screen with the row's local id, and both fields are cleared.
            if (isComeFromNotification || !TextUtils.isEmpty(notificationCloudId)) {
                Reminder reminderCurrent = null;
                for (Reminder reminder : reminders) {
                    if (reminder.getCloudId() == Long.parseLong(notificationCloudId)) {
                        reminderCurrent = reminder;
                    }
                }
                if (reminderCurrent == null) {
                    if (BaseApplication.networkUtility.isNetworkConnected()) {
                        loadRecords(true, true);
                    } else {
                        isComeFromNotification = false;
                        notificationCloudId = "";
                    }
                } else {
                    Intent launchNewIntent = new Intent(getApplicationContext(), ReminderDetail.class);
                    launchNewIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                    launchNewIntent.putExtra("KEY_LOCAL_ID", reminderCurrent.getId());
                    launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launchNewIntent);
                    overridePendingTransition(0, 0);
                    isComeFromNotification = false;
                    notificationCloudId = "";
                }
            }
        }
    };


    /**
     * Opens the tapped reminder in view mode by its local id, read from reminders at the tapped
     * position. The search is cleared first, which re-queries the full list behind the detail
     * screen.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView parent, int position) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
            Intent launchNewIntent = new Intent(getApplicationContext(), ReminderDetail.class);
            launchNewIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            launchNewIntent.putExtra("KEY_LOCAL_ID", reminders.get(position).getId());
            launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchNewIntent);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView parent, int position, View childView) {

        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView parent, int position, View childView) {

        }
    };


    /**
     * Shared listener for the list-wide requests, told apart by API name without regard to case.
     * Only getAllReminder replies and errors dismiss the progress indicator; every reply and every
     * error, including for searchPredictiveText, stops the refresh spinner. Errors are otherwise
     * not reported.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String apiName) {

        }

        @Override
        public void onResponse(String apiName, String responseString, Map<String, Object> map) {
            if (apiName.equalsIgnoreCase("getAllReminder")) {
                activityIndicator.dismiss();
                parseGetAllReminders(responseString);
            } else if (apiName.equalsIgnoreCase("searchPredictiveText")) {
                parseGetAllPredictive(responseString);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String a_apiName, Exception a_exp, Map<String, Object> a_tags) {
            if (a_apiName.equalsIgnoreCase("getAllReminder")) {
                activityIndicator.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };


    //endregion

    //region Action Expandable Tab view

    @Override
    public void initTabBar() {
        // Keeps the tab bar's layout params for later changes, binds the tab grid to the inherited
        // tab adapter and marks the Reminders tab as selected, matching its English or Spanish
        // name.
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        // Initialize Grid Layout
        GridView tabActionGridView = (GridView) findViewById(R.id.gridview);
        tabActionGridView.setAdapter(tabGridAdapter);
        List<TabItem> tabItemList = tabGridAdapter.getTabItemList();
        for (TabItem gridItem : tabItemList) {
            if (gridItem.getTabName().equalsIgnoreCase("Reminders")
                    || gridItem.getTabName().equalsIgnoreCase("Recordatorios")) {
                tabGridAdapter.selectedObject(gridItem);
                break;
            }
        }

        tabGridAdapter.notifyDataSetChanged();
        tabActionGridView.setOnItemClickListener(this);
    }

    /**
     * Handles tab grid taps by tab name in English or Spanish. Each tab for another screen starts
     * it with no animation and finishes this activity, so tab screens replace one another rather
     * than stacking; the Reminders tab does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every tab except the one at grid position 4 clears the search first, which also
        // re-queries the list through afterTextChanged.
        if (position != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }
        // The arrow image is looked up inside the tapped cell, so it is null for a cell that has
        // no tabReminder view; only the More tab uses it.
        final ImageView imageView = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem item = (TabItem) tabGridAdapter.getItem(position);
        switch (item.getTabName()) {
            case "Orden de trabajo":
            case "Work Orders": {
                Intent launchNewIntent = new Intent(getApplicationContext(), WorkOrderList.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Guantera":
            case "GloveBox": {
                Intent launchNewIntent = new Intent(getApplicationContext(), GloveBoxList.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Reminders":
            case "Recordatorios": {
                break;
            }
            case "Fuel":
            case "Combustible": {
                Intent launchNewIntent = new Intent(getApplicationContext(), FillUpList.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "Service":
            case "Servicio": {
                Intent launchNewIntent = new Intent(getApplicationContext(), ServiceList.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Más":
            case "More": {
                if (!isTabBarExpanded) {
                    // Expanding animates bottomMargin from its current value to 0 over 300 ms,
                    // relaying out and setting the down arrow on each frame.
                    ValueAnimator animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            imageView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    animator.setDuration(300);
                    animator.start();
                    // The flag flips as soon as the animation starts, so a second tap
                    // mid-animation reverses from whatever margin has been reached.
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator animator;
                    // Collapsing returns to the margin for the current tab count, using the
                    // more-than-ten dimension when there are over ten tabs.
                    if (tabGridAdapter.getCount() > 10) {
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }

                    animator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imageView.setImageResource(R.drawable.ic_more_up);
                    });
                    animator.setDuration(300);
                    animator.start();
                    isTabBarExpanded = false;
                }
                break;
            }
            case "Inspecciones":
            case "Inspections": {
                Intent launchNewIntent = new Intent(getApplicationContext(), InspectionListt.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Notas":
            case "Notes": {
                Intent launchNewIntent = new Intent(getApplicationContext(), NoteList.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Garaje":
            case "Garage": {
                Intent launchNewIntent = new Intent(getApplicationContext(), Garage.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            default: {
                // Any name not matched above is treated as a runtime custom section tab: its
                // section id goes into the session and ViewTripLog opens.
                sessionManager.setSectionId(item.getSectionId());
                Intent launchNewIntent = new Intent(getApplicationContext(), ViewTripLog.class);
                launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
        }

    }

    //endregion

    //region Navigation drawer

    @Override
    public void initNavigationDrawer() {
        // Wires the side drawer. Each item that opens something closes the drawer first; the two
        // expandable groups only toggle their content and divider between GONE and VISIBLE with a
        // plus or minus icon.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);

        RelativeLayout rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        TextView txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools = (View) findViewById(R.id.dividerVehicleTools);
        LinearLayout lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        TextView txtSpendAnalysisReport = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = (TextView) findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = (TextView) findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator = (TextView) findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView) findViewById(R.id.txtChangeVehicleMetrics);

        RelativeLayout rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
        ImageButton imgBtnExpandableAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = (View) findViewById(R.id.dividerAccountToolsBottom);
        LinearLayout lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);
        TextView txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);

        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);
        RelativeLayout rltDashBoard = (RelativeLayout) findViewById(R.id.rltDashBoard);
        RelativeLayout rltLowInventory = (RelativeLayout) findViewById(R.id.rltLowInventory);

        TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(typeface);
        txtVehicleTools.setTypeface(typeface);
        txtSpendAnalysisReport.setTypeface(typeface);
        txtHistoryReport.setTypeface(typeface);
        txtTransferVehicle.setTypeface(typeface);
        txtOdometerCalculator.setTypeface(typeface);
        txtChangeVehicleMetrics.setTypeface(typeface);
        txtAccessWebPortal.setTypeface(typeface);
        txtAppSetting.setTypeface(typeface);
        txtHelpContact.setTypeface(typeface);
        txtAccountTools.setTypeface(typeface);
        txtExportAndExcel.setTypeface(typeface);
        txtShareUsOn.setTypeface(typeface);
        txtUpgradeAccount.setTypeface(typeface);
        txtLogout.setTypeface(typeface);

        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);

        rltDashBoard.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent launchNewIntent = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(launchNewIntent);
        });

        rltLowInventory.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Inventory opens only when the session allows it; otherwise an alert explains why.
            if (sessionManager.isInventoryAllowed()) {
                Intent launchNewIntent = new Intent(getApplicationContext(), InventoryManagementHome.class);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
            } else {
                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            }

        });

        txtHelpContactGeneral.setTypeface(typeface);
        // The general help text and its row both open GeneralDocuments.
        txtHelpContactGeneral.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent launchNewIntent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(launchNewIntent);
            overridePendingTransition(0, 0);
        });


        // Logout asks for confirmation; logOutFromServer runs only on OK.
        rltLogout.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.alert))
                    .setMessage(getResources().getString(R.string.logout_msz))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            logOutFromServer();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        });

        rltHelpAndContactGeneral.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent launchNewIntent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(launchNewIntent);
            overridePendingTransition(0, 0);
        });

        imgBtnCloseDrawer.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.START));
        btnCloseDrawer.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.START));

        rltVehicleTools.setOnClickListener(v -> {
            if (lltVehicleTools.getVisibility() == View.GONE) {
                imgBtnExpandableVehicleTools.setImageResource(R.drawable.ic_black_minus);
                lltVehicleTools.setVisibility(View.VISIBLE);
                dividerVehicleTools.setVisibility(View.VISIBLE);
            } else {
                imgBtnExpandableVehicleTools.setImageResource(R.drawable.ic_black_plus);
                lltVehicleTools.setVisibility(View.GONE);
                dividerVehicleTools.setVisibility(View.GONE);
            }
        });


        txtSpendAnalysisReport.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Both reports need vehicle edit permission and pass the report type and the vehicle's
            // display name.
            if (hasVehicleEditPermission(vehicle)) {
                Intent launchNewIntent = new Intent(getApplicationContext(), ReportGenerator.class);
                launchNewIntent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                launchNewIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(launchNewIntent);
            }
        });

        txtHistoryReport.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent launchNewIntent = new Intent(getApplicationContext(), ReportGenerator.class);
                launchNewIntent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                launchNewIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(launchNewIntent);
            }
        });

        txtTransferVehicle.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            }
        });

        txtOdometerCalculator.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Fleet vehicles open the calculator with either edit or add permission; any other
            // vehicle goes through hasVehicleEditPermission.
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            } else if (hasVehicleEditPermission(vehicle)) {
                odometerCalculator(vehicle);
            }
        });

        txtChangeVehicleMetrics.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Metrics can be changed only for a SELF-owned vehicle with edit or add permission;
            // any other case shows the no-permission alert.
            if (vehicle.getOwnershipType().equals(OwnershipType.SELF) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                changeVehicleMetrics();
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });


        rltAccountTools.setOnClickListener(v -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                imgBtnExpandableAccount.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                imgBtnExpandableAccount.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

        txtAccessWebPortal.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            accessWebPortal();
        });

        txtExportAndExcel.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Export is given the current vehicle, which must be loaded by then.
            exportExcel(vehicle);
        });

        rltHelpAndContact.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            openHelpAndContact();
        });

        rltUpgradeAccount.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            upgradeAccount();
        });

        rltAppSetting.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent launchNewIntent = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(launchNewIntent);
            overridePendingTransition(0, 0);
        });

        // Each share button closes the drawer and then calls its own share method.
        imgBtnShareOnFacebook.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnFacebook();
        });

        imgBtnShareOnTwitter.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnTwitter();
        });

        imgBtnShareOnGmail.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnGooglePlus();
        });
    }


    //endregion
}
