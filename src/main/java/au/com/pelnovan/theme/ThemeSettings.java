/*
 * Holds the app's theme colours as parsed ints, read from build-time string constants into two
 * static arrays. loadColors fills both arrays together. Every getter reloads them while its array
 * is still null, so callers may read colours before initThemeSettings has run. initThemeSettings
 * loads on the calling thread and then posts the listener's callback to the activity's UI thread.
 */
package au.com.pelnovan.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import au.com.pelnovan.BuildConfig;
import au.com.pelnovan.interfaces.ThemeLoadedListener;
import au.com.pelnovan.utils.ColorConversionUtils;

/**
 * Colours of the company the app is built for (BuildConfig). Colour index 0 is the main theme
 * colour, 1 the secondary one, 2 the button colour; text colour index 0 is the primary text
 * colour, 1 the secondary one.
 */
public class ThemeSettings {

    /**
     * Parsed main, secondary and button colours, in that order; null until loadColors first runs.
     */
    private static int[] colors;
    private static int[] textColors;

    /**
     * Reads the company colours and tells the listener on the main thread.
     */
    public static void initThemeSettings(Activity activity, ThemeLoadedListener listener) {
        loadColors();
        activity.runOnUiThread(listener::onThemeLoaded);
    }

    private static void loadColors() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // build constant fails here on the first colour read.
        colors = new int[]{
                Color.parseColor(BuildConfig.THEME_COLOR_PRIMARY),
                Color.parseColor(BuildConfig.THEME_COLOR_SECONDARY),
                Color.parseColor(BuildConfig.BUTTON_COLOR)};
        textColors = new int[]{
                Color.parseColor(BuildConfig.TEXT_COLOR_PRIMARY),
                Color.parseColor(BuildConfig.TEXT_COLOR_SECONDARY)};
    }

    public static int getColor(Context context, int index) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException; the context argument is
        // not read.
        if (colors == null) loadColors();
        return colors[index];
    }

    public static int getTextColor(Context context, int index) {
        if (textColors == null) loadColors();
        return textColors[index];
    }

    public static int getColorPrimary(Context context) {
        return getColor(context, 0);
    }

    public static int getColorPrimaryDark(Context context) {
        return getColor(context, 1);
    }

    public static int getDarkerButtonColor(Context context) {
        // Passes the button colour (index 2) and 0.2 to ColorConversionUtils.darkenColor, creating
        // a new helper on each call.
        return new ColorConversionUtils().darkenColor(getColor(context, 2), 0.2f);
    }

    /**
     * Text on the user's own chat bubbles, which are filled with the primary colour.
     */
    public static int getMessageUserTxColor() {
        return Color.WHITE;
    }

    /**
     * Text on the company's chat bubbles.
     */
    public static int getMessageAdminTxColor() {
        if (textColors == null) loadColors();
        return textColors[0];
    }
}
