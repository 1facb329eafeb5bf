/*
 * Drives the sign-in screen: a themed login card that can switch into a password-reset mode, an
 * admin path that signs a chosen client in without a form, and the chain of network and session
 * steps that follow a successful login. A login response is routed by how many company or
 * consultant entries it holds, sometimes through a picker dialog, into processCompanyDetails,
 * which checks the app-lock state before processLogin writes the session. processLogin then calls
 * goToHome, which downloads the company logo on a background thread, loads theme settings, fetches
 * currency data and routes by role to a sync and the home screen, to the client list, or back to
 * the form. The progress huds, the isAdminClientLogin and isDifferentClient flags and the
 * SessionManager values are shared across these asynchronous steps, so each step relies on the one
 * before it having stored its values first.
 */
package au.com.pelnovan.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.ConsultViewAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.CurrencyFragment;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.CurrencyFetchedListner;
import au.com.pelnovan.interfaces.EmailDialogListener;
import au.com.pelnovan.interfaces.PermissionListener;
import au.com.pelnovan.interfaces.ThemeLoadedListener;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.sync.SyncManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.LockStatusConfirmationDialog;
import au.com.pelnovan.ui.dialog.CompanySelectionDialog;
import au.com.pelnovan.ui.dialog.EmailPickerDialog;
import au.com.pelnovan.ui.dialog.PermissionDialog;
import au.com.pelnovan.ui.layout.HideKeyboardRelativeLayout;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.Roboto;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.CommonHelper;
import au.com.pelnovan.utils.ImageUtils;
import au.com.pelnovan.utils.LocalPreferenceManager;
import au.com.pelnovan.utils.UnzipUtil;
import au.com.pelnovan.utils.ViewItem;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText email,password;
    private CardView login,loginDummy;
    private View view;
    /**
     * Set by processLogin for non-consultant roles and read by fetchCurrencyDetails, which uses it
     * to decide whether a full sync is needed and then stores it in the session.
     */
    boolean isDifferentClient = false;

    /**
     * Built on the application context and used by the reset-password request, while
     * genericProgressHud, built on the activity in initView, covers the login, logo, theme,
     * currency and sync chain.
     */
    private GenericProgressHud hud;

    private ImageView parentImageViewPrev;
    private ImageView parentImageViewCurrent;


    private CardView loginContainer;


    private HideKeyboardRelativeLayout parentLayout;
    private CardView emailContainer,passwordContainer;
    private LinearLayout termsSection;

    TextView forgot_pass_link,cancel_link;
    private LinearLayout terms_section_resetpassword;
    private CardView reset_button;

    private ImageView companyLogo,companyLogoWorld;
    private FrameLayout logoContainerFrame;

    /**
     * True when the intent asks to sign a client in on an admin's behalf; it hides the form in
     * onCreate, makes the login button resend the admin request, keeps the stored user role
     * unchanged and skips the push tags in processLogin.
     */
    private boolean isAdminClientLogin = false;
    /**
     * Client id taken from the "clientloginid" extra and sent as "clientid" by
     * processAdminClientLogin; it stays empty when the extra is missing.
     */
    private String adminClientId = "";

    // Background slideshow images

    private Integer[] default_images = null;
    private int selected_dl_image=0,currentImagePosition=0;

    private Handler handler;
    private Runnable runnable;


    private String loginImagePath;
    private String logoServerPath;

    GenericProgressHud genericProgressHud;
    private String deviceType;
    private boolean isTablet=false;
    private int previousRandomNumber=0,currentRandomNumber;
    RobotoTextView privacyTextView,termsTextView;



    private boolean isLoginContainerShowing=false, isAnimationWorking=false;

    private boolean isMovedOn=false;

    private int lastNumber=0;

    /**
     * Must run before initView, because initView calls setDefaultImages, which reads
     * default_images[0]; with the array still null that read would throw.
     */
    private void setbackGround() {
        selected_dl_image=R.drawable.login;
        default_images = new Integer[] {R.drawable.login,
                R.drawable.dt_1,
                R.drawable.dt_2,
                R.drawable.dt_3,
                R.drawable.dt_4,
                R.drawable.dt_5,
                R.drawable.dt_6,
                R.drawable.dt_7,
                R.drawable.dt_8,
                R.drawable.dt_9};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hud is built first because onClick and the reset request use it, and isTablet is
        // read before setOrientation needs it.
        hud = new GenericProgressHud(getApplicationContext());
        isTablet=getResources().getBoolean(R.bool.isTablet);
        view = getLayoutInflater().inflate(R.layout.activity_login, null, false);
        setContentView(view);

        // The image array is filled before initView so that the default background can be decoded
        // while the views are being wired up.
        setbackGround();
        initView();
        SessionManager.setTutorialShown();


        // The database wrapper is set up here, before any login response can lead to code that
        // uses it.
        DBWrapper.init(this);

        setOrientation();

        Window window = getWindow();
        // Both branches do the same thing on every version from Lollipop up: they drop the
        // translucent status bar and paint it in the theme's primary colour; below Lollipop the
        // status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeSettings.getColorPrimary(this));
        }else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ThemeSettings.getColorPrimary(this));
            }
        }

        Intent intent = getIntent();
        // The admin client path is switched on only when the "clientlogin" extra is present and
        // true; a missing "clientloginid" extra shows an error and closes the screen once the
        // toast is dismissed.
        if (intent!=null && intent.hasExtra("clientlogin")){

            isAdminClientLogin = intent.getBooleanExtra("clientlogin",false);

            if(isAdminClientLogin){

                if (intent.hasExtra("clientloginid")){
                    adminClientId = intent.getStringExtra("clientloginid");
                }else {
                    ToastHelper.showError(LoginActivity.this, "No client has been selected", new ToastListener() {
                        @Override
                        public void toastShown() {

                        }

                        @Override
                        public void toastDismissed() {
                            finish();
                        }
                    });
                }

            }
        }



        // For an admin client login the login card and the dummy button are hidden so the user
        // never sees the form, and the request starts at once.
        if (isAdminClientLogin){

            loginContainer.setVisibility(View.GONE);
            loginDummy.setVisibility(View.GONE);
            processAdminClientLogin();

        }
    }

    /**
     * Tablets, detected from a boolean resource, are locked to landscape and phones to portrait.
     */
    private void setOrientation() {
        if(isTablet)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    private void initView()
    {
        // This hud uses the activity context and covers the whole login chain, so later steps
        // check isShowing before showing or dismissing it again.
        genericProgressHud = new GenericProgressHud(LoginActivity.this);
        email = view.findViewById(R.id.email);
        // The cursor colour follows the theme's primary colour, the same colour given to the
        // buttons below.
        CommonHelper.setCursorColor(email, ThemeSettings.getColorPrimary(LoginActivity.this));
        password = view.findViewById(R.id.password);
        CommonHelper.setCursorColor(password, ThemeSettings.getColorPrimary(LoginActivity.this));

        login = view.findViewById(R.id.login_button);
        companyLogo=view.findViewById(R.id.company_logo);
        companyLogoWorld=view.findViewById(R.id.company_logo_world);
        logoContainerFrame=view.findViewById(R.id.logo_container_frame);


        parentLayout=view.findViewById(R.id.login_parent_layout);
        emailContainer=view.findViewById(R.id.email_container);
        passwordContainer=view.findViewById(R.id.password_container);
        termsSection=view.findViewById(R.id.terms_section);
        forgot_pass_link=view.findViewById(R.id.forgot_pass_link);
        cancel_link=view.findViewById(R.id.cancel_link);

        terms_section_resetpassword=view.findViewById(R.id.terms_section_resetpassword);
        reset_button=view.findViewById(R.id.reset_button);
        forgot_pass_link.setTypeface(Roboto.getRoboto(getApplicationContext(), Roboto.LIGHT));


        parentImageViewCurrent=view.findViewById(R.id.parent_image_layout_current);
        parentImageViewPrev=view.findViewById(R.id.parent_image_layout_prev);
        setDefaultImages();

        termsTextView=view.findViewById(R.id.terms_of_service);
        privacyTextView=view.findViewById(R.id.privacy_policy);
        loginDummy=view.findViewById(R.id.login_button_dummy);
        loginContainer=view.findViewById(R.id.login_container_card);

        deviceType=getResources().getString(R.string.device_type);

        // Login images are expected under the session's resource destination folder, in a
        // subfolder named by the device-type string resource, so phones and tablets read separate
        // sets.
        loginImagePath=SessionManager.getResourceImageDestinationPath()+"/resources/"+deviceType+"/login_images";

        // The images are unpacked only when that folder is missing; if unpacking fails the folder
        // stays missing and the check runs again on the next launch.
        if(!new File(loginImagePath).exists())
        {
            moveLoginImages();
        }

        // A tap on the background behind the card closes the form and shows the dummy button
        // again.
        parentImageViewPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    hideLoginBox();


            }
        });

        parentImageViewCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.hideSoftKeyboard(LoginActivity.this);
            }
        });





        // The real login card opens only when the storage or media permission is already granted;
        // otherwise checkPermissionProvided shows the explanation dialog and returns false, so the
        // user has to tap again after granting it.
        loginDummy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkPermissionProvided(getResources().getString(R.string.storage))){
                    showLoginCard();
                }
            }
        });

        // Both legal links open the same help screen, which picks its content from the "section"
        // extra.
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, HelpScreenContentActivity.class);
                intent.putExtra("section","Privacy Policy");
                startActivity(intent);
                overridePendingTransition(au.com.pelnovan.R.anim.slide_in_right,au.com.pelnovan.R.anim.slide_out_left);

            }
        });

        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               Intent intent = new Intent(LoginActivity.this, HelpScreenContentActivity.class);
                intent.putExtra("section","Terms of Service");
                startActivity(intent);
                overridePendingTransition(au.com.pelnovan.R.anim.slide_in_right,au.com.pelnovan.R.anim.slide_out_left);

            }
        });

        login.setCardBackgroundColor(ThemeSettings.getColorPrimary(LoginActivity.this));
        loginDummy.setCardBackgroundColor(ThemeSettings.getColorPrimary(LoginActivity.this));

        // The logo is loaded and focus moved to the email field only after every view above has
        // been found.
        loadLogoToCompanyLogo();
        email.requestFocus();
        // The login and reset buttons share the activity's onClick, which tells them apart by
        // identity; the two text links toggle the card between its two modes.
        login.setOnClickListener(this);
        reset_button.setOnClickListener(this);
        forgot_pass_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetPasswordCard();
            }
        });
        cancel_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginCard();
            }
        });
    }

    private void callForgotPasswordApi() {


        EmailPickerDialog emailPickerDialog = new EmailPickerDialog(LoginActivity.this, "Please enter email address", new EmailDialogListener() {
            @Override
            public void onYesClick(final String emailId) {

                hud.showProgress();
                String url="https://appbackend.example/api/index.php/apiv2/users/forget_password";
                StringRequest stringRequest=new StringRequest(
                        Request.Method.POST,
                        url,
                        response -> {
                            hud.dismissProgress();
                            try{

                                JSONObject jsonObject= new JSONObject(response);

                                if(jsonObject.getString("success").equalsIgnoreCase("true"))
                                {
                                    ToastHelper.showSuccess(LoginActivity.this,jsonObject.getString("msg"));
                                }
                                else
                                {
                                    ToastHelper.showSuccess(LoginActivity.this,jsonObject.getString("msg"));
                                }

                            }
                            catch (JSONException ex)
                            {
                                ex.printStackTrace();
                            }


                        },
                        error -> {

                            error.printStackTrace();
                            hud.dismissProgress();
                            ToastHelper.showError(LoginActivity.this, error.getMessage());

                        })

                {
                    @Override
                    public Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<>();
                        params.put("email", emailId);

                        return params;
                    }
                };

                RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
                requestQueue.add(stringRequest);

            }

            @Override
            public void onNoClick() {

            }
        });

        emailPickerDialog.showDialog();
    }

    /**
     * Sends the email as a form parameter in a POST and expects a JSON reply with a "success"
     * string and a "msg" text.
     */
    private void callResetPasswordApi(final String email) {

        // The hud is dismissed at the start of both the success and the error callbacks, so it
        // never stays up after a reply or a network failure.
        hud.showProgress();
        String url="https://appbackend.example/api/index.php/apiv2/users/forget_password";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url,
                response -> {
                    hud.dismissProgress();
                    try{

                        JSONObject jsonObject= new JSONObject(response);

                        // "success" is compared without case, so "true" and "TRUE" both count; on
                        // success the card returns to login mode so the user can sign in with the
                        // new password.
                        if(jsonObject.getString("success").equalsIgnoreCase("true"))
                        {
                            ToastHelper.showSuccess(LoginActivity.this,jsonObject.getString("msg"));
                            showLoginCard();
                        }
                        else
                        {
                            ToastHelper.showError(LoginActivity.this,jsonObject.getString("msg"));
                        }

                    }
                    catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }


                },
                error -> {

                    error.printStackTrace();
                    hud.dismissProgress();
                    ToastHelper.showError(LoginActivity.this, error.getMessage());

                })

        {
            // Volley calls getParams when it builds the body, so the email captured when the
            // request was made is the one sent.
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("email", email);


                return params;
            }
        };

        // A new request queue is created on every call to hold this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Puts the screen back in its idle state: keyboard hidden, form card gone and the dummy button
     * visible so the form can be reopened.
     */
    private void hideLoginBox(){
        CommonHelper.hideSoftKeyboard(LoginActivity.this);
        isLoginContainerShowing=false;
        loginDummy.setVisibility(View.VISIBLE);
        loginContainer.setVisibility(View.GONE);
    }

    /**
     * The same card works in two modes; this mode shows the email and password fields, the login
     * button and the terms section, and hides the reset controls and the cancel link.
     */
    private void showLoginCard(){
        isLoginContainerShowing=true;
        loginDummy.setVisibility(View.GONE);
        loginContainer.setVisibility(View.VISIBLE);
        reset_button.setVisibility(View.GONE);
        terms_section_resetpassword.setVisibility(View.GONE);
        passwordContainer.setVisibility(View.VISIBLE);
        emailContainer.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
        termsSection.setVisibility(View.VISIBLE);
        // The button colours are applied again because the theme colour can change once theme
        // settings have loaded.
        login.setCardBackgroundColor(ThemeSettings.getColorPrimary(LoginActivity.this));
        loginDummy.setCardBackgroundColor(ThemeSettings.getColorPrimary(LoginActivity.this));
        cancel_link.setVisibility(View.GONE);
        forgot_pass_link.setVisibility(View.VISIBLE);
    }

    /**
     * inSampleSize 2 decodes at half width and half height, a quarter of the pixels; for example a
     * 2000 by 1200 drawable becomes a 1000 by 600 bitmap, which keeps full-screen backgrounds
     * small in memory.
     */
    private Bitmap getImageFromResource(int id){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return BitmapFactory.decodeResource(getResources(),
                id, options);
    }

    /**
     * Reset mode keeps the email field visible and hides the password field, so an email already
     * typed for login carries over to the reset request.
     */
    private void showResetPasswordCard(){
        isLoginContainerShowing=true;
        loginDummy.setVisibility(View.GONE);
        loginContainer.setVisibility(View.VISIBLE);
        reset_button.setVisibility(View.VISIBLE);
        terms_section_resetpassword.setVisibility(View.VISIBLE);
        passwordContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.VISIBLE);
        login.setVisibility(View.GONE);
        termsSection.setVisibility(View.GONE);
        cancel_link.setVisibility(View.VISIBLE);
        reset_button.setCardBackgroundColor(ThemeSettings.getColorPrimary(LoginActivity.this));
        forgot_pass_link.setVisibility(View.GONE);
    }

    /**
     * Both stacked background views start with the first image, so they match before any
     * cross-fade is played.
     */
    private void setDefaultImages() {

            parentImageViewCurrent.setImageBitmap(getImageFromResource(default_images[0]));
            parentImageViewPrev.setImageBitmap(getImageFromResource(default_images[0]));

    }

    private void setLoginImage()
    {


        try {

            lastNumber=currentRandomNumber;

            if(handler == null)
                handler = new Handler();


            if(runnable == null) {
                runnable = new Runnable() {

                    @Override
                    public void run() {
                        currentRandomNumber=(int)Math.ceil((Math.random()*9))%9;

                        previousRandomNumber=currentRandomNumber;
                        Log.d("log2", "-:"+previousRandomNumber+",:"+currentRandomNumber+",:"+lastNumber);
                        parentImageViewPrev.setVisibility(View.VISIBLE);
                        parentImageViewCurrent.setAlpha(0f);
                        parentImageViewCurrent.setVisibility(View.VISIBLE);
                        parentImageViewCurrent.setAlpha(1f);

                        // Cross-fade the current image in and the previous one out
                        ObjectAnimator anim = ObjectAnimator.ofFloat(parentImageViewCurrent, View.ALPHA, 0f, 1f);
                        anim.setDuration(2000);
                        anim.setInterpolator(new LinearInterpolator());

                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(parentImageViewPrev, View.ALPHA, 1f, 0f);
                        anim1.setDuration(2000);
                        anim1.setInterpolator(new LinearInterpolator());

                        AnimatorSet animSetXY = new AnimatorSet();

                        animSetXY.play(anim)
                                .with(anim1);

                        animSetXY.start();
                        parentImageViewCurrent.setImageBitmap(getImageFromResource(selected_dl_image));

                        animSetXY.addListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationStart(Animator animation) {
                                // `animation` has started
                                isAnimationWorking =true;

                                if (default_images.length - 1 == currentImagePosition) {
                                    currentImagePosition = 0;
                                } else {
                                    currentImagePosition++;
                                }



                                selected_dl_image =default_images[currentImagePosition];


                                super.onAnimationStart(animation);
                            }


                            @Override public void onAnimationEnd(Animator animation) {
                                // `animation` has ended

                                if(default_images.length -1== currentImagePosition)
                                {
                                    currentImagePosition=0;
                                    parentImageViewPrev.setImageBitmap(getImageFromResource(default_images[currentImagePosition]));
                                }
                                else
                                {
                                    currentImagePosition=(currentImagePosition+1);
                                    parentImageViewPrev.setImageBitmap(getImageFromResource(default_images[currentImagePosition-1]));

                                }

                                selected_dl_image =default_images[currentImagePosition];

                                super.onAnimationEnd(animation);


                            }

                        });




                        handler.postDelayed(this, 5000);
                    }
                };
            }
            else{

                handler.postDelayed(runnable, 5000);
            }





        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private String getImageUriFromImageName(String imageName) {

        File imgPath = new File(loginImagePath,imageName+".jpg");
        Uri imagUri = Uri.fromFile(imgPath);
        return imagUri.toString();

    }

    /**
     * Looks in the app's OBB folder for the first entry whose name contains "patch" and unzips it
     * into the resource destination folder, which is where loginImagePath points.
     */
    private void moveLoginImages(){
        try {
            File directory = new File(LoginActivity.this.getObbDir().toString() + "/");
            String fileFullZipPath = "";
            // If the folder is missing, is not a directory or has no matching entry, the path
            // stays empty and nothing is unzipped.
            if (directory.exists() && directory.isDirectory())
                for (final File dir : directory.listFiles()) {

                    if (dir.getName().contains("patch")) {
                        fileFullZipPath = dir.getName();
                        break;
                    }
                }

            if(!fileFullZipPath.isEmpty()) {

                UnzipUtil.unzip(directory.getAbsolutePath()+"/"+fileFullZipPath, SessionManager.getResourceImageDestinationPath());
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    private void loadLogoToCompanyLogo() {


        // The drawable is resolved by name at run time rather than through a generated R field.
        int logoId = getResources().getIdentifier("temora_travel_logo", "drawable", getPackageName());

        companyLogo.setImageBitmap(getImageFromResource(logoId));
        // The padding is in raw pixels, not dp, so it looks smaller on dense screens.
        logoContainerFrame.setPadding(15,15,15,15);

        companyLogo.setVisibility(View.VISIBLE);
        companyLogoWorld.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        // A shared-preference flag records whether the login screen is in the foreground; onPause
        // clears it again.
        super.onResume();
        LocalPreferenceManager.storeIntoSharedPreferenceBool("loginScreen", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalPreferenceManager.storeIntoSharedPreferenceBool("loginScreen", false);
    }

    @Override
    public void onClick(View v)
    {
        // Views are matched by identity, so a new button needs its own branch here as well as a
        // call to setOnClickListener(this).
        if (v == login)
        {
            // In the admin client flow the button just sends the admin request again, because no
            // credentials are typed.
            if (isAdminClientLogin){
                processAdminClientLogin();
            }else {
                String emailStr = email.getText().toString();
                String passwordStr = password.getText().toString();

                boolean isEmailValid = CommonHelper.EmailValidator(emailStr);

                // The email is checked before the password, so when both are invalid only the
                // email error is shown.
                if (isEmailValid) {
                    if (CommonHelper.PasswordValidator(passwordStr)) {
                        // The form is hidden while the request runs; the failure paths of
                        // loginUser bring the card back.
                        loginContainer.setVisibility(View.GONE);
                        loginDummy.setVisibility(View.GONE);


                        // The default urgent message is stored before the request so that an
                        // "urgent_message" in the response can overwrite it afterwards.
                        LocalPreferenceManager.storeIntoSharedPreference("urgent_message",getString(R.string.emergency_txt_msg));

                        loginUser(emailStr, passwordStr);
                    } else {

                        ToastHelper.showError(LoginActivity.this, getResources().getString(R.string.wrong_password_message));
                    }
                } else {

                    ToastHelper.showError(LoginActivity.this, getResources().getString(R.string.wrong_email_message));
                }
            }

        }
        else if(v == view)
        {
            CommonHelper.hideSoftKeyboard(LoginActivity.this);
        }
        else if(v==reset_button){



            String emailStr = email.getText().toString();



            boolean isEmailValid = CommonHelper.EmailValidator(emailStr);


            if (isEmailValid) {

                        callResetPasswordApi(emailStr);

            } else {

                ToastHelper.showError(LoginActivity.this, getResources().getString(R.string.wrong_email_message));
            }



        }
    }

    /**
     * Signs a client in using the admin email and password that processLogin stored after an
     * earlier consultant login, together with the stored company id and the chosen client id.
     */
    private void processAdminClientLogin() {

        RequestParams params = new RequestParams();
        params.put("email", SessionManager.getAdminEmail());
        params.put("password", SessionManager.getAdminPassword());
        params.put("companyid", SessionManager.getCompanyId());
        params.put("clientid", adminClientId);




        MyAsyncHttpClient.post(LoginActivity.this, "https://appbackend.example/api/index.php/apiv2/api/clientlogin", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {

                genericProgressHud.showProgress();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                JSONObject result = null;

                // Only the "result" object is used; a missing key or any error while processing it
                // brings the form back with a generic error.
                try {
                    result = response.getJSONObject("result");
                    processCompanyDetails(result);

                } catch (Exception e) {
                    e.printStackTrace();
                    genericProgressHud.dismissProgress();
                    ToastHelper.showError(LoginActivity.this, getResources().getString(R.string.common_error));
                    loginContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onApiFail(String errorResponse) {
                genericProgressHud.dismissProgress();
                ToastHelper.showError(LoginActivity.this, errorResponse);
                loginContainer.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Posts the typed credentials and a fixed company id, then routes the reply by its shape: a
     * "company" array inside "result", or else a top-level "consultant" array.
     */
    private void loginUser(String emailStr,String passwordStr)
    {

        RequestParams params = new RequestParams();
        params.put("email", emailStr);
        params.put("password", passwordStr);
        params.put("companyid", "126");

        isMovedOn=true;


        System.out.println(emailStr+", 126");




        // onApiStart shows the hud; every path after it either dismisses the hud or hands over to
        // a step that dismisses it later.
        MyAsyncHttpClient.post(LoginActivity.this, "https://appbackend.example/api/index.php/apiv2/api/login", params, new ApiResponseListener() {
            @Override
            public void onApiStart() {

                genericProgressHud.showProgress();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                JSONObject result = null;

                try {
                    // With a "company" array, an empty array means the credentials did not match,
                    // more than one entry opens the consultant picker and exactly one entry goes
                    // straight on.
                    if(response.getJSONObject("result").has("company"))
                    {
                        JSONArray jsonArray = response.getJSONObject("result").getJSONArray("company");
                        if (jsonArray.length() == 0) {
                            genericProgressHud.dismissProgress();
                            loginContainer.setVisibility(View.VISIBLE);
                            loginDummy.setVisibility(View.GONE);
                            ToastHelper.showError(LoginActivity.this, "Email & Password mismatch");
                            LocalPreferenceManager.storeIntoSharedPreference("urgent_message",getString(R.string.emergency_txt_msg));

                        }
                        else if (jsonArray.length() > 1) {

                            genericProgressHud.dismissProgress();
                            showConsultantViewDialog(jsonArray);

                        } else {
                            processCompanyDetails(jsonArray.getJSONObject(0));
                        }
                    }
                    else
                    {
                        // Without "company", the "result" object is appended to the "consultant"
                        // array, so the list offered to the picker includes the result itself as
                        // its last entry.
                        result = response.getJSONObject("result");
                        JSONArray jsonArray = response.getJSONArray("consultant");
                        jsonArray.put(result);



                        if (jsonArray.length()==0)
                        {
                            loginContainer.setVisibility(View.VISIBLE);
                            loginDummy.setVisibility(View.GONE);
                            ToastHelper.showError(LoginActivity.this, "Email & Password mismatch");
                        }
                        else if (jsonArray.length() > 1) {
                            genericProgressHud.dismissProgress();
                            CompanySelectionDialog.CompanySelectionListener companySelectionListener = position -> {
                                try {
                                    processCompanyDetails(jsonArray.getJSONObject(position-1));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            };

                            CompanySelectionDialog companySelectionDialog = new CompanySelectionDialog
                                    (LoginActivity.this,  jsonArray, companySelectionListener);

                            companySelectionDialog.showDialog();

                        }else {
                            processCompanyDetails(jsonArray.getJSONObject(0));
                        }
                    }

                } catch (JSONException je) {
                    je.printStackTrace();
                    isMovedOn=false;
                    genericProgressHud.dismissProgress();
                    ToastHelper.showError(LoginActivity.this, "JSON Error");
                    loginContainer.setVisibility(View.VISIBLE);
                    loginDummy.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    isMovedOn=false;
                    loginDummy.setVisibility(View.VISIBLE);
                    genericProgressHud.dismissProgress();
                    ToastHelper.showError(LoginActivity.this, getResources().getString(R.string.common_error));
                }
            }

            // A network or server failure shows the server text and reopens the form with the
            // dummy button hidden.
            @Override
            public void onApiFail(String errorResponse) {
                genericProgressHud.dismissProgress();
                isMovedOn=false;
                ToastHelper.showError(LoginActivity.this, errorResponse);
                loginContainer.setVisibility(View.VISIBLE);
                loginDummy.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The adapter and its list back the consultant picker; the list is cleared every time the
     * dialog is built so entries from an earlier response do not pile up.
     */
    ConsultViewAdapter consultViewAdapter;
    ArrayList<ViewItem> my_list = new ArrayList<>();

    /**
     * Builds a bottom-anchored, non-cancellable dialog that lists one row per JSON entry, showing
     * logo, company name, role, username and an optional theme colour.
     */
    private void showConsultantViewDialog(final JSONArray jsonArray){

        Dialog mDialog = new Dialog(LoginActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(au.com.pelnovan.R.layout.consult_view_layout_one);
        my_list.clear();
        RecyclerView mRecyclerView = mDialog.findViewById(au.com.pelnovan.R.id.recyclerview);
        CardView continueButton = mDialog.findViewById(au.com.pelnovan.R.id.continue_button_dummy);

        continueButton.setCardBackgroundColor(ThemeSettings.getColorPrimary(LoginActivity.this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(LoginActivity.this));

        for (int i=0;i<jsonArray.length();i++){
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ViewItem viewItem = new ViewItem();
                viewItem.setImage(jsonObject.getString("logoimage"));
                viewItem.setApp_name(jsonObject.getString("companyname"));
                viewItem.setUserRole(jsonObject.getString("role"));
                // "themecolormain" is optional, while "logoimage", "companyname", "role" and
                // "username" are required; an entry without any of them throws, is logged and is
                // left out of the list.
                if (jsonObject.has("themecolormain")){
                    viewItem.setThemecolor(jsonObject.getString("themecolormain"));
                }

                viewItem.setUsername(jsonObject.getString("username"));

                my_list.add(viewItem);

                // An entry's "urgent_message" overwrites the stored one, so after the loop the
                // value from the last entry that had one is kept.
                if(jsonObject.has("urgent_message"))
                {
                    LocalPreferenceManager.storeIntoSharedPreference("urgent_message", jsonObject.getString("urgent_message"));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        consultViewAdapter=new ConsultViewAdapter(my_list,getApplicationContext());
        mRecyclerView.setAdapter(consultViewAdapter);

        // The adapter reports -1 until a row is picked; continue then only shows a prompt, and the
        // dialog stays open because it cannot be cancelled.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(consultViewAdapter.getPosition()!=-1)
                {
                    mDialog.dismiss();
                    try {

                        processCompanyDetails(jsonArray.getJSONObject(consultViewAdapter.getPosition()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    ToastHelper.showError(LoginActivity.this,"Please select to proceed");
                }

            }
        });

        // A transparent window background lets the layout's own card shape show instead of the
        // default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        // The layout params are copied from the dialog window and changed to full width, content
        // height and bottom gravity; they and the slide-up animation are applied to the window
        // once the dialog is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = mDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;


        try {

            if (!mDialog.isShowing())
                mDialog.show();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        lp.windowAnimations = R.style.DialogAnimationFromBottom1;
        window.setAttributes(lp);
    }

    /**
     * Reads "role" and "userid" up front, so an entry missing either throws before any session
     * value is changed.
     */
    private void processCompanyDetails(JSONObject jsonObject) throws JSONException {

        String role;

        role = jsonObject.getString("role");
        String userId = jsonObject.getString("userid");



        if (jsonObject.has("urgent_message"))
        {

            LocalPreferenceManager.storeIntoSharedPreference("urgent_message", jsonObject.getString("urgent_message"));
        }

        // When the app is locked and a different user signs in, a dialog decides: yes unlocks and
        // goes home on the stored session, no wipes local data and the message flags and then runs
        // the full login for the new user.
        if (SessionManager.isAppLocked()){

            if (!userId.equalsIgnoreCase(SessionManager.getUserId())){
                genericProgressHud.dismissProgress();
                LockStatusConfirmationDialog statusConfirmationDialog = new LockStatusConfirmationDialog(LoginActivity.this, new YesNoListener() {
                    @Override
                    public void onYesClick() {
                        SessionManager.setAppLocked(false);
                        SessionManager.logIn();
                        goHome();
                    }

                    @Override
                    public void onNoClick() {

                        try {
                            SessionManager.wipeData(LoginActivity.this);
                            LocalPreferenceManager.storeIntoSharedPreferenceBool("silentPushMessage",false);
                            LocalPreferenceManager.storeIntoSharedPreferenceBool("newMessageFromAdmin",false);


                            processLogin(jsonObject);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                statusConfirmationDialog.showDialog();
            }else {
                SessionManager.setAppLocked(false);
                SessionManager.logIn();
                goHome();
            }

        }else {
            processLogin(jsonObject);
        }


    }

    /**
     * Writes the login response into the session and then starts the logo, theme and currency
     * chain; every key read here is required, so a missing one throws JSONException to the caller.
     */
    private void processLogin(JSONObject jsonObject) throws JSONException {

        if (!genericProgressHud.isShowing())
            genericProgressHud.showProgress();

        SessionManager.setAppLocked(false);

        String role = jsonObject.getString("role");
        String userId = jsonObject.getString("userid");
        SessionManager.setCompanyId(jsonObject.getString("companyid"));

        // In the admin client flow the stored role is left unchanged, so fetchCurrencyDetails
        // still routes by the admin's stored role.
        if (!isAdminClientLogin){
            SessionManager.setUserRole(role);
        }


        // A consultant's id is stored as the admin id and the user id is kept; any other role
        // replaces the user id after comparing it with the one stored before.
        if (role.equalsIgnoreCase("consultant")) {
            SessionManager.setAdminId(jsonObject.getString("userid"));
        }else {

            // isDifferentClient is true when no user id was stored, or when a non-empty stored id
            // differs from the new one ignoring case; for example stored "12" and new "15" give
            // true, stored "12" and new "12" give false, and an empty stored id gives false.
            isDifferentClient = (SessionManager.getUserId()==null)?true:(SessionManager.getUserId() != null && !SessionManager.getUserId().isEmpty())?(!userId.equalsIgnoreCase(SessionManager.getUserId())?true:false) :false;

            SessionManager.setUserId(userId);
        }

        // The trimmed email and password of a consultant are kept so that processAdminClientLogin
        // can later send them.
        if (role.equalsIgnoreCase("consultant")) {
            SessionManager.setAdminEmail(email.getText().toString().trim());
            SessionManager.setAdminPassword(password.getText().toString().trim());
        }

        SessionManager.setAPIKey(jsonObject.getString("apikey"));
        SessionManager.setEmergencyContact(jsonObject.getString("emergencycontact"));
        SessionManager.setUserName(jsonObject.getString("username"));
        SessionManager.setCompanyName(jsonObject.getString("companyname"));

        SessionManager.setStartingHour(jsonObject.getString("ophours_start"));
        SessionManager.setEndingHour(jsonObject.getString("ophours_end"));

        SessionManager.setUserEmail(jsonObject.getString("email"));
        SessionManager.logIn();
        SessionManager.setTutorialRequirement();
        LocalPreferenceManager.storeIntoSharedPreferenceBool("isMessageFirstTime",true);

        // The logo path from the response is joined onto the server base address and handed to
        // goToHome for download.
        logoServerPath = "https://appbackend.example/api/"+jsonObject.getString("logoimagev2");

        // Push tags are sent only for a normal login: a consultant is tagged with the admin id and
        // role "consultant", any other role with the user id and role "client".
        if(!isAdminClientLogin) {
            OneSignal.sendTag("userid", role.equalsIgnoreCase("consultant") ? SessionManager.getAdminId() : SessionManager.getUserId());
            OneSignal.sendTag("companyid", SessionManager.getCompanyId());
            OneSignal.sendTag("role", role.equalsIgnoreCase("consultant") ? role : "client");
        }



        goToHome(logoServerPath);
    }

    @Override
    protected void onStart() {
        // The permission check runs on every start, so the explanation dialog shows again each
        // time the screen comes back while the permission is still missing.
        super.onStart();

        try {
            checkPermissionProvided(getResources().getString(R.string.storage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the images permission for this Android version is already granted, or when
     * the version is below 6.0 and install-time grants apply; otherwise it shows the explanation
     * dialog and returns false.
     */
    private boolean checkPermissionProvided(final String permission) {

        // From Android 13 the media images permission is checked; from 6.0 up to 12 both external
        // storage permissions are checked, and a denial of either one counts as missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) {
                PermissionDialog permissionDialog = new PermissionDialog(this, permission, new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The system request is made only after the user agrees in the explanation
                        // dialog, and only when the permission name passed in is the storage
                        // string.
                        if (permission.equalsIgnoreCase(getResources().getString(R.string.storage))) {

                            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, ActivityBase.REQUEST_STORAGE);


                        }
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });

                permissionDialog.showDialog();

                return false;
            } else {

                return true;
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    PermissionDialog permissionDialog = new PermissionDialog(this, permission, new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (permission.equalsIgnoreCase(getResources().getString(R.string.storage))) {


                                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,

                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, ActivityBase.REQUEST_STORAGE);


                            }
                        }

                        @Override
                        public void onPermissionDenied() {

                        }
                    });

                    permissionDialog.showDialog();

                    return false;
                } else {

                    return true;
                }
            } else {

                return true;
            }
        }


    }

    /**
     * Storage results, matched by ActivityBase.REQUEST_STORAGE, go to verifyPermissions; any other
     * request code goes to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == ActivityBase.REQUEST_STORAGE) {// storage
            verifyPermissions(grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty result array, which Android delivers when a request is interrupted, counts as not
     * granted, and so does any single denied entry; {GRANTED, DENIED}, for example, gives false.
     */
    public boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }

        return true;
    }


    private void closeApplication()
    {
        isMovedOn=true;
        Intent intent=new Intent(LoginActivity.this,ClosingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Downloads the logo on a background thread and stores it as a PNG named after the company id
     * under ImageUtils.BASE_PATH, then loads theme settings and fetches currency data on the main
     * thread, in that order.
     */
    private void goToHome(String logoServerPath)
    {

       new AsyncTask<String, Void, Void>()
       {
           private String logoLocalPath;

           @Override
           protected void onPreExecute() {
               super.onPreExecute();

               // The hud may already be up from processLogin, so it is shown only when it is
               // hidden.
               if (!genericProgressHud.isShowing())
                   genericProgressHud.showProgress();

           }

           @Override
           protected Void doInBackground(String... params) {


               try {
                   // The parameters arrive in the order given to execute: the server URL first,
                   // then the local file name.
                   String serverPath = params[0];
                   String filename = params[1];

                   ImageUtils.checkForSdCardFolder();

                   logoLocalPath =  ImageUtils.BASE_PATH + filename;
                   System.out.println("LOGO SERVER PATH: "+serverPath);
                   System.out.println("LOGO LOCAL PATH: "+logoLocalPath);


                   File file=new File(logoLocalPath);
                   URL url=new URL(serverPath);

                   InputStream source = url.openStream();
                   Bitmap bitmap= BitmapFactory.decodeStream(source);

                   // Nothing is written when the stream cannot be decoded, yet the local path is
                   // still stored unless an exception was thrown before that point.
                   if(bitmap != null) {

                       if(!file.exists())
                       {
                           file.createNewFile();
                       }

                       FileOutputStream fileOutputStream = new FileOutputStream(file);

                       // The PNG quality argument of 100 has no effect because PNG compression is
                       // lossless.
                       if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                           System.out.println("logo image file could not be saved");
                       }

                       source.close();
                       fileOutputStream.close();
                   }

                   SessionManager.setLogoImagePath(logoLocalPath);

               }
               catch(Exception ex)
               {
                   ex.printStackTrace();
               }



               return null;
           }

           @Override
           protected void onPostExecute(Void aVoid) {
               super.onPostExecute(aVoid);

               // Currency data is fetched only after the theme has loaded, so later screens find
               // both ready.
               ThemeSettings.initThemeSettings(LoginActivity.this, new ThemeLoadedListener() {
                   @Override
                   public void onThemeLoaded() {
                        fetchCurrencyDetails();
                   }
               });


           }
       }.execute(logoServerPath,SessionManager.getCompanyId()+"_logo.png");

    }

    /**
     * The last step before leaving: it marks whether a full sync is needed, then routes by the
     * stored role.
     */
    private void fetchCurrencyDetails(){

        CurrencyFragment.getDataFromAPI(this, new CurrencyFetchedListner() {
            @Override
            public void onComplete() {

                genericProgressHud.dismissProgress();

                // A sync is needed for an admin client login or for a new user; a repeat login by
                // the same user leaves the sync flag as it was.
                if (isAdminClientLogin){
                    SessionManager.setSyncNeeded(true);
                }else if(isDifferentClient){
                    SessionManager.setSyncNeeded(true);
                }

                SessionManager.setIsDifferentClient(isDifferentClient);

                // App users and admin client logins sync trips and images first; consultants go to
                // the client list; any other role has its session cleared and sees an access error
                // on the form.
                if (SessionManager.getUserRole().equalsIgnoreCase("appuser") || isAdminClientLogin) {
                    syncTripAndDownloadImages();
                } else if (SessionManager.getUserRole().equalsIgnoreCase("consultant")) {
                    isMovedOn=true;
                    Intent i = new Intent(LoginActivity.this, ClientListActivity.class);
                    i.putExtra("needSync", true);
                    startActivity(i);
                    overridePendingTransition(au.com.pelnovan.R.anim.slide_in_right, au.com.pelnovan.R.anim.slide_out_left);
                    finish();
                } else {
                    SessionManager.clearSession();
                    loginContainer.setVisibility(View.VISIBLE);
                    ToastHelper.showError(LoginActivity.this, "You don't have permission to access the app");
                }
            }
        });
    }

    SyncManager syncManager;

    /**
     * Runs the login-time sync and opens the home screen only after it has finished, so home
     * starts with data already on the device.
     */
    private void syncTripAndDownloadImages()
    {
        syncManager = new SyncManager(LoginActivity.this, true);

        if (!genericProgressHud.isShowing()) {
            genericProgressHud.showProgress();
        }

        syncManager.loginSync(new SyncManager.LoginSyncListener() {
            @Override
            public void onLoginSyncCompleted() {
                if(genericProgressHud.isShowing())
                    genericProgressHud.dismissProgress();

                isMovedOn=true;
                // The countdown flag and, in the admin client flow, the admin-client flag are
                // stored before leaving, so the home screen can read them.
                SessionManager.setCountDownNeeded(true);

                if (isAdminClientLogin)
                    SessionManager.setAdminClientLoggedIn(true);

                goHome();
            }
        });
    }

    /**
     * Opens the home screen with flags asking it to sync and show the countdown and telling it
     * whether this was an admin login, then finishes so back does not return to the login screen.
     */
    private void goHome()
    {
        if (genericProgressHud.isShowing()) {
            genericProgressHud.dismissProgress();
        }

        Intent intent = new Intent(LoginActivity.this,HomeActivity.class);

        intent.putExtra("needSync",true);
        intent.putExtra("needCountDown",true);
        intent.putExtra("isAdminLogin",isAdminClientLogin);
        startActivity(intent);
        overridePendingTransition(au.com.pelnovan.R.anim.slide_in_right,au.com.pelnovan.R.anim.slide_out_left);
        finish();
    }

    /**
     * Removes any callback still posted to the handler and drops it, so nothing runs against this
     * screen once it is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(handler != null)
        {
            handler.removeCallbacks(runnable);
            handler=null;
        }


    }

    /**
     * The handler is cleared here as well because onStop is not guaranteed to run before
     * destruction on every path.
     */
    @Override
    protected void onDestroy() {

        if(handler != null)
        {
            handler.removeCallbacks(runnable);
            handler=null;
        }

        super.onDestroy();
    }

    /**
     * Cancels pending handler callbacks and closes the screen with the same slide transition used
     * elsewhere.
     */
    @Override
    public void onBackPressed() {
        if(handler != null)
        {
            handler.removeCallbacks(runnable);
            handler=null;
        }

        finish();
        overridePendingTransition(au.com.pelnovan.R.anim.slide_in_right,au.com.pelnovan.R.anim.slide_out_left);
    }
}
