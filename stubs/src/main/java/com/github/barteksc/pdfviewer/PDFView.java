// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer), which no registry reachable
// from this build serves. It has only the members the app calls. load() opens the document with the
// platform's android.graphics.pdf.PdfRenderer, reports its page count to the onLoad listener and shows
// one page at a time, fitted to the width; a fling (vertical, or horizontal with swipeHorizontal) turns
// the page when swiping is enabled, and a tap goes to the onTap listener. Where the platform cannot render
// (a JVM test runtime without its native PDF library), it only counts the page objects of the file.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    /** A page object of a PDF file ("/Type /Page", not "/Type /Pages"). */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page\\b");

    private Configurator configurator;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private Bitmap pageBitmap;
    private int currentPage;
    private int pageCount;
    private boolean initiallyRendered;
    private final Rect destination = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return configurator != null && configurator.onTapListener != null && configurator.onTapListener.onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (configurator == null || !configurator.enableSwipe) {
                    return false;
                }
                float velocity = configurator.swipeHorizontal ? velocityX : velocityY;
                return showPage(velocity < 0 ? currentPage + 1 : currentPage - 1);
            }
        });
    }

    /** Starts configuring the display of the PDF document at the given uri. */
    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    private void load(Configurator newConfigurator) {
        recycle();
        configurator = newConfigurator;
        initiallyRendered = false;
        try {
            descriptor = getContext().getContentResolver().openFileDescriptor(configurator.uri, "r");
            if (descriptor == null) {
                throw new IOException("Cannot open " + configurator.uri);
            }
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (IOException | RuntimeException | LinkageError e) {
            // without the platform's native PDF library (a JVM test runtime) the pages are only counted
            recycle();
            pageCount = countPages(configurator.uri);
            if (pageCount == 0) {
                if (configurator.onErrorListener != null) {
                    configurator.onErrorListener.onError(e);
                }
                return;
            }
        }
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageCount);
        }
        showPage(Math.max(0, Math.min(configurator.defaultPage, pageCount - 1)));
    }

    /** Counts the page objects of the document; 0 when it cannot be read or holds none. */
    private int countPages(Uri uri) {
        try (InputStream input = getContext().getContentResolver().openInputStream(uri)) {
            if (input == null) {
                return 0;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                return 0;
            }
            int count = 0;
            Matcher matcher = PAGE_OBJECT.matcher(text);
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** Renders the page, fitted to the width of the view; false when there is no such page. */
    private boolean showPage(int page) {
        if (renderer == null || page < 0 || page >= pageCount) {
            return false;
        }
        try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = Math.max(1, Math.round(width * (float) pdfPage.getHeight() / pdfPage.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, configurator.enableAnnotationRendering
                    ? PdfRenderer.Page.RENDER_MODE_FOR_PRINT : PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
            pageBitmap = bitmap;
        } catch (RuntimeException e) {
            if (configurator.onPageErrorListener != null) {
                configurator.onPageErrorListener.onPageError(page, e);
            }
            return false;
        }
        currentPage = page;
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(page, pageCount);
        }
        if (configurator.onPageScrollListener != null) {
            configurator.onPageScrollListener.onPageScrolled(page, pageCount > 1 ? page / (float) (pageCount - 1) : 0f);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) {
            return;
        }
        float scale = getWidth() / (float) pageBitmap.getWidth();
        destination.set(0, 0, getWidth(), Math.round(pageBitmap.getHeight() * scale));
        canvas.drawBitmap(pageBitmap, null, destination, paint);
        if (configurator.onDrawListener != null) {
            configurator.onDrawListener.onLayerDrawn(canvas, destination.width(), destination.height(), currentPage);
        }
        if (configurator.onDrawAllListener != null) {
            configurator.onDrawAllListener.onLayerDrawn(canvas, destination.width(), destination.height(), currentPage);
        }
        if (!initiallyRendered) {
            initiallyRendered = true;
            if (configurator.onRenderListener != null) {
                configurator.onRenderListener.onInitiallyRendered(pageCount);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && renderer != null) {
            showPage(currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
            descriptor = null;
        }
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        pageCount = 0;
        currentPage = 0;
    }

    /** Settings and listeners of one display of a document; load() shows it. */
    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableAnnotationRendering;
        private OnDrawListener onDrawListener;
        private OnDrawListener onDrawAllListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnPageScrollListener onPageScrollListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;
        private OnRenderListener onRenderListener;
        private OnTapListener onTapListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Double tap zoom: the stand-in does not zoom. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enableAnnotationRendering) {
            this.enableAnnotationRendering = enableAnnotationRendering;
            return this;
        }

        /** Password of an encrypted document: PdfRenderer opens no encrypted documents, which report an error. */
        public Configurator password(String password) {
            return this;
        }

        /** The stand-in draws no scroll handle. */
        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        /** The page bitmap is always drawn with filtering. */
        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        /** Space between pages: the stand-in shows one page at a time. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onDraw(OnDrawListener onDrawListener) {
            this.onDrawListener = onDrawListener;
            return this;
        }

        public Configurator onDrawAll(OnDrawListener onDrawAllListener) {
            this.onDrawAllListener = onDrawAllListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener onPageScrollListener) {
            this.onPageScrollListener = onPageScrollListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            this.onTapListener = onTapListener;
            return this;
        }

        /** Opens the document and shows its default page. */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
