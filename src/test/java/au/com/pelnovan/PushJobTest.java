/*
 * Feeds push messages to the app through OneSignal.deliverPush and checks what each data type does
 * to the session, the stored rows and the files. "lockapp" sends the user to login with the data
 * kept, unless another user signs in and chooses to delete it. "wipeapp" clears the session, the
 * trip rows and the files under ImageUtils.BASE_PATH. Any other type only sets the
 * new_notification_arrived preference. Each test logs in first and reads the results through
 * DBWrapper, SharedPreferences and the next started activity.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.utils.ImageUtils;

import com.onesignal.OneSignal;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PushJobTest extends AppTest {

    /** The push service hands the app a notification whose data has this type (none: no data). */
    static void push(String type, boolean opened) throws Exception {
        // A null type sends no data at all, not data without a type; the second argument says
        // whether the user opened the push.
        OneSignal.deliverPush(type == null ? null : new JSONObject().put("type", type), opened);
        // The push is handled on the main looper, so idling lets its effects land before the test
        // asserts.
        idle();
    }

    @Test
    public void aLockedAppTakesTheSameUserBackHomeWithTheDataKept() throws Exception {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        push("lockapp", true);
        next(home, LoginActivity.class);
        // A lock ends the home screen but keeps trip 101 in the database.
        assertTrue(home.isFinishing() && DBWrapper.doesTripExists("101"));
        LoginActivity login = (LoginActivity) startApp();
        submitLogin(login, CLIENT, PASSWORD);
        // The same user signing in again goes straight home, with no choice about the stored data.
        HomeActivity back = awaitNext(login, HomeActivity.class);
        idleUntil("the kept trips", () -> texts(back.getWindow().getDecorView()).contains("Paris & Provence"));
    }

    @Test
    public void anotherUserOnALockedAppMayDeleteTheDataAndGoOn() throws Exception {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        push("lockapp", false);
        LoginActivity login = next(home, LoginActivity.class);
        submitLogin(login, "mia@example.com", PASSWORD);
        idleUntil("the view picker", () -> dialogTexts().contains("Personal View"));
        tapInDialog("Personal View");
        // The continue button is found in whichever dialog holds it.
        dialogWith(R.id.continue_button_dummy).findViewById(R.id.continue_button_dummy).performClick();
        // A different user signing in is asked what to do with the previous user's data, and
        // "Delete" removes it before their own trips load.
        tapInDialog("Delete");
        HomeActivity mias = awaitNext(login, HomeActivity.class);
        idleUntil("mia's trips", () -> texts(mias.getWindow().getDecorView()).contains("Melbourne Conference"));
        assertFalse(DBWrapper.doesTripExists("101"));
    }

    @Test
    public void aWipeRemovesTheSessionTheRowsAndTheFiles() throws Exception {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        File files = new File(ImageUtils.BASE_PATH);
        // The user's downloaded files must exist first, or the empty check after the wipe would
        // prove nothing.
        assertTrue(files.list().length > 0);
        push("wipeapp", false);
        next(home, LoginActivity.class);
        assertFalse(DBWrapper.doesTripExists("101"));
        assertEquals(0, files.list().length);
        // A wipe also removes the stored user_id, so the next start lands on login.
        assertNull(app.getSharedPreferences("SmartTrips", 0).getString("user_id", null));
        assertEquals(LoginActivity.class, startApp().getClass());
    }

    @Test
    public void anyOtherPushOnlyMarksANewNotification() throws Exception {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        SharedPreferences prefs = app.getSharedPreferences("SmartTrips", 0);
        push(null, false);
        // A push without data leaves the new-notification flag unset.
        assertFalse(prefs.getBoolean("new_notification_arrived", false));
        push("offer", true);
        assertTrue(prefs.getBoolean("new_notification_arrived", false));
        // Even an opened push of another type starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(HomeActivity.class, startApp().getClass());
    }
}
