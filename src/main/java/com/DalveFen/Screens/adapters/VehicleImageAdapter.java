/*
 * Displays vehicle image attachments in a list, setting each row's ImageView directly from the
 * attachment's URI. The constructor keeps the caller's list itself, so edits the caller makes to
 * it appear here once the adapter is notified.
 */
package com.DalveFen.Screens.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.DalveFen.Screens.R;
import com.DalveFen.Screens.models.Attachment;

import java.util.ArrayList;

public class VehicleImageAdapter extends RecyclerView.Adapter<VehicleImageAdapter.VehicleImageAdapterView> {

    @NonNull
    @Override
    public VehicleImageAdapterView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_details_recycler_layout, parent, false);
        return new VehicleImageAdapterView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleImageAdapterView holder, int position) {

        if (vehicleImage.size()!=0) {
            Attachment attachment = vehicleImage.get(position);
            // ImageView.setImageURI decodes the image on the calling thread, which during binding
            // is the UI thread.
            holder.imgVehicleImag.setImageURI(attachment.getUri());
        }

    }

    @Override
    public int getItemCount() {
        return vehicleImage.size();
    }

    /**
     * Held by reference, not copied; its size is the row count.
     */
    private final ArrayList<Attachment> vehicleImage;
    private final Context context;

    public VehicleImageAdapter(ArrayList<Attachment> vehicleImage, Context context) {
        this.vehicleImage = vehicleImage;
        this.context = context;
    }



    /**
     * Holds the single image view of each row, looked up once when the holder is created.
     */
    public class VehicleImageAdapterView extends RecyclerView.ViewHolder {

        public ImageView imgVehicleImag;
        
        public VehicleImageAdapterView(@NonNull View itemView) {
            super(itemView);
            imgVehicleImag = itemView.findViewById(R.id.vehicleImage);
        }

    }

}
