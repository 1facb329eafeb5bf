/*
 * Shows admin messages for one client, taking the client id and name from intent extras and
 * passing them, with an admin flag, to an AdminMessageFragment placed in the parent container. If
 * either extra is missing, an error toast is shown and the activity finishes once the toast is
 * dismissed, without building the fragment. The toolbar text menu stops the fragment's scheduler
 * and opens LoginActivity as a client login for that id. Back returns RESULT_OK with a "tag"
 * filter type.
 */
package au.com.pelnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.pelnovan.R;
import au.com.pelnovan.fragments.AdminMessageFragment;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.ui.toast.ToastHelper;

public class AdminMessageActivity extends ActivityBase {

    View view;
    AdminMessageFragment messageFragment;
    String clientId;
    String clientName;
    /**
     * Cleared only when the client extras are missing.
     */
    boolean isSuccess = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.activity_admin_message, null, false);
        inflateContainer(view);

        Bundle bundle = getIntent().getExtras();
        // Both keys must be present; a key that is present with a null value still passes this
        // check.
        if (bundle != null &&
                bundle.containsKey("clientid") && bundle.containsKey("clientname")) {
            clientId = bundle.getString("clientid");
            clientName = bundle.getString("clientname");
        } else {
            isSuccess = false;
            ToastHelper.showError(this, "Client not found", new ToastListener() {
                @Override
                public void toastShown() {

                }

                @Override
                public void toastDismissed() {
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }
            });
            // Returning skips initView, so no fragment is added and messageFragment stays null
            // while the toast is up.
            return;
        }
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        preparePrimaryThemeToolbar();
        lockDrawer(true);
        setToolbarHomeVisibility(false);
        setNavigationIcon(R.drawable.ic_back);
        // The newline puts the client name on a second header line.
        setHeaderText("Messages\n" + clientName);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showTextMenu();
        setTextMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers the missing-client path, where no fragment was ever
                // created.
                if (messageFragment != null) {
                    messageFragment.stopScheduler();
                }
                Intent intent = new Intent(AdminMessageActivity.this, LoginActivity.class);
                // clientlogin marks this as a client login, and clientloginid names the client to
                // log in as.
                intent.putExtra("clientlogin", true);
                intent.putExtra("clientloginid", clientId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
    }

    private void initView() {
        messageFragment = new AdminMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_admin_message", true);
        bundle.putString("clientid", clientId);
        bundle.putString("clientname", clientName);
        messageFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace removes any fragment already in parent_container before adding this one.
        transaction.replace(R.id.parent_container, messageFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picked pictures and videos go to the fragment; a cancelled pick (no data) and anything
        // else go to super.
        if (messageFragment != null && resultCode == RESULT_OK) {
            messageFragment.activityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("filter_type", "tag");
        // The caller that started this screen for a result receives RESULT_OK with filter_type set
        // to "tag".
        setResult(RESULT_OK, intent);

        finish();
        // The slide animation is set after finish, so it applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
