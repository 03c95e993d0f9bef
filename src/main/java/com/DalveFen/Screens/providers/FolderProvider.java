/*
 * Static data access for the SQLite "folder" table, where each row is keyed by folder_id together
 * with user_id. Each row also holds the parent id, the name, the vehicle ids as one
 * comma-separated string, two dates formatted with "yyyy-MM-dd HH:mm:ss ZZZZ", a file_status name
 * and sync bookkeeping columns. The insert, update, upsert and bulk-insert methods build rows the
 * same way, and the readers turn rows back into Folder objects by splitting vehicle_ids on commas
 * and parsing the dates with the same pattern. The getVehicleFile methods combine these readers
 * with recursive per-folder counts and VehicleProvider lookups into one VehicleFile: the folder,
 * its child folders with vehicle and badge totals, then a page of vehicles. Apart from insertBulk,
 * which is handed a database by its caller, every method goes through one DatabaseHelper created
 * in the static initializer.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.enums.SortingType;
import com.DalveFen.Screens.models.Folder;
import com.DalveFen.Screens.models.Vehicle;
import com.DalveFen.Screens.models.VehicleFile;
import com.DalveFen.Screens.support.DateUtility;
import com.DalveFen.Screens.support.SessionManager;
import com.DalveFen.Screens.support.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FolderProvider {

    private static final String TAG = "FolderProvider";
    /**
     * Set once in the static block and shared by every method except insertBulk, so all reads and
     * writes go through the same helper instance.
     */
    private static final DatabaseHelper databaseHelper;




    static {
        // Runs the first time the class is used, so BaseApplication.applicationContext must
        // already hold a context by then.
        databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);

    }

    ////// store folder data

    public static long insert(Folder folder, long userId, FileStatus fileStatus, long updatedLastUpdatedTime) {

        // Writes one new row without checking for an existing folder_id, unlike insertAndUpdate.
        // The caller chooses the status and timestamp, and sync_attempt_count starts at 0.
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", folder.getFolderId());
        contentValues.put("user_id", userId);
        contentValues.put("parent_folder_id", folder.getParentFolderId());
        contentValues.put("folder_name", folder.getFolderName());
        contentValues.put("vehicle_ids", folder.getVehicleIdsString());
        // Dates are stored as text in this pattern, and every reader parses them back with the
        // same pattern string.
        contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getAddedDate()));
        contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getUpdatedDate()));

        // The enum name is stored, and isAllFolderSynced maps it back through
        // FileStatus.getValueOf.
        contentValues.put("file_status", fileStatus.name());
        contentValues.put("last_updated_time", updatedLastUpdatedTime);
        contentValues.put("sync_attempt_count", 0);

        return db.insert("folder", null, contentValues);
    }


    /**
     * Upserts a batch. For each folder it first tries an UPDATE matched on folder_id and user_id,
     * and it only INSERTs when no row matched. The return value counts the folders that were
     * written. Unlike insert, last_updated_time comes from the folder's own updated date in
     * milliseconds rather than from a parameter. For example, three folders of which two already
     * exist give two updates and one insert, and the method returns 3 if that insert succeeds.
     */
    public static int insertAndUpdate(List<Folder> folders, long userId, FileStatus fileStatus) {

        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        int fetchCount = 0;

        // One transaction wraps the whole loop, so an exception part way through leaves none of
        // the batch applied, and SQLite commits once instead of once per row.
        db.beginTransaction();

        try {

            for (Folder folder : folders) {

                ContentValues contentValues = new ContentValues();
                contentValues.put("folder_id", folder.getFolderId());
                contentValues.put("user_id", userId);
                contentValues.put("parent_folder_id", folder.getParentFolderId());
                contentValues.put("folder_name", folder.getFolderName());
                contentValues.put("vehicle_ids", folder.getVehicleIdsString());
                contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getAddedDate()));
                contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getUpdatedDate()));

                long updateTime = folder.getUpdatedDate().getTime();
                contentValues.put("file_status", fileStatus.name());
                contentValues.put("last_updated_time", updateTime);
                contentValues.put("sync_attempt_count", 0);

                // The values include folder_id and user_id equal to the WHERE arguments, so on a
                // match the key is unchanged and every other column is overwritten.
                int update = db.update("folder", contentValues, "folder_id= ? AND user_id= ?", new String[]{String.valueOf(folder.getFolderId()), String.valueOf(userId)});
                if (update == 0) {
                    // SQLiteDatabase.insert returns -1 on failure, so only a positive row id adds
                    // to the count.
                    long updateFinalUpdatedTs = db.insert("folder", null, contentValues);
                    if (updateFinalUpdatedTs > 0) fetchCount++;
                } else {
                    fetchCount++;
                }
            }

            // Only reached when no exception escaped the loop; without this call endTransaction
            // rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


        return fetchCount;
    }


    /**
     * @param folder:   Folder object to store in db
     * @param userId:   user id to which this folder belongs
     * @param fileStatus:  not stored by this method
     * @param updateLastUpdatedTime: value stored as last updated time
     * @return: true if a record was updated
     */

    public static boolean update(Folder folder, long userId, FileStatus fileStatus, long updateLastUpdatedTime) {

        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // Overwrites name, parent, vehicle ids, dates and last_updated_time, and resets
        // sync_attempt_count to 0. file_status keeps the row's current value because no status is
        // put into these values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("folder_id", folder.getFolderId());
        contentValues.put("user_id", userId);
        contentValues.put("parent_folder_id", folder.getParentFolderId());
        contentValues.put("folder_name", folder.getFolderName());
        contentValues.put("vehicle_ids", folder.getVehicleIdsString());
        contentValues.put("added_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getAddedDate()));
        contentValues.put("updated_date", DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getUpdatedDate()));
        contentValues.put("last_updated_time", updateLastUpdatedTime);
        contentValues.put("sync_attempt_count", 0);

        int updatedRecord = db.update("folder", contentValues, "folder_id= ? AND user_id= ?",
                new String[]{String.valueOf(folder.getFolderId()), String.valueOf(userId)});

        // db.update returns the number of matched rows, so false means no row had this folder_id
        // and user_id.
        return updatedRecord > 0;
    }

    /**
     * this method update sync status of object to specified FileStatus
     *
     * @param userId - userId of logged in user
     * @param fileStatus  - FileStatus to be marked
     * @return success response
     */
    public static boolean update(long userId, FileStatus fileStatus) {

        // Sets file_status on every folder row of the user in one statement, and returns false
        // when the user has no folder rows.
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        ContentValues contentValues = new ContentValues();
        // user_id is rewritten with the same value used in the WHERE clause, so it stays
        // unchanged.
        contentValues.put("user_id", userId);
        contentValues.put("file_status", fileStatus.name());

        int updatedRecord = db.update("folder", contentValues, "user_id= ? ", new String[]{String.valueOf(userId)});

        return updatedRecord > 0;
    }



    /**
     * add vehicle id to folder if not already present
     *
     * @param folderId: folder id to which this vehicle is to be added
     * @param vehicleId:   vehicle id to be added
     * @param userId,      user id of logged in user
     * @return success response
     */

    public static boolean addVehicleId(long folderId, long vehicleId, long userId) {

        // find returns null when no row matches this folder and user, so the folder is expected to
        // exist before this call.
        Folder folder = find(folderId, userId);

        // Ids are compared as strings, so a stored "0042" would not match vehicle id 42.
        // Surrounding spaces were already removed by the split in find.
        List<String> vehicleIdList = folder.getVehicleIds();

        if (!vehicleIdList.contains(String.valueOf(vehicleId))) {
            vehicleIdList.add(String.valueOf(vehicleId));
        } else {
            // An id that is already present needs no write, so the method reports success without
            // touching the row or its timestamp.
            return true;
        }

        // This value becomes last_updated_time. The SYNCED status passed below is not stored,
        // because this update overload leaves file_status alone.
        long syncLastUpdatedTime = DateUtility.getCurrentTimeInRoundedMillis();

        return update(folder, userId, FileStatus.SYNCED, syncLastUpdatedTime);
    }


    //// get vehicle data



    private static VehicleFile getVehicleFile(long searchFolderId, long userId, int offset, int limit, SortingType folderSortingType, SortingType vehicleSortingType) {

        // fall back to the root folder when the requested one does not exist
        if (!isFolderExist(searchFolderId, userId)) {
            searchFolderId = 0;
        }


        // If folder 0 is also absent for this user, find returns null and the method ends by
        // returning null.
        Folder folder = find(searchFolderId, userId);


        // One readable handle is passed down so the counters and child listing reuse it.
        // getChildFolderIds, called inside the counters, still fetches its own through the helper.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        if (folder != null) {

            VehicleFile vehicleFile = new VehicleFile();
            vehicleFile.setFolder(folder);

            // The header count covers the whole subtree: the vehicles listed on this folder plus
            // those listed on every descendant.
            vehicleFile.setChildVehicleCount(countVehiclesInDeepFolder(folder.getFolderId(), userId, db));

            // Only direct children are listed, in the ORDER BY text that
            // Folder.getFolderSortingType builds from the folder sorting type.
            List<Folder> childFolders = getChildFolders(searchFolderId, userId, folderSortingType, db);


            for (Folder childFolder : childFolders) {
                VehicleFile childVehicleFile = new VehicleFile();
                childVehicleFile.setFolder(childFolder);

                // Each child triggers three recursive walks of its subtree: vehicle count,
                // reminder badges and work order badges. Each walk issues up to two queries per
                // folder in that subtree.
                int childCount = countVehiclesInDeepFolder(childFolder.getFolderId(), userId, db);

                int reminderCount=rcountVehiclesInDeepFolder(childFolder.getFolderId(),userId,db);
                int workOrderCount=rWorkOrderCountVehiclesInDeepFolder(childFolder.getFolderId(),userId,db);

                childVehicleFile.setChildVehicleCount(childCount);
                childVehicleFile.setTotalNumberOfReminderBadge(reminderCount);
                childVehicleFile.setTotalNumberOfWorkOrderBadge(workOrderCount);
                vehicleFile.addVehicleFile(childVehicleFile);
            }



            // When the session's vehicle sort is one of the four badge orders, the child folders
            // are re-sorted by their badge totals; any other sort keeps the SQL order.
            // Collections.sort is stable, so folders with equal totals keep their SQL order. The
            // sort runs before any vehicle entry is added below.
            if(SessionManager.getInstance().getVehicleSortingType()==SortingType.REMINDER_DUE_ASC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        // Ascending order: badge totals 5, 0 and 2 become 0, 2, 5.
                        return Integer.valueOf(lhs.getTotalNumberOfReminderBadge()).compareTo(rhs.getTotalNumberOfReminderBadge());
                    }
                });}
            else if(SessionManager.getInstance().getVehicleSortingType()==SortingType.REMINDER_DUE_DESC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        // The operands are swapped for descending order: totals 5, 0 and 2 become
                        // 5, 2, 0.
                        return Integer.valueOf(rhs.getTotalNumberOfReminderBadge()).compareTo(lhs.getTotalNumberOfReminderBadge());
                    }
                });}
            else if(SessionManager.getInstance().getVehicleSortingType()==SortingType.WORK_ORDER_DUE_ASC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        return Integer.valueOf(lhs.getTotalNumberOfWorkOrderBadge()).compareTo(rhs.getTotalNumberOfWorkOrderBadge());
                    }
                });
            }
            else if(SessionManager.getInstance().getVehicleSortingType()==SortingType.WORK_ORDER_DUE_DESC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        return Integer.valueOf(rhs.getTotalNumberOfWorkOrderBadge()).compareTo(lhs.getTotalNumberOfWorkOrderBadge());
                    }
                });
            }



            // Vehicles come only from this folder's own vehicle id list, not from its descendants.
            // offset and limit page just these vehicles, while the child folders are added in full
            // on every call.
            List<Vehicle> vehicleList = VehicleProvider.find(folder.getVehicleIds(), offset, limit, folderSortingType, vehicleSortingType);
            for (Vehicle vehicle : vehicleList) {
                VehicleFile childVehicleFile = new VehicleFile();
                childVehicleFile.setVehicle(vehicle);
                vehicleFile.addVehicleFile(childVehicleFile);
            }

            return vehicleFile;

        } else {
            return null;
        }
    }


    /**
     * @param searchFolderId:  folder id to be searched
     * @param search: string to be matched for vehicle
     * @param userId:   user id to which this vehicle belongs
     * @return folder contents matching the search, or null if the folder is not found
     */
    public static VehicleFile getVehicleFile(long searchFolderId, String search, long userId, int offset, int limit) {

        // Both sorting types are read from the session on each call, so a change there takes
        // effect on the next load.
        SortingType folderSortingType = SessionManager.getInstance().getFolderSortingType();
        SortingType vehicleSortingType = SessionManager.getInstance().getVehicleSortingType();


        // The term is lowercased before the empty check and before building the LIKE patterns. An
        // empty term takes the plain listing path, which falls back to folder 0 for a missing
        // folder; this search path instead returns null for a missing folder.
        search = search.toLowerCase();
        if (search.isEmpty()) {
            return getVehicleFile(searchFolderId, userId, offset, limit, folderSortingType, vehicleSortingType);
        }



        Folder folder;

        folder = find(searchFolderId, userId);


        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        if (folder != null) {

            VehicleFile vehicleFile = new VehicleFile();
            vehicleFile.setFolder(folder);

            // The header count still covers the whole subtree and ignores the search term.
            vehicleFile.setChildVehicleCount(countVehiclesInDeepFolder(folder.getFolderId(), userId, db));

            String[] selectionArgs = null;
            String selection;
            String sortingOrder = Folder.getFolderSortingType(folderSortingType);

            // When the folder's parent id is -1, names are matched across all of the user's
            // folders at any depth. From any other folder, only its direct children are matched.
            if (folder.getParentFolderId() == -1) {
                // Searching "van" gives the pattern "%van%", which matches a name such as "Vans
                // North", because SQLite LIKE ignores ASCII case. NOT LIKE "%garage%" drops every
                // folder whose name contains "garage" in any ASCII case.
                selectionArgs = new String[]{String.valueOf(userId), "%" + search + "%", "%garage%"};
                selection = "user_id = ?  AND folder_name LIKE ?  AND folder_name NOT LIKE ? ";
            } else {
                selectionArgs = new String[]{String.valueOf(folder.getFolderId()), String.valueOf(userId), "%" + search + "%"};
                selection = "parent_folder_id = ?  AND user_id = ?  AND folder_name LIKE ? ";
            }

            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("folder");


            // The cursor is consumed and closed by getChildFolders(Cursor).
            Cursor cursor = queryBuilder.query(db, null, selection, selectionArgs, null, null, sortingOrder);
            List<Folder> childFolders = getChildFolders(cursor);


            for (Folder childFolder : childFolders) {
                VehicleFile childVehicleFile = new VehicleFile();
                childVehicleFile.setFolder(childFolder);




                int childCount = countVehiclesInDeepFolder(childFolder.getFolderId(), userId, db);


                int reminderCount=rcountVehiclesInDeepFolder(childFolder.getFolderId(),userId,db);
                int workOrderCount=rWorkOrderCountVehiclesInDeepFolder(childFolder.getFolderId(),userId,db);


                childVehicleFile.setChildVehicleCount(childCount);
                childVehicleFile.setTotalNumberOfReminderBadge(reminderCount);
                childVehicleFile.setTotalNumberOfWorkOrderBadge(workOrderCount);
                vehicleFile.addVehicleFile(childVehicleFile);
            }



            // Applies the same badge-based reordering as the unfiltered listing, but only to the
            // folders whose names matched.
            if(SessionManager.getInstance().getVehicleSortingType()==SortingType.REMINDER_DUE_ASC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        return Integer.valueOf(lhs.getTotalNumberOfReminderBadge()).compareTo(rhs.getTotalNumberOfReminderBadge());
                    }
                });}
            else if(SessionManager.getInstance().getVehicleSortingType()==SortingType.REMINDER_DUE_DESC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        return Integer.valueOf(rhs.getTotalNumberOfReminderBadge()).compareTo(lhs.getTotalNumberOfReminderBadge());
                    }
                });}
            else if(SessionManager.getInstance().getVehicleSortingType()==SortingType.WORK_ORDER_DUE_ASC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        return Integer.valueOf(lhs.getTotalNumberOfWorkOrderBadge()).compareTo(rhs.getTotalNumberOfWorkOrderBadge());
                    }
                });
            }
            else if(SessionManager.getInstance().getVehicleSortingType()==SortingType.WORK_ORDER_DUE_DESC){
                Collections.sort(vehicleFile.getChildrens(), new Comparator<VehicleFile>() {
                    @Override
                    public int compare(VehicleFile lhs, VehicleFile rhs) {
                        return Integer.valueOf(rhs.getTotalNumberOfWorkOrderBadge()).compareTo(lhs.getTotalNumberOfWorkOrderBadge());
                    }
                });
            }


            // findFiltered receives the folder and the lowercased term. Which vehicles match, and
            // from how deep, is decided inside VehicleProvider.
            List<Vehicle> vehicleList = VehicleProvider.findFiltered(folder, search, userId, offset, limit, folderSortingType, vehicleSortingType);
            for (Vehicle vehicle : vehicleList) {
                VehicleFile childVehicleFile = new VehicleFile();

                Folder f;

                // Each vehicle is tagged with a folder that lists its id, looked up by vehicle id
                // alone with no user filter. This costs one extra query per vehicle on the page.
                f = find(vehicle.getVehicleId());

                vehicle.setParentFolderId(f.getFolderId());
                vehicle.setParentFolderName(f.getFolderName());


                childVehicleFile.setVehicle(vehicle);
                vehicleFile.addVehicleFile(childVehicleFile);
            }

            return vehicleFile;
        } else {
            return null;
        }

    }



    /**
     * Loads a further page of search results. It returns only vehicles from
     * VehicleProvider.findFiltered for the given offset and limit: no child folders and no
     * parent-folder tags. It returns an empty list when the folder is not found. Unlike
     * getVehicleFile, an empty term is still passed to findFiltered rather than switching to the
     * plain listing.
     */
    public static List<VehicleFile> getMoreVehicleFiles(long searchFolderId, String search, long userId, int offset, int limit) {
        SortingType folderSortingType = SessionManager.getInstance().getFolderSortingType();
        SortingType vehicleSortingType = SessionManager.getInstance().getVehicleSortingType();

        search = search.toLowerCase();

        List<VehicleFile> vehicleFiles = new ArrayList<>();

        Folder folder = find(searchFolderId, userId);
        if (folder != null) {

            List<Vehicle>  vehicleList = VehicleProvider.findFiltered(folder, search, userId, offset, limit, folderSortingType, vehicleSortingType);
            for (Vehicle vehicle : vehicleList) {
                VehicleFile childVehicleFile = new VehicleFile();
                childVehicleFile.setVehicle(vehicle);
                vehicleFiles.add(childVehicleFile);
            }
        }

        return vehicleFiles;
    }



    /**
     * Lists the direct children of folderId for the user. Taking db as a parameter lets the caller
     * reuse its open handle.
     */
    private static List<Folder> getChildFolders(long folderId, long userId, SortingType folderSortingType,SQLiteDatabase db) {


        String[] search = {String.valueOf(folderId), String.valueOf(userId)};

        String sortingOrder = Folder.getFolderSortingType(folderSortingType);
        String selection = "parent_folder_id =? AND user_id=?";


        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, null, selection, search, null, null, sortingOrder);

        return getChildFolders(cursor);

    }





    /**
     * Maps every row of the cursor to a Folder and then closes the cursor, so callers must not use
     * the cursor afterwards. An empty cursor gives an empty list.
     */
    private static List<Folder> getChildFolders(Cursor cursor) {
        List<Folder> childFolders = new ArrayList<>();

        if (cursor.moveToFirst()) {

            do {
                long folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
                long parentFolderId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_folder_id"));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
                String vehicleIdsString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
                String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                List<String> vehicleList;

                // A null or empty vehicle_ids becomes an empty ArrayList. Otherwise the list comes
                // from Arrays.asList, which is fixed-size.
                if (!TextUtils.isEmpty(vehicleIdsString)) {
                    // The pattern removes spaces around each comma, so "12, 15 ,20" becomes "12",
                    // "15" and "20".
                    vehicleList = Arrays.asList(vehicleIdsString.split("\\s*,\\s*"));
                } else {
                    vehicleList = new ArrayList<>();
                }

                // The parse pattern is the same string the writers format with.
                Date addedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
                Date updatedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);

                Folder childFolder = new Folder(folderId, parentFolderId, folderName, vehicleList, addedDateObj, updatedDateObj);

                childFolders.add(childFolder);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return childFolders;
    }

    /**
     * Uses the same query and mapping as the private find. It returns the folder with this id for
     * this user, or null when none matches; if several rows matched, the last one read is kept.
     */
    public static Folder getFolderInformation(long id,long userId) {


        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        Folder folder=null;

        String[] search = {String.valueOf(id), String.valueOf(userId)};
        String selection = "folder_id = ? AND user_id = ?";


        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, null, selection, search, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                long folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
                long parentFolderId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_folder_id"));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
                String vehicleIdsString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
                String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                List<String> vehicleList;

                if (!TextUtils.isEmpty(vehicleIdsString)) {
                    vehicleList = Arrays.asList(vehicleIdsString.split("\\s*,\\s*"));
                } else {
                    vehicleList = new ArrayList<>();
                }

                Date addedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
                Date updatedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);

                folder = new Folder(folderId, parentFolderId, folderName, vehicleList, addedDateObj, updatedDateObj);


            } while (cursor.moveToNext());
        }
        cursor.close();

        return folder;
    }

    /**
     * Private twin of getFolderInformation that the other methods here call. A null result means
     * no row has this folder_id for this user.
     */
    private static Folder find(long id,long userId) {

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        Folder folder = null;

        String[] search = {String.valueOf(id), String.valueOf(userId)};
        String selection = "folder_id = ? AND user_id = ?";


        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, null, selection, search, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                long folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
                long parentFolderId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_folder_id"));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
                String vehicleIdsString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
                String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));
                List<String> vehicleList;

                if (!TextUtils.isEmpty(vehicleIdsString)) {
                    vehicleList = Arrays.asList(vehicleIdsString.split("\\s*,\\s*"));
                } else {
                    vehicleList = new ArrayList<>();
                }

                Date addedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
                Date updatedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);

                folder = new Folder(folderId, parentFolderId, folderName, vehicleList, addedDateObj, updatedDateObj);


            } while (cursor.moveToNext());
        }
        cursor.close();

        return folder;
    }


    /**
     * Returns the ids of the direct child folders of the given folder.
     *
     * @param folderId : parent folder id
     * @param userId   : user id of logged in user
     * @return: ids of the child folders
     */
    public static List<Long> getChildFolderIds(long folderId, long userId) {

        List<Long> folderIds = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] columns = {"folder_id"};
        String selection = "parent_folder_id = ? AND user_id = ?";
        String[] search = {String.valueOf(folderId), String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        // Only folder_id is fetched. With no ORDER BY, the ids come back in whatever order SQLite
        // produces.
        Cursor cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The id is read as text and parsed, so an empty value is skipped. A
                    // non-numeric value throws NumberFormatException, which ends the loop and
                    // returns the ids collected so far.
                    String fetchedFolderId = cursor.getString(cursor.getColumnIndexOrThrow("folder_id"));

                    if (!TextUtils.isEmpty(fetchedFolderId)) {
                        folderIds.add(Long.parseLong(fetchedFolderId));
                    }
                    cursor.moveToNext();
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when parsing fails.
            cursor.close();
        }


        return folderIds;
    }

    /**
     * Sums reminder badges over a subtree. The folder's own figure comes from
     * VehicleProvider.getBadgeCount on its raw vehicle_ids string, and each child's subtree total
     * is added by recursion. Returns 0 when no row exists for this folder and user. Recursion only
     * stops at folders without children, so parent links must not form a cycle.
     */
    private static int rcountVehiclesInDeepFolder(long folderId, long userId, SQLiteDatabase db) {

        int count = 0;
        String[] columns = {"vehicle_ids"};
        String selection = "folder_id = ? AND user_id = ?";
        String[] search = {String.valueOf(folderId), String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                String vehicleIdString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                if (!vehicleIdString.isEmpty()) {
                    count = VehicleProvider.getBadgeCount(vehicleIdString);
                }

                // Children are looked up by the folderId argument rather than a cursor value. Each
                // lookup is a separate query through getChildFolderIds.
                List<Long> childFolderIds = getChildFolderIds(folderId, userId);

                for (Long childFolderId : childFolderIds) {
                    count = count + rcountVehiclesInDeepFolder(childFolderId, userId, db);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return count;
    }



    /**
     * Same recursive walk as the reminder count, but each folder's own figure comes from
     * VehicleProvider.getWorkOrderBadgeCount. A folder worth 2 with children worth 1 and 3 returns
     * 6.
     */
    private static int rWorkOrderCountVehiclesInDeepFolder(long folderId, long userId, SQLiteDatabase db) {

        int count = 0;
        String[] columns = {"vehicle_ids"};
        String selection = "folder_id = ? AND user_id = ?";
        String[] search = {String.valueOf(folderId), String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                String vehicleIdString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                if (!vehicleIdString.isEmpty()) {
                    count = VehicleProvider.getWorkOrderBadgeCount(vehicleIdString);
                }

                List<Long> childFolderIds = getChildFolderIds(folderId, userId);

                for (Long childFolderId : childFolderIds) {
                    count = count + rWorkOrderCountVehiclesInDeepFolder(childFolderId, userId, db);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return count;
    }




    /**
     * Counts the vehicle ids listed on a folder and on all its descendants. With "3,4" on the
     * folder and "7" on its only child, the result is 2 + 1 = 3. An id listed in two folders is
     * counted twice, and 0 comes back when the folder row is absent.
     */
    private static int countVehiclesInDeepFolder(long folderId, long userId, SQLiteDatabase db) {

        int count = 0;
        String[] columns = {"vehicle_ids"};
        String selection = "folder_id = ? AND user_id = ?";
        String[] search = {String.valueOf(folderId), String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                String vehicleIdString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                if (!vehicleIdString.isEmpty()) {
                    // The count is the number of split pieces. "12,,15" gives 3 pieces, while
                    // "12,15," gives 2, because String.split drops trailing empty strings.
                    count += Arrays.asList(vehicleIdString.split("\\s*,\\s*")).size();
                }

                List<Long> childFolderIds = getChildFolderIds(folderId, userId);

                for (Long childFolderId : childFolderIds) {
                    count = count + countVehiclesInDeepFolder(childFolderId, userId, db);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return count;
    }

    /**
     * Returns every folder of the user in the order given by folderSortingType, or an empty list
     * when the user has none.
     */
    public static List<Folder> findAll(long userId, SortingType folderSortingType) {

        List<Folder> folders = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] search = {String.valueOf(userId)};

        String selection = "user_id = ? ";

        // Folder.getFolderSortingType turns the enum into the ORDER BY text passed to the query
        // below.
        String sortingOrder = Folder
                .getFolderSortingType(folderSortingType);


        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, null, selection, search, null, null, sortingOrder);

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                long folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
                long parentFolderId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_folder_id"));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
                String vehicleIdsString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
                String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

                List<String> vehicleList = Arrays.asList(vehicleIdsString.split("\\s*,\\s*"));
                Date addedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
                Date updatedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);

                Folder folder = new Folder(folderId, parentFolderId, folderName, vehicleList, addedDateObj, updatedDateObj);
                folders.add(folder);

                cursor.moveToNext();
            }


        }

        cursor.close();

        return folders;


    }

    /**
     * Builds one small map per folder of the user, holding the folder id and its
     * last_updated_time, in no set row order.
     */
    public static List<Map<String, Object>> findRecordsUpdatedData(long userId) {

        List<Map<String, Object>> folderJsonList = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] columns = {"folder_id", "last_updated_time"};
        String selection = "user_id = ? ";

        String[] search = {String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = null;

        try {
            cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    long folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
                    long updatedTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_updated_time"));
                    // LinkedHashMap keeps "folder_id" ahead of the timestamp when the entries are
                    // iterated.
                    Map<String, Object> folderMap = new LinkedHashMap<>();
                    folderMap.put("folder_id", folderId);
                    // The key is "last_update_time", which differs from the column name
                    // "last_updated_time", so readers of these maps must use this spelling.
                    folderMap.put("last_update_time", updatedTime);


                    folderJsonList.add(folderMap);
                    cursor.moveToNext();
                }


            }

        } catch (Exception e) {
            // A failure is printed, and the maps gathered before it are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }


        return folderJsonList;
    }


    /***
     * check whether all folder present a database are synced with server
     */
    public static boolean isAllFolderSynced(long userId) {

        // Returns true only when the user has at least one folder and none of them is NOT_SYNCED
        // or EMPTY, so a user with no folders gets false.
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] columns = {"file_status"};
        String selection = "user_id= ? ";

        String[] search = {String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

        if (cursor == null || cursor.getCount() == 0) return false;

        try {

            cursor.moveToFirst();

            do {
                // Statuses other than the two checked below count as synced.
                FileStatus fileStatus = FileStatus.getValueOf(cursor.getString(cursor.getColumnIndexOrThrow("file_status")));

                if (fileStatus == FileStatus.NOT_SYNCED
                        || fileStatus == FileStatus.EMPTY
                        ) {
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed.
                    return false;
                }

            } while (cursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return true;
    }



    /**
     * True when at least one row has this folder_id for this user. Two small columns are fetched
     * because only the row count matters.
     */
    private static boolean isFolderExist(long folderId, long userId) {

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] columns = {"folder_id", "user_id"};
        String selection = "folder_id =? AND user_id=?";
        String[] search = {String.valueOf(folderId), String.valueOf(userId)};

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, columns, selection, search, null, null, null);

        boolean result = cursor.getCount() > 0;

        cursor.close();

        return result;
    }


    /**
     * Deletes by folder id across all users and returns the number of rows removed.
     */
    public static int delete(final String[] folderIds) {

        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        // Utility.generatePlaceholder supplies one placeholder per id, and the ids themselves are
        // bound as arguments.
        final String whereClause = "folder_id IN (" + Utility.generatePlaceholder(folderIds.length) + ")";
        return db.delete("folder", whereClause, folderIds);

    }


    /**
     * Removes every folder row for every user and returns how many rows were deleted.
     */
    public static int clear() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return db.delete("folder", null, null);
    }









    /////////================ folder search by vehicle id=====================================/////



    public static Folder find(long vehicleId) {

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();


        // vehicle_ids is wrapped in commas with spaces stripped, so only whole ids match. For
        // vehicle 7, the pattern "%,7,%" matches "17, 7" (read as ",17,7,") but not "17,70" (read
        // as ",17,70,").
        String[] search = {"%,"+vehicleId+",%"};
        String selection = "(',' || REPLACE(vehicle_ids, ' ', '') || ',') LIKE ? ";


        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        // The query has no user filter and no ordering. When several folders list the vehicle, the
        // loop overwrites the result each time, so the last row read is returned, or null when
        // none match.
        Cursor cursor = queryBuilder.query(db, null, selection, search, null, null, null);

        Folder folder=null;
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                long fId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
                long parentFolderId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_folder_id"));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow("folder_name"));
                String vehicleIdsString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                String addedDate = cursor.getString(cursor.getColumnIndexOrThrow("added_date"));
                String updatedDate = cursor.getString(cursor.getColumnIndexOrThrow("updated_date"));

                List<String> vehicleList = Arrays.asList(vehicleIdsString.split("\\s*,\\s*"));
                Date addedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", addedDate);
                Date updatedDateObj = DateUtility.parseDate("yyyy-MM-dd HH:mm:ss ZZZZ", updatedDate);

                folder = new Folder(fId, parentFolderId, folderName, vehicleList, addedDateObj, updatedDateObj);

                cursor.moveToNext();
            }


        }

        cursor.close();

        return folder;


    }


    /**
     * Returns the raw vehicle_ids string of the folder with this id under any user. If several
     * rows match, the last one read is used; if none match, it returns "".
     */
    public static String getVehicleFromFolder(String folderId) {

        SQLiteDatabase db = databaseHelper.getDatabaseReadable();

        String[] search = {folderId};
        String selection = "folder_id = ? ";

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("folder");

        Cursor cursor = queryBuilder.query(db, null, selection, search, null, null, null);

        String vehicleIdsString = "";

        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                vehicleIdsString = cursor.getString(cursor.getColumnIndexOrThrow("vehicle_ids"));
                cursor.moveToNext();
            }


        }

        cursor.close();

        return vehicleIdsString;

    }


    /**
     * Counts folder rows for all users and all statuses, using the cursor's row count.
     */
    public static int getFolderCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery("SELECT  * FROM folder", null);
        return cursor.getCount();
    }

    /**
     * Counts rows across all users whose stored file_status is the SYNCED name.
     */
    public static int getCurrentFolderCount() {
        SQLiteDatabase db = databaseHelper.getDatabaseReadable();
        Cursor cursor = db.rawQuery("SELECT * FROM folder WHERE file_status = ?", new String[]{FileStatus.SYNCED.name()});
        return cursor.getCount();
    }



    /**
     * Loads many folders into a database the caller provides. One compiled INSERT is reused for
     * every folder inside a single transaction. Unlike insertAndUpdate, it never checks for an
     * existing row first.
     */
    public static void insertBulk(List<Folder> folders, long userId, FileStatus fileStatus, Gson gson,
                                  SQLiteDatabase db) {
        try {

            // With synchronous set to OFF, SQLite stops waiting for disk flushes during the load.
            // This is issued before beginTransaction because SQLite refuses to change the safety
            // level inside a transaction, and the finally block restores NORMAL.
            db.execSQL("PRAGMA synchronous=OFF");
            // Turns off SQLiteDatabase's own locking for the length of the load; the finally block
            // turns it back on.
            db.setLockingEnabled(false);

            db.beginTransaction();

            // The ten columns appear in the same order as the bind indexes 1 to 10 used below.
            String sql = "INSERT INTO folder (folder_id, user_id, parent_folder_id, folder_name, vehicle_ids, added_date, updated_date, file_status, last_updated_time, sync_attempt_count) VALUES (?,?,?,?,?,?,?,?,?,?)";

            SQLiteStatement stmt = db.compileStatement(sql);

            for (Folder folder : folders) {

                stmt.bindLong(1, folder.getFolderId());
                stmt.bindLong(2, userId);
                stmt.bindLong(3, folder.getParentFolderId());
                // Android's bindString throws IllegalArgumentException for null, so the name,
                // vehicle ids string and formatted dates must not be null.
                stmt.bindString(4, folder.getFolderName());
                stmt.bindString(5, folder.getVehicleIdsString());
                stmt.bindString(6, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getAddedDate()));
                stmt.bindString(7, DateUtility.formatDate("yyyy-MM-dd HH:mm:ss ZZZZ", folder.getUpdatedDate()));
                stmt.bindString(8, fileStatus.name());
                // last_updated_time gets the folder's updated date in milliseconds, the same value
                // insertAndUpdate stores.
                stmt.bindLong(9, folder.getUpdatedDate().getTime());
                stmt.bindLong(10, 0);

                stmt.executeInsert();

                // Resets all ten parameters before the next folder binds its own values.
                stmt.clearBindings();
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }
    }


}
