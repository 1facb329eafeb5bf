package au.com.pelnovan.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import au.com.pelnovan.BuildConfig;
import au.com.pelnovan.ui.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands a mail over to the device's mail app. Recipients may be null; the user fills them in there.
 */
public class EmailManager {

    private Activity activity;

    public EmailManager(Activity activity) {
        this.activity = activity;
    }

    public void sendEmail(String[] to, String[] cc, String subject, String body) {
        sendEmail(to, cc, subject, body, null);
    }

    /**
     * @param attachments files to attach (shared through the app's FileProvider); null or empty for none
     */
    public void sendEmail(String[] to, String[] cc, String subject, String body, ArrayList<File> attachments) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (attachments != null) {
            for (File file : attachments) {
                uris.add(FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".fileprovider", file));
            }
        }
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to);
        if (cc != null) intent.putExtra(Intent.EXTRA_CC, cc);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showError(activity, "No email app found");
        }
    }
}
