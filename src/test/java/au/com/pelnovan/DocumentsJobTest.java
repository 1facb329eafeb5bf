/*
 * Exercises a trip's documents: opening a PDF in the viewer and moving through its pages, a flight
 * voucher's notes, check-in page and copyable booking details, a file whose download failed and is
 * fetched again, and sharing a client's own document by email. Tests open the trip through AppTest
 * helpers, act on views by text or id, and read the shown fragment to tell which screen is up.
 * State that is not exposed, such as a thumbnail's border colour, is read by reflection. The
 * failed-download test creates its own trip and documents on the server, then changes them between
 * reloads.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.fragments.DocumentContainerFragment;
import au.com.pelnovan.fragments.DocumentViewFragment;
import au.com.pelnovan.fragments.DocumentWebCheckinFragment;
import au.com.pelnovan.fragments.MyDocumentsAddFragment;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.pdfview.PDFView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class DocumentsJobTest extends AppTest {

    /** The row of the document list that shows `text`. */
    static View row(View root, String text) {
        View v = findText(root, text);
        while (v.getId() != R.id.item_base_layout) v = (View) v.getParent();
        return v;
    }

    /** The user taps the document `name` and the viewer opens it (it loads once laid out). */
    static DocumentViewFragment openDocument(HomeActivity home, String name) {
        tapText(home.getWindow().getDecorView(), name);
        // The viewer loads once laid out, so the test idles half a second before reading the shown
        // fragment.
        idleFor(500);
        return (DocumentViewFragment) shownFragment(home);
    }

    @Test
    public void aClientOpensATripDocumentInTheViewer() throws Exception {
        HomeActivity home = openTrip(CLIENT, "Paris & Provence");
        View root = home.getWindow().getDecorView();
        idleUntil("the documents", () -> findText(root, "Paris & Provence Itinerary") != null);
        assertTrue(texts(root).containsAll(Arrays.asList("Trip Docs", "My Docs", "QF33 Sydney - Paris", "15:40", "CHECK IN")));

        DocumentViewFragment viewer = openDocument(home, "Paris & Provence Itinerary");
        View view = viewer.getView();
        // The itinerary has three pages, and the viewer shows one thumbnail per page.
        assertEquals(3, ((PDFView) view.findViewById(R.id.pdf_view)).getPageCount());
        assertEquals(3, ((ViewGroup) view.findViewById(R.id.pdf_legends_layout)).getChildCount());
        assertTrue(texts(view).contains("Paris & Provence Itinerary"));

        view.findViewById(R.id.side_menu_opener).performClick();
        idleFor(100);
        tapText(view.findViewById(R.id.side_menu_recycler_view), "Page 3");
        // Picking Page 3 from the side menu moves to zero-based page 2; only the third thumbnail
        // then takes the theme's primary colour as its border, and the first stays white.
        assertEquals(2, ((PDFView) view.findViewById(R.id.pdf_view)).getCurrentPage());
        ViewGroup thumbs = view.findViewById(R.id.pdf_legends_layout);
        assertEquals("page 3 alone is marked", ThemeSettings.getColorPrimary(home), strokeColor(thumbs.getChildAt(2)));
        assertEquals(Color.WHITE, strokeColor(thumbs.getChildAt(0)));

        view.findViewById(R.id.toolbar_menu_trans).performClick();
        // The share button sends the file itself as a stream, with the document's name as the
        // subject.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Paris & Provence Itinerary", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));

        view.findViewById(R.id.toolbar_nav_trans).performClick();
        idle();
        assertTrue(shownFragment(home) instanceof DocumentContainerFragment);
    }

    /** The border colour a thumbnail's background draws (its drawable's state). */
    static int strokeColor(View thumb) throws Exception {
        Drawable.ConstantState state = thumb.findViewById(R.id.thumbnail).getBackground().getConstantState();
        // The drawable's constant state keeps its stroke colours in a private field, read here by
        // reflection; its default colour is the border shown.
        Field colors = state.getClass().getDeclaredField("mStrokeColors");
        colors.setAccessible(true);
        return ((ColorStateList) colors.get(state)).getDefaultColor();
    }

    @Test
    public void aFlightVoucherShowsItsNotesAndOpensItsCheckInPage() {
        HomeActivity home = openTrip(CLIENT, "Paris & Provence");
        View root = home.getWindow().getDecorView();
        idleUntil("the vouchers", () -> findText(root, "QF33 Sydney - Paris") != null);

        row(root, "QF33 Sydney - Paris").findViewById(R.id.notes_circle).performClick();
        idle();
        String date = ((android.widget.TextView) dialogWith(R.id.item_date).findViewById(R.id.item_date)).getText().toString();
        // The notes dialog shows the date as a three-letter day, a three-letter month, a two-digit
        // day and a four-digit year.
        assertTrue(date, date.matches("\\w{3}, \\w{3} \\d\\d \\d{4}"));
        assertTrue(dialogTexts().contains("Check in online 24 hours before departure. One 23 kg bag included."));
        dialogWith(R.id.item_date).findViewById(R.id.notes_circle).performClick();

        // The check-in button opens a web fragment, and the shadow's last loaded URL shows which
        // page it asked for.
        row(root, "QF33 Sydney - Paris").findViewById(R.id.checin_button).performClick();
        idle();
        DocumentWebCheckinFragment checkin = (DocumentWebCheckinFragment) shownFragment(home);
        WebView web = checkin.getView().findViewById(R.id.webview);
        assertEquals("https://travelportal.example/checkin/qantas.html", shadowOf(web).getLastLoadedUrl());

        // Here the toolbar reload button opens a list of booking details, each with its own copy
        // action that puts that value on the clipboard.
        home.toolbar.getToolbarReload().performClick();
        idle();
        assertTrue(dialogTexts().containsAll(Arrays.asList("Olivia", "Reed", "QZX7PL", "Paris & Provence")));
        ((View) findText(dialogWith(R.id.copy_item_list_view).getWindow().getDecorView(), "QZX7PL").getParent())
                .findViewById(R.id.copy_item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QZX7PL", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aDocumentThatFailedToDownloadIsFetchedByTheViewerAndAReloadBringsNewOnes() throws Exception {
        String email = "docs" + System.nanoTime() + "@example.com";
        // A new trip gets a document whose file answers with status 500, so its first download
        // fails.
        postToStandIn(STANDIN + "trip", "email", email, "tripid", "7101", "tripname", "Lisbon Week", "departure", "20", "days", "5");
        // The regex keeps only the digits of the id field in the response; the id is used later to
        // mend the same document.
        String id = postToStandIn(STANDIN + "document", "email", email, "tripid", "7101", "table", "documents",
                "name", "Lisbon Itinerary", "category", "Itinerary", "status", "500").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        HomeActivity home = openTrip(email, "Lisbon Week");
        View root = home.getWindow().getDecorView();
        idleUntil("the document", () -> findText(root, "Lisbon Itinerary") != null);

        View view = openDocument(home, "Lisbon Itinerary").getView();
        // With no file on the device the viewer shows its close layout instead of the PDF, and
        // closing it returns to the container.
        assertEquals(View.VISIBLE, view.findViewById(R.id.close_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.pdf_view).getVisibility());
        view.findViewById(R.id.close_button).performClick();
        idle();
        assertTrue(shownFragment(home) instanceof DocumentContainerFragment);

        // Tap to reload: an error while the file still fails, the document once the company mended it.
        View again = openDocument(home, "Lisbon Itinerary").getView();
        // A reload while the file still fails shows the error and keeps the close layout.
        again.findViewById(R.id.reload).performClick();
        idleUntil("the error", () -> dialogTexts().contains(home.getString(R.string.something_is_not_working)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.close_layout).getVisibility());
        // Updating the same document to three pages lets the next reload succeed.
        postToStandIn(STANDIN + "document", "id", id, "name", "Lisbon Itinerary", "pages", "3");
        again.findViewById(R.id.reload).performClick();
        // The page list, opened while the document is still coming, lists its pages once it is shown.
        again.findViewById(R.id.side_menu_opener).performClick();
        PDFView pdf = again.findViewById(R.id.pdf_view);
        idleUntil("the fetched document", () -> pdf.getVisibility() == View.VISIBLE && pdf.getPageCount() == 3);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.side_menu_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.close_layout).getVisibility());
        again.findViewById(R.id.toolbar_nav_trans).performClick();
        idle();

        // Every file of the trip is on the device; the company files a new first document.
        postToStandIn(STANDIN + "document", "email", email, "tripid", "7101", "table", "documents",
                "name", "Visa Letter", "category", "Visa", "pages", "2", "order", "0");
        root.findViewById(R.id.document_toolbar_reload).performClick();
        idleUntil("the new document", () -> findText(root, "Visa Letter") != null && !dialogTexts().contains("Cancel"));
        assertEquals(2, ((PDFView) openDocument(home, "Visa Letter").getView().findViewById(R.id.pdf_view)).getPageCount());
    }

    @Test
    public void aClientSharesOneOfTheirOwnDocumentsByEmail() throws Exception {
        HomeActivity home = openTrip(CLIENT, "Paris & Provence");
        View root = home.getWindow().getDecorView();
        tapText(root, "My Docs");
        idleUntil("my documents", () -> findText(root, "Schengen Visa") != null);
        View row = findText(root, "Schengen Visa");
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        row.findViewById(R.id.share_icon).performClick();
        idle();
        String to = "docs" + System.nanoTime() + "@example.com";
        ((android.widget.TextView) dialogWith(R.id.email_id).findViewById(R.id.email_id)).setText(to);
        tapInDialog("OK");
        idleUntil("the mail", () -> mailed(to) != null);
        assertTrue(mailed(to), mailed(to).contains("Document: Schengen Visa"));

        // Opening a personal document shows the add fragment with its one image; back and the Trip
        // Docs tab return to the trip's documents.
        tapText(root, "Passport scan");
        idleFor(500);
        assertTrue(shownFragment(home) instanceof MyDocumentsAddFragment);
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.image_list_view)).getAdapter().getItemCount());
        home.onBackPressed();
        idle();
        tapText(root, "Trip Docs");
        idleUntil("the trip documents", () -> findText(root, "Paris & Provence Itinerary") != null);
    }

    /**
     * Wraps mailTo for use inside lambdas and assertion messages: an IOException becomes an
     * AssertionError that fails the test.
     */
    static String mailed(String to) {
        try {
            return mailTo(to);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
