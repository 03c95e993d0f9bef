/*
 * Reads and writes key–value metadata rows in the meta_table SQLite table, each tagged with a
 * SectionType, a Key, a Value and a last_updated_time. The find methods run LIKE searches
 * synchronously on the caller's thread and return the matching Value strings. findAllValues
 * instead opens its cursor on the caller's thread, drains it on a single background thread and
 * delivers the list on the main thread. All methods share one database helper, obtained from the
 * application context when the class is first loaded.
 */
package com.DalveFen.Screens.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.interfaces.OnDataListCallBack;
import com.DalveFen.Screens.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MetaDataProvider {
    /**
     * One worker thread, so cursor reads queued by findAllValues run one after another in
     * submission order.
     */
    private static final ExecutorService executors = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so results from the worker are handed back on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(BaseApplication.applicationContext);


    public static List<String> findAllTitle(String searchKeyword) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        List<String> itemList = new ArrayList<>();
        // The keyword is wrapped in % on both sides, so "tea" becomes "%tea%" and matches "Green
        // tea"; an empty keyword gives "%%" and matches every non-null title in any section type.
        Cursor c = sqLiteDatabase.query("meta_table", null, "Key = ? AND Value LIKE ?  ", new String[]{"title", "%" + searchKeyword + "%"}, null, null, null);
        // The first moveToNext positions on the first row; on an empty cursor it returns false and
        // the list stays empty.
        if (c.moveToNext()) {
            while (!c.isAfterLast()) {
                String itemName = c.getString(c.getColumnIndex("Value"));
                itemList.add(itemName);
                c.moveToNext();
            }
        }
        c.close();

        return itemList;
    }

    public static List<String> findAllShop(String searchKeyword) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        List<String> itemList = new ArrayList<>();
        // Same read pattern as findAllTitle, but limited to shop entries in the receipt section.
        Cursor c = sqLiteDatabase.query("meta_table", null, "SectionType = ? AND Key = ? AND Value LIKE ?  ", new String[]{"receipt", "shop", "%" + searchKeyword + "%"}, null, null, null);
        if (c.moveToNext()) {
            while (!c.isAfterLast()) {
                String itemName = c.getString(c.getColumnIndex("Value"));
                itemList.add(itemName);
                c.moveToNext();
            }
        }
        c.close();

        return itemList;
    }

    public static List<String> findAllNotes(String searchKeyword) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        List<String> itemList = new ArrayList<>();
        // Notes searches match the comments key inside the notes section.
        Cursor c = sqLiteDatabase.query("meta_table", null, "SectionType = ? AND Key = ? AND Value LIKE ?  ", new String[]{"notes", "comments", "%" + searchKeyword + "%"}, null, null, null);
        if (c.moveToNext()) {
            while (!c.isAfterLast()) {
                String itemName = c.getString(c.getColumnIndex("Value"));
                itemList.add(itemName);
                c.moveToNext();
            }
        }
        c.close();

        return itemList;
    }

    /**
     * Upserts each value inside one transaction; the return counts values that were either updated
     * or newly inserted.
     */
    public static int insert(String sectionType, String key, List<String> valueList, long dateTime) {
        int result = 0;
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        sqLiteDatabase.beginTransaction();
        try {
            for (String value : valueList) {
                String valueToCompare = value;
                ContentValues contentValues = new ContentValues();
                contentValues.put("SectionType", sectionType);
                contentValues.put("Key", key);
                contentValues.put("Value", value);
                contentValues.put("last_updated_time", dateTime);
                // Updating first means an existing (section, key, value) row only gets its
                // timestamp refreshed instead of a second copy; with ["A","B"] where A exists, A
                // is updated, B is inserted, and the result is 2.
                int updateRow = sqLiteDatabase.update("meta_table", contentValues, "SectionType = ? AND Key = ? AND Value = ? ", new String[]{sectionType, key, valueToCompare});
                if (updateRow == 0) {
                    long id = sqLiteDatabase.insert("meta_table", null, contentValues);
                    if (id > 0) {
                        result += 1;
                    }
                } else {
                    // Adds one per value even if several existing rows matched the update.
                    result += 1;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            // If anything threw before setTransactionSuccessful, ending here rolls back every
            // write made for this list.
            sqLiteDatabase.endTransaction();
        }
        return result;
    }

    public static long insert(String sectionType, String key, String value, long dateTime) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SectionType", sectionType);
        contentValues.put("Key", key);
        contentValues.put("Value", value);
        contentValues.put("last_updated_time", dateTime);

        // Plain insert with no duplicate check; returns the new row id, or -1 when SQLite reports
        // a failure.
        return sqLiteDatabase.insert("meta_table", null, contentValues);
    }

    public static int delete(String sectionType, String key, String value) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseWritable();
        String whereClause = "SectionType = ? ";
        String[] whereArgs = new String[]{sectionType};

        // Only SectionType is in the condition, so every row of that section is removed whatever
        // its key or value; returns the number of rows deleted.
        return sqLiteDatabase.delete("meta_table", whereClause, whereArgs);
    }

    public static void findAllValues(String sectionType, String key, String searchKeyword,String keyTechnician, OnDataListCallBack<String> queryResults) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getDatabaseReadable();
        Cursor c ;

        // A non-empty keyTechnician replaces key as the Key filter; otherwise key is used.
        if(TextUtils.isEmpty(keyTechnician)) {
            String selection = "SectionType = ? AND Key = ? AND Value LIKE ?";
            String[] selectionArgs = new String[]{sectionType, key, "%" + searchKeyword + "%"};
            c = sqLiteDatabase.query("meta_table", null, selection, selectionArgs, null, null, null);
        }else {
            String selection = "SectionType = ? AND Key = ? AND Value LIKE ?";
            String[] selectionArgs = new String[]{sectionType, keyTechnician, "%" + searchKeyword + "%"};

            c = sqLiteDatabase.query("meta_table", null, selection, selectionArgs, null, null, null);
        }
        // The query above ran on the caller's thread; rows are read and the cursor closed on the
        // worker.
        executors.execute(new Runnable() {
            @Override
            public void run() {
                List<String> itemList = new ArrayList<>();
                if (c.moveToNext()) {
                    while (!c.isAfterLast()) {
                        String itemName = c.getString(c.getColumnIndex("Value"));
                        itemList.add(itemName);
                        c.moveToNext();
                    }
                }
                c.close();
                Logger.d("TAG", "Value List Size: " + itemList.size());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback just drops the result; the second argument is always 0.
                        if (queryResults != null)
                            queryResults.onItemListLoad(itemList, 0);
                    }
                });

            }
        });

    }

    public static int clear() {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getReadableDatabase();
        // A null where clause deletes every row in the table, and the returned count is the number
        // removed.
        int numRowDeleted = sqLiteDatabase.delete("meta_table", null, null);
        return numRowDeleted;
    }
}
