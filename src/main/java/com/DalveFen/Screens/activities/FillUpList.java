/*
 * Shows the fuel fill-up records of the vehicle selected in the session as a list the user can
 * search, sort and swipe to delete. It also shows average economy and total spend for that
 * vehicle, a bottom tab bar for switching sections, and a navigation drawer of vehicle and account
 * tools. Data arrives through callbacks: onResume registers listeners on VehicleProvider,
 * FillUpProvider and RequestMaker, and onPause removes them, so results reach this screen only
 * while it is resumed. Until a vehicle is held, the vehicle is loaded first, and its callback
 * fills the header and loads the records. Fill-up replies from the server are written into the
 * local store, and the list is then drawn from a local query whose callback refills the fillUps
 * list the adapter shows.
 */
package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.FuelAdapter;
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
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.SwipeHelper;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the header buttons, as text watcher for the search box and as item
 * listener for the tab grid, so those three event sources arrive in onClick, afterTextChanged and
 * onItemClick here. Server replies, provider results and the sort dialog use separate listener
 * objects kept in fields or built inline.
 */
public class FillUpList extends BasicListActivity
                                implements View.OnClickListener,
                                           TextWatcher,
                                           AdapterView.OnItemClickListener {

    private static final String TAG = FillUpList.class.getName();

    private TextView txtRecordTitle, txtVehicleName, txtPopUpMessage;
    private TextView txtAvgMpgLabel, txtAvgMpgValue, txtTotalSpendLabel, txtTotalSpendValue;

    private EditText edTxtSearchRecord;
    private ImageView imgClearEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewFillUp;
    private RelativeLayout rltEmptyListPopup;
    private SessionManager sessionManager;
    /**
     * Records whether the tab bar has been slid up to show its extra row. It starts false, and the
     * More tab flips it as soon as an animation starts, not when the animation ends.
     */
    private boolean isTabBarExpanded;
    private ActivityIndicator activityIndicator;
    /**
     * Null until the vehicle callback or setVehicleDataOnView stores one. onResume uses null to
     * decide whether the vehicle must be loaded first, and many handlers, such as the drawer tools
     * and the request builders, read its id or permissions directly, so they rely on it being set
     * by the time they run.
     */
    private Vehicle vehicle;
    /**
     * The same list instance is handed to FuelAdapter in initView and is only cleared and refilled
     * in place, never reassigned after onCreate. The adapter therefore always sees the current
     * rows, and swipe and row-click positions index straight into it.
     */
    private List<FillUp> fillUps;
    private FuelAdapter adapter;
    private RequestMaker requestMaker;
    /**
     * Non-null only while the sort dialog exists. selectSortingType builds a dialog only when this
     * is null, which keeps a second tap on the sort icon from stacking another dialog on top.
     */
    private Dialog dialogSelectSortingType;
    /**
     * Maps each sort type to its label for the fuel list. The sort dialog turns a tapped row
     * position back into a sort type by indexing a list made from this map's keys, so the adapter
     * built from the same map must show its rows in that key order.
     */
    private final static HashMap<SortingType, String> sortingTypeMap = Constants.getFillUpSortingMap();
    private FirebaseAnalytics mFirebaseAnalytics;

    private RelativeLayout rltTabBar;
    private ImageButton tabMoreOption;
    private DrawerLayout drawerLayout;
    /**
     * The live layout params object of rltTabBar. The more-than-10 branch and the More animations
     * change its bottomMargin and height in place and then request a layout, so no new params
     * object is ever set after the first one.
     */
    private RelativeLayout.LayoutParams tabBarParams;

    /**
     * Order matters: the content view must exist before initTabBar, initNavigationDrawer and
     * initView look up their views, and fillUps must be created before initView hands it to the
     * adapter. The two delete calls run on every creation, before any list work starts.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_up_list);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        deleteVehicleFile();
        deleteOriginalVehicleFile();
        fillUps = new ArrayList<>();
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(FillUpList.this);

        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Listeners are added on every resume and removed in onPause, so provider loads and server
        // replies that finish while another screen is in front never touch these views.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        FillUpProvider.setProviderCallBack(fillUpOnDataListCallBack);

        requestMaker.setRequestListener(onRequestListener);

        // On the first resume the vehicle is still null, and after a unit change the stored
        // vehicle is stale, so the vehicle is loaded again and its callback goes on to set the
        // header and load records. The unit-change flag is cleared at once, so each change causes
        // only one reload.
        if((vehicle == null) || sessionManager.isVehicleUnitChange()) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
            sessionManager.setIsVehicleUnitChange(false);
        }else{
            // The number of stored fill-ups decides the source. With 0 stored records this calls
            // loadRecords(true, true), a server fetch with the message indicator. With 12 stored
            // records it calls loadRecords(false, false), a local read that also refreshes the
            // local totals.
            int recordCount = FillUpProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
            Logger.e("FillUpList",""+recordCount);
            loadRecords(recordCount == 0, recordCount == 0);

            // Each call posts its own searchPredictiveText request for one column of the fill-up
            // table. The replies come back through onRequestListener and are stored by
            // parseGetAllPredictive under their column name.
            loadSearchPredictiveText("fillupNew", "title");
            loadSearchPredictiveText("fillupNew", "notes");
            loadSearchPredictiveText("fillupNew", "fuel_type");
            loadSearchPredictiveText("fillupNew", "fuel_brand");
            loadSearchPredictiveText("fillupNew", "fill_up_location");
        }

        recordScreenView();
        // The economy request needs the vehicle id. On the first resume vehicle is still null
        // here, and the vehicle callback sends this request itself once the vehicle has loaded.
        if(vehicle != null ) {
            getFuelEconomyAndTotalSpendService();
        }

        // The app icon badge shows the sum of badge counts over all vehicles. For example, counts
        // of 2 and 3 set a badge of 5, and a total of 0 clears the badge.
        int totalNumberOfBadgeCountForAllVehicle = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if(totalNumberOfBadgeCountForAllVehicle > 0){
            BadgeUtils.setBadge(this, totalNumberOfBadgeCountForAllVehicle);
        }else{
            BadgeUtils.clearBadge(this);
        }
    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();

        String name = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onPause(){
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        FillUpProvider.removeProviderCallBack(fillUpOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Get data from server
    private void getFuelEconomyAndTotalSpendService() {
        // When online with a valid token, posts getFuelEconomy and leaves storing and display to
        // parseFuelEconmyResult. Offline, it shows the totals already stored locally instead.
        // Online with an invalid token nothing is requested, and the figures on screen stay as
        // they were.
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                String oAuthToken = sessionManager.getOAuthToken(false);
                Map<String, String> params = new HashMap<>();
                params.put("token", oAuthToken);
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                requestMaker.postRequest("getFuelEconomy", null, params, null);
            }
        } else {
            getFuelEconomyAndTotalSpend();
        }
    }

    //Load records from server or local database
    private void loadRecords(boolean isToShowIndicator, boolean isToShowIndicatorWithMessage) {
        // The first flag actually picks the source. False reads the local store and its totals.
        // True asks the server for fill-ups, passing the newest local date. The second flag only
        // decides whether the blocking message indicator appears, and even then only while the
        // list is still empty.
        if (!isToShowIndicator) {
            //load data from local database
            getRecordFromDatabase();
            getFuelEconomyAndTotalSpend();
        } else {
            //load data from server
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // When the list is empty, the pull spinner is stopped so that it and the blocking
                // indicator do not both show. When the list already has rows, the pull spinner
                // keeps running until the reply or error stops it.
                if (fillUps.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (isToShowIndicatorWithMessage) {
                        activityIndicator.showWithMessage(R.string.msg_getting_fill_ups);
                    }
                }
                if (sessionManager.isOAuthTokenValid()) {
                    String oAuthToken = sessionManager.getOAuthToken(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("token", oAuthToken);
                    params.put("device_id", sessionManager.getDeviceId());
                    params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    // The newest date stored locally for this vehicle and user is sent as
                    // last_updated_date. The reply is then merged into the local store by
                    // parseGetAllFillUp rather than replacing it.
                    params.put("last_updated_date", String.valueOf(
                            FillUpProvider.getLatestDate(vehicle.getVehicleId(), sessionManager.getUserId())));

                    requestMaker.postRequest("getAllFillUps", null, params, null);
                } else {
                    // Without a valid token no request is made, so both indicators are stopped
                    // here. Otherwise onResponse or onError stops them.
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                // Offline, the pull spinner stops, hasOfflinePermission is called for the vehicle,
                // and the list is then read from the local store whatever that call returns.
                swipeRefreshLayout.setRefreshing(false);
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        }
    }

    /**
     * Asks the server for stored suggestion values for one column of a table. search_data and
     * custom_id are sent empty. Nothing is requested offline or without a valid token. The reply
     * echoes table_name, column_name and custom_id, so parseGetAllPredictive knows where to store
     * each result.
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                String oAuthToken = sessionManager.getOAuthToken(false);
                Map<String, String> params = new HashMap<>();
                params.put("token", oAuthToken);
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                params.put("search_data", "");
                params.put("table_name", tableName);
                params.put("column_name", columnName);
                params.put("custom_id", "");
                requestMaker.postRequest("searchPredictiveText", null, params, null);
            }
        }
    }

    private void parseGetAllPredictive(String response) {
        // Every key read before the switch must be present. If one is missing, getInt or getString
        // throws JSONException, the trace is printed, and the whole reply is dropped without
        // storing anything.
        try {
            JSONObject jsnobject = new JSONObject(response);

            int statusCode = jsnobject.getInt("status_code");
            String title = jsnobject.getString("title");
            String message = jsnobject.getString("message");

            String tableName = jsnobject.getString("table_name");
            String columnName = jsnobject.getString("column_name");
            String customId = jsnobject.getString("custom_id");


            // On 200 the results array is stored with the current time, keyed by column name, or
            // by custom_id when the reply carries a non-empty one. Code 5014 shows the message
            // under the generic alert title, 4001 shows the server's own title, and any other code
            // is ignored.
            switch (statusCode) {
                case 200:
                    JSONArray jsonArrayPredictive = jsnobject.getJSONArray("results");
                    if(TextUtils.isEmpty(customId)) {
                        MetaDataProvider.insert(tableName, columnName, toList(jsonArrayPredictive), DateUtility.getCurrentTimeInMillis());
                    }else{
                        MetaDataProvider.insert(tableName, customId, toList(jsonArrayPredictive), DateUtility.getCurrentTimeInMillis());
                    }
                    break;
                case 5014:
                    showAlertMessage(getResources().getString(R.string.alert), message);
                    break;
                case 4001:
                    showAlertMessage(title, message);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each array element as a string, keeping order. An empty array gives an empty list,
     * and an element that cannot be read as a string throws JSONException to the caller.
     */
    private List<String> toList(JSONArray jsnArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsnArray.length(); i++) {
            list.add(jsnArray.getString(i));
        }
        return list;
    }


    //Get records from local db
    private void getRecordFromDatabase() {
        // Returns early before the vehicle is loaded, for example when the search box changes
        // during start-up. Otherwise the current search text goes in as keyword along with the
        // saved fuel sort type, and the rows come back through the FillUpProvider callback
        // registered in onResume.
        if(vehicle == null)  {
            return;
        }
        String keyword = edTxtSearchRecord.getText().toString();
        if (hasViewPermission(vehicle)) {
            FillUpProvider.getRecords(
                    vehicle.getVehicleId(),
                    vehicle.getOwnerUserId(),
                    sessionManager.getUserId(),
                    sessionManager.getFuelSortingType(),
                    keyword);
        } else {
            // Without view permission no query runs and the empty-list popup is made visible. Rows
            // already in fillUps are left as they are here.
            rltEmptyListPopup.setVisibility(View.VISIBLE);
        }
        // Only an hours-based distance unit is passed to the adapter, and the match ignores case.
        // Any other unit leaves the adapter's distance unit name as it was.
        String unitName = this.vehicle.getDistanceUnit().name;
        if (unitName.equalsIgnoreCase("Hours")) {
            adapter.setDistanceUnitName(unitName);
        }
    }


    //Get Total spend and average economy
    private void getFuelEconomyAndTotalSpend() {
        // Reads the totals stored locally for the session's vehicle id rather than the vehicle
        // field. The callback unboxes AVG_ECONOMY and TOTAL_SPEND_ON_FUEL as Double, so both keys
        // must hold non-null Double values.
        VehicleProvider.getTotalSpendAndAvgEconomy(sessionManager.getVehicleId(), sessionManager.getUserId(),
                results -> {
                    double averageEconomy = (Double) results.get("AVG_ECONOMY");
                    double totalSpentOnFuel = (Double) results.get("TOTAL_SPEND_ON_FUEL");
                    setAverageEconomyAndTotalSpend(averageEconomy, totalSpentOnFuel);
                });
    }


    //Fetch data from local database
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> list, int totalRecords) {
            // Only the first vehicle in the list is used, and an empty list skips straight to the
            // tab bar size check. Each custom section of the vehicle becomes a runtime tab
            // carrying its section id, which the default branch of onItemClick later saves in the
            // session.
            if(list.size()>0){
                Vehicle vehicle = list.get(0);

                for(CustomSections section:vehicle.getCustomSectionList()){
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, section.sectionName ,R.drawable.ic_schedule_state, 0xffcd2d2d, 0xff4f4f4f);
                    tabItem.setSectionId(section.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter . notifyDataSetChanged( ) ;

                // setVehicleDataOnView stores the vehicle before the economy and suggestion
                // requests below run, because each of them reads vehicle for its id.
                setVehicleDataOnView(vehicle);
                getFuelEconomyAndTotalSpendService();
                loadSearchPredictiveText("fillupNew", "title");
                loadSearchPredictiveText("fillupNew", "notes");
                loadSearchPredictiveText("fillupNew", "fuel_type");
                loadSearchPredictiveText("fillupNew", "fuel_brand");
                loadSearchPredictiveText("fillupNew", "fill_up_location");
            }

            // With more than 10 tabs, the bar takes its larger height and the matching negative
            // bottom margin from the more_than_10 dimensions. The More collapse animation returns
            // to that same margin for this tab count.
            if(tabGridAdapter.getCount() > 10 ) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height       = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);

                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };

    /**
     * Stores the vehicle, fills the header, the totals and the adapter's fuel, currency and
     * economy labels, then loads fill-ups. With 0 stored records it calls loadRecords(true, true),
     * a server fetch with the message indicator; with any stored records it calls
     * loadRecords(false, true), a local read.
     */
    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        this.vehicle = vehicle;

        txtVehicleName.setText(vehicle.getDisplayName());
        setAverageEconomyAndTotalSpend(vehicle.getAverageEconomy(), vehicle.getTotalSpendOnFuel());
        adapter.setFuelUnit(vehicle.getFuelUnit());
        adapter.setCurrencyUnit(vehicle.getCurrencyUnit());
        adapter.setAverageEconomyLabel2(vehicle.getFuelEconomyLabel2());

        int recordCount = FillUpProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
        loadRecords(recordCount == 0, true);
    }

    @Override
    public void initView() {
        // initialize views here

        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        ImageButton imgBtnNavigation1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        ImageButton imgBtnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);

        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        ImageButton imgBtnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);

        edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);
        recyclerViewFillUp = (RecyclerView) findViewById(R.id.recyclerViewFillUp);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        txtAvgMpgLabel = (TextView) findViewById(R.id.txtAvgMpgLabel);
        txtAvgMpgValue = (TextView) findViewById(R.id.txtAvgMpgValue);

        txtTotalSpendLabel = (TextView) findViewById(R.id.txtTotalSpendLabel);
        txtTotalSpendValue = (TextView) findViewById(R.id.txtTotalSpendValue);

        //set font type here to views


        Typeface mpRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(mpRegular);
        txtVehicleName.setTypeface(mpRegular);
        txtPopUpMessage.setTypeface(mpRegular);
        edTxtSearchRecord.setTypeface(mpRegular);
        edTxtSearchRecord.setTypeface(mpRegular);
        txtAvgMpgLabel.setTypeface(mpRegular);
        txtAvgMpgValue.setTypeface(mpRegular);
        txtTotalSpendLabel.setTypeface(mpRegular);
        txtTotalSpendValue.setTypeface(mpRegular);

        // add events here
        imgBtnNavigation1.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);

        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);

        // Registering the activity as watcher sends every edit to afterTextChanged, which re-runs
        // the local query with the new text.
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // initialize views here
        rltEmptyListPopup.setVisibility(View.INVISIBLE);

        txtRecordTitle.setText(getResources().getString(R.string.str_fuel));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_fuel_record_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.anythimg_related_fuel_here)));

        // The adapter is given fillUps itself, so rows refilled by the callbacks show up after the
        // next notify call.
        recyclerViewFillUp.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewFillUp.setLayoutManager(lm);
        adapter = new FuelAdapter(fillUps);
        recyclerViewFillUp.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);

        // The swipe helper is built on the recycler view and is not kept in a field. Each swiped
        // row gets one delete button, and the button's position is used directly as an index into
        // fillUps.
        new com.DalveFen.Screens.support.SwipeHelper(this, recyclerViewFillUp) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        getResources().getString(R.string.delete),
                        0,
                        0xffcd2d2d,
                        new com.DalveFen.Screens.support.SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int position) {
                                // A delete confirmation is shown only for a non-null row and when
                                // the vehicle grants delete permission. Otherwise the tap does
                                // nothing.
                                final FillUp fillUp = fillUps.get(position);
                                if (fillUp != null && hasDeletePermission(vehicle)) {
                                    showRecordDeleteAlert(getResources().getString(R.string.delete),
                                            getResources().getString(R.string.do_you_want_delete), fillUp);
                                }
                            }
                        }
                ));
            }
        };
    }



    //Fetch data from local database
    OnDataListCallBack<FillUp> fillUpOnDataListCallBack = new OnDataListCallBack<FillUp>() {
        @Override
        public void onItemListLoad(List<FillUp> list, int totalRecords) {
            // Refills the shared list in place so the adapter's reference stays valid.
            // totalRecords, not the list size, decides between showing the list and showing the
            // empty popup, and the pull spinner stops either way.
            fillUps.clear();
            fillUps.addAll(list);
            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(totalRecords);
        }
    };


    /**
     * Reacts to change notices. A vehicle update reloads that vehicle and reapplies its
     * permissions and badges. Fill-up notices of type FUEL or NONE reload from the local store:
     * add, update and delete only while this screen is visible, and SORT every time.
     */
    @Override
    public void onContentDataChanged(long refRecordId, long refVehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(refRecordId, refVehicleId, actionType, recordType);
        if(refVehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE){
            VehicleProvider.getVehicle(refVehicleId, sessionManager.getUserId(), (list,totalRecords) -> {
                if(list.size()>0){
                    // Acts only when the changed vehicle is the one on screen. The vehicle field
                    // must already be set here for the comparison.
                    if(vehicle.getVehicleId() == refVehicleId){
                        vehicle = list.get(0);

                        sessionManager.setReminderBadge(vehicle.getReminderBadge());
                        sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                        tabGridAdapter . notifyDataSetChanged( ) ;

                        // Losing view permission empties the list and shows the popup. Having view
                        // permission while the list is empty hides the popup and queries again. A
                        // non-empty list with view permission is left unchanged.
                        if(!hasViewPermission(vehicle)){
                            fillUps.clear();
                            adapter.notifyDataSetChanged();
                            rltEmptyListPopup.setVisibility(View.VISIBLE);
                        }else{
                            if(fillUps.isEmpty()){
                                rltEmptyListPopup.setVisibility(View.GONE);
                                getRecordFromDatabase();
                            }
                        }
                    }
                }
            });
        }else if(recordType == RecordType.FUEL || recordType == RecordType.NONE) {
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE || actionType == ActionType.DELETE) {
                //load data from local database
                if (isVisible())
                    loadRecords(false, false);
            } else if (actionType == ActionType.SORT) {
                loadRecords(false, false);
            }
        }
    }






    @Override
    public void onClick(View view) {
        // handle click events here
        switch (view.getId()) {
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                // Before the add form opens, the user's total record count across all vehicles is
                // checked against the allowed count. For example, with 50 allowed, 49 records
                // opens the form if add permission holds, and 50 records opens the upgrade flow.
                // The search is cleared first so the list is unfiltered on return.
                VehicleProvider.totalRecords(sessionManager.getUserId(), counts -> {
                    int totalCount = (Integer) counts.get("TOTAL_RECORD_COUNT");
                    if(totalCount < sessionManager.getAllowedRecordCount()) {
                        if (hasAddPermission(vehicle)) {
                            sessionManager.setSyncEnable(true);
                            edTxtSearchRecord.getText().clear();
                            edTxtSearchRecord.clearFocus();
                            Intent intent = new Intent(getApplicationContext(), FillUpDetail.class);
                            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }else{
                        upgradeAccount();
                    }
                });
                break;
            case R.id.imgSorting:
                selectSortingType();
                break;
            // Clearing the text triggers afterTextChanged, which re-runs the local query and hides
            // the clear icon and the keyboard.
            case R.id.imgClearEditText:
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;
        }
    }

    /*************************************************************
     * Handling server responses
     * ************************************************************************/

    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> requestInfo) {
            // Every reply stops both indicators first, including suggestion replies that never
            // started them. A fill-up reply is stored and shown, and then a fresh economy request
            // is sent for the same vehicle.
            swipeRefreshLayout.setRefreshing(false);
            activityIndicator.dismiss();
            if(requestName.equalsIgnoreCase("getAllFillUps")){
                parseGetAllFillUp(response);
                getFuelEconomyAndTotalSpendService();
            }else if (requestName.equalsIgnoreCase("getFuelEconomy")) {
                parseFuelEconmyResult(response);
            }else if(requestName.equalsIgnoreCase("searchPredictiveText")) {
                parseGetAllPredictive(response);
            }
        }

        @Override
        public void onError(String requestName, Exception exception, Map<String, Object> requestInfo) {
            // A failed request only stops the indicators. The list keeps whatever it already
            // showed, and no retry is made.
            swipeRefreshLayout.setRefreshing(false);
            activityIndicator.dismiss();
        }
    };

    private void parseFuelEconmyResult(String response) {
        // On 200, the first entry of fuel_economy supplies vehicle_id, average_economy and
        // total_spend as strings, which are parsed, written with VehicleProvider.update, and then
        // redrawn from the local store. A non-numeric value raises NumberFormatException out of
        // this method, because only JSONException is caught.
        try{
            JSONObject jsnobject = new JSONObject(response);

            int statusCode = jsnobject.getInt("status_code");
            String title   = jsnobject.getString("title");
            String message = jsnobject.getString("message");
            if( statusCode == 200 ){
                JSONArray jsonArrayFuelEcnomy = jsnobject.getJSONArray("fuel_economy");
                JSONObject jsonFuelEcnomy = jsonArrayFuelEcnomy.getJSONObject(0);

                String vId = jsonFuelEcnomy.getString("vehicle_id");
                String m_total_spend = jsonFuelEcnomy.getString("total_spend");
                VehicleProvider.update(Double.parseDouble(jsonFuelEcnomy.getString("average_economy")), Long.parseLong(vId),
                        Double.parseDouble(m_total_spend));
                getFuelEconomyAndTotalSpend();

            }else if(statusCode == 4002){
                showAlertMessage(title, message);
            }else if(statusCode == 4001){
                showAlertMessage(title, message);
            }else if(statusCode == 5014){
                showAlertMessage(getResources().getString(R.string.alert), message);
            }else{
                loadRecords(false, false);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until vehicle is set, because the label and the currency symbol come from it.
     * Values use two decimals in the default locale; for example 23.456 shows as 23.46, and a
     * spend of 1200.5 with symbol $ shows as $1200.50.
     */
    private void setAverageEconomyAndTotalSpend(double averageEconomy, double totalSpendOnFuel) {
        if(vehicle != null) {
            txtAvgMpgLabel.setText(vehicle.getFuelEconomyLabel1());
            txtAvgMpgValue.setText(String.format("%.2f", averageEconomy));

            String spend = "" + totalSpendOnFuel;
            if (!TextUtils.isEmpty(spend)) {
                spend = String.format("%s%s", vehicle.getCurrencyUnit().symbol,   String.format("%.2f", totalSpendOnFuel));
            }
            txtTotalSpendValue.setText(spend);
        }
    }

    /*************************************************************
     * getting all Fuel from server
     * ************************************************************************/

    private void parseGetAllFillUp(String response) {
        // On 200, the fill_ups array is converted, inserted or updated locally as SYNCED for the
        // session user, and the list is re-read from the local store, so server rows appear under
        // the current search and sort. Alert codes show messages, and any other code falls back to
        // the local list.
        try {
            JSONObject jsnobject = new JSONObject(response);

            int statusCode = jsnobject.getInt("status_code");
            String title = jsnobject.getString("title");
            String message = jsnobject.getString("message");

            switch (statusCode) {
                case 200:
                    JSONArray jsonArrayFillUps = jsnobject.getJSONArray("fill_ups");
                    List<FillUp> fillUpList = JsonParser.getFillUp(jsonArrayFillUps);
                    // insert all fill Ups to database
                    FillUpProvider.insertAndUpdate(fillUpList, sessionManager.getUserId(), FileStatus.SYNCED);
                    getRecordFromDatabase();
                    break;
                case 5014:
                    showAlertMessage(getResources().getString(R.string.alert), message);
                    break;
                case 4002:
                    showAlertMessage(title, message);
                    break;
                case 4001:
                    showAlertMessage(title, message);
                    break;
                default:
                    loadRecords(false, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Pull-to-refresh always asks the server and never shows the blocking message. The spinner is
     * stopped by the offline or invalid-token branches of loadRecords, or later by the reply or
     * error handler.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        // Refresh items
        loadRecords(true, false);
    };



    /*************************************************************
     * Add Item Click Event
     *************************************************************/

    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemViewClicked(RecyclerView parent, int position, View clickedView) {
        }

        // Opens the detail screen in view mode for the tapped fill-up's local id. The search box
        // is cleared and unfocused just before the position is read from fillUps.
        @Override
        public void onRecyclerItemRowClicked(RecyclerView parent, int position) {
            // handle click events here
            // pushed to fill up detail screen in view mode
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
            Intent intent = new Intent(getApplicationContext(), FillUpDetail.class);
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            intent.putExtra("KEY_LOCAL_ID", fillUps.get(position).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView parent, int position, View clickedView) {

        }
    };

    /**
     * Position 4 keeps the search text, and every other position clears it. Tabs are matched by
     * their displayed name in English or Spanish, and any name not listed below falls to the
     * default branch, which treats the tab as a custom section.
     */
    @Override
    public void onItemClick(AdapterView<?> gridView, View view, int postion, long id) {
        if(postion != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }

        String tabName = ((TabItem) tabGridAdapter.getItem(postion)).getTabName();
        // The arrow icon is looked up inside the tapped grid cell, so the More animations update
        // the icon of the cell that was tapped.
        final ImageView tabReminderIcon = (ImageView) view.findViewById(R.id.tabReminder);

        final TabItem tabItem = (TabItem) tabGridAdapter.getItem(postion);

        switch (tabName) {
            // Tapping the Fuel tab while already on this screen does nothing.
            case "Combustible":
            case "Fuel":
                break;
            case "Reminders":
            case "Recordatorios":
                // Each section tab starts its screen without animation and then finishes this one,
                // so this screen does not stay beneath the new section.
                Intent reminderIntent = new Intent(getApplicationContext(), ReminderList.class);
                reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(reminderIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Service":
            case "Servicio":
                Intent serviceIntent = new Intent(getApplicationContext(), ServiceList.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(serviceIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Inspecciones":
            case "Inspections":
                Intent inspectionsIntent = new Intent(getApplicationContext(), InspectionListt.class);
                inspectionsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inspectionsIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Notes":
            case "Notas":
                Intent intent = new Intent(getApplicationContext(), NoteList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "More":
            case "M\u00e1s":
                // More slides the bar between bottom margin 0, which is expanded, and a negative
                // margin, which is collapsed. Each animation frame writes the margin into the
                // shared params, requests a layout, and sets the arrow icon over 300 ms. The flag
                // flips when the animation starts, so a second tap during the animation reverses
                // from the current margin.
                if (!isTabBarExpanded) {
                    ValueAnimator va = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            tabReminderIcon.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    // Set how long to take to do this.
                    va.setDuration(300);
                    // Start the animation.
                    va.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator va;
                    if(tabGridAdapter.getCount() > 10){
                        // Collapsing uses the margin that matches the bar size set in the vehicle
                        // callback: the more_than_10 margin when the grid holds over 10 tabs,
                        // otherwise the standard one.
                        va = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    }else{
                        va = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }

                    va.addUpdateListener(animation -> {
                        tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                        rltTabBar.requestLayout();
                        tabReminderIcon.setImageResource(R.drawable.ic_more_up);
                    });
                    // Set how long to take to do this.
                    va.setDuration(300);
                    // Start the animation.
                    va.start();
                    isTabBarExpanded = false;
                }
                break;
            case "Garage":
            case "Garaje":
                Intent garageIntent = new Intent(getApplicationContext(), Garage.class);
                garageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(garageIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "GloveBox":
            case "Guantera":
                Intent gloveBoxIntent = new Intent(getApplicationContext(), GloveBoxList.class);
                gloveBoxIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(gloveBoxIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Work Orders":
            case "Orden de trabajo":
                Intent workOrderIntent = new Intent(getApplicationContext(), WorkOrderList.class);
                workOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(workOrderIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            default:
                // Any other tab is a custom section. Its section id is saved in the session before
                // ViewTripLog opens, and this screen then finishes.
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent tripLogIntent = new Intent(getApplicationContext(), ViewTripLog.class);
                tripLogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(tripLogIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }


    /*************************************************************
     * Show the list or the empty list popup
     * ************************************************************************/

    private void manageActivityView(int recordCount) {
        // A count of 0 shows the popup and hides the list, and any other count does the reverse.
        // The adapter is notified either way, because every caller has just changed fillUps.
        if (recordCount == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewFillUp.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewFillUp.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }


    /*************************************************************
     * Select Sorting Type
     *************************************************************/
    private void selectSortingType() {
        // Builds the dialog only when none exists. A row tap saves the chosen type and the time of
        // the settings change, re-queries the local store with the new order, and dismisses the
        // dialog. The close icon and any dismissal reset the field, so the next tap builds a fresh
        // dialog.
        if (dialogSelectSortingType == null) {
            dialogSelectSortingType = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectSortingType.getWindow();
            if (window != null) {
                // ARGB value 0 makes the window background fully transparent, so only the layout's
                // own background is drawn.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
            dialogSelectSortingType.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);

            ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);
            ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
            listViewSpinner.setAdapter(new SortingAdapter(this, ActivityType.FUEL, sortingTypeMap));
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position picks a key from a new list of the map's keys. For
                    // example, position 2 selects the third key in the map's iteration order,
                    // which must match the order the SortingAdapter rows were drawn in.
                    SortingType sortingType = (new ArrayList<>(sortingTypeMap.keySet())).get(position);
                    sessionManager.setFuelSortingType(sortingType);
                    sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                    getRecordFromDatabase();
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });
            dialogSelectSortingType.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogSelectSortingType = null;
                }
            });
            dialogSelectSortingType.show();
        }
    }

    /*************************************************************
     * EdittText addTextChangedListener with Override methods
     *************************************************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Every edit re-runs the local query with the new text, so filtering happens in FillUpProvider
     * rather than in the adapter. When the text becomes empty, the clear icon and the soft
     * keyboard are hidden.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // handle EdittText changes here
        getRecordFromDatabase();

        if (s.toString().length() > 0) {
            imgClearEditText.setVisibility(View.VISIBLE);
        } else {
            imgClearEditText.setVisibility(View.GONE);
            hideSoftKeyboard(this);
        }
    }

    /*************************************************************
     * Delete Online and Offline
     *************************************************************/

    private void deleteRecordOffline(final FillUp fillUp) {
        // Offline delete does not remove the stored row. It marks the row DELETED with a rounded
        // current timestamp. Once the update reports back, the row is dropped from the list and
        // the view is recomputed from the remaining count, for example 3 rows becoming 2.
        activityIndicator.show();
        FillUpProvider.updateByLocalId(sessionManager.getUserId(), fillUp, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int result) {
                activityIndicator.dismiss();
                fillUps.remove(fillUp);
                manageActivityView(fillUps.size());
            }
        });
    }

    /**
     * Needs a valid token; without one, nothing happens and no indicator shows. The server is sent
     * the row's cloud id, and the local row is deleted by its local id only when the reply is 200
     * or 5013. Because optInt is used, a missing status_code reads as 0 and falls to the alert
     * branch with empty title and message.
     */
    private void deleteRecordOnline(final FillUp fillUp) {
        if (sessionManager.isOAuthTokenValid()) {
            String oauthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oauthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("fillup_id", String.valueOf(fillUp.getCloudId()));
            params.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();
            requestMaker.postRequest("deleteFillUps", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String response, Map<String, Object> requestInfo) {
                    try {
                        JSONObject jsnobject = new JSONObject(response);
                        int statusCode = jsnobject.optInt("status_code");
                        String title = jsnobject.optString("title");
                        String message = jsnobject.optString("message");

                        if (statusCode == 200 || statusCode == 5013) {
                            FillUpProvider.deleteById(fillUp.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    activityIndicator.dismiss();
                                    fillUps.remove(fillUp);
                                    manageActivityView(fillUps.size());
                                }
                            });
                        }  else if (statusCode == 5012){
                            // Codes 5012, 5011, 4001 and any other code all stop the indicator and
                            // show the server's title and message, and the row stays in the list.
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }else if (statusCode == 5011){
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }else if(statusCode == 4001){
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }else{
                            activityIndicator.dismiss();
                            showAlertMessage(title, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String requestName, Exception exception, Map<String, Object> requestInfo) {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * The confirmation cannot be dismissed by tapping outside it. On confirm, an online device
     * deletes through the server, while offline deletion happens only when hasOfflinePermission
     * allows it. Cancel only closes the dialog.
     */
    private void showRecordDeleteAlert(String title, String message, final FillUp fillUp) {
        AlertDialog.Builder reminderDeleteAlert = new AlertDialog.Builder(this);
        reminderDeleteAlert.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(fillUp);
                        } else {
                            if (hasOfflinePermission(vehicle))
                                deleteRecordOffline(fillUp);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = reminderDeleteAlert.create();
        alert.show();
    }



    //Tab Bar
    @Override
    public void initTabBar() {
        //Tab bar
        rltTabBar = (RelativeLayout)findViewById(R.id.rltTabBar);
        // Keeps the bar's live layout params, which later margin and height changes modify in
        // place. This must run after setContentView so the bar can be found.
        tabBarParams = (RelativeLayout.LayoutParams)rltTabBar.getLayoutParams();

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        // Marks the first tab named Fuel or Combustible, ignoring case, as selected so this
        // screen's tab appears active. Grid taps are then routed to onItemClick.
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Fuel") ||
                    tabItem.getTabName().equalsIgnoreCase("Combustible")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }

        tabGridAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(this);
    }

    /**
     * A badge of 0 leaves the adapter's current badge as it is rather than clearing it. Any other
     * value is set and redrawn.
     */
    private void setReminderBadge(int badgeNumber){
        if(badgeNumber != 0) {
            tabGridAdapter.setReminderBadge(badgeNumber);
            tabGridAdapter.notifyDataSetChanged();
        }
    }

    //Navigation Drawer
    @Override
    public void initNavigationDrawer() {
        // Looks up each drawer view, applies the regular typeface, and wires the click actions;
        // most actions close the drawer first. The vehicle tool items check permissions on the
        // vehicle field at click time, so they use whichever vehicle is loaded by then.
        drawerLayout =  (DrawerLayout)findViewById(R.id.drawerLayout);
        Button btnCloseDrawer    = (Button)findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton)findViewById(R.id.imgBtnCloseDrawer);

        RelativeLayout rltVehicleTools  = (RelativeLayout)findViewById(R.id.rltVehicleTools);
        TextView txtVehicleTools        = (TextView)findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools = (ImageButton)findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools               = (View)findViewById(R.id.dividerVehicleTools);
        LinearLayout lltVehicleTools     = (LinearLayout)findViewById(R.id.lltVehicleTools);

        TextView txtSpendAnalysisReport = (TextView)findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport       = (TextView)findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle     = (TextView)findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator  = (TextView)findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView)findViewById(R.id.txtChangeVehicleMetrics);

        RelativeLayout rltAccountTools = (RelativeLayout)findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact  = (RelativeLayout)findViewById(R.id.rltHelpAndContact);
        ImageButton imgBtnExpandableAccount = (ImageButton)findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools         = (TextView)findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = (View)findViewById(R.id.dividerAccountToolsBottom);
        LinearLayout lltAccountTools     = (LinearLayout)findViewById(R.id.lltAccountTools);

        TextView txtAccessWebPortal   = (TextView)findViewById(R.id.txtAccessWebPortal);
        TextView txtExportAndExcel    = (TextView)findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact          = (TextView)findViewById(R.id.txtHelpContact);
        TextView txtUpgradeAccount    = (TextView)findViewById(R.id.txtUpgradeAccount);

        RelativeLayout rltAppSetting = (RelativeLayout)findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout)findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting  = (TextView)findViewById(R.id.txtAppSetting);

        RelativeLayout rltLogout = (RelativeLayout)findViewById(R.id.rltLogout);
        TextView txtLogout          = (TextView)findViewById(R.id.txtLogout);

        TextView txtShareUsOn                = (TextView)findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton)findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter   = (ImageButton)findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail   = (ImageButton)findViewById(R.id.imgBtnShareOnGmail);

        Typeface mpRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(mpRegular);

        txtVehicleTools.setTypeface(mpRegular);
        txtSpendAnalysisReport.setTypeface(mpRegular);
        txtHistoryReport.setTypeface(mpRegular);
        txtTransferVehicle.setTypeface(mpRegular);
        txtOdometerCalculator.setTypeface(mpRegular);
        txtChangeVehicleMetrics.setTypeface(mpRegular);

        txtAccessWebPortal.setTypeface(mpRegular);
        txtAppSetting.setTypeface(mpRegular);
        txtHelpContact.setTypeface(mpRegular);

        txtAccountTools.setTypeface(mpRegular);
        txtExportAndExcel.setTypeface(mpRegular);
        txtShareUsOn.setTypeface(mpRegular);
        txtUpgradeAccount.setTypeface(mpRegular);

        txtLogout.setTypeface(mpRegular);

        //general related
        RelativeLayout rltHelpAndContactGeneral  = (RelativeLayout)findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral          = (TextView)findViewById(R.id.txtHelpContactGeneral);

        txtHelpContactGeneral.setTypeface(mpRegular);

        //dash board related
        RelativeLayout rltDashBoard   = (RelativeLayout)findViewById(R.id.rltDashBoard);
        RelativeLayout rltLowInventory = (RelativeLayout)findViewById(R.id.rltLowInventory);

        rltDashBoard.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), DashBoard.class));
        });

        rltLowInventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // The inventory screen opens only when the session allows inventory. Otherwise an
            // alert with the inventory message is shown.
            if(sessionManager.isInventoryAllowed()) {
                Intent intent = new Intent(getApplicationContext(), InventoryManagementHome.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }else{
                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            }
        });

        // Logout asks for confirmation first. Only OK calls logOutFromServer, and cancel just
        // closes the dialog.
        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

            AlertDialog.Builder alertMessage = new AlertDialog.Builder(this);
            alertMessage
                    .setTitle(getResources().getString(R.string.alert))
                    .setMessage(getResources().getString(R.string.logout_msz))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            logOutFromServer();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            alertMessage.show();

        });

        //help and contact
        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), GeneralDocuments.class));
            overridePendingTransition(0, 0);
        });

        rltHelpAndContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), GeneralDocuments.class));
            overridePendingTransition(0, 0);
        });

        //closing navigation drawer here
        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));
        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        //vehicle tools options here
        rltVehicleTools.setOnClickListener(view -> {
            // Tapping the header toggles the tools group. GONE becomes VISIBLE with a minus icon
            // and a divider, and any other state returns to GONE with a plus icon.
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

        txtSpendAnalysisReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Both report items need vehicle edit permission and pass the report type and the
            // vehicle's display name. Without that permission, no report screen opens.
            if(hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtHistoryReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if(hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtTransferVehicle.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if(hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            }
        });

        txtOdometerCalculator.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Fleet vehicles open the calculator with either edit or add permission. Otherwise the
            // calculator opens only when hasVehicleEditPermission allows it.
            if(vehicle.getOwnershipType().equals(OwnershipType.FLEET) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            }else if(hasVehicleEditPermission(vehicle)) {
                odometerCalculator(vehicle);
            }
        });

        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Metrics can be changed only on SELF vehicles with edit or add permission. Every
            // other case shows the no-permission alert.
            if(vehicle.getOwnershipType().equals(OwnershipType.SELF) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                changeVehicleMetrics();
            }else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        rltAccountTools.setOnClickListener(view -> {
            // Same toggle as the vehicle tools group, applied to the account tools group, its plus
            // or minus icon, and its bottom divider.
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


        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            accessWebPortal();
        });

        txtExportAndExcel.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            exportExcel(vehicle);
        });

        rltHelpAndContact.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            openHelpAndContact();
        });

        rltUpgradeAccount.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            upgradeAccount();
        });

        rltAppSetting.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), AppSetting.class));
            overridePendingTransition(0, 0);
        });

        // Each share button closes the drawer and then calls its matching share helper.
        imgBtnShareOnFacebook.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnFacebook();
        });
        imgBtnShareOnTwitter.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnTwitter();
        });

        imgBtnShareOnGmail.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnGooglePlus();
        });
    }

    /**
     * Runs the same expand and collapse toggle as the More tab, but collapsing always returns to
     * the standard negative margin, and the arrow icon is set on tabMoreOption.
     */
    private void tabBarHeightController(){
        if(!isTabBarExpanded) {
            ValueAnimator va = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                    rltTabBar.requestLayout();
                    tabMoreOption.setImageResource(R.drawable.ic_more_down);
                }
            });

            // Set how long to take to do this.
            va.setDuration(300);

            // Start the animation.
            va.start();
            isTabBarExpanded = true;
        }else{
            ValueAnimator va = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                    rltTabBar.requestLayout();
                    tabMoreOption.setImageResource(R.drawable.ic_more_up);
                }
            });
            // Set how long to take to do this.
            va.setDuration(300);

            // Start the animation.
            va.start();
            isTabBarExpanded = false;
        }
    }

    /**
     * Public view-click hook with an empty body. Tab selection is handled in onItemClick instead.
     */
    public void onTabClick(View view) {

    }
}
