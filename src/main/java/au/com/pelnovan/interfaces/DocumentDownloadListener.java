/*
 * Three callbacks for document downloads: each progress update, completion, or the error that
 * stopped them.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.NewFileDownloadUpdate;

/**
 * Progress, end and failure of document downloads.
 */
public interface DocumentDownloadListener {
    void onUpdate(NewFileDownloadUpdate update);
    void onComplete();
    void onError(Throwable e);
}
