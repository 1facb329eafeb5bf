// Stand-in for the copied-in PDF viewer widget (ui.pdfview.PDFView), which no registry serves and
// whose renderer is native code. Own code written from its callers, DocumentViewFragment and
// DocumentViewFragmentTab: fromFile(...) with the Configurator calls they chain, load(),
// getPageCount(), getCurrentPage(), jumpTo(int), setBaseTouchListener(...). It renders nothing
// from the file: it counts the file's pages and shows the current one as a plain page with its
// number.
package au.com.pelnovan.ui.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import au.com.pelnovan.ui.pdfview.listener.OnLoadCompleteListener;
import au.com.pelnovan.ui.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    /**
     * Gets every touch event the view receives, before the view acts on it.
     */
    public interface BaseTouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * A page object of a PDF: "/Type /Page", not "/Type /Pages" (the page tree nodes).
     */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pageRect = new RectF();

    private File file;
    private int pageCount;
    /**
     * 0-based.
     */
    private int currentPage;
    private boolean swipeEnabled;
    private boolean swipeVertical;
    private OnPageChangeListener pageChangeListener;
    private BaseTouchListener baseTouchListener;
    private float downX, downY;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Collects the settings for one file; load() opens it.
     */
    public class Configurator {
        private final File file;
        private boolean swipe;
        private boolean vertical;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * Double-tap zooming: a plain page has nothing to zoom, so this is only taken.
         */
        public Configurator enableDoubletap(boolean enabled) {
            return this;
        }

        /**
         * Swiping across the view turns the page.
         */
        public Configurator enableSwipe(boolean enabled) {
            swipe = enabled;
            return this;
        }

        /**
         * The page overview in a corner: the stand-in has none, so this is only taken.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        /**
         * Pages turn by swiping up/down instead of left/right.
         */
        public Configurator swipeVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /**
         * Opens the file, shows its first page, then tells the load listener the page count and
         * the page listener that page 1 is shown.
         */
        public void load() {
            PDFView.this.load(this);
        }
    }

    /**
     * The file is read and counted on the calling thread, and both listeners are called before
     * load() returns. The real viewer decodes the document in the background and reports the load
     * later.
     */
    private void load(Configurator configurator) {
        file = configurator.file;
        swipeEnabled = configurator.swipe;
        swipeVertical = configurator.vertical;
        pageChangeListener = configurator.onPageChangeListener;
        pageCount = countPages(file);
        currentPage = 0;
        invalidate();
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageCount);
        }
        notifyPageChanged();
    }

    /**
     * Counts the page objects in the file. A file whose pages are all packed into compressed
     * object streams shows none, and counts as one page; an unreadable file has none.
     */
    private static int countPages(File file) {
        // The page count comes from a text scan of the raw bytes for page objects. The real viewer
        // gets it from its native decoder, so counts can differ, for example when page objects are
        // left over or packed into compressed streams.
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = PAGE_OBJECT.matcher(text);
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return Math.max(count, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The page shown, 0-based.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the given page, 1-based; numbers outside the document go to its first or last page.
     */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page - 1, pageCount - 1));
        invalidate();
        notifyPageChanged();
    }

    public void setBaseTouchListener(BaseTouchListener listener) {
        baseTouchListener = listener;
    }

    private void notifyPageChanged() {
        if (pageChangeListener != null && pageCount > 0) {
            pageChangeListener.onPageChanged(currentPage + 1, pageCount);
        }
    }

    /**
     * Touch only turns pages, on a swipe longer than four touch slops, and every event is
     * consumed. The real viewer also drags, pinch-zooms and animates its pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (baseTouchListener != null) {
            baseTouchListener.onTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (swipeEnabled) {
                    // A swipe towards the start (left, or up when vertical) shows the next page.
                    float travel = swipeVertical ? downY - event.getY() : downX - event.getX();
                    if (Math.abs(travel) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4) {
                        int page = currentPage + 1 + (travel > 0 ? 1 : -1);
                        if (page >= 1 && page <= pageCount) {
                            jumpTo(page);
                        }
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(96, 96, 96));
        if (file == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float margin = 16 * density;
        float width = getWidth() - 2 * margin;
        float height = getHeight() - 2 * margin;
        // An A4-shaped sheet, as large as fits.
        float pageWidth = Math.min(width, height / 1.414f);
        float pageHeight = pageWidth * 1.414f;
        float left = (getWidth() - pageWidth) / 2;
        float top = (getHeight() - pageHeight) / 2;
        pageRect.set(left, top, left + pageWidth, top + pageHeight);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(pageRect, paint);

        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(28 * density);
        String label = pageCount == 0 ? "Cannot open " + file.getName() : "Page " + (currentPage + 1) + " of " + pageCount;
        canvas.drawText(label, pageRect.centerX(), pageRect.centerY(), paint);
        paint.setTextSize(14 * density);
        canvas.drawText(file.getName(), pageRect.centerX(), pageRect.centerY() + 32 * density, paint);
    }
}
