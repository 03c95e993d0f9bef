/*
 * Shows a list of attachments as editable cells, each with an image loaded through
 * ImageDisplayCache and replace, delete, move-up and move-down controls. The adapter keeps the
 * list reference it is given and never changes that list. Each tap, whichever control it hits,
 * goes to one OnItemClickedListener along with the attached RecyclerView, the row position and the
 * tapped view, so the listener has to tell the actions apart by the view it receives. Move-up is
 * disabled on the first row and move-down on the last, so a single attachment has both disabled.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Attachment> attachments;
    private OnItemClickedListener listener;
    /**
     * Set when the adapter is attached and cleared when it is detached; it is the RecyclerView
     * passed to the listener on every tap.
     */
    private RecyclerView mRecyclerView;

    public AttachmentAdapter(final List<Attachment> attachments) {
        this.attachments = attachments;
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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_attachment, parent, false);
        return new ViewHolder(mainGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {
        // The position is read from the holder instead of p, and the click lambdas below capture
        // it, so each handler reports the position this row had when it was bound.
        final int position = holder.getBindingAdapterPosition();
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Context context = viewHolder.itemView.getContext();
        final Attachment attachment = attachments.get(position);
        // Image loading goes to the shared ImageDisplayCache, which also gets the cell's progress
        // bar next to the image view.
        ImageDisplayCache.getInstance().displayImage(context, attachment, null, viewHolder.imgAttachment,
                viewHolder.simpleProgress, RecordType.VEHICLE, 0.7f);

        // The first row swaps in a different drawable and turns off both clickable and enabled.
        // With three attachments, row 0 has up disabled, row 2 has down disabled, and row 1 has
        // both enabled.
        if (position == 0) {
            viewHolder.imgBtnMoveToUp.setImageResource(R.drawable.ic_arrow_down_red_light);
            viewHolder.imgBtnMoveToUp.setClickable(false);
            viewHolder.imgBtnMoveToUp.setEnabled(false);
        } else {
            viewHolder.imgBtnMoveToUp.setImageResource(R.drawable.ic_arrow_up_red);
            viewHolder.imgBtnMoveToUp.setClickable(true);
            viewHolder.imgBtnMoveToUp.setEnabled(true);
        }

        // This check is separate from the one above, so when there is only one attachment, row 0
        // matches both and both arrows are disabled.
        if (position == (attachments.size() - 1)) {
            viewHolder.imgBtnMoveToDown.setImageResource(R.drawable.ic_arrow_down_red_down);
            viewHolder.imgBtnMoveToDown.setClickable(false);
            viewHolder.imgBtnMoveToDown.setEnabled(false);
        } else {
            viewHolder.imgBtnMoveToDown.setImageResource(R.drawable.ic_arrow_down_red);
            viewHolder.imgBtnMoveToDown.setClickable(true);
            viewHolder.imgBtnMoveToDown.setEnabled(true);
        }

        // All five handlers forward the same way. The listener is checked when the tap happens,
        // not at bind time, so setListener can be called after the rows are bound.
        viewHolder.imgAttachment.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecyclerItemViewClicked(mRecyclerView, position, v);
            }
        });

        viewHolder.btnReplaceImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecyclerItemViewClicked(mRecyclerView, position, v);
            }
        });

        viewHolder.btnDeleteImage.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecyclerItemViewClicked(mRecyclerView, position, v);
            }
        });

        viewHolder.imgBtnMoveToDown.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecyclerItemViewClicked(mRecyclerView, position, v);
            }
        });

        viewHolder.imgBtnMoveToUp.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecyclerItemViewClicked(mRecyclerView, position, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    public void setListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Finds each child view once per cell and gives the two text buttons the app's regular
     * typeface from Utility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgBtnMoveToUp;
        private final ImageView imgAttachment;
        private final ImageView imgBtnMoveToDown;
        private final Button btnReplaceImage;
        private final Button btnDeleteImage;
        private final ProgressBar simpleProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            final Typeface myriadProRegular = Utility.getMyriadProRegular(itemView.getContext());
            imgBtnMoveToUp = itemView.findViewById(R.id.imgBtnMoveToUp);
            imgAttachment = itemView.findViewById(R.id.imgAttachment);
            imgBtnMoveToDown = itemView.findViewById(R.id.imgBtnMoveToDown);
            btnReplaceImage = itemView.findViewById(R.id.btnReplaceImage);
            btnDeleteImage = itemView.findViewById(R.id.btnDeleteImage);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);
            btnReplaceImage.setTypeface(myriadProRegular);
            btnDeleteImage.setTypeface(myriadProRegular);
        }
    }
}
