/*
 * Shows suggestion strings in a RecyclerView and reports a tap on a row's text, with the row
 * position, to an OnItemClickedListener. filterList swaps in a new list and redraws every row, so
 * the adapter shows whichever list it was last given.
 */
package com.DalveFen.Screens.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    /**
     * Public, and replaced wholesale by filterList; getItemCount and binding read whichever list
     * is current.
     */
    public List<String> suggestionList;
    private OnItemClickedListener onItemClickedListener;

    private RecyclerView mRecyclerView;

    public SuggestionAdapter(List<String> suggestionList) {
        this.suggestionList = suggestionList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the click callback can pass the owning list; it is null before attachment.
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_adapter_layout, parent, false);
        return new SuggestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final SuggestionViewHolder holder, final int position) {
        holder.txtSuggestion.setText(suggestionList.get(position));
        // The click uses the position passed to this bind. The full refresh in filterList rebinds
        // visible rows, so taps match the new list.
        holder.txtSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickedListener != null) {
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestionList.size();
    }

    public void filterList(List<String> suggestionList) {
        this.suggestionList = suggestionList;
        notifyDataSetChanged();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtSuggestion;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            txtSuggestion = itemView.findViewById(R.id.txtSuggestion);
            txtSuggestion.setTypeface(Utility.getMyriadProRegular(itemView.getContext()));
        }
    }
}
