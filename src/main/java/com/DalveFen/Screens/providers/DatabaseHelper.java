package com.DalveFen.Screens.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.DalveFen.Screens.support.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's main SQLite database: one table per {@link DataContract} entry, read and written by the
 * providers/*Provider DAO classes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final String TAG = getClass().getSimpleName();
    private static DatabaseHelper instance;
    private static final String DATABASE_NAME = "dalvefen.sqlite";
    private static final int DATABASE_VERSION = 1;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public SQLiteDatabase getDatabaseWritable() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getDatabaseReadable() {
        return getReadableDatabase();
    }

    /**
     * Runs a database job on the background database thread (never on the main thread).
     */
    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "Create Database Call");
        db.execSQL(DataContract.Vehicle.CREATE_TABLE);
        db.execSQL(DataContract.Folder.CREATE_TABLE);
        db.execSQL(DataContract.FillUp.CREATE_TABLE);
        db.execSQL(DataContract.Service.CREATE_TABLE);
        db.execSQL(DataContract.GloveBox.CREATE_TABLE);
        db.execSQL(DataContract.Note.CREATE_TABLE);
        db.execSQL(DataContract.GeneralDoc.CREATE_TABLE);
        db.execSQL(DataContract.Inspection.CREATE_TABLE);
        // form dates are declared in DataContract.Inspection and written by InspectionProvider
        db.execSQL("ALTER TABLE " + DataContract.Inspection.TABLE_NAME + " ADD COLUMN "
                + DataContract.Inspection.FORM_ADDED_DATE + " TEXT");
        db.execSQL("ALTER TABLE " + DataContract.Inspection.TABLE_NAME + " ADD COLUMN "
                + DataContract.Inspection.FORM_UPDATED_DATE + " TEXT");
        db.execSQL(DataContract.Inspection.CREATE_INDEX_CLOUD_ID);
        db.execSQL(DataContract.Inspection.CREATE_INDEX_USER_ID);
        db.execSQL(DataContract.Inspection.CREATE_INDEX_VEHICLE_ID);
        db.execSQL(DataContract.Inspection.CREATE_INDEX_FILE_STATUS);
        db.execSQL(DataContract.Inspection.CREATE_INDEX_INSPECTION_DATE);
        db.execSQL(DataContract.Images.CREATE_TABLE);
        db.execSQL(DataContract.MetaTable.CREATE_TABLE);
        db.execSQL(DataContract.InspectionTemplate.CREATE_TABLE);
        db.execSQL(DataContract.CustomFormTemplate.CREATE_TABLE);
        db.execSQL(DataContract.InventoryParts.CREATE_TABLE);
        db.execSQL(DataContract.CustomForm.CREATE_TABLE);
        db.execSQL(DataContract.WorkOrder.CREATE_TABLE);
        db.execSQL(DataContract.Reminder.CREATE_TABLE);
        db.execSQL(DataContract.CustomField.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DataContract.Vehicle.DROP_TABLE);
        db.execSQL(DataContract.Folder.DROP_TABLE);
        db.execSQL(DataContract.FillUp.DROP_TABLE);
        db.execSQL(DataContract.Service.DROP_TABLE);
        db.execSQL(DataContract.GloveBox.DROP_TABLE);
        db.execSQL(DataContract.Note.DROP_TABLE);
        db.execSQL(DataContract.GeneralDoc.DROP_TABLE);
        db.execSQL(DataContract.Inspection.DROP_TABLE);
        db.execSQL(DataContract.Images.DROP_TABLE);
        db.execSQL(DataContract.MetaTable.DROP_TABLE);
        db.execSQL(DataContract.InspectionTemplate.DROP_TABLE);
        db.execSQL(DataContract.CustomFormTemplate.DROP_TABLE);
        db.execSQL(DataContract.InventoryParts.DROP_TABLE);
        db.execSQL(DataContract.CustomForm.DROP_TABLE);
        db.execSQL(DataContract.WorkOrder.DROP_TABLE);
        db.execSQL(DataContract.Reminder.DROP_TABLE);
        db.execSQL(DataContract.CustomField.DROP_TABLE);
        onCreate(db);
    }
}
