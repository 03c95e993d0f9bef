/*
 * Binds a list of Service records to card rows in a RecyclerView, filling each row with title,
 * date, odometer, shop, total cost and a receipt image loaded through ImageDisplayCache. The
 * caller supplies the list at construction and can set a currency unit, a distance-unit label and
 * a click listener; each applies to every row bound after it is set. Row taps and removeItem both
 * report to the same OnItemClickedListener, passing the RecyclerView captured in
 * onAttachedToRecyclerView, so that reference stays null until the adapter is attached.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.Service;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    /**
     * Starts at the app-wide default so cost text can be built before setCurrencyUnit is called;
     * its symbol is prefixed to every total.
     */
    private Unit currencyUnit = Constants.DEFAULT_CURRENCY_UNIT;
    /**
     * When null or empty, the odometer label keeps the text it already has; otherwise bound rows
     * show this name followed by a colon.
     */
    private String distanceUnit;

    private OnItemClickedListener onItemClickedListener;

    private RecyclerView mRecyclerView;
    /**
     * Held by reference, so changes the caller makes to this list are seen on the next bind, and
     * getItemCount reads its size directly.
     */
    private final List<Service> serviceList;

    public ServiceAdapter(List<Service> serviceList) {
        this.serviceList = serviceList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so listener callbacks can name the list they came from.
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_service_list_row, parent, false);
        return new ServiceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ServiceViewHolder holder, int position) {
        // Read once and reused for the background choice, the click callback and the list lookup.
        final int bindingAdapterPosition = holder.getBindingAdapterPosition();

        // Set alternate backgrounds
        if (bindingAdapterPosition % 2 == 0) {
            // Even positions get one background colour and odd ones the other, so rows 0, 2 and 4
            // share a colour. Both branches reset the placeholder image before the attachment load
            // replaces it.
            holder.imgReceiptImage.setImageResource(R.drawable.place_holder_service_normal);
            holder.rootView.setBackgroundColor(-1776412);
        } else {
            holder.imgReceiptImage.setImageResource(R.drawable.place_holder_service_normal);
            holder.rootView.setBackgroundColor(-1);
        }

        // The lambda captures the position from bind time, so the listener receives the index the
        // row had when it was last bound.
        holder.cardView.setOnClickListener(v -> {
            if (onItemClickedListener != null) {
                onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, bindingAdapterPosition);
            }
        });

        Service service = serviceList.get(bindingAdapterPosition);
        Formatter formatter = Formatter.getInstance();

        // Set data on views
        holder.txtServiceTitle.setText(String.format(" %s", service.getTitle()));

        if (service.getServiceDate() != null) {
            // Formats as a three-letter month, two-digit day and four-digit year. A null date
            // clears the text so a recycled row does not keep an earlier record's date.
            holder.txtServiceDate.setText(String.format(" %s", DateUtility.formatDate("MMM dd, yyyy", service.getServiceDate())));
        } else {
            holder.txtServiceDate.setText("");
        }

        String odometer = formatter.formatToDecimal(service.getOdometer());
        holder.txtServiceOdometer.setText(String.format(" %s", odometer));

        holder.txtServiceShop.setText(String.format(" %s", service.getShop()));

        // The total uses two decimal places in the default locale after the currency symbol, so a
        // total of 12.5 becomes a space, the symbol, then 12.50.
        String totalCostWithCurrencyUnit = String.format(" %s%s", currencyUnit.symbol, String.format("%.2f", service.getTotalCost()));
        holder.txtServiceTotalCost.setText(totalCostWithCurrencyUnit);

        Context context = holder.itemView.getContext();
        List<Attachment> attachmentList = service.getAttachments();

        // With no attachments the cache is called with null in place of an attachment; with
        // several, only the first is passed.
        if (attachmentList == null || attachmentList.size() == 0) {
            ImageDisplayCache.getInstance().displayImage(context, null, null, holder.imgReceiptImage, holder.simpleProgress, RecordType.SERVICE, 0.3f);
        } else {
            Attachment attachment = attachmentList.get(0);
            ImageDisplayCache.getInstance().displayImage(context, attachment, null, holder.imgReceiptImage, holder.simpleProgress, RecordType.SERVICE, 0.3f);
        }

        //Set distance unit in relevant view
        if (!TextUtils.isEmpty(distanceUnit)) {
            // Only set when a name exists; with an empty name, a recycled row keeps the label it
            // already had.
            holder.txtServiceOdometerLabel.setText(distanceUnit + ":");
        }
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Reports the position through the row-click callback and then signals the removal; with no
     * listener set, neither step runs. Nothing is removed from serviceList here, and the count
     * reported afterwards comes from that list.
     */
    public void removeItem(int position) {
        if (onItemClickedListener != null) {
            onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
            notifyItemRemoved(position);
        }
    }

    public void setCurrencyUnit(Unit currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public void setDistanceUnitName(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        public TextView txtServiceTitle, txtServiceDate, txtServiceOdometer, txtServiceShop, txtServiceTotalCost, txtServiceOdometerLabel,
                txtServiceShopLabel, txtServiceTotalCostLabel, txtServiceDateLabel;

        public ImageView imgReceiptImage, imgRightArrow;
        public RelativeLayout rootView;
        private final CardView cardView;
        private final ProgressBar simpleProgress;

        /**
         * Looks up each row view once and applies the semibold typeface to the title and the
         * regular one to the other text, so binding only sets text and images.
         */
        public ServiceViewHolder(View itemView) {
            super(itemView);

            txtServiceTitle = itemView.findViewById(R.id.txtServiceTitle);
            txtServiceDateLabel = itemView.findViewById(R.id.txtServiceDateLabel);
            txtServiceDate = itemView.findViewById(R.id.txtServiceDate);
            txtServiceOdometerLabel = itemView.findViewById(R.id.txtServiceOdometerLabel);
            txtServiceOdometer = itemView.findViewById(R.id.txtServiceOdometer);
            txtServiceShopLabel = itemView.findViewById(R.id.txtServiceShopLabel);
            txtServiceShop = itemView.findViewById(R.id.txtServiceShop);
            txtServiceTotalCostLabel = itemView.findViewById(R.id.txtServiceTotalCostLabel);
            txtServiceTotalCost = itemView.findViewById(R.id.txtServiceTotalCost);
            imgReceiptImage = itemView.findViewById(R.id.imgReceiptImage);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rootView = itemView.findViewById(R.id.rootView);
            cardView = itemView.findViewById(R.id.card_view);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);

            Typeface tfNormal = Utility.getMyriadProRegular(itemView.getContext());
            Typeface tfSemiBold = Utility.getMyriadSemiBold(itemView.getContext());

            txtServiceTitle.setTypeface(tfSemiBold);
            txtServiceDateLabel.setTypeface(tfNormal);
            txtServiceDate.setTypeface(tfNormal);
            txtServiceShopLabel.setTypeface(tfNormal);
            txtServiceShop.setTypeface(tfNormal);
            txtServiceOdometerLabel.setTypeface(tfNormal);
            txtServiceTotalCostLabel.setTypeface(tfNormal);
            txtServiceTotalCost.setTypeface(tfNormal);
            txtServiceOdometer.setTypeface(tfNormal);
        }
    }
}
