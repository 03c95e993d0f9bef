package com.DalveFen.Screens.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;

import com.DalveFen.Screens.BaseApplication;
import com.DalveFen.Screens.R;
import com.DalveFen.Screens.enums.ActionType;
import com.DalveFen.Screens.enums.RecordType;
import com.DalveFen.Screens.providers.DataContract;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the screens, providers and network/sync code.
 */
public class Utility {

    private static final String FONT_MYRIAD_PRO_REGULAR = "fonts/MyriadPro-Regular.otf";
    private static final String FONT_MYRIAD_PRO_SEMIBOLD = "fonts/MyriadPro-Semibold.otf";
    private static final String PDF_DIRECTORY = "pdfs";
    private static final int BUFFER_SIZE = 8192;

    private static Typeface myriadProRegular;
    private static Typeface myriadSemiBold;

    // ----------------------------------------------------------------------------------------
    // Fonts and layout
    // ----------------------------------------------------------------------------------------

    /**
     * Regular app font, loaded once from the assets; the system sans-serif when the asset is absent.
     */
    public static Typeface getMyriadProRegular(Context context) {
        if (myriadProRegular == null) {
            myriadProRegular = loadFont(context, FONT_MYRIAD_PRO_REGULAR, Typeface.create("sans-serif", Typeface.NORMAL));
        }
        return myriadProRegular;
    }

    /**
     * Semi-bold app font, loaded once from the assets; the system sans-serif medium when the asset is absent.
     */
    public static Typeface getMyriadSemiBold(Context context) {
        if (myriadSemiBold == null) {
            myriadSemiBold = loadFont(context, FONT_MYRIAD_PRO_SEMIBOLD, Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        return myriadSemiBold;
    }

    private static Typeface loadFont(Context context, String asset, Typeface fallback) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Converts dp into pixels for the given context.
     */
    public static int getDimensionInDipUnit(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows a simple alert with an OK button.
     */
    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.alert))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Whether the device has a camera.
     */
    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    // ----------------------------------------------------------------------------------------
    // Values
    // ----------------------------------------------------------------------------------------

    /**
     * Odometer value with grouping, empty when it is 0.
     */
    public static String getFormatedOdometer(double odometer) {
        return Formatter.getInstance().formatToDecimal(odometer, "");
    }

    /**
     * Rounds the value to two decimals (0 when it is not a number).
     */
    public static double getOnlyTwoDigit(double value) {
        return Formatter.getInstance().roundNumber(2, value);
    }

    /**
     * Model years for the year picker, newest first (next year down to 1900).
     */
    public static List<String> getYearList() {
        List<String> years = new ArrayList<>();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        for (int year = lastYear; year >= 1900; year--) {
            years.add(String.valueOf(year));
        }
        return years;
    }

    /**
     * SQL placeholders for an IN clause: "?,?,?" for 3.
     */
    public static String generatePlaceholder(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append('?');
        }
        return builder.toString();
    }

    /**
     * Uri notified to the ContentObserver of {@link com.DalveFen.Screens.BaseActivity}:
     * content://authority/RECORD_TYPE/ACTION_TYPE/parentId/recordId. The observer decodes it into
     * onContentDataChanged(recordId, parentId, actionType, recordType).
     */
    public static Uri getContentUri(long recordId, long parentId, ActionType actionType, RecordType recordType) {
        return DataContract.CONTENT_URI.buildUpon()
                .appendPath(recordType.name())
                .appendPath(actionType.name())
                .appendPath(String.valueOf(parentId))
                .appendPath(String.valueOf(recordId))
                .build();
    }

    // ----------------------------------------------------------------------------------------
    // Files
    // ----------------------------------------------------------------------------------------

    /**
     * Creates an empty image file for the camera and remembers its Uri in the session
     * (read back with {@link SessionManager#getCapturedImageUri()}).
     */
    public static File createImageFile(SessionManager sessionManager) throws IOException {
        File storageDir = new File(Constants.ORIGINAL_IMAGE_FILE_PATH);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        sessionManager.setCapturedImageUri(Uri.fromFile(image).toString());
        return image;
    }

    /**
     * New file "name + extension" in the app's PDF folder (downloaded reports).
     */
    public static File createFile(String fileName, String fileExtension) throws IOException {
        File file = new File(getPdfDirectory(), fileName + fileExtension);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }

    /**
     * New file for a PDF that is shared; the name comes from user text, so characters that are
     * not allowed in a file name are replaced.
     */
    public static File createFileSharePdf(String fileName, String fileExtension) throws IOException {
        return createFile(fileName.replaceAll("[\\\\/:*?\"<>|]", "_"), fileExtension);
    }

    private static File getPdfDirectory() {
        File directory = new File(BaseApplication.applicationContext.getExternalFilesDir(null), PDF_DIRECTORY);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Creates the file at the given path, with its parent folders.
     */
    public static void makingFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * Writes the text into a file of the app's external files folder.
     */
    public static void generateTextFile(Context context, String fileName, String content) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file at the path, if there is one.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Deletes a folder with everything in it (or a single file).
     */
    public static void deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readString(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        }
        return builder.toString();
    }

    /**
     * Text content of an unpacked response file, or null when it cannot be read.
     */
    public static String gettingUriZipFile(Uri uri) {
        try {
            InputStream inputStream = BaseApplication.applicationContext.getContentResolver().openInputStream(uri);
            return inputStream == null ? null : readString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uri of a zip file to upload.
     */
    public static Uri gettingUriZipFile(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Display name of the file behind the Uri.
     */
    public static String getFileName(Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = BaseApplication.applicationContext.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int dataIndex = cursor.getColumnIndex("_data");
                    if (nameIndex != -1) {
                        result = cursor.getString(nameIndex);
                    } else if (dataIndex != -1 && cursor.getString(dataIndex) != null) {
                        result = new File(cursor.getString(dataIndex)).getName();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result == null ? -1 : result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    // ----------------------------------------------------------------------------------------
    // Zip
    // ----------------------------------------------------------------------------------------

    /**
     * Zips the file at sourcePath into a new zip file at toLocation.
     *
     * @return true when the zip was written
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        File source = new File(sourcePath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(toLocation));
             InputStream in = new BufferedInputStream(new FileInputStream(source), BUFFER_SIZE)) {
            out.putNextEntry(new ZipEntry(source.getName()));
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unpacks the zip file at the path into the folder that holds it.
     */
    public static boolean unpackZip(String zipPath) {
        File zipFile = new File(zipPath);
        return unzip(zipFile, zipFile.getParentFile());
    }

    /**
     * Unpacks the zip file into the target folder, keeping its folders.
     *
     * @return true when every entry was written
     */
    public static boolean unzip(File zipFile, File targetDirectory) {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            String targetPath = targetDirectory.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDirectory, entry.getName());
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                File directory = entry.isDirectory() ? file : file.getParentFile();
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IOException("Cannot create folder " + directory.getAbsolutePath());
                }
                if (!entry.isDirectory()) {
                    try (OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
