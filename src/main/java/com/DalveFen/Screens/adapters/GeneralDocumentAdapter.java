/*
 * Lists general documents as rows showing title, date, notes and a preview of each document's
 * first attachment, with alternating row colors. The list is kept by reference and never copied or
 * filtered, so the caller changes it and notifies the adapter. Taps on a row's card go to the
 * listener together with the RecyclerView recorded when the adapter was attached.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.GeneralDoc;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class GeneralDocumentAdapter extends RecyclerView.Adapter<GeneralDocumentAdapter.ViewHolder> {

    // Data list that is displayed by the adapter
    private List<GeneralDoc> generalDocList;
    /**
     * Recorded on attach and passed to the click listener. It is never cleared here, so it keeps
     * the last RecyclerView the adapter was attached to.
     */
    private RecyclerView mRecyclerView;
    /**
     * Read at tap time, so it may be set before or after rows bind.
     */
    private OnItemClickedListener onItemClickedListener;

    // Adapter constructor
    public GeneralDocumentAdapter(List<GeneralDoc> exampleLists) {
        // Keeps the caller's list itself, so later changes to it show after a notify call.
        this.generalDocList = exampleLists;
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
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notes_list_row, parent, false);
        return new ViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Get the document at the current position in the list
        GeneralDoc generalDoc = generalDocList.get(holder.getBindingAdapterPosition());
        // The click handler below captures the position argument from this bind, not the binding
        // adapter position used to fetch the item.
        holder.txtNotesName.setText(generalDoc.getTitle());

        // The date uses the MMM dd, yyyy pattern: a three-letter month, two-digit day and
        // four-digit year. The leading space separates each value from its label.
        holder.txtDateValue.setText(String.format(" %s", DateUtility.formatDate("MMM dd, yyyy", generalDoc.getNoteDate())));
        holder.txtNotesValue.setText(String.format(" %s", generalDoc.getNotes()));
        // Even rows get light gray and odd rows white. Both branches set the placeholder first, so
        // a recycled row drops the previous row's preview before the cache call below.
        if (position % 2 == 0) {
            holder.imgPreview.setImageResource(R.drawable.place_holder_service_normal);
            holder.rlt.setBackgroundColor(0xffe4e4e4);
        } else {
            holder.imgPreview.setImageResource(R.drawable.place_holder_service_normal);
            holder.rlt.setBackgroundColor(0xffffffff);
        }
        // The tap target is the card, not the whole item view.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
                }
            }
        });
        List<Attachment> attachments = generalDoc.getAttachments();
        Context context = holder.itemView.getContext();
        // A null or empty attachment list falls back to a null attachment; otherwise only the
        // first attachment is previewed.
        if (attachments != null && attachments.size() != 0) {
            Attachment attachment = attachments.get(0);
            ImageDisplayCache.getInstance().displayImage(context, attachment, null, holder.imgPreview,
                    holder.simpleProgress, RecordType.NOTES, 0.3f);
        } else {
            ImageDisplayCache.getInstance().displayImage(context, null, null, holder.imgPreview,
                    holder.simpleProgress, RecordType.NOTES, 0.3f);
        }

    }

    // Define a view holder to store references to the subviews in a list item
    public class ViewHolder extends RecyclerView.ViewHolder {
        // Store references to the subviews
        public TextView txtNotesName;
        public TextView txtDate;
        public TextView txtDateValue;
        public TextView txtNotes;
        public TextView txtNotesValue;
        public ImageView imgPreview;
        public ImageView imgRightArrow;
        private final RelativeLayout rlt;
        private final CardView cardView;
        private final ProgressBar simpleProgress;

        /**
         * The notes label is found under the txtRecordTitle id, and all five text views get the
         * regular font.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Assign a reference to the subviews by finding them in the list item layout
            txtNotesName = (TextView) itemView.findViewById(R.id.txtNotesName);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtDateValue = itemView.findViewById(R.id.txtDateValue);
            txtNotes = itemView.findViewById(R.id.txtRecordTitle);
            txtNotesValue = itemView.findViewById(R.id.txtNotesValue);
            imgPreview = itemView.findViewById(R.id.imgPreview);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            rlt = (RelativeLayout) itemView.findViewById(R.id.rlt);
            cardView = itemView.findViewById(R.id.card_view);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);
            Typeface typeface = Utility.getMyriadProRegular(itemView.getContext());
            txtNotesName.setTypeface(typeface);
            txtDate.setTypeface(typeface);
            txtDateValue.setTypeface(typeface);
            txtNotes.setTypeface(typeface);
            txtNotesValue.setTypeface(typeface);
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the full list, since nothing is filtered here.
        return generalDocList.size();
    }

    /**
     * May be set before or after rows bind, since each tap reads this field.
     */
    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

}
