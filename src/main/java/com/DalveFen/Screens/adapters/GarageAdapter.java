/*
 * Shows the children of a VehicleFile in a RecyclerView as two kinds of row: folders (view type 0,
 * cell_folder) and vehicles (view type 1, cell_garage). getItemViewType checks isFolder on each
 * child, and onCreateViewHolder inflates the matching layout for that type. onBindViewHolder tests
 * which holder it was given and fills either the folder's name, badges and vehicle count, or the
 * vehicle's name, details, image and badges. The RecyclerView reference is kept only between
 * attach and detach and is passed, with the row position, to the tap and long-press listeners. The
 * children are read from the VehicleFile on every call, so its changes show once the adapter is
 * notified.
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
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.VehicleFile;
import com.DalveFen.Screens.support.Formatter;
import com.DalveFen.Screens.support.ImageDisplayCache;
import com.DalveFen.Screens.support.Utility;

/*
 * Display Vehicle and folders in RecyclerView
 */
public class GarageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives plain taps on any row; read at tap time, so it can be set or replaced after rows
     * are bound.
     */
    private OnItemClickedListener listener;
    /**
     * Receives long presses on any row, also read at the moment of the press.
     */
    private OnItemClickedListener longPressListener;
    /**
     * Non-null only while attached; listeners fired after detach receive null as the RecyclerView
     * argument.
     */
    private RecyclerView mRecyclerView;
    /**
     * Its getChildrens list is the data source for count, view type and binding; each element is
     * cast to VehicleFile where it is used.
     */
    private final VehicleFile vehicleFile;

    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.listener = listener;
    }

    public void setOnLongPress(OnItemClickedListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    /*
     *Fill all Vehicles or folders in a list
     */
    public GarageAdapter(VehicleFile vehicleFile) {
        this.vehicleFile = vehicleFile;
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The view types 0 and 1 must match those returned by getItemViewType; any other value
        // leaves the holder null and returns it.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_folder, parent, false);
            viewHolder = new GarageAdapter.FolderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_garage, parent, false);
            viewHolder = new GarageAdapter.VehicleViewHolder(v);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // The binding position is captured once and used for the child lookup, the row shading and
        // both listeners.
        final int position = viewHolder.getBindingAdapterPosition();
        final Context context = viewHolder.itemView.getContext();

        // A negative position, such as RecyclerView.NO_POSITION, skips the whole bind, including
        // setting the listeners.
        if (position >= 0 && position <= vehicleFile.getChildrens().size()) {
            if (viewHolder != null) {
                // Any Throwable thrown while filling the row is printed and swallowed, and the
                // code goes on to attach the listeners below.
                try {
                    // Folder rows read getFolder from this child and vehicle rows read getVehicle,
                    // so the holder type chosen through getItemViewType decides which one is used.
                    VehicleFile model = (VehicleFile) vehicleFile.getChildrens().get(position);

                    if (viewHolder instanceof GarageAdapter.FolderViewHolder) {
                        final GarageAdapter.FolderViewHolder folderViewHolder = (GarageAdapter.FolderViewHolder) viewHolder;
                        final Folder folder = model.getFolder();

                        //Background row
                        if (position % 2 == 0) {
                            ((GarageAdapter.FolderViewHolder) viewHolder).rltDetailsContainer.setBackgroundColor(0xffe4e4e4);
                        } else {
                            ((GarageAdapter.FolderViewHolder) viewHolder).rltDetailsContainer.setBackgroundColor(0xffffffff);
                        }

                        //Folder Name
                        folderViewHolder.txtFolderName.setText(folder.getFolderName());

                        //Folder badge
                        int reminderBadgeCount = model.getTotalNumberOfReminderBadge();
                        int workOrderBadgeCount = model.getTotalNumberOfWorkOrderBadge();

                        // Both badges are made visible first because a recycled holder may have
                        // hidden them on its previous bind.
                        folderViewHolder.txtBadgeCount.setVisibility(View.VISIBLE);
                        folderViewHolder.txtBadgeCountWorkOrder.setVisibility(View.VISIBLE);

                        // A count of zero or below hides the badge with INVISIBLE, which keeps its
                        // space in the layout.
                        if (reminderBadgeCount > 0) {
                            folderViewHolder.txtBadgeCount.setText("" + reminderBadgeCount);
                        } else {
                            folderViewHolder.txtBadgeCount.setVisibility(View.INVISIBLE);
                        }

                        if (workOrderBadgeCount > 0) {
                            folderViewHolder.txtBadgeCountWorkOrder.setText("" + workOrderBadgeCount);
                        } else {
                            folderViewHolder.txtBadgeCountWorkOrder.setVisibility(View.INVISIBLE);
                        }

                        // One vehicle uses the singular string and more than one the plural, e.g.
                        // 3 gives "3 " followed by the plural text; zero hides the count.
                        if (model.getChildVehicleCount() == 1) {
                            folderViewHolder.txtVehicleCount.setVisibility(View.VISIBLE);
                            folderViewHolder.txtVehicleCount.setText(String.format("%s " +
                                    context.getString(R.string.vehicle_01), model.getChildVehicleCount()));
                        } else if (model.getChildVehicleCount() > 1) {
                            folderViewHolder.txtVehicleCount.setVisibility(View.VISIBLE);
                            folderViewHolder.txtVehicleCount.setText(String.format("%s " +
                                    context.getString(R.string.vehicles_01), model.getChildVehicleCount()));
                        } else {
                            folderViewHolder.txtVehicleCount.setVisibility(View.INVISIBLE);
                        }
                    } else if (viewHolder instanceof GarageAdapter.VehicleViewHolder) {
                        VehicleViewHolder holder = (VehicleViewHolder) viewHolder;
                        final Vehicle vehicle = model.getVehicle();

                        //Background row
                        if (position % 2 == 0) {
                            ((GarageAdapter.VehicleViewHolder) viewHolder).rltDetailsContainer.setBackgroundColor(Color.parseColor("#e9e9e9"));
                        } else {
                            ((GarageAdapter.VehicleViewHolder) viewHolder).rltDetailsContainer.setBackgroundColor(0xffffffff);
                        }

                        //Vehicle Name
                        holder.txtVehicleName.setText(vehicle.getDisplayName());

                        //Vehicle Year Make and Model
                        String yearMakeModel = vehicle.getYearMakeModel();
                        // The line is shown only when it is non-empty and differs from the display
                        // name, so the same text never appears twice; GONE removes its space.
                        if (!TextUtils.isEmpty(yearMakeModel) && !TextUtils.equals(yearMakeModel, vehicle.getDisplayName())) {
                            holder.txtYearMakeModel.setVisibility(View.VISIBLE);
                            holder.txtYearMakeModel.setText(yearMakeModel);
                        } else {
                            holder.txtYearMakeModel.setVisibility(View.GONE);
                        }

                        // Odometer value
                        String odometerValue = "";
                        // An odometer of zero leaves the value text empty instead of showing 0.
                        if (vehicle.getOdometer() != 0) {
                            String formatToDecimal = Formatter.getInstance().formatToDecimal(vehicle.getOdometer());
                            odometerValue = String.format(" %s", formatToDecimal);
                        }
                        holder.txtOdometerValue.setText(odometerValue);

                        // Vehicle id number value
                        String vinNumeber = String.format(" %s", vehicle.getVin());
                        holder.txtVinValue.setText(vinNumeber);

                        // Vehicle plate number value
                        String plateValue = String.format(" %s", vehicle.getNumberPlate());
                        holder.txtPlateValue.setText(plateValue);

                        // The reset shows the placeholder image view and hides the photo view; the
                        // attachment check below swaps them when the vehicle has a picture.
                        holder.imgVehicleImage.setVisibility(View.INVISIBLE);
                        holder.imgVehicleImage1.setVisibility(View.VISIBLE);

                        // folder container
                        holder.rltFolderActionBar.setVisibility(View.GONE);
                        // A parent folder id of 0 means the vehicle is not in a folder, so the
                        // folder bar stays hidden.
                        if (vehicle.getParentFolderId() != 0L) {
                            holder.rltFolderActionBar.setVisibility(View.VISIBLE);
                            holder.txtFolderName.setText(vehicle.getParentFolderName());
                        }

                        // Show vehicle image.
                        if (vehicle.getAttachments().size() > 0) {
                            holder.imgVehicleImage.setVisibility(View.VISIBLE);
                            holder.imgVehicleImage1.setVisibility(View.GONE);

                            Attachment attachment = (Attachment) vehicle.getAttachments().get(0);
                            ImageDisplayCache.getInstance().displayImage(context, attachment, null, holder.imgVehicleImage, ((VehicleViewHolder) viewHolder).simpleProgress, RecordType.VEHICLE, 0.3f);
                        } else {
                            ImageDisplayCache.getInstance().displayImage(context, null, null, holder.imgVehicleImage, ((VehicleViewHolder) viewHolder).simpleProgress, RecordType.VEHICLE, 0.3f);
                        }


                        // Reminder badge count.
                        if (vehicle.getReminderBadge() != 0) {
                            holder.txtBadgeCount.setVisibility(View.VISIBLE);
                            holder.txtBadgeCount.setText(String.format("%s", vehicle.getReminderBadge()));
                        } else {
                            holder.txtBadgeCount.setVisibility(View.INVISIBLE);
                        }

                        // Work order badge count.
                        if (vehicle.getWorkOrderBadge() != 0) {
                            holder.txtBadgeCountWorkOrder.setVisibility(View.VISIBLE);
                            holder.txtBadgeCountWorkOrder.setText(String.format("%s", vehicle.getWorkOrderBadge()));
                        } else {
                            holder.txtBadgeCountWorkOrder.setVisibility(View.INVISIBLE);
                        }

                        // Distance unit.
                        if ("Hours".equalsIgnoreCase(vehicle.getDistanceUnit().name)){
                            holder.txtOdometer.setText(context.getResources().getString(R.string.hours_with_colon));
                        }else {
                            holder.txtOdometer.setText(context.getResources().getString(R.string.odometer_with_colon));
                        }

                        // Set up click
                        holder.rltFolderActionBar.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Set outside the try, so rows that failed to fill still respond. Returning false
                // leaves the long click unconsumed after the listener runs.
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        if (GarageAdapter.this.longPressListener != null) {
                            GarageAdapter.this.longPressListener.onRecyclerLongItemViewClicked(GarageAdapter.this.mRecyclerView, position, view);
                        }

                        return false;
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (GarageAdapter.this.listener != null) {
                            GarageAdapter.this.listener.onRecyclerItemRowClicked(GarageAdapter.this.mRecyclerView, position);
                        }

                    }
                });
            }
        }
    }

    /**
     * Read live from the VehicleFile, so the count tracks its children without any cached copy.
     */
    public int getItemCount() {
        return this.vehicleFile.getChildrens().size();
    }

    public int getItemViewType(int position) {
        // Must stay in step with the types handled in onCreateViewHolder: folders map to 0 and
        // every other child maps to 1.
        return ((VehicleFile) this.vehicleFile.getChildrens().get(position)).isFolder() ? 0 : 1;
    }

    /**
     * Holds the views of a vehicle row, found once per inflated cell_garage layout. The
     * constructor applies the semibold typeface to the name and the regular one to the detail and
     * badge texts.
     */
    public static class VehicleViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtVehicleName;
        private final TextView txtBadgeCount;
        private final TextView txtBadgeCountWorkOrder;
        private final TextView txtYearMakeModel;
        private final TextView txtOdometer;
        private final TextView txtOdometerValue;
        private final TextView txtVin;
        private final TextView txtPlate;
        private final TextView txtVinValue;
        private final TextView txtFolderName;
        private final TextView txtPlateValue;


        private final ImageView imgVehicleImage;
        private final ImageView imgVehicleImage1;
        private final RelativeLayout rltDetailsContainer;
        private final RelativeLayout rltFolderActionBar;
        private final ProgressBar simpleProgress;
        private final CardView cardView;
        private final ImageView imgRightArrow;

        public VehicleViewHolder(View itemView) {
            super(itemView);

            txtVehicleName = itemView.findViewById(R.id.txtVehicleName);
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

            Context context = itemView.getContext();
            Typeface myriadRegular = Utility.getMyriadProRegular(context);
            Typeface myriadSemiBold = Utility.getMyriadSemiBold(context);
            txtVehicleName.setTypeface(myriadSemiBold);
            txtYearMakeModel.setTypeface(myriadRegular);
            txtOdometer.setTypeface(myriadRegular);
            txtOdometerValue.setTypeface(myriadRegular);
            txtPlateValue.setTypeface(myriadRegular);
            txtVin.setTypeface(myriadRegular);
            txtFolderName.setTypeface(myriadRegular);
            txtBadgeCount.setTypeface(myriadRegular);
            txtBadgeCountWorkOrder.setTypeface(myriadRegular);
        }
    }

    /**
     * Holds the views of a folder row from cell_folder, with the semibold typeface on the folder
     * name and the regular one on the count and badges.
     */
    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtFolderName;
        private final TextView txtVehicleCount;
        private final RelativeLayout rltDetailsContainer;
        private final TextView txtBadgeCount;
        private final TextView txtBadgeCountWorkOrder;

        FolderViewHolder(View itemView) {
            super(itemView);
            this.txtFolderName = itemView.findViewById(R.id.txtFolderName);
            this.txtVehicleCount = itemView.findViewById(R.id.txtVehicleCount);
            this.rltDetailsContainer = itemView.findViewById(R.id.rltDetailsContainer);
            this.txtBadgeCount = itemView.findViewById(R.id.txtBadgeCount);
            this.txtBadgeCountWorkOrder = itemView.findViewById(R.id.txtBadgeCountWorkOrder);

            Typeface myriadSemiBold = Utility.getMyriadSemiBold(itemView.getContext());
            Typeface myriadRegular = Utility.getMyriadProRegular(itemView.getContext());
            this.txtFolderName.setTypeface(myriadSemiBold);
            this.txtVehicleCount.setTypeface(myriadRegular);
            this.txtBadgeCount.setTypeface(myriadRegular);
            this.txtBadgeCountWorkOrder.setTypeface(myriadRegular);
        }
    }
}
