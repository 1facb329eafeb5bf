/*
 * Drives a trip's Guide tab from start to finish. openGuides logs a client in through openTrip,
 * taps the Guide tab and waits until a GuideFragment shows. tapGuide then clicks a named row of
 * the guide list. The first test makes a new client with one trip through postToStandIn, checks
 * the empty state, adds a guide, reloads and opens it in the PDF viewer. The second opens an
 * existing city guide, which loads in a WebView instead.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.fragments.GuideDocumentViewFragment;
import au.com.pelnovan.fragments.GuideFragment;
import au.com.pelnovan.fragments.WebViewFragment;
import au.com.pelnovan.ui.pdfview.PDFView;

import org.junit.Test;

public class GuidesJobTest extends AppTest {

    /** `email` opens `trip` and its Guide tab. */
    HomeActivity openGuides(String email, String trip) {
        HomeActivity home = openTrip(email, trip);
        tapText(home.getWindow().getDecorView(), "Guide");
        idleUntil("the guides", () -> shownFragment(home) instanceof GuideFragment);
        // idleUntil only waits for the fragment type, so this extra idle lets work queued after it
        // run before callers read the list.
        idleFor(500);
        return home;
    }

    /** The user taps the guide `name` in the list. */
    static void tapGuide(View root, String name) {
        ListView list = root.findViewById(R.id.guide_list_view);
        View row = findText(list, name);
        // performItemClick needs the adapter position and item id, not the child index, so the
        // position is looked up from the row findText found.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idleFor(500);
    }

    @Test
    public void aGuideTheCompanyAddsAppearsOnReloadAndOpensInTheViewer() throws Exception {
        // nanoTime makes the email different on each run, so each run gets a new client whose trip
        // starts without guides.
        String email = "guides" + System.nanoTime() + "@example.com";
        postToStandIn(STANDIN + "trip", "email", email, "tripid", "7201", "tripname", "Porto Days", "departure", "15", "days", "4");
        HomeActivity home = openGuides(email, "Porto Days");
        View root = home.getWindow().getDecorView();
        assertTrue(texts(root).contains("Guides will display here"));
        // With no guides yet the date view is hidden; it turns visible once the reloaded list
        // holds a guide.
        assertEquals(View.GONE, root.findViewById(R.id.date_view).getVisibility());
        assertNotNull(((ImageView) root.findViewById(R.id.trip_image)).getDrawable());

        postToStandIn(STANDIN + "document", "email", email, "tripid", "7201", "table", "guides",
                "name", "Porto Wine Guide", "category", "Guide", "pages", "4");
        root.findViewById(R.id.document_toolbar_reload).performClick();
        // The reload syncs behind a dialog with Cancel, so the wait needs both the new row and
        // that dialog's end before the checks below run.
        idleUntil("the new guide", () -> findText(root, "Porto Wine Guide") != null && !dialogTexts().contains("Cancel"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.date_view).getVisibility());

        tapGuide(root, "Porto Wine Guide");
        View viewer = ((GuideDocumentViewFragment) shownFragment(home)).getView();
        // The guide was posted with pages 4, so the viewer's page count traces straight back to
        // that request.
        assertEquals(4, ((PDFView) viewer.findViewById(R.id.pdf_view)).getPageCount());
        assertTrue(texts(viewer).contains("Porto Wine Guide"));
    }

    @Test
    public void aCityGuideOpensAsAWebPage() {
        HomeActivity home = openGuides(CLIENT, "Paris & Provence");
        View root = home.getWindow().getDecorView();
        idleUntil("the city guide", () -> findText(root, "Paris City Guide") != null);
        tapGuide(root, "Paris City Guide");
        WebView web = ((WebViewFragment) shownFragment(home)).getView().findViewById(R.id.webview);
        // The WebView shadow records the last URL the fragment loaded, so this checks the address
        // the city guide resolves to without a network load.
        assertEquals("https://travelapp.example/api/uploads/guides/paris_city_guide.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(texts(root).contains("Paris City Guide"));
    }
}
