/*
 * Registers this device for push messages on a background thread. The constructor records the
 * context and the signed-in user id. doInBackground then fetches a GCM token for the sender id and
 * posts it with device details to the register-device endpoint. The listener's
 * GCMRegistrationComplete runs after a successful post, after the error toast from a failed post
 * is dismissed, or when the fetch or post throws, so callers can wait on it to go on.
 */
package au.com.pelnovan.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.webservice.MySyncHttpClient;

import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class MyInstanceIdManager extends AsyncTask {

    /**
     * Static, so each new instance replaces the context used by every instance and by work already
     * running.
     */
    private static Context context;

    /**
     * Sender id passed to InstanceID.getToken; the token is issued for this sender.
     */
    private static String PROJECT_ID = "YOUR_GCM_SENDER_ID";

    private String myUserId;
    private String GCMToken;
    private GCMRegistrationListener gcmRegistrationListener;

    /**
     * Fixed values sent as request parameters on every registration.
     */
    private String ANDROID = "android";
    private String APP_VERSION = "1.0.8";
    private String ENABLED = "enabled";
    private String ENVIRONMENT = "sandbox";

    public MyInstanceIdManager(Context context, GCMRegistrationListener gcmRegistrationListener) {
        this.context = context;
        this.gcmRegistrationListener = gcmRegistrationListener;
        // The user id is read once here, on the thread that builds the task, so a later change in
        // the session does not reach a task already built.
        myUserId = SessionManager.getUserId();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // get the instance of InstanceID
            InstanceID instanceID = InstanceID.getInstance(context);
            // using the project id, register token
            GCMToken = instanceID.getToken(PROJECT_ID, "GCM", null);
            // now you can send token to server using http,
            registerTokenInServer(GCMToken);
        } catch (Exception e) {
            // If the token fetch or the post throws, the error is printed and the listener is
            // called, so callers go on as after a failed post.
            e.printStackTrace();
            gcmRegistrationListener. GCMRegistrationComplete();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

    /**
     * Sends every value as a form parameter; deviceuid comes from getDeviceUid, and the three push
     * flags all carry "enabled".
     */
    private void registerTokenInServer(String token) {
        RequestParams params = new RequestParams();
        params.put("userid", myUserId);
        params.put("appversion", APP_VERSION);
        params.put("deviceuid", getDeviceUid(context));
        params.put("devicetoken", token);
        params.put("devicemodel", getDeviceModel());
        params.put("deviceversion", getDeviceVersion());
        params.put("devicetype", ANDROID);
        params.put("pushbadge", ENABLED);
        params.put("pushalert", ENABLED);
        params.put("pushsound", ENABLED);
        params.put("environment", ENVIRONMENT);

        MySyncHttpClient.post(context, "https://api.example/api/index.php/apiv2/users/registerdevice", params, new ApiResponseListener() {
            @Override
            public void onApiSuccess(JSONObject response) {

                gcmRegistrationListener. GCMRegistrationComplete();
            }

            @Override
            public void onApiFail(String error) {
                // On failure the listener is called only once the toast is dismissed, so the
                // caller's next step waits until the user has seen the error.
                ToastHelper.showError(context, error, new ToastListener() {
                    @Override
                    public void toastDismissed() {
                        gcmRegistrationListener. GCMRegistrationComplete();
                    }

                    @Override
                    public void toastShown() {

                    }
                });
            }

            @Override
            public void onApiStart() {

            }
        });
    }

    private String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    private String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Static so other code can read the device's ANDROID_ID without building a task; the value
     * comes from the secure settings provider.
     */
    public static String getDeviceUid(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
    }
}
