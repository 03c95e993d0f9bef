/*
 * Shows a list of vehicle image attachments, one image cell per entry, and loads each one through
 * the shared ImageDisplayCache. The adapter keeps its own copy of the attachments, which
 * setAttachments replaces wholesale. It can also be given a second list, matched to the first by
 * position, whose entry is handed to the cache with each attachment. Taps on a cell's layout go to
 * an optional listener along with the attached RecyclerView and the bound position.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.support.ImageDisplayCache;

import java.util.ArrayList;
import java.util.List;

public class VehicleDisplayImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy: setAttachments clears and refills it, so later changes to the caller's list do
     * not reach the adapter.
     */
    private final ArrayList<Attachment> attachments;
    private OnItemClickedListener listener;
    /**
     * Optional list read by index alongside attachments; it stays null until
     * setOriginalAttachments receives a non-null list.
     */
    private List<Attachment> originalAttachment;
    private RecyclerView mRecyclerView;

    public VehicleDisplayImageAdapter() {
        attachments = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Drops the RecyclerView reference on detach, so the adapter does not keep the old list alive.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_vehicle_display_image, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's current adapter position replaces the passed one, and cachedPosition keeps
        // it for the click listener.
        position = holder.getBindingAdapterPosition();
        ViewHolder viewHolder = (ViewHolder) holder;
        int cachedPosition = position;

        Attachment attachment = attachments.get(position);

        Context context = holder.itemView.getContext();
        if (originalAttachment != null) {

            Attachment attachment1 = null;
            // The second list may be shorter than attachments; positions beyond its end pass null,
            // e.g. with 3 attachments and 2 originals, position 2 gets null.
            if (originalAttachment.size() > position)
                attachment1 = originalAttachment.get(position);

            ImageDisplayCache.getInstance().displayImage(context, attachment, attachment1, viewHolder.imgVehicleImage, viewHolder.simpleProgress, RecordType.VEHICLE, 0.7f);

        } else
            ImageDisplayCache.getInstance().displayImage(context, attachment,null, viewHolder.imgVehicleImage, viewHolder.simpleProgress, RecordType.VEHICLE, 0.7f);

        viewHolder.linearLayout.setOnClickListener(v -> {

            if (listener != null) {
                listener.onRecyclerItemViewClicked(mRecyclerView, cachedPosition,v);
            }

        });

    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Neither setter notifies the adapter, so the caller must call a notify method after changing
     * data.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments.clear();
        this.attachments.addAll(attachments);
    }

    /**
     * A null argument is ignored, so once the second list is set it can be replaced but not
     * removed.
     */
    public void setOriginalAttachments(List<Attachment> originalAttachment) {
        if (originalAttachment!=null)
            this.originalAttachment = originalAttachment;
    }

    public void setOnItemClickedListener(final OnItemClickedListener onItemClickedListener) {
        this.listener = onItemClickedListener;
    }

    /**
     * Holds the image, the progress bar handed to the cache on each bind, and the layout that
     * receives taps.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgVehicleImage;
        private final LinearLayout linearLayout;
        public ProgressBar simpleProgress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgVehicleImage = itemView.findViewById(R.id.imgVehicleImage);
            linearLayout = itemView.findViewById(R.id.lltCustomViewHolder);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);

        }

    }
}
