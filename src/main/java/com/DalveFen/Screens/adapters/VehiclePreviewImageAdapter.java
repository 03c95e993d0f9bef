/*
 * Shows vehicle image attachments as small previews, loading each through the shared
 * ImageDisplayCache with no second attachment. It keeps its own copy of the list, which
 * setAttachments replaces. Taps on an image go to an optional listener along with the attached
 * RecyclerView and the row's position.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class VehiclePreviewImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy filled by setAttachments; getItemCount reads its size.
     */
    private final ArrayList<Attachment> attachments;
    /**
     * Set on attach and cleared on detach; it is the first argument of every click callback.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickedListener listener;

    public VehiclePreviewImageAdapter() {
        attachments = new ArrayList<>();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_small_image_adapter, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // Uses the holder's current adapter position instead of the parameter; the same value
        // indexes the list and is captured by the click listener.
        int cachedPosition = holder.getBindingAdapterPosition();

        Attachment attachment = attachments.get(cachedPosition);

        Context context = holder.itemView.getContext();
        // Passes null for the second attachment because this adapter has no parallel list, with
        // the same record type and 0.7f argument as the display adapter.
        ImageDisplayCache.getInstance().displayImage(context, attachment,null, viewHolder.imgVehiclePreviewImage, viewHolder.simpleProgress, RecordType.VEHICLE, 0.7f);

        // The listener is set on the image view itself, and each binding replaces the one left on
        // a recycled holder.
        viewHolder.imgVehiclePreviewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecyclerItemViewClicked(mRecyclerView, cachedPosition,v);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Does not notify the adapter; the caller must do so after calling it.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments.clear();
        this.attachments.addAll(attachments);
    }

    public void setOnItemClickedListener(final OnItemClickedListener onItemClickedListener) {
        this.listener = onItemClickedListener;
    }

    /**
     * Holds the preview image and its progress bar, both handed to the cache on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgVehiclePreviewImage;
        public ProgressBar simpleProgress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgVehiclePreviewImage = itemView.findViewById(R.id.imgVehiclePreviewImage);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);

        }

    }
}
