/*
 * Reads vehicle lookup values from the makemodel table in the database that InternalDatabaseHelper
 * opens. Each query narrows the one before it: types, then makes for a type and year, then models,
 * then trims. The singleton keeps one SQLiteDatabase handle, which is reopened whenever it is null
 * or closed. Each lookup turns a type of "Car/Truck" into "Car" before querying.
 */
package com.DalveFen.Screens.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class InternalDatabaseManager {
    private final String TAG = getClass().getSimpleName();
    private static InternalDatabaseManager instance;
    private final InternalDatabaseHelper dbHelper;
    private SQLiteDatabase sqLiteDatabase;

    public static final String TYPE_GARAGE = "garage";
    public static final String TYPE_FUEL = "fuel";
    public static final String TYPE_REMINDER = "reminder";
    public static final String TYPE_NOTE = "note";
    public static final String TYPE_GENERAL_DOC = "general_doc";
    public static final String TYPE_RECEIPTS = "receipts";
    public static final String TYPE_PERSONAL_DOC = "personal_doc";

    private InternalDatabaseManager(Context context) {
        dbHelper = InternalDatabaseHelper.getInstance(context);
    }

    /**
     * The first caller's context is the one kept, and later context arguments are ignored.
     */
    public static InternalDatabaseManager getInstance(Context context) {
        if(instance == null) {
            instance = new InternalDatabaseManager(context);
        }
        return instance;
    }

    public  ArrayList<String> getType() {
        // If the database file is missing, openDataBase returns null. The rawQuery below then
        // throws inside the try, and the method returns an empty list.
        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
            sqLiteDatabase = dbHelper.openDataBase();
        }

        ArrayList<String> typeList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = "SELECT type FROM makemodel";
            cursor = sqLiteDatabase.rawQuery(query, null);
            // Only back-to-back repeats are dropped, compared without regard to case, since the
            // query has neither DISTINCT nor ORDER BY. For example, rows Car, car, Boat, Car give
            // the list [Car, Boat, Car].
            if (cursor.moveToFirst()) {
                String previousId = "";
                do {
                    String typeId = cursor.getString(0);
                    if (!previousId.equalsIgnoreCase(typeId)) {
                        typeList.add(typeId);
                    }
                    previousId = typeId;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null){cursor.close();}
        }

        return typeList;
    }

    public ArrayList<String> getMake(String type, String year) {
        // This normalization runs before the try, so a null type throws to the caller instead of
        // giving an empty list.
        if (type.equalsIgnoreCase("Car/Truck")){
            type = "Car";
        }

        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
            sqLiteDatabase = dbHelper.openDataBase();
        }

        ArrayList<String> makeList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = "SELECT make FROM makemodel WHERE type=? AND year=?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{type, year});
            if (cursor.moveToFirst()) {
                do {
                    String makeId = cursor.getString(0);
                    // Exact, case-sensitive duplicates and empty strings are skipped, and values
                    // keep the order of their first appearance. A null value throws at length()
                    // and is caught, so the list is cut short at that point.
                    if(!makeList.contains(makeId) && makeId.length() != 0) {
                        makeList.add(makeId);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            if (cursor != null){cursor.close();}
        }

        return makeList;
    }

    /**
     * Works like getMake but also filters by make. The same rules for duplicates, empty values and
     * null type apply.
     */
    public ArrayList<String> getModel(String type, String year, String make) {
        if (type.equalsIgnoreCase("Car/Truck")){
            type = "Car";
        }

        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
            sqLiteDatabase = dbHelper.openDataBase();
        }

        ArrayList<String> modelList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = "SELECT model FROM makemodel WHERE type=? AND year=? AND make=? ";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{type, year, make});
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    if(!modelList.contains(id) && id.length() != 0) {
                        modelList.add(id);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null){cursor.close();}
        }
        return modelList;
    }
    /**
     * Works like getModel with model added as a fourth filter. It returns each distinct, non-empty
     * trim in the order it first appears.
     */
    public ArrayList<String> getTrim(String type, String year, String make, String model) {
        if (type.equalsIgnoreCase("Car/Truck")){
            type = "Car";
        }

        if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
            sqLiteDatabase = dbHelper.openDataBase();
        }

        ArrayList<String> trimList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = "SELECT trim FROM makemodel WHERE type=? AND year=? AND make=? AND model=?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{type, year, make, model});
            if (cursor.moveToFirst()) {
                do {
                    String trimId = cursor.getString(0);
                    if(!trimList.contains(trimId) && trimId.length() != 0) {
                        trimList.add(trimId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            if (cursor != null){cursor.close();}
        }

        return trimList;
    }
}
