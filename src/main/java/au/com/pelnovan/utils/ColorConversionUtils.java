package au.com.pelnovan.utils;

import android.graphics.Color;

/**
 * Colour arithmetic for the theme.
 */
public class ColorConversionUtils {

    /**
     * @param factor share of brightness to take away, 0 (none) to 1 (black)
     */
    public int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1f - factor;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
