/*
 * Keeps the images table, which tracks image files and their sync state, in step with the app.
 * Single-row inserts, updates, deletes and lookups go through the app's ContentResolver at
 * DataContract.Images.CONTENT_URI. insertBulk and findNotSyncedId instead use the SQLite database
 * from DatabaseHelper directly. FileStatus is written as the enum's name(), and rows are addressed
 * either by the local _id key or by cloud_id. Every method is static and needs
 * BaseApplication.applicationContext to be set before the class is first loaded.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.support.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageProvider {
    private static final String TAG = "ImageProvider";

    private static final DatabaseHelper databaseHelper;

    static {
        // Resolved once when the class loads, so a null application context at that moment breaks
        // every later direct-database call.
        databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    }

    /**
     * Each new row starts with sync_attempt_count 0. The returned Uri comes from the resolver and
     * is only logged here.
     */
    public static Uri insert(long cloudId, long userId, String imagePath, FileStatus fileStatus,long timeStamp) {
        ContentValues cv = new ContentValues();
        cv.put("cloud_id", cloudId);
        cv.put("user_id", userId);
        cv.put("_data", imagePath);
        cv.put("file_status", fileStatus.name());
        cv.put("last_updated_time", timeStamp);
        cv.put("sync_attempt_count", 0);
        Uri uri = BaseApplication.applicationContext.getContentResolver().insert(DataContract.Images.CONTENT_URI, cv);
        Logger.d(TAG, "insertedUri " + uri);
        return uri;
    }

    /**
     * Passing null makes the six-argument overload fall back to the helper's writable database.
     */
    public static int insertBulk(Long[] localIds, long serverId, String imagePath, FileStatus fileStatus,long timeStamp) {
        return insertBulk(localIds, serverId, imagePath, fileStatus,timeStamp, null);
    }

    /**
     * Each element of localIds becomes one row's cloud_id, and serverId is stored in user_id. All
     * rows share the same path, status and timestamp, so three ids yield three rows that differ
     * only in cloud_id.
     */
    public static int insertBulk(Long[] localIds, long serverId, String imagePath, FileStatus fileStatus,long timeStamp, SQLiteDatabase db) {
        // Insert multiple rows quickly using a single transaction
        String sqlInsert = "INSERT INTO images" +
                " (cloud_id,  user_id, _data, file_status, last_updated_time, sync_attempt_count) VALUES (?,?,?,?,?,?)";
        if (db == null) {
            db = databaseHelper.getWritableDatabase();
        }

        int caseNumber = 0;

        try {
            // Disk syncing is turned off only for the length of this batch and is restored in the
            // finally block, even when an insert throws.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(sqlInsert);
            // A null element fails when it is unboxed for bindLong. Because
            // setTransactionSuccessful is then never reached, endTransaction rolls back every row
            // of the batch. An empty array commits an empty transaction.
            for (Long localId : localIds) {
                int index = 0;
                // Indices are pre-incremented from 0, so binding starts at SQLite's first
                // placeholder, 1.
                stmt.bindLong(++index, localId);
                stmt.bindLong(++index, serverId);
                stmt.bindString(++index, imagePath);
                stmt.bindString(++index, fileStatus.name());
                stmt.bindLong(++index, timeStamp);
                stmt.bindDouble(++index, 0);
                stmt.executeInsert();
                stmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }

        return caseNumber;
    }

    /**
     * Matches the local _id and sets both cloud_id and status, linking a local row to its server
     * record.
     */
    public static int update(long cDVId, long cloudId, FileStatus fileStatus) {
        ContentValues cv = new ContentValues();
        cv.put("cloud_id", cloudId);
        cv.put("file_status", fileStatus.name());

        String selection = "_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(cDVId)};

        int affectedRows = BaseApplication.applicationContext.getContentResolver().update(DataContract.Images.CONTENT_URI, cv, selection, selectionArgs);
        Logger.d(TAG, affectedRows + "");
        return affectedRows;
    }

    public static int update(long cDVId, FileStatus fileStatus) {
        ContentValues cv = new ContentValues();
        cv.put("file_status", fileStatus.name());

        String selection = "_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(cDVId)};

        int affectedRows = BaseApplication.applicationContext.getContentResolver().update(DataContract.Images.CONTENT_URI, cv, selection, selectionArgs);
        Logger.d(TAG, "affectedRows: " + affectedRows);
        return affectedRows;
    }

    /**
     * Although the first parameter is named cloudId, it is matched against the _id column, not
     * cloud_id.
     */
    public static int update(long cloudId, String uploadUrl, FileStatus fileStatus) {
        ContentValues cv = new ContentValues();
        cv.put("_data", uploadUrl);
        cv.put("file_status", fileStatus.name());

        String selection = "_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(cloudId)};

        int affectedRows = BaseApplication.applicationContext.getContentResolver().update(DataContract.Images.CONTENT_URI, cv, selection, selectionArgs);
        Logger.d(TAG, "affectedRows: " + affectedRows);
        return affectedRows;
    }

    /**
     * Matching on cloud_id can change several rows if the same cloud id was stored more than once.
     * The return value gives that count.
     */
    public static int updateByCloudId(long cloudId, String uploadUrl, FileStatus fileStatus) {
        ContentValues cv = new ContentValues();
        cv.put("_data", uploadUrl);
        cv.put("file_status", fileStatus.name());

        String selection = "cloud_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(cloudId)};

        int affectedRows = BaseApplication.applicationContext.getContentResolver().update(DataContract.Images.CONTENT_URI, cv, selection, selectionArgs);
        Logger.d(TAG, "affectedRows: " + affectedRows);
        return affectedRows;
    }

    /**
     * Same as the three-argument form, but it also refreshes last_updated_time.
     */
    public static int updateByCloudId(long cloudId, String uploadUrl, FileStatus fileStatus, long timeStamp) {
        ContentValues cv = new ContentValues();
        cv.put("_data", uploadUrl);
        cv.put("file_status", fileStatus.name());
        cv.put("last_updated_time", timeStamp);

        String selection = "cloud_id = ? ";
        String[] selectionArgs = new String[]{String.valueOf(cloudId)};

        int affectedRows = BaseApplication.applicationContext.getContentResolver().update(DataContract.Images.CONTENT_URI, cv, selection, selectionArgs);
        Logger.d(TAG, "affectedRows: " + affectedRows);
        return affectedRows;
    }

    /**
     * The id is appended to the content URI as the path "cloud_id/<id>". The answer is true only
     * when the returned cursor has at least one row, and a null cursor counts as false.
     */
    public static boolean isCloudIdExist(long cloudId) {
        boolean isExist = false;
        Cursor cursor = BaseApplication.applicationContext.getContentResolver()
                .query(Uri.withAppendedPath(DataContract.Images.CONTENT_URI,
                        "cloud_id/" + cloudId), null, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                isExist = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return isExist;
    }

    public static int deleteById(long id) {
        String selection = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return BaseApplication.applicationContext.getContentResolver().delete(DataContract.Images.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * The result is true whenever opening the descriptor in read mode does not throw
     * FileNotFoundException. This includes a null descriptor and a failure while closing, which is
     * only printed.
     */
    public static boolean isValidUri(Uri uri) {
        ContentResolver resolver = BaseApplication.applicationContext.getContentResolver();
        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd != null)
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int clear() {
        int affectedRows = BaseApplication.applicationContext.getContentResolver().delete(DataContract.Images.CONTENT_URI, null, null);
        Logger.d(TAG, "affectedRows: " + affectedRows);
        return affectedRows;
    }

    /**
     * Returns cloud_id values, not _id, for at most limit matching rows. For example, limit 2 with
     * five matching rows gives two ids, and a limit of 0 or less gives an empty list. No ORDER BY
     * is given, so which rows are picked is left to SQLite.
     */
    public static List<Long> findNotSyncedId(int limit) {
        Cursor cursor = databaseHelper.getDatabaseReadable().query("images",
                null,
                "file_status = ? ",
                new String[]{String.valueOf(FileStatus.NOT_SYNCED)},
                null, null, null);
        List<Long> imageIdList = new ArrayList<>();
        try {
            // Moves from before the first row onto it. With no rows, isAfterLast is then true and
            // the loop body never runs.
            cursor.moveToNext();
            for (int i = 0; !cursor.isAfterLast() && i < limit; i++) {
                imageIdList.add(cursor.getLong(cursor.getColumnIndex("cloud_id")));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return imageIdList;
    }
}
