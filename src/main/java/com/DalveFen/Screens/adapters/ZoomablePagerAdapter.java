/*
 * Shows a list of Attachment items as full-size pages, each with a zoomable image view and a
 * progress bar. Image loading is handed to the ImageDisplayZomer singleton with
 * RecordType.VEHICLE. The RecyclerView reference is kept only between attach and detach, and is
 * null outside that time.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.support.ImageDisplayZomer;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class ZoomablePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView mRecyclerView;
    private OnItemClickedListener listener;
    /**
     * The constructor swaps this empty list for the caller's instance, so later changes through
     * setAttachments also change the caller's list.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();

    public ZoomablePagerAdapter(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        this.mRecyclerView = rv;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        this.mRecyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_zoomable_pager, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The item index comes from the holder's binding position rather than from the position
        // parameter.
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        ViewHolder holder = (ViewHolder) viewHolder;
        Context context = holder.itemView.getContext();
        Attachment attachment = attachments.get(adapterPosition);
        ImageDisplayZomer.getInstance().displayImage(context, attachment, null, holder.zoomableImageView, holder.simpleProgress, RecordType.VEHICLE);
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Empties and refills the current list in place without calling any notify method, so the
     * pager redraws only when the caller notifies the adapter.
     */
    public void setAttachments(List<Attachment> newAttachments) {
        attachments.clear();
        attachments.addAll(newAttachments);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SubsamplingScaleImageView zoomableImageView;
        private final ProgressBar simpleProgress;
        public View viewDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            zoomableImageView = itemView.findViewById(R.id.zoomableImageView);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);
        }
    }
}
