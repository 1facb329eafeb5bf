/*
 * Two callbacks, fired when a toast appears and when it disappears.
 */
package au.com.pelnovan.interfaces;

/**
 * A toast was shown and later went away.
 */
public interface ToastListener {
    void toastShown();
    void toastDismissed();
}
