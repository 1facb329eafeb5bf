/*
 * Drives a trip's diary screen end to end under Robolectric: adding an entry with a gallery photo
 * and an earlier date, editing and previewing photos, a failed photo download, swipe-to-delete,
 * sharing by email, background sync and the first-run tutorial. Each test reaches the diary
 * through the home screen's trip menu and acts on views by their text or id. It then checks both
 * what the list shows and what DBWrapper stored. The static helpers open an entry, save it and
 * wait for the list, find a stored entry by title, and build JPEG bytes that the tests feed
 * through the content resolver.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.ImagePreviewActivity;
import au.com.pelnovan.adapter.DiaryImageListAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.db.MyDBHelper;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.service.SyncService;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class DiaryJobTest extends AppTest {

    /**
     * ADD_ROW is the row every diary list shows, even an empty one, and the tests use it both as a
     * tap target and as the sign that the list is on screen; SYNCED is the title of an entry
     * already stored for trip 103.
     */
    static final String ADD_ROW = "+  Add a new entry", SYNCED = "On top of the bridge";

    /** Olivia's diary of `trip` (on the `tab` list of home), reached through the trip's side menu. */
    HomeActivity diaryOf(String tab, String trip) {
        // The tab and trip name pick the trip row, and the menu's Diary item opens the list; the
        // wait ends once the add row is found in the window.
        HomeActivity home = openTripMenu(tab, trip, "Diary");
        idleUntil("the diary", () -> findText(home.getWindow().getDecorView(), ADD_ROW) != null);
        return home;
    }

    /** The user taps `text` on the diary list and the entry page opens. */
    static View open(HomeActivity home, String text) {
        View root = home.getWindow().getDecorView();
        tapText(root, text);
        // Only the entry page has the save button, so its presence marks that the page opened; the
        // fixed half-second idle then lets the page's posted work run before the caller types into
        // it.
        idleUntil("the entry page", () -> root.findViewById(R.id.diary_save) != null);
        idleFor(500);
        return root;
    }

    /** The user taps SAVE and the list comes back showing `title`. */
    static void saveAndSee(View root, String title) {
        tapText(root, "SAVE");
        // Both conditions are needed: the save button gone means the entry page closed, and the
        // title present means the list was rebuilt with the saved entry.
        idleUntil(title + " on the list", () -> root.findViewById(R.id.diary_save) == null && findText(root, title) != null);
    }

    @Test
    public void anEntryWithAPhotoIsAddedAndListed() throws Exception {
        HomeActivity home = diaryOf("Upcoming", "Paris & Provence");
        View root = open(home, ADD_ROW);
        // The count taken before the first SAVE lets the test prove that a save rejected for an
        // empty title writes nothing.
        int entries = DBWrapper.getDiaryList("101").size();
        tapText(root, "SAVE");
        assertTrue(dialogTexts().contains(home.getString(R.string.title_can_not_be_empty)));
        assertEquals(entries, DBWrapper.getDiaryList("101").size());

        root.findViewById(R.id.diary_add_file).performClick();
        tapInDialog(home.getString(R.string.core_gallery));
        // Choosing the gallery starts a GET_CONTENT pick for a result; the test answers it itself
        // by registering a generated 300 by 200 JPEG under a content URI and returning that URI as
        // the picked data.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/41");
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(300, 200)));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        idleFor(500);
        root.findViewById(R.id.diary_date).performClick();
        idle();
        // One swipe on the date picker's third wheel changes the date; the check below reads the
        // last four characters of the shown date as the year and expects it to be earlier than the
        // current year.
        swipe(dialogWith(R.id.core_picker_wheel_3).findViewById(R.id.core_picker_wheel_3), 10, 1, 10, 1);
        tapInDialog(home.getString(R.string.core_done));
        root.findViewById(R.id.diary_time).performClick();
        // The time dialog is confirmed without change, so only the date differs from the default.
        tapInDialog(home.getString(R.string.core_done));
        String picked = ((TextView) root.findViewById(R.id.diary_date)).getText().toString();
        assertTrue(picked, Integer.parseInt(picked.substring(picked.length() - 4)) < Calendar.getInstance().get(Calendar.YEAR));
        ((TextView) root.findViewById(R.id.diary_title)).setText("Lavender fields");
        ((TextView) root.findViewById(R.id.diary_description)).setText("Purple as far as the eye could see.");
        saveAndSee(root, "Lavender fields");
        View row = findText(root, "Lavender fields");
        while (row.findViewById(R.id.list_item_circle_icon) == null) row = (View) row.getParent();
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_circle_icon).getVisibility());
        Diary entry = entry("101", "Lavender fields");
        // The stored date must equal the text the picker showed, and the list must show the
        // entry's date string.
        assertEquals(picked, entry.getDiaryDate());
        assertTrue(texts(root).contains(entry.getDiaryDateString()));
        ImageListItem stored = DBWrapper.getFirstDiaryImage(entry.getDiaryId());
        // The stored image keeps the picked photo's 300 by 200 size.
        assertEquals(300, stored.getImageWidth());
        assertEquals(200, stored.getImageHeight());

        // A second photo, and SAVE tapped again while the saved message shows: each photo is stored once.
        open(home, "Lavender fields");
        root.findViewById(R.id.diary_add_file).performClick();
        tapInDialog(home.getString(R.string.core_gallery));
        Uri second = Uri.parse("content://media/external/images/media/42");
        shadowOf(home.getContentResolver()).registerInputStream(second, new ByteArrayInputStream(jpeg(300, 200)));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(second));
        idleFor(500);
        // SAVE is tapped twice in a row; exactly two files for two photos shows the second tap
        // stored no photo again.
        tapText(root, "SAVE");
        tapText(root, "SAVE");
        assertEquals(2, DBWrapper.getDiaryFiles(new ArrayList<>(), entry.getDiaryId()).size());
    }

    @Test
    public void anEntryIsEditedAndItsPhotoPreviewedAndRemoved() {
        HomeActivity home = diaryOf("Past", "Sydney Harbour Weekend");
        View root = open(home, SYNCED);
        RecyclerView grid = root.findViewById(R.id.image_list_view);
        // Tapping the first thumbnail opens the preview activity with one page, for the entry's
        // single photo, and its close button finishes it.
        grid.getChildAt(0).findViewById(R.id.image_view).performClick();
        ImagePreviewActivity preview = next(home, ImagePreviewActivity.class);
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.viewpager_bottom)).getChildCount());
        preview.findViewById(R.id.close_image).performClick();
        assertTrue(preview.isFinishing());

        // Removing the photo empties the grid before anything is saved, so the toolbar's reload
        // button, which closes the page here, must first ask about the unsaved changes.
        grid.getChildAt(0).findViewById(R.id.delete_image).performClick();
        tapInDialog("Remove");
        idleFor(500);
        assertEquals(0, grid.getChildCount());
        home.toolbar.getToolbarReload().performClick();
        idle();
        assertTrue("closing asks first", dialogTexts().contains("There is an unsaved Document, would you like to save the changes?"));
        // Answering Yes saves and returns to the list; the stored entry then has no image, and a
        // later title edit must not bring the photo back.
        tapInDialog("Yes");
        idleUntil("the list", () -> root.findViewById(R.id.diary_save) == null);
        assertNull(DBWrapper.getFirstDiaryImage(entry("103", SYNCED).getDiaryId()));
        open(home, SYNCED);
        ((TextView) root.findViewById(R.id.diary_title)).setText("Up on the bridge");
        saveAndSee(root, "Up on the bridge");
        assertNull(DBWrapper.getFirstDiaryImage(entry("103", "Up on the bridge").getDiaryId()));
    }

    @Test
    public void aPhotoWhoseDownloadFailsOffersItsDownloadAgainAndNothingWaitsOnIt() throws Exception {
        HomeActivity home = diaryOf("Past", "Sydney Harbour Weekend");
        // The photo is not on the device, and its file has gone from the server.
        String fileId = DBWrapper.getFirstDiaryImage(entry("103", SYNCED).getDiaryId()).getFileId();
        // Clearing the local path and pointing the file at an address the server no longer has
        // makes the thumbnail need a download that fails.
        MyDBHelper.updateTableData("diaryfiles", Map.of("localfilepath", "", "s3url", "https://backend.example/api/uploads/diary/gone.jpg"), Map.of("fileid", fileId));
        View root = open(home, SYNCED);
        RecyclerView grid = root.findViewById(R.id.image_list_view);
        grid.getChildAt(0).findViewById(R.id.download_button).performClick();
        // The list's poller, which waits for all downloads, stops once none is running.
        java.lang.reflect.Field poller = DiaryImageListAdapter.class.getDeclaredField("service");
        poller.setAccessible(true);
        ExecutorService waiting = (ExecutorService) poller.get(grid.getAdapter());
        idleUntil("the wait for the downloads to end", waiting::isTerminated);
        idle();
        // After the failed download the download button is visible again, so the photo can be
        // fetched once more.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.download_button).getVisibility());
    }

    @Test
    public void anEntryIsSwipedAwayButTheAddRowIsNot() {
        HomeActivity home = diaryOf("Past", "Sydney Harbour Weekend");
        View root = home.getWindow().getDecorView();
        SwipeMenuListView list = root.findViewById(R.id.diary_list_view);
        // The add row must not open a swipe menu, so no Delete action appears for it, while a
        // stored entry's row offers one.
        swipeLeft(list, ADD_ROW);
        assertNull(findText(list, "Delete"));
        swipeLeft(list, SYNCED);
        tapText(list, "Delete");
        idleFor(500);
        // Delete removes the entry from the database and from the list, but the add row stays.
        assertNull(entry("103", SYNCED));
        assertFalse(texts(root).contains(SYNCED));
        assertTrue(texts(root).contains(ADD_ROW));
    }

    @Test
    public void anEmptyDiaryKeepsItsAddRowAndTheBackgroundSyncListsEachEntryOnce() throws Exception {
        // A new address each run gives an account whose trip has no entries yet, so the
        // empty-diary text can be checked.
        String email = "diary" + System.nanoTime() + "@example.com";
        HomeJobTest.companySets(email, "Rome Weekend", 9);
        HomeActivity home = syncedHome(email);
        openTripOn(home, "Rome Weekend");
        openSideMenu(home, "Diary");
        View root = home.getWindow().getDecorView();
        idleUntil("the diary", () -> findText(root, ADD_ROW) != null);
        assertTrue(texts(root).contains("No Memories Yet"));

        // Both entries are saved on the device first; only then is the sync service run.
        for (String title : new String[]{"Colosseum", "Trevi Fountain"}) {
            View page = open(home, ADD_ROW);
            ((TextView) page.findViewById(R.id.diary_title)).setText(title);
            ((TextView) page.findViewById(R.id.diary_description)).setText("A day in Rome.");
            saveAndSee(root, title);
        }
        // The system runs the service the home screen asked for; it uploads both entries.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        try {
            // Both uploads end while the main thread is busy, so their refreshes of the list come together.
            long end = System.currentTimeMillis() + 10000;
            while (!DBWrapper.getDiaryList("7001").stream().allMatch(Diary::isSynced) && System.currentTimeMillis() < end) Thread.sleep(50);
            idleFor(1000);
        } finally {
            // Destroying the service in finally stops it even when the wait or an assertion fails.
            service.destroy();
        }
        List<String> shown = texts(root.findViewById(R.id.diary_list_view));
        // Each title and the add row must appear exactly once, so a refresh that adds a row twice
        // fails here.
        for (String text : new String[]{"Colosseum", "Trevi Fountain", ADD_ROW}) assertEquals(shown.toString(), 1, Collections.frequency(shown, text));
    }

    /** The user swipes the list's row that shows `text` aside (the stand-in list's openMenu plays the swipe). */
    static void swipeLeft(SwipeMenuListView list, String text) {
        // openMenu takes an adapter position, found from the view that shows the text.
        list.openMenu(list.getPositionForView(findText(list, text)));
        idle();
    }

    /** The stored entry of `trip` titled `title`, or null. */
    static Diary entry(String trip, String title) {
        // Returns the first stored entry whose title matches exactly; null when the trip has none.
        for (Diary d : DBWrapper.getDiaryList(trip)) if (d.getTitle().equals(title)) return d;
        return null;
    }

    @Test
    public void anEntryIsMailedByTheServerAndAllByTheMailApp() throws Exception {
        HomeActivity home = diaryOf("Past", "Sydney Harbour Weekend");
        View root = home.getWindow().getDecorView();
        // The list's share icon opens an address dialog; the share goes through the server, and
        // the test then reads the mail sent to a new address.
        root.findViewById(R.id.share_icon).performClick();
        idle();
        String to = "diary-" + System.nanoTime() + "@example.com";
        ((TextView) dialogWith(R.id.email_id).findViewById(R.id.email_id)).setText(to);
        tapInDialog("OK");
        idleUntil("the share", () -> dialogTexts().contains("Diary has been shared successfully"));
        assertTrue(mailTo(to).contains("\"subject\":\"Diary: " + SYNCED + "\""));

        // On the list, the toolbar reload button starts an ACTION_SEND intent for a mail app whose
        // text carries a download link.
        home.toolbar.getToolbarReload().performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://downloads.example/api/download.php?userid="));
    }

    @Test
    public void theTutorialShowsOneStepAtATime() {
        HomeActivity home = diaryOf("Upcoming", "Paris & Provence");
        open(home, ADD_ROW);
        // The tutorial waits for a draw, which Robolectric does not perform itself, so the test
        // dispatches one.
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idle();
        String date = home.getString(R.string.give_a_date_to_your_diary), time = home.getString(R.string.give_a_time_to_your_diary);
        // Only one step shows at a time: tapping the date step's element closes it and brings up
        // the time step.
        assertEquals(1, tutorials(date).size());
        tutorials(date).get(0).findViewById(R.id.element).performClick();
        idle();
        assertEquals(0, tutorials(date).size());
        assertEquals(1, tutorials(time).size());

        // Each later step frames its target where it is; the attachment and save steps at their own left.
        View page = home.getWindow().getDecorView();
        // Half of the ten-dp padding is what each checked step's left margin sits short of its
        // target's screen x.
        int half = home.getResources().getDimensionPixelSize(R.dimen.padding_tendp) / 2;
        String[] chain = {time, home.getString(R.string.add_a_title_to_your_diary), home.getString(R.string.add_a_description_in_your_diary),
                home.getString(R.string.click_here_to_attach_images_to_your_diary), home.getString(R.string.click_here_to_save_your_diary)};
        // Zero means the step's position is not checked; only the attachment and save steps are
        // matched against their targets.
        int[] targets = {0, 0, 0, R.id.diary_add_file_icon, R.id.diary_save};
        for (int i = 0; i < chain.length; i++) {
            View element = tutorials(chain[i]).get(0).findViewById(R.id.element);
            if (targets[i] != 0) {
                int[] at = new int[2];
                page.findViewById(targets[i]).getLocationOnScreen(at);
                // Example: a target at screen x 400 with 10 px of padding expects a left margin of
                // 395.
                assertEquals(chain[i], at[0] - half, ((ViewGroup.MarginLayoutParams) element.getLayoutParams()).leftMargin);
            }
            // Tapping each step's element dismisses it and brings up the next step in the chain.
            element.performClick();
            idle();
        }
    }

    /** The tutorial steps on show that say `message` (a frame drawn is the system's part, which Robolectric does not play). */
    static List<android.app.Dialog> tutorials(String message) {
        List<android.app.Dialog> out = new ArrayList<>();
        // isShowing drops dialogs no longer on screen, and the element and text checks keep only
        // tutorial steps that say the given message.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.element) != null
                    && message.equals(((TextView) d.findViewById(R.id.text)).getText().toString())) out.add(d);
        return out;
    }

    static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a blank RGB image of the given size as JPEG bytes, enough for code that reads the
        // size back.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
