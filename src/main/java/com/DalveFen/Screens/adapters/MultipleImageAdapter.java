/*
 * Displays a list of image Uris as small thumbnails, each with a delete control, and can add one
 * trailing footer cell that opens the camera. Each bind decodes the full image through the content
 * resolver and reduces it to a 120 by 120 thumbnail. One selected index is tracked and drawn with
 * a highlight background; it changes when a row is tapped while a click listener is set. Deletion,
 * the empty-list case and the camera footer all call back into the hosting ImageCropper activity,
 * so the RecyclerView's context must be that activity.
 */
package com.DalveFen.Screens.adapters;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.ImageCropper;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;

import java.io.IOException;
import java.util.ArrayList;

public class MultipleImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for the trailing camera cell; every other position uses the superclass
     * default type, which is 0.
     */
    private static final int FOOTER_VIEW = 1;
    /**
     * Held by reference from the constructor, so removals made by the delete button change the
     * caller's list as well.
     */
    private ArrayList<Uri> list;
    private OnItemClickedListener listener;
    /**
     * Set on attach and cleared on detach; handed to the click listener together with the tapped
     * position.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickedListener longPressListener;
    /**
     * Position drawn with the highlight background; it starts at 0, so the first image is
     * highlighted before any tap.
     */
    private int selectedIndex = 0;
    /**
     * Both flags decide whether the footer exists: getItemCount adds a slot only when this is true
     * and disableCamera is false.
     */
    private boolean cameraRequest;
    private boolean disableCamera;

    public MultipleImageAdapter(ArrayList<Uri> uols) {
        this.list = uols;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public void setOnItemClickListener(OnItemClickedListener Onitem) {
        this.listener = Onitem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // The footer type only comes from getItemViewType, for the position just past the last
        // Uri.
        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer, parent, false);
            vh = new FooterViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_images, parent, false);
            vh = new MyView(view);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is the slot after the last image; with three Uris and
        // cameraRequest set, position 3 is the footer.
        if (position == list.size() && cameraRequest) {
            return FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        try {
            if (holder instanceof MyView) {
                final MyView vh = (MyView) holder;

                try {
                    // Decodes the full-size bitmap from the content resolver, then center-crops
                    // and scales it to 120x120; an IOException is only logged, and the image is
                    // not set on this bind.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(holder.itemView
                            .getContext().getContentResolver(), list.get(position)), 120, 120);
                    vh.multipleImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Clears any highlight left from an earlier binding, because holders are recycled
                // between positions.
                vh.multipleImage.setBackgroundResource(0);

                if (selectedIndex == position) {
                    vh.multipleImage.setBackgroundResource(R.drawable.rounded_login_ui);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Until a listener is set, taps are ignored entirely, including the
                        // selection change; this method does not refresh any views itself.
                        if (listener != null) {
                            selectedIndex = position;
                            listener.onRecyclerItemRowClicked(mRecyclerView, position);
                        }
                    }
                });

                vh.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the Uri from the shared list, then notifies the host activity,
                        // and also calls emptyUri once the last Uri is gone; the item view's
                        // context must be an ImageCropper for these casts to succeed.
                        list.remove(position);
                        ((ImageCropper) vh.itemView.getContext()).newItemAdded();
                        if (list.isEmpty()) {
                            ((ImageCropper) vh.itemView.getContext()).emptyUri();
                        }
                    }
                });
            } else if (holder instanceof FooterViewHolder) {
                FooterViewHolder fv = (FooterViewHolder) holder;
            }
        } catch (Exception e) {
            // Any other failure during binding is logged, and the row keeps whatever was set
            // before the failure.
            e.printStackTrace();
        }
    }

    public void setCameraRequest(boolean request){
        this.cameraRequest = request;
    }

    public void disableCamera(boolean disable){
        this.disableCamera = disable;
    }


    @Override
    public int getItemCount() {
        // Example: three Uris with cameraRequest true and disableCamera false give 4 items, the
        // fourth being the camera footer; with disableCamera true the count stays 3.
        if (cameraRequest && !disableCamera) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }

        /**
         * Holds the thumbnail view and the delete icon of one image cell, looked up once per
         * holder.
         */
        public class MyView extends RecyclerView.ViewHolder {

        private ImageView multipleImage;
        private ImageView deleteImage;

        public MyView(final View itemView) {
            super(itemView);
            multipleImage = itemView.findViewById(R.id.multipleImage);
            deleteImage = itemView.findViewById(R.id.ic_circularcross);
        }
    }

        /**
         * Footer cell: tapping anywhere on it asks the host ImageCropper to open the camera. The
         * listener is attached once at creation because the footer has no per-position data.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ImageCropper) itemView.getContext()).openCamera();
                }
            });
        }
    }
}
