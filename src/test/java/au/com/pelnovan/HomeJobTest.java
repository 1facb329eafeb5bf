/*
 * Covers the home screen's trip list after login: the countdown dialog the login sync ends with,
 * sharing and syncing trip cards, opening past and upcoming trips, reloads and server failures.
 * Its static helpers are shared with LoginJobTest. companySets creates or changes trip 7001 for a
 * client on the backend at STANDIN and returns their user id. The failnext endpoint makes the next
 * matching request fail so a test can watch the app react. Most waits key on the sync dialog's
 * Cancel text going away, which marks the end of a sync.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.DocumentContainerFragment;
import au.com.pelnovan.fragments.HomeFragment;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.viewholder.TripViewHolder;
import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.Test;

public class HomeJobTest extends AppTest {

    /**
     * Base address of the backend's set-up endpoints; trip, document and failnext are appended to
     * it.
     */
    static final String STANDIN = "https://backend.example/standin/";

    /** The view `id` of the countdown the sync after login ends with. */
    static View countdown(String trip, int id) {
        // Waits in two steps: first for the sync dialog with Cancel to close, then for a dialog
        // whose text starts with the countdown line for trip.
        idleUntil("the sync after login", () -> !dialogTexts().contains("Cancel"));
        idleUntil("the countdown", () -> dialogTexts().stream().anyMatch(t -> t.startsWith("until you go to " + trip)));
        // getShownDialogs can list dialogs shown earlier, so only one still showing counts; the
        // result is null when no showing dialog holds id.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        return null;
    }

    static void closeCountdown(String trip) {
        // Closing the countdown leaves the home screen without dialogs, which later taps and
        // dialogTexts checks rely on.
        countdown(trip, R.id.close_countdown).performClick();
        idle();
    }

    /** The text `from` handed to the share chooser it opened. */
    static String shared(android.app.Activity from) {
        // getNextStartedActivity takes the next intent the activity started, so this is called
        // once per share, right after the share tap.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; the message text sits on that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The card of `trip` on the home screen. */
    static View card(View root, String trip) {
        View v = findText(root, trip);
        while (v.getId() != R.id.trip_item) v = (View) v.getParent();
        return v;
    }

    /** The picture the card of `trip` shows, or null. */
    static android.graphics.drawable.Drawable picture(View root, String trip) {
        // image_view is looked up inside the trip_image view, so a card's picture is the drawable
        // of that nested ImageView.
        return ((android.widget.ImageView) card(root, trip).findViewById(R.id.trip_image).findViewById(R.id.image_view)).getDrawable();
    }

    /** A client of their own (made on first use) whose trip 7001 the company has just set up or changed. */
    static String companySets(String email, String name, int departure) throws Exception {
        String answer = postToStandIn(STANDIN + "trip", "email", email, "tripid", "7001", "tripname", name, "departure", "" + departure, "days", "4");
        // Pulls the digits of the userid field out of the answer, so an answer holding
        // "userid":"42" gives 42; without that field the regex does not match and the whole answer
        // comes back.
        return answer.replaceAll(".*\"userid\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void aClientSeesTheirTripsOpensOneAndClosesTheApp() {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        View root = home.getWindow().getDecorView();
        countdown("Paris & Provence", R.id.share_trip).performClick();
        assertTrue(shared(home).startsWith("I am going to Paris & Provence trip, on "));
        closeCountdown("Paris & Provence");
        assertTrue(dialogTexts().isEmpty());
        assertTrue(texts(root).containsAll(java.util.Arrays.asList("Paris & Provence", "12 days to go", "Tokyo in Spring", "45 days to go")));
        // The pictures the sync stored show on the cards.
        idleUntil("the trip pictures", () -> picture(root, "Paris & Provence") != null && picture(root, "Tokyo in Spring") != null);
        // A card reused for a trip whose picture is not in yet shows none.
        Trip waiting = DBWrapper.getAllTrips().get(0);
        // Clearing the downloaded flag and naming a file that is not stored makes setData take the
        // no-picture path.
        waiting.setImageDownloaded("0");
        waiting.setTripImage("not_in_yet.jpg");
        // The holder comes from the live RecyclerView and already showed a picture, so a null
        // drawable proves setData cleared the old one.
        TripViewHolder reused = (TripViewHolder) ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.trip_recycler)).findContainingViewHolder(card(root, "Paris & Provence"));
        reused.setData(waiting);
        assertNull(((android.widget.ImageView) reused.itemView.findViewById(R.id.trip_image).findViewById(R.id.image_view)).getDrawable());

        tapText(root, "Past");
        idleUntil("the past trips", () -> findText(root, "Sydney Harbour Weekend") != null);
        tapText(root, "Sydney Harbour Weekend");
        // Not downloaded yet: it is synced first, then its Docs tab opens.
        idleUntil("the trip's documents", () -> findText(root, "Weekend Itinerary") != null);
        assertTrue(shownFragment(home) instanceof DocumentContainerFragment);
        assertTrue(texts(root).contains("Sydney Harbour Weekend"));

        // The first back leaves the trip for the home fragment; only a second back on home asks to
        // close the app.
        home.onBackPressed();
        idle();
        assertTrue(shownFragment(home) instanceof HomeFragment);
        home.onBackPressed();
        idle();
        assertTrue(dialogTexts().contains("Do you want to close the app?"));
        tapInDialog("Yes");
        // Yes finishes the activity instead of moving to another screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aCardIsSharedAndSyncedThenOpens() {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        View root = home.getWindow().getDecorView();
        closeCountdown("Tokyo in Spring");

        // A card's share uses different wording from the countdown's share, so the two startsWith
        // checks tell the paths apart.
        card(root, "Tokyo in Spring").findViewById(R.id.trip_share).performClick();
        assertTrue(shared(home).startsWith("I am going to the trip Tokyo in Spring on "));

        card(root, "Tokyo in Spring").findViewById(R.id.trip_sync).performClick();
        // While it syncs the user looks at the past trips: the list switches to them.
        tapText(root, "Past");
        // The short idle puts the tab switch inside the running sync; the list must already show
        // only past trips.
        idleFor(100);
        assertTrue(texts(root).toString(), findText(root, "Sydney Harbour Weekend") != null && findText(root, "Paris & Provence") == null);
        // After the user switched tabs, the synced trip still opens on its documents screen once
        // the sync dialog is gone.
        idleUntil("the synced trip to open", () -> shownFragment(home) instanceof DocumentContainerFragment && !dialogTexts().contains("Cancel"));
        idleUntil("its documents", () -> findText(root, "Tokyo Itinerary") != null);
        assertTrue(texts(root).contains("Tokyo in Spring"));
    }

    @Test
    public void aReloadBringsATripTheCompanyChanged() throws Exception {
        String email = "changed" + System.nanoTime() + "@example.com";
        // A new client's trip 7001 is created here and renamed later by calling companySets again
        // with the same email.
        companySets(email, "Lisbon Getaway", 9);
        HomeActivity home = loginAs(email, PASSWORD);
        View root = home.getWindow().getDecorView();
        closeCountdown("Lisbon Getaway");
        // Open it (it has no documents, so it syncs each time) and come back.
        tapText(root, "Lisbon Getaway");
        idleUntil("the trip to open", () -> shownFragment(home) instanceof DocumentContainerFragment && !dialogTexts().contains("Cancel"));
        home.onBackPressed();
        idle();

        companySets(email, "Lisbon & Porto", 9);
        // The reload fetches the trips again, so the renamed trip replaces the old card.
        home.findViewById(R.id.reload).performClick();
        idleUntil("the changed trip", () -> findText(root, "Lisbon & Porto") != null);
        assertNull(findText(root, "Lisbon Getaway"));
        idleUntil("the sync to end", () -> !dialogTexts().contains("Cancel"));
        // After the sync ends the app stays on the home fragment and does not reopen the trip
        // opened earlier.
        idleFor(1000);
        assertTrue(shownFragment(home) instanceof HomeFragment);
    }

    @Test
    public void aRefusedReloadShowsTheServersMessage() throws Exception {
        String email = "refused" + System.nanoTime() + "@example.com";
        String userId = companySets(email, "Oslo Fjords", 15);
        HomeActivity home = loginAs(email, PASSWORD);
        View root = home.getWindow().getDecorView();
        closeCountdown("Oslo Fjords");

        // failnext makes the next getusertrips call matching this user id fail, so only this
        // reload is refused.
        postToStandIn(STANDIN + "failnext", "endpoint", "apiv2/users/getusertrips", "match", userId);
        home.toolbar.getToolbarReload().performClick();
        idleUntil("the message", () -> dialogTexts().contains("The service is briefly unavailable. Please try again."));
        // No progress dialog is left open, and the trip already listed stays on screen.
        assertTrue(!dialogTexts().contains("Cancel"));
        assertTrue(texts(root).contains("Oslo Fjords"));
    }

    @Test
    public void aTripThatCannotBeSyncedStaysClosed() throws Exception {
        String email = "unsynced" + System.nanoTime() + "@example.com";
        String userId = companySets(email, "Rome Weekend", 20);
        HomeActivity home = loginAs(email, PASSWORD);
        View root = home.getWindow().getDecorView();
        closeCountdown("Rome Weekend");

        // The single-trip fetch for this user fails, so tapping the trip cannot sync it.
        postToStandIn(STANDIN + "failnext", "endpoint", "apiv2/users/getsingletripdata", "match", userId);
        tapText(root, "Rome Weekend");
        idleUntil("the message", () -> dialogTexts().contains(home.getString(R.string.something_is_not_working)));
        // The three-second wait checks that the trip does not open later on its own.
        idleFor(3000);
        assertTrue(shownFragment(home) instanceof HomeFragment);

        // A reply without the trip cannot be read: the same message, and the trip stays closed.
        idleUntil("the message to go", () -> dialogTexts().isEmpty());
        // This time the failed call answers with a body that reports success but holds no trip.
        postToStandIn(STANDIN + "failnext", "endpoint", "apiv2/users/getsingletripdata", "match", userId, "body", "{\"success\":\"true\"}");
        tapText(root, "Rome Weekend");
        idleUntil("the message", () -> dialogTexts().contains(home.getString(R.string.something_is_not_working)));
        idleFor(3000);
        assertTrue(shownFragment(home) instanceof HomeFragment);
    }

    @Test
    public void aTripWhosePictureFailsStillGetsItsDocuments() throws Exception {
        String email = "picture" + System.nanoTime() + "@example.com";
        // imagestatus 503 makes the backend answer the trip's picture request with that status.
        postToStandIn(STANDIN + "trip", "email", email, "tripid", "7001", "tripname", "Bergen Coast", "departure", "25", "days", "4", "imagestatus", "503");
        HomeActivity home = loginAs(email, PASSWORD);
        closeCountdown("Bergen Coast");
        // The new document's id is taken out of the answer the same way companySets takes userid.
        String id = postToStandIn(STANDIN + "document", "email", email, "tripid", "7001", "table", "documents", "name", "Bergen Itinerary",
                "category", "Itinerary", "pages", "2").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        card(home.getWindow().getDecorView(), "Bergen Coast").findViewById(R.id.trip_sync).performClick();
        idleUntil("the new document", () -> DBWrapper.doesDocumentExists(id));
        idleUntil("the sync to end", () -> !dialogTexts().contains("Cancel"));
        // The trip counts as synced only with its document file fetched, so the failed picture did
        // not stop the rest of the sync.
        assertTrue("its file is fetched after the failed picture", DBWrapper.isTripSynced("7001"));
    }

    @Test
    public void aTripUnderWayByItsVouchersReadsOnGoing() {
        DateTime now = new DateTime(DateTimeZone.UTC);
        // A voucher span that started a day ago and ends two days ahead contains now, which yields
        // OnGoing.
        assertEquals("OnGoing", DateHelper.getUpcomingTripDayCountAsPerVoucherDate(now.minusDays(1), now.plusDays(2), "yes"));
    }
}
