/*
 * Builds one card per CustomForm, and fills each card at bind time from the JSON array returned by
 * getDisplayableJsonData. Each array element carries a name, a value, an input_type and a
 * list_location, and only elements whose list_location is above zero get a label/value row. NUMBER
 * values are reformatted through Formatter. A tap on a card goes to
 * OnItemClickedListener.onRecyclerItemRowClicked with the row position. setSortedList replaces the
 * held list's contents and redraws every row.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFormAdapter extends RecyclerView.Adapter<CustomFormAdapter.ViewHolder> {
    private final List<CustomForm> customFormList;
    private OnItemClickedListener onItemClickedListener;
    private RecyclerView mRecyclerView;

    public CustomFormAdapter(List<CustomForm> customFormList) {
        this.customFormList = customFormList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_form_list_adapter_layout, parent, false);
        return new ViewHolder(mainGroup);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are rebuilt on every bind, so a recycled holder is cleared first; without this it
        // would keep the previous form's rows and add new ones under them.
        holder.lltMainContent.removeAllViews();
        CustomForm customForm = customFormList.get(position);
        JSONObject jsonObj;
        try {
            final JSONArray jsonArray = new JSONArray(customForm.getDisplayableJsonData());
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                jsonObj = jsonArray.getJSONObject(counter);
                // list_location can arrive as a string or as an integer. An empty string, or any
                // other type, leaves 0, which hides the field. For example, "2" becomes 2 and is
                // shown, "" stays 0 and is hidden, and 3 is shown.
                int listLocation = 0;
                if (jsonObj.get("list_location") instanceof String) {
                    String locationValue = jsonObj.getString("list_location");
                    if (!TextUtils.isEmpty(locationValue)) {
                        listLocation = Integer.parseInt(locationValue);
                    }

                } else if (jsonObj.get("list_location") instanceof Integer) {
                    listLocation = jsonObj.getInt("list_location");
                }
                // A missing key throws JSONException, which ends the loop, so fields after that
                // element are not shown for this form.
                String fieldName = jsonObj.getString("name");
                String fieldValue = jsonObj.getString("value");
                String mInputType = jsonObj.getString("input_type");

                // list_location is only tested against zero here; rows appear in the order of the
                // JSON array, not sorted by this value.
                if (listLocation > 0) {
                    View student_row = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.dynamic_add_view, null);
                    final TextView txtDate = (TextView) student_row.findViewById(R.id.txtDate);
                    final TextView txtDateValue = (TextView) student_row.findViewById(R.id.txtDateValue);

                    Context context = student_row.getContext();
                    final Typeface semibold = Utility.getMyriadSemiBold(context);
                    final Typeface regular = Utility.getMyriadProRegular(context);
                    txtDate.setTypeface(semibold);
                    txtDateValue.setTypeface(regular);

                    txtDate.setText(fieldName + ":");

                    // A NUMBER value is set only when it is non-empty and passes
                    // NumberUtils.isNumber. Otherwise the value view keeps the text from the
                    // layout. Before parsing, the characters + ^ : and , are removed, and the
                    // formatted result gets a leading space.
                    if (mInputType.equalsIgnoreCase("NUMBER")) {
                        if (!TextUtils.isEmpty(fieldValue) && NumberUtils.isNumber(fieldValue)) {
                            fieldValue = fieldValue.replaceAll("[+^:,]", "");
                            txtDateValue.setText(String.format(" %s", Formatter.getInstance().formatToDecimal(NumberUtils.createDouble(fieldValue))));
                        }
                    } else {
                        txtDateValue.setText(fieldValue);
                    }

                    holder.lltMainContent.addView(student_row);
                }
            }
        } catch (JSONException e) {
            // On a parse error the card keeps whichever rows were added before the failure.
            e.printStackTrace();
        }

        // Background colour depends on whether the position is even or odd, so rows 0, 2 and 4
        // share one colour and rows 1, 3 and 5 share the other.
        if (position % 2 == 0) {
            holder.cardView.setBackgroundColor(Color.parseColor("#E4E4E4"));
        } else {
            holder.cardView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and the listener is looked up
                // when the tap happens.
                if (onItemClickedListener != null)
                    onItemClickedListener.onRecyclerItemRowClicked(mRecyclerView, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return customFormList.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    /**
     * Clears and refills the list passed to the constructor, so any other holder of that list
     * reference also sees the new order.
     */
    public void setSortedList(final List<CustomForm> sortedList) {
        customFormList.clear();
        customFormList.addAll(sortedList);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rootView;
        private final CardView cardView;
        private final LinearLayout lltMainContent;
        public ImageView imgRightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            cardView = itemView.findViewById(R.id.card_view);
            lltMainContent = itemView.findViewById(R.id.lltMainContent);
        }
    }
}
