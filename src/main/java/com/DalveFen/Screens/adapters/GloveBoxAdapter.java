/*
 * Lists glove box documents as rows with a title, document date, expiry date, notes and a preview
 * of the first attachment, striping rows by position. The list field is final and held by
 * reference, so its contents can change but the list object cannot; the caller notifies the
 * adapter after changes. Taps on a row's rlt layout go to the listener with the RecyclerView
 * recorded on attach.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.GloveBox;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class GloveBoxAdapter extends RecyclerView.Adapter<GloveBoxAdapter.ViewHolder> {

    // Data list that is displayed by the adapter
    private final List<GloveBox> gloveBoxList;

    /**
     * Read at tap time, so setting it after rows bind still works.
     */
    private OnItemClickedListener onItemClickedListener;
    /**
     * Recorded on attach, passed to the listener with each tap, and never reset.
     */
    private RecyclerView mRecyclerView;

    // Adapter constructor
    public GloveBoxAdapter(List<GloveBox> exampleLists) {
        // Stores the caller's list without copying it.
        this.gloveBoxList = exampleLists;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row view itself.
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_glove_box_row, parent, false);
        return new ViewHolder(rowItem);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Uses the position argument directly, and the tap handler below captures the same value.
        GloveBox gloveBox = gloveBoxList.get(position);

        // Each value is prefixed with a space by concatenation to separate it from its label.
        holder.txtGloveName.setText(" " + gloveBox.getTitle());

        // Both dates use the MMM dd, yyyy pattern: a three-letter month, two-digit day and
        // four-digit year.
        holder.txtDateValue.setText(" " + DateUtility.formatDate("MMM dd, yyyy", gloveBox.getDocumentDate()));
        holder.txtExpiresValue.setText(" " + DateUtility.formatDate("MMM dd, yyyy", gloveBox.getExpireDate()));
        holder.txtNotesValue.setText(" " + gloveBox.getNotes());

        // Even rows get light gray and odd rows white. The placeholder is set first in both
        // branches, so a recycled row drops the previous preview before the cache call.
        if (position % 2 == 0) {
            holder.imgGloveImage.setImageResource(R.drawable.place_holder_service_normal);
            holder.rlt.setBackgroundColor(0xffe4e4e4);
        } else {
            holder.imgGloveImage.setImageResource(R.drawable.place_holder_service_normal);
            holder.rlt.setBackgroundColor(0xffffffff);
        }
        // The tap target is the rlt layout rather than the whole item view.
        holder.rlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
                }
            }
        });
        List<Attachment> attachments = gloveBox.getAttachments();
        Context context = holder.itemView.getContext();
        // Null or empty attachments fall back to a null attachment; otherwise only the first is
        // previewed, tagged with the glove box record type.
        if (attachments != null&&attachments.size()!=0) {
            Attachment attachment = attachments.get(0);
            ImageDisplayCache.getInstance().displayImage(context, attachment, null, holder.imgGloveImage,
                    holder.simpleProgress, RecordType.GLOVBOX, 0.3f);
        } else {
            ImageDisplayCache.getInstance().displayImage(context, null, null, holder.imgGloveImage,
                    holder.simpleProgress, RecordType.GLOVBOX, 0.3f);
        }
    }

    // Define a view holder to store references to the subviews in a list item
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Store references to the subviews
        TextView txtGloveName;
        TextView txtDate;
        TextView txtDateValue;
        TextView txtExpires;
        TextView txtExpiresValue;
        TextView txtNotes;
        TextView txtNotesValue;
        ImageView imgGloveImage;
        ImageView imgRightArrow;
        ProgressBar simpleProgress;
        RelativeLayout rlt;

        /**
         * Finds each subview once per inflated row. The notes label uses the txtNote id, and most
         * text views get the regular font.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Assign a reference to the subviews by finding them in the list item layout
            txtGloveName = (TextView) itemView.findViewById(R.id.txtGloveName);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtDateValue = (TextView) itemView.findViewById(R.id.txtDateValue);
            txtExpires = (TextView) itemView.findViewById(R.id.txtExpires);
            txtExpiresValue = (TextView) itemView.findViewById(R.id.txtExpiresValue);
            txtNotes = (TextView) itemView.findViewById(R.id.txtNote);
            txtNotesValue = (TextView) itemView.findViewById(R.id.txtNotesValue);
            imgGloveImage = (ImageView) itemView.findViewById(R.id.imgGloveImage);
            imgRightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);
            rlt = (RelativeLayout) itemView.findViewById(R.id.rlt);
            Typeface typeface = Utility.getMyriadProRegular(itemView.getContext());
            txtGloveName.setTypeface(typeface);
            txtDate.setTypeface(typeface);
            txtDateValue.setTypeface(typeface);
            txtExpires.setTypeface(typeface);
            txtNotesValue.setTypeface(typeface);
            txtNotes.setTypeface(typeface);

        }
    }

    @Override
    public int getItemCount() {
        // Row count is the full list, since nothing is filtered here.
        return gloveBoxList.size();
    }

    /**
     * May be set at any time, since each tap reads this field.
     */
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

}
