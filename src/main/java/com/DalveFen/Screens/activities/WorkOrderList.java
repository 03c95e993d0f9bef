/*
 * Shows the work orders of the session's current vehicle as a searchable, sortable list, with a
 * bottom tab bar for the other record screens and a side drawer of vehicle and account tools. In
 * onResume it registers callbacks with VehicleProvider, WorkOrderProvider and RequestMaker. The
 * vehicle callback fills the tab bar and the vehicle field, then loadRecords either posts
 * getAllWorkOrderList to the server or queries the local store. Server replies reach
 * onRequestListener, which dispatches by request name to the parse methods that write into the
 * providers; the providers then deliver lists to workOrderOnDataListCallBack, which rebuilds the
 * shared workOrderList the adapter renders.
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.adapters.WorkOrderAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.enums.WorkOrderStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.providers.WorkOrderProvider;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the header buttons, text watcher for the search field, and
 * item listener for the tab grid. tabGridAdapter, activityIndicator and the has*Permission helpers
 * are not declared here, so they are inherited.
 */
public class WorkOrderList extends BasicListActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener  {

    private static final String TAG = WorkOrderList.class.getCanonicalName();
    //Views
    private TextView txtRecordTitle, txtVehicleName;
    /**
     * Visible only while the search field holds text; afterTextChanged toggles it.
     */
    private ImageView imgClearEditText;
    private DrawerLayout drawerLayout;
    /**
     * rltEmptyListPopup is the empty-state panel shown instead of the list when there are no
     * records or no view permission; rltTabBar is the tab bar whose bottom margin is animated to
     * slide it up and down.
     */
    private RelativeLayout rltEmptyListPopup, rltTabBar;
    private EditText edTxtSearchRecord;
    /**
     * Non-null only while the sort dialog exists; selectSortingType uses the null check to avoid
     * building a second dialog, and every close path sets it back to null.
     */
    private Dialog dialogSelectSortingType;
    /**
     * Shared request sender; this screen's listener is attached in onResume and detached in
     * onDestroy.
     */
    private RequestMaker requestMaker;

    //RecyclerView
    private RecyclerView recyclerViewWorkOrderList;
    /**
     * The exact list instance handed to WorkOrderAdapter, so it is cleared and refilled in place
     * and never replaced. Row positions from the adapter and from the swipe helper index directly
     * into it.
     */
    private List<WorkOrder> workOrderList;
    private WorkOrderAdapter adapter;
    /**
     * Null until setVehicleDataOnView runs from the vehicle callback. The request builders
     * dereference it for the vehicle id, which is why onResume loads the vehicle first when this
     * is null.
     */
    private Vehicle vehicle;
    /**
     * The tab bar's own layout params object; it is mutated in place, and requestLayout applies
     * the change.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * Tracks whether the More tab has slid the bar fully up; flipped in onItemClick as soon as
     * each animation starts.
     */
    private boolean isTabBarExpanded;
    /**
     * Supplies the sort options. The dialog's click handler turns a row position into a key by
     * indexing into keySet order, so the SortingAdapter must list entries in that same order.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getWorkingSortingTypeMap();
    private SessionManager sessionManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cloud id of a work order to open, read from the launching intent; set back to "" once the
     * open has been handled.
     */
    private String notificationCloudId = "";
    /**
     * True while a notification-driven open is pending. It makes loadRecords show the indicator
     * and leave out last_updated_date.
     */
    private boolean isComeFromNotification = false;


    /**
     * Receives the current vehicle after VehicleProvider.getVehicle in onResume and drives the
     * whole screen setup from the first item. It is registered only between onResume and onPause.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> vehicleList, int recordCount) {
            // With an empty result nothing is loaded and only the tab-bar sizing below runs.
            if (vehicleList.size() > 0) {
                Vehicle vehicle = vehicleList.get(0);

                //TAB bar
                List<CustomSections> sectionsList = vehicle.getCustomSectionList();

                // Adds one runtime tab per custom section, all sharing the same icons and colors.
                // The section id is stored on the tab so that the default branch of onItemClick
                // can pass it on.
                for (CustomSections sections : sectionsList) {
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, sections.sectionName, R.drawable.ic_schedule_state, 0xffcd2d2d, 0xff4f4f4f);
                    tabItem.setSectionId(sections.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }
                // Badge
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();

                // Must come before loadRecords, getAssignTo and loadSearchPredictiveText, because
                // those read the vehicle field for the vehicle id.
                setVehicleDataOnView(vehicle);
                loadInventoriesInfo(vehicle);

                //Load Record
                int totalRecord = WorkOrderProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
                loadRecords(totalRecord == 0, true);
                // Three separate searchPredictiveText requests, one per column. Each reply is
                // stored by parseGetAllPredictive under the table and column names echoed in that
                // reply.
                loadSearchPredictiveText("work_order_management", "title");
                loadSearchPredictiveText("work_order_management", "notes");
                loadSearchPredictiveText("work_order_management", "description");
                getAssignTo();
            }
            // With more than 10 tabs the bar gets a taller height and a different hidden bottom
            // margin. The same margin dimension is the collapse target in the More case of
            // onItemClick. This check runs even when the vehicle list was empty.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };

    /**
     * Scratch list reused by the work order callback. It holds the items that are lifted to the
     * top of the list.
     */
    List<WorkOrder> isOverDue = new ArrayList<>();

