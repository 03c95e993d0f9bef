/*
 * Stores inventory parts in the inventory_parts table, one row per part, with the part's fields
 * kept as a JSON string next to category, sync status and search-text columns. insertAndUpdate
 * writes each part of each category by updating the row with the same part id and user, or
 * inserting one if none exists. findAll reads a user's SYNCED and NOT_SYNCED rows back, parses
 * each row's JSON into a detail object and regroups the parts by category id. Two static lists
 * cache findAll results; their getters fill them and the clear methods empty them. Other methods
 * change sync status by cloud id, delete rows, look up one part, and return the newest stored
 * update date.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.InventoryParts;
import com.DalveFen.Screens.models.InventoryPartsDetails;
import com.DalveFen.Screens.models.InventoryPartsInfo;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.Logger;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryProvider {
    private static final String TAG="InventoryProvider";
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    /**
     * Registered listeners; setProviderCallBack keeps this at no more than one entry, and
     * notifyCallbacks walks it in order.
     */
    private final static List<OnDataListCallBack<InventoryParts>> onDataListCallBacks = new ArrayList<>();
    /**
     * Shared cache filled by getInventoryPartsInfoList and emptied by clearService or by
     * insertAndUpdate with clearData set.
     */
    private static List<InventoryPartsInfo> inventoryPartsInfoList=new ArrayList<>();
    private static List<InventoryPartsInfo> inventoryPartsInfoListWorkOrder=new ArrayList<>();
    /**
     * Each call appends a fresh findAll result for the session user, unfiltered, to the same
     * static list, so entries build up until clearService empties it.
     */
    public static List<InventoryPartsInfo> getInventoryPartsInfoList()  {
        inventoryPartsInfoList.addAll(InventoryProvider.findAll(SessionManager.getInstance().getUserId(), null, ""));
        return inventoryPartsInfoList;
    }
      /**
       * Same as getInventoryPartsInfoList but on a separate list, so this cache and the other one
       * are filled and cleared independently through clearWorkOrder.
       */
      public static List<InventoryPartsInfo> getInventoryPartsInfoListWorkOrder()  {
          inventoryPartsInfoListWorkOrder.addAll(InventoryProvider.findAll(SessionManager.getInstance().getUserId(), null, ""));
          return inventoryPartsInfoListWorkOrder;
      }
      public static void clearWorkOrder(){
          inventoryPartsInfoListWorkOrder.clear();
      }
      public static void clearService(){
          inventoryPartsInfoList.clear();
      }

    /**
     * Walks every row with this inventory_parts_id and keeps the detail parsed from the last one;
     * returns null when no row matches. The category id passed to the parser is empty, so the
     * result carries no category.
     */
    public static InventoryPartsDetails getInventoriesPartsDetailByID(String serviceItemId) throws CloneNotSupportedException {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        Cursor c = sqLiteDatabase.query("inventory_parts", null, "inventory_parts_id = ?  ", new String[]{serviceItemId}, null, null, null);
        InventoryPartsDetails inventoryPartsInfo = null;
        try {
            if (c.moveToNext()) {
                while (!c.isAfterLast()) {
                    String partsTypeItemString = c.getString(c.getColumnIndexOrThrow("inventory_parts"));
                    JSONObject partsTypeObject = null;
                    try {
                        partsTypeObject = new JSONObject(partsTypeItemString);
                        inventoryPartsInfo = parseInventoryPartsDetails(partsTypeObject, "");

                    } catch (JSONException e) {
                        // A stored JSON string that does not parse aborts the lookup with an
                        // unchecked exception instead of returning null.
                        throw new RuntimeException(e);
                    }
                    c.moveToNext();
                }
            }
        } catch (IllegalArgumentException e) {
            // getColumnIndexOrThrow raises this when the inventory_parts column is absent; the
            // message is logged and whatever was parsed so far, possibly null, is returned.
            Logger.e(TAG, e.getMessage());
        } finally {
            c.close();
        }
        return inventoryPartsInfo;
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public static void setProviderCallBack(OnDataListCallBack<InventoryParts> onDataListCallBack) {
        InventoryProvider.onDataListCallBacks.clear();
        InventoryProvider.onDataListCallBacks.add(onDataListCallBack);
    }

    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        InventoryProvider.onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Passes the same list and total count to each registered listener on the calling thread.
     */
    private static void notifyCallbacks(List<InventoryParts> list, int totalCount) {
        for (OnDataListCallBack<InventoryParts> onDataListCallBack : InventoryProvider.onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(list, totalCount);
        }
    }

    /**
     * Sets file_status to the enum name on every row whose cloud_id is in the array, skipping rows
     * already marked EMPTY. insertAndUpdate stores the category id as cloud_id, so these ids are
     * category ids. Any failure is printed and 0 is returned.
     */
    public static int updateStatusByCloudIds(String[] carPartsCloudIds, FileStatus fileStatus) {
        int rowsUpdated = 0;
        try {
            SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
            ContentValues contentValues = new ContentValues();
            contentValues.put("file_status", fileStatus.name());
            // The placeholder list is sized from the array length and the ids themselves are the
            // bind arguments, so an empty array still reaches the update call.
            rowsUpdated = sqLiteDatabase.update("inventory_parts", contentValues,
                    "cloud_id IN (" + Utility.generatePlaceholder(carPartsCloudIds.length) + ") AND file_status != '"+FileStatus.EMPTY+"'", carPartsCloudIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsUpdated;
    }

    /**
     * Returns one InventoryPartsInfo per category, each holding every part row of that category
     * for the user. sortingType plays no part in the query or the result order.
     */
    private static List<InventoryPartsInfo> findAll(long userId, SortingType sortingType, String searchKeyword) {
        List<InventoryPartsInfo> itemList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        String[] selectionArgs;
        String selection;
        // An empty or null keyword skips the text filter. Otherwise it is wrapped in % and matched
        // with LIKE against meta_data, the category, brand, part name and number text built by
        // insertAndUpdate.
        if (TextUtils.isEmpty(searchKeyword)) {
            selection = "user_id = ? AND (file_status = ? OR file_status = ? )";
            selectionArgs = new String[]{String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED)};
        } else {
            selection = "user_id = ? AND (file_status = ? OR file_status = ? ) AND (meta_data LIKE ? )";
            selectionArgs = new String[]{String.valueOf(userId), String.valueOf(FileStatus.SYNCED), String.valueOf(FileStatus.NOT_SYNCED), "%" + searchKeyword + "%"};
        }
        // Rows come back in table order, so each category's first row decides where that category
        // sits in the result.
        Cursor c = sqLiteDatabase.query("inventory_parts", null, selection, selectionArgs, null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                InventoryPartsInfo inventoryPartsInfo = getService(c);
                // Parts of the same category are merged into one entry
                if (inventoryPartsInfo.getInventories().size() > 0) {
                    // Streams need API level 24 (N). Both branches do the same case-insensitive
                    // search for the first entry with this category id. Example: rows with
                    // categories c1, C1, c2 give two entries, the first holding two parts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        InventoryPartsInfo inventoryPartsInfo1 = null;
                        for (InventoryPartsInfo existing : itemList) {
                            if (existing.getCategoryId().equalsIgnoreCase(inventoryPartsInfo.getCategoryId())) {
                                inventoryPartsInfo1 = existing;
                                break;
                            }
                        }
                        if (inventoryPartsInfo1 != null) {
                            inventoryPartsInfo1.getInventories().addAll(inventoryPartsInfo.getInventories());
                        } else {
                            itemList.add(inventoryPartsInfo);
                        }
                    } else {
                        Optional<InventoryPartsInfo> foundMatch = itemList.stream()
                                .filter(existing -> existing.getCategoryId().
                                        equalsIgnoreCase(inventoryPartsInfo.getCategoryId())).findFirst();

                        if (foundMatch.isPresent()) {
                            foundMatch.get().getInventories().addAll(inventoryPartsInfo.getInventories());
                        } else {
                            itemList.add(inventoryPartsInfo);
                        }
                    }
                }
            } while (c.moveToNext());
            c.close();
        }
        // Covers a cursor that came back with no rows and so was not closed inside the loop.
        if (c != null && !c.isClosed()) c.close();
        return itemList;
    }

    /**
     * Scoped to the user, so a matching _id owned by someone else is left alone and 0 is returned.
     */
    public static int deleteById(long id, long userId) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        return sqLiteDatabase.delete("inventory_parts", "_id = ? AND user_id = ? ", new String[]{String.valueOf(id), String.valueOf(userId)});
    }

    /**
     * Builds an entry from the current cursor row, with a one-element part list. If the stored
     * JSON fails to parse, the list is empty and findAll drops the entry. Returns null only for a
     * null cursor.
     */
    private static InventoryPartsInfo getService(Cursor cursor) {
        InventoryPartsInfo inventoryPartsInfo = null;
        if (cursor != null) {
            int userIdColumn = cursor.getColumnIndex("user_id");
            int cloudIdColumn = cursor.getColumnIndex("category_id");
            int categoryNameColumn = cursor.getColumnIndex("category_name");
            int updateDateColumn = cursor.getColumnIndex("updated_date");
            int inventoryPartColumn = cursor.getColumnIndex("inventory_parts");
            int idColumn = cursor.getColumnIndex("_id");
            String userId = cursor.getString(userIdColumn);
            String categoryId = cursor.getString(cloudIdColumn);
            String categoryName = cursor.getString(categoryNameColumn);
            String updateDate = cursor.getString(updateDateColumn);
            String sourceFormat = "yyyy-MM-dd HH:mm:ss ZZZZ";
            // The row's updated_date text is parsed with this pattern by DateUtility.
            Date parseDate = DateUtility.parseDate(sourceFormat, updateDate);
            String inventoryParts = cursor.getString(inventoryPartColumn);
            long id = cursor.getLong(idColumn);
            List<InventoryPartsDetails> services = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(inventoryParts);
                services.add(parseInventoryPartsDetails(object, categoryId));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The entry's category id comes from the category_id column; findAll relies on it to
            // merge rows.
            inventoryPartsInfo = new InventoryPartsInfo(id, userId, categoryId, categoryName, services, parseDate);
        }
        return inventoryPartsInfo;
    }

    /**
     * Reads a stored part JSON with opt getters, so a missing key gives an empty string, or NaN
     * for numbers, instead of an exception.
     */
    private static InventoryPartsDetails parseInventoryPartsDetails(JSONObject object, String categoryId) throws JSONException {
        String inventoryId = object.optString("id");
        String partName = object.optString("part_name");
        String partNumber = object.optString("part_number");
        String brandName = object.optString("brand_name");
        // Quantity and minimum quantity pass through Utility.getOnlyTwoDigit; price is used as
        // read.
        double quantity = Utility.getOnlyTwoDigit(object.optDouble("quantity"));
        double minQuantity = Utility.getOnlyTwoDigit(object.optDouble("min_qty_alert"));
        String partUnitId = object.optString("unit_id");
        double price = object.optDouble("price_per_unit");
        String updatedDate = object.optString("updated_date");
        String status = object.optString("status");
        String sourceFormat = "yyyy-MM-dd HH:mm:ss ZZZZ";
        Date parseDate = DateUtility.parseDate(sourceFormat, updatedDate);
        InventoryPartsDetails inventoryPartsDetails = new InventoryPartsDetails(inventoryId, brandName, partName, partNumber, quantity, minQuantity, partUnitId, categoryId, price, status, parseDate);
        // A freshly loaded part starts with nothing used. For example, a quantity of 4 gives total
        // 4, remaining 4, used 0 and server 4.
        inventoryPartsDetails.totalQuantity = quantity;
        inventoryPartsDetails.remainingQuantity = quantity;
        inventoryPartsDetails.usedQuantity = 0.0;
        inventoryPartsDetails.serverQuantity = quantity;
        return inventoryPartsDetails;

    }

    /**
     * Deletes every row for all users and returns the number removed.
     */
    public static int clear() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        return sqLiteDatabase.delete("inventory_parts", null, null);
    }

    /**
     * Upserts each part under its category for the given user, stamping every row with fileStatus.
     * clearData empties only the in-memory service cache, not the table.
     */
    public static int insertAndUpdate(ArrayList<InventoryPartsInfo> itemList, long userId, FileStatus fileStatus, boolean clearData) {
        if (clearData) {
            InventoryProvider.inventoryPartsInfoList.clear();
        }

        int insertedCount = 0;

        // The upsert work is handed to DatabaseHelper.runInBackground as a Runnable and touches
        // only the local values captured here.
        DatabaseHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
                sqLiteDatabase.beginTransaction();
                try {
                    for (InventoryPartsInfo inventoryPartsInfo : itemList) {

                        for (InventoryPartsDetails inventoryParts : inventoryPartsInfo.getInventories()) {
                            ContentValues contentValues = new ContentValues();
                            // The category id is written both as cloud_id, which
                            // updateStatusByCloudIds matches on, and as category_id, which
                            // getService reads.
                            contentValues.put("cloud_id", inventoryPartsInfo.getCategoryId());
                            contentValues.put("user_id", userId);
                            contentValues.put("inventory_parts_id", inventoryParts.getInventoryId());
                            String carPartsInfoString = "";
                            // If building the JSON throws, the error is logged and an empty string
                            // is stored. getService cannot parse that row later, so findAll skips
                            // it.
                            try {
                                JSONObject jsonObject = inventoryParts.getJsonObject();
                                jsonObject.put("category_id", inventoryPartsInfo.getCategoryId());
                                carPartsInfoString = jsonObject.toString();
                            } catch (Throwable e) {
                                Logger.e(TAG, e.getMessage());
                            }
                            // Search text for findAll. For example, category Brakes, brand Ace,
                            // part Pad and number P12 give "Brakes Ace Pad P12", which a search
                            // for "pad" matches.
                            String metaText = inventoryPartsInfo.getCategoryName() + " " + inventoryParts.getBrandName() + " " + inventoryParts.getPartName() + " " + inventoryParts.getPartNumber();
                            contentValues.put("category_name", inventoryPartsInfo.getCategoryName());
                            contentValues.put("file_status", fileStatus.name());
                            contentValues.put("inventory_parts", carPartsInfoString);
                            contentValues.put("category_id", inventoryPartsInfo.getCategoryId());
                            contentValues.put("user_id", userId);
                            contentValues.put("updated_date", inventoryParts.getUpdatedDate());
                            contentValues.put("meta_data", metaText);
                            // Every upsert resets these two columns to zero, whether the row is
                            // new or updated.
                            contentValues.put("last_updated_time", 0L);
                            contentValues.put("sync_attempt_count", 0);
                            // Update first, keyed on part id and user, then insert only if no row
                            // matched. Each part id therefore stays at one row per user across
                            // repeated syncs.
                            int rowsUpdated = sqLiteDatabase.update("inventory_parts", contentValues, "inventory_parts_id = ? AND user_id = ? ", new String[]{String.valueOf(inventoryParts.getInventoryId()), String.valueOf(userId)});
                            if (rowsUpdated == 0) {
                                sqLiteDatabase.insert("inventory_parts", null, contentValues);
                            }
                        }

                    }
                    // Reached only if every row went through. Any exception skips it, so
                    // endTransaction in finally rolls back the whole batch.
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
            }
        });
        return insertedCount;
    }

    /*
    Getting latest date
     */
    public static String getLatestDate(long userId) {
        // Returns "" when the user has no rows.
        String updateDate = "";
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        // The limit is appended to the order-by string, so at most the single row with the
        // greatest stored updated_date, as written by insertAndUpdate, is read.
        Cursor cursor = sqLiteDatabase.query("inventory_parts", null, "user_id = ?  ", new String[]{String.valueOf(userId)}, null, null, "updated_date DESC limit 1");
        try {
            if (cursor.moveToNext()) {
                while (!cursor.isAfterLast()) {
                    String carPartsInfoString = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                    updateDate = carPartsInfoString;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            cursor.close();
        }

        return updateDate;
    }
}
