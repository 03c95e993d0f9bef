/*
 * Shows the current vehicle's service records in a searchable, sortable list, with
 * swipe-to-delete, a bottom tab bar for moving between record screens and a navigation drawer of
 * tools. On each resume it registers callbacks on VehicleProvider, ServiceProvider and
 * RequestMaker. If no vehicle is held yet it asks for one first; otherwise it loads records, going
 * to the server only when the local store has none. Server responses are written through the
 * providers and the list is then re-read from the local database, so the visible rows always come
 * from the ServiceProvider callback after search and sort are applied. Delete and sort actions
 * change the local store or session and then refresh the same `services` list in place.
 */
package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.DalveFen.Screens.adapters.ServiceAdapter;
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
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.SwipeHelper;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks, search-box edits (as a TextWatcher) and tab-grid taps (as an
 * AdapterView item listener), so the view setup passes `this` for all three.
 */
public class ServiceList extends BasicListActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private static final String TAG = ServiceList.class.getName();
    private FirebaseAnalytics mFirebaseAnalytics;
    private ImageView imgClearEditText;
    private ServiceAdapter adapter;
    private RequestMaker requestMaker;
    /**
     * Rows shown by the ServiceAdapter created in initView; every change here is made in place
     * (clear, addAll, remove) and followed by a notify call through manageActivityView or
     * directly.
     */
    private List<Service> services;
    /**
     * Null until the first vehicle arrives through vehicleOnDataListCallBack and
     * setVehicleDataOnView; onResume checks it to decide between fetching the vehicle and loading
     * records. Request builders read its id, so they are reached only after it is set on the
     * normal paths.
     */
    private Vehicle vehicle;
    private RecyclerView recyclerViewService;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rltEmptyListPopup;
    private TextView txtRecordTitle, txtVehicleName;
    private EditText edTxtSearchRecord;
    private SessionManager sessionManager;
    /**
     * Non-null only while the sort dialog is open; every dismissal path resets it to null, so
     * selectSortingType builds a fresh dialog next time and ignores taps while one is showing.
     */
    private Dialog dialogSelectSortingType;
    /**
     * Sort options and their labels for service records. The sort dialog turns a tapped row
     * position back into a key by indexing a list built from keySet(), so rows and keys match only
     * while the SortingAdapter follows the same iteration order.
     */
    private static HashMap<SortingType, String> sortingTypeMap = Constants.getServiceSortingMap();
    private RelativeLayout rltTabBar;
    /**
     * False means the tab bar sits collapsed at its negative bottom margin; the More tab flips it
     * when it starts an expand or collapse animation.
     */
    private boolean isTabBarExpanded;
    /**
     * The tab bar's own LayoutParams object, captured once in initTabBar; the animators and the
     * more-than-10-tabs resize write bottomMargin or height into it and then call requestLayout to
     * apply the change.
     */
    private RelativeLayout.LayoutParams mParams;
    private ImageButton tabMoreOption;

    /**
     * Sets the layout before anything calls findViewById, then prepares session helpers and the
     * three view groups; records are not loaded here but in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        deleteVehicleFile();
        deleteOriginalVehicleFile();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // Must exist before initView, which hands it to the ServiceAdapter; creating it later
        // would give the adapter null.
        services = new ArrayList<>();
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();

        // Tab bar and drawer are wired before the list view; all three rely on the content view
        // set above.
        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs on first start and every return to the screen, so callbacks, badges and data refreshes
     * are repeated each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAllSyncEnable();

        // Provider callbacks are registered here and removed in onPause, so provider results reach
        // this screen only while it is resumed; the request listener is instead kept until
        // onDestroy.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        ServiceProvider.setProviderCallBack(serviceOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);

        // First resume: the vehicle is looked up by the session's vehicle and user ids, and
        // loading records is left to vehicleOnDataListCallBack once the vehicle arrives.
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(),sessionManager.getUserId(), null);
        }else {
            // Network fetch only when the local store has no records for this vehicle and user.
            // For example, a count of 0 gives loadRecords(true, true) with the spinner; a count of
            // 5 gives loadRecords(false, false), a database read only.
            int countRecords = ServiceProvider.totalNonNullRecord(vehicle.getVehicleId(),sessionManager.getUserId());
            loadRecords(countRecords == 0, countRecords == 0);
            // Asks for suggestion lists for three columns of the receipt table; each response is
            // stored by parseGetAllPredictive.
            loadSearchPredictiveText("receipt", "nickname");
            loadSearchPredictiveText("receipt", "shop");
            loadSearchPredictiveText("receipt", "details");
        }

        recordScreenView();
        // Total badge count across every vehicle; a positive total sets the launcher badge and
        // zero or less clears it.
        int totalCountForAllVehicles = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if(totalCountForAllVehicles > 0) {
            BadgeUtils.setBadge(this, totalCountForAllVehicles);
        } else {
            BadgeUtils.clearBadge(this);
        }

        // Inventory info is requested on every resume once a vehicle is known; on the first resume
        // the request comes from setVehicleDataOnView instead.
        if (vehicle != null){
            loadInventoriesInfo();
        }
    }

    /**
     * Logs a screen-view analytics event whose screen name is the simple class name of this
     * activity.
     */
    @Override
    public void recordScreenView() {
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Unregisters the provider callbacks so provider results stop arriving while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        ServiceProvider.removeProviderCallBack(serviceOnDataListCallBack);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * The request listener set in every onResume is removed only here, so responses that arrive
     * while paused are still parsed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        requestMaker.removeRequestListener(onRequestListener);
    }

    /**
     * Same request as the two-argument variant but carrying a custom id; when the server echoes a
     * non-empty custom_id, parseGetAllPredictive stores the results under that id instead of the
     * column name. Does nothing when offline or when the session token is not valid.
     */
    private void loadSearchPredictiveText(String tableName, String columnName, String customId) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()){
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            // An empty search string, so the request asks for the whole suggestion list of the
            // column rather than matches for typed text.
            postData.put("search_data", "");
            postData.put("table_name", tableName);
            postData.put("column_name", columnName);
            postData.put("custom_id", customId);
            // The first argument is the request name that onRequestListener.onResponse matches to
            // route the reply to its parser.
            requestMaker.postRequest("searchPredictiveText", null, postData, null);
        }
    }

    /**
     * Suggestion request without a custom id; the empty custom_id makes parseGetAllPredictive file
     * the results under the column name.
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()){
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("search_data", "");
            postData.put("table_name", tableName);
            postData.put("column_name", columnName);
            postData.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, postData, null);
        }
    }

    /**
     * Requests inventory parts for the vehicle, sending the latest stored inventory date for the
     * user; it checks only the token, not connectivity. The reply goes to parseGetAllParts.
     */
    private void loadInventoriesInfo(){
        if (sessionManager.isOAuthTokenValid()){
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("last_updated_date", InventoryProvider.getLatestDate(sessionManager.getUserId()));
            requestMaker.postRequest("getInventoryPartsInfo", null, postData, null);
        }
    }

    /**
     * isFromNetwork false reads only the local database. When true and online, it may show a
     * spinner and posts getAllServices, whose reply is stored and then re-read locally. When true
     * but offline, it stops pull-to-refresh and reads the local database. showIndicator only
     * matters on the online path with an empty list.
     */
    private void loadRecords(boolean isFromNetwork, boolean showIndicator) {
        Logger.d(TAG, "Load Service Record Called");
        if (isFromNetwork) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // The full-screen spinner appears only when nothing is listed yet and the caller
                // asked for it; the pull-to-refresh spinner is stopped so both are not shown
                // together.
                if (services.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (showIndicator) activityIndicator.showWithMessage(R.string.msg_getting_services);
                }

                if (sessionManager.isOAuthTokenValid()) {
                    String token = sessionManager.getOAuthToken(false);
                    Map<String, String> postData = new HashMap<>();
                    postData.put("token", token);
                    postData.put("device_id", sessionManager.getDeviceId());
                    postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    // Sends the newest stored service date for this vehicle and user, as returned
                    // by ServiceProvider.getLatestDate.
                    postData.put("last_updated_date", String.valueOf(ServiceProvider.getLatestDate(vehicle.getVehicleId(),sessionManager.getUserId())));
                    requestMaker.postRequest("getAllServices", null, postData, null);
                } else {
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // No connection: pull-to-refresh stops and the local database is used instead.
                swipeRefreshLayout.setRefreshing(false);
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else {
            getRecordFromDatabase();
        }
    }

    /**
     * Queries the local store with the current search text as filter and the session's service
     * sort type; rows come back through serviceOnDataListCallBack, which refills the list. Returns
     * at once while no vehicle is held.
     */
    private void getRecordFromDatabase(){
        if (vehicle == null) return;

        String keyText = edTxtSearchRecord.getText().toString();
        // Without view permission no query is made; the empty popup is shown and the list keeps
        // whatever it held.
        if (hasViewPermission(vehicle)) {
            ServiceProvider.getRecords(vehicle.getVehicleId(), vehicle.getOwnerUserId(),
                    sessionManager.getUserId(), sessionManager.getServiceSortingType(), keyText);
        }else {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
        }

        // Only the unit name "Hours" (any case) is passed to the adapter; for any other unit the
        // adapter keeps its own default.
        String unitName = vehicle.getDistanceUnit().name;
        if (unitName.equalsIgnoreCase("Hours")){
            adapter.setDistanceUnitName(unitName);
        }
    }

    /**
     * Handles vehicles loaded by VehicleProvider. Only the first vehicle is used: its custom
     * sections become tabs, its badge counts go to the session, it is bound to the view, and
     * records and suggestions are loaded. The tab bar resize check runs even when the list is
     * empty.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> vehicles, int totalItems) {
            if (vehicles.size() > 0){
                Vehicle vehicle = vehicles.get(0);

                // Each custom section becomes a runtime tab with fixed icons and two fixed color
                // values; the tab keeps the section id, which onItemClick's default branch stores
                // in the session.
                for(CustomSections sections : vehicle.getCustomSectionList()) {
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, sections.sectionName, R.drawable.ic_schedule_state, -3330771, -11579569);
                    tabItem.setSectionId(sections.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }

                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();

                setVehicleDataOnView(vehicle);

                // Unlike onResume, the spinner is always requested here, so the first load after
                // the vehicle arrives shows progress when it goes to the network.
                int countRecords = ServiceProvider.totalNonNullRecord(vehicle.getVehicleId(),sessionManager.getUserId());
                loadRecords(countRecords == 0, true);

                loadSearchPredictiveText("receipt", "nickname");
                loadSearchPredictiveText("receipt", "shop");
            }

            // More than 10 tabs switches the bar to its taller height and deeper negative margin;
            // for example a count of 11 applies both dimensions, while 10 keeps the layout values.
            if (tabGridAdapter.getCount() > 10) {
                mParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                mParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(mParams);
                rltTabBar.requestLayout();
            }
        }
    };

    /**
     * Stores the vehicle that every later request and permission check reads, shows its display
     * name, gives its currency unit to the adapter and requests inventory info.
     */
    @Override
    public void setVehicleDataOnView(Vehicle vehicle){
        this.vehicle = vehicle;
        txtVehicleName.setText(vehicle.getDisplayName());
        adapter.setCurrencyUnit(vehicle.getCurrencyUnit());
        loadInventoriesInfo();
    }

    /**
     * Finds and styles the list screen's views, wires click, text and refresh listeners, and
     * builds the RecyclerView with its adapter and swipe-to-delete handler.
     */
    @Override
    public void initView() {
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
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

        recyclerViewService = (RecyclerView) findViewById(R.id.recyclerViewService);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // One shared typeface is applied to the titles, the popup texts and the search box.
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(myriadProRegular);
        txtVehicleName.setTypeface(myriadProRegular);
        txtPopUpTitle.setTypeface(myriadProRegular);
        txtPopUpMessage.setTypeface(myriadProRegular);
        edTxtSearchRecord.setTypeface(myriadProRegular);
        edTxtSearchRecord.setTypeface(myriadProRegular);

        imgBtnNavigation1.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // The empty popup stays hidden until a load reports zero valid items or view permission is
        // missing.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);

        txtRecordTitle.setText(getResources().getString(R.string.str_service));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_service_record_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.service_adding)));

        // Vertical linear list; fixed size tells the RecyclerView that item changes do not alter
        // its own size.
        recyclerViewService.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewService.setLayoutManager(layoutManager);

        // The adapter is built over `services`, and row taps go to onItemClickedListener, which
        // opens the detail screen.
        adapter = new ServiceAdapter(services);
        recyclerViewService.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);

        // Attaches one red Delete underlay button to every row; its click receives the swiped
        // row's position.
        new SwipeHelper(this, recyclerViewService) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getResources().getString(R.string.delete),
                        0,
                        Color.parseColor("#FF0000"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                //Do delete
                                final Service service = services.get(pos);

                                if (service != null) {
                                    // Without delete permission the button does nothing.
                                    if (hasDeletePermission(vehicle)) {
                                        // A linked work order id of 0 or -1 takes the plain
                                        // confirmation path; any other value opens a three-button
                                        // dialog asking whether to delete the linked work order as
                                        // well.
                                        if (service.getLinked_work_order_id() == 0 || service.getLinked_work_order_id() == -1) {
                                            showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), service);
                                        } else {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(ServiceList.this);
                                            alert.setTitle(getResources().getString(R.string.alert)).setMessage(getResources().getString(R.string.linked_from_workorder)).setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.yes_both), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                                // Marks the service so deleteRecordOnline sends
                                                                // delete_linked_work_order as "1".
                                                                service.setBoth(true);
                                                                deleteRecordOnline(service);
                                                            } else {
                                                                if (hasOfflinePermission(vehicle)) {
                                                                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                                                                }

                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.unlike_service), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                                // Marks the service so deleteRecordOnline sends
                                                                // delete_linked_work_order as "0", deleting the
                                                                // service alone.
                                                                service.setBoth(false);
                                                                deleteRecordOnline(service);
                                                            } else {
                                                                if (hasOfflinePermission(vehicle)) {
                                                                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            AlertDialog dialog = alert.create();
                                            dialog.show();

                                            // AlertDialog buttons can be fetched only after the
                                            // dialog has been created and shown, which is why the
                                            // styling follows show().
                                            final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                            final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                            final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

                                            positiveButton.setTextSize(14);
                                            negativeButton.setTextSize(14);
                                            neutralButton.setTextSize(14);

                                            positiveButton.setAllCaps(false);
                                            negativeButton.setAllCaps(false);
                                            neutralButton.setAllCaps(false);

                                            // One wrap-content, centered LayoutParams instance is
                                            // applied to all three buttons.
                                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            layoutParams.gravity = Gravity.CENTER;
                                            positiveButton.setLayoutParams(layoutParams);
                                            negativeButton.setLayoutParams(layoutParams);
                                            neutralButton.setLayoutParams(layoutParams);
                                        }
                                    }
                                }
                            }
                        }
                ));

            }
        };
    }

    /**
     * Pull-to-refresh always goes to the network when online, without the full-screen spinner.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadRecords(true, false);
        }
    };

    /**
     * Receives rows from ServiceProvider: the list content is replaced in place and the empty
     * state follows totalItems, not items.size(). For example 3 rows with totalItems 3 shows the
     * list, while totalItems 0 shows the popup.
     */
    OnDataListCallBack<Service> serviceOnDataListCallBack = new OnDataListCallBack<Service>() {
        @Override
        public void onItemListLoad(List<Service> items, int totalItems) {
            Logger.d(TAG, "Load Service Record Count: " + items.size() + " Total Valid Items: " + totalItems);
            services.clear();
            services.addAll(items);
            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(totalItems);
        }
    };

    /**
     * A vehicle update that carries a cloud id reloads that vehicle and rechecks view permission;
     * any other change concerning service records (or none) reloads the list from the database
     * while the screen is visible.
     */
    @Override
    public void onContentDataChanged(long itemLocalId, long itemCloudId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(itemLocalId, itemCloudId, actionType, recordType);
        // Only VEHICLE updates with a cloud id other than -1 take the vehicle path; every other
        // change falls to the record reload below.
        if (itemCloudId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(itemCloudId, sessionManager.getUserId(), new OnDataListCallBack<Vehicle>() {
                @Override
                public void onItemListLoad(List<Vehicle> items, int totalItems) {
                    // Ignored unless a vehicle is already held and it has the same id, so an
                    // update for another vehicle does not replace the current one.
                    if (items.size() > 0 && vehicle != null && vehicle.getVehicleId() == itemCloudId) {
                        vehicle = items.get(0);
                        sessionManager.setReminderBadge(vehicle.getReminderBadge());
                        sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                        tabGridAdapter.notifyDataSetChanged();

                        // View permission revoked: rows are cleared and the popup shown.
                        // Permission present but list empty: the popup is hidden and rows are
                        // re-read; a non-empty list is left as is.
                        if (!hasViewPermission(vehicle)) {
                            services.clear();
                            adapter.notifyDataSetChanged();
                            rltEmptyListPopup.setVisibility(View.VISIBLE);
                        } else {
                            if (services.isEmpty()) {
                                rltEmptyListPopup.setVisibility(View.GONE);
                                getRecordFromDatabase();
                            }
                        }
                    }
                }
            });
        } else {
            // ADD, UPDATE, DELETE and SORT all reload from the database only, never from the
            // network; any other action type is ignored.
            if (isVisible() && (recordType == RecordType.SERVICE || recordType == RecordType.NONE)) {
                if(actionType == ActionType.ADD || actionType == ActionType.UPDATE || actionType == ActionType.DELETE){
                    loadRecords(false, false);
                } else if (actionType == ActionType.SORT) {
                    loadRecords(false, false);
                }
            }
        }
    }

    /**
     * A row tap clears and unfocuses the search box, which also fires afterTextChanged, then opens
     * ServiceDetail in VIEW mode with the row's local id.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView parent, int position) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();

            Intent intentServiceDetail = new Intent(getApplicationContext(), ServiceDetail.class);
            intentServiceDetail.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            intentServiceDetail.putExtra("KEY_LOCAL_ID", services.get(position).getId());
            // FLAG_ACTIVITY_NEW_TASK is set because the intent is started with the application
            // context it was built from.
            intentServiceDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentServiceDetail);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView parent, int position, View view) {
        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView parent, int position, View view) {
        }
    };

    /**
     * Dispatches clicks from the add buttons, navigation buttons, clear-search icon and sort icon;
     * the two add and the two navigation buttons are handled alike.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                // Counts all records for the user; below the allowed count and with add
                // permission, ServiceDetail opens in ADD mode, otherwise nothing happens when
                // permission is missing. At or above the limit, for example 50 of an allowed 50,
                // upgradeAccount runs. The count value must be an Integer for the cast to succeed.
                VehicleProvider.totalRecords(sessionManager.getUserId(), countMap -> {
                    if ((Integer) countMap.get("TOTAL_RECORD_COUNT") < sessionManager.getAllowedRecordCount()) {
                        if (hasAddPermission(vehicle)){
                            // Sync is enabled before the add screen opens, as onResume also does.
                            sessionManager.setSyncEnable(true);
                            edTxtSearchRecord.getText().clear();
                            edTxtSearchRecord.clearFocus();
                            Intent intentServiceDetail = new Intent(getApplicationContext(), ServiceDetail.class);
                            intentServiceDetail.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            intentServiceDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentServiceDetail);
                            overridePendingTransition(0, 0);
                        }
                    }else {
                        upgradeAccount();
                    }
                });
                break;

            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:
                // Opens the navigation drawer from the start edge.
                drawerLayout.openDrawer(Gravity.START);
                break;

            // Clearing the text fires afterTextChanged, which re-reads the unfiltered list and
            // hides the clear icon.
            case R.id.imgClearEditText:
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;

            case R.id.imgSorting:
                selectSortingType();
                break;
        }
    }

    /**
     * Shared listener for requests posted without their own listener; it routes replies by request
     * name, ignoring case. Every response or error stops pull-to-refresh; a response dismisses the
     * spinner only for getAllServices, while an error always dismisses it.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String request) {

        }

        @Override
        public void onResponse(String request, String response, Map<String, Object> map) {
            if (request.equalsIgnoreCase("getAllServices")) {
                activityIndicator.dismiss();
                parseGetAllServices(response);
            } else if (request.equalsIgnoreCase("getInventoryPartsInfo")) {
                parseGetAllParts(response);
            } else if (request.equalsIgnoreCase("searchPredictiveText")) {
                parseGetAllPredictive(response);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String request, Exception e, Map<String, Object> map) {
            swipeRefreshLayout.setRefreshing(false);
            activityIndicator.dismiss();
        }
    };

    /**
     * Status 200 stores the inventory parts as SYNCED; 4002 and 4001 show the server's title and
     * message; any other status reloads service rows from the database. A missing status_code,
     * title or message throws JSONException, which is printed and the reply dropped.
     */
    private void parseGetAllParts(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (statusCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("inventory_parts");
                // The array is serialized back to text and read through a JsonReader so Gson can
                // map it with the custom adapter below.
                JsonReader reader = new JsonReader(new StringReader(jsonArray.toString()));

                GsonBuilder gsonBuilder = new GsonBuilder();
                // The adapter is registered for the primitive double type only, so it governs
                // primitive double fields of InventoryPartsInfo.
                gsonBuilder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
                Gson gson = gsonBuilder.create();

                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // InventoryPartsInfo objects rather than untyped maps.
                ArrayList<InventoryPartsInfo> inventoryItemInfos = gson.fromJson(reader, new TypeToken<ArrayList<InventoryPartsInfo>>() {
                }.getType());

                InventoryProvider.insertAndUpdate(inventoryItemInfos,sessionManager.getUserId(), FileStatus.SYNCED, true);

            } else if (statusCode == 4002) {
                showAlertMessage(title, message);
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else {
                loadRecords(false, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server echoes the table, column and custom id of the request, so replies to concurrent
     * suggestion requests can be filed without tracking what was sent. Results are stored with the
     * current time; status 4001 shows the server message and other statuses are ignored.
     */
    private void parseGetAllPredictive(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String tableName = jsonObject.getString("table_name");
            String columnName = jsonObject.getString("column_name");
            String customId = jsonObject.getString("custom_id");

            if (statusCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                // An empty custom id files results under the column name, for example
                // receipt/shop; otherwise under the custom id in place of the column.
                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, columnName, toList(jsonArray), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId, toList(jsonArray), DateUtility.getCurrentTimeInMillis());
                }
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each element to a string in array order; an empty array gives an empty list.
     */
    private List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Status 200 stores the parsed services as SYNCED and then re-reads from the database, so the
     * shown rows follow the current search text and sort. 4002 and 4001 show the server message;
     * any other status falls back to the local rows.
     */
    private void parseGetAllServices(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (statusCode == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("services");
                ServiceProvider.insertAndUpdate(JsonParser.getServices(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED);
                getRecordFromDatabase();
            } else if (statusCode == 4002) {
                showAlertMessage(title, message);
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else {
                loadRecords(false, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero valid items shows the popup and hides the list with INVISIBLE, which keeps its layout
     * space; any other count does the reverse. The adapter is notified in both cases.
     */
    private void manageActivityView(int validItems) {
        if (validItems == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewService.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewService.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Builds and shows the sort dialog only when none is open; a second tap while it is showing
     * does nothing.
     */
    private void selectSortingType() {
        if (dialogSelectSortingType == null) {
            dialogSelectSortingType = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectSortingType.getWindow();
            // Transparent window background so only the layout's own shape is drawn.
            if (null != window) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSelectSortingType.setCancelable(true);

            TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);

            ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
            // This local adapter shadows the field of the same name and serves only the dialog's
            // list.
            final SortingAdapter adapter = new SortingAdapter(this, ActivityType.SERVICE, sortingTypeMap);
            listViewSpinner.setAdapter(adapter);
            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                // The chosen sort is saved in the session with an update timestamp, and the list
                // is re-read with it before the dialog closes.
                SortingType sortingType = new ArrayList<>(sortingTypeMap.keySet()).get(position);
                sessionManager.setServiceSortingType(sortingType);
                sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                getRecordFromDatabase();
                dialogSelectSortingType.dismiss();
                // Reset so the next tap on the sort icon builds a new dialog.
                dialogSelectSortingType = null;
            });

            imgClose.setOnClickListener(view -> {
                dialogSelectSortingType.dismiss();
                dialogSelectSortingType = null;
            });

            // Covers back presses and outside taps on this cancelable dialog, which close it
            // without either click handler.
            dialogSelectSortingType.setOnDismissListener(dialog -> dialogSelectSortingType = null);

            dialogSelectSortingType.show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit re-queries the local database with the new text as filter. Non-empty text shows
     * the clear icon; empty text hides it and the soft keyboard.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        getRecordFromDatabase();

        if (editable.toString().length() > 0) {
            imgClearEditText.setVisibility(View.VISIBLE);
        } else {
            imgClearEditText.setVisibility(View.GONE);
            hideSoftKeyboard(this);
        }
    }

    /**
     * Offline delete marks the row DELETED with a rounded current timestamp instead of removing
     * it, then drops it from the list and refreshes the empty state with the remaining size; for
     * example removing the last of 1 rows gives 0 and shows the popup.
     */
    private void deleteRecordOffline(final Service service) {
        activityIndicator.show();
        ServiceProvider.updateByLocalId(sessionManager.getUserId(), service, FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int updatedRows) {
                        activityIndicator.dismiss();
                        services.remove(service);
                        manageActivityView(services.size());
                    }
                });
    }

    /**
     * Posts deleteServices with its own listener, always asking for inventory quantities to be
     * updated and passing the linked work order flag from isBoth(). Status 200 or 5013 deletes the
     * local row by id and removes it from the list; any other status shows the server's title and
     * message. Without a valid token nothing is sent.
     */
    private void deleteRecordOnline(final Service service) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> postData = new HashMap<>();
            postData.put("token", token);
            postData.put("device_id", sessionManager.getDeviceId());
            postData.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            postData.put("service_id", String.valueOf(service.getCloudId()));
            postData.put("lang", sessionManager.getDefaultLanguage());
            postData.put("is_update_inventory_quantity", "1");

            if (service.isBoth()) {
                postData.put("delete_linked_work_order", "1");
            } else {
                postData.put("delete_linked_work_order", "0");
            }
            activityIndicator.show();
            requestMaker.postRequest("deleteServices", RequestMaker.ResponseType.JSON, null, postData, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String request) {

                }

                @Override
                public void onResponse(String request, String response, Map<String, Object> map) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 and optString gives "" for missing fields, so an
                        // incomplete reply takes the last branch and shows an alert with whatever
                        // text is present.
                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");

                        if (statusCode == 200 || statusCode == 5013) {
                            ServiceProvider.deleteById(service.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    activityIndicator.dismiss();
                                    services.remove(service);
                                    manageActivityView(services.size());
                                }
                            });
                        } else if (statusCode == 5012) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (statusCode == 5011) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else if (statusCode == 4001) {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        } else {
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String request, Exception e, Map<String, Object> map) {
                    activityIndicator.dismiss();
                }
            });

        }
    }

    /**
     * Confirmation for records without a linked work order. Online it deletes on the server;
     * offline it marks the record deleted locally only with offline permission, otherwise the tap
     * does nothing. The dialog is not cancelable, so only its buttons close it.
     */
    private void showRecordDeleteAlert(String title, String message, final Service service) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(service);
                        } else {
                            if (hasOfflinePermission(vehicle)) {
                                deleteRecordOffline(service);
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Initialize the tab bar and select the Service tab.
     */
    @Override
    public void initTabBar() {

        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        // The same LayoutParams object is kept in mParams and edited later by the resize and
        // animation code.
        mParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        gridView.setOnItemClickListener(this);

        // Matches both the English and the Spanish label of the Service tab and selects the first
        // match only.
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Service") || tabItem.getTabName().equalsIgnoreCase("Servicio")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }

        tabGridAdapter.notifyDataSetChanged();
    }

    /**
     * A count of zero is skipped, leaving whatever badge the adapter already shows.
     */
    private void setReminderBadge(int count) {
        if (count != 0) {
            tabGridAdapter.setReminderBadge(count);
        }
    }

    /**
     * Initialize the NavigationDrawer layout view and its elements.
     */
    @Override
    public void initNavigationDrawer() {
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
        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);

        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        RelativeLayout rltLowInventory = (RelativeLayout) findViewById(R.id.rltLowInventory);

        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);
        TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);

        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);

        RelativeLayout rltDashBoard = (RelativeLayout) findViewById(R.id.rltDashBoard);
        // Each drawer action closes the drawer first, then opens its screen or tool.
        rltDashBoard.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(getApplicationContext(), DashBoard.class));
        });

        // The inventory screen opens only when the session allows inventory; otherwise an alert
        // explains it.
        rltLowInventory.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (sessionManager.isInventoryAllowed()) {
                startActivity(new Intent(getApplicationContext(), InventoryManagementHome.class));
                overridePendingTransition(0, 0);
            } else {
                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            }
        });

        txtHelpContactGeneral.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(getApplicationContext(), GeneralDocuments.class));
            overridePendingTransition(0, 0);
        });

        rltHelpAndContactGeneral.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(getApplicationContext(), GeneralDocuments.class));
            overridePendingTransition(0, 0);
        });

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(myriadProRegular);
        txtHelpContactGeneral.setTypeface(myriadProRegular);
        txtVehicleTools.setTypeface(myriadProRegular);
        txtSpendAnalysisReport.setTypeface(myriadProRegular);
        txtHistoryReport.setTypeface(myriadProRegular);
        txtTransferVehicle.setTypeface(myriadProRegular);
        txtOdometerCalculator.setTypeface(myriadProRegular);
        txtChangeVehicleMetrics.setTypeface(myriadProRegular);
        txtAccessWebPortal.setTypeface(myriadProRegular);
        txtAppSetting.setTypeface(myriadProRegular);
        txtHelpContact.setTypeface(myriadProRegular);
        txtAccountTools.setTypeface(myriadProRegular);
        txtExportAndExcel.setTypeface(myriadProRegular);
        txtShareUsOn.setTypeface(myriadProRegular);
        txtUpgradeAccount.setTypeface(myriadProRegular);
        txtLogout.setTypeface(myriadProRegular);

        imgBtnCloseDrawer.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.START));
        btnCloseDrawer.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.START));

        // Toggles the vehicle tools section by its current visibility, swapping the plus and minus
        // icons and showing or hiding the divider with it.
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

        // Reports need vehicle edit permission and receive the report type key and the vehicle's
        // display name; without permission the tap only closes the drawer.
        txtSpendAnalysisReport.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtHistoryReport.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        // Unlike the report items, a missing permission here shows an alert.
        txtTransferVehicle.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        // Fleet vehicles need edit or add permission; any other vehicle, or a fleet vehicle
        // without them, falls back to the general vehicle edit check.
        txtOdometerCalculator.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)
                    && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            } else if (hasVehicleEditPermission(vehicle)) {
                odometerCalculator(vehicle);
            }
        });

        // Metrics can change only for SELF ownership with edit or add permission; other cases just
        // close the drawer.
        txtChangeVehicleMetrics.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.SELF)) {
                if (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd()) {
                    changeVehicleMetrics();
                }
            }
        });

        // Same expand/collapse toggle as the vehicle tools section, for the account tools section.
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
            startActivity(new Intent(getApplicationContext(), AppSetting.class));
            overridePendingTransition(0, 0);
        });

        // Logout asks for confirmation first; only OK calls logOutFromServer.
        rltLogout.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);

            new AlertDialog.Builder(ServiceList.this)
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
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        });

        // Each share button closes the drawer and calls its share method.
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

    /**
     * Clears and unfocuses the search box when a tab view is clicked.
     */
    public void onTabClick(View v) {
        edTxtSearchRecord.getText().clear();
        edTxtSearchRecord.clearFocus();

        v.getId();
    }

    /**
     * Expands the tab bar by animating its bottom margin to 0 over 300 ms, or collapses it back to
     * the negative margin dimension. The flag flips when the animation starts, so a second call
     * runs the reverse animation from the current margin.
     */
    private void tabBarHeightController() {
        if (!isTabBarExpanded) {
            //open_more_now
            ValueAnimator va = ValueAnimator.ofInt(mParams.bottomMargin, 0);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    mParams.bottomMargin = value;
                    rltTabBar.requestLayout();

                    tabMoreOption.setImageResource(R.drawable.ic_more_down);
                }
            });
            va.setDuration(300);
            va.start();
            isTabBarExpanded = true;
        } else {
            //close_more_now
            ValueAnimator va = ValueAnimator.ofInt(mParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    mParams.bottomMargin = value;
                    rltTabBar.requestLayout();
                    tabMoreOption.setImageResource(R.drawable.ic_more_up);
                }
            });
            va.setDuration(300);
            va.start();

            isTabBarExpanded = false;
        }
    }

    /**
     * Routes tab taps by label, English or Spanish: most tabs open their list screen without
     * animation and finish this one, Service does nothing, More expands or collapses the bar, and
     * any other label is treated as a custom section.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // The tab at position 4 keeps the search text; every other position clears it.
        if (position != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }
        // The reminder image in the tapped cell doubles as the More tab's up/down arrow during the
        // animation.
        ImageView imgView = view.findViewById(R.id.tabReminder);

        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        String name = tabItem.getTabName();

        switch (name) {
            case "Work Orders":
            case "Orden de trabajo":
                Intent intWorkOrder = new Intent(getApplicationContext(), WorkOrderList.class);
                intWorkOrder.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intWorkOrder);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "GloveBox":
            case "Guantera":
                Intent intGlove = new Intent(getApplicationContext(), GloveBoxList.class);
                intGlove.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intGlove);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Reminders":
            case "Recordatorios":
                Intent intReminder = new Intent(getApplicationContext(), ReminderList.class);
                intReminder.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intReminder);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Inspections":
            case "Inspecciones":
                Intent intInspection = new Intent(getApplicationContext(), InspectionListt.class);
                intInspection.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intInspection);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Notes":
            case "Notas":
                Intent intNote = new Intent(getApplicationContext(), NoteList.class);
                intNote.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intNote);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Service":
            case "Servicio":

                break;

            case "Fuel":
            case "Combustible":
                Intent intFuel = new Intent(getApplicationContext(), FillUpList.class);
                intFuel.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intFuel);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Garage":
            case "Garaje":
                Intent intGarage = new Intent(getApplicationContext(), Garage.class);
                intGarage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intGarage);
                overridePendingTransition(0, 0);
                finish();
                break;

            // Expanding animates the margin to 0; collapsing returns it to the negative margin,
            // using the deeper value when there are more than 10 tabs, matching the vehicle
            // callback's resize. For example with 11 tabs the collapse target is the more-than-10
            // dimension.
            case "More":
            case "M\u00e1s":
                if (!isTabBarExpanded) {
                    //open_more_now
                    ValueAnimator va = ValueAnimator.ofInt(mParams.bottomMargin, 0);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (Integer) animation.getAnimatedValue();
                            mParams.bottomMargin = value;
                            rltTabBar.requestLayout();

                            imgView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    va.setDuration(300);
                    va.start();
                    isTabBarExpanded = true;
                } else {
                    //close_more_now
                    ValueAnimator va;
                    if (tabGridAdapter.getCount() > 10) {
                        va = ValueAnimator.ofInt(mParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        va = ValueAnimator.ofInt(mParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }

                    va.addUpdateListener(animation -> {
                        int value = (Integer) animation.getAnimatedValue();
                        mParams.bottomMargin = value;
                        rltTabBar.requestLayout();
                        imgView.setImageResource(R.drawable.ic_more_up);
                    });
                    va.setDuration(300);
                    va.start();

                    isTabBarExpanded = false;
                }
                break;

            // Custom section tabs: the tab's section id is saved in the session before ViewTripLog
            // opens and this screen finishes.
            default:
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent inViewTripLog = new Intent(getApplicationContext(), ViewTripLog.class);
                inViewTripLog.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inViewTripLog);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }
    
    /**
     * Turns session sync on; called on every resume.
     */
    private void setAllSyncEnable(){
        sessionManager.setSyncEnable(true);
    }
}
