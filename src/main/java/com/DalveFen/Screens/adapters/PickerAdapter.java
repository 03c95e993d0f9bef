/*
 * Supplies rows for an AdapterView from a list of strings and marks one selected row with a
 * visible left divider. Each row shows its raw string, unless the string matches one of a fixed
 * set of unit, period, priority and status words, ignoring case. A match shows the corresponding
 * string resource instead. The selection is kept as an index, set either directly or by looking up
 * a string, and -1 means no row is marked. Row views are reused through a holder stored in the
 * view's tag.
 */
package com.DalveFen.Screens.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class PickerAdapter extends BaseAdapter {

    private final Context context;
    /**
     * May be null: getCount then reports 0, and setSelectedItem resets the selection to -1.
     */
    private List<String> items;
    /**
     * -1 matches no position, so no divider is shown until a selection is made.
     */
    private int selectedIndex = -1;


    public PickerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public PickerAdapter(Context context, String selectedItem, List<String> items) {
        this.context = context;
        this.items = items;
        // Runs after items is assigned because the lookup needs the list; an unknown or null
        // string leaves the index at -1.
        setSelectedItem(selectedItem);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated, has its children looked up and gets its typeface only when no
        // recycled view is offered; on reuse the typeface stays with the view.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            Typeface myriadProRegular = Utility.getMyriadProRegular(this.context);

            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.my_spinner_item_layout, parent, false);

            viewHolder.txtItemName = convertView.findViewById(R.id.txtItemName);
            viewHolder.viewDividerLeft = convertView.findViewById(R.id.viewDividerLeft);
            viewHolder.txtItemName.setTypeface(myriadProRegular);
            // Storing the holder as the tag lets the else branch recover it when this view comes
            // back as convertView.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the divider's space in the layout, so selected and unselected rows line
        // up.
        if (position == selectedIndex) {
            viewHolder.viewDividerLeft.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewDividerLeft.setVisibility(View.INVISIBLE);
        }

        // Known values are shown with their localized labels
        String item = items.get(position);
        // The raw string is the default label, and the chain below overwrites it only for
        // recognised words; for example "miles" matches without regard to case and shows
        // R.string.Miles, while any other value appears unchanged.
        viewHolder.txtItemName.setText(item);
        if (item.equalsIgnoreCase("Kilometers")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Kilometers));
        } else if (item.equalsIgnoreCase("Miles")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Miles));
        }
        else if (item.equalsIgnoreCase("Hours")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Hours));
        }
        else if (item.equalsIgnoreCase("Gallons")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.txt_gallons));
        } else if (item.equalsIgnoreCase("Litres")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.txt_Litres));
        }


        else if (item.equalsIgnoreCase("Days")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Days));
        }
        else if (item.equalsIgnoreCase("Months")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Months));
        }
        else if (item.equalsIgnoreCase("Years")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Years));
        }

        else if(item.equalsIgnoreCase("None")){
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.None));
        }
        else if(item.equalsIgnoreCase("High")){
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.High));
        }
        else if(item.equalsIgnoreCase("Medium")){
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Medium));
        }
        else if(item.equalsIgnoreCase("Low")){
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Low));
        }

        else if (item.equalsIgnoreCase("Open")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Open));
        }
        else if (item.equalsIgnoreCase("Due")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Due));
        }


        else if (item.equalsIgnoreCase("On Hold")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.OnHold));
        }
        else if (item.equalsIgnoreCase("In Progress")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.InProgress));
        }
        else if (item.equalsIgnoreCase("Completed")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.Completed));
        } else if (item.equalsIgnoreCase("Custom Status")) {
            viewHolder.txtItemName.setText(context.getResources().getString(R.string.CustomStatus));
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView txtItemName;

        RelativeLayout rltDashboard;
        View viewDividerLeft;
    }



    /**
     * Does not refresh the views; the divider moves only once the rows are drawn again, for
     * example after notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSelectedItem(String selectedItem) {
        if (items != null) {
            // indexOf compares with equals, so unlike the label matching it is case-sensitive:
            // with items Miles and Kilometers, "Kilometers" gives 1 but "kilometers" gives -1.
            selectedIndex = items.indexOf(selectedItem);
        }
        else {
            selectedIndex = -1;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Replaces the list and redraws it but keeps selectedIndex as a number. It then points at
     * whatever item sits at that position in the new list, or at no row if the new list is
     * shorter.
     */
    public void setNewList(List<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

}
