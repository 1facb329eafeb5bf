/*
 * Single callback whose flag tells whether the user cancelled the sync.
 */
package au.com.pelnovan.interfaces;

/**
 * The user cancelled (or not) a running sync.
 */
public interface SyncCancelListener {
    void onCancel(boolean isCancelled);
}
