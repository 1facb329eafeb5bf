/*
 * Two callbacks, one for each picker choice: gallery or camera.
 */
package au.com.pelnovan.interfaces;

/**
 * Choice made in the image picker dialog.
 */
public interface ImagePickerListener {
    void onSelectGallery();
    void onSelectCamera();
}
