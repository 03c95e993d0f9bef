package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.CustomFormTemplate;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CustomFormTemplateProvider {
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);
    private static final List<OnDataListCallBack<CustomForm>> onDataListCallBacks = new ArrayList<>();

    /**
     * Replaces any earlier listener, so at most one callback is registered through this method.
     */
    public static void setProviderCallBack(OnDataListCallBack<CustomForm> listCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(listCallBack);
    }

    public static void removeProviderCallBack(OnDataListCallBack removeListCallBack) {
        onDataListCallBacks.remove(removeListCallBack);
    }

    private static void notifyCallbacks(List<CustomForm> forms, int flag) {
        for (OnDataListCallBack<CustomForm> onDataListCallBack : onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(forms, flag);
        }
    }


    /*
        This will do insert or update according to row
    */
    public static void insertOrUpdate(long userId, long formTemplateId, String formTemplateJSON, String formName) {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("formTemplateId", formTemplateId);
        values.put("json_data", formTemplateJSON);
        values.put("form_name", formName);
        // Gets the data repository in write mode
        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        if (isExist(String.valueOf(formTemplateId))) {
            String selection = "formTemplateId= ? AND " +
                    "user_id= ?  ";
            // Which row to update, based on the ID
            String[] selectionArgs = {String.valueOf(formTemplateId), String.valueOf(userId)};
            final int updatedRows = db.update(
                    "customFormTemplate",
                    values,
                    selection,
                    selectionArgs);
            // The id exists but under another user, so a row is written for this user. With
            // CONFLICT_REPLACE, a unique-constraint clash replaces the old row instead of failing.
            if (updatedRows == 0) {
                db.insertWithOnConflict(
                        "customFormTemplate",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } else {
            db.insert(
                    "customFormTemplate",
                    null,
                    values);
        }
    }

    /**
     * True when any row has this formTemplateId, whatever its user. LIMIT 1 stops at the first
     * match.
     */
    private static boolean isExist(String entryId) {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        final Cursor cursor = db.query(
                "customFormTemplate",  // The table to query
                new String[]{"formTemplateId"},              // The columns to return
                "formTemplateId =?",                // The columns for the WHERE clause
                new String[]{entryId},            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null,                     // The sort order
                "1"                       // Limit
        );
        // Result cursor.getCount() of query is expected to be ONE
        final boolean isExist = cursor != null && db.isOpen() && cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Changes only json_data and form_name of an existing row and never inserts. Returns 0 when
     * this user has no such template.
     */
    public static int update(long userId, long formTemplateId, String formTemplateJSON, String formName) {
        final SQLiteDatabase db = databaseHelper.getDatabaseWritable();
        final ContentValues values = new ContentValues();
        values.put("json_data", formTemplateJSON);
        values.put("form_name", formName);
        final String whereClause = "user_id= ? AND " +
                "formTemplateId = ? ";
        final String[] whereArgs = new String[]{String.valueOf(userId), String.valueOf(formTemplateId)};
        // Which row to update, based on the ID
        return db.update("customFormTemplate", values, whereClause, whereArgs);
    }

    public static int clear() {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return db.delete("customFormTemplate", null, null);
    }

    /*
        Returns the stored JSON of the given form template, or null if there is none
    */
    public static String findFormJson(long formTemplateId) {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor;
        String formJson = null;
        cursor = db.query(
                "customFormTemplate",  // The table to query
                null,               // The array of columns to return (pass null to get all)
                "formTemplateId = ?  ",   // The columns for the WHERE clause
                new String[]{String.valueOf(formTemplateId)},   // The values for the WHERE clause
                null,               // don't group the rows
                null,               // don't filter by row groups
                null                // The sort order
        );
        if (cursor.moveToNext()) {
            while (!cursor.isAfterLast()) {
                formJson = cursor.getString(cursor.getColumnIndex("json_data"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return formJson;
    }

    /**
     * Appends one row per template inside a single transaction on the caller's database. Rows that
     * already exist are not checked for, so repeated calls add duplicates.
     */
    public static void bulkInsert(List<CustomFormTemplate> list, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase db) {
        try {
            // Disk syncing is turned off only for this batch; the finally block sets it back to
            // NORMAL.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();

            // Compile a SQLiteStatement
            final SQLiteStatement insert = db.compileStatement("INSERT INTO customFormTemplate (" +
                    "user_id, " +
                    "formTemplateId, " +
                    "json_data, " +
                    "form_name" +
                    ") VALUES (?,?,?,?)");

            for (final CustomFormTemplate customFormTemplate : list) {
                insert.bindLong(1, userId);
                insert.bindLong(2, customFormTemplate.getFormTemplateId());
                // bindString throws IllegalArgumentException on null, so a template without JSON
                // or a name aborts the batch, and nothing is committed.
                insert.bindString(3, customFormTemplate.getJsonData());
                insert.bindString(4, customFormTemplate.getFormName());
                insert.executeInsert();
                // Clears the bound values so nothing from this template carries into the next
                // insert.
                insert.clearBindings();
            }
            db.setTransactionSuccessful();


        } finally {
            // Runs even when an insert throws, so locking and synchronous mode are always
            // restored.
            db.endTransaction();
            db.setLockingEnabled(true);
            db.execSQL("PRAGMA synchronous=NORMAL");
        }
    }

}
