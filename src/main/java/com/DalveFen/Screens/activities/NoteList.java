/*
 * Displays the notes of the vehicle chosen in the session, with live search, a sorting dialog,
 * swipe-to-delete, pull-to-refresh, a bottom tab bar to other sections and a navigation drawer. In
 * onResume the screen registers callbacks with VehicleProvider, NoteProvider and the shared
 * RequestMaker, and removes them again in onPause. Once a vehicle is known, loadRecords either
 * posts "getAllNotes" to the server or queries the local store. Server results are written through
 * NoteProvider and then re-read locally, and the list is filled by NoteProvider's callback copying
 * items into the notes list the adapter shows. Deletes go to the server when online, or mark the
 * note as deleted locally when offline.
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
import com.DalveFen.Screens.adapters.NotesAdapter;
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
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.NoteProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.BadgeUtils;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.JsonParser;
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
 * The activity is itself the click listener for header buttons, the TextWatcher for the search box
 * and the item listener for the tab grid, so all three entry points share this instance's state.
 */
public class NoteList extends BasicListActivity implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener {
    //region Constant
    private static final String TAG = NoteList.class.getName();
    /**
     * Built once per class load. The sorting dialog turns a clicked row into a SortingType by
     * taking the key at that position in this map's iteration order, so the dialog rows and this
     * map must list keys in the same order.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getNoteSortingMap();
    //endregion

    //region UI Widget
    private DrawerLayout drawerLayout;

    /**
     * The tab bar whose bottom margin is animated to show or hide the extra tab rows. Its layout
     * params are kept in tabBarParams.
     */
    private RelativeLayout rltTabBar;
    /**
     * Shown when the list is empty or the user lacks view permission; hidden while there are notes
     * to show.
     */
    private RelativeLayout rltEmptyListPopup;

    private TextView txtRecordTitle;
    private TextView txtVehicleName;

    /**
     * The search text is read on every local query, so whatever is typed here filters each reload,
     * including reloads triggered by sync events.
     */
    private EditText edTxtSearchRecord;
    private RecyclerView recyclerViewNote;
    private ImageView imgClearEditText;

    private ImageButton tabMoreOption;

    /**
     * Its spinner is turned off on every server response or error, when an empty list brings up
     * the full-screen indicator, and when the provider delivers records.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    //endregion

    //region Variable
    private Vehicle vehicle;
    /**
     * Created over the same notes instance, so notes is only ever changed in place (clear, addAll,
     * remove) and never reassigned after onCreate; otherwise the adapter would keep showing the
     * old list.
     */
    private NotesAdapter adapter;

    /**
     * Process-wide instance shared with other screens. This screen's listener is attached only
     * between onResume and onPause, so responses that arrive while it is paused are not parsed
     * here.
     */
    private RequestMaker requestMaker;

    /**
     * Single backing list for the adapter and for position lookups in the swipe and row-click
     * handlers. Positions are therefore only valid against its current contents.
     */
    private List<Note> notes;
    /**
     * Null whenever no sorting dialog is open. selectSortingType builds a dialog only when this is
     * null, and every way of closing it sets it back to null, so at most one dialog exists at a
     * time.
     */
    private Dialog dialogSelectSortingType;

    /**
     * False at start, meaning the bar rests at its negative (collapsed) bottom margin. The "More"
     * tab flips it as soon as an animation starts, not when the animation ends.
     */
    private boolean isTabBarExpanded;
    /**
     * Mutated in place by the animators and the tab-count check. requestLayout on rltTabBar is
     * what makes each change visible.
     */
    private RelativeLayout.LayoutParams tabBarParams;

    private FirebaseAnalytics mFirebaseAnalytics;
    //endregion

    //region Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTabBar, initNavigationDrawer and initView, because all three look up
        // views in this layout.
        setContentView(R.layout.activity_notes);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        deleteVehicleFile();
        deleteOriginalVehicleFile();

        // Has to exist before initView, which hands this exact list to NotesAdapter.
        this.notes = new ArrayList<>();
        this.requestMaker = RequestMaker.getInstance();

        // Binds tabGridAdapter to the grid and marks the Notes tab as selected. Tabs added later
        // for custom sections come from the vehicle callback.
        this.initTabBar();
        this.initNavigationDrawer();
        this.initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setAllSyncEnable() {
        // Turns syncing back on on every resume. Starting the add flow sets it again.
        sessionManager.setSyncEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sync is enabled first, so any data-change events from a sync started now reach
        // onContentDataChanged after the provider callbacks below are registered.
        setAllSyncEnable();

        // These registrations are paired with removals in onPause. The same field instances are
        // used so that removal matches.
        VehicleProvider.setProviderCallBack(vehicleOnDataListCallBack);
        NoteProvider.setProviderCallBack(noteOnDataListCallBack);

        this.requestMaker.setRequestListener(onRequestListener);

        // On the first resume no vehicle is cached. The call passes no per-call callback, and the
        // loaded vehicle is handled by vehicleOnDataListCallBack, which calls setVehicleDataOnView
        // and, through it, loadRecords.
        if (this.vehicle == null) {
            VehicleProvider.getVehicle(this.sessionManager.getVehicleId(),
                    this.sessionManager.getUserId(), null);
        } else {
            // Later resumes reuse the cached vehicle. The server is asked, with the full-screen
            // indicator, only when there is no stored note for this vehicle and user. Example:
            // with 5 local notes, counts is 5, so loadRecords(false, false) just re-reads the
            // local store.
            int counts = NoteProvider.totalNonNullRecord(this.vehicle.getVehicleId(),
                    this.sessionManager.getUserId());
            this.loadRecords((counts == 0), counts == 0);
            // Predictive search data is requested separately for the note title column and the
            // comments column, each as its own "searchPredictiveText" request.
            this.loadSearchPredictiveText("notes", "title");
            this.loadSearchPredictiveText("notes", "comments");
        }

        recordScreenView();

        // The app icon badge reflects the total over all vehicles, not just this one. A total of 0
        // or less clears the badge.
        int totalBadgeCounts = VehicleProvider.totalNumberOfBadgeCountForAllVehicle();

        if (totalBadgeCounts > 0) {
            BadgeUtils.setBadge(this, totalBadgeCounts);
        } else {
            BadgeUtils.clearBadge(this);
        }
    }

