package au.com.pelnovan.ui.roboto;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces by style: 0 light and 4 bold (from assets/fonts), any other style the
 * platform's regular sans-serif face.
 */
public class Roboto {

    public static final int LIGHT = 0;
    public static final int REGULAR = 1;
    public static final int BOLD = 4;

    private static Typeface light, regular, bold;

    public static synchronized Typeface getRoboto(Context context, int style) {
        if (style == LIGHT) {
            if (light == null) light = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            return light;
        }
        if (style == BOLD) {
            if (bold == null) bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            return bold;
        }
        if (regular == null) regular = Typeface.create("sans-serif", Typeface.NORMAL);
        return regular;
    }
}
