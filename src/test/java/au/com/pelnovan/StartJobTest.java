/*
 * Covers which screen the app opens at start for each stored state. On a fresh install the storage
 * explanation appears, then the system prompt, then the help screen once, then login. A stored
 * client session goes home, a session with no role goes to login, and declining the explanation
 * closes the app. launch builds the splash screen and waits for the explanation dialog. startApp
 * then checks where a second start lands, which shows what the first run left stored.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import au.com.pelnovan.activities.ClosingActivity;
import au.com.pelnovan.activities.HelpScreenActivity;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.activities.SplashScreenActivity;
import au.com.pelnovan.session.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class StartJobTest extends AppTest {

    @Test
    public void aFreshInstallAsksForStorageThenShowsTheHelpScreenOnceThenLogin() {
        SplashScreenActivity splash = launch();
        tapInDialog("Allow");
        // The system's prompt (the started permission request): allowed.
        shadowOf(splash).getNextStartedActivity();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The app's explanation is followed by Android's own request, which the test answers by
        // granting and reporting success.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A result array of zeros reports every permission as granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        HelpScreenActivity help = awaitNext(splash, HelpScreenActivity.class);
        help.findViewById(R.id.help_skip).performClick();
        next(help, LoginActivity.class);
        // A second start skips the help screen, so it is shown only once.
        assertEquals(LoginActivity.class, startApp().getClass());
    }

    @Test
    public void aStoredClientSessionOpensHomeWithItsTrips() {
        loginAs(CLIENT, PASSWORD);
        Activity home = startApp();
        assertEquals(HomeActivity.class, home.getClass());
        idleUntil("the stored trips", () -> texts(home.getWindow().getDecorView()).contains("Paris & Provence"));
    }

    @Test
    public void aLoggedInSessionWithoutARoleOpensLogin() {
        SessionManager.setTutorialShown();
        // Marking the tutorial as seen leaves the missing role as the only reason for landing on
        // login.
        SessionManager.logIn();
        assertEquals(LoginActivity.class, startApp().getClass());
    }

    @Test
    public void decliningTheStorageExplanationClosesTheApp() {
        SplashScreenActivity splash = launch();
        tapInDialog("Deny");
        ClosingActivity closing = next(splash, ClosingActivity.class);
        // Denying the explanation finishes both the splash screen and the closing screen, so
        // nothing of the app stays open.
        assertTrue(splash.isFinishing() && closing.isFinishing());
    }

    /** The user starts the app from the launcher (nothing granted yet) and the storage explanation appears. */
    private static SplashScreenActivity launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the storage explanation", () -> dialogTexts().contains("Allow"));
        return splash;
    }
}