    @Override
    public void recordScreenView() {
        super.recordScreenView();
        String screenName = this.getClass().getSimpleName();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops provider and request results from reaching this activity while it is not in the
        // foreground. onResume re-registers them, and the list is reloaded then.
        VehicleProvider.removeProviderCallBack(this.vehicleOnDataListCallBack);
        NoteProvider.removeProviderCallBack(this.noteOnDataListCallBack);

        this.requestMaker.removeRequestListener(this.onRequestListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //region Private Method for UI
    //This function use for loading meta data for predictive text.
    private void loadSearchPredictiveText(String tableName, String columnName) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) return;

        if (this.sessionManager.isOAuthTokenValid()) {
            String oAuthToken = this.sessionManager.getOAuthToken(false);//get valid token.

            Map<String, String> headers = new HashMap<>();
            headers.put("token", oAuthToken);
            headers.put("device_id", this.sessionManager.getDeviceId());
            headers.put("vehicle_id", String.valueOf(this.vehicle.getVehicleId()));
            headers.put("search_data", "");
            headers.put("table_name", tableName);
            headers.put("column_name", columnName);
            headers.put("custom_id", "");

            this.requestMaker.postRequest("searchPredictiveText", null, headers, null);
        }
    }

    /**
     * fetchFromServer selects the network path. showActivityIndicator only matters when the list
     * is currently empty. If a server request is posted, the list is refreshed later when
     * parseGetAllNotes re-reads the local store; every other path queries the local store
     * directly.
     */
    private void loadRecords(boolean fetchFromServer, boolean showActivityIndicator) {
        if (fetchFromServer) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // The full-screen indicator is used only when there is nothing on screen yet. A
                // populated list refreshes behind the swipe spinner instead, and the swipe spinner
                // is stopped here so the two indicators never show together.
                if (this.notes.size() == 0) {
                    this.swipeRefreshLayout.setRefreshing(false);
                    if (showActivityIndicator) {
                        this.activityIndicator.showWithMessage(R.string.msg_getting_notes);
                    }
                }

                if (this.sessionManager.isOAuthTokenValid()) {
                    String oAuthToken = this.sessionManager.getOAuthToken(false);//get valid token.

                    Map<String, String> headers = new HashMap<>();
                    headers.put("token", oAuthToken);
                    headers.put("device_id", this.sessionManager.getDeviceId());
                    headers.put("vehicle_id", String.valueOf(this.vehicle.getVehicleId()));
                    // The newest locally stored update time for this vehicle and user is sent as
                    // last_updated_date with the request.
                    long updatedAt = NoteProvider.getLatestDate(this.vehicle.getVehicleId(),
                            this.sessionManager.getUserId());
                    headers.put("last_updated_date", String.valueOf(updatedAt));

                    this.requestMaker.postRequest("getAllNotes", null, headers, null);
                } else {
                    // With no valid token nothing is fetched and the local store is not read
                    // either, so both indicators are cleared and the list keeps its current
                    // contents.
                    this.activityIndicator.dismiss();
                    this.swipeRefreshLayout.setRefreshing(false);
                }
            }
            else {
                // Offline, the refresh falls back to whatever is stored locally.
                this.swipeRefreshLayout.setRefreshing(false);
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else {
            // Local-only reload, used after sync events, sorting changes and server fallbacks.
            this.getRecordFromDatabase();
        }
    }

    /**
     * Results arrive asynchronously in noteOnDataListCallBack, not as a return value. Both the
     * current search text and the saved notes sorting type are applied, so a reload keeps the
     * user's filter and order.
     */
    private void getRecordFromDatabase() {
        //Make sure that vehicle not null.
        if (this.vehicle == null) return;

        String searchKeyword = this.edTxtSearchRecord.getText().toString();

        //if user has view permission then load records.
        if (hasViewPermission(this.vehicle)) {
            NoteProvider.getRecords(this.vehicle.getVehicleId(), this.vehicle.getOwnerUserId(),
                    this.sessionManager.getUserId(),
                    this.sessionManager.getNotesSortingType(), searchKeyword);
        } else {
            // Without view permission the empty popup is shown, but notes is not cleared here.
            // onContentDataChanged clears the list itself when permission is lost.
            this.rltEmptyListPopup.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region Override Method For UI
    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        // Called from the vehicle callback. Unlike the cached path in onResume, a server fetch
        // here always asks for the full-screen indicator.
        this.vehicle = vehicle;

        this.txtVehicleName.setText(this.vehicle.getDisplayName());

        int counts = NoteProvider.totalNonNullRecord(vehicle.getVehicleId(),
                this.sessionManager.getUserId());
        // The server is asked only when the local store has no note for this vehicle and user.
        // Otherwise the list comes straight from the local store.
        this.loadRecords((counts == 0), true);
    }

    @Override
    public void initView() {
        //Get reference of all views controller
        this.txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        this.txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);

        ImageButton btnNavigation1 = (ImageButton) findViewById(R.id.imgBtnNavigation1);
        ImageButton btnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);

