/*
 * Shows the signed-in user's vehicles and folders as a browsable list and keeps that list filled
 * from the server and the local database. On resume the activity picks a loading path. A
 * first-time load requests a zipped data set (isFirstTimeLogin); its unpacked directory comes back
 * through onResponse, insertingDatabase writes it in bulk, and calculateRemainingCount may start
 * another batch. Otherwise initGarage fetches a JSON page, and parseInitGarage upserts folders,
 * vehicles and templates. Every path ends in openFolder, loadMoreItems or searchItems. These start
 * an ItemLoader that reads the providers off the main thread and writes the result into the shared
 * vehicleFile tree, which the list adapter renders. The isLoading flag allows only one load at a
 * time, and a notification payload in extraData is acted on once, after a load finishes. A move
 * mode swaps the list for a checkbox list of vehicles and saves the folder's vehicle ids through
 * updateFolder.
 */
package com.DalveFen.Screens.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.GarageAdapter;
import com.DalveFen.Screens.adapters.GarageCheckBoxAdapter;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.AlertAcceptedStatus;
import com.DalveFen.Screens.enums.AlertType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomFormTemplate;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.InspectionTemplate;
import com.DalveFen.Screens.models.LinearLayoutManagerWrapper;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.VehicleFile;
import com.DalveFen.Screens.newmodelscustomform.CustomForm;
import com.DalveFen.Screens.newmodelscustomform.FileStatusTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.BooleanTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.DoubleTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.InspectionData;
import com.DalveFen.Screens.newmodelsinspection.InspectionStatus;
import com.DalveFen.Screens.newmodelsinspection.InspectionStatusTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.IntegerTypeAdapter;
import com.DalveFen.Screens.newmodelsinspection.LongTypeAdapter;
import com.DalveFen.Screens.providers.CustomFormDataProvider;
import com.DalveFen.Screens.providers.CustomFormTemplateProvider;
import com.DalveFen.Screens.providers.DatabaseHelper;
import com.DalveFen.Screens.providers.FillUpProvider;
import com.DalveFen.Screens.providers.FolderProvider;
import com.DalveFen.Screens.providers.GloveBoxProvider;
import com.DalveFen.Screens.providers.InspectionProvider;
import com.DalveFen.Screens.providers.InspectionTemplateProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.NoteProvider;
import com.DalveFen.Screens.providers.ReminderProvider;
import com.DalveFen.Screens.providers.ServiceProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.providers.WorkOrderProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.ActivityIndicator;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.SwipeHelper;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the click, row-click, text-watcher, request and refresh interfaces
 * itself. Buttons, the search box, RequestMaker responses and pull-to-refresh all call back into
 * methods of this one class and share its fields.
 */
