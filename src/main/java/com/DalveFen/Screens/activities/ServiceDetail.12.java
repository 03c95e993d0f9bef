package com.DalveFen.Screens.activities;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.BasicDetailActivity;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.providers.InventoryProvider;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ServiceDetail extends BasicDetailActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG;
    private final HashMap<View, InventoryPartsDetails> hashMapInventory = new HashMap<>();
    private final HashSet<InventoryPartsDetails> usedInventoryPartDetail = new HashSet<>();
    private List<InventoryPartsInfo> inventoryPartsInfoListFromDataBase = new ArrayList<>();
    private Vehicle vehicle;
    private ActivityMode activityMode;
    private long id;
    private boolean isInventoryLoading;
    private HashSet<InventoryPartsDetails> unusedInventory = new HashSet<>();
    private LinearLayout lltDynamic;
    private ExecutorService executorService;
    private boolean isPlusMinusClick;

    private void inventoryShow() {
        hashMapInventory.clear();
        lltDynamic.removeAllViews();
        for (final InventoryPartsDetails inventoryDetailes : usedInventoryPartDetail) {
            View rowView = getLayoutInflater().inflate(R.layout.inventory_dynamic, null);
            hashMapInventory.put(rowView, inventoryDetailes);
            RelativeLayout relativeLayout = rowView.findViewById(R.id.rlt01);
            relativeLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
            TextView txtPartTire = rowView.findViewById(R.id.txtPartTire);
            final TextView txtCount = rowView.findViewById(R.id.txtCount);
            final TextView txtPrice = rowView.findViewById(R.id.txtPrice);
            final TextView txtPlus = rowView.findViewById(R.id.txtPlus);
            final TextView txtMinus = rowView.findViewById(R.id.txtMinus);
            final RelativeLayout rltProgressBar = rowView.findViewById(R.id.rltProgressBar);
            Typeface font = Utility.getMyriadSemiBold(getApplicationContext());
            txtCount.setFocusable(false);
            txtCount.setClickable(false);
            txtCount.setFocusableInTouchMode(false);
            txtPartTire.setTypeface(font);
            txtCount.setTypeface(font);
            txtPrice.setTypeface(font);
            txtPartTire.setText(inventoryDetailes.getPartName());
            txtCount.setText("" + inventoryDetailes.currentQuantity);
            txtPrice.setText(vehicle.getCurrencyUnit().symbol + String.format("%.2f", inventoryDetailes.pricePerUnit()));
            txtPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!hasEditPermission(vehicle)) {
                        return;
                    } else if (isInventoryLoading) {
                        showAlertMessage("Alert", "Please try again in a few moments as we are updating inventory quantities.");
                        return;
                    } else if (!BaseApplication.networkUtility.isNetworkConnected()) {
                        showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
                        return;
                    }
                    if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                        isPlusMinusClick = true;
                        txtPlus.setEnabled(false);
                        rltProgressBar.setVisibility(View.VISIBLE);
                        for (View view : hashMapInventory.keySet()) {
                            view.findViewById(R.id.txtPlus).setEnabled(false);
                            view.findViewById(R.id.txtMinus).setEnabled(false);

                        }
                        // Load the inventory once in the background, then apply the click on the UI thread
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                final List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoList();
                                inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                                for (InventoryPartsDetails usedInventoryDetail : usedInventoryPartDetail) {
                                    for (InventoryPartsInfo inventoryPartsInfoFromDb : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfoFromDb.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(usedInventoryDetail.getInventoryId())) {
                                                usedInventoryDetail.setTotalQuantity(usedInventoryDetail.usedQuantity + inventoryFromDb.totalQuantity);
                                                usedInventoryDetail.setRemainingQuantity(inventoryFromDb.getQuantity());
                                                usedInventoryDetail.serverQuantity = inventoryFromDb.getQuantity();
                                                final int index = inventoryPartsInfoFromDb.getInventories().indexOf(inventoryFromDb);
                                                inventoryPartsInfoFromDb.getInventories().set(index, usedInventoryDetail);
                                            }
                                    }
                                }
                                runOnUiThread(() -> {
                                    for (View view : hashMapInventory.keySet()) {
                                        view.findViewById(R.id.txtPlus).setEnabled(true);
                                        view.findViewById(R.id.txtMinus).setEnabled(true);
                                    }
                                    isPlusMinusClick = false;
                                    txtPlus.setEnabled(true);
                                    rltProgressBar.setVisibility(View.GONE);
                                    for (View view : hashMapInventory.keySet()) {
                                        if (view.findViewById(R.id.txtPlus).equals(v)) {
                                            final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                            if (activityMode == ActivityMode.VIEW) {
                                                activityMode = ActivityMode.EDIT;
                                                manageActivityMode();
                                            }
                                            if (inventoryDetailes.remainingQuantity == 0) {
                                                showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_have_reached_the_maximum));
                                            } else {
                                                inventoryPartsDetails.pressPlus();
                                                ((TextView) rowView.findViewById(R.id.txtPrice)).setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                                txtCount.setText(inventoryDetailes.getFormattedUsedQuantity());
                                                addTotal(0);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        for (View view : hashMapInventory.keySet()) {
                            if (view.findViewById(R.id.txtPlus).equals(v)) {
                                final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                if (inventoryPartsDetails.totalQuantity == null) {
                                    for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(inventoryPartsDetails.getInventoryId())) {
                                                try {
                                                    final InventoryPartsDetails inventoriesPartsDetailById = InventoryProvider.getInventoriesPartsDetailByID(inventoryPartsDetails.getInventoryId());
                                                    if (inventoriesPartsDetailById == null) {
                                                        return;
                                                    }
                                                    inventoryPartsDetails.setTotalQuantity(inventoryPartsDetails.usedQuantity + inventoriesPartsDetailById.getQuantity());
                                                    inventoryPartsDetails.serverQuantity = inventoriesPartsDetailById.getQuantity();
                                                    inventoryPartsDetails.remainingQuantity = inventoriesPartsDetailById.getQuantity();
                                                    final int index = inventoryPartsInfo.getInventories().indexOf(inventoryFromDb);
                                                    inventoryPartsInfo.getInventories().set(index, inventoryPartsDetails);
                                                } catch (Throwable e) {
                                                    Logger.e(TAG, e.getMessage());
                                                }
                                            }
                                    }
                                }
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                if (inventoryDetailes.remainingQuantity == 0) {
                                    showAlertMessage(getResources().getString(R.string.alert), getResources().getString(R.string.you_have_reached_the_maximum));
                                } else {
                                    inventoryPartsDetails.pressPlus();
                                    ((TextView) rowView.findViewById(R.id.txtPrice)).setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                    txtCount.setText(inventoryDetailes.getFormattedUsedQuantity());
                                    addTotal(0);
                                }
                            }
                        }
                    }
                }
            });
            txtMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasEditPermission(vehicle)) {
                        return;
                    } else if (isInventoryLoading) {
                        showAlertMessage("Alert", "Please try again in a few moments as we are updating inventory quantities.");
                        return;
                    } else if (!BaseApplication.networkUtility.isNetworkConnected()) {
                        showAlertMessage(R.string.alert, R.string.inventory_parts_cant_added_in_offline);
                        return;
                    }
                    if (inventoryPartsInfoListFromDataBase.isEmpty()) {
                        for (View view : hashMapInventory.keySet()) {
                            view.findViewById(R.id.txtPlus).setEnabled(false);
                            view.findViewById(R.id.txtMinus).setEnabled(false);
                        }
                        isPlusMinusClick = true;
                        txtMinus.setEnabled(false);
                        rltProgressBar.setVisibility(View.VISIBLE);
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                final List<InventoryPartsInfo> inventoryPartsInfoList = InventoryProvider.getInventoryPartsInfoList();
                                inventoryPartsInfoListFromDataBase.addAll(inventoryPartsInfoList);
                                for (InventoryPartsDetails usedInventoryDetail : usedInventoryPartDetail) {
                                    for (InventoryPartsInfo inventoryPartsInfoFromDb : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfoFromDb.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(usedInventoryDetail.getInventoryId())) {
                                                usedInventoryDetail.setTotalQuantity(usedInventoryDetail.usedQuantity + inventoryFromDb.totalQuantity);
                                                usedInventoryDetail.setRemainingQuantity(inventoryFromDb.getQuantity());
                                                usedInventoryDetail.serverQuantity = inventoryFromDb.getQuantity();
                                                final int index = inventoryPartsInfoFromDb.getInventories().indexOf(inventoryFromDb);
                                                inventoryPartsInfoFromDb.getInventories().set(index, usedInventoryDetail);
                                            }
                                    }
                                }
                                runOnUiThread(() -> {
                                    for (View view : hashMapInventory.keySet()) {
                                        view.findViewById(R.id.txtPlus).setEnabled(true);
                                        view.findViewById(R.id.txtMinus).setEnabled(true);
                                    }
                                    isPlusMinusClick = false;
                                    txtMinus.setEnabled(true);
                                    rltProgressBar.setVisibility(View.GONE);
                                    for (View view : hashMapInventory.keySet()) {
                                        if (view.findViewById(R.id.txtMinus).equals(v)) {
                                            if (activityMode == ActivityMode.VIEW) {
                                                activityMode = ActivityMode.EDIT;
                                                manageActivityMode();
                                            }
                                            TextView txtCount = rowView.findViewById(R.id.txtCount);
                                            final TextView txtPrice = rowView.findViewById(R.id.txtPrice);
                                            final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                            if (inventoryPartsDetails.totalQuantity == null) {
                                                showAlertMessage("Alert", "This inventory item has been deleted. You cannot change its information or quantity.");
                                                return;
                                            }
                                            txtMinus(inventoryPartsDetails);
                                            txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                            if (inventoryPartsDetails.currentQuantity <= 0) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                                                builder.setTitle(R.string.alert)
                                                        .setMessage(R.string.are_u_sure_want)
                                                        .setCancelable(false)
                                                        .setNegativeButton(R.string.cancel, (di, i) -> {
                                                            v.setEnabled(true);
                                                            v.setClickable(true);
                                                            inventoryPartsDetails.pressPlus();
                                                            txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                                            addTotal(0);
                                                            di.dismiss();
                                                        })
                                                        .setPositiveButton(R.string.ok, (di, i) -> {
                                                            di.dismiss();
                                                            for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase)
                                                                for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                                                    if (inventoryPartsDetails.getInventoryId().equalsIgnoreCase(inventoryFromDb.getInventoryId())) {
                                                                        inventoryPartsDetails.setSelected(false);
                                                                    }
                                                            usedInventoryPartDetail.remove(inventoryPartsDetails);
                                                            if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT) {
                                                                unusedInventory.add(inventoryPartsDetails);
                                                            }
                                                            inventoryPartsDetails.setSelected(false);
                                                            hashMapInventory.remove(view);
                                                            lltDynamic.removeView(view);
                                                        });
                                                AlertDialog alertDialog = builder.create();
                                                alertDialog.show();
                                            } else {
                                                txtCount.setText(inventoryPartsDetails.getFormattedUsedQuantity());
                                            }
                                            addTotal(0);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        for (View view : hashMapInventory.keySet()) {
                            if (view.findViewById(R.id.txtMinus).equals(v)) {
                                if (activityMode == ActivityMode.VIEW) {
                                    activityMode = ActivityMode.EDIT;
                                    manageActivityMode();
                                }
                                TextView txtCount = rowView.findViewById(R.id.txtCount);
                                final TextView txtPrice = rowView.findViewById(R.id.txtPrice);
                                final InventoryPartsDetails inventoryPartsDetails = hashMapInventory.get(view);
                                if (inventoryPartsDetails.totalQuantity == null) {
                                    for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase) {
                                        for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                            if (inventoryFromDb.getInventoryId().equalsIgnoreCase(inventoryPartsDetails.getInventoryId())) {
                                                try {
                                                    final InventoryPartsDetails inventoriesPartsDetailById = InventoryProvider.getInventoriesPartsDetailByID(inventoryPartsDetails.getInventoryId());
                                                    if (inventoriesPartsDetailById == null) {
                                                        return;
                                                    }
                                                    inventoryPartsDetails.setTotalQuantity(inventoryPartsDetails.usedQuantity + inventoriesPartsDetailById.getQuantity());
                                                    inventoryPartsDetails.serverQuantity = inventoriesPartsDetailById.getQuantity();
                                                    inventoryPartsDetails.remainingQuantity = inventoriesPartsDetailById.getQuantity();
                                                    final int index = inventoryPartsInfo.getInventories().indexOf(inventoryFromDb);
                                                    inventoryPartsInfo.getInventories().set(index, inventoryPartsDetails);
                                                } catch (Throwable e) {
                                                    Logger.e(TAG, e.getMessage());
                                                }
                                            }
                                    }
                                }
                                if (inventoryPartsDetails.totalQuantity == null) {
                                    showAlertMessage("Alert", "This inventory item has been deleted. You cannot change its information or quantity.");
                                    return;
                                }
                                txtMinus(inventoryPartsDetails);
                                txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                if (inventoryPartsDetails.currentQuantity <= 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetail.this);
                                    builder.setTitle(R.string.alert)
                                            .setMessage(R.string.are_u_sure_want)
                                            .setCancelable(false)
                                            .setNegativeButton(R.string.cancel, (di, i) -> {
                                                v.setEnabled(true);
                                                v.setClickable(true);
                                                inventoryPartsDetails.pressPlus();
                                                txtPrice.setText(vehicle.getCurrencyUnit().symbol + " " + inventoryDetailes.pricePerUnit());
                                                addTotal(0);
                                                di.dismiss();
                                            })
                                            .setPositiveButton(R.string.ok, (di, i) -> {
                                                di.dismiss();
                                                for (InventoryPartsInfo inventoryPartsInfo : inventoryPartsInfoListFromDataBase)
                                                    for (InventoryPartsDetails inventoryFromDb : inventoryPartsInfo.getInventories())
                                                        if (inventoryPartsDetails.getInventoryId().equalsIgnoreCase(inventoryFromDb.getInventoryId()))
                                                            inventoryPartsDetails.setSelected(false);
                                                if (activityMode == ActivityMode.VIEW || activityMode == ActivityMode.EDIT) {
                                                    unusedInventory.add(inventoryPartsDetails);
                                                }
                                                usedInventoryPartDetail.remove(inventoryPartsDetails);
                                                inventoryPartsDetails.setSelected(false);
                                                hashMapInventory.remove(view);
                                                lltDynamic.removeView(view);
                                            });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } else {
                                    txtCount.setText(inventoryPartsDetails.getFormattedUsedQuantity());
                                }
                                addTotal(0);
                            }
                        }
                    }
                }
            });
            lltDynamic.addView(rowView);
        }
        if (activityMode != ActivityMode.VIEW)
            addTotal(0);
    }
}
