/*
 * Shows the launch screen, reads the session state and then decides where the app goes next.
 * onCreate hides the system bars and stores the login, tutorial and tablet flags. Each onStart
 * waits 500 ms, checks that notifications are enabled, then checks the storage or media
 * permissions, and can ask for them through PermissionDialog and the system request. Once these
 * checks pass, proceedToNextActivity waits 3000 ms, loads the theme settings, copies images out of
 * the OBB folder and starts the login, help, client list or home screen. A refusal in the
 * permission dialog, or a system result that is not a full grant, starts ClosingActivity instead.
 */
package au.com.pelnovan.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.PermissionListener;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.dialog.PermissionDialog;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.DisplayManager;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.LocalPreferenceManager;
import au.com.pelnovan.utils.UnzipUtil;
import au.com.pelnovan.utils.WeatherManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the root activity which will be responsible for showing the splash
 * screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Read from the R.bool.isTablet resource in initView; it only decides whether the screen is
     * locked to landscape or to portrait.
     */
    private boolean tabletSize;
    /**
     * Copied from the session once, in initView; routing uses this copy, so a change to the
     * session during the splash delay is not seen.
     */
    private boolean tutorialShown;
    /**
     * Built on the first check that finds notifications disabled and then kept, so later onStart
     * calls show it again instead of configuring a new one.
     */
    AlertDialog.Builder builder;
    /**
     * Copied from the session once, in initView, and read only by the routing in
     * proceedToNextActivity.
     */
    private boolean isLoggedIn;
    private FrameLayout parentLayout;
    private WeatherManager weatherManager;

    /**
     * Public and static, so other classes can read it without an instance; this class never
     * changes it.
     */
    public static String companyId = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime; getIdentifier returns 0 when no layout has
        // that name.
        setContentView(getResources().getIdentifier("splash_temora_travel", "layout", getPackageName()));

        // Immersive sticky mode needs API 19 (KITKAT); these flags lay the content under both bars
        // and hide them, and a swipe shows them only for a moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        DisplayManager.initDisplayManager(SplashScreenActivity.this);
        // initView must run here, before onStart, because the routing in proceedToNextActivity
        // reads the flags it stores.
        initView();


        weatherManager = new WeatherManager(SplashScreenActivity.this);
    }

    private void setPermissions() {
        // The 500 ms delay lets the splash layout appear before any dialog covers it.
        new Handler().postDelayed(() -> {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(SplashScreenActivity.this);
            // The notification check comes first; the storage check runs only after this dialog's
            // Cancel, or at once when notifications are already enabled.
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                if (builder == null) {
                    builder = new AlertDialog.Builder(SplashScreenActivity.this);
                    builder.setTitle("Need Permission")
                            .setMessage("You need to allow notification for getting messages, offers etc.., These can be configured in Settings.")
                            .setCancelable(false)
                            .setPositiveButton("Go to Settings", (dialog, which) -> {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens the app-details settings screen for the package named in
                                // this Uri; when the user comes back, onStart runs again and
                                // repeats the whole check.
                                Uri uri = Uri.fromParts("package", "com.au.temoratravel", null);
                                intent.setData(uri);
                                startActivity(intent);
                            }).setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                        // Cancel continues to the same storage check as the branch where
                        // notifications are enabled.
                        if (checkPermissionProvided()) {
                            proceedToNextActivity();
                        } else {
                            askPermission(getResources().getString(R.string.storage));
                        }
                    }).create().show();
                } else {
                    builder.show();
                }
            } else {
                if (checkPermissionProvided()) {
                    proceedToNextActivity();
                } else {
                    askPermission(getResources().getString(R.string.storage));
                }
            }
        }, 500);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the notification and permission
        // checks are repeated each time, for example after a visit to Settings.
        setPermissions();
    }

    private void askPermission(String permission) {
        // The app's own explanation dialog is shown first; the system permission request is made
        // only if the user agrees to it here.
        new PermissionDialog(SplashScreenActivity.this, permission, new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Only the storage label leads to a system request; with any other permission
                // string, a grant does nothing.
                if (permission.equalsIgnoreCase(getResources().getString(R.string.storage))) {

                    // From API 33 (TIRAMISU) the media permissions replace the legacy storage
                    // pair; this set must match the one checked in checkPermissionProvided, or the
                    // flow asks again every time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(SplashScreenActivity.this,
                                new String[]
                                        { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO },
                                ActivityBase.REQUEST_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(SplashScreenActivity.this,
                                new String[]
                                        { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, ActivityBase.REQUEST_STORAGE);
                    }

                }
            }

            @Override
            public void onPermissionDenied() {
                // Refusing in the explanation dialog ends the app and does not fall back to the
                // system request.
                closeApplication();
            }
        }).showDialog();
    }

    /**
     * This will be responsible for starting the next activity of the
     * application once the theme settings are loaded: the login, help, client
     * list or home screen, depending on the session state.
     */
    private void proceedToNextActivity() {

        // The try covers only the posting of the task; exceptions thrown inside the delayed block
        // are not caught here.
        try {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // The Handler is created on the main thread, so this block already runs there and
                // runOnUiThread executes it at once.
                runOnUiThread(() -> {
                    // Routing waits for this callback, so the next screen starts only after the
                    // theme settings have loaded.
                    ThemeSettings.initThemeSettings(SplashScreenActivity.this,  () -> {

                        ImageUtils.checkForSdCardFolder();
                        // Runs on the main thread before the next screen starts, so a large
                        // archive lengthens the splash.
                        copyLoginImagesFromOBB();

                        // A locked app always goes to login, whatever the login state is.
                        if (SessionManager.isAppLocked()) {
                            startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                            finish();
                        } else {
                            if (!isLoggedIn) {
                                // A user who is not logged in sees the help screen once; after the
                                // tutorial has been shown, that user goes straight to login.
                                if (!tutorialShown) {
                                    startActivity(new Intent(SplashScreenActivity.this, HelpScreenActivity.class));
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                } else {
                                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }
                            } else {
                                // When the user is logged in but no role is stored, login opens
                                // so that the role is stored again.
                                if (SessionManager.getUserRole() != null) {
                                    // The role is compared without regard to case, so "Consultant"
                                    // also matches.
                                    if (SessionManager.getUserRole().equalsIgnoreCase("consultant")) {
                                        // A consultant who already has a client session goes
                                        // straight home as an admin login; otherwise the client
                                        // list opens so that a client can be picked.
                                        if (SessionManager.getAdminClientLoggedIn()) {
                                            Intent intents = new Intent(SplashScreenActivity.this, HomeActivity.class);
                                            intents.putExtra("needSync", false);
                                            intents.putExtra("needCountDown", true);
                                            intents.putExtra("isAdminLogin", true);
                                            startActivity(intents);
                                            overridePendingTransition(R.anim.slide_in_right,
                                                    R.anim.slide_out_left);
                                            finish();
                                        } else {
                                            Intent i = new Intent(SplashScreenActivity.this, ClientListActivity.class);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.slide_in_right,
                                                    R.anim.slide_out_left);
                                            finish();
                                        }


                                    } else {
                                        // Any role other than consultant goes home with
                                        // isAdminLogin set to false; each branch calls finish so
                                        // that back does not return to the splash.
                                        Intent i = new Intent(SplashScreenActivity.this, HomeActivity.class);
                                        i.putExtra("needSync", false);
                                        i.putExtra("needCountDown", true);
                                        i.putExtra("isAdminLogin", false);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.slide_in_right,
                                                R.anim.slide_out_left);
                                        finish();
                                    }
                                } else {
                                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                }
                            }
                        }
                    });

                });
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when neither permission of the pair is denied; for example, on API 34 with
     * images granted and video denied it returns false.
     */
    private boolean checkPermissionProvided() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return !(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
        } else {
            // Below API 23 (M) permissions are granted at install time, so no runtime check is
            // needed.
            return true;
        }
    }

    private void closeApplication() {
        // CLEAR_TOP removes any activities above an existing ClosingActivity in the task before it
        // is shown.
        Intent closeIntent = new Intent(SplashScreenActivity.this, ClosingActivity.class);
        closeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(closeIntent);
        finish();
    }


    /**
     * This will be called when a user respond the permission dialog with Allow
     * or Deny option
     *
     * @param requestCode  will be 2 for storage permission
     * @param permissions  will contain the permission which we asked
     * @param grantResults will contain the permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_STORAGE is handled here; results for any other request code go to the
        // superclass.
        if (requestCode == ActivityBase.REQUEST_STORAGE) {
            if (!verifyPermissions(grantResults)) {
                closeApplication();
            } else {
                proceedToNextActivity();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * This will check whether every requested permission has been granted
     *
     * @param grantResults will contain the result of the permission
     * @return true if all permissions have been granted or else false
     */
    public boolean verifyPermissions(int[] grantResults) {
        // An empty result array, which Android returns when the request is interrupted, counts as
        // not granted.
        if (grantResults.length < 1) {
            return false;
        }
        // A single refusal fails the whole check; for example, [GRANTED, DENIED] returns false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates directly to copyAssets.
     */
    private void copyMapFilesFromAssets() {
        copyAssets();
    }

    /**
     * This will be responsible for reading the session state, resetting the
     * message flags and locking the screen orientation. Called in onCreate.
     */
    private void initView() {
        // Any exception leaves the flags at their defaults (false), which routes a logged-in user
        // to help or login.
        try {
            tabletSize = getResources().getBoolean(R.bool.isTablet);
            isLoggedIn = SessionManager.isLoggedIn();
            tutorialShown = SessionManager.isTutorialShown();

            // Both message flags are cleared on every launch, so stale push state does not carry
            // over into the new session.
            LocalPreferenceManager.storeIntoSharedPreferenceBool("silentPushMessage", false);
            LocalPreferenceManager.storeIntoSharedPreferenceBool("newMessageFromAdmin", false);

            if (tabletSize) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            DateHelper.initDateHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unzips the first file in the OBB folder whose name contains "patch" into the resource image
     * folder; listFiles gives no fixed order, so when several names match, the one chosen depends
     * on that order.
     */
    private void copyLoginImagesFromOBB() {
        try {
            File OBBFolder = new File(getObbPath());
            File[] files;
            // If it is still empty after the scan, no matching file was found and nothing is
            // unzipped.
            String filename = "";
            if (OBBFolder.exists() && OBBFolder.isDirectory()) {
                files = OBBFolder.listFiles();
                for (File f : files) {
                    if (f.getName().contains("patch")) {
                        filename = f.getName();
                        break;
                    }
                }
            }

            if (!filename.isEmpty())
                UnzipUtil.unzip(OBBFolder.getAbsolutePath() + "/" + filename, SessionManager.getResourceImageDestinationPath());
        } catch (
                Exception e)

        {
            e.printStackTrace();
        }
    }

    private String getObbPath() {
        // The trailing slash lets callers append a file name directly.
        return this.getObbDir().toString() + "/";
    }

    /**
     * Copies each file under the "map" asset folder into the settings folder on external storage.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("map");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        File mWorkingPath = new File(getSettingsPath());
        // if this directory does not exist, create it
        if (!mWorkingPath.exists()) {
            // mkdirs also creates any missing parent folders.
            mWorkingPath.mkdirs();
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                File outFile = new File(getSettingsPath(), filename);
                // Files that already exist are skipped, so repeat runs never overwrite them.
                if (!outFile.exists()) {
                    in = assetManager.open("map/" + filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    private String getSettingsPath() {
        // A fixed folder under the root of external storage, rebuilt on every call.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SmartTrips";
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the bytes each read returned; for example, a
        // 2500-byte file is written as 1024, 1024 and 452 bytes, and a read of -1 marks the end.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
