/*
 * Shows AssignTo entries as checkboxes that can be narrowed with a text filter. The adapter holds
 * the full list and a filtered ArrayList built from it. Both lists hold the same AssignTo objects,
 * and selection is stored on those objects, so it persists when the filter changes. Checking or
 * unchecking a box updates the model object. When an OnCheckCall is set, it gets onCheckCall once
 * every filtered entry is selected, and onItemUntick on each uncheck.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.interfaces.OnCheckCall;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.AssignTo;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.List;

public class EmailCheckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AssignTo> assignToList, filteredAssignToList;
    private OnItemClickedListener listener;
    private OnCheckCall onCheckCall;
    private AssignTo driverEmail;
    private RecyclerView mRecyclerView;

    public EmailCheckAdapter(List<AssignTo> driverEmails, Context context) {
        this.context = context;
        this.assignToList = driverEmails;
        // A separate list holding the same AssignTo objects, so filter can clear and refill it
        // without touching assignToList.
        this.filteredAssignToList = new ArrayList<>(assignToList);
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
        View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_box_adapter, parent, false);
        return new ViewHolder(mainGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int p) {
        final int position = holder.getBindingAdapterPosition();
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Context context = viewHolder.itemView.getContext();
        driverEmail = filteredAssignToList.get(position);
        String name = driverEmail.getFirstName() + " " + driverEmail.getLastName();
        // If the first and last names are both blank, the label is the email on its own. Otherwise
        // the untrimmed name is used: first name F with an empty last name gives "F  (" + email +
        // " )", with two spaces.
        viewHolder.checkBox.setText(name.trim().equalsIgnoreCase("") ? driverEmail.getEmailId() : name + " (" + driverEmail.getEmailId() + " )");
        // setChecked fires the holder's change listener whenever the state really changes, so
        // binding a recycled box can update the model and run the OnCheckCall callbacks.
        if (driverEmail.isSelected()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
    }

    public void setOnCallListener(OnCheckCall onCallListener){
        this.onCheckCall = onCallListener;
    }

    @Override
    public int getItemCount() {
        return filteredAssignToList.size();
    }

    public void setListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView txtDot;
        public ViewHolder(View itemView) {
            super(itemView);
            final Typeface myriadProRegular = Utility.getMyriadProRegular(itemView.getContext());
            checkBox = itemView.findViewById(R.id.cbClearForUse);
            txtDot = itemView.findViewById(R.id.txtDot);
            checkBox.setTypeface(myriadProRegular);

            // Registered once per holder. It finds its entry through getBindingAdapterPosition
            // when the event fires, not through a position captured at bind time.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Counts the selected entries among the filtered ones only. With three
                    // filtered entries and two already selected, checking the third makes count 3
                    // and calls onCheckCall.
                    if (isChecked) {
                        int count = 0;
                        final int adapterPosition = getBindingAdapterPosition();
                        filteredAssignToList.get(adapterPosition).setSelected(true);
                        if(onCheckCall!=null){
                            for(AssignTo assignTo : filteredAssignToList){
                                if(assignTo.isSelected()){
                                    count ++;
                                }
                            }
                            if(count == filteredAssignToList.size()){
                                onCheckCall.onCheckCall();
                            }
                        }
                    } else {
                        int count = 0;
                        final int adapterPosition = getBindingAdapterPosition();
                        filteredAssignToList.get(adapterPosition).setSelected(false);
                        if(onCheckCall!=null){
                            for(AssignTo assignTo : filteredAssignToList){
                                if(assignTo.isSelected()){
                                    count ++;
                                }
                            }
                            if(count == filteredAssignToList.size()){
                                onCheckCall.onCheckCall();
                            }
                            // Called on every uncheck, whenever an OnCheckCall is set.
                            onCheckCall.onItemUntick();
                        }
                    }
                }
            });
        }
    }

    /**
     * Matching is by substring and ignores case against the first name, last name or email, and
     * the query is trimmed. An empty query restores the full list. Matches keep the order of
     * assignToList, and notifyDataSetChanged rebinds every row.
     */
    public void filter(final String text) {
        final String query = text.toLowerCase().trim();
        filteredAssignToList.clear();
        if (query.isEmpty()) {
            filteredAssignToList.addAll(assignToList);
        } else {
            for (AssignTo assignTo : assignToList) {
                String name = assignTo.getFirstName().toLowerCase();
                if (assignTo.getLastName().toLowerCase().contains(query) ||
                        name.contains(query) ||
                        assignTo.getEmailId().toLowerCase().contains(query)) {
                    filteredAssignToList.add(assignTo);
                }
            }
        }
        notifyDataSetChanged();
    }

}
