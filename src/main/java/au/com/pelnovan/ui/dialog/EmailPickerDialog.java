/*
 * Asks the user for an email address in a centred popup and returns the answer through an
 * EmailDialogListener. formatDialog shows the email field, prefills it from the session, opens the
 * keyboard and wires two buttons. OK returns a valid address; "Don't send" reports a refusal.
 */
package au.com.pelnovan.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.EmailDialogListener;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.CommonHelper;

public class EmailPickerDialog extends DialogHelper {



    private EmailDialogListener listener;
    private String popupMessage;
    private Context context;

    public EmailPickerDialog(Context context,String popupMessage,EmailDialogListener listener) {
        // This reuses the logout popup layout, centred and cancellable, at the popup width with
        // content height; formatDialog reveals the email field hidden in it.
        super(context, Gravity.CENTER, true, R.layout.logout_popup, false, false);
        this.listener = listener;
        this.context = context;
        this.popupMessage = popupMessage;
    }

    @Override
    protected void formatDialog() {

        RobotoTextView message = dialog.findViewById(R.id.message);
        ImageView icon = dialog.findViewById(R.id.icon);
        RobotoTextView yesBtn = dialog.findViewById(R.id.yes_button);
        RobotoTextView noBtn = dialog.findViewById(R.id.no_button);
        RobotoEditText emailidEditText = dialog.findViewById(R.id.email_id);

        emailidEditText.setVisibility(View.VISIBLE);
        emailidEditText.setHintTextColor(Color.DKGRAY);

        // When the session has an email it is prefilled with the cursor at its end; otherwise only
        // a hint shows.
        if(SessionManager.getUserEmail()!=null) {
            String userEmailid = SessionManager.getUserEmail();
            emailidEditText.setText(userEmailid);
            emailidEditText.setSelection(userEmailid.length());
        }
        else {
            emailidEditText.setHint("Email");
        }

        // The inherited showDialog runs formatDialog before dialog.show(), so the keyboard request
        // is posted with a 100 ms delay to run once the dialog is on screen.
        emailidEditText.postDelayed(() -> {
            CommonHelper.showSoftKeyword((Activity)context,emailidEditText);
        },100);



        message.setText(popupMessage);




        yesBtn.setText("OK");
        noBtn.setText("Don't send");


        icon.setImageResource(R.drawable.ic_email);
        icon.setColorFilter(ThemeSettings.getColorPrimary(context));


        yesBtn.setOnClickListener(view -> {
            String email = emailidEditText.getText().toString();
            // An invalid address shows an error toast and keeps the dialog open. A valid one
            // closes the dialog before the listener receives the address.
            if(CommonHelper.EmailValidator(email)){
                dialog.dismiss();
                listener.onYesClick(email);
            }
            else{
                ToastHelper.showError(context,"Wrong Email Id");
            }


        });

        noBtn.setOnClickListener(view -> {
            dialog.dismiss();
            // Closing by back press or an outside tap goes through neither button, so the listener
            // hears nothing.
            listener.onNoClick();
        });
    }
}
