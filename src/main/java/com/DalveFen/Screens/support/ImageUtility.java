package com.DalveFen.Screens.support;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.DalveFen.Screens.BaseApplication;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers for file type detection, bitmap sampling and stream reading.
 */
public class ImageUtility {

    // Mime type declaration
    public static final String MIME_TYPE_IMAGE = "image" ;
    public static final String MIME_TYPE_PDF = "pdf" ;
    public static final String MIME_TYPE_UNKNOWN = "unknown";

    // Image Compression
    public static final int IMAGE_COMPRESSION = 85;
    public static final int PDF_IMAGE_COMPRESSION = 85;

    public static final float DEFAULT_IMAGE_HEIGHT = 3400;
    public static final float DEFAULT_IMAGE_WIDTH = 2000;

    /**
     * Method to get the type of the file pointed by the given path or {@link Uri}
     *
     * @param uri Refers to image/PDF file path or {@link Uri}
     * @return {@link String} Mime type image, pdf, else an empty string
     */
    public static String getMimeType(Object uri) {
        // Accepts any object and works from its toString. Null gives an empty string. Only "pdf",
        // "image" or "" are ever returned, never MIME_TYPE_UNKNOWN.
        if(uri == null){
            return "";
        }
        String extension = null;
        // Takes the text after the last dot in the whole string, for example "scan.png" gives
        // "png", and maps it to a MIME type.
        if (uri.toString().lastIndexOf(".") != -1) {
            extension = uri.toString()
                    .substring(uri.toString().lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getMimeTypeFromExtension(extension);
        }

        // Only a Uri falls back to the ContentResolver. That path turns the MIME type back into an
        // extension, so the checks below accept both forms.
        if (extension == null && uri instanceof Uri) {
            ContentResolver contentResolver =
                    BaseApplication.applicationContext.getContentResolver();
            extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(contentResolver.getType((Uri) uri));
        }
        if (extension == null) {
            extension = "";
        }
        if (extension.equalsIgnoreCase("application/pdf") || extension.contains("pdf") || extension.endsWith("pdf")) {
            return MIME_TYPE_PDF;
        } else if (extension.equalsIgnoreCase("image/jpg") ||
                extension.contains("image") ||
                extension.contains("jpeg") ||
                extension.contains("png") ||
                extension.contains("jpg")) {
            return MIME_TYPE_IMAGE;
        }
        return "";
    }

    /**
     * Returns a power of two that keeps both halved sides above the request. For example,
     * 8000x6000 with a request of 2000x1500 gives 2, decoding at 4000x3000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            float reqWidth, float reqHeight) {
        // Raw height and width of image
        final float height = options.outHeight;
        final float width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final float halfHeight = height / 2;
            final float halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static byte[] toByteArray(InputStream inputStream) {

        byte[] byteResult;
        try {
            byteResult = ByteStreams.toByteArray(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException a single zero byte is returned, never null. Callers cannot tell this
            // apart from a one-byte stream.
            byteResult = new byte[]{0};
        }
        return byteResult;
    }

}
