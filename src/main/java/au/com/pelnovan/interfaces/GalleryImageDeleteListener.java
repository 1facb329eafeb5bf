/*
 * Single callback with the list position of the attachment to delete.
 */
package au.com.pelnovan.interfaces;

/**
 * An attachment is to be deleted.
 */
public interface GalleryImageDeleteListener {
    void onImageDelete(int position);
}
