/*
 * Shows the custom-form records for one vehicle and one custom section, with a tab bar, a
 * navigation drawer, a search box, a sort picker and swipe-to-delete. onResume registers the
 * vehicle, record and request listeners, then either loads the vehicle or decides whether records
 * come from the server or from the local store; onPause removes those listeners. The vehicle
 * callback builds the section tabs, attaches the section's form templates, shows the vehicle and
 * starts loading records. The record callback refills customFormList and toggles the empty-state
 * popup. A server fetch is written into CustomFormDataProvider and then reread, and the sort
 * choice and section id are kept in SessionManager across visits.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.DalveFen.Screens.adapters.CustomFormAdapter;
import com.DalveFen.Screens.adapters.CustomFormSectionAdapter;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFormInputType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingTypeRawValue;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.CustomFormDetails;
import com.DalveFen.Screens.models.CustomFormDisplayableData;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.SortableKeyWithType;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.CustomFormDataProvider;
import com.DalveFen.Screens.providers.CustomFormTemplateProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.CustomFormSorting;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.SwipeHelper;
import com.DalveFen.Screens.support.Utility;
import com.DalveFen.Screens.sync.SyncUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTripLog extends BasicListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private static final String TAG = ServiceList.class.getCanonicalName();
    private DrawerLayout drawerLayout;
    /**
     * Id of the custom section this screen lists. It is read from SessionManager in onCreate and
     * again in onResume, and the vehicle callback compares it with each section to pick the
     * selected tab and customSections.
     */
    private long sectionId;
    private RecyclerView recyclerViewService;
    private CustomFormAdapter adapter;
    private TextView txtPopUpTitle, txtPopUpMessage, txtRecordTitle, txtVehicleName;
    private EditText edTxtSearchRecord;
    private ImageView imgClearEditText;
    private SessionManager sessionManager;
    private RelativeLayout rltEmptyListPopup, rltTabBar;
    /**
     * Backing list for the record adapter and the index space for row taps, swipe deletes and
     * sorting. It is assigned once in onCreate and afterwards only cleared, refilled, reordered or
     * shrunk in place.
     */
    private List<CustomForm> customFormList;
    /**
     * Template chooser built by selectSortingType. It is null whenever no chooser is open, and the
     * next add tap builds a fresh one only in that state.
     */
    private Dialog dialogSelectSortingType;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Vehicle whose records are shown. It stays null until setVehicleDataOnView runs from the
     * vehicle callback, and getRecordFromDatabase returns early while it is null.
     */
    private Vehicle vehicle;
    /**
     * True while the tab bar is pulled up by the More tab. Each More tap flips it as its animation
     * starts.
     */
    private boolean isTabBarExpanded;
    /**
     * Layout params of rltTabBar. The tab bar resize and the More animation change them directly
     * and then call requestLayout to apply them.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    private String displayable;
    private RequestMaker requestMaker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Sort option picker. It stays non-null only while it exists, and it is reset to null on a
     * pick, on the close icon and on dismiss.
     */
    private Dialog mItemDialog;
    /**
     * Tab built for the current section and passed to tabGridAdapter.selectedObject. It stays null
     * until the vehicle callback finds a section whose id equals sectionId.
     */
    private TabItem tabItemGlobal;
    /**
     * Section matching sectionId, with its parsed form templates attached. The add button, the
     * template chooser and the sort option builder all read its template list.
     */
    private CustomSections customSections;

    /**
     * Receives the vehicle requested in onResume. Only the first vehicle in the list is used. An
     * empty list skips everything except the tab bar size check at the end.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> list, int validRecordSize) {

            if (list.size() > 0) {


                Vehicle v = (Vehicle) list.get(0);

                List<CustomSections> customSectionsList = v.getCustomSectionList();

                // Each custom section of the vehicle becomes a runtime tab with the same icons and
                // colours. The section whose id equals sectionId also becomes customSections and
                // tabItemGlobal. If no section matches, both fields keep their previous values,
                // which are null on a first load.
                for (CustomSections customSec : customSectionsList) {

                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSec.sectionName, R.drawable.ic_schedule_state, 0xFFCD2D2D, 0xFF4F4F4F);

                    tabItem.setSectionId(customSec.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);

                    if (customSec.sectionId == sectionId) {
                        customSections = customSec;
                        tabItem.setSectionId(customSec.sectionId);
                        tabItemGlobal = tabItem;
                    }
                }

                if (customSections != null) {
                    // The section's form JSON is looked up by section id and parsed into template
                    // details, which are stored on the section. A JSONException is printed and
                    // leaves the section's details as they were.
                    String customForm = CustomFormTemplateProvider.findFormJson(customSections.sectionId);
                    try {
                        List<CustomFormDetails> customFormDetailsList = JsonParser.getCustomFormDetails(new JSONArray(customForm));
                        customSections.setCustomFormDetails(customFormDetailsList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



                // Badge counts are taken from the loaded vehicle and saved in the session before
                // the tab grid is refreshed.
                sessionManager.setReminderBadge(v.getReminderBadge());
                sessionManager.setWorkOrderBadge(v.getWorkOrderBadge());

                // The selection is set only after every runtime tab has been added. tabItemGlobal
                // can still be null here when no section matched.
                tabGridAdapter.selectedObject(tabItemGlobal);
                tabGridAdapter.notifyDataSetChanged();

                // setVehicleDataOnView must run before loadRecords, because the server path of
                // loadRecords reads vehicle.getVehicleId() for its parameters.
                setVehicleDataOnView(v);
                loadRecords(true, true);



                // A saved sort from an earlier visit is reapplied only when the list already holds
                // records and all three saved values are non-empty: sort type, sort-by key and key
                // name. Otherwise the list keeps the order the store returned.
                if (customFormList.size() != 0 && !TextUtils.isEmpty(sessionManager.getCustomSortType()) &&
                        !TextUtils.isEmpty(sessionManager.getCustomSortBy()) &&
                        !TextUtils.isEmpty(sessionManager.getCustomKeyName())) {
                    applySorting(sessionManager.getCustomSortBy(), sessionManager.getCustomSortType(), sessionManager.getCustomKeyName());
                }

                if (customSections != null) {
                    txtRecordTitle.setText(customSections.sectionName);
                    // Title and empty-state texts are built by joining string resources and the
                    // section name with spaces. For example, the add_your text, the name and the
                    // here text form the popup title. They stay unchanged when no section matched.
                    txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_your) + " " + customSections.sectionName + " " + getResources().getString(R.string.here)));
                    txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.you_can_add_your) + " " + customSections.sectionName + " " + getResources().getString(R.string.here_01) + " " + getResources().getString(R.string.click_the)));
                }
            }


           // With more than 10 tabs, the bar gets the taller height and the larger negative bottom
           // margin. The More tab's collapse animation later returns to this same larger margin.
           if (tabGridAdapter.getCount() > 10) {

                 tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();


            }
        }
    };
   
    /**
     * Result of a local record query. customFormList is emptied and refilled in place, and the
     * refresh spinner is stopped. The empty-state decision uses validRecordSize from the provider,
     * not list.size().
     */
    OnDataListCallBack<CustomForm> customFormOnDataListCallBack = (list, validRecordSize) -> {

        Logger.d(TAG, "Load Custom Record Count: " + list.size() + " Total Valid Items: " + validRecordSize);

        customFormList.clear();
        customFormList.addAll(list);
        swipeRefreshLayout.setRefreshing(false);
        manageActivityView(validRecordSize);
    };
   
    /**
     * Pull-to-refresh forces a server fetch, but passes false so no blocking indicator is shown.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        loadRecords(true, false);

    };
   
    /**
     * Shared request listener, registered in onResume and removed in onPause. Every response or
     * error hides the indicator and the swipe spinner, but only getAllCustomForms responses are
     * parsed; any other request name is ignored here.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> params) {
            
            activityIndicator.dismiss();
            swipeRefreshLayout.setRefreshing(false);

            if (requestName.equalsIgnoreCase("getAllCustomForms")) {
                parseGetAllCustomForm(response);
            }
        }

        @Override
        public void onError(String requestName, Exception e, Map<String, Object> params) {
            
            swipeRefreshLayout.setRefreshing(false);
            activityIndicator.dismiss();
        }
    };
   
    /**
     * On a row tap, the search box is cleared first. ViewTripDetail then opens in VIEW mode for
     * the tapped record's local id with an empty JSON_DATA, and this activity finishes. The
     * position indexes customFormList, the list handed to the adapter.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
            Intent intent = new Intent(getApplicationContext(), ViewTripDetail.class);

            // ActivityMode is an enum, so it travels through the intent as a Serializable extra.
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            intent.putExtra("KEY_LOCAL_ID", customFormList.get(position).getLocalId());
            intent.putExtra("JSON_DATA", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View view) {

        }
    };

    /**
     * Order matters here. The session is fetched before its section id is read, and customFormList
     * must exist before initView passes it to CustomFormAdapter. No records are loaded here;
     * loading starts in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_trip_log);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

       sessionManager = SessionManager.getInstance();

        deleteVehicleFile();

        deleteOriginalVehicleFile();

        // Created before initView runs, because initView builds the adapter around this same list
        // object.
        customFormList = new ArrayList<>();
        requestMaker = RequestMaker.getInstance();

        sectionId = sessionManager.getSectionId();

        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Binds the shared tabGridAdapter to the grid and sends tab taps to onItemClick. tabItemGlobal
     * is still null during onCreate, so the real selection is set later by the vehicle callback.
     */
    @Override
    public void initTabBar() {

        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);

        tabGridAdapter.selectedObject(tabItemGlobal);

        gridView.setOnItemClickListener(this);
    }

    /**
     * Binds every drawer entry. Each entry that navigates or runs an action closes the drawer
     * first. The Vehicle Tools and Account Tools headers only expand or collapse their sub-lists.
     * Handlers that use vehicle read the field at tap time, so they act on the vehicle last passed
     * to setVehicleDataOnView.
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
        ImageButton accountToggleButton = imgBtnExpandableAccount;
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);

        TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);

        ImageButton vehicleToolsToggleButton = imgBtnExpandableVehicleTools;
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
        View vehicleToolsDividerCopy = dividerVehicleTools;

        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
        LinearLayout vehicleToolsLayout = lltVehicleTools;

        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);

        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);


        TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);

        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        Typeface myriadTypeFace = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(myriadTypeFace);
        txtVehicleTools.setTypeface(myriadTypeFace);
        txtSpendAnalysisReport.setTypeface(myriadTypeFace);
        txtHistoryReport.setTypeface(myriadTypeFace);
        txtTransferVehicle.setTypeface(myriadTypeFace);
        txtOdometerCalculator.setTypeface(myriadTypeFace);
        txtChangeVehicleMetrics.setTypeface(myriadTypeFace);
        txtAccessWebPortal.setTypeface(myriadTypeFace);
        txtAppSetting.setTypeface(myriadTypeFace);
        txtHelpContact.setTypeface(myriadTypeFace);
        txtAccountTools.setTypeface(myriadTypeFace);
        txtExportAndExcel.setTypeface(myriadTypeFace);
        txtShareUsOn.setTypeface(myriadTypeFace);
        txtUpgradeAccount.setTypeface(myriadTypeFace);
        txtLogout.setTypeface(myriadTypeFace);


        RelativeLayout rltDashBoard = (RelativeLayout) findViewById(R.id.rltDashBoard);

        RelativeLayout rltLowInventory = (RelativeLayout) findViewById(R.id.rltLowInventory);
        // Inventory opens only when the session allows it. Otherwise an alert with the
        // is_inventory_allowed_msz text is shown instead.
        rltLowInventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

            if (sessionManager.isInventoryAllowed()) {
                Intent inv = new Intent(getApplicationContext(), InventoryManagementHome.class);
                startActivity(inv);
                overridePendingTransition(0, 0);
            } else {

                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            }


        });


        rltDashBoard.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent dboard = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(dboard);


        });


        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);

        txtHelpContactGeneral.setTypeface(myriadTypeFace);
        // The text and its surrounding row both open GeneralDocuments, so a tap on either one
        // reaches the same screen.
        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent open = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(open);
            overridePendingTransition(0, 0);
        });


        rltHelpAndContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent open = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(open);
            overridePendingTransition(0, 0);
        });


        imgBtnCloseDrawer.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

        });

        btnCloseDrawer.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

        });


        // Toggles the Vehicle Tools sub-list. From GONE it shows the list and its divider and
        // switches to the minus icon; from any other state it hides both and switches to the plus
        // icon.
        rltVehicleTools.setOnClickListener(view -> {
            if (vehicleToolsLayout.getVisibility() == View.GONE) {
                vehicleToolsToggleButton.setImageResource(R.drawable.ic_black_minus);
                vehicleToolsLayout.setVisibility(View.VISIBLE);
                vehicleToolsDividerCopy.setVisibility(View.VISIBLE);
            } else {
                vehicleToolsToggleButton.setImageResource(R.drawable.ic_black_plus);
                vehicleToolsLayout.setVisibility(View.GONE);
                vehicleToolsDividerCopy.setVisibility(View.GONE);
            }
        });

        // Both report entries open ReportGenerator with a report type string and the vehicle's
        // display name. They do so only when hasVehicleEditPermission allows it.
        txtSpendAnalysisReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

            if (hasVehicleEditPermission(vehicle)) {

                Intent report = new Intent(getApplicationContext(), ReportGenerator.class);
                report.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                report.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(report);
            }
        });

        txtHistoryReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent report = new Intent(getApplicationContext(), ReportGenerator.class);
                report.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                report.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(report);
            }
        });

        txtTransferVehicle.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            }
        });

        // A FLEET vehicle with edit or add permission opens the calculator directly. Every other
        // case is decided by hasVehicleEditPermission.
        txtOdometerCalculator.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)
                    && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            } else if (hasVehicleEditPermission(vehicle)) {
                odometerCalculator(vehicle);
            }
        });


        // Metrics can be changed only for a SELF-owned vehicle with edit or add permission. Every
        // other combination shows the no-permission alert.
        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.SELF)) {
                if (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd()) {
                    changeVehicleMetrics();
                } else {
                    showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                }
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });


        // Same expand and collapse toggle as Vehicle Tools, applied to the Account Tools sub-list
        // and its bottom divider.
        rltAccountTools.setOnClickListener(view -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                accountToggleButton.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                accountToggleButton.setImageResource(R.drawable.ic_black_plus);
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
            Intent setting = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(setting);
            overridePendingTransition(0, 0);
        });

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

        // Logout asks for confirmation first. Only the OK button calls logOutFromServer; Cancel
        // just dismisses the dialog.
        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            new AlertDialog.Builder(ViewTripLog.this).setTitle(getResources().getString(R.string.alert)).setMessage(getResources().getString(R.string.logout_msz)).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    logOutFromServer();
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();


        });
    }

    /**
     * Stores the vehicle used by every later permission check, request and local query, and shows
     * its display name in the header.
     */
    @Override
    public void setVehicleDataOnView(Vehicle vehiclePassed) {

        vehicle = vehiclePassed;
        txtVehicleName.setText(vehicle.getDisplayName());
    }

    /**
     * When recordCount is 0, the empty-state popup is shown and the list hidden; otherwise the
     * reverse. The adapter is refreshed in both cases. Callers pass either the provider's valid
     * record count or customFormList.size() after a delete.
     */
    private void manageActivityView(int recordCount) {

        if (recordCount == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewService.setVisibility(View.INVISIBLE);

        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewService.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes each registration made in onResume, so these listeners are attached only between
     * onResume and onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        CustomFormDataProvider.removeProviderCallBack(customFormOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    /**
     * With forceLoad true and a network, the server is asked for getAllCustomForms. With forceLoad
     * true and no network, the spinner stops and the local store is read. With forceLoad false,
     * only the local store is read. For example, onResume with no local records calls (true,
     * true), and pull-to-refresh calls (true, false).
     */
    private void loadRecords(boolean forceLoad, boolean showIndicator) {

        if (forceLoad) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // With an empty list, the swipe spinner is stopped and replaced by the blocking
                // indicator if showIndicator is set. With records already shown, only the swipe
                // spinner keeps running.
                if (customFormList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (showIndicator)
                        activityIndicator.showWithMessage(R.string.msg_getting_all_custom_forms);
                }
                // Without a valid OAuth token no request is made. Both progress views are closed
                // and the list is left as it is.
                if (sessionManager.isOAuthTokenValid()) {
                    String token = sessionManager.getOAuthToken(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("device_id", sessionManager.getDeviceId());
                    params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    params.put("section_id", String.valueOf(sessionManager.getSectionId()));
                    // last_updated_date is the latest date the local store reports for this
                    // vehicle and user. The section id is read fresh from the session, not from
                    // the sectionId field.
                    params.put("last_updated_date", String.valueOf(CustomFormDataProvider.getLatestDate(vehicle.getVehicleId(), sessionManager.getUserId())));
                    requestMaker.postRequest("getAllCustomForms", null, params, null);
                } else {
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else
            getRecordFromDatabase();
    }

    /**
     * Queries the local store for this vehicle and the session's section, filtered by the current
     * search text. It passes null in the callback slot; the activity's listener for this provider
     * is customFormOnDataListCallBack, registered in onResume. Without view permission no query
     * runs and only the empty popup is shown, leaving any rows already listed.
     */
    private void getRecordFromDatabase() {

        if (vehicle == null)
            return;
        String searchString = edTxtSearchRecord.getText().toString();
        if (hasViewPermission(vehicle)) {
            CustomFormDataProvider.getRecords(vehicle.getVehicleId(), sessionManager.getSectionId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), null, searchString);
        } else {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
        }
    }

    /*** PARSE ALL RECORD RESPONSE***/
    private void parseGetAllCustomForm(String responseString) {

        try {
            JSONObject responseJson = new JSONObject(responseString);

            // getInt and getString throw when status_code, title or message is missing. The catch
            // below prints the error, and no further action is taken.
            int statusCode = responseJson.getInt("status_code");
            String title = responseJson.getString("title");
            String message = responseJson.getString("message");

            // On 200, forms are stored as SYNCED and the list is reread from the local store. On
            // 4001 and 4002, the server's title and message are shown. Any other code falls back
            // to local records; for example, 500 behaves like loadRecords(false, false).
            if (statusCode == 200) {

                JSONArray customFormsJsonArray = responseJson.getJSONArray("custom_forms");
                List<CustomForm> forms = JsonParser.getCustomFormes(customFormsJsonArray);
                CustomFormDataProvider.insertAndUpdate(forms, sessionManager.getUserId(), FileStatus.SYNCED);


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
     * Turns the session's sync flag on. onResume calls it before SyncUtils.TriggerRefresh.
     */
    private void setAllSyncEnable() {
        sessionManager.setSyncEnable(true);
    }

    /**
     * sectionId is re-read because a custom tab tap may have stored a new one before restarting
     * this screen. Listeners are registered before any load starts. Without a vehicle, the vehicle
     * is loaded and the vehicle callback continues. With a vehicle, the server is asked only when
     * the section has no local records: a count of 0 gives loadRecords(true, true), and 3 gives
     * loadRecords(false, false).
     */
    @Override
    protected void onResume() {
        super.onResume();

       sectionId = sessionManager.getSectionId();

        setAllSyncEnable();
        SyncUtils.TriggerRefresh();
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        CustomFormDataProvider.setProviderCallBack(customFormOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);

        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            int recordCount = CustomFormDataProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId(), sectionId);
            loadRecords(recordCount == 0, (recordCount == 0));
        }
        recordScreenView();
        // The launcher badge shows the total badge count across all vehicles, and is cleared when
        // that total is 0 or less.
        int totalBadge = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (totalBadge > 0) {
            BadgeUtils.setBadge(this, totalBadge);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    /**
     * Logs a Firebase SCREEN_VIEW event named after this class's simple name.
     */
    @Override
    public void recordScreenView() {
        String screenName = this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Binds the header, search, sort and add controls to this activity's handlers, wires the
     * recycler to customFormList, and attaches swipe-to-delete. Both navigation buttons and both
     * add buttons share one case each in onClick.
     */
    @Override
    public void initView() {
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        ImageButton imgBtnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);
        recyclerViewService = (RecyclerView) findViewById(R.id.recyclerViewService);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        ImageButton imgBtnNavigation1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        ImageButton imgBtnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(typeface);
        txtVehicleName.setTypeface(typeface);
        txtPopUpTitle.setTypeface(typeface);
        txtPopUpMessage.setTypeface(typeface);
        edTxtSearchRecord.setTypeface(typeface);
        edTxtSearchRecord.setTypeface(typeface);

        imgBtnNavigation1.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        rltEmptyListPopup.setVisibility(View.INVISIBLE);
        recyclerViewService.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewService.setLayoutManager(mLayoutManager);
        adapter = new CustomFormAdapter(customFormList);
        recyclerViewService.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);


        // Each swiped row gets one red Delete underlay button.
        SwipeHelper swipeHelper = new SwipeHelper(this, recyclerViewService) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {



                /*** DELETE BUTTON***/
                underlayButtons.add(new UnderlayButton(getResources().getString(R.string.delete), 0, Color.parseColor("#FF0000"), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {

                        // pos indexes customFormList. A delete needs hasDeletePermission and then
                        // passes through a confirmation dialog.
                        CustomForm customForm = customFormList.get(pos);
                        if (customForm != null) {

                            if (hasDeletePermission(vehicle)) {
                                showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), customForm);
                            }
                        }
                    }
                }));


            }
        };
    }

    /***
     * SHOW DELETE ALERT***/

    private void showRecordDeleteAlert(String title, String message, CustomForm finalCustomForm) {

        // The dialog cannot be cancelled with back or an outside tap, so the user must press
        // Delete or Cancel. Delete goes to the server when online; offline, it becomes a local
        // delete only if hasOfflinePermission allows it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    deleteRecordOnline(finalCustomForm);
                } else {
                    if (hasOfflinePermission(vehicle)) {
                        deleteRecordOffline(finalCustomForm);
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /*** DELETE THE RECORD OFFLINE **/
    private void deleteRecordOffline(CustomForm customForm) {

        activityIndicator.show();
        // An offline delete keeps the stored row but marks it FileStatus.DELETED with the current
        // rounded time. The callback then drops the form from the list whatever updatedRow holds.
        CustomFormDataProvider.updateByLocalId(sessionManager.getUserId(), customForm, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int updatedRow) {
                activityIndicator.dismiss();
                customFormList.remove(customForm);
                manageActivityView(customFormList.size());
            }
        });


    }

    /*** DELETE THE RECORD ONLINE **/

    private void deleteRecordOnline(CustomForm customForm) {

        // The online delete runs only with a valid token; otherwise the call does nothing. It uses
        // its own listener, so the shared onRequestListener plays no part.
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            // The server identifies the record by its cloud id, which string concatenation turns
            // into text.
            params.put("custom_form_id", "" + customForm.getCloudId());
            params.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();

            requestMaker.postRequest("deleteCustomForms", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String response, Map<String, Object> params) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int statusCode = jsonObj.optInt("status_code");
                        String title = jsonObj.optString("title");
                        String message = jsonObj.optString("message");

                        // Codes 200 and 5013 both delete the local row by local id, then remove
                        // the list entry. Codes 5011, 5012 and 4001 show the server's message. Any
                        // other code only hides the indicator. Every branch, including a parse
                        // failure, dismisses the indicator.
                        if (statusCode == 200 || statusCode == 5013) {

                            CustomFormDataProvider.deleteById(customForm.getLocalId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean isDeleted) {
                                    activityIndicator.dismiss();
                                    customFormList.remove(customForm);
                                    manageActivityView(customFormList.size());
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

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:

                drawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                try {

                    // With exactly one template, the account record limit is checked and
                    // ViewTripDetail opens in ADD mode with that template's JSON. Any other count,
                    // including zero, opens the template chooser. If customSections is still null,
                    // the exception is caught and printed and the tap does nothing.
                    if (customSections.getCustomFormDetails().size() == 1) {

                        VehicleProvider.totalRecords(sessionManager.getUserId(), countData -> {

                            int totalRecordCount = (Integer) countData.get("TOTAL_RECORD_COUNT");

                            // Adding is allowed only while the total is below the allowed count.
                            // For example, 49 of 50 proceeds, while 50 of 50 calls upgradeAccount.
                            // Without add permission nothing opens.
                            if (totalRecordCount < sessionManager.getAllowedRecordCount()) {

                                if (hasAddPermission(vehicle)) {
                                    // This single-template path turns sync on, while the chooser
                                    // path in selectSortingType turns it off before opening the
                                    // same screen.
                                    sessionManager.setSyncEnable(true);
                                    edTxtSearchRecord.getText().clear();
                                    edTxtSearchRecord.clearFocus();
                                    Intent intent = new Intent(getApplicationContext(), ViewTripDetail.class);
                                    intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                    intent.putExtra("JSON_DATA", customSections.getCustomFormDetails().get(0).formJsonData);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            } else {
                                upgradeAccount();
                            }
                        });


                    } else {
                        selectSortingType();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }


                break;



            // Clearing the text also fires afterTextChanged, which reruns the local query and
            // hides the clear icon.
            case R.id.imgClearEditText:
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;

            case R.id.imgSorting:

                // Sort options are gathered only when records are listed. Each form_data entry in
                // every section of every template yields one or two options. For example,
                // sorting_type Both with sorting_key Cost yields Cost (Ascending) and Cost
                // (Descending), both pointing at that entry's key_name.
                if (customFormList.size() != 0) {

                    String form;
                    List<CustomFormSorting> customFormSortingList = new ArrayList<>();
                    try {

                        for (CustomFormDetails data : customSections.getCustomFormDetails()) {

                            form = data.formJsonData;

                            JSONObject jsonRootObject = new JSONObject(form);
                            JSONArray jsonArray = jsonRootObject.getJSONArray("sections");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                JSONArray formData = jsonObject.getJSONArray("form_data");

                                for (int j = 0; j < formData.length(); j++) {
                                    JSONObject customFormObject = formData.getJSONObject(j);

                                    // getString throws when any of these keys is absent, so the
                                    // catch below ends collection at that entry and keeps the
                                    // options gathered so far.
                                    String sortingType = customFormObject.getString("sorting_type");
                                    String sortingKey = customFormObject.getString("sorting_key");
                                    String keyName = customFormObject.getString("key_name");

                                    // An entry is skipped unless both sorting_type and sorting_key
                                    // are non-empty.
                                    if (TextUtils.isEmpty(sortingType) && TextUtils.isEmpty(sortingKey)) {

                                        continue;
                                    }

                                    if (TextUtils.isEmpty(sortingType) || TextUtils.isEmpty(sortingKey)) {
                                        continue;
                                    }

                                    SortingTypeRawValue sortingTypeRawValue = SortingTypeRawValue.getValueOf(sortingType);

                                    switch (sortingTypeRawValue) {

                                        case ASC:

                                            customFormSortingList.add(new CustomFormSorting(sortingKey, new SortableKeyWithType(sortingKey + " (Ascending)", keyName)));
                                            break;
                                        case DESC:
                                            customFormSortingList.add(new CustomFormSorting(sortingKey, new SortableKeyWithType(sortingKey + " (Descending)", keyName)));
                                            break;
                                        case Both:
                                            customFormSortingList.add(new CustomFormSorting(sortingKey, new SortableKeyWithType(sortingKey + " (Ascending)", keyName)));
                                            customFormSortingList.add(new CustomFormSorting(sortingKey, new SortableKeyWithType(sortingKey + " (Descending)", keyName)));
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A picker that already exists is simply shown again; the options just built
                    // are used only when mItemDialog is null.
                    if (mItemDialog != null) {
                        mItemDialog.show();
                    } else {
                        openItemPickerDialog(sessionManager.getCustomSelection(), "", customFormSortingList);
                    }

                }
                break;
        }
    }

    public void onTabClick(View v) {

        switch (v.getId()) {
            case R.id.gridview:
                break;
        }
    }

    /**
     * Tabs are matched by display name in English or Spanish. Each fixed tab opens its list screen
     * without animation and finishes this one. Any other name counts as a custom section tab. For
     * every position except 4, the search text is cleared first.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        if (position != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }

        // The tab's tabReminder image is captured so the More animation can swap its arrow icon.
        final ImageView imageView = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);



        switch (tabItem.getTabName()) {

            case "Garage":
            case "Garaje": {

                Intent garage = new Intent(getApplicationContext(), Garage.class);
                garage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(garage);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "Reminders":
            case "Recordatorios": {

                Intent r = new Intent(getApplicationContext(), ReminderList.class);
                r.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(r);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "Service":
            case "Servicio": {

                Intent s = new Intent(getApplicationContext(), ServiceList.class);
                s.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(s);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "Inspections":
            case "Inspecciones": {

                Intent i = new Intent(getApplicationContext(), InspectionListt.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "Fuel":
            case "Combustible": {

                Intent f = new Intent(getApplicationContext(), FillUpList.class);
                f.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(f);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "GloveBox":
            case "Guantera": {

                Intent g = new Intent(getApplicationContext(), GloveBoxList.class);
                g.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(g);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "More":
            case "M\u00e1s": {

                // Expanding animates bottomMargin from its current value to 0 over 300 ms.
                // Collapsing animates it back to the negative margin dimension, using the larger
                // one when the grid has more than 10 tabs. The flag flips as soon as the animation
                // starts, not when it ends.
                if (!isTabBarExpanded) {
                    ValueAnimator animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            // The More icon is set on every frame: the down arrow while expanding,
                            // the up arrow while collapsing.
                            imageView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    animator.setDuration(300);
                    animator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator animator;
                    if (tabGridAdapter.getCount() > 10)
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    else
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));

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

            case "Work Orders":
            case "Orden de trabajo": {

                Intent service = new Intent(getApplicationContext(), WorkOrderList.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(service);
                overridePendingTransition(0, 0);
                finish();
                break;
            }

            case "Notes":
            case "Notas": {

                Intent service = new Intent(getApplicationContext(), NoteList.class);
                service.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(service);
                overridePendingTransition(0, 0);
                finish();
                break;
            }


            // A custom section tab stores its id as the session's section and restarts this
            // activity with the same intent, so onCreate and onResume rebuild the screen for the
            // new section. Tapping the section already shown does nothing.
            default:
                if (sessionManager.getSectionId() != tabItem.getSectionId()) {
                    sessionManager.setSectionId(tabItem.getSectionId());
                    finish();
                    startActivity(getIntent());
                }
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
     * Every edit reruns the local query with the new text. The clear icon shows for non-empty
     * text; empty text hides it and the soft keyboard.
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
     * Builds a chooser listing the current section's form templates, but only if none is open.
     * Picking one applies the same record limit and add permission checks as the single-template
     * path, then opens ViewTripDetail in ADD mode with the chosen template's JSON. The field is
     * reset to null on a pick, on close and on dismiss, so the next call builds a fresh chooser.
     */
    private void selectSortingType() {

        if (dialogSelectSortingType == null) {

            dialogSelectSortingType = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectSortingType.getWindow();
            if (window != null)
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSelectSortingType.setCancelable(true);

            TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);

            ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
            CustomFormSectionAdapter customFormSectionAdapter = new CustomFormSectionAdapter(this, customSections.getCustomFormDetails());
            listViewSpinner.setAdapter(customFormSectionAdapter);
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long l) {
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;

                    VehicleProvider.totalRecords(sessionManager.getUserId(), countData -> {

                        int totalRecordCount = (Integer) countData.get("TOTAL_RECORD_COUNT");

                        if (totalRecordCount < sessionManager.getAllowedRecordCount()) {

                            if (hasAddPermission(vehicle)) {
                                sessionManager.setSyncEnable(false);
                                edTxtSearchRecord.getText().clear();
                                edTxtSearchRecord.clearFocus();

                                Intent intent = new Intent(getApplicationContext(), ViewTripDetail.class);
                                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                // The template is looked up by the tapped position in
                                // getCustomFormDetails, the same list the chooser's adapter was
                                // given.
                                intent.putExtra("JSON_DATA", customSections.getCustomFormDetails().get(position).formJsonData);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        } else {
                            upgradeAccount();
                        }
                    });
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });

            dialogSelectSortingType.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogSelectSortingType = null;
                }
            });
            dialogSelectSortingType.show();
        }
    }

    /**
     * A vehicle update reloads that vehicle and applies it only if it is the one shown here. An
     * add, update or delete of a custom form, or of record type NONE, rereads the local records
     * while the screen is visible.
     */
    @Override
    public void onContentDataChanged(long id, long localId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(id, localId, actionType, recordType);

        if (localId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(localId, sessionManager.getUserId(), new OnDataListCallBack<Vehicle>() {
                @Override
                public void onItemListLoad(List<Vehicle> list, int validRecordSize) {
                    // The shown vehicle is matched by comparing its vehicle id with the event's
                    // localId. Losing view permission empties the list and shows the popup.
                    // Keeping permission with an empty list hides the popup and queries again.
                    if (list.size() > 0 && vehicle.getVehicleId() == localId) {
                        vehicle = list.get(0);
                        sessionManager.setReminderBadge(vehicle.getReminderBadge());
                        sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                        tabGridAdapter.notifyDataSetChanged();
                        if (!hasViewPermission(vehicle)) {
                            customFormList.clear();
                            adapter.notifyDataSetChanged();
                            rltEmptyListPopup.setVisibility(View.VISIBLE);
                        } else {
                            if (customFormList.isEmpty()) {
                                rltEmptyListPopup.setVisibility(View.GONE);
                                getRecordFromDatabase();
                            }
                        }
                    }
                }
            });
        } else if (isVisible() && (recordType == RecordType.CUSTOM_FORM || recordType == RecordType.NONE)) {
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE || actionType == ActionType.DELETE) {
                loadRecords(false, false);
            }
        }
    }

    /***
     * SHOW SORTING LIST**/
    private void openItemPickerDialog(String selectedLanguageKey, String massage, final List<CustomFormSorting> customFormSortingList) {

        if (mItemDialog == null) {

            mItemDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mItemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mItemDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mItemDialog.getWindow();
            if (window != null)
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The soft keyboard is kept hidden while the picker is open.
            mItemDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mItemDialog.setCancelable(true);

            TextView txtSpinnerTitle = (TextView) mItemDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mItemDialog.findViewById(R.id.imgClose);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(massage);

            ListView listViewSpinner = (ListView) mItemDialog.findViewById(R.id.listViewSpinner);
            final List<String> keys = new ArrayList<>();
            for (CustomFormSorting customForm : customFormSortingList) {
                keys.add(customForm.getSortableKeyWithType().getKey());
            }
            if (keys.size() != 0) {
                PickerAdapter adapter = new PickerAdapter(getApplicationContext(), selectedLanguageKey, keys);
                listViewSpinner.setAdapter(adapter);
                listViewSpinner.setOnItemClickListener((adapterView, view, i, l) -> {

                    // Every option whose label equals the tapped label is applied in turn, so with
                    // duplicate labels the last match decides the order. A label containing
                    // Ascending maps to ASC and one containing Descending maps to DSC, and that
                    // label is saved as the current selection.
                    for (CustomFormSorting customForm : customFormSortingList) {

                        if (customForm.getSortableKeyWithType().getKey().equals(keys.get(i))) {

                            String sortBy = customForm.getSortBy();
                            SortableKeyWithType sortableKeyWithType = customForm.getSortableKeyWithType();

                            if (sortableKeyWithType.getKey().contains("Ascending")) {
                                sessionManager.setCustomSelection(keys.get(i));
                                applySorting(sortBy, "ASC", sortableKeyWithType.getKeyName());
                            } else if (sortableKeyWithType.getKey().contains("Descending")) {
                                sessionManager.setCustomSelection(keys.get(i));
                                applySorting(sortBy, "DSC", sortableKeyWithType.getKeyName());
                            }
                        }
                    }

                    // The picker closes after every tap, even when no matching label contained
                    // Ascending or Descending.
                    mItemDialog.dismiss();
                    mItemDialog = null;
                });
                imgClose.setOnClickListener(v -> {
                    mItemDialog.dismiss();
                    mItemDialog = null;
                });
                mItemDialog.setOnDismissListener(dialog -> mItemDialog = null);
                mItemDialog.show();
            } else {
                mItemDialog = null;
            }
        }
    }

    /*** APPLY THE SORTING ***/
    private void applySorting(String sortType, String ASC_DESC, String keyName) {

        // The key name, direction and sort-by value are saved first, so the vehicle callback can
        // reapply them on a later visit even when no record has the key. The sort then runs over
        // each form's displayable data items whose keyName matches, ignoring case, and the forms
        // are reordered to follow it.
        sessionManager.setCustomKeyName(keyName);
        sessionManager.setCustomSortType(ASC_DESC);
        sessionManager.setCustomSortBy(sortType);

        List<CustomFormDisplayableData> customFormDisplayableDataList = new ArrayList<>();

        for (CustomForm customForm : customFormList) {

            for (CustomFormDisplayableData data : customForm.getCustomFormDisplayableData()) {
                if (data.keyName.equalsIgnoreCase(keyName)) {
                    customFormDisplayableDataList.add(data);
                }
            }
        }

        if (customFormDisplayableDataList.size() > 0) {
            CustomFormDisplayableData data = customFormDisplayableDataList.get(0);
            // The comparator is chosen from the input type of the first matching item only.
            // valueOf needs the exact enum constant name, and a type without a case below leaves
            // the items in collection order.
            CustomFormInputType customFormInputType = CustomFormInputType.valueOf(data.inputType);

            // Null values become empty strings, so the text comparators below never receive null.
            for (CustomFormDisplayableData customFormDisplayableData : customFormDisplayableDataList) {
                if (customFormDisplayableData.getValue() == null)
                    customFormDisplayableData.setValue("");
            }

            switch (customFormInputType) {

                // Text-like types compare case-insensitively, and DSC swaps the operands. A
                // direction other than ASC or DSC leaves the items in collection order.
                case TEXT_AREA:

                    if (ASC_DESC.equalsIgnoreCase("ASC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {
                                return lhs.getValue().compareToIgnoreCase(rhs.getValue());
                            }
                        });
                    } else if (ASC_DESC.equalsIgnoreCase("DSC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {
                                return rhs.getValue().compareToIgnoreCase(lhs.getValue());
                            }
                        });
                    }
                    break;


                case NUMBER:


                    if (ASC_DESC.equalsIgnoreCase("ASC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {

                                // Empty values are written back as 0 into the items themselves,
                                // then both sides compare as doubles. For example, 9.5 sorts
                                // before 10, where text order would put 10 first.
                                if (TextUtils.isEmpty(lhs.getValue())) {
                                    lhs.setValue("0");
                                }

                                if (TextUtils.isEmpty(rhs.getValue())) {
                                    rhs.setValue("0");
                                }


                                Double o1 =  Double.valueOf(lhs.getValue());
                                Double o2 =  Double.valueOf(rhs.getValue());

                                return  o1.compareTo(o2);
                            }
                        });
                    } else if (ASC_DESC.equalsIgnoreCase("DSC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {

                                if (TextUtils.isEmpty(lhs.getValue())) {
                                    lhs.setValue("0");
                                }

                                if (TextUtils.isEmpty(rhs.getValue())) {
                                    rhs.setValue("0");
                                }


                                Double o1 =  Double.valueOf(rhs.getValue());
                                Double o2 =  Double.valueOf(lhs.getValue());



                                return  o1.compareTo(o2);
                            }
                        });
                    }
                    break;



                case DATE:


                    if (ASC_DESC.equalsIgnoreCase("ASC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {

                                try {

                                    // Values are parsed with the MMM dd, yyyy pattern. Any failure
                                    // is printed and makes the pair compare as equal.
                                    Date leftdate = DateUtility.formatDate("MMM dd, yyyy", lhs.getValue());
                                    Date rightdate = DateUtility.formatDate("MMM dd, yyyy", rhs.getValue());

                                    return Long.compare(leftdate.getTime(), rightdate.getTime());


                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                    } else if (ASC_DESC.equalsIgnoreCase("DSC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {
                                try {

                                    Date date1 = DateUtility.formatDate("MMM dd, yyyy", lhs.getValue());
                                    Date date2 = DateUtility.formatDate("MMM dd, yyyy", rhs.getValue());

                                    return Long.compare(date2.getTime(), date1.getTime());


                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                    }
                    break;

                case TIME:



                    if (ASC_DESC.equalsIgnoreCase("ASC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {

                                try {

                                    // Times are parsed as hh:mm a, so 09:30 PM sorts after 11:00
                                    // AM. A ParseException makes the pair compare as equal.
                                    return new SimpleDateFormat("hh:mm a").parse(lhs.getValue()).compareTo(new SimpleDateFormat("hh:mm a").parse(rhs.getValue()));
                                } catch (ParseException e) {
                                    return 0;
                                }
                            }
                        });
                    } else if (ASC_DESC.equalsIgnoreCase("DSC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {

                                try {

                                    return new SimpleDateFormat("hh:mm a").parse(rhs.getValue()).compareTo(new SimpleDateFormat("hh:mm a").parse(lhs.getValue()));
                                } catch (ParseException e) {
                                    return 0;
                                }
                            }
                        });
                    }
                    break;


                case TEXT:

                case AUTO_FILL:

                case DROP_DOWN:


                    if (ASC_DESC.equalsIgnoreCase("ASC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {
                                return lhs.getValue().compareToIgnoreCase(rhs.getValue());
                            }
                        });
                    } else if (ASC_DESC.equalsIgnoreCase("DSC")) {
                        Collections.sort(customFormDisplayableDataList, new Comparator<CustomFormDisplayableData>() {
                            @Override
                            public int compare(CustomFormDisplayableData lhs, CustomFormDisplayableData rhs) {
                                return rhs.getValue().compareToIgnoreCase(lhs.getValue());
                            }
                        });
                    }
                    break;
            }
            // Reorders customFormList to follow the sorted items. For each item in turn, the form
            // whose data contains it, matched by the item's equals, is swapped into the next slot.
            // For example, forms [A, B, C] with items sorted [c, a, b]: C goes to slot 0 giving
            // [C, B, A], then A to slot 1 giving [C, A, B], then B stays in slot 2.
            int swap = 0;
            for (CustomFormDisplayableData customFormDisplayableData : customFormDisplayableDataList) {
                for (CustomForm customForm : customFormList) {

                    if (customForm.getCustomFormDisplayableData().contains(customFormDisplayableData)) {
                        int i = customFormList.indexOf(customForm);
                        Collections.swap(customFormList, swap, i);
                        swap++;
                    }
                }
            }
            // Only this branch refreshes the adapter. When no form has the key, nothing is
            // reordered or redrawn, though the choice is still saved.
            adapter.notifyDataSetChanged();
        }
    }
}
