package com.DalveFen.Screens.support;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.DalveFen.Screens.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Builds one PDF on the device from a record's attachments: every image on its own A4 page,
 * the pages of PDF attachments after it.
 */
public class PdfConverter {

    /** A4 in PostScript points. */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int PAGE_MARGIN = 24;
    /** Rendering scale of the pages of PDF attachments. */
    private static final int RENDER_SCALE = 2;

    /**
     * Receives the path of the PDF, or null when no attachment could be added.
     */
    public interface OnPdfConvertListener {
        void onConverted(String filePath);
    }

    /**
     * Writes the PDF in the background and calls the listener on the main thread.
     */
    public void convert(ArrayList<Uri> uris, OnPdfConvertListener listener) {
        new Thread(() -> {
            String filePath = createPdf(uris);
            new Handler(Looper.getMainLooper()).post(() -> listener.onConverted(filePath));
        }).start();
    }

    private String createPdf(ArrayList<Uri> uris) {
        ContentResolver resolver = BaseApplication.applicationContext.getContentResolver();
        PdfDocument document = new PdfDocument();
        int pageCount = 0;
        for (Uri uri : uris) {
            Bitmap bitmap = decodeImage(resolver, uri);
            if (bitmap != null) {
                addPage(document, bitmap, ++pageCount);
                bitmap.recycle();
            } else {
                pageCount = addPdfPages(document, resolver, uri, pageCount);
            }
        }
        if (pageCount == 0) {
            document.close();
            return null;
        }
        File directory = new File(BaseApplication.applicationContext.getExternalFilesDir(null), "pdfs");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, "record_" + System.currentTimeMillis() + ".pdf");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            document.writeTo(outputStream);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            document.close();
        }
    }

    /** The image behind the Uri, scaled down like the other images of the app; null if it is no image. */
    private Bitmap decodeImage(ContentResolver resolver, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream inputStream = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(inputStream, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = ImageUtility.calculateInSampleSize(options,
                    ImageUtility.DEFAULT_IMAGE_WIDTH, ImageUtility.DEFAULT_IMAGE_HEIGHT);
            options.inJustDecodeBounds = false;
            try (InputStream inputStream = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Adds the bitmap centred and scaled to fit on a new page. */
    private void addPage(PdfDocument document, Bitmap bitmap, int pageNumber) {
        PdfDocument.Page page = document.startPage(
                new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create());
        float maxWidth = PAGE_WIDTH - 2 * PAGE_MARGIN;
        float maxHeight = PAGE_HEIGHT - 2 * PAGE_MARGIN;
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (PAGE_WIDTH - width) / 2;
        float top = (PAGE_HEIGHT - height) / 2;
        page.getCanvas().drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        document.finishPage(page);
    }

    /** Adds every page of a PDF attachment; returns the new page count. */
    private int addPdfPages(PdfDocument document, ContentResolver resolver, Uri uri, int pageCount) {
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r")) {
            if (descriptor == null) {
                return pageCount;
            }
            try (PdfRenderer renderer = new PdfRenderer(descriptor)) {
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page pdfPage = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth() * RENDER_SCALE,
                                pdfPage.getHeight() * RENDER_SCALE, Bitmap.Config.ARGB_8888);
                        new Canvas(bitmap).drawColor(Color.WHITE);
                        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                        addPage(document, bitmap, ++pageCount);
                        bitmap.recycle();
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return pageCount;
    }
}
