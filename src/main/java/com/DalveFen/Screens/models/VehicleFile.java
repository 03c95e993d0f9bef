/*
 * Models one node of a vehicle tree that holds either a folder or a vehicle, along with its child
 * nodes and two badge counters, and lets a whole tree be passed between Android components as a
 * Parcelable. A node counts as a folder exactly when its vehicle is null. Parceling writes the
 * folder, then the vehicle as a Serializable, then three ints, then the child list. The Parcel
 * constructor reads them back in that same order and rebuilds the children recursively through
 * CREATOR.
 */
package com.DalveFen.Screens.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VehicleFile implements Parcelable {

    private Folder folder;
    private Vehicle vehicle;
    /**
     * Stored as given and never recomputed from childrens, so it can differ from countVehicle().
     */
    private int childVehicleCount;
    /**
     * Never null: the constructors and setChildrens copy elements into this list rather than
     * adopting the caller's list. Later changes to the passed list therefore don't reach this
     * node, but getChildrens returns this live list itself.
     */
    private List<VehicleFile> childrens = new ArrayList<>();
    private int totalNumberOfReminderBadge;
    private int totalNumberOfWorkOrderBadge;

    public static final Creator<VehicleFile> CREATOR = new Creator<VehicleFile>() {
        @Override
        public VehicleFile createFromParcel(Parcel in) {
            return new VehicleFile(in);
        }

        @Override
        public VehicleFile[] newArray(int size) {
            return new VehicleFile[size];
        }
    };

    /**
     * Reads must follow the exact order used in writeToParcel; swapping any two misaligns every
     * later field. readList rebuilds each child through CREATOR, using this class's loader.
     */
    protected VehicleFile(Parcel in) {
        folder = in.readParcelable(Folder.class.getClassLoader());
        vehicle = (Vehicle) in.readSerializable();
        childVehicleCount = in.readInt();
        totalNumberOfReminderBadge = in.readInt();
        totalNumberOfWorkOrderBadge = in.readInt();
        childrens = new ArrayList<>();
        in.readList(childrens, VehicleFile.class.getClassLoader());
    }

    public VehicleFile() {
    }

    public VehicleFile(Folder folder) {
        this.folder = folder;
    }

    public VehicleFile(Folder folder, Vehicle vehicle, int childCount, List<VehicleFile> childrens) {
        this.folder = folder;
        this.vehicle = vehicle;
        this.childVehicleCount = childCount;

        if (childrens != null) {
            this.childrens.addAll(childrens);
        }
    }

    public void addVehicleFile(VehicleFile folder) {
        this.childrens.add(folder);
    }

    public void addVehicleFiles(List<VehicleFile> folders) {
        this.childrens.addAll(folders);
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getChildVehicleCount() {
        return childVehicleCount;
    }

    public void setChildVehicleCount(int childVehicleCount) {
        this.childVehicleCount = childVehicleCount;
    }

    public List<VehicleFile> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<VehicleFile> childrens) {
        this.childrens.clear();
        if (childrens != null) {
            this.childrens.addAll(childrens);
        }
    }

    public boolean isFolder() {
        return vehicle == null ? true : false;
    }

    /**
     * Counts direct children only, not grandchildren. For children [vehicle, folder, vehicle] it
     * returns 2, whatever the inner folder holds.
     */
    public int countVehicle() {
        int count = 0;
        for (VehicleFile vehicleFile : childrens) {
            if (!vehicleFile.isFolder()) {
                count++;
            }
        }

        return count;
    }

    public int getTotalNumberOfReminderBadge() {
        return totalNumberOfReminderBadge;
    }

    public void setTotalNumberOfReminderBadge(int totalNumberOfReminderBadge) {
        this.totalNumberOfReminderBadge = totalNumberOfReminderBadge;
    }

    public int getTotalNumberOfWorkOrderBadge() {
        return totalNumberOfWorkOrderBadge;
    }

    public void setTotalNumberOfWorkOrderBadge(int totalNumberOfWorkOrderBadge) {
        this.totalNumberOfWorkOrderBadge = totalNumberOfWorkOrderBadge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(folder, flags);
        // The vehicle travels by Java serialization, so Vehicle must be Serializable for the cast
        // in the Parcel constructor to work.
        dest.writeSerializable(vehicle);
        dest.writeInt(childVehicleCount);
        dest.writeInt(totalNumberOfReminderBadge);
        dest.writeInt(totalNumberOfWorkOrderBadge);
        dest.writeList(childrens);
    }
}
