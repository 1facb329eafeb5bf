/*
 * Ends the session behind a given activity and moves to the next screen. It branches on the
 * consultant-in-client flag. Both branches empty the local database and replace the whole task
 * with the target screen. The activity passed in is used for the service stop, the database and
 * the screen change, and is finished at the end.
 */
package au.com.pelnovan.session;

import android.app.Activity;
import android.content.Intent;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ClientListActivity;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.service.SyncService;

/**
 * Ends the session shown by an activity. A consultant inside a client's session leaves only that
 * client (the consultant stays logged in and goes back to the client list); anyone else is logged
 * out and goes to the login screen. Either way the trip data goes with the session.
 */
public class LogoutManager {

    private Activity activity;

    public LogoutManager(Activity activity) {
        this.activity = activity;
    }

    public void logoutUser() {
        Intent intent;
        if (SessionManager.getAdminClientLoggedIn()) {
            SessionManager.setAdminClientLoggedIn(false);
            // No client id left, so the next client login counts as a different client and syncs.
            SessionManager.setUserId(null);
            intent = new Intent(activity, ClientListActivity.class);
        } else {
            // The sync service is stopped only here. In the client branch the login flag stays
            // set, so a running sync keeps going.
            activity.stopService(new Intent(activity, SyncService.class));
            // Runs after stopService, so the session keys are gone before the login screen starts.
            SessionManager.clearSession();
            intent = new Intent(activity, LoginActivity.class);
        }
        // The database may have been closed by a destroyed activity, so it is reopened before
        // flushing.
        if (!DBWrapper.isInitiated()) DBWrapper.init(activity);
        DBWrapper.flushDatabase();
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return to
        // the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        activity.finish();
    }
}
