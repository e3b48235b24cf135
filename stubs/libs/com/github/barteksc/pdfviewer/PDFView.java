// Stand-in for AndroidPdfViewer 2.x (com.github.barteksc.pdfviewer): a plain View in place of the renderer.
// load() reads the PDF with openpdf to count its pages (or takes the pages(...) list), then, posted to the view
// (run once it is attached), reports onInitiallyRendered and onPageChanged(defaultPage). It draws a blank page with "Page x of n";
// a fling up/left shows the next page, down/right the previous one (when swipe is enabled).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.InputStream;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private int pageCount;
    private int currentPage;
    private float pageRatio = 1.414f;
    private boolean swipeEnabled;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling moves exactly one page, whatever its speed, while AndroidPdfViewer
                // scrolls and flings its pages continuously and can zoom.
                float v = Math.abs(velocityY) > Math.abs(velocityX) ? velocityY : velocityX;
                showPage(currentPage + (v < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void fitToWidth() {
        // pages are always drawn fitted to the width
    }

    private void showPage(int page) {
        if (page < 0 || page >= pageCount || page == currentPage) {
            return;
        }
        currentPage = page;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (pageCount == 0) {
            return;
        }
        float margin = 8 * getResources().getDisplayMetrics().density;
        float width = getWidth() - 2 * margin;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, margin + width, margin + width * pageRatio, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount, getWidth() / 2f, margin + width * pageRatio / 2, paint);
    }

    public class Configurator {
        private final InputStream stream;
        private int[] pages;
        private int defaultPage;
        private boolean enableSwipe = true;
        private OnRenderListener onRenderListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator pages(int... pageNumbers) {
            pages = pageNumbers;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        /**
         * The flag is ignored because this stub never zooms, while AndroidPdfViewer zooms on a
         * double tap when it is enabled.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * This flag is ignored, as is annotation rendering below, because no page content is
         * drawn, while AndroidPdfViewer applies both when it renders page bitmaps.
         */
        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * The handle is dropped and never shown, unlike AndroidPdfViewer, which attaches it beside
         * the view.
         */
        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRenderListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            final Rectangle size;
            final int count;
            try {
                PdfReader reader = new PdfReader(stream);
                int first = pages != null && pages.length > 0 ? pages[0] + 1 : 1;
                size = reader.getPageSizeWithRotation(first);
                count = pages != null ? pages.length : reader.getNumberOfPages();
                reader.close();
            } catch (Exception e) {
                Log.e("PDFView", "load failed", e);
                return;
            }
            PDFView.this.onPageChangeListener = onPageChangeListener;
            swipeEnabled = enableSwipe;
            pageCount = count;
            currentPage = Math.max(0, Math.min(defaultPage, count - 1));
            pageRatio = size.getHeight() / size.getWidth();
            invalidate();
            post(new Runnable() {
                @Override
                public void run() {
                    if (onRenderListener != null) {
                        onRenderListener.onInitiallyRendered(pageCount, size.getWidth(), size.getHeight());
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(currentPage, pageCount);
                    }
                }
            });
        }
    }
}
