/*
 * Checks the home screen's side drawer entry by entry. About, Terms of Service, Useful Links and
 * Online Check-in open pages inside the app; Maps and Google Translate hand off to other apps;
 * Logout ends the session. fromDrawer performs and checks the open-pick-close sequence each entry
 * needs, and web reads what a WebView was last given through Robolectric's ShadowWebView. The
 * terms come from the backend per company and are compared as the exact HTML passed to
 * loadDataWithBaseURL. Other apps are faked through ShadowPackageManager, so each launch can be
 * told from its fallback.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.fragments.DocumentContainerFragment;
import au.com.pelnovan.fragments.HomeFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

public class SideMenuJobTest extends AppTest {

    /**
     * Must match byte for byte the data the app hands to the WebView, including spacing and
     * markup.
     */
    static final String TERMS = "<h2>Terms of Service</h2><p>By using this app you agree to these terms. Bookings are subject"
            + " to the conditions of each supplier. Documents in the app are copies; carry your originals.</p>"
            + "<p>Questions about these terms: info@acmejourneys.example</p>";

    /** The user opens the drawer with the toolbar's menu button and picks `entry`; the drawer closes. */
    static void fromDrawer(HomeActivity home, String entry) {
        DrawerLayout drawer = home.findViewById(R.id.main_drawer);
        home.toolbar.getToolbarNav().performClick();
        settle(home);
        // The drawer being open and the activity's own side-menu flag must agree; the same holds
        // after the pick.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START) && home.isShowingSideMenu());
        tapText(home.findViewById(R.id.menu_container), entry);
        settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START) || home.isShowingSideMenu());
    }

    static ShadowWebView web(HomeActivity home, int id) {
        return shadowOf((WebView) home.findViewById(id));
    }

    @Test
    public void termsFromTheDrawerThenLogout() {
        HomeActivity home = syncedHome(CLIENT);
        fromDrawer(home, "About Acme Journeys");
        // About loads a fixed page by URL rather than fetched HTML.
        assertEquals("https://northwindtours.example/Meet-the-team.html", web(home, R.id.main_text_view).getLastLoadedUrl());
        // The toolbar's nav button first leaves the About page.
        home.toolbar.getToolbarNav().performClick();
        idle();

        home.toolbar.getToolbarNav().performClick();
        settle(home);
        RecyclerView menu = home.findViewById(R.id.side_menu_recycler);
        // The drawer's entries in display order when no trip is open.
        assertEquals(Arrays.asList("Online Check-in", "Archived Trips", "Useful Links", "Maps", "Powered by Google", "About Acme Journeys",
                "Terms of Service", "Privacy Policy", "Google Translate", "Logout"), texts(menu));
        for (int i = 0; i < menu.getChildCount(); i++)
            if (texts(menu.getChildAt(i)).isEmpty()) menu.getChildAt(i).performClick();
        idle();
        assertTrue(shownFragment(home) instanceof HomeFragment);
        tapText(menu, "Terms of Service");
        settle(home);
        // The terms arrive asynchronously, so the test waits until loadDataWithBaseURL has been
        // called.
        idleUntil("the terms", () -> web(home, R.id.main_text_view).getLastLoadDataWithBaseURL() != null);
        assertEquals(TERMS, web(home, R.id.main_text_view).getLastLoadDataWithBaseURL().data);
        home.toolbar.getToolbarNav().performClick();
        idle();
        assertTrue(shownFragment(home) instanceof HomeFragment);

        fromDrawer(home, "Logout");
        next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        android.app.Activity login = startApp();
        assertTrue(login instanceof LoginActivity);

        // A client of another company logs in: its own terms show.
        submitLogin(login, "sam@example.com", PASSWORD);
        // sam's login offers a choice of company, and the second one is picked. Its terms differ
        // from the first company's.
        HomeActivity other = LoginJobTest.pickSecondCompany((LoginActivity) login);
        fromDrawer(other, "Terms of Service");
        idleUntil("the other company's terms", () -> web(other, R.id.main_text_view).getLastLoadDataWithBaseURL() != null);
        assertEquals("<h2>Terms of Service</h2><p>Bookings are subject to supplier conditions.</p>",
                web(other, R.id.main_text_view).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aFailedTermsFetchOffersARetry() throws Exception {
        HomeActivity home = syncedHome(CLIENT);
        // Queues one failure for the next information-text fetch matching "126", which is the
        // terms request made right after.
        postToStandIn("https://backend.example/standin/failnext", "endpoint", "apiv2/api/informationtext", "match", "126");
        fromDrawer(home, "Terms of Service");
        View reload = home.findViewById(R.id.reload);
        idleUntil("the retry panel", () -> reload.getVisibility() == View.VISIBLE);
        reload.performClick();
        idleUntil("the terms", () -> web(home, R.id.main_text_view).getLastLoadDataWithBaseURL() != null);
        assertEquals(TERMS, web(home, R.id.main_text_view).getLastLoadDataWithBaseURL().data);
        // A successful retry hides the retry panel again.
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void usefulLinksAndCheckInsOpenTheirPages() {
        HomeActivity home = syncedHome(CLIENT);
        tapText(home.getWindow().getDecorView(), "Paris & Provence");
        idleUntil("the trip", () -> shownFragment(home) instanceof DocumentContainerFragment);
        // With a trip open, the drawer gains trip entries such as Home, Trip Check List and Diary.
        assertTrue(texts(home.findViewById(R.id.side_menu_recycler)).containsAll(Arrays.asList("Home", "Trip Check List", "Diary")));
        openSideMenu(home, "Useful Links");
        settle(home);
        assertEquals(Arrays.asList("Smartraveller", "Visa Information", "Travel Insurance Claims"), texts(home.findViewById(R.id.links_list)));
        tapText(home.findViewById(R.id.links_list), "Visa Information");
        // A link opens inside the app's own WebView, and its title becomes the toolbar heading.
        assertEquals("https://travelportal.example/links/visa-information.html", web(home, R.id.webview).getLastLoadedUrl());
        assertEquals("Visa Information", home.toolbar.getToolbarHeading().getText().toString());

        home.toolbar.getToolbarNav().performClick();
        idle();
        // Two presses of the nav button go back from the page and then from the links list, to the
        // trip's document container.
        home.toolbar.getToolbarNav().performClick();
        idle();
        assertTrue(shownFragment(home) instanceof DocumentContainerFragment);
        home.findViewById(R.id.document_toolbar_home).performClick();
        idle();
        assertTrue(shownFragment(home) instanceof HomeFragment);

        fromDrawer(home, "Online Check-in");
        ((TextView) home.findViewById(R.id.links_search)).setText("fran");
        // The search filters as the user types, so "fran" leaves a single row whose texts are its
        // name and its CHECK IN label.
        idleUntil("the search", () -> texts(home.findViewById(R.id.links_list)).equals(Arrays.asList("Air France", "CHECK IN")));
        tapText(home.findViewById(R.id.links_list), "Air France");
        assertEquals("https://travelportal.example/checkin/air-france.html", web(home, R.id.webview).getLastLoadedUrl());
        assertEquals("Air France", home.toolbar.getToolbarHeading().getText().toString());
    }

    @Test
    public void mapsAndTranslateOpenTheAppOrItsStorePage() throws Exception {
        HomeActivity home = syncedHome(CLIENT);
        fromDrawer(home, "Maps");
        // By default Maps asks for the store app's details page through a market: URI.
        assertEquals("market://details?id=com.mapswithme.maps.pro", shadowOf(home).getNextStartedActivity().getDataString());

        // No store app on the device: the store's web page opens in the browser.
        String storePage = "https://play.google.com/store/apps/details?id=com.mapswithme.maps.pro";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Registers a browser for the store's web page only, so the market: intent has nothing to
        // resolve to.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser);
        // With activity checking on, starting an intent that resolves to nothing throws
        // ActivityNotFoundException, and the app falls back to the web page.
        shadowOf(app).checkActivities(true);
        fromDrawer(home, "Maps");
        assertEquals(storePage, shadowOf(home).getNextStartedActivity().getDataString());

        // An installed translator is launched.
        String translate = "com.google.android.apps.translate";
        PackageInfo info = new PackageInfo();
        info.packageName = translate;
        packages.installPackage(info);
        ComponentName main = new ComponentName(translate, translate + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter on the installed package's activity lets the app find the translator's
        // entry point and start it directly.
        packages.addIntentFilterForActivity(main, launcher);
        fromDrawer(home, "Google Translate");
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
    }
}
