/*
 * Shows one vehicle's inspections in a WebView, with a bottom tab grid for moving between that
 * vehicle's screens and a navigation drawer of vehicle and account tools. onCreate builds the tab
 * bar, the drawer and the views, then configures the WebView. Each onResume registers a vehicle
 * callback and a request listener and asks VehicleProvider for the session's vehicle. The callback
 * adds custom-section tabs and loads the inspection page for that vehicle. It then posts a
 * "checkPermission" request, and the reply sets the add, edit and delete flags that gate the add
 * button. The request listener is removed in onPause and the vehicle callback in onDestroy.
 */
package com.DalveFen.Screens.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.Permission;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectionList extends BasicListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Text of the indefinite Snackbar shown when Android says a rationale for the call permission
     * should be given.
     */
    private static final String CALL_PHONE_RATIONALE_MESSAGE = "Call is needed";
    /**
     * Inverted expand flag for the account-tools group in onClick: true means the next click
     * expands the group, false means it collapses it. It starts false, so the first click
     * collapses.
     */
    private boolean accountTools;
    private ActivityIndicator activityIndicator;
    private ImageView addIcon;
    private Button btnClose;
    private View dividerView01;
    private View dividerView03;
    private ImageView drawerIcon;
    private DrawerLayout drawerLayout;
    private ImageButton imgBtnAccountExpandableCollapse;
    private ImageButton imgBtnAddVehicle;
    private ImageButton imgBtnClose;
    private ImageButton imgBtnExpandableCollapse;
    private ImageButton imgBtnLogout;
    /**
     * True once the tab bar's bottom margin has been animated to 0 by tapping position 4; it is
     * flipped as the animation starts, not when it ends.
     */
    private boolean isTabBarExpanded;
    private LinearLayout lltAccountTools;
    private LinearLayout lltVehicleTools;
    private FirebaseAnalytics mFirebaseAnalytics;
    private RequestMaker requestMaker;
    private RelativeLayout rltAccountTools;
    private RelativeLayout rltSetting;
    private RelativeLayout rltTabBar;
    private RelativeLayout rltVehicleTools;
    private SessionManager sessionManager;
    /**
     * Live layout params of rltTabBar; the tab-bar animations write bottomMargin here and then
     * request a layout.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * Current vehicle, set only by setVehicleDataOnView; the drawer actions and checkAddAuthority
     * read it, so they rely on the first provider load having run.
     */
    private Vehicle vehicle;
    /**
     * Inspection permissions for the current vehicle, filled by parseJson from the
     * "checkPermission" reply; until that reply arrives it holds whatever a new Permission starts
     * with.
     */
    private Permission permission;
    private ImageButton tabInspection, tabMoreOption;
    private TextView txtAccessWebPortal;
    private TextView txtAccountTools;
    private TextView txtChangeVehicleMetrics;
    private TextView txtExportAndExcel;
    private TextView txtFuelTracker;
    private TextView txtHelpContact;
    private TextView txtHistoryReport;
    private TextView txtIfAny;
    private TextView txtInspection;
    private TextView txtLogout;
    private TextView txtOdometerCalculator;
    private TextView txtSetting;
    private TextView txtShareUsOn;
    private TextView txtSpendAnalysisReport;
    private TextView txtTabInspection;
    private TextView txtTransferVehicle;
    private TextView txtUpgradeAccount;
    private TextView txtVehicleTools;
    /**
     * Same inverted expand flag as accountTools, used for the vehicle-tools group.
     */
    private boolean vehicleTools;
    private WebView webView;

    /**
     * Receives the result of VehicleProvider.getVehicle. Only the first vehicle in the list is
     * used, and an empty list leaves the screen as it was.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> vehicleList, int totalCount) {
            if (vehicleList.size() > 0) {
                Vehicle vehicle = vehicleList.get(0);

                // SETUP TAB DATA
                for (CustomSections customSections : vehicle.getCustomSectionList()) {
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, customSections.sectionName, R.drawable.ic_schedule_state, 0xFFCD2D2D, 0xFF4F4F4F);
                    tabItem.setSectionId(customSections.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                // The grid is refreshed once, after all runtime tabs and the badge have been
                // handed over.
                tabGridAdapter.notifyDataSetChanged();

                // Loading the page and checking permissions happen only after a vehicle has
                // arrived, because both read its id.
                setVehicleDataOnView(vehicle);
            }
        }
    };

    /**
     * Only replies whose sender matches "checkPermission", ignoring case, are handled. Errors are
     * ignored, so permission keeps its earlier values when the request fails.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String sender) {
        }

        @Override
        public void onResponse(String sender, String response, Map<String, Object> responseData) {
            if (sender.equalsIgnoreCase("checkPermission"))
                parseJson(response);
        }

        @Override
        public void onError(String sender, Exception error, Map<String, Object> responseData) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. initView runs after initNavigationDrawer, so its
        // setOnClickListener(this) calls replace the drawer lambdas on the views both methods use.
        // initView also creates activityIndicator before initWebView shows it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_list);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        requestMaker = RequestMaker.getInstance();
        sessionManager = SessionManager.getInstance();
        permission = new Permission();

        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        this.vehicle = vehicle;
        txtInspection.setText("Inspections");
        txtIfAny.setText(vehicle.getDisplayName());
        try {
            // Only the device id is URL-encoded; for example, an id "ab cd" is sent as "ab+cd".
            // The token and vehicle id are appended as they are. If the encoding throws, the page
            // is not loaded, but checkAddAuthority below still runs.
            renderPost("https://portal.example/portal/new_mobile_inspection/index?" + "token=" + sessionManager.getOAuthToken(false) + "&device_id=" + URLEncoder.encode(sessionManager.getDeviceId(), "UTF-8") + "&vehicle_id=" + vehicle.getVehicleId());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        checkAddAuthority();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        requestMaker.setRequestListener(onRequestListener);
        recordScreenView();
    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        // Send current screen.
        String screenName = getClass().getSimpleName();
        // The screen is reported under the simple class name, here "InspectionList". Passing null
        // as the class override lets Firebase Analytics use the activity's own class.
        mFirebaseAnalytics.setCurrentScreen(this, screenName, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView tabGridView = (GridView) findViewById(R.id.gridview);
        tabGridView.setAdapter(tabGridAdapter);
        tabGridView.setOnItemClickListener(this);
        // Index 7 is this screen's own tab; onItemClick does nothing for position 7, so tapping it
        // keeps the user here.
        tabGridAdapter.setSelectedIndex(7);
        tabGridAdapter.notifyDataSetChanged();
    }

    /**
     * A count of zero is skipped, so the adapter keeps whatever badge it last had.
     */
    private void setReminderBadge(int badgeCount) {
        if (badgeCount != 0)
            tabGridAdapter.setReminderBadge(badgeCount);
    }

    @Override
    public void initNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);


        RelativeLayout rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        TextView txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);

        final ImageButton imgBtnExpandableVehicleTools = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        final View dividerVehicleTools = findViewById(R.id.dividerVehicleTools);
        final LinearLayout lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        TextView txtSpendAnalysisReport = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = (TextView) findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = (TextView) findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator = (TextView) findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView) findViewById(R.id.txtChangeVehicleMetrics);

        RelativeLayout rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
        final ImageButton imgBtnExpandableAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);

        final View dividerAccountToolsBottom = findViewById(R.id.dividerAccountToolsBottom);
        final LinearLayout lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);

        TextView txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);

        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);

        TextView txtSetting = (TextView) findViewById(R.id.txtAppSetting);
        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);

        TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        btnCloseDrawer.setTypeface(myriadProRegular);
        txtVehicleTools.setTypeface(myriadProRegular);
        txtSpendAnalysisReport.setTypeface(myriadProRegular);
        txtHistoryReport.setTypeface(myriadProRegular);
        txtTransferVehicle.setTypeface(myriadProRegular);
        txtOdometerCalculator.setTypeface(myriadProRegular);
        txtChangeVehicleMetrics.setTypeface(myriadProRegular);
        txtAccessWebPortal.setTypeface(myriadProRegular);
        txtSetting.setTypeface(myriadProRegular);
        txtHelpContact.setTypeface(myriadProRegular);
        txtAccountTools.setTypeface(myriadProRegular);
        txtExportAndExcel.setTypeface(myriadProRegular);
        txtShareUsOn.setTypeface(myriadProRegular);
        txtUpgradeAccount.setTypeface(myriadProRegular);
        txtLogout.setTypeface(myriadProRegular);

        // Both close controls slide the drawer out from the start edge. initView later sets this
        // activity as the listener on these same two views, so the onClick switch handles them
        // from then on.
        imgBtnCloseDrawer.setOnClickListener(v -> drawerLayout.closeDrawer(GravityCompat.START));
        btnCloseDrawer.setOnClickListener(v -> drawerLayout.closeDrawer(GravityCompat.START));

        // Toggles the group by its current visibility rather than by a flag. initView later gives
        // this same view this activity's onClick, which toggles by vehicleTools instead.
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
        // Both report entries open ReportGenerator with a report-type key, and with the vehicle's
        // display name as the title. They need vehicle to be set already.
        txtSpendAnalysisReport.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), ReportGenerator.class);
            i.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
            i.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
            startActivity(i);
        });
        txtHistoryReport.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), ReportGenerator.class);
            i.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
            i.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
            startActivity(i);
        });
        txtTransferVehicle.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            transferVehicleNow();
        });
        txtOdometerCalculator.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)) {
                if (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd()) {
                    odometerCalculator(vehicle);
                } else {
                    odometerCalculator(vehicle);
                }
            } else {
                odometerCalculator(vehicle);
            }
        });
        txtChangeVehicleMetrics.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            changeVehicleMetrics();
        });
        // Visibility-based toggle for the account group. As with vehicle tools, initView replaces
        // it with onClick on the same view.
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
            drawerLayout.closeDrawer(GravityCompat.START);
            accessWebPortal();
        });
        txtExportAndExcel.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            exportExcel(vehicle);
        });
        rltHelpAndContact.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            openHelpAndContact();
        });
        rltUpgradeAccount.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            upgradeAccount();
        });
        // The zero transition suppresses the animation for the settings screen. initView's
        // rltSetting is the same view, so the onClick case for rltAppSetting later takes over this
        // tap.
        rltAppSetting.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), AppSetting.class));
            overridePendingTransition(0, 0);
        });
        rltLogout.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            logOutFromServer();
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

    @Override
    public void initView() {
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        activityIndicator = new ActivityIndicator(this);
        // The indicator is created hidden; initWebView shows it again with a loading message right
        // after.
        activityIndicator.dismiss();

        webView = (WebView) findViewById(R.id.inspectionWebView);
        txtInspection = (TextView) findViewById(R.id.txtRecordTitle);
        txtIfAny = (TextView) findViewById(R.id.txtVehicleName);
        drawerIcon = (ImageView) findViewById(R.id.imgBtnNavigation1);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        rltSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);

        addIcon = (ImageView) findViewById(R.id.imgBtnAddNewRecord1);
        dividerView01 = findViewById(R.id.dividerVehicleTools);
        dividerView03 = findViewById(R.id.dividerAccountToolsBottom);
        // Uses the same id as addIcon, so both fields refer to one view.
        imgBtnAddVehicle = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);
        imgBtnClose = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);
        btnClose = (Button) findViewById(R.id.btnCloseDrawer);
        imgBtnExpandableCollapse = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        imgBtnAccountExpandableCollapse = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);

        lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);

        rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
        imgBtnLogout = (ImageButton) findViewById(R.id.imgBtnLogout);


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


        txtInspection.setTypeface(myriadProRegular);
        txtIfAny.setTypeface(myriadProRegular);
        txtLogout.setTypeface(myriadProRegular);
        txtChangeVehicleMetrics.setTypeface(myriadProRegular);
        txtSetting.setTypeface(myriadProRegular);
        btnClose.setTypeface(myriadProRegular);
        txtAccessWebPortal.setTypeface(myriadProRegular);
        txtExportAndExcel.setTypeface(myriadProRegular);
        txtAccountTools.setTypeface(myriadProRegular);
        txtHelpContact.setTypeface(myriadProRegular);
        txtUpgradeAccount.setTypeface(myriadProRegular);
        txtOdometerCalculator.setTypeface(myriadProRegular);
        txtTransferVehicle.setTypeface(myriadProRegular);
        txtHistoryReport.setTypeface(myriadProRegular);
        txtSpendAnalysisReport.setTypeface(myriadProRegular);
        txtVehicleTools.setTypeface(myriadProRegular);

        // Every view registered here is handled by the onClick switch. Where a view also got a
        // lambda in initNavigationDrawer, this later call replaces it.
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

        addIcon.setOnClickListener(this);

        // Must come after webView and activityIndicator are assigned above, since initWebView uses
        // both.
        initWebView();
    }

    /**
     * Parses the permission reply. "status_code", "title" and "message" are always read, so a
     * reply missing any of them throws JSONException, which is only logged; permission then stays
     * unchanged. For example, status 200 with
     * [{"add_permission":true,"edit_permission":false,"delete_permission":false}] enables only
     * adding.
     */
    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status_code = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");

            if (status_code == 200) {
                JSONArray inspection_permission = jsonObject.getJSONArray("inspection_permission");
                // Only the first object in the array is read.
                JSONObject inspectionPermissionObject = inspection_permission.optJSONObject(0);

                boolean canAdd = inspectionPermissionObject.getBoolean("add_permission");
                boolean canEdit = inspectionPermissionObject.getBoolean("edit_permission");
                boolean canDelete = inspectionPermissionObject.getBoolean("delete_permission");

                permission.setCanAdd(canAdd);
                permission.setCanEdit(canEdit);
                permission.setCanDelete(canDelete);
            } else if (status_code == 5012) {
                showAlertMessage(title, message);
            } else {
                showAlertMessage(title, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the clients, shows the loading indicator until the first page finishes or fails,
     * enables JavaScript and blocks multi-finger gestures.
     */
    private void initWebView() {
        webView.setWebChromeClient(new MyWebChromeClient(this));
        activityIndicator.show();
        activityIndicator.showWithMessage("Loading Inspection");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Always returns true, so the WebView never follows a link by itself. An exact,
            // case-insensitive match on the inspection index address is reloaded through
            // renderPost. Any URL containing "title" opens InspectionDetail, and every other link
            // is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if ("https://portal.example/portal/new_mobile_inspection/".equalsIgnoreCase(url)) {
                    renderPost(url);
                } else if (url.contains("title")) {
                    goToDetailsInspection(url);
                }
                return true;
            }

            @RequiresApi(api = 21)
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            // Whichever of finish or error fires first dismisses the indicator; the isShowing
            // check makes the second call a no-op.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (activityIndicator.isShowing()) {
                    activityIndicator.dismiss();

                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                invalidateOptionsMenu();
                if (activityIndicator.isShowing()) {
                    activityIndicator.dismiss();
                }
            }

        });

        // Clearing the cache (including disk files, because of true) and the history means each
        // launch fetches the page fresh and Back cannot step through earlier pages.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        //to prevent two finger zoom and swap gesture
        webView.setOnTouchListener(new WebViewTouchListener());
    }

    /**
     * The detail screen gets the tapped link as its URL. The add button sends an empty string
     * under the same key instead.
     */
    private void goToDetailsInspection(String url) {
        Intent intent = new Intent(getApplicationContext(), InspectionDetail.class);
        intent.putExtra("DETAILS_INSPECTION_URL", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCloseDrawer:
            case R.id.imgBtnCloseDrawer:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.rltAccountTools:
            case R.id.imgBtnExpandableAccount:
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

            case R.id.imgBtnExpandableVehicleTools:
            case R.id.rltVehicleTools:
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

            case R.id.imgBtnNavigation1:
                drawerLayout.openDrawer(GravityCompat.START);
                break;

            // Adding is allowed only after a "checkPermission" reply has set canAdd; otherwise the
            // plan alert is shown.
            case R.id.imgBtnAddNewRecord1:
                if (permission.isCanAdd()) {
                    Intent intent = new Intent(getApplicationContext(), InspectionDetail.class);
                    intent.putExtra("DETAILS_INSPECTION_URL", "");
                    startActivity(intent);
                } else {
                    showAlert();
                }

                break;

            case R.id.rltLogout:
            case R.id.txtLogout:
            case R.id.imgBtnLogout:
                drawerLayout.closeDrawer(GravityCompat.START);
                break;

            case R.id.rltAppSetting:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(getApplicationContext(), AppSetting.class));
                break;
        }
    }

    /**
     * Despite its name, this performs a plain WebView load of the address; no request body is
     * sent.
     */
    private void renderPost(String URL) {
        webView.loadUrl(URL);
    }

    public void onTabClick(View view) {
        int id = view.getId();
    }

    /**
     * A non-cancelable dialog, so only its two buttons close it. "View Plans" opens UpgradeAccount
     * after dismissing the dialog.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert")
                .setMessage("This feature is only available for clients with our Fleet Plan.  " + "Please contact us if your interested in learning more at info@company.example or toll free at 800-555-0100")
                .setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("View Plans", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), UpgradeAccount.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE. The lint check is suppressed here, so
     * callers must first get true from checkCallPhonePermission or wait for the grant in
     * onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("MissingPermission")
    public void callAction(String phoneNum) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(callIntent);
    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned without a check.
     * Otherwise a missing grant starts the request and returns false, and the call is then placed
     * from onRequestPermissionsResult.
     */
    public boolean checkCallPhonePermission() {
        // Check if the call phone permission has been granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (permissionCall != PackageManager.PERMISSION_GRANTED) {
            // Call phone permission has not been granted yet. Request it directly.
            requestCallPhonePermission();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request code 4 must match the case in onRequestPermissionsResult. When Android reports that
     * the user already denied once, the request waits until the user taps "OK" on the Snackbar.
     */
    private void requestCallPhonePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.

            Snackbar.make(rltTabBar, CALL_PHONE_RATIONALE_MESSAGE,         //Show an explanation to the user *asynchronously*
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions((Activity) InspectionList.this, new String[]{Manifest.permission.CALL_PHONE}, 4);
                }
            }).setActionTextColor(0xFFAD572D).show();
        } else {
            // Call phone permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, place the call.
                    callAction("800-555-0100");
                } else {
                    // permission denied
                    Snackbar snackbar = Snackbar.make(rltTabBar, "permission denied", Snackbar.LENGTH_SHORT);
                    // The text view id belongs to the Material Snackbar layout; raising the line
                    // limit keeps longer messages from being cut off.
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setMaxLines(5);  //increase max Lines of snackBar if you have long message
                    snackbar.show();
                }
                return;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
        // The reminder image inside the tapped cell; the position-4 animations use it to show the
        // up or down arrow.
        final ImageView imageView = (ImageView) v.findViewById(R.id.tabReminder);
        final TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), Garage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 1:
                intent = new Intent(getApplicationContext(), ServiceList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 2:
                intent = new Intent(getApplicationContext(), FillUpList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 3:
                intent = new Intent(getApplicationContext(), ReminderList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 4:
                // Expanding animates bottomMargin from its current value to 0 over 300 ms, calling
                // requestLayout on every frame. Because the start is read from the live params, a
                // second tap during an animation reverses from wherever the margin is at that
                // moment.
                if (!isTabBarExpanded) {
                    ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (int) valueAnimator.getAnimatedValue();
                            tabBarParams.bottomMargin = val;
                            rltTabBar.requestLayout();
                            imageView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = true;
                } else {
                    // Collapsing returns to the margin_tab_bar_minus_bottom dimension.
                    // getDimension gives pixels as a float, which the cast truncates to an int.
                    ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (int) valueAnimator.getAnimatedValue();
                            tabBarParams.bottomMargin = val;
                            rltTabBar.requestLayout();
                            imageView.setImageResource(R.drawable.ic_more_up);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = false;
                }
                break;
            case 5:
                intent = new Intent(getApplicationContext(), GloveBoxList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 6:
                intent = new Intent(getApplicationContext(), NoteList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case 7:
                break;
            default:

                // The section id is stored in the session before ViewTripLog starts, so that
                // screen can tell which custom section was picked.
                sessionManager.setSectionId(tabItem.getSectionId());
                intent = new Intent(getApplicationContext(), ViewTripLog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        webView.clearHistory();
        activityIndicator.dismiss();
    }

    private void checkAddAuthority() {
        // Runs only with a network connection and a valid OAuth token; otherwise no request is
        // made and permission keeps its earlier values. The reply comes back through
        // onRequestListener under the sender "checkPermission" and is handled by parseJson.
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String oAuthToken = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", oAuthToken);
            params.put("device_id", sessionManager.getDeviceId());
            // Needs vehicle to be non-null; setVehicleDataOnView assigns it before calling this
            // method.
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("lang", String.valueOf(sessionManager.getUserLng()));
            requestMaker.postRequest("checkPermission", null, params, null);
        }
    }

    /**
     * Keeps the context but overrides nothing, so the WebView gets the default WebChromeClient
     * behaviour.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }

    /**
     * Any event with more than one pointer is consumed, so the WebView never gets a pinch.
     * Single-finger events keep the x from ACTION_DOWN and pass on only vertical movement. For
     * example, a down at x=120 followed by a move to (300, 500) reaches the WebView as (120, 500).
     */
    public class WebViewTouchListener implements View.OnTouchListener {
        private float downX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            //limit the movement of UI event changes for two finger zoom
            if (event.getPointerCount() > 1) {
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    // Only x is pinned; y is kept, so vertical scrolling still works. Returning
                    // false below lets the WebView handle the rewritten event.
                    event.setLocation(downX, event.getY());
                    break;
            }
            return false;
        }
    }
}
