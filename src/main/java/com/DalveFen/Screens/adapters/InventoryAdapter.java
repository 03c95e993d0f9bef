/*
 * Shows inventory parts grouped by category in a single RecyclerView, where each category
 * contributes one header row followed by one row per part. The row kinds are not stored:
 * getItemViewType, onBindViewHolder and getItemCount each walk the same displayed category list to
 * map a flat position onto a header or a part, so all three must keep the same counting rule.
 * filter rebuilds that displayed list from the full list and refreshes the whole view. Part rows
 * pass quantity changes to the hosting WorkOrderDetail or ServiceDetail screen and update the part
 * objects in place through a watcher on the typed quantity.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.ServiceDetail;
import com.DalveFen.Screens.activities.WorkOrderDetail;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InventoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Full category list as supplied; filtering reads from it and does not modify it.
     */
    private List<InventoryPartsInfo> categories;
    /**
     * Categories currently displayed; every position calculation walks this list. It starts as the
     * same list object as categories and becomes a separate list once searchEnable or filter runs.
     */
    private List<InventoryPartsInfo> filteredCategories;
    private Context context;
    /**
     * Prefix placed before each part's unit price in the row's price line.
     */
    private String currencySymbol;


    public InventoryAdapter(List<InventoryPartsInfo> categories, Context context, String currencySymbol) {
        this.categories = categories;
        this.filteredCategories = categories;
        this.context = context;
        this.currencySymbol = currencySymbol;
    }

    /**
     * Values returned by getItemViewType and used by onCreateViewHolder to pick a layout.
     */
    private static final int VIEW_TYPE_CATEGORY_HEADER = 0;
    private static final int VIEW_TYPE_INVENTORY_ITEM = 1;

    @Override
    public int getItemViewType(int position) {
        // Counts flattened rows: each category takes one position for its header, then one per
        // part. Example with category A holding two parts and B holding one: 0 is A's header, 1
        // and 2 are A's parts, 3 is B's header, 4 is B's part.
        int currentPosition = 0;

        for (InventoryPartsInfo category : filteredCategories) {
            if (position == currentPosition) {
                return VIEW_TYPE_CATEGORY_HEADER;
            } else {
                currentPosition++;
            }

            // After the header, the category's parts occupy positions from currentPosition up to
            // currentPosition plus the part count, exclusive; a category with no parts adds only
            // its header row.
            if (position < (currentPosition + category.getInventories().size())) {
                return VIEW_TYPE_INVENTORY_ITEM;
            } else {
                currentPosition += category.getInventories().size();
            }
        }

        // Reached only for a position at or beyond getItemCount.
        throw new IllegalArgumentException("Invalid position");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Headers inflate header_layout and parts inflate inventory_dialog_inside; the holder type
        // must match the cast made in onBindViewHolder.
        if (viewType == VIEW_TYPE_CATEGORY_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
            return new CategoryHeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_INVENTORY_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_dialog_inside, parent, false);
            return new InventoryViewHolder(view);
        } else {
            throw new IllegalArgumentException("Invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Repeats the walk from getItemViewType so the holder cast matches the view type created
        // for this position.
        int currentPosition = 0;

        for (InventoryPartsInfo category : filteredCategories) {
            if (position == currentPosition) {
                ((CategoryHeaderViewHolder) holder).bindCategoryHeader(category);
                return;
            } else {
                currentPosition++;
            }

            if (position < (currentPosition + category.getInventories().size())) {
                // Offset within the category's parts. Tracing position 4 in the two-category
                // example: A's header moves currentPosition to 1, its two parts move it to 3, B's
                // header moves it to 4, and 4 is below 4 plus 1, so index 0 of B's parts is bound.
                int inventoryPosition = position - currentPosition;
                InventoryPartsDetails inventory = category.getInventories().get(inventoryPosition);
                ((InventoryViewHolder) holder).bindInventory(inventory, context, position,currencySymbol);
                return;
            } else {
                currentPosition += category.getInventories().size();
            }
        }

        throw new IllegalArgumentException("Invalid position");
    }

    @Override
    public int getItemCount() {
        // Same count the position walk relies on; the two-category example gives 5, and an empty
        // displayed list gives 0.
        int itemCount = 0;
        for (InventoryPartsInfo category : filteredCategories) {
            itemCount++; // Count the category header
            itemCount += category.getInventories().size(); // Count the inventory items
        }
        return itemCount;
    }

    /**
     * Resets the display to a fresh copy of the full list, so later replacements of
     * filteredCategories never touch categories; no refresh is sent here.
     */
    public void searchEnable(){
        filteredCategories = new ArrayList<>(categories);
    }
    public void filter(String query) {
        // An empty query shows every category again.
        if (query.isEmpty()) {
            filteredCategories = new ArrayList<>(categories);
        } else {
            // Streams need API level 24 (Nougat); on older devices a non-empty query leaves the
            // displayed list as it was, though the view is still refreshed at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filteredCategories = categories.stream()
                        .map(category -> {
                            List<InventoryPartsDetails> filteredInventories = category.getInventories().stream()
                                    .filter(inventory -> {
                                        // Matching is a case-insensitive substring test on the
                                        // part number text or the part name; for the query "oil",
                                        // a part named "Oil seal" in a category named "Brakes" is
                                        // kept on its own.
                                        String partNumber = String.valueOf(inventory.getPartNumber());
                                        String partName = inventory.getPartName();
                                        return partNumber.toLowerCase().contains(query.toLowerCase()) ||
                                                partName.toLowerCase().contains(query.toLowerCase());
                                    })
                                    .collect(Collectors.toList());

                            // If category name matches, keep the entire category; otherwise, include only filtered inventories
                            List<InventoryPartsDetails> inventories = category.getCategoryName().toLowerCase().contains(query.toLowerCase())
                                    ? category.getInventories()
                                    : filteredInventories;

                            // Each kept category becomes a new InventoryPartsInfo built with -1L
                            // and the chosen part list, so the objects in the full list keep their
                            // parts. With the query "oil", a category named "Oil Filters" keeps
                            // all its parts because its name matches.
                            return new InventoryPartsInfo(-1L, category.getUserId(), category.getCategoryId(),
                                    category.getCategoryName(), inventories, category.getUpdatedDate());
                        })
                        .filter(category -> !category.getInventories().isEmpty()) // Filter out categories with no matching inventories
                        .collect(Collectors.toList());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filteredCategories = categories.stream()
                        .map(category -> {
                            List<InventoryPartsDetails> filteredInventories = category.getInventories().stream()
                                    .filter(inventory -> {
                                        String partNumber = String.valueOf(inventory.getPartNumber());
                                        String partName = inventory.getPartName();
                                        return partNumber.toLowerCase().contains(query.toLowerCase()) ||
                                                partName.toLowerCase().contains(query.toLowerCase());
                                    })
                                    .collect(Collectors.toList());

                            return new InventoryPartsInfo(-1L, category.getUserId(), category.getCategoryId(),
                                    category.getCategoryName(), category.getCategoryName().toLowerCase().contains(query.toLowerCase()) ? category.getInventories() : filteredInventories, category.updatedDate);
                        })
                        .filter(category -> !category.getInventories().isEmpty()) // Filter out categories with no matching inventories
                        .collect(Collectors.toList());
            }
        }

        // Row positions can all shift after filtering, so the whole list is rebound.
        notifyDataSetChanged();
    }



    static class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        CategoryHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.header_text);
        }

        void bindCategoryHeader(InventoryPartsInfo category) {
            categoryName.setText(category.getCategoryName());
        }
    }

    /**
     * Holder for one part row: two labels, the price line, an Add button, and a minus/count/plus
     * stepper that takes the button's place once the part is selected.
     */
    static class InventoryViewHolder extends RecyclerView.ViewHolder {
        EditText txtCount;
        TextView txtMinus, txtPlus, txtFrontTire, txtFrontTire1, txtPrice;
        Button btnAdd;
        EditText et;
        RelativeLayout rltAddMinus01;


        InventoryViewHolder(@NonNull View itemView) {
            super(itemView);
            txtFrontTire = itemView.findViewById(R.id.txtFrontTire);
            txtFrontTire1 = itemView.findViewById(R.id.txtFrontTire1);
            btnAdd = itemView.findViewById(R.id.btnAdd);
            et = itemView.findViewById(R.id.et);
            txtCount = itemView.findViewById(R.id.txtCount);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtPlus = itemView.findViewById(R.id.txtPlus);
            txtMinus = itemView.findViewById(R.id.txtMinus);
            rltAddMinus01 = itemView.findViewById(R.id.rltAddMinus01);

            // The font is loaded through the application context, so it does not depend on the
            // row's own context.
            Typeface myriadProSemiBold = Utility.getMyriadSemiBold(BaseApplication.applicationContext);
            txtFrontTire.setTypeface(myriadProSemiBold);
            txtFrontTire1.setTypeface(myriadProSemiBold);
            btnAdd.setTypeface(myriadProSemiBold);
            et.setTypeface(myriadProSemiBold);
            txtCount.setTypeface(myriadProSemiBold);
            txtPrice.setTypeface(myriadProSemiBold);
            txtPlus.setTypeface(myriadProSemiBold);
            txtMinus.setTypeface(myriadProSemiBold);

        }

        /**
         * context must be a WorkOrderDetail or ServiceDetail: every click handler casts it to one
         * of the two, so any other context throws ClassCastException on the first click.
         */
        void bindInventory(final InventoryPartsDetails inventory, final Context context, int position,String currencySymbol) {
            // The part is stored on the count field so the text watcher reads whichever part is
            // bound to this holder when the text changes.
            txtCount.setTag(inventory);

            // Without a part name the second line is blanked, so a recycled row does not keep the
            // previous part's brand and name.
            if (TextUtils.isEmpty(inventory.getPartName())) {
                txtFrontTire.setText("Part #: " + inventory.getPartNumber());
                txtFrontTire1.setText("");
            } else {
                txtFrontTire.setText("Part #: " + inventory.getPartNumber());
                txtFrontTire1.setText(inventory.getBrandName() + " " + inventory.getPartName());
            }
            // Example: symbol "$", a unit price that prints as 12.5 and a server quantity of 5
            // give "$12.5 (Qty: 5.000)"; the quantity always shows three decimals.
            et.setText(currencySymbol + inventory.getPricePerUnit() + " (Qty: " + String.format("%.3f", inventory.serverQuantity) + ")");

            // Selected parts show the stepper with the current quantity and others only the Add
            // button; both branches set both views because holders are reused.
            if (inventory.isSelected()) {
                rltAddMinus01.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
                txtCount.setText("" + inventory.currentQuantity);
            } else {
                rltAddMinus01.setVisibility(View.GONE);
                btnAdd.setVisibility(View.VISIBLE);
            }

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // checkNumber runs before the host adds the part; the stepper appears only if
                    // the part is selected afterwards, otherwise the Add button stays.
                    inventory.checkNumber();
                    if (context instanceof WorkOrderDetail) {
                        ((WorkOrderDetail) context).addInventory(inventory);
                    } else {
                        ((ServiceDetail) context).addInventory(inventory);
                    }
                    if (inventory.isSelected()) {
                        txtCount.setText("" + inventory.currentQuantity);
                        rltAddMinus01.setVisibility(View. VISIBLE);
                        btnAdd.setVisibility(View.GONE);

                    }
                }
            });
            txtPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof WorkOrderDetail) {
                        // A remaining quantity of zero means no more can be added, so the host
                        // shows the maximum-reached alert and the count is left as is.
                        if (inventory.remainingQuantity == 0) {
                            ((WorkOrderDetail) context).showAlertMessage(context.getResources().getString(R.string.alert),
                                    context.getResources().getString(R.string.you_have_reached_the_maximum));
                        } else {
                            ((WorkOrderDetail) context).txtPlus(inventory);
                            // The host's txtPlus updates the part; the count then shows its
                            // formatted used quantity.
                            txtCount.setText(inventory.getFormattedUsedQuantity());
                        }
                    } else {
                        if (inventory.remainingQuantity == 0) {
                            ((ServiceDetail) context).showAlertMessage(context.getResources().getString(R.string.alert),
                                    context.getResources().getString(R.string.you_have_reached_the_maximum));
                        } else {
                            ((ServiceDetail) context).txtPlus(inventory);
                            txtCount.setText(inventory.getFormattedUsedQuantity());
                        }
                    }
                }
            });

            txtMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof WorkOrderDetail) {
                        ((WorkOrderDetail) context).txtMinus(inventory);

                        // After the host decrements, reaching exactly zero asks for confirmation
                        // instead of only updating the count.
                        if (inventory.currentQuantity == Double.parseDouble("0.0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // The dialog cannot be dismissed without a choice: Cancel calls
                            // txtPlus to undo the decrement, OK deselects the part, has the host
                            // remove it and swaps the stepper back to the Add button.
                            builder.setTitle(R.string.alert)
                                    .setMessage(R.string.are_u_sure_want)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                                        ((WorkOrderDetail) context).txtPlus(inventory);
                                        dialog.dismiss();
                                    })

                                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                                        dialog.dismiss();
                                        inventory.setSelected(false);
                                        ((WorkOrderDetail) context).remove(inventory);
                                        rltAddMinus01.setVisibility(View. GONE);
                                        btnAdd.setVisibility(View.VISIBLE);
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            txtCount.setText(inventory.getFormattedUsedQuantity());
                        }
                    } else {
                        ((ServiceDetail) context).txtMinus(inventory);

                        // Same zero-quantity confirmation as above, for a ServiceDetail host.
                        if (inventory.currentQuantity == Double.parseDouble("0.0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.alert)
                                    .setMessage(R.string.are_u_sure_want)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                                        ((ServiceDetail) context).txtPlus(inventory);
                                        dialog.dismiss();
                                    })

                                    .setPositiveButton(R.string.ok, (dialog, id) -> {
                                        dialog.dismiss();
                                        inventory.setSelected(false);
                                        ((ServiceDetail) context).remove(inventory);
                                        rltAddMinus01.setVisibility(View. GONE);
                                        btnAdd.setVisibility(View.VISIBLE);
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            txtCount.setText(inventory.getFormattedUsedQuantity());
                        }
                    }
                }
            });

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // While offline a typed value only sets an error; the part is left unchanged.
                    if(!BaseApplication.networkUtility.isNetworkConnected()){
                        txtCount.setError("Inventory parts Can't be Edited in offline");
                        return;
                    }
                    String enteredValue = editable.toString();

                    // Read from the tag rather than the bind parameter, so the part bound at the
                    // time of typing is updated.
                    InventoryPartsDetails inventoryPartsDetails = (InventoryPartsDetails) txtCount.getTag();

                    if (!enteredValue.isEmpty()) {
                        try {
                            double quantity = Double.parseDouble(enteredValue);
                            // Values up to the total are accepted. Example: total 10, typing 4
                            // sets current and used quantity to 4 and remaining to 6; typing 12
                            // marks the part in error and leaves its quantities as they were.
                            if (quantity <= inventoryPartsDetails.totalQuantity) {
                                txtCount.setError(null);
                                inventoryPartsDetails.setCurrentQuantity(Double.parseDouble(enteredValue));
                                inventoryPartsDetails.setUsedQuantity(Double.parseDouble(enteredValue));
                                inventoryPartsDetails.setRemainingQuantity(Double.valueOf(inventoryPartsDetails.totalQuantity) - inventoryPartsDetails.usedQuantity);
                                inventoryPartsDetails.setError(false);
                            } else {
                                txtCount.setError(quantity + " exceeds the total quantity of " + inventoryPartsDetails.totalQuantity);
                                inventoryPartsDetails.setError(true);
                            }
                        } catch (NumberFormatException e) {
                            // A non-numeric entry shows an error but does not change the part's
                            // error flag.
                            txtCount.setError("Invalid input. Please enter a valid number.");
                        }
                    } else {
                        // An emptied field clears the error and calls restorePreviousValue on the
                        // part.
                        txtCount.setError(null);
                        inventoryPartsDetails.setError(false);
                        inventoryPartsDetails.restorePreviousValue();
                    }
                }
            };
            txtCount.addTextChangedListener(textWatcher);
        }
    }

}
