/*
 * Supplies spinner rows that each show the customFormName of one CustomFormDetails, reusing
 * inflated rows through a holder kept in the view tag. getItem always returns null and getItemId
 * always returns 0, so a selection has to be matched by position against the list given to the
 * constructor.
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
import com.DalveFen.Screens.models.CustomFormDetails;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class CustomFormSectionAdapter extends BaseAdapter {
    private final Context context;
    private final List<CustomFormDetails> customFormDetailsList;

    public CustomFormSectionAdapter(final Context context, final List<CustomFormDetails> customFormDetailsList) {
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
        View rowView = convertView;
        // Inflation, view lookup and typeface setup run only when there is no row to recycle. A
        // recycled row takes its holder back from the tag.
        if (rowView == null) {
            holder = new ViewHolder();
            final Typeface regular = Utility.getMyriadProRegular(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.my_spinner_item_layout, parent, false);

            holder.txtItemName = rowView.findViewById(R.id.txtItemName);
            holder.viewDividerLeft = rowView.findViewById(R.id.viewDividerLeft);

            holder.txtItemName.setTypeface(regular);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        final CustomFormDetails customFormDetails = customFormDetailsList.get(position);
        holder.txtItemName.setText(customFormDetails.customFormName);
        // Set on every bind so each row shows the same state whether it was freshly inflated or
        // recycled; the divider is never visible.
        holder.viewDividerLeft.setVisibility(View.INVISIBLE);
        return rowView;
    }

    private static class ViewHolder {
        TextView txtItemName;
        View viewDividerLeft;
    }
}
