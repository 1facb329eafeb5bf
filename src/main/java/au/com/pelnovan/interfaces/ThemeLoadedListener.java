/*
 * Single no-argument callback fired once the theme settings are ready.
 */
package au.com.pelnovan.interfaces;

/**
 * The theme settings are ready.
 */
public interface ThemeLoadedListener {
    void onThemeLoaded();
}
