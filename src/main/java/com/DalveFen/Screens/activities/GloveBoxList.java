/*
 * Shows the glove box documents of the current vehicle as a searchable, sortable list that is
 * split into general and personal documents, and also hosts the bottom tab bar and the navigation
 * drawer. onResume registers callbacks with VehicleProvider, GloveBoxProvider and RequestMaker,
 * and onPause removes them, so results only reach the screen while it is in the foreground. The
 * first resume asks for the vehicle; its callback stores it and calls loadRecords, which either
 * posts a getAllDocument request or reads the local database. A server response is written through
 * GloveBoxProvider and then read back, and every local read ends in gloveBoxOnDataListCallBack.
 * That callback refills the gloveBoxes list, which the adapter shares, and updates the empty-state
 * popup.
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
import com.DalveFen.Screens.adapters.GloveBoxAdapter;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.GloveBoxType;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.CustomSections;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.GloveBoxProvider;
import com.DalveFen.Screens.providers.MetaDataProvider;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header, sort and type buttons, as the text watcher on the
 * search field, and as the item click listener for the tab grid, so each of those callbacks below
 * is dispatched through this one instance.
 */
public class GloveBoxList extends BasicListActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private final String TAG = GloveBoxList.class.getCanonicalName();
    /**
     * The sort dialog turns a clicked row position back into a key by copying this map's keySet
     * into a list, so its rows only map correctly if SortingAdapter lists entries in the same
     * order as the map's key iteration.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getGloveBoxSortingMap();
    //region Declaration
    private Vehicle vehicle;
    /**
     * Opened by either navigation button; every drawer item handler closes it before acting.
     */
    private DrawerLayout drawerLayout;
    private ImageView imgClearEditText;
    private Button btnGeneralDocs, btnPersonalDocs;

    private TextView txtRecordTitle, txtVehicleName, txtPopUpTitle, txtPopUpMessage;
    private RecyclerView recyclerViewGloveBox;
    /**
     * Built over the gloveBoxes list itself, so code that mutates that list and then calls
     * notifyDataSetChanged, mainly manageActivityView, is what refreshes the rows.
     */
    private GloveBoxAdapter adapter;
    private EditText edTxtSearchRecord;
    /**
     * Holds the sort dialog while it is open; null means none is showing, which is the guard that
     * stops repeated taps from stacking dialogs.
     */
    private Dialog dialogSelectCountry;
    private RelativeLayout rltEmptyListPopup, rltTabBar;
    private ImageButton tabMoreOption;
    /**
     * The tab bar's own layout params; the More tab animates bottomMargin on this object and calls
     * requestLayout so the bar slides in and out.
     */
    private RelativeLayout.LayoutParams tabBarParams;
    /**
     * Tracks whether the More tab has slid the bar fully into view (margin 0) or back to its
     * negative resting margin.
     */
    private boolean isTabBarExpanded;
    private RequestMaker requestMaker;
    private SessionManager sessionManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ActivityIndicator activityIndicator;
    private SwipeRefreshLayout swipeRefreshLayout;

    //endregion

    //region Fields
    private List<GloveBox> gloveBoxes;
    /**
     * The document type on screen; it drives the local count query, the document_type request
     * parameter, the database filter, the empty-popup text and the button styling, and is changed
     * only by the two type buttons.
     */
    private GloveBoxType gloveBoxType = GloveBoxType.GENERAL;
    //endregion

    //region Activity Overridden Method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods below, because each of them looks up its
        // views with findViewById.
        setContentView(R.layout.activity_glove_box_list);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Created before initView, which hands this same instance to GloveBoxAdapter; replacing
        // the list later would detach it from the adapter, so it is only cleared and refilled.
        gloveBoxes = new ArrayList<>();
        deleteVehicleFile();
        deleteOriginalVehicleFile();

        // These singletons are fetched before the init methods and onResume, which use them for
        // permissions, tokens and requests.
        sessionManager = SessionManager.getInstance();
        requestMaker = RequestMaker.getInstance();
        activityIndicator = new ActivityIndicator(this);
        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Turns sync on in the session; onResume calls it on every return to this screen.
     */
    private void setAllSyncEnable(){
        sessionManager.setSyncEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks are registered on each resume and paired with removal in onPause, so provider
        // and request results arrive only while this activity is in the foreground.
        setAllSyncEnable();
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        GloveBoxProvider.setProviderCallBack(gloveBoxOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        // On the first resume no vehicle is loaded yet, so the vehicle is requested and
        // vehicleOnDataListCallBack later stores it and loads the records; on later resumes the
        // records are loaded directly.
        if (vehicle == null) {
            VehicleProvider.getVehicle(sessionManager.getVehicleId(), sessionManager.getUserId(), null);
        } else {
            // Zero stored documents of the current type means there is nothing to show locally, so
            // the server is queried with a progress dialog; for example, 0 personal documents
            // gives loadRecords(true, true), while 3 gives loadRecords(false, false), a local read
            // only.
            int numberOfRecord = GloveBoxProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId(), gloveBoxType);
            loadRecords((numberOfRecord == 0), (numberOfRecord == 0));
            // Search suggestions are fetched for both the document name and the quick note
            // columns; on the first-resume path the vehicle callback makes the same two calls once
            // the vehicle exists.
            loadSearchPredictiveText("document", "document_name");
            loadSearchPredictiveText("document", "document_quick_note");
        }
        // Re-applies the button styling for the current type, since gloveBoxType survives across
        // pause and resume.
        manageGloveBoxTypeView();
        recordScreenView();
        // The app icon badge shows the total badge count across all vehicles; a total of zero or
        // less clears it instead.
        int totalNumberOfBadge = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();
        if (totalNumberOfBadge > 0) {
            BadgeUtils.setBadge(this, totalNumberOfBadge);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = getClass().getSimpleName();
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    protected void onPause() {
        // Removes the same listener instances that onResume registered, so a paused screen does
        // not receive vehicle, document or request results.
        super.onPause();
        VehicleProvider.removeProviderCallBack(vehicleOnDataListCallBack);
        GloveBoxProvider.removeProviderCallBack(gloveBoxOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //endregion

    //region Custom Methods
    private void loadRecords(boolean isInitialHitAPI, boolean isShowProgress) {
        // isInitialHitAPI picks the path: true tries the server and false only reads the local
        // database. isShowProgress only matters when the list is empty and the device is online.
        // The online branch dereferences vehicle, so it must already be loaded.
        if (isInitialHitAPI) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // A progress dialog only makes sense when nothing is listed yet; with rows already
                // showing, the fetch runs quietly and the swipe spinner is left as it is.
                if (gloveBoxes.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (isShowProgress)
                        activityIndicator.showWithMessage(R.string.msg_getting_documents);
                }
                // Without a valid OAuth token no request is sent, so the dialog and spinner are
                // cleared here; otherwise the response handler would be the one to dismiss them.
                if (sessionManager.isOAuthTokenValid()) {
                    String token = sessionManager.getOAuthToken(false);
                    Map<String, String> params = new HashMap<>();
                    params.put("token", token);
                    params.put("device_id", sessionManager.getDeviceId());
                    params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
                    params.put("document_type", String.valueOf(gloveBoxType));
                    // Passes the latest date stored locally for this vehicle and user, so the
                    // request carries what this device already holds.
                    params.put("last_updated_date", String.valueOf(GloveBoxProvider.getLatestDate(vehicle.getVehicleId(), sessionManager.getUserId())));
                    // The reply arrives asynchronously in onRequestListener, matched by the
                    // request name getAllDocument, and goes on to parseGetAllDocuments.
                    requestMaker.postRequest("getAllDocument", null, params, null);
                } else {
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                // Offline, the permission check runs and the list is then filled from the local
                // database, whatever the check returns.
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else {
            getRecordFromDatabase();
        }
    }

    /**
     * Fetches search suggestions for one table and column; it silently does nothing when offline
     * or when the token is invalid. The reply is routed by the name searchPredictiveText to
     * parseGetAllPredictive, which stores it.
     */
    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            // search_data and custom_id are sent empty; the parser chooses the storage key from
            // the custom_id that the response carries.
            params.put("search_data", "");
            params.put("table_name", tableName);
            params.put("column_name", columnName);
            params.put("custom_id", "");
            requestMaker.postRequest("searchPredictiveText", null, params, null);
        }
    }

    private void getRecordFromDatabase() {
        // Typing in the search field can reach this before the vehicle callback has run, so
        // without a vehicle the method returns and nothing is shown.
        if (vehicle == null) return;
        String searchString = edTxtSearchRecord.getText().toString();
        // With view permission, the provider queries asynchronously, filtered by type, saved sort
        // order and the current search text, and its result lands in gloveBoxOnDataListCallBack;
        // without permission only the empty popup is shown, and the list itself is left unchanged.
        if (hasViewPermission(vehicle)) {
            GloveBoxProvider.getRecords(vehicle.getVehicleId(), vehicle.getOwnerUserId(), sessionManager.getUserId(), gloveBoxType, sessionManager.getGloveBoxSortingType(), searchString);
        } else {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            if (gloveBoxType == GloveBoxType.GENERAL) {
                txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_general_doc_here)));
                txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.load_general_recordreleated)));
            } else {
                txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_personal_docs_here)));
                txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.load_personal_docs_like)));
            }
        }
    }

    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        this.vehicle = vehicle;
        txtVehicleName.setText(vehicle.getDisplayName());
        int numberOfRecord = GloveBoxProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId(), gloveBoxType);
        loadRecords((numberOfRecord == 0), true);
    }

    @Override
    public void initView() {
        this.txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        this.txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
        ImageButton imgBtnSideMenu1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        ImageButton imgBtnAddDocument1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);

        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        ImageButton imgBtnSideMenu2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        this.txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        this.txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        this.edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        this.imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);
        btnGeneralDocs = (Button) findViewById(R.id.btnGeneralDocs);
        btnPersonalDocs = (Button) findViewById(R.id.btnPersonalDocs);
        recyclerViewGloveBox = (RecyclerView) findViewById(R.id.recyclerViewGloveBox);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // set custom font
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(myriadProRegular);
        txtVehicleName.setTypeface(myriadProRegular);
        txtPopUpMessage.setTypeface(myriadProRegular);
        edTxtSearchRecord.setTypeface(myriadProRegular);
        btnGeneralDocs.setTypeface(myriadProRegular);
        btnPersonalDocs.setTypeface(myriadProRegular);

        imgBtnSideMenu1.setOnClickListener(this);
        imgBtnSideMenu2.setOnClickListener(this);
        imgBtnAddDocument1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        btnGeneralDocs.setOnClickListener(this);
        btnPersonalDocs.setOnClickListener(this);
        // Registers this activity as the text watcher, so every edit of the search text reruns the
        // local query through afterTextChanged.
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The popup stays hidden until a load result reaches manageActivityView or a missing view
        // permission reveals it.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);

        txtRecordTitle.setText(getResources().getString(R.string.str_glove_box));
        recyclerViewGloveBox.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewGloveBox.setLayoutManager(linearLayoutManager);
        // Adapter and activity share the gloveBoxes instance, so positions reported by the adapter
        // index directly into that list.
        adapter = new GloveBoxAdapter(gloveBoxes);
        recyclerViewGloveBox.setAdapter(adapter);

        adapter.setOnItemClickedListener(onItemClickedListener);
        // The helper is created only for its effect of attaching to the RecyclerView and is not
        // kept in a field; each swiped row gets exactly one delete underlay button.
        new SwipeHelper(this, recyclerViewGloveBox) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, final List<SwipeHelper.UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(GloveBoxList.this.getResources().getString(R.string.delete), 0, Color.parseColor("#FF0000"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // pos indexes the shared list, so it matches the row on screen
                                // only while that list and the adapter are in step.
                                final GloveBox gloveBox = gloveBoxes.get(pos);
                                // Deleting needs both a row and delete permission on the current
                                // vehicle; without permission the swipe button does nothing, and
                                // with it the user must still confirm.
                                if (gloveBox != null && hasDeletePermission(GloveBoxList.this.vehicle)) {
                                    showRecordDeleteAlert(GloveBoxList.this.getResources().getString(R.string.delete), GloveBoxList.this.getResources().getString(R.string.do_you_want_delete), gloveBox);
                                }
                            }
                        }
                ));
            }
        };

    }

    @Override
    public void onContentDataChanged(long fromLocalId, long fromVehicleId, ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(fromLocalId, fromVehicleId, actionType, recordType);
        if (fromVehicleId != -1 && actionType == ActionType.UPDATE && recordType == RecordType.VEHICLE) {
            VehicleProvider.getVehicle(fromVehicleId, sessionManager.getUserId(), (list, totalRecordsCount) -> {
                if (list.size() > 0 && vehicle.getVehicleId() == fromVehicleId) {
                    vehicle = list.get(0);
                    sessionManager.setReminderBadge(vehicle.getReminderBadge());
                    sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                    // Badges live in the session and are read by the tab grid, so the grid is
                    // refreshed after both badge counts are stored.
                    tabGridAdapter.notifyDataSetChanged();

                    // Losing view permission empties the list and shows the popup; gaining it
                    // while the list is empty hides the popup and reloads from the database.
                    // Already listed rows are kept when the permission is unchanged.
                    if (!hasViewPermission(vehicle)) {
                        gloveBoxes.clear();
                        adapter.notifyDataSetChanged();
                        rltEmptyListPopup.setVisibility(View.VISIBLE);
                    } else {
                        if (gloveBoxes.isEmpty()) {
                            rltEmptyListPopup.setVisibility(View.GONE);
                            getRecordFromDatabase();
                        }
                    }
                }
            });
        } else if (recordType == RecordType.GLOVBOX || recordType == RecordType.NONE) {
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE || actionType == ActionType.DELETE) {
                // Add, update and delete reloads are skipped unless isVisible() reports true,
                // while a SORT change reloads locally in every case.
                if (isVisible()) {
                    loadRecords(false, false);
                }
            } else if (actionType == ActionType.SORT) {
                loadRecords(false, false);
            }
        }
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:
                drawerLayout.openDrawer(Gravity.START);
                break;

            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                // Create new GloveBox record
                VehicleProvider.totalRecords(sessionManager.getUserId(), data -> {
                    int totalRecord = (int) data.get("TOTAL_RECORD_COUNT");
                    if (totalRecord < sessionManager.getAllowedRecordCount()) {
                        // Without add permission nothing happens and no message is shown; with it,
                        // the search is cleared so the list is unfiltered on return.
                        if (hasAddPermission(vehicle)) {
                            sessionManager.setSyncEnable(true);
                            edTxtSearchRecord.getText().clear();
                            edTxtSearchRecord.clearFocus();
                            Intent gloveBoxDetail = new Intent(getApplicationContext(), GloveBoxDetail.class);
                            gloveBoxDetail.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            // The detail screen receives the type as an index: 0 for general and 1
                            // for personal.
                            gloveBoxDetail.putExtra("KEY_SELECTED_GLOVE_BOX_INDEX", (gloveBoxType == GloveBoxType.GENERAL) ? 0 : 1);
                            gloveBoxDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(gloveBoxDetail);
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        upgradeAccount();
                    }
                });
                break;

            case R.id.imgSorting:
                selectSortingType();
                break;

            case R.id.imgClearEditText:
                // Clearing the text fires afterTextChanged, which reloads the unfiltered list and
                // hides this clear icon.
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;

            case R.id.btnGeneralDocs:
                gloveBoxType = GloveBoxType.GENERAL;
                // The list is emptied first so that loadRecords sees a size of 0 and may show its
                // progress dialog for the newly chosen type.
                gloveBoxes.clear();
                int numberOfRecord = GloveBoxProvider.totalNonNullRecord(vehicle.getVehicleId(), sessionManager.getUserId(), gloveBoxType);
                loadRecords((numberOfRecord == 0), true);
                manageGloveBoxTypeView();
                break;

            case R.id.btnPersonalDocs:
                gloveBoxType = GloveBoxType.PERSONAL;
                gloveBoxes.clear();
                numberOfRecord = GloveBoxProvider.totalNonNullRecord(sessionManager.getVehicleId(), sessionManager.getUserId(), gloveBoxType);
                loadRecords((numberOfRecord == 0), true);
                manageGloveBoxTypeView();
                break;
        }
    }
    //endregion

    //region API Response
    private void parseGetAllPredictive(String responseJSON) {
        try {
            JSONObject mainObject = new JSONObject(responseJSON);
            int statusCode = mainObject.getInt("status_code");
            String title = mainObject.getString("title");
            String message = mainObject.getString("message");
            String table_name = mainObject.getString("table_name");
            String column_name = mainObject.getString("column_name");
            String custom_id = mainObject.getString("custom_id");
            if (statusCode == 200) {
                JSONArray jsonArray = mainObject.getJSONArray("results");
                // An empty custom_id stores the suggestions under the column name, and a non-empty
                // one stores them under custom_id instead, both stamped with the current time;
                // status 4001 shows the server's alert, and any other status is ignored.
                if (TextUtils.isEmpty(custom_id)) {
                    MetaDataProvider.insert(table_name, column_name, this.toList(jsonArray), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(table_name, custom_id, this.toList(jsonArray), DateUtility.getCurrentTimeInMillis());
                }
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the array element by element with getString; an element that cannot be read throws
     * JSONException, so the caller stores no suggestions at all for that response.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); ++index) {
            list.add(jsonArray.getString(index));
        }
        return list;
    }

    /**
     * On 200 the documents are saved as SYNCED and read back from the database, so the screen only
     * ever shows what the provider returns. On 5011 the current view is refreshed and re-read
     * locally, and every other status shows the server's title and message.
     */
    private void parseGetAllDocuments(String responseJSON) {
        try {
            JSONObject mainObject = new JSONObject(responseJSON);
            int statusCode = mainObject.getInt("status_code");
            String title = mainObject.getString("title");
            String message = mainObject.getString("message");
            if (statusCode == 200) {
                // This local list shadows the field; the field is only refilled later, when the
                // database callback runs after getRecordFromDatabase.
                List<GloveBox> gloveBoxes = JsonParser.getGloveBox(mainObject.getJSONArray("documents"));
                GloveBoxProvider.insertAndUpdate(gloveBoxes, sessionManager.getUserId(), FileStatus.SYNCED);
                getRecordFromDatabase();
            } else if (statusCode == 5012) {
                showAlertMessage(title, message);
            } else if (statusCode == 5011) {
                // The empty state is refreshed from the list as it currently stands, and the local
                // read that follows then replaces it with stored data.
                manageActivityView(gloveBoxes.size());
                loadRecords(false, false);
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else {
                showAlertMessage(title, message);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
    //endregion

    //region Custom Method
    private void manageActivityView(int docSize) {
        // A count of 0 shows the popup with text for the current type and hides the list, while
        // any other count does the reverse; the adapter is notified in both cases, which is how
        // the rows redraw after the shared list changes.
        if (docSize == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewGloveBox.setVisibility(View.INVISIBLE);
            if (gloveBoxType == GloveBoxType.GENERAL) {
                txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_general_doc_here)));
                txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.load_general_recordreleated)));
            } else {
                txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_personal_docs_here)));
                txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.load_personal_docs_like)));
            }
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewGloveBox.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Exactly one of the two buttons gets the selected background and white text, chosen from
     * gloveBoxType.
     */
    private void manageGloveBoxTypeView() {
        if (gloveBoxType == GloveBoxType.GENERAL) {
            btnGeneralDocs.setBackgroundResource(R.drawable.bg_general_button_selected);
            btnPersonalDocs.setBackgroundResource(R.drawable.bg_personal_button_unselected);
            btnGeneralDocs.setTextColor(getResources().getColor(R.color.colorWhite));
            btnPersonalDocs.setTextColor(getResources().getColor(R.color.colorBlack));
        } else {
            btnGeneralDocs.setBackgroundResource(R.drawable.bg_general_button_unselected);
            btnPersonalDocs.setBackgroundResource(R.drawable.bg_personal_button_selected);
            btnGeneralDocs.setTextColor(getResources().getColor(R.color.colorBlack));
            btnPersonalDocs.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Builds and shows the sort dialog only when none is open. Every way of closing it (choosing a
     * row, the close icon, or a back or outside cancel, allowed by setCancelable) resets the field
     * to null, so the next tap builds a fresh dialog.
     */
    private void selectSortingType() {
        if (dialogSelectCountry == null) {
            dialogSelectCountry = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectCountry.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectCountry.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectCountry.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialogSelectCountry.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) dialogSelectCountry.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectCountry.findViewById(R.id.imgClose);
            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(myriadProRegular);
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);
            ListView listViewSpinner = (ListView) dialogSelectCountry.findViewById(R.id.listViewSpinner);

            SortingAdapter countryAdapter = new SortingAdapter(this, ActivityType.GLOVE_BOX, sortingTypeMap);
            listViewSpinner.setAdapter(countryAdapter);
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The row position becomes the key at that index in the map's key order; the
                    // chosen sort is saved in the session with a fresh user-properties timestamp,
                    // and the list is then re-queried locally in the new order.
                    ArrayList<SortingType> keys = new ArrayList<>(sortingTypeMap.keySet());
                    SortingType sortingType = keys.get(position);
                    sessionManager.setGloveBoxSortingType(sortingType);
                    sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                    getRecordFromDatabase();
                    dialogSelectCountry.dismiss();
                    dialogSelectCountry = null;
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogSelectCountry.dismiss();
                    dialogSelectCountry = null;
                }
            });

            dialogSelectCountry.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                    dialogSelectCountry = null;
                }
            });
            dialogSelectCountry.show();
        }
    }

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
     * Offline deletion does not remove the stored row; it marks it DELETED with a rounded
     * timestamp, and once the provider confirms, the row leaves the on-screen list and the empty
     * state is re-evaluated.
     */
    private void deleteRecordOffline(final GloveBox gloveBox) {
        activityIndicator.show();
        GloveBoxProvider.updateByLocalId(gloveBox, sessionManager.getUserId(), FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int response) {
                        activityIndicator.dismiss();
                        gloveBoxes.remove(gloveBox);
                        manageActivityView(gloveBoxes.size());
                    }
                });
    }

    /**
     * Sends nothing when the token is invalid, and in that case shows no progress indicator
     * either. The request uses its own listener instead of the screen-wide one, so the reply is
     * handled here and is not routed by request name.
     */
    private void deleteRecordOnline(final GloveBox gloveBox) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("device_id", sessionManager.getDeviceId());
            params.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            params.put("document_id", String.valueOf(gloveBox.getCloudId()));
            params.put("document_type", gloveBox.getGloveBoxType().name());
            params.put("lang", sessionManager.getDefaultLanguage());
            activityIndicator.show();
            requestMaker.postRequest("daleteDocument", RequestMaker.ResponseType.JSON, null, params, null,
                    new OnRequestListener() {
                        @Override
                        public void onPreRequest(String requestName) {

                        }

                        @Override
                        public void onResponse(String requestName, String responseJSON, Map<String, Object> requestParameters) {
                            try {
                                JSONObject mainObject = new JSONObject(responseJSON);
                                // optInt returns 0 for a missing status, which falls to the
                                // default branch and shows whatever title and message are present.
                                int statusCode = mainObject.optInt("status_code");
                                String title = mainObject.optString("title");
                                String message = mainObject.optString("message");
                                switch (statusCode) {
                                    case 200:
                                    case 5013:
                                        // Statuses 200 and 5013 both remove the local row by its
                                        // local id; the row leaves the screen list only after the
                                        // provider's callback, where the indicator is also
                                        // dismissed.
                                        GloveBoxProvider.deleteById(gloveBox.getId(), sessionManager.getUserId(), response -> {
                                            activityIndicator.dismiss();
                                            gloveBoxes.remove(gloveBox);
                                            manageActivityView(gloveBoxes.size());
                                        });
                                        break;

                                    case 5012:
                                        activityIndicator.dismiss();
                                        showAlertMessage(title, message);
                                        break;

                                    case 4001:
                                        activityIndicator.dismiss();
                                        showAlertMessage(title, message);
                                        break;

                                    case 5011:
                                        activityIndicator.dismiss();
                                        showAlertMessage(title, message);
                                        break;

                                    default:
                                        activityIndicator.dismiss();
                                        showAlertMessage(title, message);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON only dismisses the indicator, so the row stays
                                // listed and no message is shown.
                                activityIndicator.dismiss();
                            }
                        }

                        @Override
                        public void onError(String requestName, Exception exception, Map<String, Object> requestParameters) {
                            activityIndicator.dismiss();
                        }
                    });
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. On confirm, online deletion is tried
     * first; offline deletion needs offline permission, and without it the confirm does nothing.
     */
    private void showRecordDeleteAlert(String title, String message, final GloveBox gloveBox) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(gloveBox);
                        } else if (hasOfflinePermission(vehicle)) {
                            deleteRecordOffline(gloveBox);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    //endregion

    public void onTabClick(View view) {
    }

    /**
     * The grid uses the base class's tabGridAdapter, and its clicks come to onItemClick; the glove
     * box tab is marked as selected by matching its English or Spanish label, stopping at the
     * first match.
     */
    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(tabGridAdapter);
        gridView.setOnItemClickListener(this);

        List<TabItem> list = tabGridAdapter.getTabItemList();
        for (TabItem item : list) {
            if (item.getTabName().equalsIgnoreCase("GloveBox") || item.getTabName().equalsIgnoreCase("Guantera")) {
                tabGridAdapter.selectedObject(item);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
    }

    /**
     * A badge count of zero leaves the adapter's current reminder badge unchanged rather than
     * clearing it.
     */
    private void setReminderBadge(int badgeNumber) {
        if (badgeNumber != 0) {
            tabGridAdapter.setReminderBadge(badgeNumber);
        }
    }

    @Override
    public void initNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // drawer controls
        Button btnCloseDrawer = (Button) findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = (ImageButton) findViewById(R.id.imgBtnCloseDrawer);
        RelativeLayout rltVehicleTools = (RelativeLayout) findViewById(R.id.rltVehicleTools);
        TextView txtVehicleTools = (TextView) findViewById(R.id.txtVehicleTools);
        final ImageButton imgBtnExpandableVehicleTools = (ImageButton) findViewById(R.id.imgBtnExpandableVehicleTools);
        final View dividerVehicleTools = (View) findViewById(R.id.dividerVehicleTools);
        final LinearLayout lltVehicleTools = (LinearLayout) findViewById(R.id.lltVehicleTools);
        TextView txtSpendAnalysisReport = (TextView) findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = (TextView) findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = (TextView) findViewById(R.id.txtTransferVehicle);

        TextView txtOdometerCalculator = (TextView) findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView) findViewById(R.id.txtChangeVehicleMetrics);

        RelativeLayout rltAccountTools = (RelativeLayout) findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact = (RelativeLayout) findViewById(R.id.rltHelpAndContact);
        final ImageButton imgBtnExpandableAccount = (ImageButton) findViewById(R.id.imgBtnExpandableAccount);
        final TextView txtAccountTools = (TextView) findViewById(R.id.txtAccountTools);
        final View dividerAccountToolsBottom = (View) findViewById(R.id.dividerAccountToolsBottom);
        final LinearLayout lltAccountTools = (LinearLayout) findViewById(R.id.lltAccountTools);
        TextView txtAccessWebPortal = (TextView) findViewById(R.id.txtAccessWebPortal);
        ImageButton accountToolsToggle = imgBtnExpandableAccount;
        TextView txtExportAndExcel = (TextView) findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = (TextView) findViewById(R.id.txtHelpContact);
        ImageButton vehicleToolsToggle = imgBtnExpandableVehicleTools;
        TextView txtUpgradeAccount = (TextView) findViewById(R.id.txtUpgradeAccount);
        View vehicleToolsDivider = dividerVehicleTools;

        RelativeLayout rltAppSetting = (RelativeLayout) findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = (TextView) findViewById(R.id.txtAppSetting);
        LinearLayout vehicleToolsContainer = lltVehicleTools;
        RelativeLayout rltLogout = (RelativeLayout) findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);

        TextView txtShareUsOn = (TextView) findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton) findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) findViewById(R.id.imgBtnShareOnGmail);

        // set custom font
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(myriadProRegular);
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

        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout) findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView) findViewById(R.id.txtHelpContactGeneral);

        RelativeLayout rltDashBoard= (RelativeLayout) findViewById(R.id.rltDashBoard);
        rltDashBoard.setOnClickListener( view -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent dashboard = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(dashboard);
        });

        txtHelpContactGeneral.setTypeface(myriadProRegular);
        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent generalDocs= new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(generalDocs);
            overridePendingTransition(0,0);
        });

        rltHelpAndContactGeneral.setOnClickListener( view -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent generalDocuments= new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(generalDocuments);
            overridePendingTransition(0,0);
        });

        RelativeLayout rltLowInventory= (RelativeLayout) findViewById(R.id.rltLowInventory);
        rltLowInventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Inventory management opens only when the session allows it; otherwise an alert
            // explains why, and the drawer is closed in both cases.
            if(sessionManager.isInventoryAllowed()) {
                Intent inventoryManagementHome = new Intent(getApplicationContext(), InventoryManagementHome.class);
                startActivity(inventoryManagementHome);
                overridePendingTransition(0,0);
            }else{
                showAlertMessage(getResources().getString(R.string.alert),getResources().getString(R.string.is_inventory_allowed_msz));
            }
        });
        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        // A GONE section counts as collapsed: a tap expands it and shows the minus icon, and the
        // next tap collapses it again with the plus icon.
        rltVehicleTools.setOnClickListener(view -> {
            if (vehicleToolsContainer.getVisibility() == View.GONE) {
                vehicleToolsToggle.setImageResource(R.drawable.ic_black_minus);
                vehicleToolsContainer.setVisibility(View.VISIBLE);
                vehicleToolsDivider.setVisibility(View.VISIBLE);
            } else {
                vehicleToolsToggle.setImageResource(R.drawable.ic_black_plus);
                vehicleToolsContainer.setVisibility(View.GONE);
                vehicleToolsDivider.setVisibility(View.GONE);
            }
        });


        txtSpendAnalysisReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SPEND_ANALYSIS_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtHistoryReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                Intent intent = new Intent(getApplicationContext(), ReportGenerator.class);
                intent.putExtra("KEY_REPORT_TYPE", "SERVICE_HISTORY_REPORT");
                intent.putExtra("KEY_VEHICLE_NAME", vehicle.getDisplayName());
                startActivity(intent);
            }
        });

        txtTransferVehicle.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            if (hasVehicleEditPermission(vehicle)) {
                transferVehicleNow();
            }
        });

        txtOdometerCalculator.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Fleet vehicles with either add or edit permission reach the calculator and return
            // early; every other vehicle must pass the general edit check. For example, a fleet
            // vehicle with only add permission is allowed through the first branch.
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)
                    && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                // for fleet vehicle add and edit permission user can access odometer calculator
                odometerCalculator(vehicle);
                return;
            } else if (hasVehicleEditPermission(vehicle)) {
                odometerCalculator(vehicle);
            }
        });

        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Only SELF-owned vehicles with edit or add permission may change metrics; for
            // example, a fleet vehicle with edit permission gets the no-permission alert instead.
            if (!(vehicle.getOwnershipType().equals(OwnershipType.SELF)
                    && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())))
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            else changeVehicleMetrics();
        });

        rltAccountTools.setOnClickListener(view -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                accountToolsToggle.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                accountToolsToggle.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            accessWebPortal();
        });

        txtExportAndExcel.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            exportExcel(vehicle);
        });

        rltHelpAndContact.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            openHelpAndContact();
        });

        rltUpgradeAccount.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            upgradeAccount();
        });

        rltAppSetting.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            Intent appSetting = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(appSetting);
            overridePendingTransition(0, 0);
        });

        imgBtnShareOnFacebook.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnFacebook();
        });

        imgBtnShareOnTwitter.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnTwitter();
        });

        imgBtnShareOnGmail.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            shareOnGooglePlus();
        });

        //LogOut
        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Logging out needs confirmation; only OK calls logOutFromServer, and Cancel just
            // closes the dialog.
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
                    }).show();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The search field is cleared for every position except 4.
        if (position != 4) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
        }
        // The arrow icon lives inside the tapped cell, so the animation listeners below update the
        // More tab's own icon on each frame.
        ImageView imgTabReminder = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem selectedItem = (TabItem) tabGridAdapter.getItem(position);
        switch (selectedItem.getTabName()) {
            case "GloveBox":
            case "Guantera":
                break;

            case "More":
            case "M\u00e1s":
                if (!isTabBarExpanded) {
                    // Expanding animates bottomMargin from its current value to 0 over 300 ms,
                    // bringing the whole bar into view.
                    ValueAnimator slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    slideAnimator.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    tabBarParams.bottomMargin = (Integer) animation
                                            .getAnimatedValue();
                                    rltTabBar.requestLayout();
                                    imgTabReminder.setImageResource(R.drawable.ic_more_down);
                                }
                            });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator slideAnimator;
                    // Collapsing returns to the larger negative margin when there are more than 10
                    // tabs, matching the resting margin that the vehicle callback sets for that
                    // case.
                    if (tabGridAdapter.getCount() > 10) {
                        slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    slideAnimator.addUpdateListener(animation -> {
                        tabBarParams.bottomMargin = (Integer) animation.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imgTabReminder.setImageResource(R.drawable.ic_more_up);
                    });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();
                    isTabBarExpanded = false;
                }
                break;

            case "Fuel":
            case "Combustible":
                Intent fillUpList = new Intent(getApplicationContext(), FillUpList.class);
                fillUpList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(fillUpList);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Reminders":
            case "Recordatorios":
                Intent reminderList = new Intent(getApplicationContext(), ReminderList.class);
                reminderList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(reminderList);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Garage":
            case "Garaje":
                Intent garage = new Intent(getApplicationContext(), Garage.class);
                garage.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(garage);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Inspections":
            case "Inspecciones":
                Intent inspectionList = new Intent(getApplicationContext(), InspectionListt.class);
                inspectionList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inspectionList);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Service":
            case "Servicio":
                Intent serviceList = new Intent(getApplicationContext(), ServiceList.class);
                serviceList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(serviceList);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Notes":
            case "Notas":
                Intent noteList = new Intent(getApplicationContext(), NoteList.class);
                noteList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(noteList);
                overridePendingTransition(0, 0);
                finish();
                break;

            case "Work Orders":
            case "Orden de trabajo":
                Intent workOrderList = new Intent(getApplicationContext(), WorkOrderList.class);
                workOrderList.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(workOrderList);
                overridePendingTransition(0, 0);
                finish();
                break;

            default:
                // custom section tabs
                sessionManager.setSectionId(selectedItem.getSectionId());
                Intent viewTripLog = new Intent(getApplicationContext(), ViewTripLog.class);
                viewTripLog.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(viewTripLog);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    /**
     * The TextWatcher contract requires this; all of the search handling happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
    //endregion

    //region Get All Vehicle
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        // Runs for each vehicle result while registered. A non-empty list adds one runtime tab per
        // custom section of the first vehicle, stores its badges, shows it and loads suggestions.
        // The tab bar resize for more than 10 tabs runs even when the list is empty.
        @Override
        public void onItemListLoad(List<Vehicle> itemList, int totalRecordsCount) {
            if (itemList.size() > 0) {
                Vehicle vehicle = itemList.get(0);
                for (CustomSections cs : vehicle.getCustomSectionList()) {
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule, cs.sectionName, R.drawable.ic_schedule_state, (int) 0xFFCD2D2D, (int) 0xFF4F4F4F);
                    tabItem.setSectionId(cs.sectionId);
                    tabGridAdapter.setRuntimeTab(tabItem);
                }
                sessionManager.setReminderBadge(vehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();
                // This call stores the vehicle field, so records and predictive-text requests,
                // which read vehicle.getVehicleId(), only start after this line.
                setVehicleDataOnView(vehicle);
                loadSearchPredictiveText("document", "document_name");
                loadSearchPredictiveText("document", "document_quick_note");
            }
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                // With more than 10 tabs the bar is made taller and pushed further down, so it
                // rests collapsed at the matching negative margin used by the More animation.
                tabBarParams.height = (int) getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };
    //endregion

    //region Get All Gloves Box
    OnDataListCallBack<GloveBox> gloveBoxOnDataListCallBack = new OnDataListCallBack<GloveBox>() {
        @Override
        public void onItemListLoad(List<GloveBox> itemList, int totalRecordsCount) {
            // Replaces the contents of the shared list in place, keeping the adapter's reference
            // valid, and bases the empty state on the provider's totalRecordsCount rather than on
            // the list size.
            gloveBoxes.clear();
            gloveBoxes.addAll(itemList);
            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(totalRecordsCount);
        }
    };
    //endregion

    //region Recycler View Item Click Listener
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        // Opens the tapped document in VIEW mode by its local id; childPosition indexes the shared
        // list, and the search is cleared first so the list returns unfiltered.
        @Override
        public void onRecyclerItemRowClicked(RecyclerView parent, int childPosition) {
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
            Intent gloveBoxDetail = new Intent(getApplicationContext(), GloveBoxDetail.class);
            gloveBoxDetail.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            gloveBoxDetail.putExtra("KEY_LOCAL_ID", gloveBoxes.get(childPosition).getId());
            gloveBoxDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gloveBoxDetail);
            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView parent, int childPosition, View v) {

        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView parent, int childPosition, View v) {

        }
    };
    //endregion

    //region Swipe Refresh Listener
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> loadRecords(true, false);

    //endregion

    //region Request Listener
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String responseJSON, Map<String, Object> requestParameters) {
            if (requestName.equalsIgnoreCase("getAllDocument")) {
                activityIndicator.dismiss();
                parseGetAllDocuments(responseJSON);
            } else if (requestName.equalsIgnoreCase("searchPredictiveText")) {
                parseGetAllPredictive(responseJSON);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String requestName, Exception e, Map<String, Object> requestParameters) {
            // Errors on the document fetch dismiss the progress dialog; a failed suggestion
            // request only stops the spinner, leaving earlier suggestions in place.
            if (requestName.equalsIgnoreCase("getAllDocument")) {
                activityIndicator.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    //endregion
}
