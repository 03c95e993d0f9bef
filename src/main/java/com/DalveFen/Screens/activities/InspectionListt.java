/*
 * Shows one vehicle's inspection records in a list the user can search, sort and swipe to delete,
 * and wires the tab bar and navigation drawer that BasicListActivity provides. Records reach the
 * screen in two stages: a "getAllInspection" or "getInspectionTemplateList" request goes out
 * through the shared RequestMaker, and its handler parses the JSON and stores it through the
 * providers. getRecordFromDatabase then asks InspectionProvider for rows, which arrive later in
 * inspectionDataOnDataListCallBack and refill inspectionDataList in place. The vehicle field is
 * filled by VehicleProvider's callback or setVehicleDataOnView, and most loading paths dereference
 * it, so onResume either loads at once for a known vehicle or first reloads the vehicle and
 * continues from its callback. Provider callbacks and the request listener are registered in
 * onResume and removed in onPause, so responses are handled only while the screen is in the
 * foreground.
 */
package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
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
import com.DalveFen.Screens.adapters.InspectionAdapter;
import com.DalveFen.Screens.adapters.InspectionFormAdapterString;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnInspectionTemplateListener;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.InspectionData;
import com.DalveFen.Screens.models.InspectionFormString;
import com.DalveFen.Screens.models.InspectionsFormDetails;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.InspectionTemplateProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.MyFcmListenerService;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionListt extends BasicListActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener, OnInspectionTemplateListener {

    // Widgets
    private   TextView txtRecordTitle, txtVehicleName,txtInspection,txtIfAny;
    private View dividerView01, dividerView03;
    private LinearLayout lltVehicleTools, lltAccountTools;
    private ImageButton imgBtnNavigation2, imgBtnExpandableCollapse, imgBtnAccountExpandableCollapse;
    private ImageButton imgBtnLogout, imgBtnAddNewRecord2, imgBtnAddVehicle, imgBtnClose;
    private Button btnClose;
    private ImageView imgClearEditText, imgSorting, addIcon,drawerIcon;
    private EditText edTxtSearchRecord;
    private RelativeLayout rltEmptyListPopup, rltSetting, rltAccountTools, rltVehicleTools, rltTabBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtVehicleTools, txtSpendAnalysisReport, txtHistoryReport, txtTransferVehicle,
            txtOdometerCalculator, txtChangeVehicleMetrics, txtUpgradeAccount;
    private TextView txtSetting,txtAccountTools, txtExportAndExcel, txtAccessWebPortal, txtHelpContact;
    /**
     * Layout params of rltTabBar, captured in initTabBar; the More-tab animation and the resize
     * for more than 10 tabs change its bottomMargin and height directly and then request a new
     * layout.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    private TextView txtFuelTracker, txtLogout, txtShareUsOn, txtTabInspection;
    private DrawerLayout drawerLayout;
    private ImageButton tabMoreOption, tabInspection;
    /**
     * Sorting and form picker dialogs; null means none is showing, and each open method builds a
     * fresh dialog only in that case.
     */
    private Dialog dialogSelectSortingType;
    private Dialog dialogSelectForm;
    /**
     * isTabBarExpanded records whether the More tab has slid the bar up. vehicleTools and
     * accountTools start false and flip on each click in onClick, where true means the next click
     * expands the section.
     */
    private boolean isTabBarExpanded, vehicleTools, accountTools;
    private ActivityIndicator activityIndicator;

    /**
     * Backing list for InspectionAdapter. The adapter is given this same instance, so the list is
     * cleared and refilled in place, never reassigned, and every change is followed by
     * notifyDataSetChanged.
     */
    private List<InspectionData> inspectionDataList;
    private InspectionAdapter adapter;
    private RecyclerView inspectionRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Form templates for the current vehicle, each an id and a name, refilled in place with clear
     * and add. With more than one entry the add button opens a picker; with exactly one it opens
     * that form directly; with none the add path passes the record-count check and then does
     * nothing.
     */
    private final List<InspectionFormString> inspectionFormValue = new ArrayList<>();

    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private Permission permission;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The sorting dialog turns a tapped row position into a SortingType by copying this map's key
     * set into a list, so the rows shown must follow the key set's iteration order.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getInspectionSortingMap();
    private static final String CALL_PHONE_RATIONALE_MESSAGE = "Call is needed";

    private Vehicle vehicle;
    /**
     * Filled from launch extras when the screen is opened from a notification. These two values
     * force a full server fetch without last_updated_date. After the next list load they open the
     * matching record and are reset, so this happens once per launch.
     */
    private String notificationCloudId  = "";
    private boolean isComeFromNotification  = false;

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_listt);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        requestMaker = RequestMaker.getInstance();
        sessionManager = SessionManager.getInstance();
        permission = new Permission();
        deleteVehicleFile();
        deleteOriginalVehicleFile();

        inspectionDataList = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Without extras the defaults stay in place. Bundle.getString returns null when the key is
        // absent, which replaces the empty default; the later check uses TextUtils.isEmpty, which
        // treats null as empty.
        if (bundle != null) {
            notificationCloudId =   bundle.getString("KEY_CLOUD_ID");
            isComeFromNotification =   bundle.getBoolean("IS_COME_FROM_NOTIFICATION");
        }

        // initView runs after initNavigationDrawer, so where both bind a click listener to the
        // same view, the one set in initView is the one that stays.
        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    public void initView() {
        txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        Typeface myriadProRegularTypeFace = Utility.getMyriadProRegular(getApplicationContext());

        // The indicator is created hidden; loadRecords, deleteRecordOnline and deleteRecordOffline
        // show it, and the response and callback paths dismiss it.
        activityIndicator = new ActivityIndicator(this);
        activityIndicator.dismiss();
        inspectionRecyclerView = (RecyclerView) findViewById(R.id.inspectionRecyclerView);
        edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        txtInspection = (TextView) findViewById(R.id.txtRecordTitle);
        txtIfAny = (TextView) findViewById(R.id.txtVehicleName);
        drawerIcon = (ImageView) findViewById(R.id.imgBtnNavigation1);

        // Empty list popup texts
        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rltSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        addIcon = (ImageView) findViewById(R.id.imgBtnAddNewRecord1);
        // Menu Expandable Divider View
        dividerView01 = (View) findViewById(R.id.dividerVehicleTools);
        dividerView03 = (View) findViewById(R.id.dividerAccountToolsBottom);

        imgBtnAddVehicle = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);
        imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        imgBtnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        imgBtnClose = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);
        btnClose = (Button) findViewById(R.id.btnCloseDrawer);
        imgSorting = (ImageView) findViewById(R.id.imgSorting);

        // Drawer expandable layout
        imgBtnExpandableCollapse = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        imgBtnAccountExpandableCollapse = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);

        lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);
        rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);

        imgBtnLogout = (ImageButton) findViewById(R.id.imgBtnLogout);

        // Drawer menu list
        txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);
        txtSpendAnalysisReport = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        txtHistoryReport = (TextView) findViewById(R.id.txtHistoryReport);
        txtTransferVehicle = (TextView) findViewById(R.id.txtTransferVehicle);
        txtOdometerCalculator = (TextView) findViewById(R.id.txtOdometerCalculator);
        txtChangeVehicleMetrics = (TextView) findViewById(R.id.txtChangeVehicleMetrics);
        txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
        txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);
        txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);
        txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
        txtSetting = (TextView) findViewById(R.id.txtAppSetting);
        txtLogout = (TextView) findViewById(R.id.txtLogout);
        txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);

        // Every edit in the search box reaches afterTextChanged, which queries the local database
        // again with the new keyword.
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        txtInspection.setTypeface(myriadProRegularTypeFace);
        txtPopUpTitle.setTypeface(myriadProRegularTypeFace);
        txtPopUpMessage.setTypeface(myriadProRegularTypeFace);
        txtIfAny.setTypeface(myriadProRegularTypeFace);
        txtLogout.setTypeface(myriadProRegularTypeFace);
        txtChangeVehicleMetrics.setTypeface(myriadProRegularTypeFace);
        txtSetting.setTypeface(myriadProRegularTypeFace);
        btnClose.setTypeface(myriadProRegularTypeFace);
        txtAccessWebPortal.setTypeface(myriadProRegularTypeFace);
        txtExportAndExcel.setTypeface(myriadProRegularTypeFace);
        txtAccountTools.setTypeface(myriadProRegularTypeFace);
        txtHelpContact.setTypeface(myriadProRegularTypeFace);
        txtUpgradeAccount.setTypeface(myriadProRegularTypeFace);
        txtOdometerCalculator.setTypeface(myriadProRegularTypeFace);
        txtTransferVehicle.setTypeface(myriadProRegularTypeFace);
        txtHistoryReport.setTypeface(myriadProRegularTypeFace);
        txtSpendAnalysisReport.setTypeface(myriadProRegularTypeFace);
        txtVehicleTools.setTypeface(myriadProRegularTypeFace);
        txtVehicleName.setTypeface(myriadProRegularTypeFace);

        // setOnClickListener replaces any listener already on a view. Views bound here that
        // initNavigationDrawer also bound, such as rltVehicleTools, rltAccountTools, rltAppSetting
        // and the two close buttons, are therefore handled by onClick below.
        drawerIcon.setOnClickListener(this);
        lltVehicleTools.setOnClickListener(this);
        imgBtnAccountExpandableCollapse.setOnClickListener(this);
        imgBtnExpandableCollapse.setOnClickListener(this);
        lltAccountTools.setOnClickListener(this);
        imgBtnClose.setOnClickListener(this);
        rltSetting.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        rltVehicleTools.setOnClickListener(this);
        rltAccountTools.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);

        // Stays INVISIBLE until manageActivityView or a permission check decides the list is empty
        // or may not be viewed.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);
        txtRecordTitle.setText(getResources().getString(R.string.str_inspection));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_inspection_record_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.anything_add_inspecion)));
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // so adapter updates skip re-measuring the view.
        inspectionRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        inspectionRecyclerView.setLayoutManager(layoutManager);
        // The adapter holds inspectionDataList itself, so sorting and refilling that list followed
        // by notifyDataSetChanged is what updates the rows.
        adapter = new InspectionAdapter(inspectionDataList, this);
        inspectionRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);
        // Adds one delete button under each swiped row; the button's arguments other than the
        // label are passed straight to SwipeHelper.
        new SwipeHelper(this, inspectionRecyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(getResources().getString(R.string.delete), 0, -3330771,
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // pos indexes inspectionDataList, which is the list the adapter
                                // displays. The session-wide delete permission is checked first
                                // and an alert is shown when it is 0. The vehicle-level
                                // hasDeletePermission check must then pass before the confirmation
                                // dialog opens.
                                final InspectionData fillUp = inspectionDataList.get(pos);
                                if (fillUp != null) {
                                    if (sessionManager.getDeleteInspectionPermission() == 0) {
                                        showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                                        return;
                                    }
                                    if (hasDeletePermission(vehicle)) {
                                        showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete) ,fillUp);
                                    }
                                }
                            }
                        }
                ));
            }
        };
    }

    /**
     * Confirmation dialog that cannot be cancelled by tapping outside. On confirm it deletes
     * through the server when the network is up; offline it marks the record deleted locally, but
     * only if hasOfflinePermission allows that for this vehicle.
     */
    private void showRecordDeleteAlert(String deleteButtonTittle, String alertTitle, final InspectionData fillUp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(deleteButtonTittle).setMessage(alertTitle)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(fillUp);
                        } else {
                            if (hasOfflinePermission(vehicle)) {
                                deleteRecordOffline(fillUp);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offline delete keeps the stored row and updates it to FileStatus.DELETED with the current
     * rounded time. The callback ignores updatedCount and always removes the item from the visible
     * list, then refreshes the empty state.
     */
    private void deleteRecordOffline(final InspectionData fillUp) {
        activityIndicator.show();
        InspectionProvider.updateByLocalId(sessionManager.getUserId(), fillUp, FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
            @Override
            public void onResult(int updatedCount) {
                activityIndicator.dismiss();
                inspectionDataList.remove(fillUp);
                manageActivityView(inspectionDataList.size());
            }
        });
    }


    /**
     * Server delete, sent only when the OAuth token is valid; otherwise nothing happens and no
     * indicator is shown. The parameters are the token, the device id, the vehicle's id, the
     * record's cloud id and the language. It uses its own listener, so the shared
     * onRequestListener never sees this response.
     */
    private void deleteRecordOnline(final InspectionData inspectionData) {
        if (sessionManager.isOAuthTokenValid()) {
            String accessToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", accessToken);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("inspection_id",  String.valueOf(inspectionData.getCloudId()));
            params.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();
            requestMaker.postRequest("deleteInspection", RequestMaker.ResponseType.JSON, null, params, null, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String responseData, Map<String, Object> optionalParams) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");
                        // Codes 200 and 5013 both remove the local row for good, by local id, and
                        // then drop it from the visible list. 5011, 5012 and 4001 show the
                        // server's title and message. Any other code only hides the indicator and
                        // leaves the record in place.
                        if (statusCode == 200 || statusCode == 5013) {
                            InspectionProvider.deleteById(inspectionData.getLocalId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                @Override
                                public void onResult(boolean succes) {
                                    activityIndicator.dismiss();
                                    inspectionDataList.remove(inspectionData);
                                    manageActivityView(inspectionDataList.size());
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
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        activityIndicator.dismiss();

                    }
                }

                @Override
                public void onError(String requestName, Exception exception, Map<String, Object> optionalParams) {
                    activityIndicator.dismiss();

                }
            });
        }
    }

    @Override
    public void initTabBar() {
        tabBarParams = (RelativeLayout.LayoutParams) (rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar)).getLayoutParams();
        GridView tabBarGridView = (GridView) findViewById(R.id.gridview);
        tabBarGridView.setAdapter(tabGridAdapter);
        List<TabItem> tabItemList = tabGridAdapter.getTabItemList();
        for (TabItem tabItem: tabItemList) {
            if (tabItem.getTabName().equalsIgnoreCase("Inspections") || tabItem.getTabName().equalsIgnoreCase("Inspecciones")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
        tabBarGridView.setOnItemClickListener(this);
    }

    @Override
    public void initNavigationDrawer() {
        RelativeLayout rltDashBoard = (RelativeLayout) findViewById(R.id.rltDashBoard);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Drawer back layout
        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);

        // Expandable layout
        RelativeLayout rltVehicleToolsNav = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        TextView txtVehicleToolsNav = (TextView) findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools = (View) findViewById(R.id.dividerVehicleTools);
        final LinearLayout lltVehicleToolsNav = (LinearLayout) findViewById(R.id.lltVehicleTools);

        final TextView txtSpendAnalysisReportNav = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReportNav = (TextView) findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicleNav = (TextView) findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculatorNav = (TextView) findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetricsNav = (TextView) findViewById(R.id.txtChangeVehicleMetrics);

        final RelativeLayout rltAccountToolsNav = (RelativeLayout) findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
        final ImageButton imgBtnExpandableAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountToolsNav = (TextView) findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = (View) findViewById(R.id.dividerAccountToolsBottom);
        final LinearLayout lltAccountToolsNav = (LinearLayout) findViewById(R.id.lltAccountTools);

        TextView txtAccessWebPortalNav = (TextView) findViewById(R.id.txtAccessWebPortal);
        final ImageButton accountToggleButton = imgBtnExpandableAccount;
        final View vehicleDivider = dividerVehicleTools;

        TextView txtExportAndExcelNav = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContactNav = (TextView) findViewById(R.id.txtHelpContact);
        final ImageButton vehicleToggleButton = imgBtnExpandableVehicleTools;
        TextView txtUpgradeAccountNav = (TextView) findViewById(R.id.txtUpgradeAccount);

        RelativeLayout rltAppSettingNav = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSettingNav = (TextView) findViewById(R.id.txtAppSetting);
        final LinearLayout vehicleToolsLayout = lltVehicleToolsNav;

        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogoutNav = (TextView) findViewById(R.id.txtLogout);

        TextView txtShareUsOnNav = (TextView) findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        Typeface myriadProRegularTypeFace = Utility.getMyriadProRegular(getApplicationContext());

        // Dash Board
        rltDashBoard.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent dashBoardIntent = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(dashBoardIntent);
        });

        RelativeLayout rltLowInventory = (RelativeLayout) findViewById(R.id.rltLowInventory);

        // Inventory management opens only when the session allows inventory; otherwise an alert is
        // shown, and the drawer is closed in both cases.
        rltLowInventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (sessionManager.isInventoryAllowed()) {
                Intent accountToolsIntent = new Intent(getApplicationContext(), InventoryManagementHome.class);
                startActivity(accountToolsIntent);
                overridePendingTransition(0, 0);
            } else {
                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            }
        });

        btnCloseDrawer.setTypeface(myriadProRegularTypeFace);
        txtVehicleToolsNav.setTypeface(myriadProRegularTypeFace);
        txtSpendAnalysisReportNav.setTypeface(myriadProRegularTypeFace);
        txtHistoryReportNav.setTypeface(myriadProRegularTypeFace);
        txtTransferVehicleNav.setTypeface(myriadProRegularTypeFace);
        txtOdometerCalculatorNav.setTypeface(myriadProRegularTypeFace);
        txtChangeVehicleMetricsNav.setTypeface(myriadProRegularTypeFace);
        txtAccessWebPortalNav.setTypeface(myriadProRegularTypeFace);
        txtAppSettingNav.setTypeface(myriadProRegularTypeFace);
        txtHelpContactNav.setTypeface(myriadProRegularTypeFace);
        txtAccountToolsNav.setTypeface(myriadProRegularTypeFace);
        txtExportAndExcelNav.setTypeface(myriadProRegularTypeFace);
        txtShareUsOnNav.setTypeface(myriadProRegularTypeFace);
        txtUpgradeAccountNav.setTypeface(myriadProRegularTypeFace);
        txtLogoutNav.setTypeface(myriadProRegularTypeFace);

        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);
        txtHelpContactGeneral.setTypeface(myriadProRegularTypeFace);
        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent generalIntent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(generalIntent);
            overridePendingTransition(0, 0);
        });

        // Unlike the handler on the text label above, this row's handler leaves the drawer open
        // while it starts GeneralDocuments.
        rltHelpAndContactGeneral.setOnClickListener(view -> {
            Intent generalIntent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(generalIntent);
            overridePendingTransition(0, 0);
        });

        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        rltVehicleToolsNav.setOnClickListener(view -> {
            if (vehicleToolsLayout.getVisibility() == View.GONE) {
                vehicleToggleButton.setImageResource(R.drawable.ic_black_minus);
                vehicleToolsLayout.setVisibility(View.VISIBLE);
                vehicleDivider.setVisibility(View.VISIBLE);
            } else {
                vehicleToggleButton.setImageResource(R.drawable.ic_black_plus);
                vehicleToolsLayout.setVisibility(View.GONE);
                vehicleDivider.setVisibility(View.GONE);
            }
        });

        // Both report entries need hasVehicleEditPermission and pass the report type and the
        // vehicle's display name. When the check fails, nothing else happens here, with no alert.
        txtSpendAnalysisReportNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent reportGeneratorIntent = new Intent(getApplicationContext(), ReportGenerator.class);
                reportGeneratorIntent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                reportGeneratorIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(reportGeneratorIntent);
            }
        });

        txtHistoryReportNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent reportGeneratorIntent = new Intent(getApplicationContext(), ReportGenerator.class);
                reportGeneratorIntent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                reportGeneratorIntent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(reportGeneratorIntent);
            }
        });

        // Unlike the report entries, transfer shows an explicit no-permission alert when
        // hasVehicleEditPermission fails.
        txtTransferVehicleNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        txtOdometerCalculatorNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            } else {
                odometerCalculator(vehicle);
            }
        });

        // Changing metrics is offered only for a SELF-owned vehicle whose permission allows
        // editing or adding; a fleet vehicle always gets the no-permission alert.
        txtChangeVehicleMetricsNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.SELF) && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                changeVehicleMetrics();
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        rltAccountToolsNav.setOnClickListener(view -> {
            if (lltAccountToolsNav.getVisibility() == View.GONE) {
                accountToggleButton.setImageResource(R.drawable.ic_black_minus);
                lltAccountToolsNav.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                accountToggleButton.setImageResource(R.drawable.ic_black_plus);
                lltAccountToolsNav.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

        txtAccessWebPortalNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            accessWebPortal();
        });

        txtExportAndExcelNav.setOnClickListener(view -> {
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

        rltAppSettingNav.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent appSettingIntent = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(appSettingIntent);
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

        // Logout asks for confirmation first; OK dismisses the dialog and then calls
        // logOutFromServer.
        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            new AlertDialog.Builder(InspectionListt.this)
                    .setTitle(getResources().getString(R.string.alert))
                    .setMessage(getResources().getString(R.string.logout_msz))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            logOutFromServer();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        });
    }

    @Override
    public void setVehicleDataOnView(Vehicle vehicle){
        this.vehicle = vehicle;
        txtVehicleName.setText(vehicle.getDisplayName());
        if (isComeFromNotification){
            loadRecords(true, true);
        }else{
            loadRecords(InspectionProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId()) == 0, true);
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
                // The add gates run in order: a session add permission of 0 shows the
                // no-permission alert, a session that disallows inspections shows the
                // contact-support alert, and a failed vehicle-level hasAddPermission shows the
                // plans alert from showAlert.
                if (sessionManager.getAddInspectionPermission() == 0) {
                    showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
                } else if (!sessionManager.getInspectionAllowed()) {
                    showAlertMessage(getString(R.string.alert), getString(R.string.issues_contact_support));
                } else if (hasAddPermission(vehicle)) {
                    if (inspectionFormValue.size() > 1) {
                        selectForm();
                    } else {
                        // The record limit is checked before a form opens: TOTAL_RECORD_COUNT must
                        // be strictly below the allowed count. For example, with 100 allowed, a
                        // total of 99 proceeds and a total of 100 opens upgradeAccount instead.
                        VehicleProvider.totalRecords(sessionManager.getUserId(), vehicleData -> {

                            if (((Integer) vehicleData.get("TOTAL_RECORD_COUNT")) < sessionManager.getAllowedRecordCount()) {
                                if (hasAddPermission(vehicle)) {
                                    sessionManager.setSyncEnable(true);
                                    // Clearing the search text fires afterTextChanged, which
                                    // restores the full list and hides the keyboard before the
                                    // next screen opens.
                                    edTxtSearchRecord.getText().clear();
                                    edTxtSearchRecord.clearFocus();

                                    if (inspectionFormValue.size() > 0) {
                                        String formName = inspectionFormValue.get(0).getTemplateName();

                                        HashMap<String, String> itemMap = new HashMap<>();
                                        // setAllFieldInData is given the template id as text and
                                        // is expected to fill itemMap. The "keyJson" entry is read
                                        // back and passed on as the form JSON, and it is null if
                                        // the provider did not set it.
                                        InspectionTemplateProvider.setAllFieldInData(itemMap,     inspectionFormValue.get(0).getFormTemplateId()+"");
                                        String jsonValue = (String) itemMap.get("keyJson");
                                        long formTemplateId = inspectionFormValue.get(0).getFormTemplateId();
                                        Intent inspectionDetailIntent = new Intent(getApplicationContext(), InspectionDetailes.class);
                                        inspectionDetailIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                        inspectionDetailIntent.putExtra("KEY_INSPECTION_JSON_DATA", jsonValue);
                                        inspectionDetailIntent.putExtra("KEY_INSPECTION_TEMPLATE_ID", formTemplateId);
                                        inspectionDetailIntent.putExtra("INSPECTION_FORM_NAME", formName);
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is
                                        // built with the application context, and the same flag is
                                        // used for every InspectionDetailes launch in this class.
                                        inspectionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(inspectionDetailIntent);
                                        overridePendingTransition(0, 0);
                                    }
                                }
                            } else {
                                upgradeAccount();
                            }
                        });
                    }
                } else {
                    showAlert();
                }
                break;
            case R.id.imgClearEditText:
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;
            case R.id.imgSorting:
                selectSortingType();
                break;
            case R.id.rltAppSetting:
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent appSettingIntent = new Intent(getApplicationContext(), AppSetting.class);
                startActivity(appSettingIntent);
                break;
            case R.id.rltAccountTools:
            case R.id.imgBtnExpandableAccount:
                // accountTools is true when the section is collapsed, so this branch expands it by
                // showing the minus icon, the tool list and the bottom divider, then flips the
                // flag.
                if (accountTools) {
                    imgBtnAccountExpandableCollapse.setImageResource(R.drawable.ic_black_minus);
                    lltAccountTools.setVisibility(View.VISIBLE);
                    dividerView03.setVisibility(View.VISIBLE);
                    accountTools = false;
                } else {
                    imgBtnAccountExpandableCollapse.setImageResource(R.drawable.ic_black_plus);
                    lltAccountTools.setVisibility(View.GONE);
                    dividerView03.setVisibility(View.GONE);
                    accountTools = true;
                }
                break;
            case R.id.rltVehicleTools:
            case R.id.imgBtnExpandableVehicleTools:
                // Same toggle as the account section, driving the vehicle tools list and its
                // divider through the vehicleTools flag.
                if (vehicleTools) {
                    imgBtnExpandableCollapse.setImageResource(R.drawable.ic_black_minus);
                    lltVehicleTools.setVisibility(View.VISIBLE);
                    dividerView01.setVisibility(View.VISIBLE);
                    vehicleTools = false;
                } else {
                    imgBtnExpandableCollapse.setImageResource(R.drawable.ic_black_plus);
                    lltVehicleTools.setVisibility(View.GONE);
                    dividerView01.setVisibility(View.GONE);
                    vehicleTools = true;
                }

                break;
            // These close and logout views only close the drawer here; the logout confirmation is
            // bound to rltLogout in initNavigationDrawer.
            case R.id.btnCloseDrawer:
            case R.id.imgBtnCloseDrawer:
            case R.id.txtLogout:
            case R.id.rltLogout:
            case R.id.imgBtnLogout:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the form picker when none is open, listing the current inspectionFormValue.
     * Picking a row, tapping close or any dismissal sets dialogSelectForm back to null, so the
     * next tap builds a fresh dialog with the latest forms.
     */
    private void selectForm() {
        if (dialogSelectForm == null) {
            dialogSelectForm = new Dialog(this, R.style.datePickerDialogTheme);

            // To remove title bar
            dialogSelectForm.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialogSelectForm.setContentView(R.layout.my_spiner_dialog_layout);
            // this is to make the background outside dialog as transparent
            Window window = dialogSelectForm.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            // Setting dialog properties
            dialogSelectForm.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) dialogSelectForm.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectForm.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(R.string.msg_select_form);
            txtSpinnerTitle.setVisibility(View.VISIBLE);
            ListView listViewSpinner = (ListView) dialogSelectForm.findViewById(R.id.listViewSpinner);
            listViewSpinner.setAdapter(new InspectionFormAdapterString(this, inspectionFormValue));
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is dismissed before the record count is read. position still
                    // indexes inspectionFormValue, the list the picker's adapter was built from.
                    dialogSelectForm.dismiss();
                    dialogSelectForm = null;

                    // Same record-limit and vehicle add-permission checks as the single-form path
                    // in onClick. Here sync is switched off rather than on before the chosen
                    // form's JSON, id and name are passed to InspectionDetailes in ADD mode.
                    VehicleProvider.totalRecords(sessionManager.getUserId(), vehicleData -> {

                        if (((Integer) vehicleData.get("TOTAL_RECORD_COUNT")) < sessionManager.getAllowedRecordCount()) {
                            if (hasAddPermission(vehicle)) {
                                sessionManager.setSyncEnable(false);
                                edTxtSearchRecord.getText().clear();
                                edTxtSearchRecord.clearFocus();

                                String formName = inspectionFormValue.get(position).getTemplateName();
                                HashMap<String, String> itemMap = new HashMap<>();
                                InspectionTemplateProvider.setAllFieldInData(itemMap, inspectionFormValue.get(position).getFormTemplateId() + "");
                                String jsonValue = (String) itemMap.get("keyJson");
                                long formTemplateId = inspectionFormValue.get(position).getFormTemplateId();
                                Intent inspectionDetailIntent = new Intent(getApplicationContext(), InspectionDetailes.class);
                                inspectionDetailIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                                inspectionDetailIntent.putExtra("KEY_INSPECTION_JSON_DATA", jsonValue);
                                inspectionDetailIntent.putExtra("KEY_INSPECTION_TEMPLATE_ID", formTemplateId);
                                inspectionDetailIntent.putExtra("INSPECTION_FORM_NAME", formName);
                                inspectionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(inspectionDetailIntent);
                                overridePendingTransition(0, 0);
                            }
                        } else {
                            upgradeAccount();
                        }
                    });
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSelectForm.dismiss();
                    dialogSelectForm = null;
                }
            });

            // Covers dismissals by back press or touch outside, which do not pass through the
            // close icon, so the null reset always happens.
            dialogSelectForm.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dialogSelectForm = null;
                }
            });
            dialogSelectForm.show();
        }
    }

    @Override
    public void onContentDataChanged(long recordLocalId, long recordCloudId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(recordLocalId, recordCloudId, actionType, recordType);
        if (recordCloudId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            // Reload vehicle status
            VehicleProvider.getVehicle(recordCloudId, sessionManager.getUserId(), (vehicleItemList, totalCount) -> {
                // The cloud id is compared with the shown vehicle so that updates for other
                // vehicles are ignored. The fresh copy replaces the field, updates the reminder
                // and work-order badges, and rebuilds the form list from the vehicle's stored form
                // details.
                if (vehicleItemList.size() > 0 && InspectionListt.this.vehicle.getVehicleId() == recordCloudId) {
                    InspectionListt.this.vehicle = vehicleItemList.get(0);
                    sessionManager.setReminderBadge(vehicle.getReminderBadge());
                    sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                    tabGridAdapter.notifyDataSetChanged();
                    if (inspectionFormValue != null) {
                        inspectionFormValue.clear();
                        List<InspectionsFormDetails> inspectionsFormDetailsList = vehicle.getInspectionFormDetails();
                        for (InspectionsFormDetails inspectionsFormDetails : inspectionsFormDetailsList) {
                            InspectionFormString inspectionFormItem = new InspectionFormString(inspectionsFormDetails.getInspectionId(), inspectionsFormDetails.getInspectionName());
                            InspectionListt.this.inspectionFormValue.add(inspectionFormItem);
                        }
                    }
                    // If view permission was lost, the list is emptied and the empty popup shown.
                    // If it is granted and the list is empty, the popup is hidden and the database
                    // queried again; a non-empty list is left as it is.
                    if (!hasViewPermission(InspectionListt.this.vehicle)) {
                        InspectionListt.this.inspectionDataList.clear();
                        InspectionListt.this.adapter.notifyDataSetChanged();
                        InspectionListt.this.rltEmptyListPopup.setVisibility(View.VISIBLE);
                    } else {
                        if (InspectionListt.this.inspectionDataList.isEmpty()) {
                            InspectionListt.this.rltEmptyListPopup.setVisibility(View.GONE);
                            getRecordFromDatabase();
                        }
                    }
                }
            });

        }else if (recordType == RecordType.INSPECTION || recordType == RecordType.NONE){
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE || actionType == ActionType.DELETE){
                if (this.isVisible()) {
                    loadRecords(false, false);
                }
            }
        }
    }

    /**
     * Parses the getInspectionTemplateList response. On 200 it stores the raw template array on
     * the vehicle, upserts each inspection's json_data and form name by id, rebuilds
     * inspectionFormValue, and calls setVehicleDataOnView, which starts loading the records. 4001
     * and 4002 show the server's message; other codes load from local storage. getInt and
     * getString throw when a key is missing, and that exception is only logged, so nothing loads
     * in that case.
     */
    private void parseInspectionTemplate (String jsonString){
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (status_code == 200) {
                JSONObject dataObject = jsonObject.getJSONObject("inspection");
                JSONArray inspectionReport = dataObject.getJSONArray("VehiclesInspectionsFormTeplateData");

                VehicleProvider.update(vehicle, String.valueOf(inspectionReport));
                JSONArray jsonArrayInspections = dataObject.getJSONArray("inspections");
                for (int j = 0; j < jsonArrayInspections.length(); j++){
                    JSONObject jsonObjectVehicle = jsonArrayInspections.getJSONObject(j);
                    String formName = jsonObjectVehicle.optString("form_name");
                    // optString gives the id as text, and createLong turns it into a number; for
                    // example "42" becomes 42.
                    long inspection_id = NumberUtils.createLong(jsonObjectVehicle.optString("inspection_id"));
                    JSONObject jsonData = jsonObjectVehicle.optJSONObject("json_data");

                    InspectionTemplateProvider.insertOrUpdate(inspection_id, sessionManager.getUserId(),
                            String.valueOf(jsonData), formName);
                }

                // The picker list is rebuilt from VehiclesInspectionsFormTeplateData, not from
                // "inspections". Its inspection_id values are what the add flow passes as
                // KEY_INSPECTION_TEMPLATE_ID and uses to look up the stored JSON.
                inspectionFormValue.clear();
                for (int i = 0; i < inspectionReport.length(); i++) {
                    JSONObject jsonObjectVehicle = inspectionReport.getJSONObject(i);
                    InspectionFormString inspectionForm = new InspectionFormString(jsonObjectVehicle.getLong("inspection_id"),
                            jsonObjectVehicle.getString("inspection_name"));
                    inspectionFormValue.add(inspectionForm);
                }
                setVehicleDataOnView(vehicle);
            } else if (status_code == 4002) {
                activityIndicator.dismiss();
                showAlertMessage(title, message);
            } else if (status_code == 4001) {
                activityIndicator.dismiss();
                showAlertMessage(title, message);
            } else {
                activityIndicator.dismiss();
                loadRecords(false, false);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the getAllInspection response. On 200 the rows are converted and stored with
     * FileStatus.SYNCED off the main thread. Back on the main thread the refresh spinner stops and
     * the database is queried, and the rows then reach the list through
     * inspectionDataOnDataListCallBack.
     */
    private void parseGetAllInspectionList(final String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (status_code == 200) {
                final JSONArray jsonArray = jsonObject.getJSONArray("inspection");
                AsyncTask<Void, Void, Void> getInspectionDetail = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        InspectionProvider.insertAndUpdate(JsonParser.getInspection(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        swipeRefreshLayout.setRefreshing(false);
                        getRecordFromDatabase();
                    }
                };
                // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting
                // behind them on the default serial executor.
                getInspectionDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (status_code == 4002) {
                activityIndicator.dismiss();
                showAlertMessage(title, message);
            } else if (status_code == 4001) {
                activityIndicator.dismiss();
                showAlertMessage(title, message);
            } else {
                // Any status other than 200, 4001 or 4002 falls back to a local load, so the list
                // still shows stored rows.
                activityIndicator.dismiss();
                loadRecords(false, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the vehicle-level add permission fails. It cannot be cancelled by tapping
     * outside; the positive button opens UpgradeAccount.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert).setMessage(R.string.inspection_phone_number).setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.view_plans, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent myIntent = new Intent(getApplicationContext(), UpgradeAccount.class);
                        startActivity(myIntent);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        InspectionProvider.removeProviderCallBack(inspectionDataOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        activityIndicator.dismiss();
    }

    /**
     * Switches between the empty popup and the list by count; for example, 0 shows the popup and
     * hides the list, while 3 does the reverse. INVISIBLE keeps each view's layout space. The
     * adapter is notified in both cases because callers have already changed inspectionDataList.
     */
    private void manageActivityView(int totalInspection) {
        if (totalInspection == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            inspectionRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            inspectionRecyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    private void setAllSyncEnable() {
        sessionManager.setSyncEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAllSyncEnable();
        MyFcmListenerService.addInspectionTemplateListener(InspectionListt.this);
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        InspectionProvider.setProviderCallBack(inspectionDataOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        int totalInspection = 0;
        if (vehicle != null && !sessionManager.isVehicleUnitChange()) {
            totalInspection = InspectionProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId());
            loadRecords(totalInspection == 0, totalInspection == 0);
        } else {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
            sessionManager.setIsVehicleUnitChange(false);
        }

        recordScreenView();

        // Add for badge
        int badge = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (badge > 0) {
            BadgeUtils.setBadge(this, badge);
        } else {
            BadgeUtils.clearBadge(this);
        }

        // On the first resume the vehicle is still null, and the vehicle callback starts the
        // template fetch instead. Here the template response ends in setVehicleDataOnView, which
        // loads the records again.
        if (vehicle != null) {
            getInspectionTemplateList();
        }
    }

    /**
     * Online with a valid token, it requests the template list, and parseInspectionTemplate
     * continues from there. Online with an invalid token it does nothing. Offline it rebuilds the
     * form list from the vehicle's stored form details and goes straight to setVehicleDataOnView.
     */
    private void getInspectionTemplateList() {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                String accessToken = sessionManager.getOAuthToken(false);
                Map<String, String> params = new HashMap<>();
                params.put("token", accessToken);
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                requestMaker.postRequest("getInspectionTemplateList", null, params, null);
            }

        } else {
            inspectionFormValue.clear();
            List<InspectionsFormDetails> inspectionsFormDetailsList = vehicle.getInspectionFormDetails();
            for (InspectionsFormDetails inspectionsFormDetails : inspectionsFormDetailsList) {
                InspectionFormString inspectionFormString = new InspectionFormString(inspectionsFormDetails.getInspectionId(), inspectionsFormDetails.getInspectionName());
                inspectionFormValue.add(inspectionFormString);
            }
            setVehicleDataOnView(vehicle);
        }
    }

    /**
     * fromServer picks a network fetch or a local query; showProgress only matters for the network
     * path when the list is empty. Offline, a server load falls back to the database. An invalid
     * token hides both indicators and sends nothing, so the list keeps what it has.
     */
    private void loadRecords(boolean fromServer, boolean showProgress) {
        if (fromServer) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // The progress dialog is used only while nothing is shown yet, and the swipe
                // spinner is stopped first so the two indicators are not on screen together.
                if (inspectionDataList.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (showProgress) {
                        activityIndicator.showWithMessage(R.string.msg_getting_inspections);
                    }
                }
                if (sessionManager.isOAuthTokenValid()) {
                    String accessToken = sessionManager.getOAuthToken(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("token", accessToken);
                    params.put("device_id", sessionManager.getDeviceId());
                    params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    // last_updated_date carries the newest stored date for this vehicle and user;
                    // it is left out when the screen was opened from a notification.
                    if (!isComeFromNotification){
                        params.put("last_updated_date", String.valueOf(InspectionProvider.getLatestDate(vehicle.getVehicleId(), sessionManager.getUserId())));
                    }
                    requestMaker.postRequest("getAllInspection", null, params, null);
                    // Sync stays off while this request is in flight; onRequestListener turns it
                    // back on in onResponse and onError.
                    sessionManager.setSyncEnable(false);
                } else {
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else {
            getRecordFromDatabase();
        }
    }

    /**
     * Returns early while no vehicle is known. With view permission, it queries by vehicle, owner,
     * user, the saved sort type and the current search text, and the rows arrive in
     * inspectionDataOnDataListCallBack. Without it, only the empty popup is shown and the list is
     * left as it is.
     */
    private void getRecordFromDatabase() {
        if (vehicle == null) {
            return;
        }
        String searchKeyword = edTxtSearchRecord.getText().toString();
        if (hasViewPermission(vehicle)) {
            InspectionProvider.getRecords(vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), sessionManager.getInspectionSortingType(), searchKeyword);
        }else{
            rltEmptyListPopup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        getRecordFromDatabase();
        if (editable.toString().length() > 0) {
            imgClearEditText.setVisibility(View.VISIBLE);
        } else {
            inspectionDataList.clear();
            inspectionDataList.addAll(duplicate);
            applySorting(SessionManager.getInstance().getInspectionSortingType());
            imgClearEditText.setVisibility(View.GONE);
            hideSoftKeyboard(InspectionListt.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (position != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }
        // The clicked cell's icon is captured here so the More animation can swap its arrow image.
        final ImageView imageView = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem selectedTab = (TabItem) tabGridAdapter.getItem(position);
        String tabName = selectedTab.getTabName();
        switch (tabName) {
            case "Reminders":
            case "Recordatorios":
                //Reminder
                Intent reminderList = new Intent(getApplicationContext(), ReminderList.class);
                reminderList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(reminderList);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Service":
            case "Servicio":
                //History
                Intent historyList = new Intent(getApplicationContext(), ServiceList.class);
                historyList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(historyList);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Combustible":
            case "Fuel":
                //Fill Up
                Intent fillUpList = new Intent(getApplicationContext(), FillUpList.class);
                fillUpList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(fillUpList);
                overridePendingTransition(0, 0);
                finish();
               break;
            case "Notas":
            case "Notes":
                //Notes
                Intent noteList = new Intent(getApplicationContext(), NoteList.class);
                noteList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(noteList);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Orden de trabajo":
            case "Work Orders":
                Intent WorkOrderList = new Intent(getApplicationContext(), WorkOrderList.class);
                WorkOrderList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(WorkOrderList);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Guantera":
            case "GloveBox":
                //GloveBox
                Intent GloveBoxList = new Intent(getApplicationContext(), GloveBoxList.class);
                GloveBoxList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(GloveBoxList);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Garaje":
            case "Garage":
                //Garage
                Intent Garage = new Intent(getApplicationContext(), Garage.class);
                Garage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(Garage);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Inspecciones":
            case "Inspections":
                // Already on this screen
                break;

            case "M\u00e1s":
            case "More":
                //More
                if (!isTabBarExpanded) {
                    ValueAnimator slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                            rltTabBar.requestLayout();
                            imageView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator slideAnimator;
                    if (tabGridAdapter.getCount() > 10) {
                        slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    slideAnimator.addUpdateListener(animation -> {
                        tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imageView.setImageResource(R.drawable.ic_more_up);
                    });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();
                    isTabBarExpanded = false;
                }
                break;
            // Any other name is a custom section tab added by vehicleOnDataListCallBack. Its
            // section id is stored in the session before ViewTripLog opens, so that screen knows
            // which section to show.
            default:
                sessionManager.setSectionId(selectedTab.getSectionId());
                Intent viewTripLog = new Intent(getApplicationContext(), ViewTripLog.class);
                viewTripLog.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(viewTripLog);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }


    /**
     * Same reuse pattern as selectForm. The dialog lists the inspection sort types from
     * sortingTypeMap, and every way of closing it resets the field to null.
     */
    private void selectSortingType() {
        if (dialogSelectSortingType == null) {
            dialogSelectSortingType = new Dialog(InspectionListt.this, R.style.datePickerDialogTheme);

            // To remove title bar
            dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
            // this is to make the background outside dialog as transparent
            Window window = dialogSelectSortingType.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            // Setting dialog properties
            dialogSelectSortingType.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);
            ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);
            listViewSpinner.setAdapter(new SortingAdapter(InspectionListt.this, ActivityType.INSPECTION, sortingTypeMap));
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is mapped back through the map's key set in iteration order.
                    // The choice is saved for the session together with a fresh user-properties
                    // timestamp, and then the current list is sorted at once without a new query.
                    List<SortingType> sortingTypeList = new ArrayList<>(sortingTypeMap.keySet());
                    SortingType sortingType = sortingTypeList.get(position);
                    sessionManager.setInspectionSortingType(sortingType);
                    sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                    applySorting(sortingType);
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
                public void onDismiss(DialogInterface arg0) {
                    dialogSelectSortingType = null;
                }
            });
            dialogSelectSortingType.show();
        }
    }

    /**
     * Sorts inspectionDataList in place and notifies the adapter; a sort type with no case leaves
     * the order as it is. API 24 and later use the Comparator factories; older versions use
     * hand-written comparators that give the same orders.
     */
    private void applySorting(SortingType sortingType) {
        if (Build.VERSION.SDK_INT >= 24) {
            switch (sortingType) {
                case TITLE_ASC:
                    inspectionDataList.sort(Comparator.comparing(InspectionData::getTitle, String.CASE_INSENSITIVE_ORDER));
                    break;
                case TITLE_DESC:
                    inspectionDataList.sort(Comparator.comparing(InspectionData::getTitle, String.CASE_INSENSITIVE_ORDER).reversed());
                    break;
                // Rows without a date always end up last. nullsLast handles ascending order; for
                // descending, nullsFirst is reversed. For example, dates [Mar, null, Jan] sort to
                // [Jan, Mar, null] ascending and [Mar, Jan, null] descending.
                case DATE_ASC:
                    Collections.sort(inspectionDataList, Comparator.comparing(InspectionData::getInspectionDate, Comparator.nullsLast(Date::compareTo)));
                    break;
                case DATE_DESC:
                    Collections.sort(inspectionDataList, Comparator.comparing(InspectionData::getInspectionDate, Comparator.nullsFirst(Date::compareTo)).reversed());
                    break;
                case ODOMETER_ASC:
                    inspectionDataList.sort(Comparator.comparingDouble(InspectionData::getOdometer));
                    break;
                case ODOMETER_DESC:
                    inspectionDataList.sort(Comparator.comparingDouble(InspectionData::getOdometer).reversed());
                    break;
                case ISSUE_ASC:
                    inspectionDataList.sort(Comparator.comparingLong(InspectionData::getIssues));
                    break;
                case ISSUE_DESC:
                    inspectionDataList.sort(Comparator.comparingLong(InspectionData::getIssues).reversed());
                    break;
            }
        } else {
            switch (sortingType) {
                case TITLE_ASC:
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            return inspectionData.getTitle().compareToIgnoreCase(t1.getTitle());
                        }
                    });
                    break;
                case TITLE_DESC:
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            return t1.getTitle().compareToIgnoreCase(inspectionData.getTitle());
                        }
                    });
                    break;
                case DATE_ASC:
                    // Below API 24, rows without a date are taken out, the dated rows sorted, and
                    // the undated ones appended in their original relative order, which matches
                    // the nulls-last result above.
                    List<InspectionData> temp = new ArrayList<>();
                    for (InspectionData inspectionData : inspectionDataList) {
                        if (inspectionData.getInspectionDate() == null) {
                            temp.add(inspectionData);
                        }
                    }
                    for (InspectionData inspectionData : temp) {
                        inspectionDataList.remove(inspectionData);
                    }
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            try {
                                Date d1 = inspectionData.getInspectionDate();
                                Date d2 = t1.getInspectionDate();
                                if (d1 == null && d2 == null) {
                                    return 0;
                                } else if (d1 == null) {
                                    return 1;
                                } else if (d2 == null) {
                                    return -1;
                                } else {
                                    return Long.compare(d1.getTime(), d2.getTime());
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    for (InspectionData inspectionData : temp) {
                        inspectionDataList.add(inspectionData);
                    }
                    break;
                case DATE_DESC:
                    List<InspectionData> temp00 = new ArrayList<>();
                    for (InspectionData inspectionData : inspectionDataList) {
                        if (inspectionData.getInspectionDate() == null) {
                            temp00.add(inspectionData);
                        }
                    }
                    for (InspectionData inspectionData : temp00) {
                        inspectionDataList.remove(inspectionData);
                    }
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            try {
                                Date d1 = inspectionData.getInspectionDate();
                                Date d2 = t1.getInspectionDate();
                                if (d1 == null && d2 == null) {
                                    return 0;
                                } else if (d1 == null) {
                                    return 1;

                                } else if (d2 == null) {
                                    return -1;
                                } else {
                                    return Long.compare(d2.getTime(), d1.getTime());
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return -1;
                        }
                    });
                    for (InspectionData inspectionData : temp00) {
                        inspectionDataList.add(inspectionData);
                    }
                    break;
                case ODOMETER_ASC:
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            return Double.compare(inspectionData.getOdometer(), t1.getOdometer());
                        }
                    });
                    break;

                case ODOMETER_DESC:

                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            return Double.compare(t1.getOdometer(), inspectionData.getOdometer());
                        }
                    });
                    break;
                case ISSUE_ASC:
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            return Long.compare(inspectionData.getIssues(), t1.getIssues());
                        }
                    });
                    break;
                case ISSUE_DESC:
                    Collections.sort(inspectionDataList, new Comparator<InspectionData>() {
                        @Override
                        public int compare(InspectionData inspectionData, InspectionData t1) {
                            return Long.compare(t1.getIssues(), inspectionData.getIssues());
                        }
                    });

                    break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called through the listener registered with MyFcmListenerService in onResume. Online with a
     * valid token it asks for the template list again, and parseInspectionTemplate then refreshes
     * the forms and records; otherwise it does nothing.
     */
    @Override
    public void updateTemplate(String action, String cloudId, int status) {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                String accessToken = sessionManager.getOAuthToken(false);
                Map<String, String> params = new HashMap<>();
                params.put("token", accessToken);
                params.put("device_id", sessionManager.getDeviceId());
                params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                requestMaker.postRequest("getInspectionTemplateList", null, params, null);
            }

        }
    }

    /**
     * A row tap clears the search and opens the tapped record read-only by its local id. position
     * indexes inspectionDataList, which the adapter displays.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
            Intent intent = new Intent(getApplicationContext(), InspectionDetailes.class);
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            intent.putExtra("KEY_LOCAL_ID", inspectionDataList.get(position).getLocalId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View clickedView) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View clickedView) {

        }
    };

    /**
     * Pull-to-refresh always asks the server, without the progress dialog, falling back to a local
     * load when offline.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
             loadRecords(true, false);
        }
    };

    /**
     * Shared listener for requests sent through requestMaker.postRequest without their own
     * listener. It stops both indicators first, then routes by request name. Sync is turned back
     * on after getAllInspection and for other names, but not after the template list, whose
     * handler goes on to load records.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String responseData, Map<String, Object> optionalParams) {
            swipeRefreshLayout.setRefreshing(false);
            activityIndicator.dismiss();
            if (requestName.equalsIgnoreCase("getAllInspection")) {
                parseGetAllInspectionList(responseData);
                sessionManager.setSyncEnable(true);
            } else if(requestName.equalsIgnoreCase("getInspectionTemplateList")){
                parseInspectionTemplate(responseData);
            }else {
                sessionManager.setSyncEnable(true);
                activityIndicator.dismiss();
            }
        }

        @Override
        public void onError(String requestName, Exception exception, Map<String, Object> optionalParams) {
            // A failed request turns sync back on and hides the indicator; the swipe spinner is
            // left as it is.
            sessionManager.setSyncEnable(true);
            activityIndicator.dismiss();
        }
    };

    /**
     * Receives vehicle reloads started by onResume. The first vehicle becomes the current one,
     * each of its custom sections becomes a tab, the reminder and work-order badges are stored,
     * and the template fetch starts. The tab bar height check runs even when no vehicle came back.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> objectList, int totalCount) {
            if (objectList.size() > 0) {
                vehicle = objectList.get(0);
                for (CustomSections sections: vehicle.getCustomSectionList()) {
                    TabItem tabItem=new TabItem(R.drawable.ic_schedule, sections.sectionName, R.drawable.ic_schedule_state, -3330771, -11579569);
                    tabItem.setSectionId(sections.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());

                tabGridAdapter.notifyDataSetChanged();
                getInspectionTemplateList();
                }

            // With more than 10 tabs the bar gets the taller height and a deeper negative bottom
            // margin, so the extra row stays hidden until More expands it.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };

        /**
         * Copy of the latest provider result, which may already be filtered by the search text.
         * afterTextChanged uses it to refill the list when the box is emptied, before the fresh
         * query's rows arrive.
         */
        List<InspectionData> duplicate = new ArrayList<>();
        OnDataListCallBack<InspectionData> inspectionDataOnDataListCallBack = new OnDataListCallBack<InspectionData>() {
        @Override
        public void onItemListLoad(List<InspectionData> objectList, int totalCount) {
            activityIndicator.dismiss();
            inspectionDataList.clear();
            duplicate.clear();
            inspectionDataList.addAll(objectList);
            duplicate.addAll(objectList);
            swipeRefreshLayout.setRefreshing(false);
            applySorting(sessionManager.getInspectionSortingType());

            manageActivityView(totalCount);
            // For a notification launch, the loaded rows are scanned for the notified cloud id,
            // and the last match wins. Both flags are reset whether or not a row matched, so only
            // the first load after launch can open a record.
            if(isComeFromNotification || !TextUtils.isEmpty(notificationCloudId)){
                InspectionData inspectionData = null;
                for (InspectionData selectedInspectionData : inspectionDataList){
                    if(selectedInspectionData.getCloudId() == Long.parseLong(notificationCloudId)){
                        inspectionData = selectedInspectionData;
                    }
                }
                isComeFromNotification  = false;
                notificationCloudId = "";
                // The notified record may not be in the loaded list
                if (inspectionData != null) {
                    Intent inspectionDetailIntent = new Intent(getApplicationContext(), InspectionDetailes.class);
                    inspectionDetailIntent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                    inspectionDetailIntent.putExtra("KEY_LOCAL_ID", inspectionData.getLocalId());
                    inspectionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(inspectionDetailIntent);
                    overridePendingTransition(0, 0);
                }
            }
        }
    };
}
