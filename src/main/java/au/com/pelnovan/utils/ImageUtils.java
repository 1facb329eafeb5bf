package au.com.pelnovan.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import au.com.pelnovan.BuildConfig;
import au.com.pelnovan.MainApplication;
import au.com.pelnovan.listitem.ImageItem;
import au.com.pelnovan.ui.toast.ToastHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image loading (Glide), the app's file folder, and pictures from the camera or the gallery. The
 * camera and gallery results come back to the activity's onActivityResult with the request codes
 * below and are turned into a saved, resized picture by retrieveBitmap.
 */
public class ImageUtils {

    public static final int REQUEST_CAMERA_IMAGE = 1;
    public static final int REQUEST_GALLERY_IMAGE = 2;
    public static final int REQUEST_GALLERY_IMAGE_VIDEO = 4;
    /**
     * Kept apart from ActivityBase's permission chain (codes 1 to 4).
     */
    private static final int REQUEST_CAMERA_PERMISSION = 101;

    /**
     * Folder of the downloaded and picked files, ending with a separator.
     */
    public static String BASE_PATH = basePath(MainApplication.getInstance());

    private static int fileCounter = 0;

    private Activity activity;
    private File cameraFile;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    private static String basePath(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        return root.getAbsolutePath() + "/appdata/";
    }

    /**
     * The loader MainApplication uses, without placeholder. Also takes the file folder from the
     * context, since MainApplication calls this first thing when it starts.
     */
    public static RequestManager initImageLoader(Context context) {
        BASE_PATH = basePath(context);
        return Glide.with(context).setDefaultRequestOptions(new RequestOptions());
    }

    /**
     * The loader with placeholderRes shown while loading and on error (0 shows none).
     */
    public static RequestManager initImageLoader(Context context, int placeholderRes) {
        return Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .placeholder(placeholderRes).error(placeholderRes));
    }

    public static void checkForSdCardFolder() {
        File folder = new File(BASE_PATH);
        if (!folder.exists()) folder.mkdirs();
    }

    /**
     * A file name no file in BASE_PATH has yet.
     */
    public static synchronized String getNewFileName(Context context) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String name;
        do {
            name = "IMG_" + stamp + "_" + (fileCounter++) + ".jpg";
        } while (new File(BASE_PATH + name).exists());
        return name;
    }

    public void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        checkForSdCardFolder();
        cameraFile = new File(BASE_PATH + getNewFileName(activity));
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_CAMERA_IMAGE, "No camera app found");
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY_IMAGE, "No gallery app found");
    }

    /**
     * The gallery with pictures and videos.
     */
    public void openGalleryForVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        start(intent, REQUEST_GALLERY_IMAGE_VIDEO, "No gallery app found");
    }

    private void start(Intent intent, int requestCode, String error) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showError(activity, error);
        }
    }

    /**
     * Turns a camera or gallery result into a picture resized to the screen, turned upright and
     * saved as JPEG in BASE_PATH.
     *
     * @return the saved picture, or null when the user cancelled or it could not be read
     */
    public ImageItem retrieveBitmap(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return null;
        try {
            checkForSdCardFolder();
            File source;
            File target;
            if (requestCode == REQUEST_CAMERA_IMAGE) {
                if (cameraFile == null || !cameraFile.exists()) return null;
                source = cameraFile;
                target = cameraFile;
            } else {
                if (data == null || data.getData() == null) return null;
                source = File.createTempFile("picked", ".img", activity.getCacheDir());
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(source)) {
                    if (in == null) return null;
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                }
                target = new File(BASE_PATH + getNewFileName(activity));
            }
            Bitmap bitmap = ImageCompressionUtility.compressImage(activity, source.getAbsolutePath());
            if (source != target) source.delete();
            if (bitmap == null) return null;
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return new ImageItem(target, bitmap.getWidth(), bitmap.getHeight());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the camera once its permission, asked for by openCamera, is granted.
     *
     * @return true when the result was this class's own request
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) return false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
        return true;
    }
}
