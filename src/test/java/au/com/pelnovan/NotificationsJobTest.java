/*
 * Drives the notifications screen as a user would and checks what the list shows: opening it from
 * the home toolbar's bell, viewing documents and guides, deleting and clearing entries, and paging
 * with pull-to-refresh. The static helpers form the user's side. tapBell waits for the sync dialog
 * to go, list and contents read the ListView through its adapter, and pullToRefresh does the drag
 * and finishes the spinner's animation. Every test starts from a synced home screen, and backend
 * failures are queued with postToStandIn before the action that should meet them.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.NotificationActivity;
import au.com.pelnovan.activities.ReplyActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.NotificationDocumentViewFragment;
import au.com.pelnovan.listitem.Guide;
import au.com.pelnovan.listitem.Notification;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationsJobTest extends AppTest {

    static ListView list(NotificationActivity n) {
        // Looked up on every call, so helpers always read the list in the activity's current
        // layout.
        return n.findViewById(R.id.notification_list_view);
    }

    /** The contents of the listed notifications, top to bottom. */
    static List<String> contents(NotificationActivity n) {
        // Reads through the adapter rather than the visible rows, so notifications scrolled off
        // screen are included; the cast means every adapter item must be a Notification.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(n).getCount(); i++)
            out.add(((Notification) list(n).getItemAtPosition(i)).getNotificationContent());
        return out;
    }

    /** The user taps the bell on the home screen; the list (synced from the stand-in when none is stored) shows. */
    static NotificationActivity tapBell(HomeActivity home) {
        home.toolbar.getToolbarNotification().performClick();
        // The bell starts NotificationActivity, and next hands over the started screen so it can
        // be driven.
        NotificationActivity n = next(home, NotificationActivity.class);
        // The list is only complete once the "Syncing Notification" dialog has gone, so callers
        // may count rows straight away.
        idleUntil("the notifications to sync", () -> !dialogTexts().contains("Syncing Notification"));
        return n;
    }

    /** The user pulls the list down and lets go: the spinner runs and the next page is asked for. */
    static SwipeRefreshLayout pullToRefresh(NotificationActivity n) throws Exception {
        SwipeRefreshLayout refresh = n.findViewById(R.id.notification_swipe_refresh);
        // The drag runs down the middle of the layout from y 20 to y 720. On a layout 1080 pixels
        // wide that is x 540, a 700-pixel pull, far enough to trigger a refresh.
        swipe(refresh, refresh.getWidth() / 2f, 20, refresh.getWidth() / 2f, 720);
        // The spinner must already be in its refreshing state before its animation end is played,
        // or the next page would not be asked for.
        assertTrue(refresh.isRefreshing());
        // Robolectric runs view animations itself and never calls View.onAnimationEnd, which (when the
        // spinner has moved into place) starts the refresh: the test plays that part of the framework.
        View spinner = refresh.getChildAt(1);
        // getMethod only finds public methods, so this depends on the spinner's class declaring
        // onAnimationEnd as public.
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        return refresh;
    }

    @Test
    public void theBellListsNotificationsAndOpensADocument() {
        HomeActivity home = syncedHome(CLIENT);
        NotificationActivity n = tapBell(home);
        // The first sync yields one page of 10 notifications, newest first.
        assertEquals(10, list(n).getCount());
        assertEquals("Acme Journeys replied to you.", contents(n).get(0));
        tapText(list(n), "Your travel insurance certificate is ready.");
        idleUntil("the viewer", () -> n.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        Fragment viewer = n.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(viewer instanceof NotificationDocumentViewFragment);
        assertEquals("Travel Insurance Certificate", viewer.getArguments().getString("documentName"));
        // The viewer receives a local path, and the file must already exist there when the
        // fragment is shown.
        assertTrue(new File(viewer.getArguments().getString("documentLocalPath")).exists());

        n.findViewById(R.id.toolbar_nav_trans).performClick();
        idle();
        assertNull(n.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // A visible child's index matches its adapter position only while the list is scrolled to
        // its top, which still holds here because nothing has scrolled yet.
        View row = list(n).getChildAt(contents(n).indexOf("Your travel insurance certificate is ready."));
        // Opening a notification marks it read, so its unread dot is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.unread_notification).getVisibility());

        // The guide row may lie below the fold, so it is scrolled into view and laid out before it
        // is tapped.
        list(n).setSelection(contents(n).indexOf("Kyoto Temples guide added."));
        idle();
        tapText(list(n), "Kyoto Temples guide added.");
        idleUntil("the guide", () -> n.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        Fragment guide = n.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(new File(guide.getArguments().getString("documentLocalPath")).exists());
        n.onBackPressed();
        idle();
        assertNull(n.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        // With no fragment shown, back finishes the notifications screen itself.
        n.onBackPressed();
        assertTrue(n.isFinishing());
        // Robolectric does not resume the screen underneath by itself, so the test calls onResume
        // on home. That is where the bell's unread dot is refreshed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        idleUntil("the unread dot", () -> home.toolbar.getToolbarUnreadIndicator().getVisibility() == View.VISIBLE);
    }

    @Test
    public void deletedAndClearedNotificationsStayGone() throws Exception {
        HomeActivity home = syncedHome(CLIENT);
        NotificationActivity n = tapBell(home);
        // A quick reply opened over the list is cancelled, and the system destroys it: the list's screen
        // keeps its database.
        ActivityController<ReplyActivity> reply = Robolectric.buildActivity(ReplyActivity.class).setup();
        // Gives the reply screen time to finish its own start-up work before it is cancelled.
        Thread.sleep(300);
        reply.get().findViewById(R.id.button_cancel).performClick();
        // The reply screen is torn down while the list is still open, and the list must keep
        // working afterwards.
        reply.pause().stop().destroy();
        View first = list(n).getChildAt(0);
        // A right-to-left drag across the first row, from 10 pixels inside its right edge to 10
        // pixels from its left, reveals the row's Delete action.
        swipe(list(n), first.getWidth() - 10, first.getHeight() / 2f, 10, first.getHeight() / 2f);
        tapText(first, "Delete");
        // Deleting removes one of the 10 rows, leaving 9.
        assertEquals(9, list(n).getCount());
        assertFalse(contents(n).contains("Acme Journeys replied to you."));

        // The toolbar's reload clears every notification rather than fetching again, so the list
        // becomes empty.
        n.toolbar.getToolbarReload().performClick();
        idle();
        assertEquals(0, list(n).getCount());
        assertTrue(texts(n.getWindow().getDecorView()).contains("No New Notifications"));

        n.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // Once everything is cleared, home's unread dot hides after onResume.
        idleUntil("the unread dot to go", () -> home.toolbar.getToolbarUnreadIndicator().getVisibility() == View.GONE);
        NotificationActivity again = tapBell(home);
        // Cleared notifications are not brought back by reopening the screen.
        assertEquals(0, list(again).getCount());
        assertTrue(texts(again.getWindow().getDecorView()).contains("No New Notifications"));
    }

    @Test
    public void aDocumentDownloadedWhileTheAppIsAwayShowsOnReturn() throws Exception {
        HomeActivity home = syncedHome(CLIENT);
        home.toolbar.getToolbarNotification().performClick();
        // The screen is built from the intent the bell started, so the test holds its controller
        // and can move it through its lifecycle.
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        NotificationActivity n = screen.get();
        idleUntil("the notifications to sync", () -> !dialogTexts().contains("Syncing Notification"));
        // A sync stores a newer stamp of the guide: its file is to be fetched again when opened.
        Guide g = DBWrapper.getGuideById("504");
        // Only the stamp changes; every other field of guide 504 is written back as read, with its
        // order passed as a string. A stamp later than the stored one marks the guide as not
        // downloaded.
        DBWrapper.updateGuides("504", g.getGuideName(), g.getServerDocumentPath(), "2099-01-01 00:00:00", g.getCategoryName(),
                String.valueOf(g.getOrder()), g.getFileName(), g.getS3GuideUrl());
        assertFalse(DBWrapper.getGuideById("504").isDownloaded());
        list(n).setSelection(contents(n).indexOf("Kyoto Temples guide added."));
        idle();
        tapText(list(n), "Kyoto Temples guide added.");
        // The screen is paused, its state saved and then stopped, all while the download runs, as
        // if the user had left the app.
        screen.pause().saveInstanceState(new Bundle()).stop();
        // The download's result puts the viewer fragment in place while the screen is stopped.
        idleUntil("the download", () -> n.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        // After the screen comes back, the viewer must be resumed rather than lost.
        screen.start().resume();
        idle();
        Fragment guide = n.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(guide instanceof NotificationDocumentViewFragment && guide.isResumed());
        assertTrue(new File(guide.getArguments().getString("documentLocalPath")).exists());
    }

    @Test
    public void pullToRefreshAddsTheNextPageAfterAFailure() throws Exception {
        NotificationActivity n = tapBell(syncedHome(CLIENT));
        // Queues one failure for the next notifications fetch that matches "501". Only that next
        // call fails.
        postToStandIn("https://backend.example/standin/failnext", "endpoint", "apiv2/users/fetchnotification", "match", "501");
        SwipeRefreshLayout refresh = pullToRefresh(n);
        idleUntil("the failure", () -> dialogTexts().contains("The service is briefly unavailable. Please try again."));
        // A failed page stops the spinner and keeps the 10 rows already shown.
        assertFalse(refresh.isRefreshing());
        assertEquals(10, list(n).getCount());

        pullToRefresh(n);
        idleUntil("the next page", () -> !refresh.isRefreshing());
        // The retry appends the next page: 10 + 4 = 14 rows, so the last one sits at index 13.
        assertEquals(14, list(n).getCount());
        assertEquals("Your Paris & Provence itinerary is ready.", contents(n).get(13));
    }
}
