/*
 * Shows Maintenance entries as expandable rows. Each header shows the entry's interval, and when
 * the entry's isCollapsed flag is true, a body lists an "Item" line and an "Action" line for each
 * of its ScheduleFields. The flag lives on the model, so a row's open state survives recycling.
 * Binding rebuilds the body from the flag, and a header click flips the flag and fills or clears
 * the body in place. The arrow image only forwards its click to the header.
 */
package com.DalveFen.Screens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.models.Maintenance;
import com.DalveFen.Screens.models.ScheduleFields;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
    private final Typeface typeFaceRegular;
    private final List<Maintenance> maintenanceList;
    private final Context context;

    public ScheduleAdapter(Context context, List<Maintenance> scheduleViewDataList) {
        this.context = context;
        this.maintenanceList = scheduleViewDataList;
        // Loaded once and shared by every header label and every detail line the adapter creates.
        this.typeFaceRegular = Utility.getMyriadProRegular(context);
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.schedule_adapter_layout,
                parent,
                false);
        return new ScheduleViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ScheduleViewHolder holder, final int position) {
        final Maintenance maintenance = maintenanceList.get(position);
        // The header shows the interval value followed by a fixed unit suffix.
        holder.txtMonths.setText(maintenance.getIntervalMonth() + " Miles");

        // Clears the body first because a recycled holder may still hold another row's detail
        // views; without this they would pile up.
        holder.lltLayout.removeAllViews();
        if (maintenance.isCollapsed()) {
            addDetails(holder, maintenance);
            holder.lltLayout.setVisibility(View.VISIBLE);
        } else {
            holder.lltLayout.setVisibility(View.GONE);
        }

        holder.rltEachRowHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the model flag rather than view visibility and writes the new value
                // to the list entry at the bound position, so a later rebind shows the same state.
                if (maintenance.isCollapsed()) {
                    // collapse data
                    maintenanceList.get(position).setCollapsed(false);
                    holder.lltLayout.setVisibility(View.GONE);
                    holder.lltLayout.removeAllViews();
                } else {
                    // expand data
                    maintenanceList.get(position).setCollapsed(true);




                    // Clearing before adding keeps each expand from appending a second copy of the
                    // details.
                    holder.lltLayout.removeAllViews();
                    addDetails(holder, maintenance);



                    holder.lltLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.imgDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs the header's listener, so both controls share one toggle path.
                holder.rltEachRowHeader.performClick();
            }
        });

    }

    /**
     * Builds two TextViews per detail field and appends them to the body in list order; an empty
     * detail list leaves the body empty but still visible.
     */
    private void addDetails(ScheduleViewHolder holder, Maintenance maintenance) {
        for (ScheduleFields scheduleViewData : maintenance.getDetails()) {
            TextView txtItem = new TextView(context);
            TextView txtAction = new TextView(context);

            // The font tags color the label black and the value gray; Html.fromHtml turns them
            // into spans that override the plain black text color set below.
            String item = "<font color=#000000>Item:</font> <font color=#848484>" + scheduleViewData.getItem() + "</font>";
            String action = "<font color=#000000>Action:</font> <font color=#848484>" + scheduleViewData.getAction() + "</font>";
            txtItem.setText(Html.fromHtml(item));
            txtAction.setText(Html.fromHtml(action));
            txtItem.setTypeface(typeFaceRegular);
            txtAction.setTypeface(typeFaceRegular);
            // The float overload of setTextSize treats 17 as scaled pixels.
            txtItem.setTextSize(17);
            txtAction.setTextSize(17);
            txtItem.setTextColor(Color.BLACK);
            txtAction.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the Item line gets a 10-pixel top margin, which separates one Item/Action pair
            // from the next; the Action line uses the LinearLayout defaults.
            layoutParams.setMargins(0, 10, 0, 0);
            txtItem.setLayoutParams(layoutParams);

            holder.lltLayout.addView(txtItem);
            holder.lltLayout.addView(txtAction);
        }
    }

    @Override
    public int getItemCount() {
        return maintenanceList.size();
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView txtMonths;
        private final RelativeLayout rltEachRowHeader;
        private final ImageView imgDownArrow;
        public LinearLayout lltLayout;

        public ScheduleViewHolder(View view) {
            super(view);
            txtMonths = view.findViewById(R.id.txtMonths);
            lltLayout = view.findViewById(R.id.lltLayout);
            rltEachRowHeader = view.findViewById(R.id.rltEachRowHeader);
            imgDownArrow = view.findViewById(R.id.imgDownArrow);

            // Only the header label gets the shared typeface here; detail lines get it in
            // addDetails.
            txtMonths.setTypeface(typeFaceRegular);

        }
    }

}
