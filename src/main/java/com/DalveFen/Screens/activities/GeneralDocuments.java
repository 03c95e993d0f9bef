/*
 * Shows the logged-in user's fleet documents as a searchable, sortable list with a side navigation
 * drawer. Records are read from the local GeneralDocumentProvider, and the server is asked for
 * them only when the local store holds none or the user pulls to refresh. Server results are
 * written to the local store and then read back, so the list is always filled from local data
 * through one callback registered while the screen is resumed. Swiping a row offers delete, which
 * calls the server when online or marks the local row as deleted when offline.
 */
package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.DalveFen.Screens.adapters.GeneralDocumentAdapter;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.interfaces.OnRecordDeleteCallback;
import com.DalveFen.Screens.interfaces.OnRecordUpdateCallback;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.GeneralDocumentProvider;
import com.DalveFen.Screens.services.RequestMaker;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list refresh is asynchronous. Loads and deletes change generalDocs, and manageActivityView
 * then redraws the adapter and switches between the list and the empty-list popup.
 */
public class GeneralDocuments extends BasicListActivity implements View.OnClickListener, TextWatcher {

    private RelativeLayout.LayoutParams tabBarParams;
    private RequestMaker requestMaker;
    private RecyclerView recyclerViewNote;
    /**
     * This list is shared with the adapter, the row click handler and the swipe-delete handler,
     * which all index into it by position. It must be changed in place (clear, addAll, remove) and
     * not replaced after initView, or the adapter keeps showing a stale list.
     */
    private List<GeneralDoc> generalDocs = new ArrayList<>();
    private TextView txtVehicleName, txtRecordTitle;
    private RelativeLayout rltTabBar, rltEmptyListPopup;
    private ImageView imgClearEditText;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DrawerLayout drawerLayout;
    private Dialog dialogSelectSortingType;
    private EditText edTxtSearchRecord;
    private GeneralDocumentAdapter adapter;
    private static final String TAG = GeneralDocuments.class.getName();
    /**
     * The sorting dialog turns a tapped row position back into a SortingType by indexing a list
     * built from this map's key set. The dialog rows must therefore follow the same key order.
     */
    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getNoteSortingMap();
    private boolean isTabBarExpanded;
    private Vehicle vehicle;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives the rows produced by GeneralDocumentProvider.getRecords. It replaces the shown
     * list, stops the pull-to-refresh spinner and redraws using the size the provider reports.
     */
    OnDataListCallBack<GeneralDoc> noteOnDataListCallBack = new OnDataListCallBack<GeneralDoc>() {
        @Override
        public void onItemListLoad(List<GeneralDoc> generalDocList, int size) {
            // Clearing and refilling the same instance, rather than assigning a new list, keeps
            // the adapter's reference valid.
            generalDocs.clear();
            generalDocs.addAll(generalDocList);
            swipeRefreshLayout.setRefreshing(false);
            manageActivityView(size);
        }
    };
    /**
     * Positions given to this listener index into generalDocs.
     */
    OnItemClickedListener onItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onRecyclerItemRowClicked(RecyclerView recyclerView, int position) {
            // Clearing the text fires afterTextChanged, which requeries the store with an empty
            // filter and hides the clear icon. The screen shows the full list again when the user
            // comes back.
            edTxtSearchRecord.getText().clear();
            edTxtSearchRecord.clearFocus();
            Intent intent = new Intent(getApplicationContext(), GeneralDocumentDetail.class);
            // VIEW mode together with the local id tells the detail screen which stored record to
            // open read-only.
            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
            intent.putExtra("KEY_LOCAL_ID", generalDocs.get(position).getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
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
     * A pull-to-refresh always tries the server. Because isFirstTime is false, no blocking
     * indicator is shown, and the swipe spinner stays up until a response or error arrives.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> loadRecords(true, false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_documents);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The list is created again here, before initView builds the adapter, so the adapter is
        // bound to this instance.
        generalDocs = new ArrayList<>();
        requestMaker = RequestMaker.getInstance();
        initNavigationDrawer();
        // This runs after initNavigationDrawer and sets click listeners on the same drawer views.
        // A view keeps only its last click listener, so the handlers set in initTabBar are the
        // ones that run, and drawer behaviour must be changed there to take effect.
        initTabBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are registered before the load below starts. Provider results and server
        // responses can only reach this screen while it is resumed.
        GeneralDocumentProvider.setProviderCallBack(noteOnDataListCallBack);
        requestMaker.setRequestListener(onRequestListener);
        // A load is triggered on every resume, so returning from the detail screen after an add or
        // edit shows the current stored data.
        setVehicleDataOnView(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops a paused screen from receiving list updates or server
        // responses. A request still in flight when the user leaves is therefore delivered to no
        // listener here.
        GeneralDocumentProvider.removeProviderCallBack(noteOnDataListCallBack);
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnCancelEditedRecord:
                finish();
                break;
            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                // Users for whom sessionManager.isDriver() is true get an alert instead of the add
                // screen.
                if (sessionManager.isDriver()) {
                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.features_not_available_for_you));
                    break;
                }
                // ADD mode is sent without a local id, since no record exists yet.
                intent = new Intent(getApplicationContext(), GeneralDocumentDetail.class);
                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.imgBtnNavigation2:
                finish();
                break;
            case R.id.imgClearEditText:
                // The keyboard is dismissed first. Clearing the text then fires afterTextChanged,
                // which reloads the unfiltered list.
                dismissKeyBoard();
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                break;
            case R.id.imgSorting:
                selectSortingType();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        txtRecordTitle = findViewById(R.id.txtRecordTitle);
        txtVehicleName = findViewById(R.id.txtVehicleName);
        Button btnCancelEditedRecord = findViewById(R.id.btnCancelEditedRecord);
        ImageButton imgBtnAddNewRecord1 = findViewById(R.id.imgBtnAddNewRecord1);
        rltEmptyListPopup = findViewById(R.id.rltEmptyListPopup);
        ImageButton imgBtnNavigation2 = findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord2 = findViewById(R.id.imgBtnAddNewRecord2);
        TextView txtPopUpTitle = findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = findViewById(R.id.txtPopUpMessage);
        imgBtnNavigation2.setImageResource(R.drawable.ic_cross_red);
        imgBtnNavigation2.setVisibility(View.VISIBLE);
        edTxtSearchRecord = findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = findViewById(R.id.imgClearEditText);
        ImageView imgSorting = findViewById(R.id.imgSorting);
        recyclerViewNote = findViewById(R.id.recyclerViewNote);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // One typeface instance is fetched once and applied to every text view on the screen.
        Typeface typeFaceMyriadProBold = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(typeFaceMyriadProBold);
        txtVehicleName.setTypeface(typeFaceMyriadProBold);
        txtPopUpMessage.setTypeface(typeFaceMyriadProBold);
        edTxtSearchRecord.setTypeface(typeFaceMyriadProBold);
        edTxtSearchRecord.setTypeface(typeFaceMyriadProBold);
        btnCancelEditedRecord.setTypeface(typeFaceMyriadProBold);

        btnCancelEditedRecord.setOnClickListener(this);
        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The empty-list popup stays hidden until the first load reports a size through
        // manageActivityView.
        rltEmptyListPopup.setVisibility(View.INVISIBLE);
        txtRecordTitle.setText(getResources().getString(R.string.fleet_documents));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.add_fleet_docs_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.load_fleet_document)));
        // The header text shows the session's user name rather than a vehicle name.
        txtVehicleName.setText(sessionManager.getUserName());

        recyclerViewNote.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewNote.setLayoutManager(mLayoutManager);
        // The adapter receives the generalDocs reference itself, which is why later changes are
        // made to that list in place.
        adapter = new GeneralDocumentAdapter(generalDocs);
        recyclerViewNote.setAdapter(adapter);
        adapter.setOnItemClickedListener(onItemClickedListener);

        // Swiping a row reveals a single delete button. Only the construction with the
        // RecyclerView is done here, and the instance is not kept in a field.
        SwipeHelper swipeHelper = new SwipeHelper(this, recyclerViewNote) {
            @Override
            public void instantiateUnderlayButton(final RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(getResources().getString(R.string.delete), 0, Color.parseColor("#FF0000"), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // Users for whom isDriver() is true are blocked from deleting with the
                        // same alert used for adding.
                        if (sessionManager.isDriver()) {
                            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.features_not_available_for_you));
                            return;
                        }
                        // pos is the swiped row's adapter position, used directly as an index into
                        // generalDocs.
                        final GeneralDoc note = generalDocs.get(pos);
                        if (note != null) {
                            showRecordDeleteAlert(getResources().getString(R.string.delete), getResources().getString(R.string.do_you_want_delete), note);
                        }
                    }
                }));
            }
        };
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Network state is checked when Delete
     * is pressed, not when the dialog opens, so a connection lost in between sends the delete down
     * the offline path.
     */
    private void showRecordDeleteAlert(String title, String message, final GeneralDoc note) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (BaseApplication.networkUtility.isNetworkConnected()) {
                    deleteRecordOnline(note);
                } else {
                    deleteRecordOffline(note);
                }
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
    }

    /**
     * The offline path keeps the stored row but updates it to FileStatus.DELETED with a rounded
     * current timestamp. The online path instead deletes the stored row outright.
     */
    private void deleteRecordOffline(final GeneralDoc generalDoc) {
        activityIndicator.show();
        GeneralDocumentProvider.updateByLocalId(sessionManager.getUserId(),
                generalDoc,
                FileStatus.DELETED,
                DateUtility.getCurrentTimeInRoundedMillis(), new OnRecordUpdateCallback() {
                    @Override
                    public void onResult(int resultId) {
                        // The result id is not checked, so the row is removed from the screen
                        // whatever the provider returns.
                        activityIndicator.dismiss();
                        // The row is removed by object equality from the in-memory list. The
                        // redraw then uses the new size, so removing the last row shows the empty
                        // popup.
                        generalDocs.remove(generalDoc);
                        manageActivityView(generalDocs.size());
                    }
                });
    }

    /**
     * When the OAuth token is not valid, nothing is sent, no indicator is shown and the row stays
     * on screen.
     */
    private void deleteRecordOnline(final GeneralDoc generalDoc) {
        if (sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            final Map<String, String> requestParams = new HashMap<>();
            requestParams.put("token", token);
            requestParams.put("device_id", sessionManager.getDeviceId());
            // The delete is sent with vehicle_id fixed to "0". fleet_doc_id identifies the
            // document by its cloud id, while the local delete below uses the local id.
            requestParams.put("vehicle_id", String.valueOf(0));
            requestParams.put("fleet_doc_id", String.valueOf(generalDoc.getCloudId()));
            requestParams.put("lang", sessionManager.getDefaultLanguage());

            activityIndicator.show();
            // This request carries its own listener. The screen-level onRequestListener also acts
            // only on the name "getAllFleetDocuments", so this response is handled only here.
            requestMaker.postRequest("deleteFleetDocuments",
                    RequestMaker.ResponseType.JSON,
                    null,
                    requestParams,
                    null, new OnRequestListener() {
                        @Override
                        public void onResponse(String requestName, String responseString, Map<String, Object> extraParam) {
                            try {
                                JSONObject responseObject = new JSONObject(responseString);
                                // optInt and optString do not throw on missing keys. A response
                                // without status_code yields 0 and falls through to the final
                                // branch, which only dismisses the indicator.
                                int statusCode = responseObject.optInt("status_code");
                                String title = responseObject.optString("title");
                                String message = responseObject.optString("message");
                                // Both 200 and 5013 lead to deleting the local row. The indicator
                                // is dismissed only after the provider's delete callback fires.
                                if (statusCode == 200 || statusCode == 5013) {
                                    GeneralDocumentProvider.deleteById(generalDoc.getId(), sessionManager.getUserId(), new OnRecordDeleteCallback() {
                                        @Override
                                        public void onResult(boolean status) {
                                            activityIndicator.dismiss();
                                            generalDocs.remove(generalDoc);
                                            manageActivityView(generalDocs.size());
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
                                // A body that is not valid JSON leaves the list untouched and only
                                // stops the indicator.
                                e.printStackTrace();
                                activityIndicator.dismiss();
                            }
                        }
                        @Override
                        public void onPreRequest(String requestName) {

                        }
                        @Override
                        public void onError(String requestName, Exception e, Map<String, Object> extraParam) {
                            // A transport error stops the indicator, and the row stays in the
                            // list.
                            activityIndicator.dismiss();
                        }
                    });
        }
    }

    /**
     * Shows the empty-list popup when size is 0, otherwise the list. INVISIBLE is used in both
     * directions, so both views keep their layout space. The adapter is notified in every case
     * because the caller has just changed generalDocs.
     */
    private void manageActivityView(int size) {
        if (size == 0) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewNote.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewNote.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Three paths. Asking the server while online sends getAllFleetDocuments. Asking the server
     * while offline falls back to the local store. Not asking the server reads the local store
     * only. For example, the first resume with no stored documents calls this with (true, true):
     * online, that shows the "getting notes" indicator and posts the request, and offline it goes
     * straight to the store.
     */
    private void loadRecords(boolean requestFromServer, boolean isFirstTime) {
        if (requestFromServer) {
            if (BaseApplication.networkUtility.isNetworkConnected()) {
                // With an empty list, the swipe spinner is stopped. On the first load, the
                // blocking indicator takes its place, while a pull-to-refresh on an empty list
                // shows neither.
                if (generalDocs.size() == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (isFirstTime) activityIndicator.showWithMessage(R.string.msg_getting_notes);
                }
                if (sessionManager.isOAuthTokenValid()) {
                    String token = sessionManager.getOAuthToken(false);
                    final Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("token", token);
                    requestParams.put("device_id", sessionManager.getDeviceId());
                    // last_updated_date is the provider's latest stored date for this user, with
                    // 0L passed as the first argument.
                    requestParams.put("last_updated_date", String.valueOf(GeneralDocumentProvider.getLatestDate(0L, sessionManager.getUserId())));
                    // No listener is passed. The response arrives through onRequestListener,
                    // registered in onResume, and is matched there by the request name.
                    requestMaker.postRequest("getAllFleetDocuments", null, requestParams, null);
                } else {
                    // With an invalid token, the screen only stops its indicators. It does not
                    // fall back to stored records.
                    activityIndicator.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                // Offline, the permission check runs before the store is read.
                hasOfflinePermission(vehicle);
                getRecordFromDatabase();
            }
        } else {
            getRecordFromDatabase();
        }
    }

    /**
     * The current search text and the stored sort type are passed together, so every reload keeps
     * the active filter and order. The rows come back only through noteOnDataListCallBack, and
     * that callback is registered only while the screen is resumed.
     */
    private void getRecordFromDatabase() {
        String searchName = edTxtSearchRecord.getText().toString();
        GeneralDocumentProvider.getRecords(sessionManager.getUserId(), sessionManager.getFleetSortingType(), searchName);
    }

    /**
     * Wires the drawer: two close controls, two sections that expand and collapse, vehicle-tool
     * entries and account entries. Every entry closes the drawer before acting, so the drawer is
     * never left open over a new screen or alert.
     */
    @Override
    public void initTabBar() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Button btnCloseDrawer = findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = findViewById(R.id.imgBtnCloseDrawer);
        RelativeLayout rltVehicleTools = findViewById(R.id.rltVehicleTools);
        final RelativeLayout rltHelpAndContactGeneral = findViewById(R.id.rltHelpAndContactGeneral);
        TextView txtHelpContactGeneral = findViewById(R.id.txtHelpContactGeneral);
        TextView txtVehicleTools = findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools = findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools = findViewById(R.id.dividerVehicleTools);
        final LinearLayout lltVehicleTools = findViewById(R.id.lltVehicleTools);

        TextView txtSpendAnalysisReport = findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator = findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = findViewById(R.id.txtChangeVehicleMetrics);

        RelativeLayout rltAccountTools = findViewById(R.id.rltAccountTools);
        final RelativeLayout rltHelpAndContact = findViewById(R.id.rltHelpAndContact);
        ImageButton imgBtnExpandableAccount = findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools = findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = findViewById(R.id.dividerAccountToolsBottom);
        final LinearLayout lltAccountTools = findViewById(R.id.lltAccountTools);

        TextView txtAccessWebPortal = findViewById(R.id.txtAccessWebPortal);
        TextView txtExportAndExcel = findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = findViewById(R.id.txtHelpContact);
        TextView txtUpgradeAccount = findViewById(R.id.txtUpgradeAccount);
        RelativeLayout rltAppSetting = findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = findViewById(R.id.txtAppSetting);
        RelativeLayout rltLogout = findViewById(R.id.rltLogout);
        TextView txtLogout = findViewById(R.id.txtLogout);
        TextView txtShareUsOn = findViewById(R.id.txtShareUsOn);
        ImageButton imgBtnShareOnFacebook = findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = findViewById(R.id.imgBtnShareOnGmail);

        Typeface typeFaceMyriadProBold = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(typeFaceMyriadProBold);
        txtVehicleTools.setTypeface(typeFaceMyriadProBold);
        txtSpendAnalysisReport.setTypeface(typeFaceMyriadProBold);
        txtHistoryReport.setTypeface(typeFaceMyriadProBold);
        txtTransferVehicle.setTypeface(typeFaceMyriadProBold);
        txtOdometerCalculator.setTypeface(typeFaceMyriadProBold);
        txtChangeVehicleMetrics.setTypeface(typeFaceMyriadProBold);
        txtAccessWebPortal.setTypeface(typeFaceMyriadProBold);
        txtAppSetting.setTypeface(typeFaceMyriadProBold);
        txtHelpContact.setTypeface(typeFaceMyriadProBold);
        txtAccountTools.setTypeface(typeFaceMyriadProBold);
        txtExportAndExcel.setTypeface(typeFaceMyriadProBold);
        txtShareUsOn.setTypeface(typeFaceMyriadProBold);
        txtUpgradeAccount.setTypeface(typeFaceMyriadProBold);
        txtLogout.setTypeface(typeFaceMyriadProBold);
        txtHelpContactGeneral.setTypeface(typeFaceMyriadProBold);

        // The close icon and the close button both close the drawer from the start edge.
        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        final ImageButton accountTooglImage = imgBtnExpandableAccount;
        final ImageButton toogleImage = imgBtnExpandableVehicleTools;
        final View divider = dividerVehicleTools;

        // expand or collapse inner Tools for VEHICLE
        rltVehicleTools.setOnClickListener(view -> {
            if (lltVehicleTools.getVisibility() == View.GONE) {
                toogleImage.setImageResource(R.drawable.ic_black_minus);
                lltVehicleTools.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                toogleImage.setImageResource(R.drawable.ic_black_plus);
                lltVehicleTools.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        });
        // Each of the five vehicle-tool entries closes the drawer and shows the same alert with
        // the specific_tools message. None of them opens a tool from this screen.
        txtSpendAnalysisReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });
        txtHistoryReport.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });
        txtTransferVehicle.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });
        txtOdometerCalculator.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });
        txtChangeVehicleMetrics.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.specific_tools));
        });
        // expand or collapse inner Tools for ACCOUNT
        rltAccountTools.setOnClickListener(view -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                accountTooglImage.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                accountTooglImage.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });

        // The general help row and its text only close the drawer.
        rltHelpAndContactGeneral.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.START));
        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            accessWebPortal();
        });

        // export to excel
        txtExportAndExcel.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // null is passed to exportExcel, since no vehicle is selected on this screen.
            exportExcel(null);
        });

        rltHelpAndContact.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            openHelpAndContact();
        });

        rltUpgradeAccount.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            upgradeAccount();
        });

        rltAppSetting.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Opens settings with no transition animation.
            startActivity(new Intent(getApplicationContext(), AppSetting.class));
            overridePendingTransition(0, 0);
        });

        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            // Logout goes through logOutFromServer after the drawer starts closing.
            logOutFromServer();
        });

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

        txtHelpContactGeneral.setOnClickListener(v -> drawerLayout.closeDrawer(Gravity.START));
    }

    /**
     * getInt and getString throw when a key is missing. A response lacking status_code, title or
     * message therefore ends in the catch block with nothing shown, even when the status would
     * have been 200.
     */
    private void parseGetAllNotes(String responseString) {
        try {
            JSONObject responseObject = new JSONObject(responseString);
            int statusCode = responseObject.getInt("status_code");
            String title = responseObject.getString("title");
            String message = responseObject.getString("message");

            // On 200, the parsed documents are stored as SYNCED for this user, and the list is
            // then read back from the store with the current search and sort, not shown straight
            // from the response.
            if (statusCode == 200) {
                List<GeneralDoc> generalList = JsonParser.getFleetDocsList(responseObject.getJSONArray("fleet_documents"));
                GeneralDocumentProvider.insertAndUpdate(generalList, sessionManager.getUserId(), FileStatus.SYNCED);
                getRecordFromDatabase();
            }
            else if (statusCode == 4002) {
                showAlertMessage(title, message);
            }
            // OAuth token is not valid
            else if (statusCode == 4001) {
                showAlertMessage(title, message);
            }
            // otherwise show what is stored locally
            else {
                // Any unlisted status falls back to what is already stored locally.
                loadRecords(false, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the server responses for this screen while it is resumed. Every response dismisses
     * the blocking indicator, but only getAllFleetDocuments is parsed. The refresh spinner is
     * stopped after parsing, whatever the outcome.
     */
    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }
        @Override
        public void onResponse(String requestName, String responseString, Map<String, Object> extraParam) {
            activityIndicator.dismiss();
            if (requestName.equalsIgnoreCase("getAllFleetDocuments")) {
                parseGetAllNotes(responseString);
            } else if (requestName.equalsIgnoreCase("searchPredictiveText")) {

            }
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String requestName, Exception e, Map<String, Object> extraParam) {
            activityIndicator.dismiss();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void initNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Button btnCloseDrawer = findViewById(R.id.btnCloseDrawer);
        ImageButton imgBtnCloseDrawer = findViewById(R.id.imgBtnCloseDrawer);
        RelativeLayout rltVehicleTools = findViewById(R.id.rltVehicleTools);
        TextView txtVehicleTools = findViewById(R.id.txtVehicleTools);
        ImageButton imgBtnExpandableVehicleTools = findViewById(R.id.imgBtnExpandableVehicleTools);
        View dividerVehicleTools = findViewById(R.id.dividerVehicleTools);
        final LinearLayout lltVehicleTools = findViewById(R.id.lltVehicleTools);

        TextView txtSpendAnalysisReport = findViewById(R.id.txtSpendAnalysisReport);
        TextView txtHistoryReport = findViewById(R.id.txtHistoryReport);
        TextView txtTransferVehicle = findViewById(R.id.txtTransferVehicle);
        TextView txtOdometerCalculator = findViewById(R.id.txtOdometerCalculator);
        TextView txtChangeVehicleMetrics = findViewById(R.id.txtChangeVehicleMetrics);

        RelativeLayout rltAccountTools = findViewById(R.id.rltAccountTools);
        final RelativeLayout rltHelpAndContact = findViewById(R.id.rltHelpAndContact);
        ImageButton imgBtnExpandableAccount = findViewById(R.id.imgBtnExpandableAccount);
        TextView txtAccountTools = findViewById(R.id.txtAccountTools);
        View dividerAccountToolsBottom = findViewById(R.id.dividerAccountToolsBottom);
        final LinearLayout lltAccountTools = findViewById(R.id.lltAccountTools);

        TextView txtAccessWebPortal = findViewById(R.id.txtAccessWebPortal);
        final ImageButton accountTooglImage = imgBtnExpandableAccount;
        TextView txtExportAndExcel = findViewById(R.id.txtExportAndExcel);
        TextView txtHelpContact = findViewById(R.id.txtHelpContact);
        final ImageButton toogleImage = imgBtnExpandableVehicleTools;
        TextView txtUpgradeAccount = findViewById(R.id.txtUpgradeAccount);
        final View divider = dividerVehicleTools;
        RelativeLayout rltAppSetting = findViewById(R.id.rltAppSetting);
        RelativeLayout rltUpgradeAccount = findViewById(R.id.rltUpgradeAccount);
        TextView txtAppSetting = findViewById(R.id.txtAppSetting);

        RelativeLayout rltLogout = findViewById(R.id.rltLogout);

        TextView txtLogout = findViewById(R.id.txtLogout);
        TextView txtShareUsOn = findViewById(R.id.txtShareUsOn);

        ImageButton imgBtnShareOnFacebook = findViewById(R.id.imgBtnShareOnFacebook);
        ImageButton imgBtnShareOnTwitter = findViewById(R.id.imgBtnShareOnTwitter);
        ImageButton imgBtnShareOnGmail = findViewById(R.id.imgBtnShareOnGmail);

        Typeface typeFaceMyriadProBOld = Utility.getMyriadProRegular(getApplicationContext());
        btnCloseDrawer.setTypeface(typeFaceMyriadProBOld);
        txtVehicleTools.setTypeface(typeFaceMyriadProBOld);
        txtSpendAnalysisReport.setTypeface(typeFaceMyriadProBOld);
        txtHistoryReport.setTypeface(typeFaceMyriadProBOld);
        txtTransferVehicle.setTypeface(typeFaceMyriadProBOld);
        txtOdometerCalculator.setTypeface(typeFaceMyriadProBOld);
        txtChangeVehicleMetrics.setTypeface(typeFaceMyriadProBOld);
        txtAccessWebPortal.setTypeface(typeFaceMyriadProBOld);
        txtAppSetting.setTypeface(typeFaceMyriadProBOld);
        txtHelpContact.setTypeface(typeFaceMyriadProBOld);
        txtAccountTools.setTypeface(typeFaceMyriadProBOld);
        txtExportAndExcel.setTypeface(typeFaceMyriadProBOld);
        txtShareUsOn.setTypeface(typeFaceMyriadProBOld);
        txtUpgradeAccount.setTypeface(typeFaceMyriadProBOld);
        txtLogout.setTypeface(typeFaceMyriadProBOld);

        imgBtnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        btnCloseDrawer.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        // expand or collapse inner Tools for VEHICLE
        rltVehicleTools.setOnClickListener(view -> {
            if (lltVehicleTools.getVisibility() == View.GONE) {
                toogleImage.setImageResource(R.drawable.ic_black_minus);
                lltVehicleTools.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                toogleImage.setImageResource(R.drawable.ic_black_plus);
                lltVehicleTools.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        });
        txtSpendAnalysisReport.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtHistoryReport.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtTransferVehicle.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtOdometerCalculator.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        txtChangeVehicleMetrics.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));
        // expand or collapse inner Tools for ACCOUNT
        rltAccountTools.setOnClickListener(view -> {
            if (lltAccountTools.getVisibility() == View.GONE) {
                accountTooglImage.setImageResource(R.drawable.ic_black_minus);
                lltAccountTools.setVisibility(View.VISIBLE);
                dividerAccountToolsBottom.setVisibility(View.VISIBLE);
            } else {
                accountTooglImage.setImageResource(R.drawable.ic_black_plus);
                lltAccountTools.setVisibility(View.GONE);
                dividerAccountToolsBottom.setVisibility(View.GONE);
            }
        });
        txtAccessWebPortal.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            accessWebPortal();
        });

        txtExportAndExcel.setOnClickListener(view -> drawerLayout.closeDrawer(Gravity.START));

        rltHelpAndContact.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            openHelpAndContact();
        });

        rltUpgradeAccount.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            upgradeAccount();
        });

        rltAppSetting.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(getApplicationContext(), AppSetting.class));
            overridePendingTransition(0, 0);
        });

        rltLogout.setOnClickListener(view -> {
            drawerLayout.closeDrawer(Gravity.START);
            logOutFromServer();
        });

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

    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        // The vehicle argument is ignored. The choice depends only on how many non-null stored
        // records this user has.
        final long loggedInUserId = sessionManager.getUserId();
        int total = GeneralDocumentProvider.totalNonNullRecord(loggedInUserId);
        // Zero stored records start a first-time server load. Any other count reads only the local
        // store. For example, with 5 stored records this calls loadRecords(false, true), which
        // goes straight to getRecordFromDatabase.
        loadRecords(total == 0, true);
    }

    private void selectSortingType() {
        // The null check stops a second tap from opening another dialog while one is showing.
        // Every way of closing resets the field to null, so the next tap builds a fresh dialog.
        if (dialogSelectSortingType == null) {
            dialogSelectSortingType = new Dialog(this, R.style.datePickerDialogTheme);
            dialogSelectSortingType.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogSelectSortingType.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = dialogSelectSortingType.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialogSelectSortingType.setCancelable(true);
            TextView tvSpinnerTitle = dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = dialogSelectSortingType.findViewById(R.id.imgClose);
            tvSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            tvSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            tvSpinnerTitle.setVisibility(View.VISIBLE);
            ListView listViewSpinner = dialogSelectSortingType.findViewById(R.id.listViewSpinner);
            listViewSpinner.setAdapter(new SortingAdapter(GeneralDocuments.this, ActivityType.FLEET_DOCUMENTS, sortingTypeMap));
            listViewSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapters, View arg1, int position,
                                        long arg3) {
                    // The key set is copied into a list to get a position index. For example,
                    // position 2 selects the third key in the map's iteration order.
                    List<SortingType> sortingTypeList = new ArrayList<>(sortingTypeMap.keySet());
                    SortingType sortingType = sortingTypeList.get(position);
                    // The choice is saved in the session, along with the time the user properties
                    // changed. The list is then requeried, and getRecordFromDatabase reads that
                    // saved value.
                    sessionManager.setFleetSortingType(sortingType);
                    sessionManager.setUserPropertiesUpdatedTime(DateUtility.getCurrentTimeInMillis());
                    getRecordFromDatabase();
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialogSelectSortingType.dismiss();
                    dialogSelectSortingType = null;
                }
            });
            dialogSelectSortingType.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    // This also covers back presses and taps outside the dialog, since the dialog
                    // is cancelable.
                    dialogSelectSortingType = null;
                }
            });
            dialogSelectSortingType.show();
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
            imgClearEditText.setVisibility(View.GONE);
            hideSoftKeyboard(GeneralDocuments.this);
        }
    }

    @Override
    public void onContentDataChanged(long sourceId, long destinationId, ActionType action, RecordType recordTypeObject) {
        super.onContentDataChanged(sourceId, destinationId, action, recordTypeObject);
        if (destinationId != -1
                && action == ActionType.UPDATE
                && recordTypeObject == RecordType.VEHICLE) {
            // vehicle changed
        } else if (recordTypeObject == RecordType.FLEET_DOCUMENTS || recordTypeObject == RecordType.NONE) {
            if (action == ActionType.ADD || action == ActionType.UPDATE || action == ActionType.DELETE) {
                if (isVisible()) loadRecords(false, false);
            } else if (action == ActionType.SORT) {
                loadRecords(false, false);
            }
        }
    }
}
