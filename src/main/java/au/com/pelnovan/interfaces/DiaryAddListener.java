/*
 * Single no-argument callback fired when the diary list's add tile is tapped.
 */
package au.com.pelnovan.interfaces;

/**
 * The add tile of the diary list was tapped.
 */
public interface DiaryAddListener {
    void onAddItem();
}
