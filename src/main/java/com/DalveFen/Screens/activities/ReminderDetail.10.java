package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.Reminder;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.providers.VehicleProvider;
import com.DalveFen.Screens.services.RequestMaker;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Vehicle vehicle;
    private Reminder reminder;
    private ActivityMode activityMode;

    private long id;

    private RequestMaker requestMaker;
    private SessionManager sessionManager;

    private EditText edTxtNotes;

    private EditText etSuggestionCustomFieldValue,edTxtReminderTitle;

    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;
    private RelativeLayout.LayoutParams tabBarParams;
    private RelativeLayout rltTabBar;

    Dialog mUnitTypeDialog = null;
    private boolean isTabBarExpanded;
    private InputFilter filter;
    private Intent intent;
    private SuggestionAdapter suggestionAdapter;

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView tabGridView = (GridView) findViewById(R.id.gridview);
        tabGridView.setAdapter(tabGridAdapter);

        List<TabItem> tabItemList = tabGridAdapter.getTabItemList();
        for(TabItem tabItem : tabItemList){
            if(tabItem.getTabName().equalsIgnoreCase("Reminders") || tabItem.getTabName().equalsIgnoreCase("Recordatorios")){
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        // update view
        tabGridAdapter.notifyDataSetChanged();
        tabGridView.setOnItemClickListener(this);
    }
    private void setReminderBadge(int totalCount) {
        if (totalCount != 0) {
            tabGridAdapter.setReminderBadge(totalCount);
        }
    }

    public void onTabClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        view.getId();
    }
    private void showKeyboard(Context parentContext, final EditText editText) {
        final InputMethodManager keyboard = (InputMethodManager) parentContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!editText.hasFocus()) {
            editText.requestFocus();
        }

        editText.post(new Runnable() {
            @Override
            public void run() {
                keyboard.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    private void filter(final String text, final String columnName ,final String id){

        if (TextUtils.isEmpty(text)){

            if (popupWindow.isShowing())
                popupWindow.dismiss();

        } else {

            MetaDataProvider.findAllValues("reminder", columnName , text, id, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> dataList, int dataCount) {

                    if (dataList.size() != 0) {

                        suggestionAdapter.filterList(dataList);

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (edTxtNotes.hasFocus())
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                else if (edTxtReminderTitle.hasFocus())
                                    popupWindow.showAsDropDown(edTxtReminderTitle, -40, 18);
                                else if (etSuggestionCustomFieldValue.hasFocus())
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                            }
                        }, 100);



                    } else {

                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();

                    }

                }
            });
        }

    }

    private void suggestionInitPop() {

        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View popupView = inflater.inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        suggestionRecyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = (Button) popupView.findViewById(R.id.btnDismiss);

        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(layoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface MyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(MyriadProRegular);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();

                View currentFocus = getCurrentFocus();

                if (currentFocus == null)
                    return;

                switch (currentFocus.getId()){

                    case R.id.edTxtNotes:
                        edTxtNotes.removeTextChangedListener(notesWatcher);
                        break;

                    case R.id.edTxtReminderTitle:
                        edTxtReminderTitle.removeTextChangedListener(titleWatcher);
                        break;

                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
                        break;
                }

            }
        });

        /**
         * Triggered when click on prediction item
         */
        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        final ImageView image = (ImageView) view.findViewById(R.id.tabReminder);

        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);

        String fragment = tabItem.getTabName();
        switch (fragment) {

            case "Guantera":
            case "GloveBox": {
                Intent intent = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Servicio":
            case "Service": {
                Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Orden de trabajo":
            case "Work Orders": {
                Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Inspecciones":
            case "Inspections": {
                Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }


            case "Combustible":
            case "Fuel": {
                Intent intent = new Intent(getApplicationContext(), FillUpList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Notas":
            case "Notes": {
                Intent intent = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Garaje":
            case "Garage": {
                Intent intent = new Intent(getApplicationContext(), Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }


            case "Recordatorios":
            case "Reminders":
                break;

            case "M\u00e1s":
            case "More":
                if (!isTabBarExpanded) {
                    ValueAnimator slideAnimator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            image.setImageResource(R.drawable.ic_more_down);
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
                    slideAnimator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (int) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        image.setImageResource(R.drawable.ic_more_up);
                    });
                    slideAnimator.setDuration(300);
                    slideAnimator.start();
                    isTabBarExpanded = false;
                }
                break;

            default: {
                sessionManager.setSectionId(tabItem.getSectionId());
                Intent intent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
        }
    }

    private void openItemPickerDialog(final EditText editText, final String selectedItem, String heading, final List<String> dataList) {


        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);

            TextView txtHeading = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mUnitTypeDialog.findViewById(R.id.imgClose);

            Typeface MyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());
            txtHeading.setTypeface(MyriadProRegular);
            txtHeading.setText(heading);

            final ListView lst = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);

            final PickerAdapter pickerAdapter = new PickerAdapter(this, selectedItem, dataList);
            lst.setAdapter(pickerAdapter);

            int index = pickerAdapter.getSelectedIndex();
            lst.setSelection(index);
            lst.setOnItemClickListener((parent, view, position, id) -> {

                mUnitTypeDialog.dismiss();
                pickerAdapter.setSelectedIndex(position);
                String value = dataList.get(position);
                editText.setText(value);
                // finally clearFocus
                editText.clearFocus();

            });
            imgClose.setOnClickListener(view -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);


            mUnitTypeDialog.show();
        }
    }

    private void filter(final String tableName, final String columnName, final String filter, final String id){

        if (TextUtils.isEmpty(filter)){

            if (popupWindow.isShowing())
                popupWindow.dismiss();

        } else {

            MetaDataProvider.findAllValues(tableName, columnName, filter, id , new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> dataList, int dataCount) {

                    if (dataList.size() != 0) {

                        suggestionAdapter.filterList(dataList);

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (edTxtNotes.hasFocus())
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                else if (edTxtReminderTitle.hasFocus())
                                    popupWindow.showAsDropDown(edTxtReminderTitle, -40, 18);
                                else if (etSuggestionCustomFieldValue.hasFocus())
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                            }
                        }, 100);



                    } else {

                        suggestionAdapter.suggestionList.clear();
                        popupWindow.dismiss();

                    }

                }
            });
        }

    }

    private void loadSearchPredictiveText(String table_name,String column_name,String custom_id) {
        if (BaseApplication.networkUtility.isNetworkConnected() && sessionManager.isOAuthTokenValid()) {
            String token = sessionManager.getOAuthToken(false);
            Map<String, String> queries = new HashMap<>();
            queries.put("token", token);
            queries.put("device_id", sessionManager.getDeviceId());
            queries.put("vehicle_id", String.valueOf(vehicle.getVehicleId()));
            queries.put("search_data", "");
            queries.put("table_name", table_name);
            queries.put("column_name", column_name);
            queries.put("custom_id", custom_id);

            requestMaker.postRequest("searchPredictiveText", null, queries, null);
        }
    }

    private void takeImageDialog() {

        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams InvisiblewindowLayoutParams = null;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_reminder_work_order);
            InvisiblewindowLayoutParams = new WindowManager.LayoutParams();
            InvisiblewindowLayoutParams.copyFrom(window.getAttributes());
            InvisiblewindowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            InvisiblewindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        dialog.setCancelable(true);

        Button btnMark = dialog.findViewById(R.id.btnMARK);
        Button btnNotWorkOrder = dialog.findViewById(R.id.btnWorkOrder);
        Button btnSnooze = dialog.findViewById(R.id.btnSNOOZE);
        Button btnSave = dialog.findViewById(R.id.btnSAVE);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancel);

        Typeface MyriadProRegular = Utility.getMyriadProRegular(getApplicationContext());

        btnMark.setTypeface(MyriadProRegular);
        btnNotWorkOrder.setTypeface(MyriadProRegular);
        btnSnooze.setTypeface(MyriadProRegular);
        btnSave.setTypeface(MyriadProRegular);
        btnCancel.setTypeface(MyriadProRegular);

        if(activityMode == ActivityMode.EDIT)
            btnSave.setVisibility(View.VISIBLE);
        else
            btnSave.setVisibility(View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnMark.setOnClickListener((View v) -> {
            dialog.dismiss();

            if (vehicle.getPermission().isCanAdd() || vehicle.getPermission().isCanEdit() || vehicle.getPermission().isCanView()) {
                    if (reminder.getCloudId() != -1) {
                        openMarkCompleteDialog();
                    } else {
                        showAlertMessage(R.string.alert, R.string.reminder_can_not);
                    }

            } else {
                showAlertMessage(R.string.alert, R.string.you_do_not_have_permission);
            }
        });

        btnNotWorkOrder.setOnClickListener((View view) -> {
            dialog.dismiss();
                if (reminder.isWorkOrderCreated()) {
                    showAlertMessage(getResources().getString(R.string.alert),
                            getResources().getString(R.string.already_created_workorder));
                } else {

                    /**
                     * Check for maximum allowed record count
                     */
                    VehicleProvider.totalRecords(sessionManager.getUserId(), soloObject -> {
                        double totalRecords = (int) soloObject.get("TOTAL_RECORD_COUNT");
                        /**
                         * If used account does not exceed allowed record count
                         */
                        if (totalRecords < sessionManager.getAllowedRecordCount()) {
                            /**
                             * Open add work order form
                             */
                            Intent intent = new Intent(getApplicationContext(), WorkOrderDetail.class);
                            intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.ADD);
                            intent.putExtra("KEY_WORK_ORDER", "");
                            intent.putExtra("KEY_SERVICE_TITLE", reminder.getTitle());
                            intent.putExtra("KEY_REMINDER_ID", reminder.getCloudId());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        } else {
                            /**
                             * If allowed record count reached then show alert to limit user to work that's again
                             */
                            upgradeAccount();
                        }
                    });
                }
        });

        btnSnooze.setOnClickListener((View v) -> {
            dialog.dismiss();
            if(BaseApplication.networkUtility.isNetworkConnected()) {
                if (hasEditPermission(vehicle)) {
                    if (reminder.getCloudId() != -1) {
                        if (reminder.getSnooze() != null) {
                            String time = DateUtility.formatDate("MMM dd, yyyy hh:mm:ss a", reminder.getSnooze().getNextSnoozeTime());
                            String unSnoozeMessage = getResources().getString(R.string.snooze_for_this) + time +
                                    getResources().getString(R.string.are_you_sure_want_snooze);

                            showAlertForUnSnoozeReminder(getResources().getString(R.string.alert), unSnoozeMessage);

                        } else {
                            openSnoozeDialog();
                        }
                    } else {
                        showAlertMessage(R.string.alert, R.string.reminder_cannot_be_snooze);
                    }

                }
            }
            else
            {
                showAlertMessage(R.string.alert, R.string.can_not_use_this_feature);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                applyChanges();
                // check title now
                if (TextUtils.isEmpty(reminder.getTitle())) {
                    edTxtReminderTitle.setError(getResources().getString(R.string.title_required));
                    return;
                }

                for (CustomField customField : reminder.getCustomFields()) {
                    if (TextUtils.isEmpty(customField.getName())) {
                        showAlertMessage(getResources().getString(R.string.alert), reminder.getCustomFields().indexOf(customField) + 1 + " Number of Custom Name " + getResources().getString(R.string.cant_not_be_blank));
                        return;
                    }
                }

                View view1 = getCurrentFocus();
                hideSoftKeyboard(ReminderDetail.this);
                if (view1 != null) {
                    view1.clearFocus();
                }

                if (activityMode == ActivityMode.ADD) {

                    /**
                     * If network is connected
                     */
                    if (BaseApplication.networkUtility.isNetworkConnected()) {

                        saveRecordOnline();

                    }
                    /**
                     * If network is not connected
                     */
                    else {
                        saveRecordOffline();
                    }

                } else {

                    /**
                     * If any changes found
                     */
                    if (isAnyChanges()) {

                        /**
                         * If network is connected
                         */
                        if (BaseApplication.networkUtility.isNetworkConnected()) {

                            saveRecordOnline();

                        }
                        /**
                         * If internet not connected
                         */
                        else {
                            saveRecordOffline();
                        }
                    } else {
                        activityMode = ActivityMode.VIEW;
                        manageActivityMode();
                    }

                }

            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(InvisiblewindowLayoutParams);
    }
}
