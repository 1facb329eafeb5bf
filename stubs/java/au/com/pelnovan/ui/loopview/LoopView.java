// Stand-in for the copied-in wheel picker (ui.loopview.LoopView), which no registry serves. Own
// code written from its caller, CompanySelectionDialog: setItems, setNotLoop, setInitPosition,
// setTextSize, setLineSpacingMultiplier, setListener.
package au.com.pelnovan.ui.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text rows, the selected one in the middle between two lines. Dragging it up or down
 * turns it; on release it settles on the row nearest the middle, and a tap on a row turns that row
 * to the middle. Each time it settles the listener gets the index of the middle row. It wraps
 * around from the last item to the first unless setNotLoop() was called.
 */
public class LoopView extends View {
    /**
     * Rows shown: the middle one and three above and below it.
     */
    private static final int VISIBLE_ROWS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private float textSize;
    private float lineSpacingMultiplier = 1.5f;
    private OnItemSelectedListener listener;

    /**
     * Index of the middle row when the wheel rests.
     */
    private int selectedIndex;
    /**
     * How far the wheel is turned from selectedIndex while dragging, in pixels; positive shows
     * later items.
     */
    private float dragOffset;
    private float downY;
    private float lastY;
    private boolean dragging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    public void setItems(List<String> items) {
        this.items = items;
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
        invalidate();
    }

    public void setInitPosition(int position) {
        selectedIndex = position;
        dragOffset = 0;
        invalidate();
    }

    /**
     * @param size in sp
     */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        requestLayout();
        invalidate();
    }

    /**
     * Row height as a multiple of the text size.
     */
    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return textSize * lineSpacingMultiplier;
    }

    /**
     * The item index at the given number of rows from selectedIndex, or -1 beyond the ends of a
     * wheel that does not loop.
     */
    private int indexAt(int rowsFromSelected) {
        int size = items.size();
        if (size == 0) {
            return -1;
        }
        int index = selectedIndex + rowsFromSelected;
        if (loop) {
            return ((index % size) + size) % size;
        }
        return index >= 0 && index < size ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) Math.ceil(rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger up brings later items to the middle.
                    dragOffset += lastY - event.getY();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            // On release the wheel jumps straight to the row it settles on, with no fling or
            // easing, so a fast swipe turns it only as far as the finger went. The real wheel
            // picker keeps turning after a fling and eases into place.
            case MotionEvent.ACTION_UP:
                int rows;
                if (dragging) {
                    rows = Math.round(dragOffset / rowHeight());
                } else {
                    // A tap turns the tapped row to the middle.
                    rows = (int) Math.floor((event.getY() - getHeight() / 2f) / rowHeight() + 0.5f);
                }
                settle(rows);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The wheel springs back without reporting anything.
                dragging = false;
                dragOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Rests the wheel the given number of rows from the current middle row (held at the ends of a
     * wheel that does not loop) and reports the middle item.
     */
    private void settle(int rows) {
        dragging = false;
        dragOffset = 0;
        if (items.isEmpty()) {
            invalidate();
            return;
        }
        int target = selectedIndex + rows;
        if (loop) {
            target = ((target % items.size()) + items.size()) % items.size();
        } else {
            target = Math.max(0, Math.min(target, items.size() - 1));
        }
        selectedIndex = target;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }

    /**
     * Rows are drawn flat, all at one size, and the middle row differs only by its darker colour.
     * The real wheel picker draws its rows curved, as on a drum.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float middle = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        canvas.drawLine(0, middle - row / 2, getWidth(), middle - row / 2, paint);
        canvas.drawLine(0, middle + row / 2, getWidth(), middle + row / 2, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        int shift = (int) Math.floor(dragOffset / row);
        float rest = dragOffset - shift * row;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(shift + i);
            if (index < 0) {
                continue;
            }
            float y = middle + i * row - rest;
            boolean inMiddle = Math.abs(y - middle) < row / 2;
            paint.setColor(inMiddle ? Color.rgb(33, 33, 33) : Color.rgb(160, 160, 160));
            // Baseline so that the text is centred on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(index), centerX, baseline, paint);
        }
    }
}
