package com.DalveFen.Screens.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.DalveFen.Screens.support.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database shipped in assets under DATABASE_NAME. It is copied into the app's
 * databases folder on first use, then opened directly with SQLiteDatabase.openDatabase.
 */
public class InternalDatabaseHelper extends SQLiteOpenHelper {
    private final String TAG = getClass().getSimpleName();
    private static InternalDatabaseHelper instance;
    private final Context context;
    private SQLiteDatabase myDataBase;
    private static final String DATABASE_NAME = "autosistdb3.sqlite";
    private static final int DATABASE_VERSION = 3;

    private String DB_PATH = null;

    private InternalDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // This hand-built path must match where SQLiteOpenHelper places DATABASE_NAME, because the
        // copy overwrites the file the helper creates.
        DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        if(checkDataBase()) {
            openDataBase();
        } else {
            System.out.println("Database doesn't exist");
            createDataBase();
        }
    }

    /**
     * Lazy and unsynchronized. The first caller's context is kept for the life of the instance.
     */
    public static InternalDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InternalDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    private void createDataBase(){
        if (checkDataBase()) {
            Logger.d(TAG,"Database exist");
        } else {
            Logger.d(TAG,"Database Not exist");
            // Creates the databases folder and an empty file, so the FileOutputStream below has
            // somewhere to write.
            this.getReadableDatabase();
            copyDataBase();
        }
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() {
        // Errors are only printed. checkDataBase tests nothing but existence, so any file left
        // behind here is not copied again on later starts.
        try {
            //Open your local db as the input stream
            InputStream myInput = context.getAssets().open(DATABASE_NAME);
            // Path to the just created empty db
            String outFileName = DB_PATH+DATABASE_NAME;
            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which also ends this loop.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        // Checks only that a regular file is present, not its contents or version.
        try{
            String myPath = DB_PATH + DATABASE_NAME;
            File file = new File(myPath);
            return file.exists() && !file.isDirectory();
        }catch(SQLiteException e){
            //database does't exist yet.
        }
        return false;
    }
    /**
     * Opens once and caches the handle. Returns null when the file is missing.
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        //Open the database
        boolean dbExist = checkDataBase();
        if(dbExist && myDataBase == null) {
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return myDataBase;
    }

    @Override
    public synchronized void close() {
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG,"Create Database Call");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
