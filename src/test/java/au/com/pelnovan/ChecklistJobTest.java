/*
 * Tests of a client's trip checklist reached through the trip's side menu. One checks the groups
 * and their order, and that a tick survives leaving the screen and coming back. Another checks
 * that a blank item is refused with a message while a real one joins its group. The last checks
 * that the reload button mails the list through the server. A ticked item is recognised by a
 * strikethrough span on its text, not by any checkbox.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.fragments.DocumentContainerFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ChecklistJobTest extends AppTest {

    /** Olivia's checklist of her Paris trip, reached through the trip's side menu. */
    HomeActivity checklist() {
        // openTripMenu opens the Upcoming trip and then its side menu entry. The wait on a known
        // item ensures the rows have loaded.
        HomeActivity home = openTripMenu("Upcoming", "Paris & Provence", "Trip Check List");
        idleUntil("the checklist", () -> findText(home.getWindow().getDecorView(), "Printed e-tickets") != null);
        return home;
    }

    /** Whether the row showing `item` is drawn ticked (struck through). */
    static boolean ticked(View root, String item) {
        CharSequence name = ((TextView) findText(root, item)).getText();
        // A ticked row is one whose text carries at least one StrikethroughSpan. Plain, unspanned
        // text counts as unticked.
        return name instanceof Spanned && ((Spanned) name).getSpans(0, name.length(), StrikethroughSpan.class).length > 0;
    }

    @Test
    public void aTickIsKeptAfterLeavingAndComingBack() {
        HomeActivity home = checklist();
        View root = home.getWindow().getDecorView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Documents", "Passport", "Printed e-tickets", "Packing", "Rain jacket")));
        // Groups come before their items: Documents, then its item, then the Packing group.
        assertTrue(shown.indexOf("Documents") < shown.indexOf("Printed e-tickets") && shown.indexOf("Printed e-tickets") < shown.indexOf("Packing"));
        // The starting state is read rather than assumed, because a tick from an earlier run may
        // already be stored.
        boolean before = ticked(root, "Printed e-tickets");
        tapText(root, "Printed e-tickets");
        assertEquals(!before, ticked(root, "Printed e-tickets"));

        // The nav button leads back to the trip's documents, leaving the checklist.
        home.toolbar.getToolbarNav().performClick();
        idleUntil("the trip", () -> shownFragment(home) instanceof DocumentContainerFragment);
        openSideMenu(home, "Trip Check List");
        idleUntil("the checklist again", () -> findText(root, "Printed e-tickets") != null);
        assertEquals(!before, ticked(root, "Printed e-tickets"));
    }

    @Test
    public void anItemIsAddedToItsGroupButAnEmptyOneIsNot() {
        HomeActivity home = checklist();
        View root = home.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.trip_check_list_recycler);
        TextView name = root.findViewById(R.id.add_section).findViewById(R.id.item_name);
        // The item count is taken first so that a refused entry can be shown to add nothing.
        int items = list.getAdapter().getItemCount();
        // An entry of spaces alone counts as empty.
        name.setText("   ");
        root.findViewById(R.id.add_button).performClick();
        idleFor(500);
        assertTrue(dialogTexts().contains("Please input a checklist item!"));
        assertEquals(items, list.getAdapter().getItemCount());

        String item = "Sunglasses " + System.nanoTime();
        name.setText(item);
        root.findViewById(R.id.add_button).performClick();
        idleUntil("the new item", () -> list.getAdapter().getItemCount() == items + 1);
        // RecyclerView only lays out visible rows, so the new last row is scrolled into view
        // before texts are read.
        list.scrollToPosition(items);
        idleFor(500);
        List<String> shown = texts(list);
        // The new item must show below the "Personal" group header.
        assertTrue(shown.toString(), shown.indexOf("Personal") >= 0 && shown.indexOf("Personal") < shown.indexOf(item));
    }

    @Test
    public void theChecklistIsMailedByTheServer() throws Exception {
        HomeActivity home = checklist();
        // On this screen the reload button shows the message icon and sends the list by mail.
        assertEquals(R.drawable.message_icon, shadowOf(home.toolbar.getToolbarReload().getDrawable()).getCreatedFromResId());
        home.toolbar.getToolbarReload().performClick();
        idle();
        // A unique address lets mailTo find only this run's mail.
        String to = "checklist-" + System.nanoTime() + "@example.com";
        ((TextView) dialogWith(R.id.email_id).findViewById(R.id.email_id)).setText(to);
        tapInDialog("OK");
        idleUntil("the mail", () -> dialogTexts().contains("Trip check list is sent successfully"));
        assertTrue(mailTo(to).contains("\"kind\":\"tripchecklist\""));
    }
}
