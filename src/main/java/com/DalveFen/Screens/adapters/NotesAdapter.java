/*
 * Binds a list of Note records to card rows that show a title, a formatted date, the note text and
 * a preview image, and forwards card taps to a listener as positions. Rows alternate between two
 * background colors by position parity. The preview first gets a placeholder. It is then handed to
 * the shared ImageDisplayCache together with the row's progress bar and either the note's first
 * attachment or null. The RecyclerView is captured on attach so it can be passed to the click
 * listener.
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
import com.DalveFen.Screens.models.Note;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {

    /**
     * Held by reference, and getItemCount reads its current size, so the caller notifies the
     * adapter after changing it.
     */
    private final List<Note> notesList;
    private OnItemClickedListener onItemClickedListener;
    private RecyclerView mRecyclerView;

    public NotesAdapter(List<Note> notesList){
        this.notesList = notesList;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notes_list_row , parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The note is looked up by the holder's binding position, while the parity check and the
        // click callback use the position argument; during a normal bind the two match.
        final Note notes = notesList.get(holder.getBindingAdapterPosition());

        holder.txtNotesName.setText(notes.getTitle());
        // Formats noteDate with the pattern MMM dd, yyyy, which gives a three-letter month, a
        // two-digit day and a four-digit year, and prefixes a space as for the note text.
        holder.txtDateValue.setText(String.format(" %s", DateUtility.formatDate("MMM dd, yyyy",
                notes.getNoteDate())));
        holder.txtNotesValue.setText(String.format(" %s", notes.getNotes()));

        // Even and odd positions get different packed ARGB background colors; the placeholder
        // image is the same in both branches.
        if(position%2 == 0){
            holder.imgPreview.setImageResource(R.drawable.place_holder_service_normal);
            holder.rlt.setBackgroundColor(-1776412);

        } else {
            holder.imgPreview.setImageResource(R.drawable.place_holder_service_normal);
            holder.rlt.setBackgroundColor(-1);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set do nothing.
                if(onItemClickedListener != null){
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView , position);
                }
            }
        });

        List<Attachment> attachments = notes.getAttachments();
        Context context = holder.itemView.getContext();

        // Only the first attachment is previewed; a null or empty list passes null instead, and
        // ImageDisplayCache handles that case. The 0.3f argument is passed through unchanged in
        // both branches.
        if (attachments != null && attachments.size() != 0) {
            Attachment attachment = attachments.get(0);
            ImageDisplayCache.getInstance().displayImage(context, attachment, null, holder.imgPreview,
                    holder.simpleProgress, RecordType.NOTES, 0.3f);
        } else {
            ImageDisplayCache.getInstance().displayImage(context, null, null, holder.imgPreview,
                    holder.simpleProgress, RecordType.NOTES, 0.3f);
        }

    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Looks up every row view once per holder and applies the shared regular typeface to the text
     * views, so binding only sets text, colors and images.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rlt;
        public TextView txtDate;
        private final CardView cardView;
        public TextView txtNotes;
        public TextView txtNotesName;
        public TextView txtDateValue;
        public TextView txtNotesValue;
        public ImageView imgPreview;

        public ImageView imgRightArrow;

        private final ProgressBar simpleProgress;

        public ViewHolder(View view) {
            super(view);
            txtNotesName = view.findViewById(R.id.txtNotesName);
            txtDate = view.findViewById(R.id.txtDate);
            txtDateValue = view.findViewById(R.id.txtDateValue);

            // txtNotes is bound to the txtRecordTitle id of the row layout.
            txtNotes = view.findViewById(R.id.txtRecordTitle);
            txtNotesValue = view.findViewById(R.id.txtNotesValue);

            imgPreview = view.findViewById(R.id.imgPreview);
            imgRightArrow = view.findViewById(R.id.imgRightArrow);

            rlt = itemView.findViewById(R.id.rlt);
            cardView = itemView.findViewById(R.id.card_view);

            simpleProgress = itemView.findViewById(R.id.simpleProgress);

            Typeface tface = Utility.getMyriadProRegular(itemView.getContext());
            txtNotesName.setTypeface(tface);
            txtDate.setTypeface(tface);

            txtDateValue.setTypeface(tface);
            txtNotes.setTypeface(tface);
            txtNotesValue.setTypeface(tface);
        }
    }

}
