/*
 * Lists inventory management records as striped rows and lets the user narrow them with a text
 * search. A full list and a separate filtered copy are kept; binding, counting and click handling
 * read only the copy, and filter rebuilds it in place from the full list. Tapping a row opens
 * InventoryManagmentDelta in view mode with that record's JSON.
 */
package com.DalveFen.Screens.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.InventoryManagmentDelta;
import com.DalveFen.Screens.enums.ActivityMode;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.InventoryManagementModel;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.List;

public class InventoryAdapterClass extends RecyclerView.Adapter<InventoryAdapterClass.InventoryViewHolder> {
    /**
     * Source list; filter reads it and never changes it.
     */
    private List<InventoryManagementModel> inventoryManagementModelList;
    /**
     * Rows actually shown; always its own ArrayList, so clearing it in filter leaves the source
     * intact.
     */
    private List<InventoryManagementModel> filteredList;
    private OnItemClickedListener onItemClickedListener;
    /**
     * Set on attach and passed to the click listener in removeItem; it is null until the adapter
     * is attached.
     */
    private RecyclerView mRecyclerView;

    public InventoryAdapterClass(List<InventoryManagementModel> inventoryManagementModelList) {
        this.inventoryManagementModelList = inventoryManagementModelList;
        this.filteredList = new ArrayList<>(inventoryManagementModelList);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Replaces the source and resets the shown rows to all of it but sends no change notification;
     * the view shows the new data after the caller's next notify or a filter call.
     */
    public void update(List<InventoryManagementModel> inventoryManagementModelList) {
        this.inventoryManagementModelList = inventoryManagementModelList;
        this.filteredList = new ArrayList<>(inventoryManagementModelList);
    }

    @NonNull
    @Override
    public InventoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_adapter_layout, parent, false);
        return new InventoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryViewHolder holder, int bindPosition) {
        // Uses the holder's current adapter position rather than the bind argument, for both the
        // row colour and the record lookup.
        int position = holder.getAdapterPosition();
        // Even rows get a light grey background and odd rows white, giving alternating stripes.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundColor(0xffE4E4E4);
            holder.txtPartName.setText("Pump");
        } else {
            holder.rootView.setBackgroundColor(0xffffffff);
            holder.txtPartName.setText("Brakes");
        }

        InventoryManagementModel inventoryManagementModel = filteredList.get(position);
        holder.txtPartName.setText(inventoryManagementModel.getPartName());
        holder.txtFolderValue.setText(inventoryManagementModel.getPartNumber());
        holder.txtVehicleName.setText(inventoryManagementModel.getQuantity());
        holder.txtIssueDateValue.setText(inventoryManagementModel.getBrandName());
        holder.txtPriorityValue.setText(inventoryManagementModel.getCategoryName());
        holder.txtStatus.setText(inventoryManagementModel.getStatus());

        // The listener captures this position and reads filteredList when tapped, so it opens
        // whatever record sits at that index at tap time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(holder.rootView.getContext(), InventoryManagmentDelta.class);
                // The target screen receives view mode and the record's JSON as a string.
                intent.putExtra("KEY_ACTIVITY_MODE", ActivityMode.VIEW);
                intent.putExtra("KEY_INVENTORY", String.valueOf(filteredList.get(position).getJsonObject()));
                // NEW_TASK lets startActivity work even when the view's context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.rootView.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Label views such as txtPartNumber, txtBrandName, txtQuantity and txtCategory only get a font
     * here; the value views receive the record's text in onBindViewHolder.
     */
    public class InventoryViewHolder extends RecyclerView.ViewHolder {
        public TextView txtPartName, txtPartNumber, txtFolderValue, txtVehicleName, txtPriorityValue, txtIssueDateValue, txtBrandName, txtQuantity, txtCategory, txtStatus;
        public ConstraintLayout rootView;

        public InventoryViewHolder(@NonNull View itemView) {
            super(itemView);
            txtPartName = itemView.findViewById(R.id.txtOilChange);
            rootView = itemView.findViewById(R.id.rootView);
            txtPartNumber = itemView.findViewById(R.id.txtFolder);
            txtFolderValue = itemView.findViewById(R.id.txtFolderValue);
            txtVehicleName = itemView.findViewById(R.id.txtVehicleName);
            txtPriorityValue = itemView.findViewById(R.id.txtPriorityValue);
            txtIssueDateValue = itemView.findViewById(R.id.txtIssueDateValue);
            txtBrandName = itemView.findViewById(R.id.txtIssueDate);
            txtQuantity = itemView.findViewById(R.id.textView16);
            txtCategory = itemView.findViewById(R.id.txtPriority);
            txtStatus = itemView.findViewById(R.id.txtStatusValue);

            Typeface myriadProRegular = Utility.getMyriadProRegular(itemView.getContext());
            Typeface myriadProSemiBold = Utility.getMyriadSemiBold(itemView.getContext());

            txtPartName.setTypeface(myriadProSemiBold);
            txtPartNumber.setTypeface(myriadProRegular);
            txtFolderValue.setTypeface(myriadProRegular);
            txtIssueDateValue.setTypeface(myriadProRegular);
            txtVehicleName.setTypeface(myriadProRegular);
            txtBrandName.setTypeface(myriadProRegular);
            txtQuantity.setTypeface(myriadProRegular);
            txtCategory.setTypeface(myriadProRegular);
            txtStatus.setTypeface(myriadProRegular);

        }
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Does nothing without a listener; with one, it passes the attached RecyclerView and the
     * position to it and then animates that row's removal. The data lists are not changed here.
     */
    public void removeItem(int position) {
        if (onItemClickedListener != null) {
            onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
            notifyItemRemoved(position);
        }
    }

    public void filter(String filterText) {
        // Cleared in place; since filteredList never shares the source list object, the source
        // keeps its records.
        filteredList.clear();

        if (filterText.isEmpty()) {
            filteredList.addAll(inventoryManagementModelList);
        } else {
            // A record is kept when any of six text fields contains the query, ignoring case; for
            // example "pend" keeps a record whose status is "Pending".
            for (InventoryManagementModel inventoryManagementModel : inventoryManagementModelList) {
                if (inventoryManagementModel.getCategoryName().toLowerCase().contains(filterText.toLowerCase())
                        || inventoryManagementModel.getPartName().toLowerCase().contains(filterText.toLowerCase())
                        || inventoryManagementModel.getPartNumber().toLowerCase().contains(filterText.toLowerCase())
                        || inventoryManagementModel.getBrandName().toLowerCase().contains(filterText.toLowerCase())
                        || inventoryManagementModel.getStatus().toLowerCase().contains(filterText.toLowerCase())
                        || inventoryManagementModel.getQuantity().toLowerCase().contains(filterText.toLowerCase())) {
                    filteredList.add(inventoryManagementModel);
                }
            }
        }

        // Row count and contents can both change, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public void clearList() {
    }
}