    /**
     * Receives every work order list the provider loads, from the initial query, search, sorting
     * or a refresh. It reorders the list, fills the shared list and handles a pending notification
     * open.
     */
    OnDataListCallBack<WorkOrder> workOrderOnDataListCallBack = new OnDataListCallBack<WorkOrder>() {

        @Override
        public void onItemListLoad(List<WorkOrder> workOrderList, int recordCount) {
            // Cleared on each call because the field survives between loads.
            isOverDue.clear();
            for (WorkOrder workOrder : workOrderList) {
                // An item is lifted when isOverDue() is true, or when its status is DUE and it has
                // an added date.
                if (workOrder.isOverDue() || (workOrder.getStatus().equals(WorkOrderStatus.DUE) && workOrder.getStrAddedDate() != null))
                    isOverDue.add(workOrder);
            }
          if (isOverDue.size()>0)
          {
              // Orders the lifted items by added date, newest first.
              Collections.sort(isOverDue, new Comparator<WorkOrder>() {
                  @Override
                  public int compare(WorkOrder workOrder, WorkOrder t1) {
                      return Long.compare(workOrder.getStrAddedDate().getTime() , t1.getStrAddedDate().getTime())>0 ? -1 : 1;
                  }
              });

              // Re-sorts the lifted items by cloud id, highest first, so the final order is by
              // cloud id; Collections.sort is stable, so items with equal cloud ids keep the date
              // order. For example, cloud ids 7, 12 and 9 end up as 12, 9, 7.
              Collections.sort(isOverDue, new Comparator<WorkOrder>() {
                  @Override
                  public int compare(WorkOrder chat, WorkOrder chat2) {
                          return Long.compare(chat2.getCloudId() , chat.getCloudId());
                  }
              });
              // The parameter shadows the field, hence the WorkOrderList.this qualifier; the
              // shared list is emptied before it is refilled.
              WorkOrderList.this.workOrderList.clear();
              // CollectionUtils.removeAll returns a new collection of the incoming items that are
              // not in isOverDue, compared with equals, and leaves both arguments unchanged. For
              // example, an incoming [A, B, C] with B overdue becomes [B] followed by [A, C], that
              // is [B, A, C].
              Collection result = CollectionUtils.removeAll(workOrderList, isOverDue);

              WorkOrderList.this.workOrderList.addAll(isOverDue);
              WorkOrderList.this.workOrderList.addAll(result);
          }
          else {
              WorkOrderList.this.workOrderList.clear();
              WorkOrderList.this.workOrderList.addAll(workOrderList);
          }



            // Stops any pull-to-refresh spinner. The empty state follows the provider's
            // recordCount rather than the size of the shared list.
            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(recordCount);

            // In the normal case the assigned-to list is refreshed; otherwise the pending cloud id
            // is looked up in the list just loaded.
            if (!isComeFromNotification && TextUtils.isEmpty(notificationCloudId)) {
                getAssignTo();
            } else {
                WorkOrder order = null;
                // The scan has no break, so if several items match, the last one wins.
                for (WorkOrder workOrder : WorkOrderList.this.workOrderList) {
                    if (workOrder.getCloudId() == Long.parseLong(notificationCloudId)) {
                        order = workOrder;
                    }
                }
                // Not found while online: re-fetch from the server with the flag still set, so
                // parseGetAllWorkOrderList handles the open. Not found while offline: drop the
                // pending open. Found: clear both markers first so that later reloads do not
                // reopen it, then open the detail screen.
                if (order == null && BaseApplication.networkUtility.isNetworkConnected()) {
                    loadRecords(true, true);
                } else if (order == null) {
                    isComeFromNotification = false;
                    notificationCloudId = "";
                } else {
                    isComeFromNotification = false;
                    notificationCloudId = "";
                    Intent intent = new Intent(getApplicationContext() , WorkOrderDetail.class);
                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                    intent.putExtra("KEY_LOCAL_ID", order.getLocalId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(0 , 0);

                }
            }
        }
    };

    /**
     * Handles row taps. Only a whole-row tap does anything; the view and long-press hooks are
     * empty.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {

        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {

            //Clear search field
            edTxtSearchRecord.getText().clear();
            // Clearing the search text fires afterTextChanged, which re-queries the store with
            // empty text, so the full list is shown on return.
            edTxtSearchRecord.clearFocus();

            Intent intent = new Intent(getApplicationContext() , WorkOrderDetail.class);
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            // The position is an index into the shared list, which is the adapter's backing list.
            intent.putExtra("KEY_LOCAL_ID", workOrderList.get(position).getLocalId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0 , 0);

        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }
    };

    //SwipeRefleshLayout
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> loadRecords(true , false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_order_list);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        deleteVehicleFile();
        deleteOriginalVehicleFile();
        // Created before initView because the adapter binds to this instance.
        workOrderList = new ArrayList<>();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();

        // When the key is absent, Bundle.getString yields null; TextUtils.isEmpty treats that the
        // same as the "" default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            notificationCloudId = bundle.getString("KEY_CLOUD_ID");
            isComeFromNotification = bundle.getBoolean("IS_COME_FROM_NOTIFICATION");
        }

        initTabBar();
        initNavigationDrawer();
        initView();
    }

    /**
     * Posts getAssignedTo for the current vehicle. The reply is handled in onRequestListener,
     * which saves defaultAssignedTo in the session and the assignedTo array on the vehicle.
     * Requires a non-null vehicle. With an invalid token only the indicator is dismissed, since no
     * reply will arrive to dismiss it.
     */
    private void getAssignTo() {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));

