/*
 * Shows vehicles as checkable rows and keeps the ids of checked vehicles, as strings, in a list
 * that the caller hands over through setSelectedId. Rows come from filteredVehicle, a working copy
 * of the constructor's list. filter() rebuilds it by text search, and insertFilter() replaces it
 * outright, while allVehicle stays untouched as the search source. Binding fills each row's text,
 * badges, folder bar and image, syncs the checkbox with selectedId, and sends row taps and long
 * presses to the listeners along with the RecyclerView recorded on attach. setSelectedId must be
 * called before rows bind, since binding reads the id list for every row.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.interfaces.OnItemClickedListener;
import com.DalveFen.Screens.models.Attachment;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.List;

public class GarageCheckBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Data list that is displayed by the adapter
    private List<Vehicle> allVehicle;
    /**
     * Ids of checked vehicles as strings. The list is held by reference, so checkbox changes add
     * to and remove from the caller's own list.
     */
    private List<String> selectedId;
    /**
     * Rows actually shown. This is a separate list so filter() can clear and refill it without
     * touching allVehicle.
     */
    private List<Vehicle> filteredVehicle;
    private OnItemClickedListener listener;
    /**
     * Receives long presses; each handler checks this field for null at the moment of the press.
     */
    private OnItemClickedListener longPressListener;
    /**
     * Set on attach and cleared on detach, then passed unchanged to both listeners with each tap.
     */
    private RecyclerView mRecyclerView;

    /**
     * Replaces the id list and redraws every row so each checkbox reflects the new selection.
     */
    public void setSelectedId(List<String> selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list as the search source and shows a copy of it, so clearing the shown rows
     * never empties the source.
     */
    public GarageCheckBoxAdapter(List<Vehicle> allVehicle) {
        this.allVehicle = allVehicle;
        filteredVehicle = new ArrayList<>(allVehicle);
    }

    /**
     * Shows a copy of the given vehicles without redrawing, so a notify call is needed for the
     * change to appear. The next filter() call rebuilds from allVehicle and discards this list.
     */
    public void insertFilter(List<Vehicle> vehicles) {
        filteredVehicle = new ArrayList<>(vehicles);

    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public void setOnLongPress(OnItemClickedListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the click handlers can hand the RecyclerView to the listeners.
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
        // Every row inflates the same checkbox cell layout, whose ids the holder below looks up.
        View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_box_cell_garage, parent, false);
        return new VehicleViewHolder(rowItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // Uses the holder's current adapter position. The click handlers below capture this final
        // copy, so a tap reports the position from the latest bind.
        final int position = holder.getBindingAdapterPosition();
        Context context = holder.itemView.getContext();
        try {
            if (holder instanceof VehicleViewHolder) {
                VehicleViewHolder vehicleViewHolder = (VehicleViewHolder) holder;
                // Get the vehicle at the current position in the list
                Vehicle vehicle = filteredVehicle.get(position);

                // The tag is set before setChecked because a recycled holder still carries the
                // previous row's change listener. That listener reads the tag, so it sees this
                // vehicle's id and can only re-add or remove an id whose state already matches
                // selectedId.
                vehicleViewHolder.checkBox.setTag(String.valueOf(vehicle.getVehicleId()));
                vehicleViewHolder.checkBox.setChecked(selectedId.contains(String.valueOf(vehicle.getVehicleId())));
                // Stripes rows by position: 0, 2 and 4 get light gray, and 1, 3 and 5 get white.
                if (position % 2 == 0) {
                    vehicleViewHolder.rltDetailsContainer.setBackgroundColor(Color.parseColor("#e9e9e9"));
                } else {
                    vehicleViewHolder.rltDetailsContainer.setBackgroundColor(0xffffffff);
                }
                vehicleViewHolder.txtVehicleName.setText(vehicle.getDisplayName());
                String vehicleYearMakeModel = vehicle.getYearMakeModel();
                // The second line shows only when it adds something. It is hidden when empty or
                // when it equals the display name, as for a vehicle named exactly by its year,
                // make and model.
                if (!TextUtils.isEmpty(vehicleYearMakeModel) && !TextUtils.equals(vehicleYearMakeModel, vehicle.getDisplayName())) {
                    vehicleViewHolder.txtYearMakeModel.setVisibility(View.VISIBLE);
                    vehicleViewHolder.txtYearMakeModel.setText(vehicleYearMakeModel);

                } else {
                    vehicleViewHolder.txtYearMakeModel.setVisibility(View.GONE);
                }
                // A zero odometer leaves the value blank. Otherwise the formatted number gets a
                // leading space to separate it from its label.
                String odometer = "";
                if (vehicle.getOdometer() != 0) {
                    odometer = String.format(" %s", Formatter.getInstance().formatToDecimal(vehicle.getOdometer()));
                }
                vehicleViewHolder.txtOdometerValue.setText(odometer);

                vehicleViewHolder.txtVinValue.setText(String.format(" %s", vehicle.getVin()));
                vehicleViewHolder.txtPlateValue.setText(String.format(" %s", vehicle.getNumberPlate()));

                // Every bind resets image and folder-bar visibility, because a recycled holder
                // keeps whatever the previous row set.
                vehicleViewHolder.imgVehicleImage.setVisibility(View.INVISIBLE);
                vehicleViewHolder.imgVehicleImage1.setVisibility(View.VISIBLE);
                vehicleViewHolder.rltFolderActionBar.setVisibility(View.GONE);
                // The folder bar appears only for vehicles with a non-zero parent folder id.
                if (vehicle.getParentFolderId() != 0) {
                    vehicleViewHolder.rltFolderActionBar.setVisibility(View.VISIBLE);
                    vehicleViewHolder.txtFolderName.setText(vehicle.getParentFolderName());
                }
                // With attachments, the first one loads into imgVehicleImage and the fallback
                // image is hidden. Without any, imgVehicleImage stays invisible and the cache is
                // still called for it with a null attachment.
                if (vehicle.getAttachments().size() > 0) {
                    vehicleViewHolder.imgVehicleImage.setVisibility(View.VISIBLE);
                    vehicleViewHolder.imgVehicleImage1.setVisibility(View.GONE);
                    Attachment attachment = (Attachment) vehicle.getAttachments().get(0);
                    ImageDisplayCache.getInstance().displayImage(context, attachment, null, vehicleViewHolder.imgVehicleImage,
                            ((VehicleViewHolder) holder).simpleProgress, RecordType.VEHICLE, 0.3f);
                } else {
                    ImageDisplayCache.getInstance().displayImage(context, null, null, vehicleViewHolder.imgVehicleImage,
                            ((VehicleViewHolder) holder).simpleProgress, RecordType.VEHICLE, 0.3f);
                }
                // Badges use INVISIBLE rather than GONE when zero, so they keep their space in the
                // row.
                if (vehicle.getReminderBadge() != 0) {
                    vehicleViewHolder.txtBadgeCount.setVisibility(View.VISIBLE);
                    vehicleViewHolder.txtBadgeCount.setText(String.format("%s", vehicle.getReminderBadge()));
                } else {
                    vehicleViewHolder.txtBadgeCount.setVisibility(View.INVISIBLE);
                }
                if (vehicle.getWorkOrderBadge() != 0) {
                    vehicleViewHolder.txtBadgeCountWorkOrder.setVisibility(View.VISIBLE);
                    vehicleViewHolder.txtBadgeCountWorkOrder.setText(String.format("%s", vehicle.getWorkOrderBadge()));
                } else {
                    vehicleViewHolder.txtBadgeCountWorkOrder.setVisibility(View.INVISIBLE);
                }
                // The label follows the distance unit: a unit named Hours, in any letter case,
                // gets the hours label, and anything else gets the odometer label.
                if ("Hours".equalsIgnoreCase(vehicle.getDistanceUnit().name)) {
                    vehicleViewHolder.txtOdometer.setText(context.getResources().getString(R.string.hours_with_colon));
                } else {
                    vehicleViewHolder.txtOdometer.setText(context.getResources().getString(R.string.odometer_with_colon));
                }
                // Setting a click listener makes the folder bar clickable, so taps on it are
                // consumed there and do not reach the row's click listener.
                vehicleViewHolder.rltFolderActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                // Keeps selectedId in step with the checkbox: checking adds the tagged id once,
                // and unchecking removes it. The id is read from the tag, so a rebound holder
                // reports its current vehicle.
                vehicleViewHolder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    String tag = (String) vehicleViewHolder.checkBox.getTag();
                    if (b) {
                        if (!selectedId.contains(tag))
                            selectedId.add(tag);
                    } else
                        selectedId.remove(tag);
                });
            }
        } catch (Throwable e) {
            // Any failure while filling the row is printed and swallowed, which leaves the row
            // partly filled. The tap and long-press handlers below are still attached.
            e.printStackTrace();
        }
        // Returning false leaves the long press unconsumed, so on release the row's click listener
        // runs as well.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longPressListener != null) {
                    longPressListener.onRecyclerLongItemViewClicked(mRecyclerView, position, view);
                }
                return false;
            }
        });
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRecyclerItemRowClicked(mRecyclerView, position);
                }
            }
        });
    }

    // Define a view holder to store references to the subviews in a list item
    public static class VehicleViewHolder extends RecyclerView.ViewHolder {
        // Store references to the subviews
        private final TextView txtVehicleName;
        private final CheckBox checkBox;
        private final CardView cardView;
        private final TextView txtBadgeCount, txtBadgeCountWorkOrder, txtYearMakeModel;
        private final TextView txtOdometer, txtOdometerValue, txtVin, txtPlate, txtVinValue;
        private final TextView txtFolderName, txtPlateValue;
        private final ImageView imgVehicleImage, imgVehicleImage1, imgRightArrow;
        private final ProgressBar simpleProgress;
        private final RelativeLayout rltDetailsContainer;
        private final RelativeLayout rltFolderActionBar;


        /**
         * Looks up each subview once per inflated row and applies fonts: semi-bold for the vehicle
         * name and regular for most other labels.
         */
        public VehicleViewHolder(View itemView) {
            super(itemView);
            // Assign a reference to the subviews by finding them in the list item layout
            txtVehicleName = itemView.findViewById(R.id.txtVehicleName);
            checkBox = itemView.findViewById(R.id.checkBox);
            cardView = itemView.findViewById(R.id.card_view);

            txtBadgeCount = itemView.findViewById(R.id.txtBadgeCount);
            txtBadgeCountWorkOrder = itemView.findViewById(R.id.txtBadgeCountWorkOrder);

            txtYearMakeModel = itemView.findViewById(R.id.txtYearMakeModel);
            txtOdometer = itemView.findViewById(R.id.txtOdometer);
            txtOdometerValue = itemView.findViewById(R.id.txtOdometerValue);
            txtVin = itemView.findViewById(R.id.txtVin);
            txtPlate = itemView.findViewById(R.id.txtPlate);
            txtVinValue = itemView.findViewById(R.id.txtVinValue);
            txtFolderName = itemView.findViewById(R.id.txtFolderName);
            txtPlateValue = itemView.findViewById(R.id.txtPlateValue);

            imgVehicleImage = itemView.findViewById(R.id.imgVehicleImage);
            imgVehicleImage1 = itemView.findViewById(R.id.imgVehicleImage1);
            imgRightArrow = itemView.findViewById(R.id.imgRightArrow);
            simpleProgress = itemView.findViewById(R.id.simpleProgress);

            rltDetailsContainer = itemView.findViewById(R.id.rltDetailsContainer);
            rltFolderActionBar = itemView.findViewById(R.id.rltFolderActionBar);

            Typeface typeface = Utility.getMyriadProRegular(itemView.getContext());
            txtVehicleName.setTypeface(Utility.getMyriadSemiBold(itemView.getContext()));
            txtYearMakeModel.setTypeface(typeface);
            txtOdometer.setTypeface(typeface);
            txtOdometerValue.setTypeface(typeface);
            txtPlateValue.setTypeface(typeface);
            txtVin.setTypeface(typeface);
            txtFolderName.setTypeface(typeface);
            txtBadgeCount.setTypeface(typeface);
            txtBadgeCountWorkOrder.setTypeface(typeface);
        }
    }

    @Override
    public int getItemCount() {
        // Counts shown rows, so the list size follows the current filter.
        return filteredVehicle.size();
    }

    /**
     * Lower-cases and trims the query, then rebuilds the shown rows from allVehicle. An empty
     * query restores every vehicle; otherwise a vehicle stays if its VIN, plate, display name,
     * year/make/model or odometer contains the query. For example, " ABC " becomes "abc" and keeps
     * a plate "ABC-123". The odometer is matched in its plain String.valueOf form, so "125" keeps
     * 12500. selectedId is not touched, so checked ids survive filtering.
     */
    public void filter(String text) {
        text = text.toLowerCase().trim();
        filteredVehicle.clear();

        if (text.isEmpty()) {
            filteredVehicle.addAll(allVehicle);
        } else {
            for (Vehicle vehicle : allVehicle) {
                String displayName = vehicle.getDisplayName().toLowerCase();
                String yearModelName = vehicle.getYearMakeModel().toLowerCase();
                String odometer = String.valueOf(vehicle.getOdometer());
                String numPlate = String.valueOf(vehicle.getNumberPlate()).toLowerCase();
                String vin = String.valueOf(vehicle.getVin()).toLowerCase();
                if (vin.contains(text) || numPlate.contains(text) || displayName.contains(text) || yearModelName.contains(text) || odometer.contains(text)) {
                    filteredVehicle.add(vehicle);
                }
            }
        }
        // Redraws every row, since any number of rows may have come or gone.
        notifyDataSetChanged();
    }
}
