/*
 * Lists work-order timer entries, each showing its interval text and its start time reformatted
 * for display, with a cross button that asks the hosting WorkOrderDetail to remove that entry. The
 * adapter reads from the list it was given and does not change it itself; removal is left to the
 * activity.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.activities.WorkOrderDetail;
import com.DalveFen.Screens.models.WorkOrderTimerData;
import com.DalveFen.Screens.support.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimerAdapter extends BaseAdapter {

    private Context context;
    private List<WorkOrderTimerData> timerList;

    public TimerAdapter(Context context, List<WorkOrderTimerData> timerList) {
        this.context = context;
        this.timerList = timerList;
    }

    @Override
    public int getCount() {
        return timerList.size();
    }

    @Override
    public WorkOrderTimerData getItem(int position) {
        return timerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            Typeface myriadProRegular = Utility.getMyriadProRegular(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.timer_layout_adapter, parent, false);
            holder.txtDateWithTime = view.findViewById(R.id.txtDateWithTime);
            holder.txtStartTime = view.findViewById(R.id.txtStartTime);
            holder.imgCrossDialog = view.findViewById(R.id.imgCrossDialog);
            holder.txtDateWithTime.setTypeface(myriadProRegular);
            holder.txtStartTime.setTypeface(myriadProRegular);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        WorkOrderTimerData timerData = getItem(position);

        holder.txtStartTime.setText(timerData.getInterval());

        // The stored start time is parsed as year-month-day with a 12-hour clock and an AM/PM
        // marker in the US locale. It is shown as day, short month and 12-hour time.
        SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a", Locale.US);
        SimpleDateFormat sdfNew = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US);

        try {
            Date date = sdfOld.parse(timerData.getStartTime());

            TimeZone tz = TimeZone.getDefault();
            // Adds the default zone's offset at that instant before formatting. Both formatters
            // also use the default zone, so in a zone two hours ahead a parsed 1:00 PM displays as
            // 03:00 PM.
            long milliseconds = date.getTime() + tz.getOffset(date.getTime());
            String stringDate = sdfNew.format(new Date(milliseconds));

            holder.txtDateWithTime.setText(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The cast means a tap only works when the adapter's context is a WorkOrderDetail; any
        // other context throws ClassCastException. The position passed is the one from this
        // getView call.
        holder.imgCrossDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WorkOrderDetail) context).removeTask(position);
            }
        });

        return view;
    }

    private static class ViewHolder {
        private TextView txtDateWithTime;
        private TextView txtStartTime;
        private ImageView imgCrossDialog;
    }
}
