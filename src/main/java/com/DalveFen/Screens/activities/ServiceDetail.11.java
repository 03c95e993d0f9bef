package com.DalveFen.Screens.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.adapters.InventoryAdapter;
import com.DalveFen.Screens.adapters.PickerAdapter;
import com.DalveFen.Screens.adapters.SuggestionAdapter;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText edTxtServiceTitle;
    private RelativeLayout rltTabBar;
    private EditText edTxtNotes;
    private SessionManager sessionManager;
    private EditText edTxtShop;
    private Runnable runnable;
    private Handler handler;
    private SuggestionAdapter suggestionAdapter;
    private ActivityMode activityMode;
    private Vehicle vehicle;
    private PopupWindow popupWindow = null;
    private RecyclerView suggestionRecyclerView = null;
    private Button btnDismiss = null;
    private boolean isTabBarExpanded;
    private RelativeLayout.LayoutParams tabBarParams;
    private EditText etSuggestionCustomFieldValue;
    private LinearLayout lltDynamic;
    private Dialog mUnitTypeDialog = null;
    private ExecutorService executorService;
    private boolean isInventoryLoading;
    private long id;
    private Intent intent;
    InputFilter filter;
    private final HashMap<View, InventoryPartsDetails> hashMapInventory = new HashMap<>();

    private void suggestionInitPop() {
        View popupView = getLayoutInflater().inflate(R.layout.suggestion_pop, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        suggestionRecyclerView = popupView.findViewById(R.id.recyclerSuggestion);
        btnDismiss = popupView.findViewById(R.id.btnDismiss);

        suggestionRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(linearLayoutManager);
        suggestionRecyclerView.setAdapter(suggestionAdapter);

        Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());

        btnDismiss.setTypeface(typeface);
        // stop suggestions for whichever field currently has focus
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                View focusedView = getCurrentFocus();
                if (focusedView == null)
                    return;
                int id = focusedView.getId();
                switch (id) {
                    case R.id.edTxtServiceTitle:
                        edTxtServiceTitle.removeTextChangedListener(titleWatcher);
                        break;
                    case R.id.edTxtShop:
                        edTxtShop.removeTextChangedListener(shopWatcher);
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
        if ((popupWindow != null) && (popupWindow.isShowing()))
            popupWindow.dismiss();
        if (activityMode != ActivityMode.VIEW) {
            applyChanges();
        }
        ImageView ivMore = view.findViewById(R.id.tabReminder);
        TabItem tabItem = (TabItem) tabGridAdapter.getItem(position);
        String tabName = tabItem.getTabName();
        Intent intent;

        switch (tabName) {

            case "Notas":
            case "Notes":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.NoteList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Guantera":
            case "GloveBox":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.GloveBoxList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Garage":
            case "Garaje":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.Garage.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Inspecciones":
            case "Inspections":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.InspectionListt.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Reminders":
            case "Recordatorios":

                intent = new Intent(getApplicationContext(), ReminderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;

            case "Orden de trabajo":
            case "Work Orders":

                intent = new Intent(getApplicationContext(), WorkOrderList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;

            case "Combustible":
            case "Fuel":

                intent = new Intent(getApplicationContext(), com.DalveFen.Screens.activities.FillUpList.class);
                changeTab(isAnyChanges(), intent, activityMode);
                break;
            case "Service":
            case "Servicio":
                break;
            case "M\u00e1s":
            case "More":
                if (!isTabBarExpanded) {
                    ValueAnimator anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, 0);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                            rltTabBar.requestLayout();
                            ivMore.setImageResource(R.drawable.ic_more_down);
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = true;
                } else {

                    ValueAnimator anim;
                    if (tabGridAdapter.getCount() > 10) {

                        anim = ValueAnimator.ofInt(tabBarParams.bottomMargin,
                                (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom_more_than_10));
                    } else {
                        anim = ValueAnimator.ofInt(tabBarParams.bottomMargin, (int) getResources().getDimension(R.dimen.margin_tab_bar_minus_bottom));

                    }
                    anim.addUpdateListener(valueAnimator -> {

                        tabBarParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                        rltTabBar.requestLayout();
                        ivMore.setImageResource(R.drawable.ic_more_up);
                    });
                    anim.setDuration(300);
                    anim.start();
                    isTabBarExpanded = false;
                }
                break;
            default:

                sessionManager.setSectionId(tabItem.getSectionId());
                intent = new Intent(getApplicationContext(), ViewTripLog.class);
                changeTab(isAnyChanges(), intent, activityMode);
        }

    }

    private void openItemPickerDialog(EditText editText, String previousVal, String label, final List<String> values) {

        if (mUnitTypeDialog == null) {

            mUnitTypeDialog = new Dialog(this, R.style.datePickerDialogTheme);
            mUnitTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mUnitTypeDialog.setContentView(R.layout.my_spiner_dialog_layout);

            // below code for sets background of dialog transparent
            Window window = mUnitTypeDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            mUnitTypeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mUnitTypeDialog.setCancelable(true);

            TextView tvSpinnerTitle = mUnitTypeDialog.findViewById(R.id.txtSpinnerTitle);
            ImageView imgClose = mUnitTypeDialog.findViewById(R.id.imgClose);
            Typeface typeface = Utility.getMyriadProRegular(getApplicationContext());
            tvSpinnerTitle.setTypeface(typeface);
            tvSpinnerTitle.setText(label);
            ListView listView = mUnitTypeDialog.findViewById(R.id.listViewSpinner);
            final PickerAdapter dataAdapter = new PickerAdapter(this, previousVal, values);
            listView.setAdapter(dataAdapter);
            listView.setSelection(dataAdapter.getSelectedIndex());
            listView.setOnItemClickListener((parent, view, position, id) -> {
                mUnitTypeDialog.dismiss();
                dataAdapter.setSelectedIndex(position);
                editText.setText(values.get(position));
                View focusedView = getCurrentFocus();
                if (focusedView != null)
                    focusedView.clearFocus();

            });

            imgClose.setOnClickListener( v -> {
                mUnitTypeDialog.dismiss();
                mUnitTypeDialog = null;
            });

            mUnitTypeDialog.setOnDismissListener(dialog -> mUnitTypeDialog = null);
            mUnitTypeDialog.show();
        }
    }


    public void addInventory( InventoryPartsDetails inventoryParts) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }

        if (inventoryParts.currentQuantity >= inventoryParts.getQuantity()) {

            showAlertMessage(R.string.alert, R.string.you_have_reached_the_maximum);

        } else {
            inventoryParts.setSelected(true);
            usedInventoryPartDetail.add(inventoryParts);
        }
    }

    public void txtPlus( InventoryPartsDetails inventoryParts) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }
        inventoryParts.pressPlus();
    }

    public void txtMinus( InventoryPartsDetails inventoryParts) {
        if (!BaseApplication.networkUtility.isNetworkConnected()) {
            showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
            return;
        }
        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }

        inventoryParts.pressMinus();
    }

    public void remove(InventoryPartsDetails inventoryParts) {
        usedInventoryPartDetail.remove(inventoryParts);
        if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT)
            unusedInventory.add(inventoryParts);
    }

    private double parseDoubleWithDefault(String value, double defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Return default value if parsing fails
            return defaultValue;
        }
    }

    private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<>();
    private List<InventoryPartsInfo> inventoryPartsInfoListFromDataBase = new ArrayList<>();
    private HashSet<InventoryPartsDetails> unusedInventory = new HashSet<>();
    private boolean isPlusMinusClick;

    //Check for both add and view cases
    private void openAddInventoryDialog() {

        if (activityMode == ActivityMode.ADD) {
            if (!hasAddPermission(vehicle))
                return;
        } else {
            if (!hasEditPermission(vehicle))
                return;
        }

        if (isInventoryLoading) {
            showAlertMessage("Alert", "You can't use this feature because inventory parts has not been updated");
            return;
        }
        if (activityMode == ActivityMode.VIEW) {
            activityMode = ActivityMode.EDIT;
            manageActivityMode();
        }
        Dialog dialog = new Dialog(this, R.style.datePickerDialogTheme1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inventory_custom_dialog);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        ProgressBar progressBar = dialog.findViewById(R.id.pbr);

        InventoryAdapter inventoryAdapter = new InventoryAdapter(inventoryPartsInfoListFromDataBase, this, vehicle.getCurrencyUnit().symbol);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(inventoryAdapter);

        Button btnDone = dialog.findViewById(R.id.btnDone);
        EditText etSearch = dialog.findViewById(R.id.etSearch);
        ImageView imgBarCodeClear = dialog.findViewById(R.id.imgBarCodeClear);
        TextView txtAddInventory = dialog.findViewById(R.id.txtAddInventory);

        Typeface typeface = Utility.getMyriadSemiBold(getApplicationContext());
        etSearch.setTypeface(typeface);
        txtAddInventory.setTypeface(typeface);
        dialog.show();

        imgBarCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.getText().clear();
            }
        });


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() > 3) {
                    imgBarCodeClear.setVisibility(View.VISIBLE);
                    inventoryAdapter.filter(s.toString());
                } else {
                    inventoryAdapter.filter("");
                    imgBarCodeClear.setVisibility(View.GONE);
                }


            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null){
                    handler.removeCallbacks(runnable);
                }
                for (InventoryPartsDetails inventoryPart : usedInventoryPartDetail) {
                    if (inventoryPart.getError()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                        builder.setTitle(R.string.alert).setMessage("exceeds the total quantity")
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }
                    if (inventoryPart.currentQuantity <= 0.00) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                        builder.setTitle(R.string.alert).setMessage("Add Parts Can't be empty")
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> dialog.dismiss());
                        AlertDialog alert = builder.create();
                        alert.show();
                        return;
                    }

                }
                List<InventoryPartsDetails> inventoryPartToDelete = new ArrayList<>();
                for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase) {
                    for (InventoryPartsDetails inventoryPart1 : inventoryPartsInfo.getInventories()) {
                        for (InventoryPartsDetails inventoryPart : usedInventoryPartDetail) {
                            if (inventoryPart.getInventoryId().equalsIgnoreCase(inventoryPart1.getInventoryId())) {
                                if (!(inventoryPart.isSelected()) || !inventoryPart1.isSelected())
                                    inventoryPartToDelete.add(inventoryPart);
                            }
                        }
                    }

                }
                for (InventoryPartsDetails inventoryDelete : inventoryPartToDelete) {
                    if (usedInventoryPartDetail.contains(inventoryDelete)) {
                        usedInventoryPartDetail.remove(inventoryDelete);
                    }
                }
                if (usedInventoryPartDetail.size() != 0) {
                    inventoryShow();
                } else {
                    hashMapInventory.clear();
                    lltDynamic.removeAllViews();
                    addTotal(0.00);
                }
                dialog.dismiss();
            }
        });

        if (isPlusMinusClick) {
            progressBar.setVisibility(View.VISIBLE);
            handler = new Handler(Looper.getMainLooper());

            runnable = new Runnable() {
                @Override
                public void run() {
                    if (inventoryPartsInfoListFromDataBase.size() != 0) {
                        if (dialog.isShowing()) {

                            progressBar.setVisibility(View.GONE);
                            inventoryAdapter.searchEnable();
                            etSearch.setText("");
                        }
                    }
                    handler.postDelayed(this, 1000);
                }
            };
            handler.post(runnable);
        } else {

            if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                btnDone.setEnabled(false);
                btnDone.setText("Inventory parts is loading....");
                progressBar.setVisibility(View.VISIBLE);
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoList();
                        for (InventoryPartsDetails usedInventoryPart : usedInventoryPartDetail) {
                            for (InventoryPartsInfo inventoryInfo : inventoryPartsInfoList) {
                                for (InventoryPartsDetails inventory : inventoryInfo.getInventories()) {
                                    if (inventory.getInventoryId().equalsIgnoreCase(usedInventoryPart.getInventoryId())) {
                                        usedInventoryPart.setTotalQuantity(usedInventoryPart.usedQuantity + inventory.totalQuantity);
                                        usedInventoryPart.setRemainingQuantity(inventory.getQuantity());
                                        usedInventoryPart.serverQuantity = inventory.getQuantity();
                                        int position = inventoryInfo.getInventories().indexOf(inventory);
                                        inventoryInfo.getInventories().set(position, usedInventoryPart);
                                    }
                                }
                            }
                        }

                        runOnUiThread(() -> {

                            if (dialog == null)
                                return;
                            btnDone.setEnabled(true);
                            btnDone.setText("Done");
                            progressBar.setVisibility(View.GONE);
                            inventoryPartsInfoListFromDataBase.clear();
                            inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                            inventoryAdapter.notifyDataSetChanged();
                            inventoryAdapter.searchEnable();
                            etSearch.setText("");
                        });

                    }
                });
            } else {

                if (inventoryPartsInfoListFromDataBase.size() != 0) {

                    inventoryAdapter.searchEnable();
                    etSearch.setText("");
                    dialog.show();

                } else {
                    showAlertMessage(R.string.alert, R.string.features_not_available_for_you);
                }
            }
        }

    }

}