            requestMaker.postRequest("getAssignedTo", RequestMaker.ResponseType.JSON, null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Toggles between the list and the empty panel. INVISIBLE keeps the hidden view's layout
     * space. It always calls notifyDataSetChanged, so callers that have changed workOrderList rely
     * on this to redraw the rows.
     */
    private void manageActivityView(int recordCount) {
        if (recordCount == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewWorkOrderList.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewWorkOrderList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Callbacks are re-registered on each resume because onPause removes them. On the first resume
     * the vehicle is null and getVehicle leads to vehicleOnDataListCallBack. On later resumes the
     * list reloads directly: locally and without the indicator when records exist, online with the
     * indicator when none do.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        WorkOrderProvider.setProviderCallBack(workOrderOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);

        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            //Load Record
            int totalRecord = WorkOrderProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
            loadRecords(totalRecord == 0, totalRecord == 0);
            loadInventoriesInfo(vehicle);
        }
        recordScreenView();

        // Sets the app icon badge to the total count across all vehicles, or clears it at zero.
        int badgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (badgeCount > 0) {
            BadgeUtils.setBadge(this, badgeCount);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    /**
     * Asks for inventory parts changed since the newest stored inventory date; the reply reaches
     * parseGetAllParts by request name. It is skipped silently when the token is invalid.
     */
    private void loadInventoriesInfo(Vehicle vehicle) {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("last_updated_date", InventoryProvider.getLatestDate(sessionManager.getUserId()));
            requestMaker.postRequest("getInventoryPartsInfo", null, params, null);
        }
    }

    /**
     * Binds the views, fonts, listeners, adapter and swipe-to-delete. It runs from onCreate,
     * before any data arrives.
     */
    @Override
    public void initView() {
        //TextView
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);

        //Button
        ImageButton btnNavigation1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        ImageButton btnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);

        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        ImageButton btnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton btnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);

        //RecyclerView
        recyclerViewWorkOrderList = (RecyclerView) findViewById(R.id.recyclerViewService);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        //Custom Font
        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(typeface);
        txtVehicleName.setTypeface(typeface);
        txtPopUpTitle.setTypeface(typeface);
        txtPopUpMessage.setTypeface(typeface);
        edTxtSearchRecord.setTypeface(typeface);
        edTxtSearchRecord.setTypeface(typeface);

        //Button Click Listener
        btnNavigation1.setOnClickListener(this);
        btnNavigation2.setOnClickListener(this);
        btnAddNewRecord1.setOnClickListener(this);
        btnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        edTxtSearchRecord.addTextChangedListener(this);

