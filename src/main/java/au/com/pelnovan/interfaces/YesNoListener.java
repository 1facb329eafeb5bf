/*
 * Two callbacks, one for each button of a yes/no dialog.
 */
package au.com.pelnovan.interfaces;

/**
 * Answer of a yes/no dialog.
 */
public interface YesNoListener {
    void onYesClick();
    void onNoClick();
}
