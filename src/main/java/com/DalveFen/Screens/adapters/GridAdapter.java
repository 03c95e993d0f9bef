/*
 * Draws tab entries as icon-and-label cells in a grid. It highlights one selected tab and shows
 * count badges on the reminder and work-order tabs. The list passed in is kept as is and is
 * changed in place by setRuntimeTab. selectedObject picks the highlighted tab, and badge counts
 * are read from the SessionManager singleton each time a cell is drawn, so new values appear only
 * when the grid redraws its cells. When the default locale's language is "es" at construction,
 * known tab labels are replaced with fixed Spanish text.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.models.TabItem;
import com.DalveFen.Screens.support.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GridAdapter extends BaseAdapter {

    /**
     * Shared with the caller rather than copied, and appended to by setRuntimeTab, so it must be a
     * mutable list.
     */
    private final List<TabItem> tabItemList;

    private final Context mContext;

    private int selectedIndex = -1;
    private int reminderBadge = 0;
    /**
     * Read once in the constructor, so a locale change afterwards is not reflected by this adapter
     * instance.
     */
    private String deviceLanguage;
    /**
     * Null means no tab is highlighted and every cell uses its normal icon and disabled colour.
     */
    private TabItem selectedTabItem;

    public GridAdapter(Context mContext, List<TabItem> tabItemList) {
        this.mContext = mContext;
        this.tabItemList = tabItemList;
        deviceLanguage = Locale.getDefault().getLanguage();
    }

    @Override
    public int getCount() {
        return tabItemList.size();

    }

    @Override
    public Object getItem(int position) {
        return tabItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever tabs are added or reordered.
        return position;
    }

    @Override
    public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A cell is inflated and its holder attached as the tag only when no recycled view is
        // offered; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_adapter_layout, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Selection is matched by tab name ignoring case, not by reference, so a different TabItem
        // whose name matches (for example "garage" against "Garage") is still drawn selected.
        if (selectedTabItem != null) {
            if (selectedTabItem.getTabName().equalsIgnoreCase(tabItemList.get(position).getTabName())) {
                vh.imageView.setImageResource(tabItemList.get(position).getSelectedResourceId());
                vh.txtReminder.setText(tabItemList.get(position).getTabName());
                vh.txtReminder.setTextColor(tabItemList.get(position).getEnableColour());
            } else {
                vh.imageView.setImageResource(tabItemList.get(position).getResourceId());
                vh.txtReminder.setText(tabItemList.get(position).getTabName());
                vh.txtReminder.setTextColor(tabItemList.get(position).getDisableColour());
            }
        } else {
            vh.imageView.setImageResource(tabItemList.get(position).getResourceId());
            vh.txtReminder.setText(tabItemList.get(position).getTabName());
            vh.txtReminder.setTextColor(tabItemList.get(position).getDisableColour());
        }

        // The badge is shown only for the reminder tab with a positive count. Otherwise it is
        // hidden with INVISIBLE, which keeps its space, and its text is cleared so a recycled cell
        // does not show an old count.
        if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_reminder)) && SessionManager.getInstance().getReminderBadge() > 0) {
            vh.txtReminderBadge.setVisibility(View.VISIBLE);
            vh.txtReminderBadge.setText(String.valueOf(SessionManager.getInstance().getReminderBadge()));
        } else {
            vh.txtReminderBadge.setVisibility(View.INVISIBLE);
            vh.txtReminderBadge.setText("");
        }

        // This runs after the reminder check and reuses the same badge view. For the work-order
        // tab it overrides the hidden state set just above; for example, a count of 3 shows "3" on
        // the blue badge background.
        if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_Work_order_01)) && SessionManager.getInstance().getWorkOrderBadge() > 0) {
            vh.txtReminderBadge.setVisibility(View.VISIBLE);
            vh.txtReminderBadge.setText(String.valueOf(SessionManager.getInstance().getWorkOrderBadge()));
            vh.txtReminderBadge.setBackgroundResource(R.drawable.ic_tab_badge_blue);
        }


        //code for language base naming
        if (deviceLanguage.equals("es")) {
            // Tab names are compared with string resources resolved for the current locale. The
            // first match sets its Spanish label, and any other tab keeps its own name.
            if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_garage))) {
                vh.txtReminder.setText("Garaje");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_service))) {
                vh.txtReminder.setText("Servicio");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_fuel))) {
                vh.txtReminder.setText("Combustible");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_reminder))) {
                vh.txtReminder.setText("Recordatorios");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_more))) {
                vh.txtReminder.setText("Más");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_Work_order_01))) {
                vh.txtReminder.setText("Orden de trabajo");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_glove_box_01))) {
                vh.txtReminder.setText("Guantera");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_notes))) {
                vh.txtReminder.setText("Notas");
            } else if (tabItemList.get(position).getTabName().equalsIgnoreCase(mContext.getResources().getString(R.string.tab_inspection))) {
                vh.txtReminder.setText("Inspecciones");
            } else {
                vh.txtReminder.setText(tabItemList.get(position).getTabName());
            }
        }
        return convertView;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void selectedObject(TabItem object) {
        this.selectedTabItem = object;
    }

    public void setReminderBadge(int reminderBadge) {
        this.reminderBadge = reminderBadge;
    }

    /**
     * Returns 0 for an empty list; otherwise indexOf uses TabItem.equals and gives -1 when the
     * item is not present.
     */
    public int getIndex(TabItem selectedTabItem) {
        int selectedIndex = 0;
        if (tabItemList.size() > 0)
            selectedIndex = tabItemList.indexOf(selectedTabItem);
        return selectedIndex;
    }

    /**
     * Reads the last element, so the list must not be empty. Only the last tab's name is compared,
     * ignoring case, so calling this twice with the same tab appends it once, but a match earlier
     * in the list is not detected.
     */
    public void setRuntimeTab(TabItem menuTab) {
        if (!tabItemList.get(tabItemList.size() - 1).getTabName().equalsIgnoreCase(menuTab.getTabName())) {
            tabItemList.add(menuTab);
            notifyDataSetChanged();
        }
    }

    public List<TabItem> getTabItemList() {
        // The fallback empty list is not linked to the adapter, so adding to it does not change
        // the grid.
        return tabItemList != null ? tabItemList : new ArrayList<>();
    }

    /**
     * Caches the cell's view lookups so that recycled cells skip repeated findViewById calls.
     */
    private class ViewHolder {

        private RelativeLayout rltPrent;
        private TextView txtReminder;
        private TextView txtReminderBadge;
        private ImageView imageView;
        private RelativeLayout rltGarageTab;


        public ViewHolder(View view) {
            this.txtReminder = view.findViewById(R.id.txtReminder);
            this.txtReminderBadge = view.findViewById(R.id.txtReminderBadge);
            this.imageView = view.findViewById(R.id.tabReminder);
            this.rltGarageTab = view.findViewById(R.id.rltGarageTab);
            this.rltPrent = view.findViewById(R.id.rltPrent);
        }
    }

}
