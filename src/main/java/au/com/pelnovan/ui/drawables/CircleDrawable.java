package au.com.pelnovan.ui.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

/**
 * Drawable that draws a filled circle in the given color, sized from the bitmap's dimensions.
 *
 */
public class CircleDrawable extends BitmapDrawable {
    private final Paint paint;
    private final float rad;
    private final float cx;
    private final float cy;
    private int color;

    public CircleDrawable(Resources resources, Bitmap bitmap, int color) {
        super(resources, bitmap);
        this.color=color;
        Bitmap bmp = getBitmap();

        // draw() uses the drawable's own paint, set here to an anti-aliased fill in the given
        // colour.
        paint = getPaint();
        paint.setAntiAlias(true);
        paint.setColor(this.color);
        paint.setStyle(Paint.Style.FILL);
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        cx = (float) (width / 2.0);
        cy = (float) (height / 2.0);
        // For example, a 40x20 bitmap gives centre (20, 10) and radius 10.
        rad = (float) (Math.min(width, height) / 2.0);
    }
    @Override
    public void draw(Canvas canvas) {
       // Only the circle is painted; the bitmap's pixels are never drawn.
       canvas.drawCircle(cx, cy, rad, paint);
    }
}
