/*
 * Walks the login screen through its outcomes. These are a client reaching home, a client of two
 * companies picking one on a wheel, a consultant picking the consultant view, input and password
 * refusals, an account without access, password reset, and the terms and privacy pages. It uses
 * AppTest's openLogin, submitLogin, awaitNext, next and startApp. It also uses HomeJobTest's
 * companySets and STANDIN to make a client and fail a backend call. startApp shows which screen
 * the launcher opens from whatever session login stored.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import au.com.pelnovan.activities.ClientListActivity;
import au.com.pelnovan.activities.HelpScreenContentActivity;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.ui.loopview.LoopView;

import java.util.List;

import org.junit.Test;

public class LoginJobTest extends AppTest {

    @Test
    public void aClientLogsInAndSeesTheirTrips() {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        // A fixed idle lets the trip list fill after the login sync before its texts are read.
        idleFor(1000);
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Paris & Provence") && shown.contains("Tokyo in Spring"));
    }

    @Test
    public void aFailedTripFetchAtLoginStillReachesHome() throws Exception {
        String email = "loginfetch" + System.nanoTime() + "@example.com";
        String userId = HomeJobTest.companySets(email, "Oslo Fjords", 15);
        // The trip fetch made during login fails once; login must still reach home.
        postToStandIn(HomeJobTest.STANDIN + "failnext", "endpoint", "apiv2/users/getusertrips", "match", userId);
        HomeActivity home = loginAs(email, PASSWORD);
        idleUntil("the sync after login", () -> !dialogTexts().contains("Cancel"));
        // The toolbar reload is a second getusertrips call, which the one-shot failure no longer
        // touches.
        home.toolbar.getToolbarReload().performClick();
        idleUntil("the trip", () -> texts(home.getWindow().getDecorView()).contains("Oslo Fjords"));
    }

    @Test
    public void aClientOfTwoCompaniesPicksOneOnTheWheel() {
        LoginActivity login = openLogin();
        submitLogin(login, "sam@example.com", PASSWORD);
        HomeActivity home = pickSecondCompany(login);
        idleFor(1000);
        List<String> trips = texts(home.getWindow().getDecorView());
        // Only the trips of the company picked on the wheel load.
        assertTrue(trips.toString(), trips.contains("Bali Retreat") && !trips.contains("Queenstown Ski Week"));
    }

    /** On the company picker the user taps the row below the middle one; returns the home screen. */
    static HomeActivity pickSecondCompany(LoginActivity login) {
        idleUntil("the company picker", () -> dialogWith(R.id.company_loopview) != null);
        LoopView wheel = (LoopView) dialogWith(R.id.company_loopview).findViewById(R.id.company_loopview);
        // Rows: "Select Company", then the other company (Fabrikam Journeys), then the one asked for.
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, wheel.getResources().getDisplayMetrics());
        // A swipe that starts and ends at the same point acts as a tap at that height.
        swipe(wheel, 10, wheel.getHeight() / 2f + row, 10, wheel.getHeight() / 2f + row);
        // awaitNext waits for the HomeActivity that login starts once a company is picked.
        return awaitNext(login, HomeActivity.class);
    }

    @Test
    public void aConsultantPicksTheConsultantViewAndGetsTheClientList() {
        LoginActivity login = openLogin();
        submitLogin(login, "mia@example.com", PASSWORD);
        idleUntil("the view picker", () -> dialogWith(R.id.continue_button_dummy) != null);
        Dialog picker = dialogWith(R.id.continue_button_dummy);
        // Continue with no view chosen shows a prompt and leaves the picker open.
        picker.findViewById(R.id.continue_button_dummy).performClick();
        assertTrue(dialogTexts().contains("Please select to proceed"));
        tapText(picker.getWindow().getDecorView(), "Consultant View");
        picker.findViewById(R.id.continue_button_dummy).performClick();
        // With a view selected, the same button closes the picker and login moves on.
        assertFalse(picker.isShowing());
        awaitNext(login, ClientListActivity.class);
        // The stored consultant session opens the client list from the launcher.
        assertEquals(ClientListActivity.class, startApp().getClass());
    }

    @Test
    public void badInputIsStoppedBeforeSendingAndAWrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        // A malformed email and then a blank password each show their own message and keep the
        // login card shown.
        submitLogin(login, "olivia", PASSWORD);
        assertTrue(dialogTexts().contains(login.getString(R.string.wrong_email_message)));
        submitLogin(login, CLIENT, " ");
        assertTrue(dialogTexts().contains(login.getString(R.string.wrong_password_message)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_container_card).getVisibility());
        // A wrong password gets the server's refusal text, and no spinner dialog is left behind.
        submitLogin(login, CLIENT, "Travel@124");
        idleUntil("the refusal", () -> dialogTexts().contains("Email & Password mismatch"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_container_card).getVisibility());
        assertEquals("no progress left spinning", null, dialogWith(R.id.core_hud_spinner));
        login.onBackPressed();
        // Back on the login screen finishes it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountWithoutAccessIsRefusedAndNotKeptLoggedIn() {
        LoginActivity login = openLogin();
        submitLogin(login, "leo@example.com", PASSWORD);
        idleUntil("the refusal", () -> dialogTexts().contains("You don't have permission to access the app"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_container_card).getVisibility());
        // startApp still opens login, so the refused account left no stored session.
        assertEquals(LoginActivity.class, startApp().getClass());
    }

    @Test
    public void resetPasswordSendsALinkToAKnownAddressOnly() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_button_dummy).performClick();
        login.findViewById(R.id.forgot_pass_link).performClick();
        // Forgot password hides the password field and turns the form into a reset form.
        assertEquals(View.GONE, login.findViewById(R.id.password_container).getVisibility());
        ((TextView) login.findViewById(R.id.email)).setText("nobody@example.com");
        login.findViewById(R.id.reset_button).performClick();
        idleUntil("the failure", () -> dialogTexts().contains("This email address is not registered with us."));
        // Cancel returns the form to login with the password field shown again.
        login.findViewById(R.id.cancel_link).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_container).getVisibility());

        login.findViewById(R.id.forgot_pass_link).performClick();
        ((TextView) login.findViewById(R.id.email)).setText(CLIENT);
        login.findViewById(R.id.reset_button).performClick();
        idleUntil("the confirmation", () -> dialogTexts().contains("A link to reset your password has been sent to " + CLIENT + "."));
        // After a successful reset the form also returns to login.
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_container).getVisibility());
    }

    @Test
    public void termsAndPrivacyOpenFromTheLoginScreen() {
        LoginActivity login = openLogin();
        int[] links = {R.id.terms_of_service, R.id.privacy_policy};
        String[] pages = {"Terms of Usage", "Privacy Policy"};
        // Each link opens the help screen, which loads its page as data with a base URL; the loop
        // checks the heading in that HTML.
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            HelpScreenContentActivity page = next(login, HelpScreenContentActivity.class);
            WebView web = page.findViewById(R.id.main_text_view);
            // The page data is set after the screen starts, so the check waits for it.
            idleUntil("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<strong>" + pages[i] + "</strong>"));
            // The toolbar's nav button finishes the help screen, so the next loop pass starts
            // again from login.
            page.findViewById(R.id.toolbar_nav).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
