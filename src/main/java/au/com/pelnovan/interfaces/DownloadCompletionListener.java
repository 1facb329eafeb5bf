/*
 * Single no-argument callback fired once an attachment download has finished.
 */
package au.com.pelnovan.interfaces;

/**
 * An attachment download finished.
 */
public interface DownloadCompletionListener {
    void downloadCompleted();
}
