/*
 * Two callbacks from the thumbnail job: progress with an index, and creation done.
 */
package au.com.pelnovan.interfaces;

/**
 * Progress of the page thumbnail job.
 */
public interface ThumbnailJobListener {
    void thumbnailCreated();
    void thumbnailProgress(int index);
}
