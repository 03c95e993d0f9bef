/*
 * Shows InspectionFormString entries as rows of a spinner-style item layout, labelling each row
 * with the entry's template name. getItem returns null and getItemId returns 0 for every position,
 * so the chosen entry has to be read from the same list by its position.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.models.InspectionFormString;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class InspectionFormAdapterString extends BaseAdapter {

    private final Context context;
    private final List<InspectionFormString> customFormDetailsList;

    public InspectionFormAdapterString(Context context, List<InspectionFormString> customFormDetailsList) {
        this.context = context;
        this.customFormDetailsList = customFormDetailsList;

    }

    @Override
    public int getCount() {
        return customFormDetailsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated, given the regular typeface and tagged with their holder; recycled
        // rows reuse that holder, so only the text changes on rebind.
        if (convertView == null) {

            holder = new ViewHolder();
            Typeface typeface = Utility.getMyriadProRegular(context);
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.my_spinner_item_layout, parent, false);

            holder.txtItemName = convertView.findViewById(R.id.txtItemName);
            holder.viewDividerLeft = convertView.findViewById(R.id.viewDividerLeft);
            holder.txtItemName.setTypeface(typeface);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The label is the template name, so the list must hold no null entries at displayed
        // positions.
        String value = customFormDetailsList.get(position).getTemplateName();
        holder.txtItemName.setText(value);
        // The divider is hidden with INVISIBLE rather than GONE, so the row keeps its spacing.
        holder.viewDividerLeft.setVisibility(View.INVISIBLE);
        return convertView;
    }


    private static class ViewHolder {
        TextView txtItemName;
        View viewDividerLeft;
    }
}