        this.rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);

        ImageButton btnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton btnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);

        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);

        this.edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        this.imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);
        this.recyclerViewNote = (RecyclerView) findViewById(R.id.recyclerViewNote);

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        //Set typeFace to all views controller
        Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        this.txtRecordTitle.setTypeface(myriadProRegular);
        this.txtVehicleName.setTypeface(myriadProRegular);
        txtPopUpMessage.setTypeface(myriadProRegular);

        this.edTxtSearchRecord.setTypeface(myriadProRegular);
        this.edTxtSearchRecord.setTypeface(myriadProRegular);

        //Add click listener and use 'this' for default implementation for clicked listener.
        btnNavigation1.setOnClickListener(this);
        btnNavigation2.setOnClickListener(this);

        btnAddNewRecord1.setOnClickListener(this);
        btnAddNewRecord2.setOnClickListener(this);

        imgSorting.setOnClickListener(this);

        this.imgClearEditText.setOnClickListener(this);
        // Every edit to the search box, including the programmatic clears done before navigating,
        // goes through afterTextChanged and triggers a local reload.
        this.edTxtSearchRecord.addTextChangedListener(this);

        // Pull-to-refresh always goes to the server, through onRefreshListener.
        this.swipeRefreshLayout.setOnRefreshListener(this.onRefreshListener);

        //Initially hide emptyListPopup view
        this.rltEmptyListPopup.setVisibility(View.INVISIBLE);

        //Set Text on Views
        this.txtRecordTitle.setText(this.getResources().getString(R.string.str_note));
        // Formatting with "%s" returns the resource string unchanged.
        txtPopUpTitle.setText(String.format("%s", this.getResources().getString(R.string.add_notes_here)));
        txtPopUpMessage.setText(String.format("%s", this.getResources().getString(R.string.thimgs_like_tyre)));

        //Setup recyclerview for note records.
        this.recyclerViewNote.setHasFixedSize(true);

        // A vertical linear list. setHasFixedSize tells the RecyclerView that content changes do
        // not change its own size.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerViewNote.setLayoutManager(linearLayoutManager);
        this.adapter = new NotesAdapter(notes);
        this.recyclerViewNote.setAdapter(this.adapter);

        // Row taps go to onItemClickedListener, which opens the tapped note in view mode.
        this.adapter.setOnItemClickedListener(this.onItemClickedListener);

        //Swipe Item of Recyclerview
        SwipeHelper swipeHelper = new SwipeHelper(this, this.recyclerViewNote) {
            // Adds one red "delete" underlay button to each row revealed by swiping. The helper is
            // tied to recyclerViewNote when it is constructed.
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(getResources().getString(R.string.delete), 0, Color.parseColor("#FF0000"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // pos indexes the shared notes list, so it must still match the
                                // adapter's rows when the button is tapped.
                                final Note note = notes.get(pos);
                                if (note == null) return;

                                // The confirmation dialog is shown only when the current vehicle
                                // grants delete permission. Otherwise the tap has no effect here.
                                if (hasDeletePermission(vehicle)) {
                                    showRecordDeleteAlert(getResources().getString(R.string.delete),
                                            getResources().getString(R.string.do_you_want_delete), note);
                                }
                            }
                        }
                ));
            }
        };
    }

    @Override
    public void onContentDataChanged(long localId, long vehicleId,
                                     ActionType actionType, RecordType recordType) {
        super.onContentDataChanged(localId, vehicleId, actionType, recordType);

        // A vehicleId of -1 is excluded, so only updates naming a concrete vehicle reload the
        // vehicle record.
        if (!(vehicleId == -1) && actionType == ActionType.UPDATE
                && recordType == RecordType.VEHICLE) {
            //We are here means record synced or updating from server and we have new copy
            //of record in local db so reload it and parse it

            VehicleProvider.getVehicle(vehicleId,
                    this.sessionManager.getUserId(), (vehicles, totalRecords) -> {
                        // The result is used only if it is still the vehicle shown here. An update
                        // for a different vehicle is ignored.
                        if (vehicles.size() > 0 && vehicle.getVehicleId() == vehicleId) {
                            vehicle = vehicles.get(0);

                            sessionManager.setReminderBadge(vehicle.getReminderBadge());
                            sessionManager.setWorkOrderBadge(vehicle.getWorkOrderBadge());
                            tabGridAdapter.notifyDataSetChanged();

                            // Losing view permission empties the list on screen right away.
                            // Regaining it while the list is empty triggers a local reload.
                            if (!hasViewPermission(vehicle)) {
                                notes.clear();
                                adapter.notifyDataSetChanged();
                                rltEmptyListPopup.setVisibility(View.VISIBLE);
                            } else if (notes.isEmpty()) {
                                rltEmptyListPopup.setVisibility(View.GONE);
                                getRecordFromDatabase();
                            }
                        }
                    });
        } else if (recordType == RecordType.NOTES ||
                recordType == RecordType.NONE) {
            // Add, update and delete events reload only while the screen is visible. Because
            // onResume re-reads the store anyway, changes made while hidden are still picked up.
            if (actionType == ActionType.ADD || actionType == ActionType.UPDATE
                    || actionType == ActionType.DELETE) {
                if (isVisible()) {
                    this.loadRecords(false, false);
                }
            } else if (actionType == ActionType.SORT) {
                // Sort events reload even when the screen is not visible.
                this.loadRecords(false, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnNavigation1:
            case R.id.imgBtnNavigation2:
                this.drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.imgSorting:
                selectSortingType();
                break;
            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                //Add New Record Action

                VehicleProvider.totalRecords(this.sessionManager.getUserId(), counts -> {
                    // The count comes back from VehicleProvider in a map under
                    // "TOTAL_RECORD_COUNT". Example: with an allowed count of 100, a total of 99
                    // may still add a note, while 100 leads to upgradeAccount.
                    int totalRecords = (Integer) counts.get("TOTAL_RECORD_COUNT");

                    if (totalRecords < sessionManager.getAllowedRecordCount()) {
                        // Within the quota, a note can only be added with add permission on the
                        // current vehicle.
                        if (hasAddPermission(vehicle)) {
                            sessionManager.setSyncEnable(true);

                            // Clearing the search before leaving fires afterTextChanged, so the
                            // list is unfiltered when the user comes back.
                            edTxtSearchRecord.getText().clear();
                            edTxtSearchRecord.clearFocus();

                            Intent intent = new Intent(getApplicationContext(), NoteDetail.class);
                            // ActivityMode.ADD opens NoteDetail for a new note. No local id is
                            // passed, unlike the view flow in onItemClickedListener.
                            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            overridePendingTransition(0, 0);
                        }
                    } else {
                        upgradeAccount();
                    }
                });
                break;
            case R.id.imgClearEditText:
                // Clearing the text fires afterTextChanged, which reloads the unfiltered list and
                // hides this clear icon.
                dismissKeyBoard();
                this.edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;
        }
    }
    //endregion

    //region Private Method for Activity Logic
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> {
        // Pull-to-refresh always asks the server and never shows the full-screen indicator. The
        // spinner is stopped when onRequestListener receives the response or an error.
        loadRecords(true, false);
    };

    /**
     * All fields are read with getString and getInt, which throw if a field is missing. The
     * exception is only printed, so a partial or failed reply stores nothing and shows no message.
     */
    private void parseGetAllPredictive(String responseString) {
        JSONObject jsonResponse;

        try {
            jsonResponse = new JSONObject(responseString);

            int statusCode = jsonResponse.getInt("status_code");
            String title = jsonResponse.getString("title");
            String message = jsonResponse.getString("message");

            String tableName = jsonResponse.getString("table_name");
            String columnName = jsonResponse.getString("column_name");
            String customId = jsonResponse.getString("custom_id");

            if (statusCode == 200) { //for success

                JSONArray resultJsonArray = jsonResponse.getJSONArray("results");

                // An empty custom_id stores the suggestions under the column name. Otherwise they
                // are stored under the custom id, so custom-field suggestions and built-in column
                // suggestions are kept apart.
                if (TextUtils.isEmpty(customId)) {
                    MetaDataProvider.insert(tableName, columnName,
                            toList(resultJsonArray), DateUtility.getCurrentTimeInMillis());
                } else {
                    MetaDataProvider.insert(tableName, customId,
                            toList(resultJsonArray), DateUtility.getCurrentTimeInMillis());
                }
            } else if (statusCode == 4001) {
                // Only this status shows the server's title and message. Any other non-200 status
                // is ignored.
                this.showAlertMessage(title, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each element to a string with getString. An empty array gives an empty list, and a
     * failing element aborts the whole conversion with JSONException.
     */
    private List<String> toList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }

        return list;
    }

    /**
     * Handles the "getAllNotes" reply. Success merges the returned notes into the local store as
     * SYNCED and then re-reads them. Two statuses show the server's message, and any other status
     * falls back to the local store. A JSON failure leaves the list unchanged.
     */
    private void parseGetAllNotes(String responseString) {
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(responseString);

            int statusCode = jsonResponse.getInt("status_code");
            String title = jsonResponse.getString("title");
            String message = jsonResponse.getString("message");

            if (statusCode == 200) { //for success
                // The list on screen is refreshed by re-reading the store after the merge, not
                // from the reply itself, so the search filter and sort order still apply.
                NoteProvider.insertAndUpdate(JsonParser.getNote(jsonResponse.getJSONArray("notes")),
                        this.sessionManager.getUserId(), FileStatus.SYNCED);

                this.getRecordFromDatabase();
            } else if (statusCode == 4001) {
                this.showAlertMessage(title, message);
            } else if (statusCode == 4002) {
                this.showAlertMessage(title, message);
            } else {
                // Any status other than the ones handled above still shows local data, using
                // loadRecords with both flags off, so no further request is made.
                this.loadRecords(false, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //This method used for show/hide empty record list alert view
    private void manageActivityView(int totalRecord) {
        if (totalRecord == 0) {
            this.rltEmptyListPopup.setVisibility(View.VISIBLE);
            this.recyclerViewNote.setVisibility(View.INVISIBLE);
        } else {
            this.rltEmptyListPopup.setVisibility(View.INVISIBLE);
            this.recyclerViewNote.setVisibility(View.VISIBLE);
        }

        this.adapter.notifyDataSetChanged();
    }

    //It will show alert Dialog and user can select sorting type and perform sorting on list of record.
    //sorting is setup with session object so any time user can apply any sorting type.
    private void selectSortingType() {
        // While a dialog is open this field is non-null, so a second tap on the sort icon does
        // nothing.
        if (this.dialogSelectSortingType == null) {
            //Create and init components of dialog.
            this.dialogSelectSortingType = new Dialog(NoteList.this, R.style.datePickerDialogTheme);
            // The title feature has to be requested before setContentView on the next line,
            // because window features cannot be changed once content is set.
            this.dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);

            this.dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);

            Window window = this.dialogSelectSortingType.getWindow();
            if (window != null) {
                // A transparent window background lets the dialog layout draw its own shape.
                window.setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));//Make transparent
            }

            this.dialogSelectSortingType.setCancelable(true);

            TextView txtSpinnerTitle;
            ListView listViewSpinner;
            ImageView imgClose;

            //Get reference of views of My Dialog and initialize them.
            txtSpinnerTitle = (TextView) this.dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            imgClose = (ImageView) this.dialogSelectSortingType.findViewById(R.id.imgClose);
            listViewSpinner = (ListView) this.dialogSelectSortingType.findViewById(R.id.listViewSpinner);

            //Set typeface for Text.
            Typeface myriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtSpinnerTitle.setTypeface(myriadProRegular);

            txtSpinnerTitle.setText(this.getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);

            // The sorting adapter gets the same map that onItemClick indexes into, so row position
            // and key stay aligned.
            SortingAdapter adapter = new SortingAdapter(NoteList.this, ActivityType.NOTE, sortingTypeMap);
            listViewSpinner.setAdapter(adapter);
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Example: tapping row 2 picks the third key in sortingTypeMap's iteration
                    // order.
                    SortingType sortingType = new ArrayList<>(sortingTypeMap.keySet()).get(position);
                    // The choice is saved in the session, together with an update time, so
                    // getRecordFromDatabase and later visits use it.
                    sessionManager.setNoteSortingType(sortingType);
                    sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());

                    getRecordFromDatabase();

                    // Dismissing also fires the dismiss listener. Setting the field to null here
                    // as well keeps it cleared either way.
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });

            // Because the dialog is cancelable, back presses and outside taps close it without
            // either button. This listener clears the field in those cases too.
            this.dialogSelectSortingType.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogSelectSortingType = null;
                }
            });

            this.dialogSelectSortingType.show();
        }
    }

    /**
     * Handles vehicles loaded by VehicleProvider while this screen is registered. Only the first
     * item is used. Each custom section becomes a runtime tab with fixed icons and colors, badges
     * are saved to the session, and setVehicleDataOnView then starts loading the notes.
     */
    OnDataListCallBack<Vehicle> vehicleOnDataListCallBack = new OnDataListCallBack<Vehicle>() {
        @Override
        public void onItemListLoad(List<Vehicle> items, int totalRecords) {
            if (items.size() > 0) {
                Vehicle selectedVehicle = items.get(0);

                List<CustomSections> customSectionList = selectedVehicle.getCustomSectionList();
                for (CustomSections sections : customSectionList) {
                    TabItem tabItem = new TabItem(R.drawable.ic_schedule,
                            sections.sectionName, R.drawable.ic_schedule_state,
                            0xFFCD2D2D, 0xFF4F4F4F);
                    tabItem.setSectionId(sections.sectionId);
                    // Each call adds a runtime tab through the adapter. Whether a repeated vehicle
                    // load adds duplicate tabs depends on setRuntimeTab.
                    tabGridAdapter.setRuntimeTab(tabItem);
                }

                sessionManager.setReminderBadge(selectedVehicle.getReminderBadge());
                sessionManager.setWorkOrderBadge(selectedVehicle.getWorkOrderBadge());
                tabGridAdapter.notifyDataSetChanged();

                setVehicleDataOnView(selectedVehicle);
                // Runs after setVehicleDataOnView has set the vehicle, which the predictive-text
                // request needs for its vehicle_id header.
                loadSearchPredictiveText("notes", "title");
                loadSearchPredictiveText("notes", "comments");
            }

            // Runs even when no vehicle was returned. With more than 10 tabs the bar gets a taller
            // height and a different collapsed margin, matching the margin the "More" tab
            // collapses to.
            if (tabGridAdapter.getCount() > 10) {
                tabBarParams.bottomMargin = (int)getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10);
                tabBarParams.height = (int)getResources().getDimension(R.dimen.height_tab_bar_more_than_10);
                rltTabBar.setLayoutParams(tabBarParams);
                rltTabBar.requestLayout();
            }
        }
    };
    //endregion

    //region Implementation of TextWatcher
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.getRecordFromDatabase();

        if (editable.toString().length() > 0) {
            this.imgClearEditText.setVisibility(View.VISIBLE);
        } else {
            this.imgClearEditText.setVisibility(View.GONE);
            this.hideSoftKeyboard(this);
        }
    }
    //endregion

    //region Private Function for Record Update, Delete
    private void deleteRecordOffline(Note note) {
        this.activityIndicator.show();

        NoteProvider.updateByLocalId(this.sessionManager.getUserId(), note, FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int rowEffected) {
                        NoteList.this.activityIndicator.dismiss();
                        NoteList.this.notes.remove(note);
                        // The new size decides whether the empty popup replaces the list. Removing
                        // the last note shows the popup.
                        NoteList.this.manageActivityView(notes.size());
                    }
                });
    }

    /**
     * Does nothing, not even showing the indicator, when the OAuth token is not valid. It uses its
     * own request listener instead of onRequestListener, so the reply bypasses the shared routing.
     */
    private void deleteRecordOnline(Note note) {
        if (this.sessionManager.isOAuthTokenValid()) {
            String OAuthToken = this.sessionManager.getOAuthToken(false);//get valid token.
            Map<String, String> headers = new HashMap<>();
            headers.put("token", OAuthToken);
            headers.put("device_id", this.sessionManager.getDeviceId());
            headers.put("vehicle_id", String.valueOf(this.vehicle.getVehicleId()));
            headers.put("notes_id", String.valueOf(note.getCloudId()));
            headers.put("lang", this.sessionManager.getDefaultLanguage());

            this.activityIndicator.show();

            this.requestMaker.postRequest("deleteNotes", RequestMaker.ResponseType.JSON, null,
                    headers, null, new OnRequestListener() {
                        @Override
                        public void onPreRequest(String requestName) {

                        }

                        @Override
                        public void onResponse(String requestName, String responseString, Map<String, Object> params) {
                            JSONObject jsonResponse;

                            try {
                                jsonResponse = new JSONObject(responseString);
                                // optInt and optString do not throw. A reply without status_code
                                // reads as 0, falls into the final else, and only dismisses the
                                // indicator.
                                int statusCode = jsonResponse.optInt("status_code");
                                String title = jsonResponse.optString("title");
                                String message = jsonResponse.optString("message");

                                // Either of these two statuses removes the local row by its local
                                // id and then drops the note from the list. The other handled
                                // statuses show the server's message and leave the note in place.
                                if (statusCode == 200 || statusCode == 5013) {

                                    NoteProvider.deleteById(note.getId(),
                                            NoteList.this.sessionManager.getUserId(),
                                            new OnRecordDeleteCallback() {
                                                @Override
                                                public void onResult(boolean result) {
                                                    NoteList.this.activityIndicator.dismiss();
                                                    NoteList.this.notes.remove(note);
                                                    NoteList.this.manageActivityView(notes.size());
                                                }
                                            });
                                } else if (statusCode == 5012) {
                                    NoteList.this.activityIndicator.dismiss();
                                    NoteList.this.showAlertMessage(title, message);
                                } else if (statusCode == 5011) {
                                    NoteList.this.activityIndicator.dismiss();
                                    NoteList.this.showAlertMessage(title, message);
                                } else if (statusCode == 4001) {
                                    NoteList.this.activityIndicator.dismiss();
                                    NoteList.this.showAlertMessage(title, message);
                                } else {
                                    NoteList.this.activityIndicator.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                NoteList.this.activityIndicator.dismiss();
                            }
                        }

                        @Override
                        public void onError(String requestName, Exception error, Map<String, Object> params) {
                            // On a network error only the indicator is dismissed. The note stays
                            // in the list and in the store.
                            NoteList.this.activityIndicator.dismiss();
                        }
                    });
        }
    }

    /**
     * Not cancelable, so the user must pick Delete or Cancel. Delete goes online when a network is
     * available. Offline, it deletes only if the vehicle grants offline permission.
     */
    private void showRecordDeleteAlert(String title, String message, final Note note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(this.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(note);
                        } else {
                            if (hasOfflinePermission(vehicle)) {
                                deleteRecordOffline(note);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    //endregion

    //region Implementation of NavigationDrawable
    @Override
    public void initTabBar() {
        // The bar's layout params are kept so the tab-count check and the "More" animations can
        // change its bottom margin and height in place.
        this.rltTabBar = (RelativeLayout)this.findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();
        GridView gridview = (GridView) this.findViewById(R.id.gridview);
        gridview.setAdapter(tabGridAdapter);
        gridview.setOnItemClickListener(this);

        // The Notes tab is matched by its English or Spanish label, and the first match is
        // selected.
        for (TabItem item : tabGridAdapter.getTabItemList()) {
            if (item.getTabName().equalsIgnoreCase("Notes") ||
                    item.getTabName().equalsIgnoreCase("Notas")) {
                tabGridAdapter.selectedObject(item);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
    }

    private void setReminderBadge(int count) {
        // A count of 0 returns early and leaves any existing reminder badge on the adapter
        // untouched.
        if (count == 0) return;
        tabGridAdapter.setReminderBadge(count);
    }


    @Override
    public void initNavigationDrawer() {

        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawerLayout);

        //Buttons
        Button btnCloseDrawer = (Button) this.findViewById(R.id.btnCloseDrawer);

        //ImageButton
        ImageButton imgBtnCloseDrawer = (ImageButton) this.findViewById(R.id.imgBtnCloseDrawer);

        //Relative layout for setting onClickListener on each row.
        RelativeLayout rltVehicleTools = (RelativeLayout) this.findViewById(R.id.rltVehicleTools);

        //Text View
        TextView txtVehicleTools = (TextView) this.findViewById(R.id.txtVehicleTools);

        //ImageButtons
        final ImageButton imgBtnExpandableVehicleTools = (ImageButton) this.findViewById(R.id.imgBtnExpandableVehicleTools);

        final View dividerVehicleTools = this.findViewById(R.id.dividerVehicleTools);

        final LinearLayout lltVehicleTools = (LinearLayout) this.findViewById(R.id.lltVehicleTools);

        //Text view inflated
        TextView txtSpendAnalysisReport = (TextView) this.findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = (TextView) this.findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = (TextView) this.findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator = (TextView) this.findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = (TextView) this.findViewById(R.id.txtChangeVehicleMetrics);

        //Relative layout
        RelativeLayout rltAccountTools = (RelativeLayout) this.findViewById(R.id.rltAccountTools);
        RelativeLayout rltHelpAndContact = (RelativeLayout) this.findViewById(R.id.rltHelpAndContact);

        final ImageButton imgBtnExpandableAccount = (ImageButton) this.findViewById(R.id.imgBtnExpandableAccount);

        //Text view
        TextView txtAccountTools = (TextView) this.findViewById(R.id.txtAccountTools);

        //Account tools sub rows
        final View dividerAccountToolsBottom = this.findViewById(R.id.dividerAccountToolsBottom);

        final LinearLayout lltAccountTools = (LinearLayout) this.findViewById(R.id.lltAccountTools);

        //Text View Element
        TextView txtAccessWebPortal = (TextView) this.findViewById(R.id.txtAccessWebPortal);
        TextView txtExportAndExcel = (TextView) this.findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = (TextView) this.findViewById(R.id.txtHelpContact);

        TextView txtUpgradeAccount = (TextView) this.findViewById(R.id.txtUpgradeAccount);

        //Relative Layout for custom clicked on row.
        RelativeLayout rltAppSetting = (RelativeLayout) this.findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = (RelativeLayout) this.findViewById(R.id.rltUpgradeAccount);

        TextView txtAppSetting = (TextView) this.findViewById(R.id.txtAppSetting);

        //Relative layout for custom clicked on row.
        RelativeLayout rltLogout = (RelativeLayout) this.findViewById(R.id.rltLogout);
        TextView txtLogout = (TextView) this.findViewById(R.id.txtLogout);

        //Socail Media Buttons
        TextView txtShareUsOn = (TextView) this.findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = (ImageButton) this.findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = (ImageButton) this.findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = (ImageButton) this.findViewById(R.id.imgBtnShareOnGmail);

        //LowInventory
        RelativeLayout rltlowinventory = (RelativeLayout) this.findViewById(R.id.rltLowInventory);

        // Opens inventory management only when the session allows inventory. Otherwise it shows an
        // alert and stays on this screen.
        rltlowinventory.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (sessionManager.isInventoryAllowed()) {
                Intent intent = new Intent(getApplicationContext(), InventoryManagementHome.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            } else {
                showAlertMessage(getResources().getString(R.string.alert),
                        getResources().getString(R.string.is_inventory_allowed_msz));
            }
        });

        RelativeLayout rltHelpAndContactGeneral = (RelativeLayout)this.findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = (TextView)this.findViewById(R.id.txtHelpContactGeneral);

        //Setup font for Text
        Typeface myriadProRegular = Utility.getMyriadProRegular(this.getApplicationContext());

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

        //navigation drawer item click listners

        RelativeLayout rltDashBoard = (RelativeLayout)this.findViewById(R.id.rltDashBoard);
        rltDashBoard.setOnClickListener(view -> {

            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), DashBoard.class);
            startActivity(intent);
        });

        txtHelpContactGeneral.setTypeface(myriadProRegular);

        txtHelpContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        rltHelpAndContactGeneral.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(getApplicationContext(), GeneralDocuments.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        //Set onClickListener for Buttons
        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(GravityCompat.START));

        // Toggles the vehicle tools group. GONE means collapsed, and any other visibility is
        // treated as expanded, flipping the icon between minus and plus.
        rltVehicleTools.setOnClickListener(view -> {
            if (lltVehicleTools.getVisibility() == View.GONE) {
                imgBtnExpandableVehicleTools.setImageResource(R.drawable.ic_black_minus);
                lltVehicleTools.setVisibility(View.VISIBLE);
                dividerVehicleTools.setVisibility(View.VISIBLE);
            } else { //it's visible
                imgBtnExpandableVehicleTools.setImageResource(R.drawable.ic_black_plus);
                lltVehicleTools.setVisibility(View.GONE);
                dividerVehicleTools.setVisibility(View.GONE);
            }
        });

        // Both report rows require vehicle edit permission. They pass a report type key and the
        // vehicle's display name to ReportGenerator.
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
            }
        });

        txtOdometerCalculator.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

            // Fleet vehicles allow the calculator with edit or add permission on the vehicle's own
            // permission object. Any other case falls back to hasVehicleEditPermission.
            if (vehicle.getOwnershipType().equals(OwnershipType.FLEET)
                    && (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                odometerCalculator(vehicle);
            } else if (hasVehicleEditPermission(vehicle)) {
                odometerCalculator(vehicle);
            }
        });

        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);

            // Only self-owned vehicles with edit or add permission can change metrics. Every other
            // case, including fleet vehicles, shows the no-permission alert.
            if (vehicle.getOwnershipType().equals(OwnershipType.SELF) &&
                    (vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanAdd())) {
                changeVehicleMetrics();
            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        rltAccountTools.setOnClickListener(view -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                imgBtnExpandableAccount.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else { //it's visible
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
            Intent intent = new Intent(getApplicationContext(), AppSetting.class);
            startActivity(intent);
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

        // Logout asks for confirmation first. Only OK calls logOutFromServer.
        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            //Show Alert
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.alert))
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
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        });
    }

    public void onTabClick(View view) {
        // Clearing the text fires afterTextChanged, so the list is re-read unfiltered.
        this.edTxtSearchRecord.getText().clear();
        this.edTxtSearchRecord.clearFocus();
        int id = view.getId();
    }

    /**
     * Expanding animates the bottom margin from its current value to 0 over 300 ms. Collapsing
     * animates it back to the standard negative margin. The flag flips when the animation starts,
     * so a second call reverses direction even mid-animation.
     */
    private void tabBarHeightController() {
        if (!isTabBarExpanded) {
            ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                    rltTabBar.requestLayout();
                    tabMoreOption.setImageResource(R.drawable.ic_more_down);
                }
            });
            anim.setDuration(300);
            anim.start();
            isTabBarExpanded = true;
        } else {
            ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                    rltTabBar.requestLayout();
                    tabMoreOption.setImageResource(R.drawable.ic_more_up);
                }
            });
            anim.setDuration(300);
            anim.start();
            isTabBarExpanded = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i != 4) {
            this.edTxtSearchRecord.getText().clear();
            this.edTxtSearchRecord.clearFocus();
        }

        // The tapped cell's tabReminder image is reused as the "More" arrow, switched between down
        // and up as the bar moves.
        ImageView badgeView = (ImageView) view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(i);
        String label = tabItem.getTabName();
        switch (label) {
            case "Fuel":
            case "Combustible":
                Intent intent = new Intent(getApplicationContext(), FillUpList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Service":
            case "Servicio":
                Intent Serviceintent = new Intent(getApplicationContext(), ServiceList.class);
                Serviceintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(Serviceintent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Notes":
            case "Notas":
                break;
            case "Inspections":
            case "Inspecciones":
                Intent inspectionIntent = new Intent(getApplicationContext(), InspectionListt.class);
                inspectionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(inspectionIntent);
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
            case "Reminders":
            case "Recordatorios":
                Intent reminderIntent = new Intent(getApplicationContext(), ReminderList.class);
                reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(reminderIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "Work Orders":
            case "Orden de trabajo":
                Intent workordersIntent = new Intent(getApplicationContext(), WorkOrderList.class);
                workordersIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(workordersIntent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case "More":
            case "M\u00e1s":
                if (!isTabBarExpanded) {
                    ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            badgeView.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator anim;
                    // The collapsed margin depends on the tab count, matching the layout chosen in
                    // the vehicle callback. Example: with 12 tabs the bar returns to the
                    // more-than-10 margin, not the standard one.
                    if (tabGridAdapter.getCount() > 10) {
                        anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));
                    }
                    anim.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        badgeView.setImageResource(R.drawable.ic_more_up);
                    });
                    anim.setDuration(300);
                    anim.start();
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
            default:
                // Custom-section tabs store their section id in the session before opening
                // ViewTripLog.
                this.sessionManager.setSectionId(((TabItem) tabGridAdapter.getItem(i)).getSectionId());
                Intent tripintent = new Intent(getApplicationContext(), ViewTripLog.class);
                tripintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(tripintent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    OnDataListCallBack<Note> noteOnDataListCallBack = new OnDataListCallBack<Note>() {
        // Replaces the list contents in place, keeping the adapter's reference. Empty-state
        // handling uses the provider's totalRecords, not items.size().
        @Override
        public void onItemListLoad(List<Note> items, int totalRecords) {
            notes.clear();
            notes.addAll(items);

            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(totalRecords);
        }
    };
    //endregion

    //region Private interface for click listener and request listener
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            // Clearing the search fires a local reload now, so the list is unfiltered on return.
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();

            Intent intent = new Intent(getApplicationContext(), NoteDetail.class);
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            intent.putExtra("KEY_LOCAL_ID", notes.get(position).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            overridePendingTransition(0, 0);
        }

        @Override
        public void onRecyclerItemViewClicked(RecyclerView recyclerView, int viewId, View view) {
        }

        @Override
        public void onRecyclerLongItemViewClicked(RecyclerView recyclerView, int viewId, View view) {

        }
    };

    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String responseString, Map<String, Object> params) {
            if (requestName.equalsIgnoreCase("getAllNotes")) {
                activityIndicator.dismiss();
                parseGetAllNotes(responseString);
            } else if(requestName.equalsIgnoreCase("searchPredictiveText")) {
                parseGetAllPredictive(responseString);
            }

            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String requestName, Exception error, Map<String, Object> params) {
            if (requestName.equalsIgnoreCase("getAllNotes")) {
                activityIndicator.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    };
    //endregion
}
