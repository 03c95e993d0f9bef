/*
 * Shows a list of WorkOrder objects as striped RecyclerView rows, one per order. Each row shows
 * the title, the formatted start and due dates, a status label, and a summary of who the order is
 * assigned to. Orders that are overdue or have DUE status are drawn in a highlight colour with a
 * warning icon, while other rows get an arrow or a check mark. Row clicks and removeItem both pass
 * a position, together with the RecyclerView captured in onAttachedToRecyclerView, to the optional
 * OnItemClickedListener.
 */
package com.DalveFen.Screens.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.WorkOrderStatus;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.AssignTo;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.models.WorkOrder;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class WorkOrderAdapter extends RecyclerView.Adapter<WorkOrderAdapter.WorkOrderViewHolder> {

    /**
     * Holds the caller's own list instance without copying it, so getItemCount and binding see
     * outside changes, but the view updates only after a matching notify call.
     */
    private final List<WorkOrder> workOrderList;
    private OnItemClickedListener onItemClickedListener;
    private Unit currencyUnit = Constants.DEFAULT_CURRENCY_UNIT;
    private String distanceUnit;
    /**
     * Captured on attach so that click and removal callbacks can tell the listener which
     * RecyclerView the position belongs to.
     */
    private RecyclerView mRecyclerView;

    public WorkOrderAdapter(List<WorkOrder> workOrderList) {
        this.workOrderList = workOrderList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
    }

    @Override
    public WorkOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_order_list_row, parent, false);
        return new WorkOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WorkOrderViewHolder holder, int position) {
        final WorkOrder workOrder = workOrderList.get(position);
        // Even binding positions get the shaded background and odd ones get white, so rows 0, 2, 4
        // are shaded. Both branches set a colour because a recycled holder would otherwise keep
        // the last row's background.
        if (holder.getBindingAdapterPosition() % 2 == 0) {
            holder.rootView.setBackgroundColor(0xffE4E4E4);
        } else {
            holder.rootView.setBackgroundColor(0xffFFFFFF);
        }
        holder.txtServiceTitle.setText(workOrder.getTitle());
        // txtServiceDate shows the start date and txtServiceOdometer shows the due date, both in
        // one pattern such as "Jan 05, 2024, 09:30 AM"; the leading space separates each value
        // from its label.
        holder.txtServiceDate.setText(" " + DateUtility.formatDate("MMM dd, yyyy, hh:mm a", workOrder.getStrStartDate()));
        holder.txtServiceOdometer.setText(" " + DateUtility.formatDate("MMM dd, yyyy, hh:mm a", workOrder.getStrDueDate()));
        // Each matched status writes its own code into txtServiceShop; a status matching none of
        // these branches leaves that text as this block found it. The DUE text is later replaced
        // by the due block below.
        if (workOrder.getStatus().equals(WorkOrderStatus.OPEN)) {
            holder.txtServiceShop.setText(" " + WorkOrderStatus.OPEN.getWorkOrderStatusCode());
        } else if (workOrder.getStatus().equals(WorkOrderStatus.ON_HOLD)) {
            holder.txtServiceShop.setText(" " + WorkOrderStatus.ON_HOLD.getWorkOrderStatusCode());
        } else if (workOrder.getStatus().equals(WorkOrderStatus.DUE)) {
            holder.txtServiceShop.setText(" " + WorkOrderStatus.DUE.getWorkOrderStatusCode());
        } else if (workOrder.getStatus().equals(WorkOrderStatus.IN_PROGRESS)) {
            holder.txtServiceShop.setText(" " + WorkOrderStatus.IN_PROGRESS.getWorkOrderStatusCode());
        } else if (workOrder.getStatus().equals(WorkOrderStatus.COMPLETED)) {
            holder.txtServiceShop.setText(" " + WorkOrderStatus.COMPLETED.getWorkOrderStatusCode());
        } else if (workOrder.getStatus().equals(WorkOrderStatus.CUSTOM_STATUS)) {
            // For a custom status the stored value is shown, and the generic custom code is
            // restored only when that value is empty, so the first setText is always overwritten.
            holder.txtServiceShop.setText(" " + WorkOrderStatus.CUSTOM_STATUS.getWorkOrderStatusCode());
            holder.txtServiceShop.setText(" " + workOrder.getWorkOrderStatusValue());
            if (workOrder.getWorkOrderStatusValue().isEmpty()) {
                holder.txtServiceShop.setText(" " + WorkOrderStatus.CUSTOM_STATUS.getWorkOrderStatusCode());
            }
        }
        // The assignee summary is "0 user" for a null or empty list and a count such as "3 users"
        // for more than one. A single assignee shows its email id, or "0 user" if the id is null.
        List<AssignTo> assignedList = workOrder.getAssignedTo();
        // A failure anywhere while building the summary is caught and printed, and the text view
        // keeps whatever it last held.
        try {
            if (assignedList == null || assignedList.isEmpty()) {
                holder.txtServiceTotalCost.setText(holder.itemView.getContext().getResources().getString(R.string.str_assigned_to_with_colon) + " " + 0 + " " + holder.itemView.getContext().getResources().getString(R.string.user));
            } else if (assignedList.size() > 1) {
                holder.txtServiceTotalCost.setText(holder.itemView.getContext().getResources().getString(R.string.str_assigned_to_with_colon) + " " + assignedList.size() + " " + holder.itemView.getContext().getResources().getString(R.string.users));
            } else {
                holder.txtServiceTotalCost.setText(holder.itemView.getContext().getResources().getString(R.string.str_assigned_to_with_colon) + " " + (assignedList.get(0).getEmailId() == null ? 0 + " " + holder.itemView.getContext().getResources().getString(R.string.user) : assignedList.get(0).getEmailId()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        /**
         * Check the Due status of service
         */
        if (workOrder.isOverDue() || workOrder.getStatus().equals(WorkOrderStatus.DUE)) {
            holder.txtServiceShop.setText(" " + holder.itemView.getContext().getResources().getString(R.string.str_due));
            holder.imgTriangel.setVisibility(View.VISIBLE);
            holder.txtServiceTitle.setTextColor(0xffCD3333);
            holder.txtServiceShop.setTextColor(0xffCD3333);
            holder.txtServiceDateLabel.setTextColor(0xffCD3333);
            holder.txtServiceOdometerLabel.setTextColor(0xffCD3333);
            holder.txtServiceShopLabel.setTextColor(0xffCD3333);
            holder.txtServiceShop.setTextColor(0xffCD3333);
            holder.txtServiceDate.setTextColor(0xffCD3333);
            holder.txtServiceOdometer.setTextColor(0xffCD3333);
            holder.txtServiceTotalCost.setTextColor(0xffCD3333);
            holder.imgRightArrow.setVisibility(View.GONE);
        } else {
            holder.imgRightArrow.setVisibility(View.VISIBLE);
            holder.imgTriangel.setVisibility(View.GONE);
            /**
             * Set right arrow icon for service list row
             */
            if (workOrder.getStatus().equals(WorkOrderStatus.COMPLETED)) {
                holder.imgRightArrow.setImageResource(R.drawable.ic_check_mark_reminder);
            } else {
                holder.imgRightArrow.setImageResource(R.drawable.ic_arrow_right_gray);
            }
            holder.txtServiceTitle.setTextColor(Color.parseColor("#000000"));
            holder.txtServiceShop.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceDateLabel.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceOdometerLabel.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceShopLabel.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceShop.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceDate.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceOdometer.setTextColor(Color.parseColor("#1A1A1A"));
            holder.txtServiceTotalCost.setTextColor(Color.parseColor("#1A1A1A"));
        }
        // The position is read when the click happens, not taken from the bind parameter, because
        // items can move after binding; clicks that land while the holder has NO_POSITION are
        // dropped.
        holder.rootView.setOnClickListener(view -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (onItemClickedListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return workOrderList.size();
    }

    /**
     * Item click listener
     *
     * @param onItemClickedListener
     */
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Reports the position through the same row-click callback and then announces the removal.
     * When no listener is set, nothing happens at all, not even the notify call. This method does
     * not change workOrderList itself.
     */
    public void removeItem(int position) {
        if (onItemClickedListener != null) {
            onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Looks up the row's views once per holder and applies the fonts: semi-bold for the title, and
     * the regular face for the values and labels.
     */
    public class WorkOrderViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootView;
        private TextView txtServiceTitle, txtServiceDate, txtServiceOdometer, txtServiceShop, txtServiceTotalCost,
                txtServiceDateLabel, txtServiceOdometerLabel, txtServiceShopLabel;
        private TextView txtServiceTotalCostLabel;
        private ImageView imgTriangel, imgRightArrow;

        public WorkOrderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            txtServiceTitle = itemView.findViewById(R.id.txtServiceTitle);
            txtServiceDate = itemView.findViewById(R.id.txtServiceDate);
            txtServiceOdometer = itemView.findViewById(R.id.txtServiceOdometer);
            txtServiceShop = itemView.findViewById(R.id.txtServiceShop);
            txtServiceTotalCost = itemView.findViewById(R.id.txtServiceTotalCost);
            txtServiceDateLabel = itemView.findViewById(R.id.txtServiceDateLabel);
            txtServiceOdometerLabel = itemView.findViewById(R.id.txtServiceOdometerLabel);
            txtServiceShopLabel = itemView.findViewById(R.id.txtServiceShopLabel);
            txtServiceTotalCost = itemView.findViewById(R.id.txtServiceTotalCost);
            imgTriangel = itemView.findViewById(R.id.imgTriangel);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            Typeface mFont = Utility.getMyriadProRegular(itemView.getContext());
            txtServiceTitle.setTypeface(Utility.getMyriadSemiBold(itemView.getContext()));
            txtServiceDate.setTypeface(mFont);
            txtServiceOdometer.setTypeface(mFont);
            txtServiceShop.setTypeface(mFont);
            txtServiceDateLabel.setTypeface(mFont);
            txtServiceTotalCost.setTypeface(mFont);
            txtServiceOdometerLabel.setTypeface(mFont);
            txtServiceShopLabel.setTypeface(mFont);
            txtServiceTotalCost.setTypeface(mFont);
        }
    }

    /**
     * Replaces the default unit that Constants supplies when the field is initialised.
     */
    public void setCurrencyUnit(Unit currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public void setDistanceUnitName(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }
}
