package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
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
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.enums.CustomFieldScope;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomField;
import com.DalveFen.Screens.models.FillUp;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.MetaDataProvider;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.List;

public class FillUpDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Intent intent;

    private ActivityMode activityMode;

    private Vehicle vehicle;

    private View view;

    private RelativeLayout rltTabBar;
    private boolean isTabBarExpanded;
    private RelativeLayout.LayoutParams tabBarParams;

    private SuggestionAdapter suggestionAdapter;

    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;

    private EditText edTxtFillUpTitle;
    private EditText edTxtNotes;
    private EditText edTxtFuelType;
    private EditText edTxtFuelBrand;
    private EditText edTxtFillUpLocation;
    private EditText etSuggestionCustomFieldValue;
    private SessionManager sessionManager;

    private InputFilter filter;
    private long id;

    private void showAlertForDeleteCustomField(final CustomField customField) {

        String NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.are_you_sure_want_to_delete);
        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.are_you_sure_want_to_delete);
        } else if (customField.getScope() == CustomFieldScope.ALL_VEHICLE_ALL_RECORD) {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.are_you_sure_want_to_delete_this_custom_field);
        } else if (customField.getScope() == CustomFieldScope.CURRENT_FOLDER_ALL_RECORD) {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.current_folder);
        } else {
            NO_DELETION_DUE_TO_PENDING_DATA = getResources().getString(R.string.data_associated);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.alert).setMessage(NO_DELETION_DUE_TO_PENDING_DATA).setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (customField.getScope() == CustomFieldScope.CURRENT_RECORD) {
                            removeCustomView(customField);
                        } else {
                            deleteDefaultCustomField(customField);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    private void showRecordDeleteAlert(String messageHeader, String messageBody, FillUp fillUp) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(messageHeader).setMessage(messageBody).setCancelable(false)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (BaseApplication.networkUtility.isNetworkConnected()) {
                            deleteRecordOnline(fillUp);
                        } else if (FillUpDetail.this.hasOfflinePermission(FillUpDetail.this.vehicle)) {
                            deleteRecordOffline(fillUp);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public void initTabBar() {
        rltTabBar = (RelativeLayout) findViewById(R.id.rltTabBar);
        tabBarParams = (RelativeLayout.LayoutParams) rltTabBar.getLayoutParams();

        GridView tabView = (GridView) findViewById(R.id.gridview);
        tabView.setAdapter(tabGridAdapter);
        for (TabItem tabItem : tabGridAdapter.getTabItemList()) {
            if (tabItem.getTabName().equalsIgnoreCase("Fuel") || tabItem.getTabName().equalsIgnoreCase("Combustible")) {
                tabGridAdapter.selectedObject(tabItem);
                break;
            }
        }
        tabGridAdapter.notifyDataSetChanged();
        tabView.setOnItemClickListener(this);
    }

    private void setReminderBadge(int reminderBadge) {
        if (reminderBadge != 0)
            tabGridAdapter.setReminderBadge(reminderBadge);
    }

    private void showKeyboard(Context context, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public void onTabClick(View view) {

    }

    private void filter(final String keyword, final String field, String sectionId) {
        if (TextUtils.isEmpty(keyword)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            MetaDataProvider.findAllValues("fillupNew", field, keyword, sectionId, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> itemList, int totalCount) {
                    if (itemList.size() != 0) {
                        suggestionAdapter.filterList(itemList);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (edTxtNotes.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtNotes, -40, 18);
                                } else if (edTxtFillUpTitle.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpTitle, -40, 18);
                                } else if (edTxtFuelBrand.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelBrand, -40, 18);
                                } else if (edTxtFuelType.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelType, -40, 18);
                                } else if (edTxtFillUpLocation.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpLocation, -40, 18);
                                } else if (etSuggestionCustomFieldValue.hasFocus()) {
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, -40, 18);
                                }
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

        View suggestionView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(suggestionView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        suggestionRecyclerView = (RecyclerView) suggestionView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = (Button) suggestionView.findViewById(R.id.btnDismiss);
        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(mLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface regularTypeface = Utility.getMyriadProRegular(getApplicationContext());
        btnDismiss.setTypeface(regularTypeface);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                View currentFocus = getCurrentFocus();
                if (currentFocus == null) {
                    return;
                }

                // stop suggesting for the field that currently has focus
                switch (currentFocus.getId()) {
                    case R.id.edTxtFillUpTitle:
                        edTxtFillUpTitle.removeTextChangedListener(titleWatcher);
                        break;
                    case R.id.edTxtFuelType:
                        edTxtFuelType.removeTextChangedListener(fuelTypeWatcher);
                        break;
                    case R.id.edTxtFuelBrand:
                        edTxtFuelBrand.removeTextChangedListener(fuelBrandWatcher);
                        break;
                    case R.id.edTxtFillUpLocation:
                        edTxtFillUpLocation.removeTextChangedListener(fuelLocationWatcher);
                        break;
                    case R.id.edTxtNotes:
                        edTxtNotes.removeTextChangedListener(notesWatcher);
                        break;
                    case R.id.edTxtCustomFieldValue:
                        etSuggestionCustomFieldValue.removeTextChangedListener(customFieldValueWatcher);
                        break;
                }
            }
        });

        suggestionAdapter.onAttachedToRecyclerView(suggestionRecyclerView);
        suggestionAdapter.setOnItemClickedListener(onItemClickedListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null)
            popupWindow.dismiss();

        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }

        final ImageView imgTabReminder = (ImageView) view.findViewById(R.id.tabReminder);

        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);

        switch (tabItem.getTabName()) {
            case "Servicio":
            case "Service": {
                Intent intent = new Intent(getApplicationContext(), ServiceList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Combustible":
            case "Fuel":
                break;
            case "Notas":
            case "Notes": {
                Intent intent = new Intent(getApplicationContext(), NoteList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Más":
            case "More":
                if (!isTabBarExpanded) {

                    ValueAnimator animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    animator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imgTabReminder.setImageResource(R.drawable.ic_more_down);
                    });
                    animator.setDuration(300);
                    animator.start();
                    isTabBarExpanded = true;
                } else {
                    ValueAnimator animator;
                    if (tabGridAdapter.getCount() > 10) {
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else
                        animator = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));

                    animator.addUpdateListener(valueAnimator -> {
                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        imgTabReminder.setImageResource(R.drawable.ic_more_up);
                    });
                    animator.setDuration(300);
                    animator.start();
                    isTabBarExpanded = false;
                }
                break;
            case "Work Orders":
            case "Orden de trabajo": {
                Intent intent = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Reminders":
            case "Recordatorios": {
                Intent intent = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }

            case "Garage":
            case "Garaje": {
                Intent intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "Inspections":
            case "Inspecciones": {
                Intent intent = new Intent(getApplicationContext(), InspectionListt.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            case "GloveBox":
            case "Guantera": {
                Intent intent = new Intent(getApplicationContext(), GloveBoxList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
            default: {
                sessionManager.setSectionId(tabItem.getSectionId());

                Intent intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            }
        }
    }

    private Dialog mUnitTypeDialog = null;


    private void openItemPickerDialog(EditText edTxtCategory, String fieldValue, String dialogTitle, List<String> dataSource) {
        if (mUnitTypeDialog == null) {
            mUnitTypeDialog = new Dialog(FillUpDetail.this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);
            TextView txtSpinnerTitle = (TextView) mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = (ImageView) mUnitTypeDialog.findViewById(R.id.imgClose);
            txtSpinnerTitle.setTypeface(Utility.getMyriadProRegular(getApplicationContext()));
            txtSpinnerTitle.setText(dialogTitle);
            ListView listViewSpinner = (ListView) mUnitTypeDialog.findViewById(R.id.listViewSpinner);

            PickerAdapter myArrayAdapter = new PickerAdapter(FillUpDetail.this, fieldValue, dataSource);
            listViewSpinner.setAdapter(myArrayAdapter);
            listViewSpinner.setSelection(myArrayAdapter.getSelectedIndex());

            listViewSpinner.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                myArrayAdapter.setSelectedIndex(position);
                edTxtCategory.setText(dataSource.get(position));
                edTxtCategory.clearFocus();
            });

            imgClose.setOnClickListener(v -> {
                //Close dialog
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> {
                // allow the dialog to be created again on the next call
                mUnitTypeDialog = null;
            });
            mUnitTypeDialog.show();
        }
    }

    private void filter(final String entityName, final String keyword, final String field, String sectionId) {
        if (TextUtils.isEmpty(keyword)) {
            if (popupWindow.isShowing())
                popupWindow.dismiss();
        } else {
            MetaDataProvider.findAllValues(entityName, field, keyword, sectionId, new OnDataListCallBack<String>() {
                @Override
                public void onItemListLoad(List<String> itemList, int totalCount) {
                    if (itemList.size() != 0) {
                        suggestionAdapter.filterList(itemList);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (edTxtNotes.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtNotes, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFillUpTitle.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpTitle, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFuelBrand.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelBrand, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFuelType.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFuelType, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (edTxtFillUpLocation.hasFocus()) {
                                    popupWindow.showAsDropDown(edTxtFillUpLocation, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                } else if (etSuggestionCustomFieldValue.hasFocus()) {
                                    popupWindow.showAsDropDown(etSuggestionCustomFieldValue, 0, Utility.getDimensionInDipUnit(2, getApplicationContext()));
                                }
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
}
