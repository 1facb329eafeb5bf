/*
 * Two callbacks, one when the soft keyboard appears and one when it hides.
 */
package au.com.pelnovan.interfaces;

/**
 * The soft keyboard appeared or went away.
 */
public interface OnKeyboardListener {
    void keyboardShown();
    void keyboardHidden();
}
