/*
 * Holds one vehicle record: identity, descriptive text, odometer figures, units, ownership and
 * permissions, badge counts, dates, and lists of attachments, custom fields, custom sections and
 * inspection forms. getJsonObject builds the full JSON form by calling the unit, fuel-economy,
 * ownership, badge, fuel and custom-section builders below and nesting their results. The class
 * also makes display names from the nickname, year, make and model, and column-and-direction
 * ordering strings from sorting choices. deepCopy makes an independent copy by writing the object
 * through Java serialization and reading it back, so every object the record holds must be
 * serializable.
 */
package com.DalveFen.Screens.models;

import android.text.TextUtils;

import com.DalveFen.Screens.CopyException;
import com.DalveFen.Screens.enums.FuelEconomyType;
import com.DalveFen.Screens.enums.OwnershipType;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.enums.TransferStatus;
import com.DalveFen.Screens.enums.VehicleStatus;
import com.DalveFen.Screens.interfaces.RecordData;
import com.DalveFen.Screens.support.Constants;
import com.DalveFen.Screens.support.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vehicle implements Serializable, RecordData {
    /**
     * The four lists start empty, but the full constructor and the setters store the caller's list
     * reference as-is, so after construction they may share that list or hold null.
     */
    private List<Attachment> attachments = new ArrayList<>();
    private List<CustomField> customFields = new ArrayList<>();
    private List<CustomSections> customSections = new ArrayList<>();
    private List<InspectionsFormDetails> inspectionFormDetails = new ArrayList<>();

    private long id;
    private long vehicleId;
    private String nickName;
    /**
     * Defaults to an empty string rather than null, and no constructor takes it, so getJsonObject
     * writes "" until the setter is called.
     */
    private String vehicleCustomStatusId = "";
    private String type;
    private String make;
    private String model;
    private String trim;
    private String numberPlate;
    private String vin;
    private int year;
    private double odometer;
    private double yearlyMileage;
    /**
     * These defaults hold only for the two-argument constructor; the full constructor overwrites
     * them with whatever it is passed, including null.
     */
    private VehicleStatus vehicleStatus = VehicleStatus.LOCKED;
    private Unit distanceUnit;
    private Unit fuelUnit;
    private FuelEconomyType fuelEconomyType;
    private Unit currencyUnit;
    private String fuelEconomyLabel1;
    private String fuelEconomyLabel2;
    private OwnershipType ownershipType = OwnershipType.SELF;
    private String ownerEmail;
    private long ownerUserId;
    private Permission permission = new Permission();
    private String vinliId;
    private String vinliVehicleName;
    private int reminderBadge;
    private int scheduleBadge;
    private int workOrderBadge;
    private int totalDocuments;
    private int totalImages;
    private double averageEconomy;
    private double totalSpendOnFuel;
    private Date addedDate;
    private Date updatedDate;
    private Date lastMileageUpdate;
    /**
     * A parent folder id of 0 with an empty name is the starting state when no folder has been
     * set.
     */
    private long parentFolderId = 0;
    private String parentFolderName = "";
    private String assignTo;

    private TransferStatus transferStatus = TransferStatus.NONE;
    /**
     * Not a constructor parameter and not written by getJsonObject; it only changes through
     * setOdometerUpdate.
     */
    private boolean isOdometerUpdate = false;

    /**
     * Sets only the two ids; every other field keeps its declared default or Java's zero, false or
     * null, so display and JSON output will show empty values until the setters are used.
     */
    public Vehicle(long vehicleId, long ownerUserId) {
        this.vehicleId = vehicleId;
        this.ownerUserId = ownerUserId;
    }


    public Vehicle(TransferStatus transferStatus, long id, long vehicleId, String nickName, String type, String make, String model, String trim, String numberPlate, String vin, int year, double odometer, double yearlyMileage, List<Attachment> attachments, List<CustomField> customFields, VehicleStatus vehicleStatus, Unit distanceUnit, Unit fuelUnit, FuelEconomyType fuelEconomyType, Unit currencyUnit, String fuelEconomyLabel1, String fuelEconomyLabel2, OwnershipType ownershipType, String ownerEmail, long ownerUserId, Permission permission, String vinliId, String vinliVehicleName, int reminderBadge, int scheduleBadge, int workOrderBadge, int totalDocuments, int totalImages, double averageEconomy, double totalSpendOnFuel, Date lastMileageUpdate, Date addedDate, Date updatedDate, List<CustomSections> customSections, List<InspectionsFormDetails> inspectionFormDetails, long parentFolderId, String parentFolderName, String assignTo) {
        /** Constructor to build vehicle model instance data */

        this.customSections = customSections;
        // Each argument is stored directly with no null checks or copying; vehicleCustomStatusId
        // and isOdometerUpdate are not parameters and keep their declared defaults.
        this.id = id;
        this.transferStatus = transferStatus;
        this.vehicleId = vehicleId;
        this.nickName = nickName;
        this.type = type;
        this.make = make;
        this.model = model;
        this.trim = trim;
        this.numberPlate = numberPlate;
        this.vin = vin;
        this.year = year;
        this.odometer = odometer;
        this.yearlyMileage = yearlyMileage;
        this.attachments = attachments;
        this.customFields = customFields;
        this.vehicleStatus = vehicleStatus;
        this.distanceUnit = distanceUnit;
        this.fuelUnit = fuelUnit;
        this.fuelEconomyType = fuelEconomyType;
        this.currencyUnit = currencyUnit;
        this.fuelEconomyLabel1 = fuelEconomyLabel1;
        this.fuelEconomyLabel2 = fuelEconomyLabel2;
        this.ownershipType = ownershipType;
        this.ownerEmail = ownerEmail;
        this.ownerUserId = ownerUserId;
        this.permission = permission;
        this.vinliId = vinliId;
        this.vinliVehicleName = vinliVehicleName;
        this.reminderBadge = reminderBadge;
        this.scheduleBadge = scheduleBadge;
        this.totalDocuments = totalDocuments;
        this.totalImages = totalImages;
        this.averageEconomy = averageEconomy;
        this.totalSpendOnFuel = totalSpendOnFuel;
        this.addedDate = addedDate;
        this.updatedDate = updatedDate;
        this.inspectionFormDetails = inspectionFormDetails;
        this.parentFolderName = parentFolderName;
        this.parentFolderId = parentFolderId;
        this.assignTo = assignTo;
        this.workOrderBadge = workOrderBadge;
        this.lastMileageUpdate = lastMileageUpdate;
    }

    public TransferStatus getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(TransferStatus transferStatus) {
        this.transferStatus = transferStatus;
    }


    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public String getVehicleCustomStatusId() {
        return vehicleCustomStatusId;
    }

    public void setVehicleCustomStatusId(String vehicleCustomStatusId) {
        this.vehicleCustomStatusId = vehicleCustomStatusId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public void setNumberPlate(String numberPlate) {
        this.numberPlate = numberPlate;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public void setYearlyMileage(double yearlyMileage) {
        this.yearlyMileage = yearlyMileage;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public void setVehicleStatus(VehicleStatus vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public void setDistanceUnit(Unit distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setFuelUnit(Unit fuelUnit) {
        this.fuelUnit = fuelUnit;
    }

    public void setFuelEconomyType(FuelEconomyType fuelEconomyType) {
        this.fuelEconomyType = fuelEconomyType;
    }

    public void setCurrencyUnit(Unit currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public void setOwnershipType(OwnershipType ownershipType) {
        this.ownershipType = ownershipType;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public void setVinliId(String vinliId) {
        this.vinliId = vinliId;
    }

    public void setVinliVehicleName(String vinliVehicleName) {
        this.vinliVehicleName = vinliVehicleName;
    }

    public void setReminderBadge(int reminderBadge) {
        this.reminderBadge = reminderBadge;
    }

    public void setScheduleBadge(int scheduleBadge) {
        this.scheduleBadge = scheduleBadge;
    }

    public void setTotalDocuments(int totalDocuments) {
        this.totalDocuments = totalDocuments;
    }

    public void setTotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

    public void setAverageEconomy(double averageEconomy) {
        this.averageEconomy = averageEconomy;
    }

    public void setTotalSpendOnFuel(double totalSpendOnFuel) {
        this.totalSpendOnFuel = totalSpendOnFuel;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public long getId() {
        return id;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getType() {
        return type;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getTrim() {
        return trim;
    }

    public String getNumberPlate() {
        return numberPlate;
    }

    public String getVin() {
        return vin;
    }

    public String getAssignTo() {
        return assignTo;
    }

    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }

    public int getYear() {
        return year;
    }

    public double getOdometer() {
        return odometer;
    }

    public double getYearlyMileage() {
        return yearlyMileage;
    }

    /**
     * Lazily replaces a null list with a new empty one, so callers of this getter always receive a
     * non-null list that is also the one the record keeps.
     */
    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        return attachments;
    }


    /**
     * Joins each attachment's cloud id with ", " between items and none after the last; for ids
     * 11, 12 and 13 the result is "11, 12, 13", and an empty list gives "". It reads the field
     * directly rather than through getAttachments.
     */
    public String getCommaSeparatedIdsForAttachment() {
        StringBuilder idString = new StringBuilder();
        for (int i = 0; i < attachments.size(); i++) {
            idString.append(attachments.get(i).getCloudId());
            if (i < attachments.size() - 1) {
                idString.append(", ");
            }
        }
        return idString.toString();
    }

    /**
     * Copies the given elements into the list already held instead of replacing the reference, so
     * later changes to the argument list do not reach this record.
     */
    public void setAttachments(List<Attachment> expenseAttachments) {
        attachments.clear();
        attachments.addAll(expenseAttachments);
    }


    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public VehicleStatus getVehicleStatus() {
        return vehicleStatus;
    }

    /**
     * When no unit is set, the unit getters return defaults from Constants, so JSON output and
     * callers always get a unit even if the field is null.
     */
    public Unit getDistanceUnit() {
        return distanceUnit == null ? Constants.DEFAULT_DISTANCE_UNIT : distanceUnit;
    }

    public Unit getFuelUnit() {
        return fuelUnit == null ? Constants.DEFAULT_FUEL_UNIT : fuelUnit;
    }

    public FuelEconomyType getFuelEconomyType() {
        // A missing economy type is treated as distance per volume, and getFuelEconomyJsonObject
        // writes this resolved value.
        return fuelEconomyType == null ? FuelEconomyType.DISTANCE_PER_VOLUME : fuelEconomyType;
    }

    public Unit getCurrencyUnit() {
        return currencyUnit == null ? Constants.DEFAULT_CURRENCY_UNIT : currencyUnit;
    }

    public boolean isOdometerUpdate() {
        return isOdometerUpdate;
    }

    public void setOdometerUpdate(boolean odometerUpdate) {
        isOdometerUpdate = odometerUpdate;
    }

    public OwnershipType getOwnershipType() {
        return ownershipType;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public Permission getPermission() {
        return permission;
    }

    public String getVinliId() {
        return vinliId;
    }

    public String getVinliVehicleName() {
        return vinliVehicleName;
    }

    public int getReminderBadge() {
        return reminderBadge;
    }

    public int getScheduleBadge() {
        return scheduleBadge;
    }

    public int getTotalDocuments() {
        return totalDocuments;
    }

    public int getTotalImages() {
        return totalImages;
    }

    public double getAverageEconomy() {
        return averageEconomy;
    }

    public double getTotalSpendOnFuel() {
        return totalSpendOnFuel;
    }

    public String getFuelEconomyLabel1() {
        return fuelEconomyLabel1;
    }

    public String getFuelEconomyLabel2() {
        return fuelEconomyLabel2;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public Date getLastMileageUpdate() {
        return lastMileageUpdate;
    }

    public void setLastMileageUpdate(Date lastMileageUpdate) {
        this.lastMileageUpdate = lastMileageUpdate;
    }

    public void setCustomSections(List<CustomSections> customSections) {
        this.customSections = customSections;
    }

    public int getWorkOrderBadge() {
        return workOrderBadge;
    }

    public void setWorkOrderBadge(int workOrderBadge) {
        this.workOrderBadge = workOrderBadge;
    }

    public List<CustomSections> getCustomSectionList() {
        return customSections;
    }

    /**
     * A non-empty nickname wins; otherwise the year is put in front of make and model only when it
     * is non-zero. For nickname "", year 2018, make "Ford", model "Focus" the result is "2018 Ford
     * Focus", and with year 0 it is "Ford Focus". A null make or model is concatenated as the text
     * "null".
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(nickName)) {
            if (year == 0) {
                return make + " " + model;
            } else {
                return year + " " + make + " " + model;
            }
        } else {
            return nickName;
        }
    }

    /**
     * Unlike getDisplayName, each part is added only when present, and trim removes the leading
     * space left when the year is 0. For year 0, make "Ford" and a null model, the string builds
     * as " Ford" and returns "Ford".
     */
    public String getYearMakeModel() {
        String displayName = "";
        if (year != 0) {
            displayName += year;
        }
        if (!TextUtils.isEmpty(make)) {
            displayName += " " + make;
        }
        if (!TextUtils.isEmpty(model)) {
            displayName += " " + model;
        }
        return displayName.trim();
    }

    //Get All Custom Fields values Separated by whitespace
    public String getCustomFieldValues() {
        // Each value is given a leading space and the final trim removes the first one, so values
        // "red" and "4WD" give "red 4WD" and an empty list gives "".
        StringBuilder fieldValues = new StringBuilder();
        for (CustomField field : customFields) {
            fieldValues.append(" ").append(field.getValue());
        }
        return fieldValues.toString().trim();
    }

    /**
     * The type must be non-null because switching on a null enum throws a NullPointerException.
     */
    public static String getFuelEconomyUnitName(String firstUnit, String secondUnit, FuelEconomyType type) {
        switch (type) {
            case DISTANCE_PER_VOLUME:
                // Only the exact pair "mi" and "gl", in any letter case, becomes "MPG"; "km" and
                // "L" give "km/L". firstUnit must be non-null here because equalsIgnoreCase is
                // called on it.
                if (firstUnit.equalsIgnoreCase("mi") && secondUnit.equalsIgnoreCase("gl")) {
                    return "MPG";
                } else {
                    return firstUnit + "/" + secondUnit;
                }
            // The volume-based types put the second unit first: "km" and "L" give "L/km" here and
            // "L/100km" for the per-100 case.
            case VOLUME_PER_DISTANCE:
                return (secondUnit + "/" + firstUnit);
            case VOLUME_PER_100DISTANCE:
                return (secondUnit + "/100" + firstUnit);
            case UK_MPG:
                return "UK MPG";
            default:
                return firstUnit + "/" + secondUnit;
        }
    }

    /**
     * The type written is the resolved one from getFuelEconomyType. With the platform org.json,
     * putting a null label removes that key, so missing labels are left out instead of written as
     * null.
     */
    public JSONObject getFuelEconomyJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", getFuelEconomyType().name());
            jsonObject.put("fuel_economy_label1", fuelEconomyLabel1);
            jsonObject.put("fuel_economy_label2", fuelEconomyLabel2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public List<InspectionsFormDetails> getInspectionFormDetails() {
        return inspectionFormDetails;
    }

    public void setInspectionFormDetails(List<InspectionsFormDetails> inspectionFormDetails) {
        this.inspectionFormDetails = inspectionFormDetails;
    }

    /**
     * Assembles the full JSON form of the record. A JSONException from any put makes the whole
     * method return null, while the helper builders it calls catch their own exceptions and return
     * partial objects. Keys are written exactly as spelled here, so any change to a key changes
     * the produced JSON.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vehicle_id", vehicleId);
            jsonObject.put("vehicle_custom_status_id", vehicleCustomStatusId);
            jsonObject.put("nick_name", nickName);
            // Dates are formatted with the same pattern, including a zone offset, for this and the
            // added and updated dates further down.
            jsonObject.put("last_ododmeter_update", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", lastMileageUpdate));
            jsonObject.put("year", year);
            jsonObject.put("make", make);
            jsonObject.put("model", model);
            jsonObject.put("type", type);
            jsonObject.put("vin", vin);
            jsonObject.put("number_plate", numberPlate);
            jsonObject.put("trim", trim);
            jsonObject.put("odometer", odometer);
            jsonObject.put("yearly_milage", yearlyMileage);
            jsonObject.put("custom_fields", CustomField.getJsonArray(customFields));
            jsonObject.put("attachments", Attachment.getJsonArray(attachments));
            jsonObject.put("vehicle_status", vehicleStatus);
            jsonObject.put("vinli_id", vinliId);
            jsonObject.put("vinli_vehicle_name", vinliVehicleName);
            JSONObject unitsJsonObject = new JSONObject();
            // Goes through the getters so the Constants defaults are written when a unit field is
            // null; each unit is nested as its own JSON object under "units".
            unitsJsonObject.put("distance_unit", getDistanceUnit().getJsonObject());
            unitsJsonObject.put("fuel_unit", getFuelUnit().getJsonObject());
            unitsJsonObject.put("currency_unit", getCurrencyUnit().getJsonObject());
            unitsJsonObject.put("fuel_economy_unit", getFuelEconomyJsonObject());
            jsonObject.put("units", unitsJsonObject);
            jsonObject.put("ownership_data", getOwnershipJsonObject());
            jsonObject.put("total_documets", totalDocuments);
            jsonObject.put("total_images", totalImages);
            jsonObject.put("badges", getBadgeJsonObject());
            jsonObject.put("fuel_economy", getFuelJsonObject());
            jsonObject.put("vehicle_added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate));
            jsonObject.put("vehicle_updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate));
            // Concatenating with "" turns the custom-sections object into its JSON text, so this
            // key holds a string containing JSON rather than a nested object, unlike the other
            // nested values.
            jsonObject.put("custom_sections", "" + getCustomSectionsObject());
            jsonObject.put("inspection", InspectionsFormDetails.getJsonArray(inspectionFormDetails));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;

    }

    /**
     * The permission flags are read from the held Permission, so permission must be non-null when
     * this runs; a null set through the setter or the full constructor leads to a
     * NullPointerException here.
     */
    public JSONObject getOwnershipJsonObject() {
        JSONObject ownerShipJsonObject = new JSONObject();
        try {
            ownerShipJsonObject.put("ownership_type", ownershipType);
            ownerShipJsonObject.put("owner_user_id", ownerUserId);
            ownerShipJsonObject.put("owner_email", ownerEmail);
            ownerShipJsonObject.put("add_authority", permission.isCanAdd());
            ownerShipJsonObject.put("edit_authority", permission.isCanEdit());
            ownerShipJsonObject.put("view_authority", permission.isCanView());
            ownerShipJsonObject.put("delete_authority", permission.isCanDelete());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ownerShipJsonObject;
    }

    /**
     * Packs the three badge counters; on a JSONException the object is returned with whatever keys
     * were already added.
     */
    public JSONObject getBadgeJsonObject() {
        JSONObject badgeJsonObject = new JSONObject();
        try {
            badgeJsonObject.put("reminder_badge", reminderBadge);
            badgeJsonObject.put("schedule_badge", scheduleBadge);
            badgeJsonObject.put("work_order_badge", workOrderBadge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return badgeJsonObject;
    }


    /**
     * Packs the average economy and total fuel spend for the "fuel_economy" key of getJsonObject.
     */
    public JSONObject getFuelJsonObject() {
        JSONObject fuelJsonObject = new JSONObject();
        try {
            fuelJsonObject.put("average_economy", averageEconomy);
            fuelJsonObject.put("total_spend", totalSpendOnFuel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fuelJsonObject;
    }

    /**
     * Builds an ordering string of a column name and direction from secondarySort alone for every
     * listed case; primarySort matters only when secondarySort is NONE. secondarySort must be
     * non-null or the switch throws.
     */
    public static String getVehicleSortOrder(SortingType primarySort, SortingType secondarySort) {
        String Order = "display_name ASC";
        switch (secondarySort) {
            case TYPE_ASC:
                Order = "type ASC";
                break;

            case TYPE_DESC:
                Order = "type DESC";
                break;

            case YEAR_DESC:
                Order = "year DESC";
                break;

            case YEAR_ASC:
                Order = "year ASC";
                break;

            case MAKE_DESC:
                Order = "make DESC";
                break;

            case MAKE_ASC:
                Order = "make ASC";
                break;

            case MODEL_DESC:
                Order = "model DESC";
                break;

            case MODEL_ASC:
                Order = "model ASC";
                break;

            case VEHICLE_NAME_ASC:
                Order = "display_name ASC";
                break;

            case ODOMETER_DESC:

                Order = "odometer DESC";
                break;
            case ODOMETER_ASC:

                Order = "odometer ASC";
                break;

            case REMINDER_DUE_ASC:

                Order = "reminder_badge ASC";
                break;

            case REMINDER_DUE_DESC:

                Order = "reminder_badge DESC";
                break;


            case WORK_ORDER_DUE_DESC:
                Order = "work_order_badge DESC";
                break;
            case WORK_ORDER_DUE_ASC:
                Order = "work_order_badge ASC";
                break;
            case DATE_ADDED_DESC:
                Order = "added_date DESC";
                break;
            case DATE_ADDED_ASC:
                Order = "added_date ASC";
                break;

            // With secondary NONE and primary FOLDER_NAME_ASC the result is "display_name ASC".
            // For any other primary there is no break inside the if, so control falls through to
            // the default and gives "display_name DESC".
            case NONE:
                if (primarySort == SortingType.FOLDER_NAME_ASC) {
                    Order = "display_name ASC";
                    break;
                }
            // Any value not listed above, including NONE with a primary other than
            // FOLDER_NAME_ASC, sorts by display name in descending order.
            default:
                Order = "display_name DESC";
                break;
        }

        return Order;
    }

    /**
     * The copy is made by a full serialization round trip, so the returned Vehicle and every list,
     * unit and permission it holds are new objects that share no mutable state with this one.
     */
    public Vehicle deepCopy() throws CopyException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Writing fails with an IOException if any reachable object is not serializable; it is
            // wrapped in a CopyException like any other stream error.
            oos.writeObject(this);
            ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bin);
            return (Vehicle) ois.readObject();
        } catch (IOException e) {
            throw new CopyException("Error In Copy", e);
        } catch (ClassNotFoundException e) {
            throw new CopyException("Error In Copy", e);
        }
    }

    /**
     * Converts each custom section through its getJsonValue into one array, in list order; the
     * customSections list must be non-null, since the for-each loop dereferences it.
     */
    public JSONArray getCustomSections() {
        JSONArray customSectionsArray = new JSONArray();
        for (CustomSections customSections : customSections) {
            customSectionsArray.put(customSections.getJsonValue());
        }
        return customSectionsArray;
    }

    /**
     * Wraps the section array under the "customSections" key. getJsonObject stores this object as
     * text, and a JSONException here leaves an empty object.
     */
    public JSONObject getCustomSectionsObject() {
        JSONObject customSectionsObject = new JSONObject();
        try {
            customSectionsObject.put("customSections", getCustomSections());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customSectionsObject;
    }
}
