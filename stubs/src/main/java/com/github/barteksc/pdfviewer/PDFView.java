// Stands in for AndroidPdfViewer's PDFView: the only one served here is built on AndroidX and the
// native pdfium library, which the JVM lacks. It shows the page count as text, no rendering.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a PDF file, counts its pages and shows "Page N of M". A swipe (when enabled) turns the
 * page: left or up for the next one, right or down for the previous one.
 */
public class PDFView extends TextView {

    // A page object; "/Type /Pages" is the page tree, not a page.
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled;
    private boolean swipeHorizontal;
    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setGravity(Gravity.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return swipeEnabled;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled || pageCount == 0) {
                    return false;
                }
                float velocity = swipeHorizontal ? velocityX : velocityY;
                if (velocity < 0 && currentPage < pageCount - 1) {
                    currentPage++;
                } else if (velocity > 0 && currentPage > 0) {
                    currentPage--;
                } else {
                    return false;
                }
                showPage();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void showPage() {
        setText("Page " + (currentPage + 1) + " of " + pageCount);
    }

    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private int defaultPage = 0;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /**
         * Accepted for the caller's sake: a page shown as text has nothing to zoom.
         */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public void load() {
            PDFView.this.swipeEnabled = enableSwipe;
            PDFView.this.swipeHorizontal = swipeHorizontal;
            pageCount = 0;
            currentPage = 0;
            String content;
            try {
                content = new String(read(file), "ISO-8859-1");
            } catch (IOException e) {
                setText("Cannot open " + file.getName());
                return;
            }
            if (!content.startsWith("%PDF")) {
                setText(file.getName() + " is not a PDF file");
                return;
            }
            Matcher matcher = PAGE.matcher(content);
            while (matcher.find()) {
                pageCount++;
            }
            currentPage = defaultPage;
            showPage();
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