        //SwipeRefreshLayout onRefreshListener
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Kept hidden until the first load; manageActivityView decides its visibility after that.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);

        //Text Setup
        txtRecordTitle.setText(getResources().getString(R.string.str_work_rder));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_work_order_record_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.work_adding)));

        recyclerViewWorkOrderList.setHasFixedSize(true);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewWorkOrderList.setLayoutManager(linearLayoutManager);

        adapter = new WorkOrderAdapter(workOrderList);
        recyclerViewWorkOrderList.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);

        recyclerViewWorkOrderList.setLayoutManager(linearLayoutManager);

        adapter = new WorkOrderAdapter(workOrderList);
        recyclerViewWorkOrderList.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);

        //Initialize Swipe helper class.
        new SwipeHelper(this, recyclerViewWorkOrderList) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(
                        getResources().getString(R.string.delete),
                        0,
                        Color.parseColor("#FF0000"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                WorkOrder workOrder = workOrderList.get(pos);
                                // Without delete permission on the vehicle, nothing happens.
                                if (workOrder != null && hasDeletePermission(vehicle)) {
                                    // Both 0 and -1 count as no linked service. A linked record
                                    // gets a three-button dialog: the positive button deletes with
                                    // setBoth(true), which sends delete_linked_service 1; the
                                    // negative button uses setBoth(false); the neutral button only
                                    // closes the dialog.
                                    if (workOrder.getLinked_service_id() != 0 && workOrder.getLinked_service_id() != -1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WorkOrderList.this);

                                        builder.setTitle(getResources().getString(R.string.alert))
                                                .setMessage(getResources().getString(R.string.linked_from_service))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.yes_both),
                                                        new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Linked records are never deleted offline; the
                                                        // offline alert is shown only when
                                                        // hasOfflinePermission returns true.
                                                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                            workOrder.setBoth(true);
                                                            deleteRecordOnline(workOrder);
                                                        } else {
                                                            //Offline Mode.
                                                            if (hasOfflinePermission(vehicle)) {
                                                                showAlertMessage(getResources().getString(R.string.alert),
                                                                        getResources().getString(R.string.you_are_in_offline_mode));
                                                            }
                                                        }
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.unlike),
                                                        new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                                                            workOrder.setBoth(false);
                                                            deleteRecordOnline(workOrder);
                                                        } else {
                                                            //Offline Mode.
                                                            if (hasOfflinePermission(vehicle)) {
                                                                showAlertMessage(getResources().getString(R.string.alert),
                                                                        getResources().getString(R.string.you_are_in_offline_mode));
                                                            }
                                                        }
                                                    }
                                                }).setNeutralButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // The buttons are fetched after show() because AlertDialog
                                        // creates its button views only when it is shown.
                                        AlertDialog alertDialog = builder.create();
                                        //Show Alert
                                        alertDialog.show();

                                        //Change button Properties
                                        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                        Button btnNetural = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                        btnPositive.setTextSize(14);
                                        btnNegative.setTextSize(14);
                                        btnNetural.setTextSize(14);
                                        btnPositive.setAllCaps(false);
                                        btnNegative.setAllCaps(false);
                                        btnNetural.setAllCaps(false);

                                        //Button Alignment
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                        params.gravity = Gravity.CENTER;
                                        btnPositive.setLayoutParams(params);
                                        btnNegative.setLayoutParams(params);
                                        btnNetural.setLayoutParams(params);

                                    } else {
                                        // Unlinked records get a plain confirmation, which, unlike
                                        // the linked case, also allows an offline delete.
                                        showRecordDeleteAlert(getResources().getString(R.string.delete),
                                                getResources().getString(R.string.do_you_want_delete), workOrder);
                                    }
                                }
                            }
                        }));
            }
        };
    }

    /**
     * Confirms a delete. Online it deletes on the server; offline, with offline permission, it
     * marks the record deleted locally. Cancel only dismisses.
     */
    private void showRecordDeleteAlert(String title, String message, final WorkOrder workOrder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(workOrder);
                        } else {
                            //Offline Mode.
                            if (hasOfflinePermission(vehicle)) {
                                deleteRecordOffline(workOrder);
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Marks the local row as DELETED with the rounded current time instead of removing it. In the
     * update callback the item is dropped from the list and the empty state is recomputed; for
     * example, deleting the only row gives a size of 0 and shows the empty panel.
     */
    private void deleteRecordOffline(WorkOrder workOrder) {
        activityIndicator.show();

        WorkOrderProvider.updateByLocalId(sessionManager.getUserId(), workOrder, FileStatus.DELETED , DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int rowId) {
                activityIndicator.dismiss();
                workOrderList.remove(workOrder);
                manageActivityView(workOrderList.size());
            }
        });
    }

    /**
     * Deletes on the server using its own one-off listener rather than onRequestListener. With an
     * invalid token nothing happens and no indicator is shown.
     */
    private void deleteRecordOnline(final WorkOrder workOrder) {
        if (sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("work_order_id", String.valueOf(workOrder.getCloudId()));
            // The delete_linked_service value mirrors isBoth: "1" when true, "0" otherwise.
            if (workOrder.isBoth())
                params.put("delete_linked_service", "1");
            else
                params.put("delete_linked_service", "0");


            activityIndicator.show();

            requestMaker.postRequest("deleteWorkOrder", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String response, Map<String, Object> params) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");

                        // Both 200 and 5013 lead to removing the local row by local id. The row
                        // then leaves the list, the empty state is recomputed and the inventory
                        // info is fetched again for the vehicle.
                        if (statusCode == 200 || statusCode == 5013) {
                            WorkOrderProvider.deleteById(workOrder.getLocalId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean isDeleted) {
                                    activityIndicator.dismiss();
                                    workOrderList.remove(workOrder);
                                    manageActivityView(workOrderList.size());
                                    if (vehicle != null) {
                                        loadInventoriesInfo(vehicle);
                                    }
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
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activityIndicator.dismiss();
                    }
                }

                @Override
                public void onError(String requestName, Exception e, Map<String, Object> params) {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Stores inventory parts from a getInventoryPartsInfo reply. getInt and getString throw when a
     * key is missing, which lands in the catch, so a reply without title or message is ignored
     * even with status 200. Codes other than 200, 4002 and 4001 trigger a local reload of the
     * list.
     */
    private void parseGetAllParts(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            if (statusCode == 200) {
                JSONArray inventoryParts = jsonObject.getJSONArray("inventory_parts");
                // The JSONArray is turned back into text so that Gson can map it onto an
                // InventoryPartsInfo list.
                JsonReader jsonReader = new JsonReader(new StringReader(inventoryParts.toString()));
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The custom adapter is registered for the primitive double type, so it handles
                // the double fields of InventoryPartsInfo.
                gsonBuilder.registerTypeAdapter(double.class, new DoubleTypeAdapter());
                Gson gson = gsonBuilder.create();
                ArrayList<InventoryPartsInfo> inventoryPartsInfoArrayList =
                        gson.fromJson(jsonReader, new TypeToken<ArrayList<InventoryPartsInfo>>() {
                        }.getType());
                InventoryProvider.insertAndUpdate(inventoryPartsInfoArrayList, sessionManager.getUserId(), FileStatus.SYNCED, true);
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
     * Stores suggestion values from a searchPredictiveText reply. The storage key is the reply's
     * column_name, or its custom_id when that is non-empty, each time with the current time. 4001
     * shows the server's title; 5014 shows a local Alert title with the server's message; other
     * codes are ignored.
     */
    private void parseGetAllPredictive(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            String table_name = jsonObject.getString("table_name");
            String column_name = jsonObject.getString("column_name");
            String custom_id = jsonObject.getString("custom_id");

            if (statusCode == 200) {
                JSONArray results = jsonObject.getJSONArray("results");
                if (TextUtils.isEmpty(custom_id))
                    MetaDataProvider.insert(table_name, column_name, toList(results), DateUtility.getCurrentTimeInMillis());
                else
                    MetaDataProvider.insert(table_name, custom_id, toList(results), DateUtility.getCurrentTimeInMillis());


            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else if (statusCode == 5014) {
                showAlertMessage(getResources().getString(R.string.alert),
                        message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the array's strings in order; an empty array gives an empty list.
     */
    private List<String> toList(JSONArray list) throws JSONException {
        List<String> listdata = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            listdata.add(list.getString(i));
        }
        return listdata;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                // Adding is gated three ways: the session's work order management flag, the record
                // limit and add permission. For example, with 50 records allowed and 50 counted,
                // 50 < 50 is false, so upgradeAccount runs instead.
                if (sessionManager.getWorkOrderManagement()) {

                    VehicleProvider.totalRecords(sessionManager.getUserId(), totalRecords -> {
                        // The TOTAL_RECORD_COUNT value must be a boxed Integer for this cast.
                        int totalCount = (int) totalRecords.get("TOTAL_RECORD_COUNT");
                        if (totalCount < sessionManager.getAllowedRecordCount()){
                            if (hasAddPermission(vehicle)) {
                                // Sync is turned on before the add screen opens.
                                sessionManager.setSyncEnable(true);
                                //Clear search field
                                edTxtSearchRecord.getText().clear();
                                edTxtSearchRecord.clearFocus();
                                Intent intent = new Intent(getApplicationContext() , WorkOrderDetail.class);
                                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                overridePendingTransition(0 , 0);
                            }
                        }else {upgradeAccount();}
                    });

                }
                else {showAlertMessage(getString(R.string.alert), getString(R.string.issues_contact_support));}
                break;

            case R.id.imgSorting:
                selectSortingType();
                break;

            // Clearing the text fires afterTextChanged, which reloads the full list.
            case R.id.imgClearEditText:
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;
        }
    }

    /**
     * Builds the content URI for these ids, action and record type, and notifies every observer
     * registered on it.
     */
    private void notifyContentDataChanged(long localId, long vehicleId,
                                          ActionType actionType, RecordType recordType) {
        Uri uri = Utility.getContentUri(localId, vehicleId, actionType, recordType);
        getContentResolver().notifyChange(uri, null);
    }

    /**
     * Handles the getAllWorkOrderList reply. It stores the work orders as SYNCED, updates the
     * vehicle's extra info and announces a vehicle UPDATE. In the normal case it re-queries the
     * store, so the callback receives the list with the current search and sort. Codes other than
     * 200, 4002 and 4001 fall back to a local reload.
     */
    private void parseGetAllWorkOrderList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (statusCode == 200) {
                JSONArray workOrderArray = jsonObject.getJSONArray("work_order");
                List<WorkOrder> workOrderList = JsonParser.getWorkOrders(workOrderArray);
                WorkOrderProvider.insertAndUpdate(workOrderList, sessionManager.getUserId(), FileStatus.SYNCED);

                JSONArray vehicleArray = jsonObject.getJSONArray("vehicle_extra_info");
                VehicleProvider.updateVehicleExtraInfo(vehicleArray, null);
                // Passes the vehicle's local id and cloud vehicle id.
                notifyContentDataChanged(vehicle.getId(), vehicle.getVehicleId(),
                        ActionType.UPDATE, RecordType.VEHICLE);
                if (!isComeFromNotification && TextUtils.isEmpty(notificationCloudId)) {
                    getRecordFromDatabase();
                } else {
                    // In the notification case the match is searched in the server batch just
                    // parsed, not in the shared list, and the list is not re-queried on this path.
                    WorkOrder order = null;
                    for (WorkOrder worders : workOrderList) {
                        if (worders.getCloudId() == Long.parseLong(notificationCloudId)) {
                            order = worders;
                        }
                    }
                    // Both markers are cleared whether or not a match was found, so the open is
                    // tried at most once from here.
                    isComeFromNotification = false;
                    notificationCloudId = "";
                    if (order != null) {
                        // The local id is looked up by cloud id, vehicle and user, because the
                        // matched object was parsed straight from the JSON reply.
                        long id = WorkOrderProvider.getLocalId(order.getCloudId(), order.getVehicleId(),
                                sessionManager.getUserId());
                        Intent intent = new Intent(getApplicationContext(), WorkOrderDetail.class);
                        intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                        intent.putExtra("KEY_LOCAL_ID", id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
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
     * Logs a SCREEN_VIEW analytics event named after this class's simple name.
     */
    @Override
    public void recordScreenView() {
        String screenName = getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This screen stops receiving provider results while paused. The request listener stays
        // attached until onDestroy, so replies that arrive while paused are still parsed.
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        WorkOrderProvider.removeProviderCallBack(workOrderOnDataListCallBack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestMaker.removeRequestListener(onRequestListener);
    }

    /**
     * isOnline chooses a server fetch when connected, or a local query otherwise; offline always
     * falls back to the store. The indicator appears only when the list is empty or a notification
     * open is pending, and only if isShowActivity is true. For example, a pull-to-refresh with 20
     * rows shows no indicator, and the swipe spinner runs until onRequestListener stops it.
     */
    private void loadRecords(boolean isOnline, boolean isShowActivity) {
        Logger.d(TAG, "Load Service Record Called");
        if (isOnline) {

            if (BaseApplication.networkUtility.isNetworkConnected()) {
                if (workOrderList.size() == 0 || isComeFromNotification) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (isShowActivity)
                        activityIndicator.showWithMessage(R.string.msg_getting_work);
                }

                if (sessionManager.isOAuthTokenValid()) {
                    String oAuthToken = sessionManager.getOAuthToken(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("token", oAuthToken);
                    params.put("device_id", sessionManager.getDeviceId());
                    params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    // Sends the newest stored work order date for this vehicle and user, except
                    // while a notification open is pending, when the parameter is left out.
                    if (!isComeFromNotification)
                        params.put("last_updated_date", String.valueOf(WorkOrderProvider.getLatestDate(vehicle.getVehicleId(), sessionManager.getUserId())));
                    requestMaker.postRequest("getAllWorkOrderList", null, params, null);
                } else {
                    // With an invalid token both indicators are cleared and no local reload
                    // follows.
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                //Offline Mode.
                swipeRefreshLayout.setRefreshing(false);
                // Its result is not used; local records load either way.
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();

            }
        } else {
            getRecordFromDatabase();
        }
    }

    /**
     * Queries the store with the current search text and the session's sort type; the results
     * arrive in workOrderOnDataListCallBack. It returns early while the vehicle is null. Without
     * view permission only the empty panel is shown, and the list keeps its current contents.
     */
    private void getRecordFromDatabase() {
        if (vehicle == null) {
            return;
        }
        final String searchText = edTxtSearchRecord.getText().toString();
        if (hasViewPermission(vehicle)) {
            WorkOrderProvider.getRecords(vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(),
                    sessionManager.getWorkOrderSortingType(), searchText);
        } else {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights this screen's tab by matching its English or Spanish name, stopping at the first
     * match.
     */
    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(tabGridAdapter);
        gridview.setOnItemClickListener(this);

        List<TabItem> tabItemList = tabGridAdapter.getTabItemList();
        for (TabItem item : tabItemList) {
            if (item.getTabName().equalsIgnoreCase("Work Orders") ||
                    item.getTabName().equalsIgnoreCase("Orden de trabajo")) {
                tabGridAdapter.selectedObject(item);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the side drawer. Most items close the drawer before acting. Items that use the vehicle
     * read the field at click time, so they depend on it having been loaded.
     */
    @Override
    public void initNavigationDrawer() {

        //DrawerLayout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        //Button
        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);

        //RelativeLayout
        RelativeLayout rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);

        //TextView
        TextView txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools =
                (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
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
        final ImageButton accountExpandButton = imgBtnExpandableAccount;
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);
        final ImageButton vehicleExpandButton = imgBtnExpandableVehicleTools;
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
        final View vehicleToolsDivider = dividerVehicleTools;
        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
        final LinearLayout vehicleToolsLayout = lltVehicleTools;
        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);

        //Button
        TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);
        RelativeLayout rltLowInventory = (RelativeLayout) findViewById(R.id.rltLowInventory);

        //Custom Font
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
        txtHelpContactGeneral.setTypeface(typeface);

        //Navigation Drawer items..
        ((RelativeLayout) findViewById(R.id.rltDashBoard)).setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(intent);
        });


        rltLowInventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (sessionManager.isInventoryAllowed()) {
                startActivity(new Intent(this, InventoryManagementHome.class));
                overridePendingTransition(0, 0);
            } else {
                showAlertMessage(
                        getResources().getString(R.string.alert),
                        getResources().getString(R.string.is_inventory_allowed_msz));
            }

        });


        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, GeneralDocuments.class));
            overridePendingTransition(0, 0);
        });

        rltHelpAndContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(this, GeneralDocuments.class));
            overridePendingTransition(0, 0);
        });

        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        // The section counts as collapsed when the panel is GONE; the click swaps the plus and
        // minus icons and shows or hides the panel and its divider together.
        rltVehicleTools.setOnClickListener(v -> {
            if (vehicleToolsLayout.getVisibility() == View.GONE) {
                vehicleExpandButton.setImageResource(R.drawable.ic_black_minus);
                vehicleToolsLayout.setVisibility(View.VISIBLE);
                vehicleToolsDivider.setVisibility(View.VISIBLE);
            } else {
                vehicleExpandButton.setImageResource(R.drawable.ic_black_plus);
                vehicleToolsLayout.setVisibility(View.GONE);
                vehicleToolsDivider.setVisibility(View.GONE);
            }
        });


        txtSpendAnalysisReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtHistoryReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtTransferVehicle.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        txtOdometerCalculator.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // A FLEET vehicle with edit or add permission opens the calculator directly; any other
            // vehicle falls back to hasVehicleEditPermission.
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            } else {
                if (hasVehicleEditPermission(vehicle)) {
                    odometerCalculator(vehicle);
                }
            }
        });

        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Only a SELF-owned vehicle with edit or add permission can change metrics; every
            // other case does nothing.
            if (vehicle.getOwnershipType().equals(OwnershipType.SELF) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                changeVehicleMetrics();
            }
        });

        // Same toggle as the vehicle tools section, applied to the account tools panel.
        rltAccountTools.setOnClickListener(v -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                accountExpandButton.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                accountExpandButton.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            accessWebPortal();
        });

        txtExportAndExcel.setOnClickListener(v -> {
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
            Intent intent = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // Logs out only after confirmation; Cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.alert))
                    .setMessage(getResources().getString(R.string.logout_msz))
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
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
                    }).show();
        });

        imgBtnShareOnFacebook.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnFacebook();
        });

        imgBtnShareOnTwitter.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnTwitter();
        });

        imgBtnShareOnGmail.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnGooglePlus();
        });
    }

    /**
     * Sets the vehicle field that the request builders and permission checks read, then shows its
     * display name.
     */
    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        this.vehicle = vehicle;
        txtVehicleName.setText(vehicle.getDisplayName());
    }

    /**
     * Dispatches tab taps by display name in English or Spanish; any name that matches no case
     * falls to the default branch as a custom section. A tap on index 4 keeps the search text.
     * Most branches call finish so that switching tabs does not stack screens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }
        // Arrow icon of the tapped cell, swapped by the More animation.
        final ImageView imageView = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        String tabName = tabItem.getTabName();
        switch (tabName) {
            case "Service":
            case "Servicio": {
                Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Fuel":
            case "Combustible": {
                Intent intent = new Intent(getApplicationContext(), FillUpList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Reminders":
            case "Recordatorios": {
                Intent intent = new Intent(getApplicationContext(), ReminderList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            // This screen's own tab does nothing.
            case "Work Orders":
            case "Orden de trabajo":
                break;

            case "GloveBox":
            case "Guantera": {
                Intent intent = new Intent(getApplicationContext(), GloveBoxList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Notes":
            case "Notas": {
                Intent intent = new Intent(getApplicationContext(), NoteList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "Inspections":
            case "Inspecciones": {
                Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            case "More":
            case "M\u00e1s": {
                // Expanding animates bottomMargin from its current value to 0 over 300 ms.
                // Collapsing animates back to the negative margin that matches the tab count,
                // using the larger dimension when there are more than 10 tabs.
                if (!isTabBarExpanded) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            imageView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator valueAnimator;
                    if (tabGridAdapter.getCount() > 10) {
                        valueAnimator =
                                ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        valueAnimator =
                                ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    valueAnimator.addUpdateListener(valueAnimator1 -> {
                        tabBarParams.bottomMargin = (int) valueAnimator1.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imageView.setImageResource(R.drawable.ic_more_up);
                    });
                    valueAnimator.setDuration(300);
                    valueAnimator.start();
                    isTabBarExpanded = false;
                }
                break;
            }

            case "Garage":
            case "Garaje": {
                Intent intent = new Intent(getApplicationContext(), Garage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            }
            default:
                // A custom section tab stores its section id in the session before opening the
                // section screen.
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent intent = new Intent(getApplicationContext(), ViewTripLog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }


    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Every edit re-queries the store with the new text. An empty field hides the clear icon and
     * the keyboard.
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
     * Builds the sort dialog on demand. The null guard stops a second dialog from opening while
     * one exists.
     */
    private void selectSortingType() {
        if (dialogSelectSortingType == null) {
            dialogSelectSortingType = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectSortingType.getWindow();

            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialogSelectSortingType.setCancelable(true);

            TextView txtSpinnerTitle =
                    (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose =
                    (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);

            ListView listViewSpinner =
                    (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
            listViewSpinner.setAdapter(new SortingAdapter(this, ActivityType.WORK_ORDER, sortingTypeMap));

            listViewSpinner.setOnItemClickListener((adapterView, view, position, id) -> {
                // The position is mapped to a key through keySet order. The choice is saved with
                // its update time in the session, then the list is re-queried.
                List<SortingType> serviceSortingType = new ArrayList<>(sortingTypeMap.keySet());
                SortingType sortingType = serviceSortingType.get(position);
                sessionManager.setWorkOrderSortingType(sortingType);
                sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());

                getRecordFromDatabase();
                dialogSelectSortingType.dismiss();
                dialogSelectSortingType = null;
            });

            imgClose.setOnClickListener(v -> {
                dialogSelectSortingType.dismiss();
                dialogSelectSortingType = null;
            });

            // Also covers back-button and outside-tap cancels, since the dialog is cancelable.
            dialogSelectSortingType.setOnDismissListener(dialogInterface -> dialogSelectSortingType = null);

            dialogSelectSortingType.show();
        }
    }

    /**
     * For a vehicle UPDATE it reloads the vehicle, but applies it only if it is still the current
     * one; this compares against the vehicle field, so that field must already be loaded. Losing
     * view permission empties the list; regaining it with an empty list queries again. While
     * visible, any work order or NONE change, whether ADD, UPDATE, DELETE or SORT, reloads
     * locally.
     */
    @Override
    public void onContentDataChanged(long localId, long vehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(localId, vehicleId, actionType, recordType);
        if (vehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(vehicleId, sessionManager.getUserId(), new OnDataListCallBack<Vehicle>() {
                @Override
                public void onItemListLoad(List<Vehicle> itemList, int recordCount) {
                    if (itemList.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                        vehicle = itemList.get(0);
                        sessionManager.setReminderBadge(vehicle.getReminderBadge());
                        sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                        tabGridAdapter.notifyDataSetChanged();

                        if (!hasViewPermission(vehicle)) {
                            workOrderList.clear();
                            adapter.notifyDataSetChanged();
                            rltEmptyListPopup.setVisibility(View.VISIBLE);
                        } else if (workOrderList.isEmpty()) {
                            rltEmptyListPopup.setVisibility(View.GONE);
                            getRecordFromDatabase();
                        }
                    }
                }
            });
        } else if (isVisible() && (recordType == RecordType.WORK_ORDER || recordType == RecordType.NONE)) {
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE ||
                    actionType == ActionType.DELETE) {
                loadRecords(false, false);
            } else if (actionType == ActionType.SORT) {
                loadRecords(false, false);
            }
        }
    }

    /**
     * Asks for suggestion values for one column of a table, but only when connected with a valid
     * token; search_data and custom_id are sent empty.
     */
    private void loadSearchPredictiveText(String table_name, String column_name) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("search_data", "");
            params.put("table_name", table_name);
            params.put("column_name", column_name);
            params.put("custom_id", "");


            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    /**
     * Shared handler for every reply sent without its own listener. It dismisses both indicators
     * before dispatching on the request name, which is matched case-insensitively.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {
        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> params) {
            activityIndicator.dismiss();
            swipeRefreshLayout.setRefreshing(false);

            if (requestName.equalsIgnoreCase("getAllWorkOrderList")) {
                parseGetAllWorkOrderList(response);
            } else if (requestName.equalsIgnoreCase("getInventoryPartsInfo")) {
                parseGetAllParts(response);
            } else if (requestName.equalsIgnoreCase("getAssignedTo")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A missing assignedTo or defaultAssignedTo array throws into the catch, so
                    // nothing is stored.
                    JSONArray assignedTo = jsonObject.getJSONArray("assignedTo");

                    JSONArray defaultAssignedTo = jsonObject.getJSONArray("defaultAssignedTo");

                    // defaultAssignedTo is saved as JSON array text, or as "" when the array is
                    // empty.
                    if (defaultAssignedTo.length() > 0)
                        sessionManager.setDefaultAssignedTo(String.valueOf(defaultAssignedTo));
                    else
                        sessionManager.setDefaultAssignedTo("");

                    // The assignedTo array is saved on the current vehicle's record as JSON text.
                    VehicleProvider.update(vehicle.getVehicleId(), String.valueOf(assignedTo));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestName.equalsIgnoreCase("searchPredictiveText")) {
                parseGetAllPredictive(response);
            }
        }

        @Override
        public void onError(String requestName, Exception e, Map<String, Object> params) {
            swipeRefreshLayout.setRefreshing(false);
            activityIndicator.dismiss();
        }
    };
}
