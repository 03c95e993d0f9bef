package com.DalveFen.Screens.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicListActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.InventoryAdapterClass;
import com.DalveFen.Screens.adapters.SortingAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnRequestListener;
import com.DalveFen.Screens.models.InventoryManagementModel;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.JsonParser;
import com.DalveFen.Screens.support.UrlHandler;
import com.DalveFen.Screens.support.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inventory of the user: the inventory parts, category by category, as the server command getAllInventories
 * sends them. A part opens InventoryManagmentDelta; "+" opens it to add a part.
 */
public class InventoryManagementHome extends BasicListActivity implements View.OnClickListener, TextWatcher {

    private static final HashMap<SortingType, String> sortingTypeMap = Constants.getInventorySortingTypeMap();

    private RequestMaker requestMaker;
    private FirebaseAnalytics mFirebaseAnalytics;

    private RecyclerView recyclerViewInventory;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rltEmptyListPopup;
    private EditText edTxtSearchRecord;
    private ImageView imgClearEditText;
    private Dialog dialogSelectSortingType;

    private InventoryAdapterClass adapter;
    private final List<InventoryManagementModel> inventories = new ArrayList<>();

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = () -> loadRecords(false);

    OnRequestListener onRequestListener = new OnRequestListener() {
        @Override
        public void onPreRequest(String requestName) {

        }

        @Override
        public void onResponse(String requestName, String response, Map<String, Object> objectData) {
            if (requestName.equalsIgnoreCase(UrlHandler.CMD_GET_INVENTORIES)) {
                activityIndicator.dismiss();
                parseGetAllInventories(response);
            }
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onError(String requestName, Exception error, Map<String, Object> objectData) {
            activityIndicator.dismiss();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_management_home);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        requestMaker = RequestMaker.getInstance();
        initTabBar();
        initNavigationDrawer();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestMaker.setRequestListener(onRequestListener);
        loadRecords(inventories.isEmpty());
        recordScreenView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        requestMaker.removeRequestListener(onRequestListener);
    }

    @Override
    public void recordScreenView() {
        String screenName = this.getClass().getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    @Override
    public void initView() {
        TextView txtRecordTitle = (TextView) findViewById(R.id.txtRecordTitle);
        ImageButton imgBtnNavigation2 = (ImageButton) findViewById(R.id.imgBtnNavigation2);
        ImageButton imgBtnAddNewRecord1 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord1);
        ImageButton imgBtnAddNewRecord2 = (ImageButton) findViewById(R.id.imgBtnAddNewRecord2);
        rltEmptyListPopup = (RelativeLayout) findViewById(R.id.rltEmptyListPopup);
        TextView txtPopUpTitle = (TextView) findViewById(R.id.txtPopUpTitle);
        TextView txtPopUpMessage = (TextView) findViewById(R.id.txtPopUpMessage);
        edTxtSearchRecord = (EditText) findViewById(R.id.edTxtSearchRecord);
        imgClearEditText = (ImageView) findViewById(R.id.imgClearEditText);
        ImageView imgSorting = (ImageView) findViewById(R.id.imgSorting);
        recyclerViewInventory = (RecyclerView) findViewById(R.id.recyclerViewInventory);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
        txtRecordTitle.setTypeface(typeface);
        txtPopUpMessage.setTypeface(typeface);
        edTxtSearchRecord.setTypeface(typeface);

        imgBtnNavigation2.setOnClickListener(this);
        imgBtnAddNewRecord1.setOnClickListener(this);
        imgBtnAddNewRecord2.setOnClickListener(this);
        imgSorting.setOnClickListener(this);
        imgClearEditText.setOnClickListener(this);
        edTxtSearchRecord.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        rltEmptyListPopup.setVisibility(View.INVISIBLE);
        txtRecordTitle.setText(getResources().getString(R.string.reminder_inventory));
        txtPopUpTitle.setText(String.format("%s", getResources().getString(R.string.reminder_add_inventory_part_here)));
        txtPopUpMessage.setText(String.format("%s", getResources().getString(R.string.reminder_keep_track_of_inventory_parts)));

        recyclerViewInventory.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewInventory.setLayoutManager(manager);
        adapter = new InventoryAdapterClass(inventories);
        recyclerViewInventory.setAdapter(adapter);
    }

    @Override
    public void initTabBar() {
        // no tab bar: the inventory belongs to no vehicle
    }

    @Override
    public void initNavigationDrawer() {
        // no drawer: the screen is opened from the drawers and closed with its cross
    }

    @Override
    public void setVehicleDataOnView(Vehicle vehicle) {
        // the inventory belongs to no vehicle
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnNavigation2:
                finish();
                break;
            case R.id.imgBtnAddNewRecord1:
            case R.id.imgBtnAddNewRecord2:
                edTxtSearchRecord.getText().clear();
                edTxtSearchRecord.clearFocus();
                Intent intent = new Intent(getApplicationContext(), InventoryManagmentDelta.class);
                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.imgClearEditText:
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

    /**
     * Brings the inventory parts from the server.
     *
     * @param isProgressShown 'true' to show the progress indicator
     */
    private void loadRecords(boolean isProgressShown) {
        if (BaseApplication.networkUtility.isNetworkConnected()) {
            if (sessionManager.isOAuthTokenValid()) {
                if (isProgressShown) {
                    activityIndicator.showWithMessage(R.string.reminder_getting_inventory);
                }
                Map<String, String> params = new HashMap<>();
                params.put("token", sessionManager.getOAuthToken(false));
                params.put("device_id", sessionManager.getDeviceId());
                params.put("lang", sessionManager.getDefaultLanguage());
                requestMaker.postRequest(UrlHandler.CMD_GET_INVENTORIES, null, params, null);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_are_in_offline_mode));
        }
    }

    /**
     * Reads the answer of getAllInventories: inventory_parts, the categories, each with its inventories.
     *
     * @param response the server answer
     */
    private void parseGetAllInventories(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.getInt("status_code");
            String title = jsonObject.getString("title");
            String message = jsonObject.getString("message");
            if (statusCode == 200) {
                List<InventoryManagementModel> records = new ArrayList<>();
                JSONArray categories = jsonObject.getJSONArray("inventory_parts");
                for (int i = 0; i < categories.length(); i++) {
                    JSONArray parts = categories.getJSONObject(i).getJSONArray("inventories");
                    for (int j = 0; j < parts.length(); j++) {
                        records.add(JsonParser.getInventoryPartForServer(parts.getJSONObject(j)));
                    }
                }
                inventories.clear();
                inventories.addAll(records);
                showRecords();
            } else if (statusCode == 4001) {
                showAlertMessage(title, message);
            } else if (statusCode == 5014) {
                showAlertMessage(getResources().getString(R.string.alert), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the parts as the user chose, then shows those that match the search text.
     */
    private void showRecords() {
        Comparator<InventoryManagementModel> comparator = null;
        switch (sessionManager.getInventorySortingType()) {
            case TITLE_ASC:
            case TITLE_DESC:
                comparator = (first, second) -> first.getPartName().compareToIgnoreCase(second.getPartName());
                break;
            case PART_NUMBER_ASC:
            case PART_NUMBER_DSC:
                comparator = (first, second) -> first.getPartNumber().compareToIgnoreCase(second.getPartNumber());
                break;
            case QUANTITY_ASC:
            case QUANTITY_DSC:
                comparator = (first, second) -> Double.compare(NumberUtils.toDouble(first.getQuantity()), NumberUtils.toDouble(second.getQuantity()));
                break;
            case BRAND_NAME_ASC:
            case BRAND_NAME_DSC:
                comparator = (first, second) -> first.getBrandName().compareToIgnoreCase(second.getBrandName());
                break;
            case CATEGORY_NAME_ASC:
            case CATEGORY_NAME_DSC:
                comparator = (first, second) -> first.getCategoryName().compareToIgnoreCase(second.getCategoryName());
                break;
            default:
                break;
        }
        if (comparator != null) {
            if (sessionManager.getInventorySortingType().name().endsWith("_ASC")) {
                Collections.sort(inventories, comparator);
            } else {
                Collections.sort(inventories, Collections.reverseOrder(comparator));
            }
        }
        adapter.update(inventories);
        adapter.filter(edTxtSearchRecord.getText().toString().trim());
        if (inventories.isEmpty()) {
            rltEmptyListPopup.setVisibility(View.VISIBLE);
            recyclerViewInventory.setVisibility(View.INVISIBLE);
        } else {
            rltEmptyListPopup.setVisibility(View.INVISIBLE);
            recyclerViewInventory.setVisibility(View.VISIBLE);
        }
    }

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

            TextView txtSpinnerTitle = (TextView) dialogSelectSortingType.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) dialogSelectSortingType.findViewById(R.id.imgClose);
            ListView listViewSpinner = (ListView) dialogSelectSortingType.findViewById(R.id.listViewSpinner);

            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(getResources().getString(R.string.sort_by));
            txtSpinnerTitle.setVisibility(View.VISIBLE);

            listViewSpinner.setAdapter(new SortingAdapter(this, ActivityType.INVENTORY, sortingTypeMap));
            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                List<SortingType> keys = new ArrayList<>(sortingTypeMap.keySet());
                sessionManager.setInventorySortingType(keys.get(position));
                showRecords();
                dialogSelectSortingType.dismiss();
                dialogSelectSortingType = null;
            });
            imgClose.setOnClickListener(view -> {
                dialogSelectSortingType.dismiss();
                dialogSelectSortingType = null;
            });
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

    @Override
    public void afterTextChanged(Editable searchText) {
        adapter.filter(searchText.toString().trim());
        if (searchText.toString().length() > 0) {
            imgClearEditText.setVisibility(View.VISIBLE);
        } else {
            imgClearEditText.setVisibility(View.GONE);
            hideSoftKeyboard(this);
        }
    }
}
