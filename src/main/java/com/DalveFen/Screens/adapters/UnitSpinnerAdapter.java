/*
 * Lists units for a spinner and marks the one matching the vehicle's saved unit for the given
 * UnitType: fuel, currency or distance. Matching compares unit names, ignoring case, against the
 * vehicle passed at construction. The mark therefore reflects that vehicle object rather than the
 * spinner's current selection.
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
import com.DalveFen.Screens.enums.UnitType;
import com.DalveFen.Screens.models.Unit;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.List;

public class UnitSpinnerAdapter extends BaseAdapter {

    private final List<Unit> unitList;
    private final Context context;

    private final UnitType unitType;
    private final SessionManager sessionManager = SessionManager.getInstance();

    /**
     * Read on every bind for FUEL, CURRENCY and DISTANCE, so it has to be non-null for those
     * types, as do its matching unit and that unit's name.
     */
    private final Vehicle vehicle;

    public UnitSpinnerAdapter(Context context, List<Unit> listResults, UnitType unitType, Vehicle vehicle) {
        this.context = context;
        this.unitList = listResults;
        this.unitType = unitType;
        this.vehicle = vehicle;
    }

    @Override
    public int getCount() {
        return unitList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a chosen unit has to be looked up in unitList by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            Typeface tfNormal = Utility.getMyriadProRegular(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.my_spinner_item_layout, parent, false);
            holder.txtItemName = view.findViewById(R.id.txtItemName);
            holder.viewDividerLeft = view.findViewById(R.id.viewDividerLeft);
            holder.txtItemName.setTypeface(tfNormal);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.viewDividerLeft.setVisibility(View.INVISIBLE);//Hide the selection divider by default

        holder.txtItemName.setText(unitList.get(position).name);//Set Corresponding Unit Name

        switch (unitType) {//set the saved value in vehicle record selected by default

            case FUEL:

                // Names are compared ignoring case, so a saved unit named litres marks a list
                // entry named Litres, and two entries with the same name would both be marked.
                if (vehicle.getFuelUnit().name.equalsIgnoreCase(unitList.get(position).name)) {
                    holder.viewDividerLeft.setVisibility(View.VISIBLE);
                }

                break;
            case CURRENCY:

                if (vehicle.getCurrencyUnit().name.equalsIgnoreCase(unitList.get(position).name)) {
                    holder.viewDividerLeft.setVisibility(View.VISIBLE);
                }

                break;
            case DISTANCE:

                if (vehicle.getDistanceUnit().name.equalsIgnoreCase(unitList.get(position).name)) {
                    holder.viewDividerLeft.setVisibility(View.VISIBLE);
                }

                break;
            // Any other unit type leaves every divider hidden.
            default:
                break;
        }

        return view;
    }

    private static class ViewHolder {
        TextView txtItemName;
        View viewDividerLeft;
    }
}
