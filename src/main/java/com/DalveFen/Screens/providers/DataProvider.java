package com.DalveFen.Screens.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * ContentProvider for {@link DataContract#AUTHORITY}. Serves the {@link DataContract.Images} table
 * ({@code images}, {@code images/_id/#}, {@code images/cloud_id/#}) and opens the attachment file
 * stored on disk at the row's {@code _data} path.
 */
public class DataProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int IMAGE_CLOUD_ID = 3;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(DataContract.AUTHORITY, "images", IMAGES);
        uriMatcher.addURI(DataContract.AUTHORITY, "images/_id/#", IMAGE_ID);
        uriMatcher.addURI(DataContract.AUTHORITY, "images/cloud_id/#", IMAGE_CLOUD_ID);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(getContext()).getDatabaseWritable();
    }

    /**
     * @return the selection for the uri (the row of an item uri AND the caller's selection)
     */
    private String getSelection(Uri uri, String selection) {
        switch (uriMatcher.match(uri)) {
            case IMAGES:
                return selection;
            case IMAGE_ID:
                return DatabaseUtils.concatenateWhere(DataContract.Images.ID + " = ?", selection);
            case IMAGE_CLOUD_ID:
                return DatabaseUtils.concatenateWhere(DataContract.Images.CLOUD_ID + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    private String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
        if (uriMatcher.match(uri) == IMAGES) {
            return selectionArgs;
        }
        String[] idArgs = new String[]{uri.getLastPathSegment()};
        return selectionArgs == null ? idArgs : DatabaseUtils.appendSelectionArgs(idArgs, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getDatabase().query(DataContract.Images.TABLE_NAME, projection,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (uriMatcher.match(uri) == IMAGES) {
            return DataContract.Images.CONTENT_TYPE;
        }
        String mimeType = null;
        Cursor cursor = query(uri, new String[]{DataContract.Images.IMAGE_DATA}, null, null, null);
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                String path = cursor.getString(0);
                String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        } finally {
            cursor.close();
        }
        return mimeType != null ? mimeType : DataContract.Images.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        long id = getDatabase().insert(DataContract.Images.TABLE_NAME, null, values);
        if (id == -1) {
            return null;
        }
        return Uri.withAppendedPath(DataContract.Images.CONTENT_URI, "_id/" + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(DataContract.Images.TABLE_NAME, values,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase().delete(DataContract.Images.TABLE_NAME,
                getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
    }

    /**
     * Opens the file at the row's {@code _data} path; FileNotFoundException when the row has no
     * file yet (e.g. a synced attachment that is not downloaded yet, {@code _data} = "").
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (uriMatcher.match(uri) == IMAGES) {
            throw new FileNotFoundException("Not a file uri: " + uri);
        }
        String path = null;
        Cursor cursor = query(uri, new String[]{DataContract.Images.IMAGE_DATA},
                DataContract.Images.IMAGE_DATA + " != ''", null, null);
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (path == null) {
            throw new FileNotFoundException("No file for: " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
