package com.DalveFen.Screens.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.DalveFen.Screens.support.Logger;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileProvider for documents picked from the gallery / document pickers: {@link #getUri(Context, Uri)}
 * copies the picked document into the app's cache ("documents" folder, see res/xml/document_paths.xml)
 * and returns this provider's Uri of the copy, named with the document's file name and extension.
 */
public class MyDocumentProvider extends FileProvider {
    private static final String TAG = "MyDocumentProvider";
    private static final String FOLDER = "documents";

    /**
     * @return the Uri of the app's copy of the picked document, or the picked Uri itself when it
     * cannot be copied
     */
    public Uri getUri(Context context, Uri uri) {
        File folder = new File(context.getCacheDir(), FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, getFileName(context, uri));
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(file)) {
            IOUtils.copy(input, output);
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "" + e);
            return uri;
        }
        return getUriForFile(context, context.getPackageName() + ".documents", file);
    }

    /**
     * @return the document's display name, with the extension of its mime type when it has none
     */
    private static String getFileName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "" + e);
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        name = System.currentTimeMillis() + "_" + new File(String.valueOf(name)).getName();
        if (!name.contains(".")) {
            String extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.getContentResolver().getType(uri));
            if (extension != null) {
                name = name + "." + extension;
            }
        }
        return name;
    }
}
