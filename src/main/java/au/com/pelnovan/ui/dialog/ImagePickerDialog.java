/*
 * A bottom sheet with gallery, camera and cancel actions, wired up in formatDialog. Each choice
 * dismisses the sheet first and then calls onSelectGallery or onSelectCamera, so the listener runs
 * with the sheet already closed. Cancel only dismisses and tells the listener nothing.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.ImagePickerListener;

/**
 * Where to take a picture from: the gallery or the camera. A choice closes the sheet before the
 * listener hears it; Cancel only closes it.
 */
public class ImagePickerDialog extends DialogHelper {

    private ImagePickerListener listener;

    public ImagePickerDialog(Context context, ImagePickerListener listener) {
        super(context, Gravity.BOTTOM, true, R.layout.core_image_picker, true, false);
        this.listener = listener;
    }

    @Override
    protected void formatDialog() {
        View gallery = dialog.findViewById(R.id.core_picker_gallery);
        View camera = dialog.findViewById(R.id.core_picker_camera);
        View cancel = dialog.findViewById(R.id.core_picker_cancel);
        gallery.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onSelectGallery();
        });
        camera.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onSelectCamera();
        });
        // The listener gets no callback for a cancel.
        cancel.setOnClickListener(view -> dialog.dismiss());
    }
}
