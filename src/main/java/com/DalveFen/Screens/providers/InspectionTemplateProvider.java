/*
 * Stores inspection form templates, holding each template's JSON and form name per user, in the
 * inspectionTemplate table of the DatabaseHelper database. It also holds at most one list listener
 * at a time. Rows arrive either one at a time through insertOrUpdate or in a single transaction
 * through bulkInsert. The read methods fill maps and lists that the caller supplies instead of
 * returning new ones.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.enums.FileStatus;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.models.CustomForm;
import com.DalveFen.Screens.models.InspectionTemplate;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InspectionTemplateProvider {
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);

    private static final List<OnDataListCallBack<CustomForm>> onDataListCallBacks = new ArrayList<>();

    /**
     * Clearing first leaves exactly this one listener registered, replacing any earlier one.
     */
    public static void setProviderCallBack(OnDataListCallBack<CustomForm> onDataListCallBack) {
        onDataListCallBacks.clear();
        onDataListCallBacks.add(onDataListCallBack);
    }

    public static void removeProviderCallBack(OnDataListCallBack onDataListCallBack) {
        onDataListCallBacks.remove(onDataListCallBack);
    }

    /**
     * Hands the same list and total count to each registered listener, in registration order.
     */
    private static void notifyCallbacks(List<CustomForm> customForms, int totalItemCount) {
        for(OnDataListCallBack<CustomForm> onDataListCallBack: onDataListCallBacks) {
            onDataListCallBack.onItemListLoad(customForms, totalItemCount);
        }
    }

    /**
     * The existence check looks at formTemplateId alone, but the update also filters on user_id.
     * For example, if template 7 is stored only for user 1, a call for user 2 finds it, updates 0
     * rows, and then falls back to insertWithOnConflict with REPLACE.
     */
    public static void insertOrUpdate(long formTemplateId, long userId, String jsonData, String formName)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("formTemplateId", formTemplateId);
        contentValues.put("user_id", userId);
        contentValues.put("json_data", jsonData);
        contentValues.put("form_name", formName);

        SQLiteDatabase db = databaseHelper.getDatabaseWritable();

        if (isExist(String.valueOf(formTemplateId))) {
            String whereClause = "formTemplateId= ? AND user_id= ?  ";
            String[] whereArgs = new String[]{String.valueOf(formTemplateId), String.valueOf(userId)};
            if (db.update("inspectionTemplate", contentValues, whereClause, whereArgs) == 0) {
                db.insertWithOnConflict("inspectionTemplate", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } else {
            db.insert("inspectionTemplate", null, contentValues);
        }
    }

    private static boolean isExist(String formTemplateId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // The final "1" is the LIMIT, because one row is enough to prove existence.
        Cursor cursor = db.query("inspectionTemplate", new String[]{"formTemplateId"}, "formTemplateId =?", new String[]{formTemplateId}, null, null, null, "1");
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Deletes every row for every user and returns how many were removed.
     */
    public static int clear() {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int rowAffected = db.delete(
                "inspectionTemplate",
                null, null);
        return rowAffected;
    }

    /**
     * Appends each row's form_name to the caller's list without clearing it first. Calling it
     * twice therefore lists every name twice.
     */
    public static void getInspectionFormValueList(List<String> formValueList) {
        String selectQuery = "SELECT form_name FROM inspectionTemplate";
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String forms = cursor.getString(cursor.getColumnIndex("form_name"));
                formValueList.add(forms);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * The formName argument is compared with the formTemplateId column. Each matching row
     * overwrites the same two keys, so the map keeps the last row's values. With no match, the map
     * is left unchanged.
     */
    public static void setAllFieldInData(HashMap<String, String> allField, String formName) {
        SQLiteDatabase db2 = databaseHelper.getReadableDatabase();
        Cursor c = db2.query("inspectionTemplate", null, "formTemplateId = ? ",
                new String[]{formName}, null, null, null);
        if (c.moveToNext()) {
            do {
                String keyJson = c.getString(c.getColumnIndex("json_data"));
                String formTemId = String.valueOf(c.getLong(c.getColumnIndex("formTemplateId")));
                allField.put("keyJson", keyJson);
                allField.put("formTemplateId", formTemId);
            }
            while (c.moveToNext());
        }
        c.close();
    }

    /**
     * The caller must pass an open database, since it is used at once with no null fallback. All
     * templates go in one transaction, so a failure on any one rolls back the whole batch.
     */
    public static void bulkInsert(List<InspectionTemplate> inspectionTemplates, long userId, FileStatus fileStatus, Gson gson, SQLiteDatabase db) {
        String sqlInsert = "INSERT INTO inspectionTemplate" +
                " (user_id, formTemplateId, json_data, form_name) VALUES (?,?,?,?)";

        try {
            // Syncing is turned off only during this batch, and the finally block turns it back on
            // and re-enables locking, even if an insert throws.
            db.execSQL("PRAGMA synchronous=OFF");
            db.setLockingEnabled(false);
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(sqlInsert);
            for (InspectionTemplate inspectionTemplate: inspectionTemplates) {
                int index = 0;
                stmt.bindLong(++index, userId);
                stmt.bindLong(++index, inspectionTemplate.getFormTemplateId());
                stmt.bindString(++index, inspectionTemplate.getJsonData());
                stmt.bindString(++index, inspectionTemplate.getFormName());
                stmt.executeInsert();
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
