/*
 * Downloads an image from a URL into a temporary file and shows it full screen in a zoomable view,
 * with a spinner during the download. formatDialog, run by showDialog, prepares the temp file and
 * starts the request. The response handler swaps in the image or a placeholder, and the close
 * button cancels requests and deletes the temp file.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import au.com.pelnovan.R;
import au.com.pelnovan.utils.ImageUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

public class MessageImagePreviewDialog extends DialogHelper implements View.OnClickListener {

    SubsamplingScaleImageView mainImage;
    ImageView close;
    ProgressBar progressBar;
    String url;
    String fileName;
    AsyncHttpClient httpClient;
    private File tempFile;

    public MessageImagePreviewDialog(Context context, String mediaurl, String mediaFileName) {
        super(context, Gravity.CENTER, true, R.layout.message_preview_dialog, true, true);
        this.url = mediaurl;
        this.fileName = mediaFileName;
        httpClient = new AsyncHttpClient();
        // The URL is sent exactly as given, without encoding, and server redirects are followed.
        httpClient.setURLEncodingEnabled(false);
        httpClient.setEnableRedirects(true);
    }

    @Override
    protected void formatDialog() {

        mainImage = dialog.findViewById(R.id.main_image);
        // Zoom runs from 1x to 6x, and a double tap zooms to 2x.
        mainImage.setMaxScale(6.0f);
        mainImage.setMinScale(1.0f);
        mainImage.setDoubleTapZoomScale(2.0f);
        close = dialog.findViewById(R.id.close_btn);
        progressBar = dialog.findViewById(R.id.progress);

        close.setOnClickListener(this);

        // The temp file is named from fileName, so any leftover from an earlier preview of the
        // same name is deleted first and the download starts from an empty file.
        tempFile = new File(ImageUtils.BASE_PATH + "message_temp_" + fileName);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            // A creation failure is only logged, and the request still starts.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpClient.get(url, new FileAsyncHttpResponseHandler(tempFile) {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // On any download failure a bundled placeholder image shows instead, and the
                // spinner is hidden.
                mainImage.setImage(ImageSource.resource(R.drawable.place_holder_image));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                mainImage.setImage(ImageSource.uri(Uri.fromFile(file)));
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            dialog.dismiss();
            // Order: the dialog closes, running requests are cancelled with interruption allowed,
            // and then the partly written or finished temp file is removed.
            httpClient.cancelAllRequests(true);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
