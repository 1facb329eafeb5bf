/*
 * Robolectric tests log in as the client, open Archived Trips from the home screen's side menu and
 * tap an archived trip. One test checks that the trip's documents and guides replace those of the
 * trip opened before. The other makes the trip's fetch fail through postToStandIn and checks that
 * the archive list stays on screen. openArchive is the shared setup, and both tests wait on UI
 * state with idleUntil rather than fixed delays wherever a condition can be checked.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.fragments.ArchivedFragment;
import au.com.pelnovan.fragments.DocumentContainerFragment;
import au.com.pelnovan.fragments.GuideFragment;

import org.junit.Test;

public class ArchivedJobTest extends AppTest {

    /** Olivia, with `first` opened from home beforehand if given, opens Archived Trips from the side menu. */
    HomeActivity openArchive(String first) {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        View root = home.getWindow().getDecorView();
        HomeJobTest.closeCountdown("Paris & Provence");
        if (first != null) {
            tapText(root, first);
            // Waiting for the trip's documents makes sure the first screen has settled before the
            // toolbar's nav button is pressed.
            idleUntil("the home trip", () -> shownFragment(home) instanceof DocumentContainerFragment);
        }
        home.toolbar.getToolbarNav().performClick();
        // The fixed pause gives the side menu time to open before its recycler is searched for the
        // entry.
        idleFor(500);
        tapText(home.findViewById(R.id.side_menu_recycler), "Archived Trips");
        // Both conditions are needed: the fragment can be shown before its rows are filled, so a
        // known archived trip must also be on screen.
        idleUntil("the archived trips", () -> shownFragment(home) instanceof ArchivedFragment && findText(root, "London Theatre Break") != null);
        return home;
    }

    @Test
    public void anArchivedTripIsSyncedAndOpensWithItsOwnTabs() {
        HomeActivity home = openArchive("Paris & Provence");
        View root = home.getWindow().getDecorView();
        // Only listed so far: it is synced first, then its documents open.
        tapText(root, "London Theatre Break");
        idleUntil("its documents", () -> findText(root, "London Itinerary") != null);
        assertTrue(texts(root).contains("London Theatre Break"));
        // The absent Paris itinerary proves the documents belong to the archived trip and not to
        // the trip opened beforehand.
        assertNull(findText(root, "Paris & Provence Itinerary"));
        // The sync dialog's Cancel button must be gone before the bottom panel is tapped.
        idleUntil("the sync to end", () -> !dialogTexts().contains("Cancel"));

        tapText(home.findViewById(R.id.bottom_panel), "Guide");
        idleUntil("its guides", () -> shownFragment(home) instanceof GuideFragment && findText(root, "London Museums") != null);
        assertNull(findText(root, "Provence Wine Trail"));
    }

    @Test
    public void anArchivedTripThatCannotBeSyncedStaysListed() throws Exception {
        HomeActivity home = openArchive(null);
        View root = home.getWindow().getDecorView();
        // Makes the next getsingletripdata request matching "104" fail, so the sync started by the
        // tap below fails.
        postToStandIn(HomeJobTest.STANDIN + "failnext", "endpoint", "apiv2/users/getsingletripdata", "match", "104");
        tapText(root, "London Theatre Break");
        idleUntil("the message", () -> dialogTexts().contains(home.getString(R.string.something_is_not_working)));
        // The extra 3 seconds let any delayed navigation happen before the check that the archive
        // is still shown.
        idleFor(3000);
        assertTrue(shownFragment(home) instanceof ArchivedFragment);
    }
}
