/*
 * Feeds a spinner or list of sort options whose labels come from a map keyed by SortingType,
 * marking the option currently saved for the given screen. The marked option is not stored in the
 * adapter. isSelected reads the sorting type that SessionManager keeps for the screen's
 * ActivityType, so getView and getSelectedIndex both reflect the saved session value each time
 * they run.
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
import com.DalveFen.Screens.enums.ActivityType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortingAdapter extends BaseAdapter {

    private int selectedIndex = -1;

    private final List<SortingType> sortingTypes;
    private final HashMap<SortingType, String> items;
    private final Context context;

    private final ActivityType activityType;
    private final SessionManager sessionManager = SessionManager.getInstance();

    public SortingAdapter(Context context, ActivityType activityType, HashMap<SortingType, String> listResults) {
        this.context = context;
        this.activityType = activityType;
        this.items = listResults;
        // Keys are copied in the map's iteration order, which for a HashMap need not match
        // insertion order. Positions in getView and getSelectedIndex refer to this list.
        this.sortingTypes = new ArrayList<>(listResults.keySet());
    }

    @Override
    public int getCount() {
        // Counts map entries; the list was built from the same keys, so both sizes agree.
        return sortingTypes == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getSelectedIndex supplies the saved choice as a
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated and styled only when no recycled view is passed in; its views are kept
        // in a holder stored as the view's tag.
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

        SortingType type = sortingTypes.get(position);
        String itemName = items.get(type);
        holder.txtItemName.setText(itemName);

        // Hidden first so that a recycled row which marked another type does not stay marked.
        holder.viewDividerLeft.setVisibility(View.INVISIBLE);

        if (isSelected(type)) {
            holder.viewDividerLeft.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
    }

    /**
     * Scans in list order and returns the first position whose type matches the saved one, or -1
     * when none matches, as happens for an activity type isSelected does not handle.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < sortingTypes.size(); i++) {
            if (isSelected(sortingTypes.get(i))) return i;
        }

        return -1;
    }

    private boolean isSelected(SortingType type) {

        switch (activityType) {
            case INVENTORY:
                if (type == sessionManager.getInventorySortingType())
                    return true;
                break;
            case FLEET_DOCUMENTS:
                if (type == sessionManager.getFleetSortingType())
                    return true;
                break;
            case GARAGE:
                // The garage screen has two saved types. When the vehicle sort is NONE the folder
                // sort decides; otherwise the vehicle sort does. So with the vehicle sort at NONE,
                // a NONE entry is only marked if the folder sort is also NONE.
                if (sessionManager.getVehicleSortingType() == SortingType.NONE) {
                    if (type == sessionManager.getFolderSortingType()) {
                        return true;
                    }
                } else if (type == sessionManager.getVehicleSortingType())
                    return true;
                break;
            case SERVICE:
                if (type == sessionManager.getServiceSortingType())
                    return true;
                break;
            case FUEL:
                if (type == sessionManager.getFuelSortingType())
                    return true;
                break;
            case REMINDER:
                if (type == sessionManager.getReminderSortingType())
                    return true;
                break;
            case WORK_ORDER:
                if (type == sessionManager.getWorkOrderSortingType())
                    return true;
                break;
            case GLOVE_BOX:
                if (type == sessionManager.getGloveBoxSortingType())
                    return true;
                break;
            case NOTE:
                if (type == sessionManager.getNotesSortingType())
                    return true;
                break;
            case SCHEDULE:
                if (type == sessionManager.getScheduleSortingType())
                    return true;
                break;
            case INSPECTION:
                if (type == sessionManager.getInspectionSortingType())
                    return true;
                break;
            // Any other activity type marks no option.
            default:
                break;
        }

        return false;
    }

    private static class ViewHolder {
        TextView txtItemName;
        View viewDividerLeft;
    }
}