@SuppressLint("SetTextI18n")
public class Garage extends BasicListActivity implements View.OnClickListener, OnItemClickedListener, TextWatcher, OnRequestListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The extended button toggles the seven shortcut buttons below it and their text labels. The
     * isAllFabsVisible flag records which of the two states is showing.
     */
    private ExtendedFloatingActionButton addGarage;
    private FloatingActionButton addService;
    private FloatingActionButton addFuel;
    private FloatingActionButton addReminder;
    private FloatingActionButton addWorkOrder;
    private FloatingActionButton addGloveBox;
    private FloatingActionButton addNotesBox;
    private FloatingActionButton addInspectionBox;
    private TextView addService_text;
    private TextView addFueltext;
    private TextView addRemindertext;
    private TextView addInspectiontext;
    private TextView addGlovetext;
    private TextView addWorkOrdertext;
    private TextView addNotestext;
    /**
     * The overlay behind the shortcut buttons. Choosing a shortcut or collapsing the shortcut
     * buttons sets it to GONE.
     */
    private RelativeLayout rltSlider;
    /**
     * Set to true before an ItemLoader is started and back to false in its onPostExecute. While it
     * is true, openFolder, loadMoreItems and searchItems only log, so a second load is dropped and
     * not queued. The scroll listener and the folder-back button also check it.
     */
    private boolean isLoading;
    private static final String TAG = "Garage";
    private int visibleItemPosition;
    /**
     * Renders vehicleFile. It keeps the same object reference, so loads change vehicleFile's
     * contents rather than replacing the object, and then call notifyDataSetChanged.
     */
    private GarageAdapter adapter;
    private LinearLayoutManagerWrapper layoutManagerCheckBox;
    private DatabaseHelper databaseHelper;
    private LinearLayoutManagerWrapper layoutManager;
    private RecyclerView mRecyclerView;
    private RequestMaker requestMaker;
    /**
     * The tree being shown: the open folder plus its child folders and vehicles. It starts out
     * wrapping an empty Folder, so getFolder().getFolderId() can be called before the first load
     * has filled it in.
     */
    private final VehicleFile vehicleFile = new VehicleFile(new Folder());
    private FirebaseAnalytics mFirebaseAnalytics;
    private EditText searchEdTxt;
    private ImageView imgClearEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActivityIndicator activityIndicator;
    private SessionManager sessionManager;
    private RelativeLayout rltEmptyListPopup;
    private Dialog dialogSelectCountry;
    private ImageButton imgBtnNavigation1;
    private DrawerLayout drawerLayout;
    private RelativeLayout rltFolderActionBar;
    private TextView txtFolderName;
    private ImageButton imgBtnFolderBack;
    private ImageButton imgBtnEditMove;
    private Button btnCancelForMove, btnSaveForMove;
    /**
     * While true, the checkbox list is showing. Search text filters checkBoxAdapter instead of
     * reloading from the database, and the sorting dialog is blocked.
     */
    private boolean isMoveVehicleEnable;
    /**
     * The open folder id as text, with "" for folder 0. It is passed to AddVehicle as FOLDER_ID
     * and checked against the comma-separated list of assigned folders before adding or editing.
     */
    private String folderId = "";
    /**
     * Backing list for the checkbox adapter. checkBeforeEdit clears and refills it each time move
     * mode is entered.
     */
    private List<Vehicle> allVehicle = new ArrayList<Vehicle>();
    private RecyclerView recyclerViewWithCheckBox;
    private GarageCheckBoxAdapter checkBoxAdapter;
    /**
     * Built on first use in calculateRemainingCount and reused afterwards, so its button listeners
     * are set again each time it is prepared.
     */
    private Dialog downLoadDialog;
    /**
     * Server-side record totals read from the meta_data file during the bulk insert. Local counts
     * are subtracted from these to decide whether another download batch is needed.
     */
    private int totalServiceCount;
    private int totalFuelCount;
    private int totalReminderCount;
    private int totalGloveBoxCount;
    /**
     * Built and shown only when still null. No code here sets it back to null, so after the first
     * build later calls to alertDialog do nothing.
     */
    private Dialog alertDialog;
    private int totalNotesCount;
    private int totalInspectionCount;
    private int totalCustomFormCount;
    /**
     * Pages in more vehicles when the last loaded row comes into view. Example: 8 rows visible,
     * first visible position 12, 20 items loaded; 8 + 12 = 20 >= 20, so loadMoreItems runs unless
     * a load is already in progress.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            Logger.e(" TAG ", firstVisibleItemPosition + "");

            // Without this check every scroll event during a load would call loadMoreItems. It
            // would return early anyway, but it would log each time.
            if (!isLoading) {
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                    loadMoreItems();
                }
            }
        }
    };
    /**
     * Taken in a field initializer, which runs before onCreate's body; the back callback is added
     * to it in onCreate.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher  = getOnBackPressedDispatcher();
    /**
     * JSON notification payload from the launching intent, with vehicle_id, type and id. It is
     * emptied once it has been acted on so the target screen opens only once.
     */
    private String extraData;
    private Bundle bundle;
    /**
     * Static map shared by every instance. The sorting dialog maps a clicked row position to a key
     * by its index in the keySet order, so the adapter must list the entries in that same order.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getGarageSortingMap();
    /**
     * Retry budget for the zip download. currentMaxRetryCount is incremented before the
     * comparison, so three automatic retries are made and the fourth failure shows the retry
     * dialog.
     */
    private int maxRetryCount = 3;
    private int currentMaxRetryCount =0;
    /**
     * Boxed flag that initSlideBar sets to false before any click can read it; sortCutSectionClick
     * also sets it to false.
     */
    private Boolean isAllFabsVisible;
    private HashMap<String, Long> sectionHasMap = new HashMap<String, Long>();
    /**
     * Sets up the singletons and views and checks any notification payload. It registers a back
     * handler and may open the dashboard. Loading itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garage);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        databaseHelper = DatabaseHelper.getInstance(this);
        activityIndicator = new ActivityIndicator(this);

        bundle = getIntent().getExtras();

        // The notification payload is kept only if its vehicle exists locally. A missing
        // vehicle_id defaults to "-1", and a non-numeric one becomes 0. If
        // VehicleProvider.isExistVehicleId rejects the id, extraData is set to "" and the later
        // notification handlers skip it.
        if (bundle != null && bundle.containsKey("KEY_EXTRA_DATA")) {
            try {
                extraData = bundle.getString("KEY_EXTRA_DATA");

                JSONObject jsonObject = new JSONObject(extraData);
                String vehicleId = jsonObject.optString("vehicle_id", "-1");
                long tempVehicleId;

                try {
                    tempVehicleId = Long.parseLong(vehicleId);
                } catch (NumberFormatException e) {
                    tempVehicleId = 0;
                    e.printStackTrace();
                }

                if (!VehicleProvider.isExistVehicleId(tempVehicleId))
                    extraData = "";

            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        // The drawer, the views and then the shortcut buttons are set up in that order. initView
        // assigns the fields that onResume and loadRecords use straight away.
        initNavigationDrawer();
        initView();
        initSlideBar();

        // Back sends the user to the home screen instead of finishing this activity, so the garage
        // stays alive beneath it.
        onBackPressedDispatcher.addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            }
        });

        // Opens the dashboard once for non-driver users. Clearing the show flag right after
        // starting it stops later creations of this activity from opening it again.
        if (sessionManager.isShowDashBoard() && !sessionManager.isDriver()) {
            Intent intent = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(intent);
            sessionManager.setIsShowDashboard(false);
            sessionManager.setIsAppSettingDashboard(true);
        }

    }
    /**
     * Asks the server for predictive search values for a table and column, with empty vehicle,
     * search and custom ids. It sends nothing when offline or when the token is invalid. The
     * response comes back through onResponse to parseGetAllPredictive.
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", "");
            params.put("search_data", "");
            params.put("table_name", tableName);
            params.put("column_name", columnName);
            params.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }
    /**
     * Logs the screen view and registers for network responses, then either shows a pending
     * terms/privacy alert or starts loading. The app badge is refreshed in both cases.
     */
    @Override
    protected void onResume() {
        super.onResume();
        recordScreenView();
        // Paired with removeRequestListener in onStop, so network responses come to this activity
        // while it is started.
        requestMaker.setRequestListener(this);

        // When an alert is pending, no load starts here. Accepting the alert calls loadRecords
        // later. A JSON error in the stored alert only prints the stack trace, so nothing loads on
        // that resume.
        if (sessionManager.getIsAlertToBeOpen()) {
            try {
                JSONObject jsonObject = new JSONObject(sessionManager.getAlertJson());
                String alertTitle = jsonObject.getString("title");
                String alertContent = jsonObject.getString("lines");
                String termsText = jsonObject.getString("terms_text");
                String termsLink = jsonObject.getString("terms_link");
                String privacyText = jsonObject.getString("privacy_text");
                String privacyLink = jsonObject.getString("privacy_link");

                if (sessionManager.getAlertType().equals(AlertType.TEXT_AND_LINK_ACCEPT_REJECT)) {
                    alertDialog(alertTitle, alertContent, termsText, termsLink, privacyText, privacyLink);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            int vehicleCount = VehicleProvider.totalNonNullVehicle(sessionManager.getUserId());

            // A notification payload or a first-time flag means the data may need a full refresh.
            // With no local vehicles and no local folders, loadRecords(true, true) runs with the
            // first-time flag still set, which leads to the zip download. Otherwise the flags are
            // cleared first. loadRecords then calls initGarage when the user has no vehicles and
            // reads the local database when they have some.
            if (!TextUtils.isEmpty(extraData) || sessionManager.isFirstTimeLoad()) {

                if (VehicleProvider.getCurrentVehicleCount() == 0 && FolderProvider.getFolderCount() == 0) {
                    loadRecords(true, true);
                } else {
                    sessionManager.setAllDataDownloaded(false);
                    sessionManager.setIsFirstTimeLoad(false);
                    sessionManager.setUserIsTapping(true);
                    loadRecords(vehicleCount == 0, true);
                }
            } else {
                loadRecords(vehicleCount == 0, true);
            }
        }

        // The launcher badge shows the summed badge count over all vehicles and is cleared when
        // that sum is zero or less.
        int totalBadgeCount = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (totalBadgeCount > 0) {
            BadgeUtils.setBadge(this, totalBadgeCount);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    /**
     * Sends a Firebase screen_view event named with this class's simple name.
     */
    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String currentScreenName = Garage.this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Saves whether the next start must download everything. Both flags are cleared only when
     * local vehicles and local folders both exist; if either count is zero, the next onResume
     * treats the load as a first-time download.
     */
    @Override
    protected void onStop() {

        if (VehicleProvider.getCurrentVehicleCount() != 0 && FolderProvider.getFolderCount() != 0) {
            sessionManager.setAllDataDownloaded(false);
            sessionManager.setIsFirstTimeLoad(false);
        } else {
            sessionManager.setAllDataDownloaded(true);
            sessionManager.setIsFirstTimeLoad(true);
        }

        sessionManager.setUserIsTapping(true);
        // Removed here before super.onStop, matching the registration in onResume.
        requestMaker.removeRequestListener(this);
        super.onStop();
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * Detaches the scroll listener added in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecyclerView.removeOnScrollListener(onScrollListener);
    }
    /**
     * Pull-to-refresh always goes to the server: online it calls initGarage, or the zip download
     * while the first-time flag is set; offline it rebuilds the list from the local database.
     */
    @Override
    public void onRefresh() {
        loadRecords(true, false);
    }

    /**
     * Initializes the UI views.
     */
    @Override
    public void initView() {
        // Looks up the views and sets their fonts and listeners. It then connects the main list
        // and the checkbox list to their layout managers and adapters, and adds swipe-to-delete on
        // vehicle rows.
        TextView txtGarageTitle = (TextView) findViewById(R.id.txtGarageTitle);
        ImageButton imgBtnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);
        imgBtnNavigation1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        rltSlider = (RelativeLayout) findViewById(R.id.rltSlider);
        ImageButton imgBtnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        searchEdTxt = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);

        rltFolderActionBar = (RelativeLayout) findViewById(R.id.rltFolderActionBar);
        imgBtnFolderBack = (ImageButton) findViewById(R.id.imgBtnFolderBack);
        imgBtnEditMove = (ImageButton) findViewById(R.id.imgBtnEdit);
        txtFolderName = (TextView) findViewById(R.id.txtFolderName);
        btnCancelForMove = (Button) findViewById(R.id.btnCancelForMove);
        btnSaveForMove = (Button) findViewById(R.id.btnSaveForMove);
        btnSaveForMove.setOnClickListener(this);
        btnCancelForMove.setOnClickListener(this);
        imgBtnEditMove.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerViewWithCheckBox = (RecyclerView) findViewById(R.id.recyclerViewWithCheckBox);
        Typeface regularTypeFace = Utility.getMyriadProRegular(getApplicationContext());
        txtGarageTitle.setTypeface(regularTypeFace);
        txtPopUpTitle.setTypeface(regularTypeFace);
        txtPopUpMessage.setTypeface(regularTypeFace);
        btnSaveForMove.setTypeface(regularTypeFace);
        btnCancelForMove.setTypeface(regularTypeFace);
        searchEdTxt.setTypeface(regularTypeFace);
        txtFolderName.setTypeface(regularTypeFace);

        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnNavigation1.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        searchEdTxt.addTextChangedListener(this);
        imgBtnFolderBack.setOnClickListener(this);
        mRecyclerView.addOnScrollListener(onScrollListener);
        txtGarageTitle.setText(getResources().getString(R.string.txt_garage));
        // The list's size does not follow its contents, so RecyclerView can skip re-measuring when
        // items change.
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManagerWrapper(this);
        mRecyclerView.setLayoutManager(layoutManager);

        layoutManagerCheckBox = new LinearLayoutManagerWrapper(this);
        recyclerViewWithCheckBox.setLayoutManager(layoutManagerCheckBox);

        // The adapter is built on vehicleFile itself, which is why ItemLoader changes that object
        // in place.
        adapter = new GarageAdapter(vehicleFile);
        mRecyclerView.setAdapter(adapter);

        // Built on allVehicle, so checkBeforeEdit refills that same list instead of building a new
        // adapter.
        checkBoxAdapter = new GarageCheckBoxAdapter(allVehicle);
        recyclerViewWithCheckBox.setAdapter(checkBoxAdapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnLongPress(this);

        // Kept hidden until manageActivityView finds an empty root folder.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);
        txtPopUpTitle.setText(String.format("%s", getApplicationContext().getString(R.string.garage_is_empty)));
        txtPopUpMessage.setText(String.format("%s", getApplicationContext().getString(R.string.click_the_plus_icon)));

        // Adds a delete button under vehicle rows only; folder rows get no swipe buttons.
        new SwipeHelper(this, mRecyclerView) {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void instantiateUnderlayButton(final RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                if (viewHolder instanceof GarageAdapter.VehicleViewHolder) {
                    underlayButtons.add(new UnderlayButton(getResources().getString(R.string.delete), 0, Color.parseColor("#FF0000"), new UnderlayButtonClickListener() {
                        @Override
                        public void onClick(int pos) {
                            // The swiped position indexes vehicleFile's children, the same list
                            // the adapter renders. A row without a vehicle, or one the user may
                            // not edit, opens no dialog.
                            Vehicle vehicle = vehicleFile.getChildrens().get(pos).getVehicle();
                            if (vehicle != null) {
                                if (hasVehicleEditPermission(vehicle)) {
                                    showVehicleDeleteAlert(vehicle);
                                }
                            }
                        }
                    }));
                }
            }
        };
        // An empty click listener makes the overlay clickable, so taps on it are used up and do
        // not reach the views beneath.
        rltSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Click handler for the shortcut buttons, taking the clicked view. It hides the overlay, marks
     * the shortcuts as collapsed and opens the list screen for the chosen record type.
     */
    public void sortCutSectionClick(@NonNull View v)
    {
        rltSlider.setVisibility(View.GONE);
        isAllFabsVisible = false;
        switch (v.getId()) {
            case R.id.addGloveBox:
                Intent intent = new Intent(getApplicationContext(), GloveBoxList.class);
                startActivity(intent);
                break;
            case R.id.addFuel:
                Intent i = new Intent(getApplicationContext(), FillUpList.class);
                startActivity(i);
                break;
            case R.id.addNotesBox:
                Intent j = new Intent(getApplicationContext(), NoteList.class);
                startActivity(j);
                break;
            case R.id.addInspectionBox:
                Intent inspection = new Intent(getApplicationContext(), InspectionListt.class);
                startActivity(inspection);
                break;
            case R.id.addReminder:
                Intent reminder = new Intent(getApplicationContext(), ReminderList.class);
                startActivity(reminder);
                break;
            case R.id.addService:
                Intent service = new Intent(getApplicationContext(), ServiceList.class);
                startActivity(service);
                break;
            case R.id.addWorkOrder:
                Intent workOrder = new Intent(getApplicationContext(), WorkOrderList.class);
                startActivity(workOrder);
            default:
                break;
        }
    }

    /**
     * Reloads from the local database when a vehicle, or an unspecified record, is added, updated
     * or deleted. SORT changes are ignored here, as are changes to other record types.
     */
    @Override
    public void onContentDataChanged(long recordId, long recordParentId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(recordId, recordParentId, actionType, recordType);
        if (recordType == RecordType.VEHICLE || recordType == RecordType.NONE) {
            switch (actionType) {
                case ADD:
                case UPDATE:
                case DELETE:
                    loadRecords(false, false);
                    break;
                case SORT:
                    break;
            }
        }
    }

    /**
     * Moves the first vehicle whose id matches to index 0 of the given list. It does nothing when
     * no vehicle matches.
     */
    private void moveVehicleToTop(List<Vehicle> vehicles, Long vehicleId) {

        Vehicle targetVehicle = null;
        for (Vehicle vehicle : vehicles) {
            if (vehicle.getVehicleId() == vehicleId) {
                targetVehicle = vehicle;
                break;
            }
        }

        if (targetVehicle != null) {
            // Remove the target Vehicle from its current position
            vehicles.remove(targetVehicle);

            // Add the target Vehicle to the index 0
            vehicles.add(0, targetVehicle);
        }
    }

    /**
     * Handles the folder move-mode buttons, adding a vehicle, entering edit mode, going up a
     * folder, the drawer button, clearing the search and opening the sort dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves move mode without saving: it restores the folder bar buttons and swaps
            // back to the main list.
            case R.id.btnCancelForMove:
                btnCancelForMove.setVisibility(View.GONE);
                btnSaveForMove.setVisibility(View.GONE);
                imgBtnFolderBack.setVisibility(View.VISIBLE);
                imgBtnEditMove.setVisibility(View.VISIBLE);
                recyclerViewWithCheckBox.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                isMoveVehicleEnable = false;
                break;
            // Saving needs a connection, and the views return to normal before the request is
            // sent. Offline, the dialog's OK button restores the views but the user stays in move
            // mode, because isMoveVehicleEnable is not cleared on either path.
            case R.id.btnSaveForMove:
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    btnCancelForMove.setVisibility(View.GONE);
                    btnSaveForMove.setVisibility(View.GONE);
                    imgBtnFolderBack.setVisibility(View.VISIBLE);
                    imgBtnEditMove.setVisibility(View.VISIBLE);
                    recyclerViewWithCheckBox.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                        // The ids are joined with commas; ["4", "9"] becomes "4,9". Both values go
                        // to updateFolder, which builds the request URL from them.
                        List<String> vehicleIdList = vehicleFile.getFolder().getVehicleIds();
                        String vehicleIds = String.join(",", vehicleIdList);
                        updateFolder("updateFolderVehicleIds", String.valueOf(vehicleFile.getFolder().getFolderId()), vehicleIds);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.alert)).setMessage(getResources().getString(R.string.you_cant_use)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                        dialog.dismiss();
                        btnCancelForMove.setVisibility(View.GONE);
                        btnSaveForMove.setVisibility(View.GONE);
                        imgBtnFolderBack.setVisibility(View.VISIBLE);
                        imgBtnEditMove.setVisibility(View.VISIBLE);
                        recyclerViewWithCheckBox.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            // Adding a vehicle needs a connection and stays within the allowed vehicle count. The
            // count comes back through a callback from VehicleProvider.totalVehicleRecords.
            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    VehicleProvider.totalVehicleRecords(sessionManager.getUserId(), map -> {
                        int totalVehicleRecord = (Integer) map.get("TOTAL_VEHICLE");
                        if (totalVehicleRecord < sessionManager.getAllowedVehicleCount()) {
                            // The open folder's custom fields are stored as JSON for the
                            // add-vehicle screen. At the root (folder id 0) or with no folder, an
                            // empty string is stored.
                            if (vehicleFile.getFolder() != null) {
                                if (vehicleFile.getFolder().getFolderId() != 0) {
                                    sessionManager.setFolderCustomFieldObject(Folder.getJsonObject(vehicleFile.getFolder(), true).toString());
                                } else {
                                    sessionManager.setFolderCustomFieldObject("");
                                }
                            } else {
                                sessionManager.setFolderCustomFieldObject("");
                            }

                            // A driver who has a pop-up message set only sees that message.
                            if (sessionManager.isDriver() && !TextUtils.isEmpty(sessionManager.getDriverPopMessage())) {
                                showAlertMessage("Alert", sessionManager.getDriverPopMessage());
                            } else {
                                // "-1" or "" means the user is not limited to assigned folders.
                                // Otherwise the open folder must be in the comma list. Example:
                                // assigned "3,7" with folderId "7" opens AddVehicle; at the root
                                // folderId is "", which is not in the list, so the assigned-folder
                                // message appears.
                                String assignFolder = sessionManager.getAssignFolderId();
                                if (assignFolder.equalsIgnoreCase("-1") || assignFolder.equalsIgnoreCase("")) {
                                    Intent intent = new Intent(getApplicationContext(), AddVehicle.class);
                                    intent.putExtra("FOLDER_ID", folderId);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                } else {
                                    List<String> folderIdList = Arrays.asList(assignFolder.split(","));
                                    if (folderIdList.contains(folderId)) {
                                        Intent intent = new Intent(getApplicationContext(), AddVehicle.class);
                                        intent.putExtra("FOLDER_ID", folderId);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        showAlertMessage("Alert", sessionManager.getAssignFolderMessage());
                                    }
                                }
                            }

                        } else {
                            // At or over the allowed count, the upgrade flow opens instead of the
                            // add screen.
                            upgradeAccount();
                        }
                    });
                } else {
                    showAlertMessage(R.string.network_error, R.string.vehicle_can_not_add_in_offline);
                }
                break;
            // Move mode is refused to drivers. It uses the same assigned-folder rule as adding a
            // vehicle.
            case R.id.imgBtnEdit:
                if (sessionManager.isDriver()) {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_do_not_have_permission));
                } else {
                    String assignFolder = sessionManager.getAssignFolderId();
                    if (assignFolder.equalsIgnoreCase("-1") || assignFolder.equalsIgnoreCase("")) {
                        checkBeforeEdit();
                    } else {
                        List<String> folderIdList = Arrays.asList(assignFolder.split(","));
                        if (folderIdList.contains(folderId)) {
                            checkBeforeEdit();
                        } else {
                            showAlertMessage(getResources().getString(R.string.alert), sessionManager.getAssignFolderMessage());
                        }
                    }
                }

                break;
            // Goes to the parent of the open folder. It is ignored while a load is running, but
            // move mode is switched off either way.
            case R.id.imgBtnFolderBack:
                isMoveVehicleEnable = false;
                if (!isLoading)
                    openFolder(vehicleFile.getFolder().getParentFolderId());
                break;
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            // Clearing the text also fires afterTextChanged. In move mode the filter is reset to
            // show every vehicle. Otherwise the keyboard is hidden and the open folder is
            // reloaded.
            case R.id.imgClearEditText:
                searchEdTxt.getText().clear();
                if (isMoveVehicleEnable) {
                    checkBoxAdapter.filter("");
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    loadRecords(false, false);
                }
                break;
            // Sorting is not offered in move mode, because only the main list is sorted.
            case R.id.imgSorting:
                if (!isMoveVehicleEnable) {
                    selectSortingType();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Routes the search box. In move mode only non-empty text filters the checkbox list; the clear
     * button resets it. Otherwise non-empty text runs a search and empty text reloads the open
     * folder. The clear icon shows only while there is text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isMoveVehicleEnable) {
            if (!TextUtils.isEmpty(s.toString()))
                checkBoxAdapter.filter(s.toString());
        } else {
            if (!TextUtils.isEmpty(s.toString())) {
                searchItems(s.toString());
            } else {
                loadRecords(false, false);
            }
        }

        if (s.toString().matches("")) {
            imgClearEditText.setVisibility(View.GONE);
        } else {
            imgClearEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles responses for the zip download and for the other requests. A 200 result is parsed. A
     * 5014 result shows the server's message. Any other status, and any JSON error, dismisses the
     * progress indicator and the refresh spinner.
     */
    @Override
    public void onResponse(final String requestName, final String response, final Map<String, Object> params) {

        try {
            // For the zip request, IS_JSON tells whether the response is a local directory path of
            // unpacked files or a JSON status body.
            if (requestName.equalsIgnoreCase("initializeDatabaseByZipFile")) {

                boolean isJson = (boolean) params.get("IS_JSON");
                if (!isJson) {
                    if (!TextUtils.isEmpty(response)) {
                        insertingDatabase(response);
                    } else {

                            // An empty path counts as a failure and uses up one of the
                            // maxRetryCount retries. The dialog's Retry button calls
                            // isFirstTimeLogin directly, and because the counter stays above the
                            // limit, each later failure shows the dialog again.
                            currentMaxRetryCount++;

                        if (currentMaxRetryCount <= maxRetryCount) {

                            isFirstTimeLogin();
                        } else {
                            activityIndicator.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getResources().getString(R.string.alert)).setMessage(getResources().getString(R.string.failed_getting_services)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), (dialog, id) -> {

                                dialog.dismiss();

                                isFirstTimeLogin();

                            }).setNegativeButton(getResources().getString(R.string.txt_cancel), (dialog, id) -> dialog.dismiss());

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } else {
                    // A JSON status body came back instead of files.
                    JSONObject nodeParser = new JSONObject(response);
                    int status_code = nodeParser.getInt("status_code");

                    if (status_code == 200) {

                        // A 200 reply finishes the first-time load: both flags are cleared and the
                        // data is parsed.
                        sessionManager.setIsFirstTimeLoad(false);
                        sessionManager.setDownloadAlertShow(false);

                        parseInitGarage(nodeParser);
                        // parseInitGarage already calls openFolder and sets isLoading, so this
                        // second call usually only logs that a load is in progress.
                        openFolder(vehicleFile.getFolder().getFolderId());

                        // Acts on the notification payload. A type of REMINDER, INSPECTION or
                        // Work_Order (case ignored) opens that record's list with its cloud id,
                        // after the vehicle is made current in the session. Any other type opens
                        // nothing. The payload is emptied afterwards either way.
                        if(!TextUtils.isEmpty(extraData))
                        {
                            try
                            {
                                JSONObject jsonObject= new JSONObject(extraData);
                                long vehicleId = Long.parseLong(jsonObject.getString("vehicle_id"));
                                String type = jsonObject.getString("type");
                                String reminderId = null;
                                String inspectionId = null;
                                String workorderId = null;
                                if (type.equalsIgnoreCase("REMINDER"))
                                {
                                    reminderId = jsonObject.getString("id");
                                } else if(type.equalsIgnoreCase("INSPECTION")) {
                                    inspectionId = jsonObject.getString("id");
                                } else if(type.equalsIgnoreCase("Work_Order")) {
                                    workorderId = jsonObject.getString("id");
                                }

                                if (!TextUtils.isEmpty(reminderId))
                                {
                                    sessionManager.setVehicleId(vehicleId);
                                    Intent intent = new Intent(getApplicationContext(), ReminderList.class);
                                    intent.putExtra("KEY_CLOUD_ID", reminderId);
                                    intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                                    startActivity(intent);
                                }
                                else if(!TextUtils.isEmpty(inspectionId))
                                {
                                    sessionManager.setVehicleId(vehicleId);
                                    Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                                    intent.putExtra("KEY_CLOUD_ID", inspectionId);
                                    intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                                    startActivity(intent);
                                }
                                else if(!TextUtils.isEmpty(workorderId))
                                {
                                    sessionManager.setVehicleId(vehicleId);
                                    Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                                    intent.putExtra("KEY_CLOUD_ID", workorderId);
                                    intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                                    startActivity(intent);
                                }

                            } catch (Throwable tr) {
                                tr.printStackTrace();
                            }

                            extraData = "";
                        }

                    } else if (status_code == 5014) {
                        // Shows the message the server sent with this status instead of a generic
                        // error.
                        activityIndicator.dismiss();
                        swipeRefreshLayout.setRefreshing(false);

                        String title = getResources().getString(R.string.alert);
                        String message = nodeParser.optString("message");

                        showAlertMessage(title, message);
                    } else {
                        activityIndicator.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } else {
                // Responses other than the zip request must be JSON with a status_code.
                JSONObject nodeParser = new JSONObject(response);
                int status_code = nodeParser.getInt("status_code");

                if (status_code == 200) {
                    // Predictive search values are stored by parseGetAllPredictive.
                    if (requestName.equalsIgnoreCase("searchPredictiveText")) {
                        parseGetAllPredictive(response);
                    } else if (requestName.equalsIgnoreCase("initGarage")) {

                        // A JSON garage page is handled the same way as the JSON zip reply, except
                        // that the first-time flags are not cleared.
                        parseInitGarage(nodeParser);
                        openFolder(vehicleFile.getFolder().getFolderId());

                        // Same notification routing as in the zip branch. Here only a
                        // JSONException is caught, so any other error thrown while routing leaves
                        // this method and extraData is not emptied.
                        if(!TextUtils.isEmpty(extraData))
                        {
                            try
                            {
                                JSONObject jsonObject= new JSONObject(extraData);
                                long vehicleId = Long.parseLong(jsonObject.getString("vehicle_id"));
                                String type = jsonObject.getString("type");
                                String reminderId = null;
                                String inspectionId = null;
                                String workorderId = null;
                                if (type.equalsIgnoreCase("REMINDER"))
                                {
                                    reminderId = jsonObject.getString("id");
                                } else if(type.equalsIgnoreCase("INSPECTION")) {
                                    inspectionId = jsonObject.getString("id");
                                } else if(type.equalsIgnoreCase("Work_Order")) {
                                    workorderId = jsonObject.getString("id");
                                }

                                if (!TextUtils.isEmpty(reminderId))
                                {
                                    sessionManager.setVehicleId(vehicleId);
                                    Intent intent = new Intent(getApplicationContext(), ReminderList.class);
                                    intent.putExtra("KEY_CLOUD_ID", reminderId);
                                    intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                                    startActivity(intent);
                                }
                                else if(!TextUtils.isEmpty(inspectionId))
                                {
                                    sessionManager.setVehicleId(vehicleId);
                                    Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                                    intent.putExtra("KEY_CLOUD_ID", inspectionId);
                                    intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                                    startActivity(intent);
                                }
                                else if(!TextUtils.isEmpty(workorderId))
                                {
                                    sessionManager.setVehicleId(vehicleId);
                                    Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                                    intent.putExtra("KEY_CLOUD_ID", workorderId);
                                    intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                                    startActivity(intent);
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            extraData = "";
                        }

                    }
                } else if (status_code == 5014) {
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);

                    String title = getResources().getString(R.string.alert);
                    String message = nodeParser.optString("message");

                    showAlertMessage(title, message);
                } else {
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } catch (JSONException je) {
            // A malformed body ends every loading indicator, so the screen does not stay blocked.
            je.printStackTrace();
            activityIndicator.dismiss();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * Reads the unpacked download directory on a background AsyncTask and bulk-inserts each record
     * type into SQLite on one writable connection. Progress is posted to the main thread as it
     * goes. Afterwards the directory is deleted and the method decides whether more batches are
     * needed.
     */
    private void insertingDatabase(String path) {

        // Progress starts at 10. The files then share the next 90 points.
        activityIndicator.setProgressHorizontalSync(10);

        // Create a new instance of the AsyncTask class
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                long startTime = System.currentTimeMillis();

                Logger.d("Files", "Path: " + path);
                File directory = new File(path);
                // listFiles returns null if the path is not a readable directory. In that case
                // nothing is inserted, but the directory is still deleted.
                File[] files = directory.listFiles();
                if (files != null) {
                    Logger.d("Files", "Size: " + files.length);
                    // Top-level entries are processed in name order. So "custom_form" is inserted
                    // before "folder", and "folder" before "vehicle".
                    Arrays.sort(files, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                    // One writable database is shared by every provider's insertBulk call below
                    // and closed after the last directory.
                    SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance(BaseApplication.applicationContext).getDatabaseWritable();
                    // Counts the files in every top-level entry, including entries whose names
                    // match no branch below. Each counted file is one progress step.
                    int totalFileCount = 0;
                    for (File file : files) {
                        File[] folderFileCount = file.listFiles();
                        totalFileCount += folderFileCount != null ? folderFileCount.length : 0;
                    }
                    int currentFileCount = 0;
                    // The per-file share of the 90 points is truncated to an int when used. With 9
                    // files, 90/9 = 10, so progress goes 20, 30 … 100. With 7 files, 12.86 becomes
                    // 12, so the last step is 94, and onPostExecute then sets 100.
                    float fileCount = (float) 90 / totalFileCount;

                    for (File file : files) {
                        if (file.isDirectory()) {
                            Logger.e("Files", "******** INSERT START ***********" + file.getName());
                            long startTimeOfChild = System.currentTimeMillis();
                            // Each known directory name picks its parser and provider. A file that
                            // fails to parse is logged and skipped, but it still counts toward
                            // progress.
                            if (file.getName().equals("folder")) {
                                File[] folderFiles = file.listFiles();
                                if (folderFiles != null) {
                                    Arrays.sort(folderFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File folderFile : folderFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + folderFile.getName());
                                            // Each file is read as text and parsed as JSON with a
                                            // "folders" array.
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(folderFile));
                                            String data = Utility.readString(inputStream);
                                            JSONObject jsonObject = new JSONObject(data);
                                            JSONArray jsonArray = jsonObject.optJSONArray("folders");
                                            List<Folder> folders = JsonParser.getFolders(jsonArray);
                                            FolderProvider.insertBulk(folders, sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + folderFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + folderFile.getName());
                                        }

                                        // A Handler on the main looper is needed because the
                                        // progress view can only be changed on the UI thread.
                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });

                                    }
                                }
                            } else if (file.getName().equals("vehicle")) {
                                File[] vehicleFiles = file.listFiles();
                                if (vehicleFiles != null) {
                                    Arrays.sort(vehicleFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    // Inside this loop, vehicleFile names the file being read, not
                                    // the activity's vehicleFile field.
                                    for (File vehicleFile : vehicleFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + vehicleFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(vehicleFile));
                                            String data = Utility.readString(inputStream);
                                            // Vehicle files, like the other record files, hold a
                                            // JSON array at the top level, unlike folder files.
                                            JSONArray jsonArray = new JSONArray(data);
                                            List<Vehicle> vehicles = JsonParser.getVehicles(jsonArray);
                                            VehicleProvider.insertBulk(vehicles, sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + vehicleFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + vehicleFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });

                                    }
                                }
                            } else if (file.getName().equals("service")) {
                                File[] serviceFiles = file.listFiles();
                                if (serviceFiles != null) {
                                    Arrays.sort(serviceFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File serviceFile : serviceFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + serviceFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(serviceFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            ServiceProvider.insertBulk(JsonParser.getServices(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + serviceFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + serviceFile.getName());
                                        }


                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });

                                    }
                                }
                            } else if (file.getName().equals("fuel")) {
                                File[] fuelFiles = file.listFiles();
                                if (fuelFiles != null) {
                                    Arrays.sort(fuelFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File fuelFile : fuelFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + fuelFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(fuelFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            FillUpProvider.insertBulk(JsonParser.getFillUp(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + fuelFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + fuelFile.getName());
                                        }


                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });

                                    }
                                }
                            } else if (file.getName().equals("reminder")) {
                                File[] reminderFiles = file.listFiles();
                                if (reminderFiles != null) {
                                    Arrays.sort(reminderFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File reminderFile : reminderFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + reminderFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(reminderFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            ReminderProvider.insertBulk(JsonParser.getReminder(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + reminderFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + reminderFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });

                                    }
                                }
                            } else if (file.getName().equals("glove")) {
                                File[] gloveBoxFiles = file.listFiles();
                                if (gloveBoxFiles != null) {
                                    Arrays.sort(gloveBoxFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File gloveBoxFile : gloveBoxFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + gloveBoxFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(gloveBoxFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            GloveBoxProvider.insertBulk(JsonParser.getGloveBox(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + gloveBoxFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + gloveBoxFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }
                                }
                            } else if (file.getName().equals("notes")) {
                                File[] noteFiles = file.listFiles();
                                if (noteFiles != null) {
                                    Arrays.sort(noteFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File noteFile : noteFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + noteFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(noteFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            NoteProvider.insertBulk(JsonParser.getNote(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + noteFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + noteFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });

                                    }
                                }
                            } else if (file.getName().equals("inspection")) {
                                File[] inspectionFiles = file.listFiles();
                                if (inspectionFiles != null) {
                                    Arrays.sort(inspectionFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File inspectionFile : inspectionFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + inspectionFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(inspectionFile));
                                            // Inspection files are streamed straight into Gson
                                            // instead of being read into one string first.
                                            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                                            GsonBuilder gsonBuilder = new GsonBuilder();
                                            // The number, boolean and InspectionStatus adapters
                                            // are registered for both primitive and boxed types,
                                            // so Gson uses them for every field of those types.
                                            gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter())
                                                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                                                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                    .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                                                    .registerTypeAdapter(InspectionStatus.class, new InspectionStatusTypeAdapter());
                                            Gson gsson = gsonBuilder.create();
                                            ArrayList<InspectionData> inspectionDataList = gsson.fromJson(reader, new TypeToken<ArrayList<InspectionData>>() {
                                            }.getType());
                                            // Gson returns null for an empty document. That case
                                            // is logged and nothing is inserted.
                                            if (inspectionDataList != null) {
                                                InspectionProvider.insertBulk(inspectionDataList, sessionManager.getUserId(), FileStatus.SYNCED, gsson, sqLiteDatabase);
                                            } else {
                                                Logger.d("Files", "******** Inspection Data List is null *********** " + inspectionFile.getName());
                                            }

                                            Logger.d("Files", "******** END *********** " + inspectionFile.getName());
                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + inspectionFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }

                                }
                            } else if (file.getName().equals("custom_form")) {
                                File[] customFormFiles = file.listFiles();
                                if (customFormFiles != null) {
                                    Arrays.sort(customFormFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File customFormFile : customFormFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + customFormFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(customFormFile));
                                            JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                                            GsonBuilder gsonBuilder = new GsonBuilder();
                                            gsonBuilder.registerTypeAdapter(long.class, new LongTypeAdapter())
                                                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                                                    .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                                                    .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                                                    .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                                                    .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                                                    .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                                                    .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                                                    .registerTypeAdapter(FileStatus.class, new FileStatusTypeAdapter());
                                            Gson gsson = gsonBuilder.create();
                                            ArrayList<CustomForm> customFormList = gsson.fromJson(reader, new TypeToken<ArrayList<CustomForm>>() {
                                            }.getType());
                                            // Custom-form data uses the same reader setup, with a
                                            // FileStatus adapter in place of the inspection status
                                            // one. A null list is passed on to the provider
                                            // unchecked.
                                            CustomFormDataProvider.insertBulk(customFormList, sessionManager.getUserId(), FileStatus.SYNCED, gsson, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + customFormFile.getName());
                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + customFormFile.getName());

                                        }
                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }
                                }

                            } else if (file.getName().equals("inspection_form_template")) {
                                File[] inspectionTemplateFiles = file.listFiles();
                                if (inspectionTemplateFiles != null) {
                                    Arrays.sort(inspectionTemplateFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File inspectionTemplateFile : inspectionTemplateFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + inspectionTemplateFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(inspectionTemplateFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            List<InspectionTemplate> inspectionTemplates = new ArrayList<>();
                                            try {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject t = jsonArray.getJSONObject(i);
                                                    String formName = t.optString("form_name");
                                                    // A missing inspection_id gives "" from optString.
                                                    // NumberUtils.createLong throws on a blank string,
                                                    // and the outer catch then counts the file as failed
                                                    // without inserting any template from it.
                                                    long inspectionId = NumberUtils.createLong(t.optString("inspection_id"));
                                                    JSONObject jsonData = t.optJSONObject("json_data");
                                                    InspectionTemplate inspectionTemplate = new InspectionTemplate
                                                            (sessionManager.getUserId(), inspectionId, String.valueOf(jsonData), formName);
                                                    inspectionTemplates.add(inspectionTemplate);
                                                }
                                                InspectionTemplateProvider.bulkInsert(inspectionTemplates, sessionManager.getUserId(), null, null, sqLiteDatabase);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Logger.d("Files", "******** END *********** " + inspectionTemplateFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + inspectionTemplateFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }
                                }

                            }else if (file.getName().equals("custom_form_template")) {
                                File[] customFormTemplateFiles = file.listFiles();
                                if (customFormTemplateFiles != null) {
                                    Arrays.sort(customFormTemplateFiles, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                                    for (File customFormTemplateFile : customFormTemplateFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + customFormTemplateFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(customFormTemplateFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);

                                            List<CustomFormTemplate> customFormTemplatesList = new ArrayList<>();
                                            try {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject t = jsonArray.getJSONObject(i);
                                                    // Each section becomes one template row keyed by
                                                    // section_id, with its custom_forms array stored as
                                                    // JSON text. Templates are inserted for the session
                                                    // user. The file's user_id is parsed but not passed
                                                    // on.
                                                    long sectionId = NumberUtils.createLong(t.getString("section_id"));
                                                    long userId = NumberUtils.createLong(t.getString("user_id"));
                                                    String sectionName =  t.getString("section_name");
                                                    JSONArray customFormArray = t.getJSONArray("custom_forms");
                                                    CustomFormTemplate customFormTemplate =
                                                            new CustomFormTemplate(sectionId, String.valueOf(customFormArray), sectionName);
                                                    customFormTemplatesList.add(customFormTemplate);
                                                }
                                                CustomFormTemplateProvider.bulkInsert(customFormTemplatesList, sessionManager.getUserId(), null, null, sqLiteDatabase);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Logger.d("Files", "******** END *********** " + customFormTemplateFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + customFormTemplateFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }
                                }

                            }
                              else if (file.getName().equals("work_order")) {
                                File[] workOrderFiles = file.listFiles();
                                if (workOrderFiles != null) {
                                    // Work-order and meta-data files are handled in the order
                                    // listFiles returns them, without sorting.
                                    for (File workOrderFile : workOrderFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + workOrderFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(workOrderFile));
                                            String data = Utility.readString(inputStream);
                                            JSONArray jsonArray = new JSONArray(data);
                                            WorkOrderProvider.insertBulk(JsonParser.getWorkOrders(jsonArray), sessionManager.getUserId(), FileStatus.SYNCED, null, sqLiteDatabase);
                                            Logger.d("Files", "******** END *********** " + workOrderFile.getName());

                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + workOrderFile.getName());
                                        }

                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }
                                }
                            }else if (file.getName().equals("meta_data")) {
                                File[] metaDataFiles = file.listFiles();
                                if (metaDataFiles != null) {
                                    for (File metaDataFile : metaDataFiles) {
                                        try {
                                            Logger.d("Files", "******** START *********** " + metaDataFile.getName());
                                            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(Uri.fromFile(metaDataFile));
                                            String data = Utility.readString(inputStream);
                                            JSONObject jsonObject = new JSONObject(data);
                                            // Missing keys read as 0 through optInt. These totals
                                            // are compared with local counts once the task
                                            // finishes.
                                            totalServiceCount = jsonObject.optInt("total_service_count");
                                            totalFuelCount = jsonObject.optInt("total_fillup_count");
                                            totalReminderCount = jsonObject.optInt("total_reminder_count");
                                            totalGloveBoxCount = jsonObject.optInt("total_document_count");
                                            totalNotesCount = jsonObject.optInt("total_notes_count");
                                            totalInspectionCount = jsonObject.optInt("total_inspection_count");
                                            totalCustomFormCount = jsonObject.optInt("total_custom_form_count");
                                            Logger.d("Files", "******** END *********** " + metaDataFile.getName());
                                        } catch (Throwable tr) {
                                            tr.printStackTrace();
                                            Logger.d("Files", "******** FAIL *********** " + metaDataFile.getName());
                                        }
                                        ++currentFileCount;
                                        final int finalCurrentFileCount = currentFileCount;
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                activityIndicator.setProgressHorizontalSync((finalCurrentFileCount * (int) fileCount) + 10);
                                            }
                                        });
                                    }
                                }
                            }

                            long endTimeOfChild = System.currentTimeMillis();
                            Logger.e("Files", "******** INSERT END ***********" + file.getName() + " Time " + ((endTimeOfChild - startTimeOfChild) / (float) 1000));
                        }
                    }
                    // The shared connection is closed only when the directory could be listed.
                    sqLiteDatabase.close();
                }

                long endTime = System.currentTimeMillis();
                Logger.e("Files", " Total end time " + ((endTime - startTime) / (float) 1000));
                // The unpacked files are deleted whether or not each file was inserted.
                Utility.deleteDirectory(new File(path));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // After the download is finished, update the progress to 100%
                activityIndicator.setProgressHorizontalSync(100);

                // Remaining counts are server totals minus local rows. Example: 50 services on the
                // server, 50 stored, remainder 0.
                int serviceTotalRemainingCount = totalServiceCount - ServiceProvider.getCurrentServiceCount();
                int fuelTotalRemainingCount = totalFuelCount - FillUpProvider.getCurrentFillUpCount();
                int reminderTotalRemainingCount = totalReminderCount - ReminderProvider.getCurrentReminderCount();
                int gloveBoxTotalRemainingCount = totalGloveBoxCount - GloveBoxProvider.getCurrentGloveCount();
                int notesTotalRemainingCount = totalNotesCount - NoteProvider.getCurrentNoteCount();
                int inspectionTotalRemainingCount = totalInspectionCount - InspectionProvider.getCurrentInspectionCount();
                int customFormTotalRemainingCount = totalCustomFormCount - CustomFormDataProvider.getCurrentCustomCount();

                // This check needs exactly zero and the all-data flag. If local rows outnumber the
                // server total (say 52 stored against 50), the remainder is -2 and control falls
                // through to calculateRemainingCount, which accepts values at or below zero.
                if(customFormTotalRemainingCount == 0 && serviceTotalRemainingCount == 0 && fuelTotalRemainingCount == 0
                        && reminderTotalRemainingCount == 0 && gloveBoxTotalRemainingCount == 0 && notesTotalRemainingCount == 0
                && inspectionTotalRemainingCount == 0 && sessionManager.isAllDataDownloaded()){
                    activityIndicator.dismiss();
                    sessionManager.setAllDataDownloaded(false);
                    sessionManager.setIsFirstTimeLoad(false);
                    openFolder(vehicleFile.getFolder().getFolderId());
                }
                else if (sessionManager.isAllDataDownloaded()) {
                    // The user asked for everything, so another batch is requested.
                    isFirstTimeLogin();
                }
                else {
                    // Otherwise the user decides whether to keep downloading now.
                    calculateRemainingCount();
                }

                // All files and directories have been inserted, so log a message
                Logger.e("Files", "Download completed");
            }
        };

        // Execute the download task
        task.execute();
    }


    /**
     * Decides whether a partial download is complete. If it is, the flags are cleared and the
     * folder opens. If not, another batch is requested or a dialog asks whether to download now or
     * in the background.
     */
    private void calculateRemainingCount() {
        // The dialog is built once and reused; its texts and listeners are set again below on
        // every call.
        if (downLoadDialog == null) {
            downLoadDialog = new Dialog(Garage.this, R.style.AppTheme);
            downLoadDialog.setContentView(R.layout.download_alert);
            if (downLoadDialog.getWindow() != null) {
                downLoadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        int serviceTotalRemainingCount = totalServiceCount - ServiceProvider.getCurrentServiceCount();
        int fuelTotalRemainingCount = totalFuelCount - FillUpProvider.getCurrentFillUpCount();
        int reminderTotalRemainingCount = totalReminderCount - ReminderProvider.getCurrentReminderCount();
        int gloveBoxTotalRemainingCount = totalGloveBoxCount - GloveBoxProvider.getCurrentGloveCount();
        int notesTotalRemainingCount = totalNotesCount - NoteProvider.getCurrentNoteCount();
        int inspectionTotalRemainingCount = totalInspectionCount - InspectionProvider.getCurrentInspectionCount();
        int customFormTotalRemainingCount = totalCustomFormCount - CustomFormDataProvider.getCurrentCustomCount();

        // Finished when every remainder is zero or less. Fill-ups are the exception: they only
        // hold things up when the download-more alert is enabled. Example: 10 fill-ups on the
        // server, 8 stored, alert disabled → treated as finished.
        if (customFormTotalRemainingCount <= 0 && inspectionTotalRemainingCount <= 0 && notesTotalRemainingCount <= 0
                && gloveBoxTotalRemainingCount <= 0 && reminderTotalRemainingCount <= 0 &&
                serviceTotalRemainingCount <= 0 && !(fuelTotalRemainingCount > 0 &&
                sessionManager.isShowDownloadMoreDataAlert())) {
            activityIndicator.dismiss();
            downLoadDialog.dismiss();
            sessionManager.setAllDataDownloaded(false);
            sessionManager.setIsFirstTimeLoad(false);
            openFolder(vehicleFile.getFolder().getFolderId());

        } else {
            TextView txtContent = (TextView) downLoadDialog.findViewById(R.id.txtContent);
            // The button looked up by btnCancel gets the download-now text, and the one looked up
            // by btnMarkAsCompleted gets the background text.
            Button btnDownloadNow = (Button) downLoadDialog.findViewById(R.id.btnCancel);
            Button btnBackGround = (Button) downLoadDialog.findViewById(R.id.btnMarkAsCompleted);
            Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
            txtContent.setTypeface(typeface);
            btnDownloadNow.setTypeface(typeface);
            btnBackGround.setTypeface(typeface);

            btnDownloadNow.setText(sessionManager.getDownloadNow());
            btnBackGround.setText(sessionManager.getDownloadInBackground());
            txtContent.setText(sessionManager.getGarageAlertMsz());


            // Download now sets the all-data flag, so every later batch is requested automatically
            // until nothing remains.
            btnDownloadNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityIndicator.goneVisibility();
                    downLoadDialog.dismiss();
                    sessionManager.setUserIsTapping(true);
                    sessionManager.setDownloadAlertShow(false);
                    sessionManager.setAllDataDownloaded(true);
                    if (sessionManager.isFirstTimeLoad())
                        activityIndicator.showWithMessage(getResources().getString(R.string.loading_vehicle_assets));
                    isFirstTimeLogin();
                }
            });

            // Background download leaves the all-data flag off and opens the folder with what is
            // already stored.
            btnBackGround.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activityIndicator.goneVisibility();
                    sessionManager.setUserIsTapping(true);
                    sessionManager.setDownloadAlertShow(false);
                    downLoadDialog.dismiss();
                    sessionManager.setIsFirstTimeLoad(false);
                    openFolder(vehicleFile.getFolder().getFolderId());
                }
            });

            // Marks in the session that the download prompt has been shown.
            sessionManager.setDownloadAlertShow(true);
            // With the all-data flag set, no dialog is shown and the next batch is requested right
            // away.
            if (sessionManager.isAllDataDownloaded()) {
                isFirstTimeLogin();
            } else {
                // The dialog opens over the folder, which loads behind it. If the dialog is
                // already showing, only the progress indicator is dismissed.
                if (!downLoadDialog.isShowing()) {
                    downLoadDialog.show();
                    sessionManager.setUserIsTapping(false);
                    openFolder(vehicleFile.getFolder().getFolderId());
                } else {
                    activityIndicator.dismiss();
                }
            }
        }
    }

    /**
     * Stores predictive search results in MetaDataProvider, stamped with the current time. The key
     * is custom_id when that is set and column_name otherwise. Every field, including title and
     * message, must be present, or a JSONException ends parsing.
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
     * Converts a JSON array to strings in the same order. JSONArray.getString also converts
     * non-string elements to text.
     */
    private List<String> toList(final JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    /**
     * Upserts folders, vehicles, custom-form sections and inspection templates from the first
     * results entry, then reloads the open folder. The page fields are read, but no further page
     * is requested from here.
     */
    private void parseInitGarage(JSONObject nodeParser) {
        String resultKey = "results";
        String customSection = "customSections";
        String inspectionJson = "vehiclesInspections";
        String inspectionType = "inspection";
        String formName = "form_name";
        String inspectionId = "inspection_id";
        String jsonData = "json_data";
        String keyPageNumber = "page_number";
        String key_totalNo_page = "total_no_of_page";
        String key_per_page_count = "per_page_count";
        String key_total_vehicle_count = "total_vehicle_count";

        int pageNumber = nodeParser.optInt(keyPageNumber);
        int totalNoOfPage = nodeParser.optInt(key_totalNo_page);
        int perPageCount = nodeParser.optInt(key_per_page_count);
        int totalVehicleCount = nodeParser.optInt(key_total_vehicle_count);
        JSONArray results = nodeParser.optJSONArray(resultKey);
        // Parsing stops before the upserts if results is empty or its first element is not an
        // object.
        if (results.length() > 0) {
            JSONObject jsonObject_00 = results.optJSONObject(0);
            if (jsonObject_00 != null) {
                JSONArray folderArray = jsonObject_00.optJSONArray("folders");
                JSONArray vehicleArray = jsonObject_00.optJSONArray("vehicles");

                List<Folder> folders = JsonParser.getFolders(folderArray);
                FolderProvider.insertAndUpdate(folders, sessionManager.getUserId(), FileStatus.SYNCED);

                List<Vehicle> vehicles = JsonParser.getVehicles(vehicleArray);
                VehicleProvider.insertAndUpdate(vehicles, sessionManager.getUserId(), FileStatus.SYNCED);

                // Sections are upserted one at a time. A malformed section stops the loop, but
                // sections already written stay in the database.
                JSONArray objCustomSectionList = jsonObject_00.optJSONArray(customSection);
                long sectionId=0;
                try {
                    for (int i = 0; i < objCustomSectionList.length(); i++) {
                        JSONObject t = objCustomSectionList.getJSONObject(i);
                        sectionId = NumberUtils.createLong(t.getString("section_id"));
                        long user_id = NumberUtils.createLong(t.getString("user_id"));
                        String sectionName = t.getString("section_name");
                        JSONArray customFormArray = t.getJSONArray("custom_forms");
                        CustomFormTemplateProvider.insertOrUpdate(sessionManager.getUserId(), sectionId, String.valueOf(customFormArray), sectionName);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Inspection templates sit under vehiclesInspections.inspection, each with
                // form_name, inspection_id and json_data.
                JSONObject inspectionJsonObject = jsonObject_00.optJSONObject(inspectionJson);
                JSONArray inspectionJsonArray = inspectionJsonObject.optJSONArray(inspectionType);

                try {
                    for (int i = 0; i < inspectionJsonArray.length(); i++) {
                        JSONObject t = inspectionJsonArray.getJSONObject(i);
                        String formNameString = t.optString(formName);
                        long inspectionFormId = NumberUtils.createLong(t.optString(inspectionId));
                        JSONObject jsonDataObj = t.optJSONObject(jsonData);
                        InspectionTemplateProvider.insertOrUpdate(inspectionFormId, sessionManager.getUserId(), String.valueOf(jsonDataObj), formNameString);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs whether or not results held any data, so the list always redraws from the local
        // database.
        openFolder(vehicleFile.getFolder().getFolderId());
    }

    /**
     * Picks the data source. The server is used only on a first-time request while online. In that
     * case the progress message is shown only when the list is empty, and the zip download or
     * initGarage page 1 is chosen by the first-time flag. Every other case rebuilds the list from
     * the local database.
     */
    private void loadRecords(boolean isFirstTime, boolean isCallFromForeGround) {
        if (isFirstTime) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                if (vehicleFile.getChildrens().size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (sessionManager.isFirstTimeLoad())
                        activityIndicator.showWithMessage(getResources().getString(R.string.loading_vehicle_assets));
                    else
                        activityIndicator.showWithMessage(R.string.msg_getting_vehicles);
                }

                if (sessionManager.isFirstTimeLoad())
                    isFirstTimeLogin();
                else
                    initGarage(1);
            } else {
                openFolder(vehicleFile.getFolder().getFolderId());
            }
        } else {
            openFolder(vehicleFile.getFolder().getFolderId());
        }
    }

    /**
     * Requests one garage page. It sends nothing without a valid token and dismisses the progress
     * indicator instead.
     */
    private void initGarage(int page) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("page_number", String.valueOf(page));
            // The build number sent is a fixed value written into the request code.
            params.put("android_version_code", String.valueOf(203));
            requestMaker.postRequest("initGarage", null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }


    /**
     * It will called at first time login and it will download file and store it into the database.
     */

    private void isFirstTimeLogin() {
        // Needs a valid token; without one the indicator is dismissed and nothing is requested.
        if (sessionManager.isOAuthTokenValid()) {
            activityIndicator.setMaxProgress(100);
            activityIndicator.onVisibility();
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("android_version_code", String.valueOf(203));
            // Sends the ids of every record already stored locally, joined by commas, for each
            // record type.
            params.put("service_ids", StringUtils.join(ServiceProvider.getServiceIds(),','));
            params.put("fillup_ids", StringUtils.join(FillUpProvider.getFillUpIds(),','));
            params.put("reminder_ids", StringUtils.join(ReminderProvider.getReminderIds(),','));
            params.put("glovebox_ids", StringUtils.join(GloveBoxProvider.getGloveBoxIds(),','));
            params.put("note_ids", StringUtils.join(NoteProvider.getNoteIds(),','));
            params.put("inspection_ids", StringUtils.join(InspectionProvider.getInspectionIds(),','));
            params.put("custom_form_ids", StringUtils.join(CustomFormDataProvider.getCustomFormIds(),','));
            params.put("works_order_ids", StringUtils.join(WorkOrderProvider.getCustomFormIds(),','));

            // Moves the bar to 2 two seconds after the request is sent. The Handler uses the
            // calling thread's looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 2 seconds have passed

                    activityIndicator.setProgressHorizontalSync(2);
                }
            }, (2 * 1000));

            // The reply comes back as initializeDatabaseByZipFile in onResponse, or in onError on
            // failure.
            requestMaker.postRequest("initializeDatabaseByZipFile", null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Loads the first 20 children of a folder. The search text is captured before the box is
     * cleared, so the loader uses the text that was typed.
     */
    private void openFolder(long folderId) {
        String serachText = searchEdTxt.getText().toString();
        if (!isLoading) {
            isLoading = true;
            new ItemLoader(folderId, serachText, false, 20, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Clearing fires afterTextChanged. Its reload is dropped because isLoading is already
            // true, and ItemLoader.onPostExecute then reloads if the captured text differs from
            // the now-empty box.
            searchEdTxt.getText().clear();
            searchEdTxt.clearFocus();
            hideSoftKeyboard(Garage.this);
            // Folder 0 is stored as "", so the assigned-folder check treats the root as not
            // assigned.
            if (folderId == 0)
                this.folderId = "";
            else
                this.folderId = String.valueOf(folderId);
        } else {
            Logger.d(TAG, "Opening folder is in progress...");
        }
    }

    /**
     * Adds the next 20 children at an offset equal to the vehicles already loaded. With 20 loaded,
     * it reads rows 20 to 39.
     */
    private void loadMoreItems() {
        String serachText = searchEdTxt.getText().toString();
        if (!isLoading) {
            isLoading = true;
            int count = vehicleFile.countVehicle();
            new ItemLoader(vehicleFile.getFolder().getFolderId(), serachText, true, 20, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Logger.d(TAG, "Loading items is in progress...");
        }
    }

    /**
     * Reloads the open folder's first 20 children that match the text.
     */
    private void searchItems(String serachText) {
        if (!isLoading) {
            isLoading = true;
            new ItemLoader(vehicleFile.getFolder().getFolderId(), serachText, false, 20, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Logger.d(TAG, "Loading items is in progress...");
        }
    }

    /**
     * Finds the shortcut buttons and labels and gives them the semibold font. All start hidden,
     * and the extended button toggles them.
     */
    private void initSlideBar() {
        addGarage = (ExtendedFloatingActionButton) findViewById(R.id.addGarage);
        addService = (FloatingActionButton) findViewById(R.id.addService);
        addFuel = (FloatingActionButton) findViewById(R.id.addFuel);
        addReminder = (FloatingActionButton) findViewById(R.id.addReminder);
        addWorkOrder = (FloatingActionButton) findViewById(R.id.addWorkOrder);
        addGloveBox = (FloatingActionButton) findViewById(R.id.addGloveBox);
        addGlovetext = (TextView) findViewById(R.id.addGlovetext);
        addNotesBox = (FloatingActionButton) findViewById(R.id.addNotesBox);
        addInspectiontext = (TextView) findViewById(R.id.addInspectiontext);
        addInspectionBox = (FloatingActionButton) findViewById(R.id.addInspectionBox);
        addNotestext = (TextView) findViewById(R.id.addNotestext);
        addRemindertext = (TextView) findViewById(R.id.addRemindertext);
        addWorkOrdertext= (TextView) findViewById(R.id.addWorkOrdertext);
        addService_text = (TextView) findViewById(R.id.addService_text);
        addFueltext = (TextView) findViewById(R.id.addFueltext);
        Typeface typeface = Utility.getMyriadSemiBold(getApplicationContext());
        addFueltext.setTypeface(typeface);
        addService_text.setTypeface(typeface);
        addWorkOrdertext.setTypeface(typeface);
        addNotestext.setTypeface(typeface);
        addRemindertext.setTypeface(typeface);
        addGlovetext.setTypeface(typeface);
        addInspectiontext.setTypeface(typeface);
        addGarage.setTypeface(typeface);
        addService.setVisibility(View.GONE);
        addFuel.setVisibility(View.GONE);
        addReminder.setVisibility(View.GONE);
        addWorkOrder.setVisibility(View.GONE);
        addGloveBox.setVisibility(View.GONE);
        addInspectionBox.setVisibility(View.GONE);
        addNotesBox.setVisibility(View.GONE);
        addService_text.setVisibility(View.GONE);
        addFueltext.setVisibility(View.GONE);
        addFueltext.setVisibility(View.GONE);
        addGlovetext.setVisibility(View.GONE);
        addService_text.setVisibility(View.GONE);
        addWorkOrdertext.setVisibility(View.GONE);
        addRemindertext.setVisibility(View.GONE);
        addInspectiontext.setVisibility(View.GONE);
        addNotestext.setVisibility(View.GONE);
        isAllFabsVisible = false;
        // The first tap shows every shortcut and extends the button. The second tap hides them,
        // shrinks it and hides the overlay. The stored flag, not the buttons' current visibility,
        // decides which branch runs.
        addGarage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAllFabsVisible) {
                    addService.show();
                    addFuel.show();
                    addReminder.show();
                    addGloveBox.show();
                    addWorkOrder.show();
                    addNotesBox.show();
                    addInspectionBox.show();
                    addService_text.setVisibility(View.VISIBLE);
                    addFueltext.setVisibility(View.VISIBLE);
                    addRemindertext.setVisibility(View.VISIBLE);
                    addWorkOrdertext.setVisibility(View.VISIBLE);
                    addNotestext.setVisibility(View.VISIBLE);
                    addInspectiontext.setVisibility(View.VISIBLE);
                    addGlovetext.setVisibility(View.VISIBLE);
                    addGarage.extend();
                    isAllFabsVisible = true;
                } else {
                    addService.hide();
                    addFuel.hide();
                    addReminder.hide();
                    addGloveBox.hide();
                    addWorkOrder.hide();
                    addNotesBox.hide();
                    addInspectionBox.hide();
                    addService_text.setVisibility(View.GONE);
                    addFueltext.setVisibility(View.GONE);
                    addInspectiontext.setVisibility(View.GONE);
                    addWorkOrdertext.setVisibility(View.GONE);
                    addNotestext.setVisibility(View.GONE);
                    addRemindertext.setVisibility(View.GONE);
                    addGlovetext.setVisibility(View.GONE);
                    addGarage.shrink();
                    rltSlider.setVisibility(View.GONE);
                    isAllFabsVisible = false;
                }
            }
        });
    }

    @Override
    public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int position, View v) {
        VehicleFile vehicleFiles = vehicleFile.getChildrens().get(position);
    }

    /**
     * Opens the detail screen for the vehicle already stored in the session by
     * onRecyclerItemRowClicked.
     */
    public void vehicleDetail() {
        Intent intent = new Intent(getApplicationContext(), VehicleDetail.class);
        intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRecyclerItemViewClicked(RecyclerView recyclerView, int position, View view) {

    }

    /**
     * A folder row opens that folder. A vehicle row makes that vehicle current and stores its
     * folder's custom fields, then opens its detail screen.
     */
    @Override
    public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
        VehicleFile vehicleFiles = vehicleFile.getChildrens().get(position);
        if (vehicleFiles.isFolder()) {
            openFolder(vehicleFiles.getFolder().getFolderId());
        } else {

            sessionManager.setVehicleId(vehicleFiles.getVehicle().getVehicleId());

            // While searching, the folder is found from the vehicle's own parent id instead of the
            // open folder. With no search, the open folder is used, or "" at the root.
            String serachText = searchEdTxt.getText().toString();
            if (!TextUtils.isEmpty(serachText)) {
                if (vehicleFiles.getVehicle().getParentFolderId() != 0) {
                    Folder folder = FolderProvider.getFolderInformation(vehicleFiles.getVehicle().getParentFolderId(), sessionManager.getUserId());
                    sessionManager.setFolderCustomFieldObject(Folder.getJsonObject(folder, true).toString());
                } else {
                    sessionManager.setFolderCustomFieldObject("");
                }

            } else {
                if (vehicleFile.getFolder() != null) {
                    if (vehicleFile.getFolder().getFolderId() != 0) {
                        sessionManager.setFolderCustomFieldObject(Folder.getJsonObject(vehicleFile.getFolder(), true).toString());
                    } else {
                        sessionManager.setFolderCustomFieldObject("");
                    }
                } else {
                    sessionManager.setFolderCustomFieldObject("");
                }
            }
            vehicleDetail();
        }
    }

    /**
     * A parent id of -1 marks the root folder. Only there is the folder bar hidden, and the
     * empty-garage pop-up appears when the count is 0. Inside a folder the list always shows, even
     * when the folder is empty.
     */
    private void manageActivityView(int vehicleCount) {
        if (vehicleFile.getFolder().getParentFolderId() == -1) {
            rltFolderActionBar.setVisibility(View.GONE);
            txtFolderName.setText("");
            if (vehicleCount == 0) {
                imgBtnNavigation1.setVisibility(View.INVISIBLE);
                rltEmptyListPopup.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                imgBtnNavigation1.setVisibility(View.VISIBLE);
                rltEmptyListPopup.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            rltFolderActionBar.setVisibility(View.VISIBLE);
            txtFolderName.setText(vehicleFile.getFolder().getFolderName());
            imgBtnNavigation1.setVisibility(View.VISIBLE);
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // The sync engine starts only when the session says the user is interacting; that flag is
        // turned off while the download prompt is showing.
        if (sessionManager.isUserTapping())
            syncEngine.start();
    }

    /**
     * Opens the sort dialog unless one is already open. Every way of closing it sets the field
     * back to null, so the next call builds a new dialog.
     */
    private void selectSortingType() {
        if (dialogSelectCountry == null) {
            dialogSelectCountry = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectCountry.setContentView(R.layout.my_spiner_dialog_layout);

            if (dialogSelectCountry.getWindow() != null) {
                dialogSelectCountry.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialogSelectCountry.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) dialogSelectCountry.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectCountry.findViewById(R.id.imgClose);
            Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(typeface);
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);
            ListView listViewSpinner = (ListView) dialogSelectCountry.findViewById(R.id.listViewSpinner);

            SortingAdapter sortingAdapter = new SortingAdapter(this, ActivityType.GARAGE, sortingTypeMap);
            int selectedIndex = sortingAdapter.getSelectedIndex();
            listViewSpinner.setAdapter(sortingAdapter);
            listViewSpinner.setSelection(selectedIndex);
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the clicked position to a key through the map's keySet order. Picking
                    // the type that is already stored only closes the dialog.
                    SortingType sortingData = new ArrayList<>(sortingTypeMap.keySet()).get(position);

                    if (sessionManager.getVehicleSortingType() != sortingData) {
                        // Folder-name orders become the folder sort type and reset the vehicle
                        // sort to NONE. Any other choice changes only the vehicle sort. The change
                        // time is recorded, then the folder reloads.
                        if (sortingData == SortingType.FOLDER_NAME_ASC || sortingData == SortingType.FOLDER_NAME_DESC) {
                            sessionManager.setFolderSortingType(sortingData);
                            sessionManager.setVehicleSortingType(SortingType.NONE);
                        } else {
                            sessionManager.setVehicleSortingType(sortingData);
                        }
                        sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                        openFolder(vehicleFile.getFolder().getFolderId());
                    }
                    dialogSelectCountry.dismiss();
                    dialogSelectCountry = null;
                }
            });

            // Closing with the icon also re-enables sync.
            imgClose.setOnClickListener(view -> {
                dialogSelectCountry.dismiss();
                dialogSelectCountry = null;
                sessionManager.setSyncEnable(true);
            });

            dialogSelectCountry.setOnDismissListener(dialog -> dialogSelectCountry = null);
            dialogSelectCountry.show();
        }
    }

    /**
     * Asks for confirmation before a delete. The vehicle is then marked DELETED with a rounded
     * timestamp instead of being removed, and the list is rebuilt from the local database.
     */
    private void showVehicleDeleteAlert(Vehicle vehicle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete));
        builder.setMessage(getResources().getString(R.string.are_u_sure));
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> {
            dialog.cancel();
            VehicleProvider.update(vehicle, sessionManager.getUserId(), FileStatus.DELETED, DateUtility.getCurrentTimeInRoundedMillis());
            loadRecords(false, false);
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {

    }

    @Override
    public void onPreRequest(String requestName) {
    }

    /**
     * Every failed request dismisses the loading indicators. A failed garage page falls back to
     * local data, and a failed zip download uses the same retry budget as an empty zip response.
     */
    @Override
    public void onError(String requestName, Exception e, Map<String, Object> params) {
        swipeRefreshLayout.setRefreshing(false);
        activityIndicator.dismiss();
        if (requestName.equalsIgnoreCase("initGarage"))
            openFolder(vehicleFile.getFolder().getFolderId());
        else if(requestName.equalsIgnoreCase("initializeDatabaseByZipFile"))
        {
            currentMaxRetryCount++;

            if (currentMaxRetryCount <= maxRetryCount) {

                isFirstTimeLogin();
            } else {
                activityIndicator.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.alert)).setMessage(getResources().getString(R.string.failed_getting_services)).setCancelable(false).setPositiveButton(getResources().getString(R.string.retry), (dialog, id) -> {

                    dialog.dismiss();

                    isFirstTimeLogin();

                }).setNegativeButton(getResources().getString(R.string.txt_cancel), (dialog, id) -> dialog.dismiss());

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void initTabBar() {

    }

    /**
     * Initializes the navigation drawer and its related components.
     */
    @Override
    public void initNavigationDrawer() {
        // Sets up the drawer: fonts, expandable sections and one listener per entry. Most entries
        // close the drawer before acting.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);
        RelativeLayout rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        RelativeLayout rltDashBoard = (RelativeLayout) findViewById(R.id.rltDashBoard);
        RelativeLayout rltLowInventory = (RelativeLayout) findViewById(R.id.rltLowInventory);
        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);
        TextView txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandablevehicleTools = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools = findViewById(R.id.dividerVehicleTools);
        LinearLayout lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        TextView txtSpendAnalysisReport = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = (TextView) findViewById(R.id.txtHistoryReport);
        TextView txtDashBoard = (TextView) findViewById(R.id.txtDashBoard);
        TextView txtLowInventory = (TextView) findViewById(R.id.txtLowInventory);
        TextView txtTransferVehicle = (TextView) findViewById(R.id.txtTransferVehicle);
        TextView txtOdometer = (TextView) findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView) findViewById(R.id.txtChangeVehicleMetrics);
        RelativeLayout rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
        RelativeLayout rltHealAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
        ImageButton imgExpandableBtnAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = findViewById(R.id.dividerAccountToolsBottom);
        LinearLayout lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);
        TextView txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpAndContact = (TextView) findViewById(R.id.txtHelpContact);
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);
        TextView txtShareUson = (TextView) findViewById(R.id.txtShareUsOn);
        ImageButton imgShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgShareOnGMail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        Typeface regularTypeface = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(regularTypeface);
        txtDashBoard.setTypeface(regularTypeface);
        txtVehicleTools.setTypeface(regularTypeface);
        txtLowInventory.setTypeface(regularTypeface);
        txtSpendAnalysisReport.setTypeface(regularTypeface);
        txtHistoryReport.setTypeface(regularTypeface);
        txtTransferVehicle.setTypeface(regularTypeface);
        txtOdometer.setTypeface(regularTypeface);
        txtChangeVehicleMetrics.setTypeface(regularTypeface);
        txtAccessWebPortal.setTypeface(regularTypeface);
        txtAppSetting.setTypeface(regularTypeface);
        txtHelpAndContact.setTypeface(regularTypeface);
        txtAccountTools.setTypeface(regularTypeface);
        txtExportAndExcel.setTypeface(regularTypeface);
        txtShareUson.setTypeface(regularTypeface);
        txtUpgradeAccount.setTypeface(regularTypeface);
        txtLogout.setTypeface(regularTypeface);
        txtHelpContactGeneral.setTypeface(regularTypeface);

        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));
        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));
        rltDashBoard.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            startActivity(new Intent(getApplicationContext(), DashBoard.class));
        });

        // Inventory opens only if the session allows it; otherwise an alert explains why.
        rltLowInventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (sessionManager.isInventoryAllowed()) {
                startActivity(new Intent(getApplicationContext(), InventoryManagementHome.class));
                overridePendingTransition(0, 0);

            } else {
                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.is_inventory_allowed_msz));
            }
        });

        // The plus and minus icons toggle the tools section and its divider, based on whether the
        // section is currently GONE.
        rltVehicleTools.setOnClickListener(view -> {
            if (lltVehicleTools.getVisibility() == View.GONE) {
                imgBtnExpandablevehicleTools.setImageResource(R.drawable.ic_black_minus);
                lltVehicleTools.setVisibility(View.VISIBLE);
                dividerVehicleTools.setVisibility(View.VISIBLE);
            } else {
                imgBtnExpandablevehicleTools.setImageResource(R.drawable.ic_black_plus);
                lltVehicleTools.setVisibility(View.GONE);
                dividerVehicleTools.setVisibility(View.GONE);
            }
        });
        // These tool entries only show an alert message and open no screen.
        txtSpendAnalysisReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });

        txtHistoryReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });

        txtTransferVehicle.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });

        txtOdometer.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });

        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });

        rltAccountTools.setOnClickListener(view -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                imgExpandableBtnAccount.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                imgExpandableBtnAccount.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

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

        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            accessWebPortal();
        });
        txtExportAndExcel.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            exportExcel(null);
        });
        rltHealAndContact.setOnClickListener(view -> {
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
        // Logging out asks for confirmation first.
        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert)).
                    setMessage(getResources().getString(R.string.logout_msz)).setPositiveButton(
                    getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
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
        imgShareOnFacebook.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnFacebook();
        });
        imgShareOnTwitter.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnTwitter();
        });
        imgShareOnGMail.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            shareOnGooglePlus();
        });

    }

    /**
     * Reads one folder page in the background and hands it to the main thread, then updates the
     * screen after the load. Each instance is used for a single run.
     */
    private class ItemLoader extends AsyncTask<Void, Void, Integer> {
        /**
         * Folder to read, search text, whether to append instead of replace, page size, and row
         * offset.
         */
        private final long folderId;
        private final String searchString;
        private final boolean isLoadMore;
        private final int limit;
        private final int offset;

        ItemLoader(long folderId, String searchString, boolean isLoadMore, int limit, int offset) {
            this.folderId = folderId;
            this.searchString = searchString;
            this.isLoadMore = isLoadMore;
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // A load-more appends the new rows. A normal load replaces the folder, vehicle, child
            // count and children of vehicleFile, all on the main thread, since the adapter reads
            // that object. A null result leaves the current list unchanged.
            if (isLoadMore) {
                List<VehicleFile> vehicleFiles = FolderProvider.getMoreVehicleFiles(folderId, searchString, sessionManager.getUserId(), limit, offset);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        vehicleFile.addVehicleFiles(vehicleFiles);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Both this update and onPostExecute run on the main thread, and this one is
                // queued first.
                VehicleFile vehicleFiles = FolderProvider.getVehicleFile(folderId, searchString, sessionManager.getUserId(), limit, offset);
                if (vehicleFiles != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            vehicleFile.setFolder(vehicleFiles.getFolder());
                            vehicleFile.setVehicle(vehicleFiles.getVehicle());
                            vehicleFile.setChildVehicleCount(vehicleFiles.getChildVehicleCount());
                            vehicleFile.setChildrens(vehicleFiles.getChildrens());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // The count that decides the empty-garage view. The number of child folders of -1 is
            // counted as 0 when it is exactly 1, then the non-null vehicles are added. Example: 1
            // folder and 0 vehicles gives 0, so the empty pop-up shows; 3 folders and 2 vehicles
            // give 5.
            int vehicleCount = FolderProvider.getChildFolderIds(-1, sessionManager.getUserId()).size();
            int totalListCount = vehicleCount == 1 ? 0 : vehicleCount;
            totalListCount += VehicleProvider.totalNonNullVehicle(sessionManager.getUserId());

            return totalListCount;
        }

        /**
         * Clears the loading state and redraws the surrounding views. It reruns the search if the
         * text changed during the load, then acts on a pending notification once.
         */
        @Override
        protected void onPostExecute(Integer vehicleCount) {
            super.onPostExecute(vehicleCount);
            activityIndicator.dismiss();
            swipeRefreshLayout.setRefreshing(false);
            // Cleared before the calls below, so searchItems can start a new load.
            isLoading = false;
            manageActivityView(vehicleCount);
            String searchText = searchEdTxt.getText().toString();
            // Picks up typing that was dropped during the load. Example: the load used "fo" and
            // the box now holds "ford", so "ford" is searched.
            if (!searchString.trim().equalsIgnoreCase(searchText.trim()))
                searchItems(searchText);

            // A JSON error shows a toast. Either way extraData is emptied, so the notification is
            // not acted on again.
            if (!TextUtils.isEmpty(extraData))
            {
                try {
                    JSONObject jsonObject = new JSONObject(extraData);
                    String vehicleId = jsonObject.getString("vehicle_id");
                    String type = jsonObject.getString("type");
                    long tempVehicleId = Long.parseLong(vehicleId);
                    String reminderId = null;
                    String inspectionId = null;
                    String workorderId = null;
                    if (type.equalsIgnoreCase("REMINDER")) {
                        reminderId = jsonObject.getString("id");
                    } else if (type.equalsIgnoreCase("INSPECTION")) {
                        inspectionId = jsonObject.getString("id");
                    } else if (type.equalsIgnoreCase("Work_Order")) {
                        workorderId = jsonObject.getString("id");
                    }

                    if (!TextUtils.isEmpty(reminderId)) {
                        sessionManager.setVehicleId(tempVehicleId);
                        Intent intent = new Intent(Garage.this, ReminderList.class);
                        intent.putExtra("KEY_CLOUD_ID", reminderId);
                        intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(inspectionId)) {
                        sessionManager.setVehicleId(tempVehicleId);
                        Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                        intent.putExtra("KEY_CLOUD_ID", inspectionId);
                        intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(workorderId)) {
                        sessionManager.setVehicleId(tempVehicleId);
                        Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                        intent.putExtra("KEY_CLOUD_ID", workorderId);
                        intent.putExtra("IS_COME_FROM_NOTIFICATION", true);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    extraData = "";
                }
                extraData = "";
            }
        }
    }

    /**
     * Accept Alert
     */
    private void acceptAlert() {
        // Tells the server the user accepted alert alertId. Without a valid token it only
        // dismisses the indicator.
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("action_type", String.valueOf(AlertAcceptedStatus.ACCEPTED));
            params.put("alert_id", String.valueOf(sessionManager.getAlertId()));

            requestMaker.postRequest("alertActionTermsAndPolicy", null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Reject Alert
     */
    private void rejectAlert() {
        // Same request as acceptAlert with the REJECTED action.
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("action_type", String.valueOf(AlertAcceptedStatus.REJECTED));
            params.put("alert_id", String.valueOf(sessionManager.getAlertId()));

            requestMaker.postRequest("alertActionTermsAndPolicy", null, params, null);
        } else {
            activityIndicator.dismiss();
        }
    }

    /**
     * Open alert dialog window with the alert message and terms/privacy links
     *
     * @param title
     * @param content
     */
    public void alertDialog(String title, String content, String termsText, String termsLink, String privacyText, String privacyLink) {
        // Builds the terms/privacy alert dialog. The user cannot cancel it, so they must accept or
        // reject.
        if (alertDialog == null) {
            alertDialog = new Dialog(Garage.this, R.style.AppTheme);
            alertDialog.setContentView(R.layout.alert_dialog);
            alertDialog.setCancelable(false);

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            TextView txtAlert = (TextView) alertDialog.findViewById(R.id.txtAlert);
            TextView txtContent = (TextView) alertDialog.findViewById(R.id.txtContent);
            TextView txtTermsAndCondition = (TextView) alertDialog.findViewById(R.id.txtTermsAndCondition);
            TextView txtPrivacyPoilcy = (TextView) alertDialog.findViewById(R.id.txtPrivacyPoilcy);
            Button btnReject = (Button) alertDialog.findViewById(R.id.btnReject);
            Button btnAccept = (Button) alertDialog.findViewById(R.id.btnAccept);

            txtAlert.setText(title);
            txtContent.setText(content);

            // A link whose text is empty is hidden. Its click handler is still set but can no
            // longer be reached.
            if (TextUtils.isEmpty(termsText)) {
                txtTermsAndCondition.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(privacyText)) {
                txtPrivacyPoilcy.setVisibility(View.GONE);
            }

            txtTermsAndCondition.setText(termsText);
            txtPrivacyPoilcy.setText(privacyText);

            Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
            txtAlert.setTypeface(typeface);
            txtContent.setTypeface(typeface);
            txtTermsAndCondition.setTypeface(typeface);
            txtPrivacyPoilcy.setTypeface(typeface);
            btnReject.setTypeface(typeface);
            btnAccept.setTypeface(typeface);

            txtTermsAndCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CustomWebViewActivity.class);
                    intent.putExtra("KEY_TITLE", termsText);
                    intent.putExtra("KEY_WEB_URL", termsLink);
                    startActivity(intent);
                }
            });

            txtPrivacyPoilcy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), CustomWebViewActivity.class);
                    intent.putExtra("KEY_TITLE", privacyText);
                    intent.putExtra("KEY_WEB_URL", privacyLink);
                    startActivity(intent);
                }
            });

            // Rejecting sends the rejection request and then logs the user out.
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    rejectAlert();
                    logOutFromServer();
                }
            });

            // Accepting starts the load that onResume skipped, using the server when there are no
            // vehicles, then sends the acceptance.
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                    int vehicleCount = VehicleProvider.totalNonNullVehicle(sessionManager.getUserId());

                    loadRecords(vehicleCount == 0, true);

                    acceptAlert();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Logs a SHA digest of each certificate the app is signed with, Base64-encoded. Any failure is
     * logged, not thrown.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, whose output ends with a line break.
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

    /**
     * Sends a folder's new vehicle id list as a GET request. It uses its own listener, so the
     * reply does not pass through the activity's onResponse. On 200 the returned folders and
     * vehicles are upserted and the folder reloads; any other status shows the server's title and
     * message.
     */
    private void updateFolder(final String requestName, String folderId, String vehicleIds) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            activityIndicator.show();
            // UrlHandler puts the folder id, the comma-separated vehicle ids, the token and the
            // device id into the request URL.
            String url = UrlHandler.updateFolderVehicle(requestName, folderId, vehicleIds, token, sessionManager.getDeviceId());
            RequestMaker.getInstance().getRequest(requestName, url, new OnRequestListener() {
                @Override
                public void onPreRequest(String requestName) {

                }

                @Override
                public void onResponse(String requestName, String response, Map<String, Object> parameter) {
                    try {
                        activityIndicator.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.optInt("status_code");
                        String title = jsonObject.optString("title");
                        String message = jsonObject.optString("message");
                        // Only the first results entry is read. A 200 reply without results throws
                        // a NullPointerException, which the JSONException catch does not handle.
                        if (statusCode == 200) {
                            JSONArray jsonArray = jsonObject.optJSONArray("results");
                            JSONObject result_00 = jsonArray.optJSONObject(0);
                            if (result_00 != null) {
                                JSONArray folderArray = result_00.optJSONArray("folders");
                                JSONArray vehicleArray = result_00.optJSONArray("vehicles");
                                List<Folder> folders = JsonParser.getFolders(folderArray);
                                FolderProvider.insertAndUpdate(folders, sessionManager.getUserId(), FileStatus.SYNCED);

                                List<Vehicle> vehicles = JsonParser.getVehicles(vehicleArray);
                                VehicleProvider.insertAndUpdate(vehicles, sessionManager.getUserId(), FileStatus.SYNCED);
                                openFolder(vehicleFile.getFolder().getFolderId());
                            }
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
                        activityIndicator.dismissWithMessage(R.string.fail);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String requestName, Exception e, Map<String, Object> parameter) {
                    activityIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Enters move mode. The checkbox list holds every vehicle in the current vehicle sort order,
     * with the folder's vehicles moved to the top and already checked.
     */
    private void checkBeforeEdit() {
        btnCancelForMove.setVisibility(View.VISIBLE);
        btnSaveForMove.setVisibility(View.VISIBLE);
        imgBtnFolderBack.setVisibility(View.GONE);
        imgBtnEditMove.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        recyclerViewWithCheckBox.setVisibility(View.VISIBLE);
        isMoveVehicleEnable = true;
        allVehicle.clear();
        List<Vehicle> vehicles = VehicleProvider.findAll(sessionManager.getUserId(), null, sessionManager.getVehicleSortingType());
        List<String> listVehicleId = vehicleFile.getFolder().getVehicleIds();
        List<String> reversedList = new ArrayList<>();
        // Walks the folder's ids backwards so that repeated move-to-top leaves them in their
        // original order. Ids [A, B, C] are visited as C, B, A, and the list ends up starting A,
        // B, C.
        for (int i = listVehicleId.size() - 1; i >= 0; i--) {
            reversedList.add(listVehicleId.get(i));
        }
        for (String vehicleId : reversedList) {
            moveVehicleToTop(vehicles, Long.valueOf(vehicleId));
        }
        allVehicle.addAll(vehicles);
        // The adapter gets the sorted list for filtering, and the folder's ids as the checked set.
        checkBoxAdapter.insertFilter(vehicles);
        checkBoxAdapter.setSelectedId(vehicleFile.getFolder().getVehicleIds());
    }

}
