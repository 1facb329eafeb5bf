/*
 * Tests drive the sync service, the new-message notification, the quick reply screen, the trip
 * tabs screen and device registration from start to finish. Each test logs in, takes the service
 * start request that HomeActivity queued and builds SyncService from it. It then checks both the
 * UI and what the server reports back through postToStandIn or its log files. The `service` field
 * links runSyncService to the @After hook, which destroys whatever was started. Texts carry a
 * System.nanoTime suffix, so data left by earlier runs can never satisfy an assertion.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.ReplyActivity;
import au.com.pelnovan.activities.TripDetailsActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.DocumentContainerFragment;
import au.com.pelnovan.fragments.FragmentBase;
import au.com.pelnovan.fragments.MessageFragment;
import au.com.pelnovan.gcm.MyInstanceIdManager;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.service.SyncService;

import com.google.android.gms.iid.InstanceID;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Issue 23: the background sync service, the quick reply to a company message, the trip tabs screen and device registration. */
public class BackgroundJobTest extends AppTest {
    /**
     * Set by runSyncService and null when a test never started the service, which is what
     * stopService checks for.
     */
    private ServiceController<SyncService> service;

    /** The app's database handle is static: a test run after another must not write to the deleted file. */
    @Before
    public void closeOldDatabase() {
        DBWrapper.destroy();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** The system runs the service HomeActivity asked for. */
    private void runSyncService() {
        // getNextStartedService returns the first start request that is still queued. Checking its
        // class fails the test early if some other service was started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        // create followed by startCommand (flags 0, start id 1) goes through the lifecycle the
        // system would run.
        service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aDiaryEntrySavedOfflineIsUploadedByTheService() throws Exception {
        HomeActivity home = openTripMenu("Upcoming", "Paris & Provence", "Diary");
        View root = home.getWindow().getDecorView();
        idleUntil("the diary", () -> findText(root, "+  Add a new entry") != null);
        tapText(root, "+  Add a new entry");
        idleFor(1000);
        // The unique title means the row lookup and the server-side check below can only match
        // this run's entry.
        String title = "Market day " + System.nanoTime();
        ((TextView) root.findViewById(R.id.diary_title)).setText(title);
        ((TextView) root.findViewById(R.id.diary_description)).setText("Cheese and olives.");
        tapText(root, "SAVE");
        // Waiting for the add button as well as the title confirms that the editor closed and the
        // list is back.
        idleUntil("the entry on the list", () -> findText(root, "+  Add a new entry") != null && findText(root, title) != null);
        // A hidden sync mark before the service runs shows the entry was saved only locally.
        assertEquals(View.GONE, syncMark(root, title).getVisibility());
        runSyncService();
        idleUntil("the entry to show synced", () -> syncMark(root, title).getVisibility() == View.VISIBLE);
        // The trip data for company 126, user 501, trip 101 must contain the saved title once the
        // service has uploaded it.
        assertTrue(postToStandIn("https://backend.example/api/index.php/apiv2/users/getsingletripdata",
                "companyid", "126", "userid", "501", "tripid", "101").contains("\"diarytitle\":\"" + title + "\""));
    }

    /** The sync mark of the diary row titled `title`. */
    private static View syncMark(View root, String title) {
        // Climbs from the title's view through its parents until one contains a sync indicator. If
        // no ancestor has one, the climb ends in an exception at the top of the tree.
        View row = findText(root, title);
        while (row.findViewById(R.id.sync_indicator) == null) row = (View) row.getParent();
        return row.findViewById(R.id.sync_indicator);
    }

    /** The company writes to the logged-in client; the service's fetch posts the notification, whose tap opens the quick reply. */
    private ReplyActivity replyToNewMessage(String text) throws Exception {
        loginAs(CLIENT, PASSWORD);
        // Sends the message as admin 900 of company 126 to client 501, which the service's fetch
        // then picks up.
        postToStandIn("https://chat-service.example/api/index.php/admin/messages/sendmessage",
                "adminid", "900", "companyid", "126", "clientid", "501", "messagecontent", text);
        runSyncService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for notification id 24700 because the service posts it from its own work, not
        // within the call above.
        idleUntil("the new-message notification", () -> shadowOf(manager).getNotification(24700) != null);
        Notification notification = shadowOf(manager).getNotification(24700);
        // The reply screen is built from the intent saved in the notification's PendingIntent, as
        // a tap would launch it.
        ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // Opening the reply screen must have cancelled the notification.
        assertNull(shadowOf(manager).getNotification(24700));
        assertEquals(text, ((TextView) reply.findViewById(R.id.message_content)).getText().toString());
        return reply;
    }

    @Test
    public void aCompanyMessageIsAnsweredFromTheNotification() throws Exception {
        ReplyActivity reply = replyToNewMessage("Your gate is B" + System.nanoTime());
        String answer = "Thanks, on my way " + System.nanoTime();
        ((TextView) reply.findViewById(R.id.message)).setText(answer);
        reply.findViewById(R.id.send).performClick();
        // The reply screen finishing is the signal that sending has completed.
        idleUntil("the reply to be sent", reply::isFinishing);
        // The server's chat list and the local database must both hold the answer, and the stored
        // copy must record "client" as its sender.
        assertTrue(postToStandIn("https://backend.example/api/index.php/apiv2/users/fetchchatlist",
                "companyid", "126", "userid", "501").contains("\"content\":\"" + answer + "\""));
        Message stored = DBWrapper.getLastMessage();
        assertEquals(answer, stored.getMessageContent());
        assertEquals("client", stored.getMessageSender());
    }

    @Test
    public void viewOpensTheTripMessages() throws Exception {
        String text = "Your transfer leaves at " + System.nanoTime();
        ReplyActivity reply = replyToNewMessage(text);
        reply.findViewById(R.id.button_view).performClick();
        // The View button starts the trip screen, and the reply screen then finishes itself.
        TripDetailsActivity trip = next(reply, TripDetailsActivity.class);
        idleUntil("the trip's messages", () -> texts(trip.getWindow().getDecorView()).contains(text));
        assertTrue(reply.isFinishing());

        // The open screen is asked for another trip (no destination): its documents show.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(trip,
                new Intent(app, TripDetailsActivity.class).putExtra("tripid", "102"));
        // The container's trip id must also be "102". A documents tab alone would not prove that
        // the new intent switched trips.
        idleUntil("the other trip's documents", () -> shownTab(trip) instanceof DocumentContainerFragment
                && "102".equals(((FragmentBase) trip.getSupportFragmentManager().findFragmentById(R.id.trip_details_container)).getTripId()));
        // An intent carrying only a destination keeps the current trip and switches to its
        // messages tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(trip,
                new Intent(app, TripDetailsActivity.class).putExtra("destination", "message"));
        idleUntil("its messages", () -> shownTab(trip) instanceof MessageFragment);
        // Opened with no extras at all, the screen reopens the last used trip.
        TripDetailsActivity last = Robolectric.buildActivity(TripDetailsActivity.class).setup().get();
        idleUntil("the last trip's documents", () -> shownTab(last) instanceof DocumentContainerFragment);
        // The last used trip is "102", taken from the intent handled just before.
        assertEquals("102", last.getTripId());
    }

    @Test
    public void afterAFreshLoginTheAnswerAndViewStayWithTheMessagesTrip() throws Exception {
        String text = "Your bags are at the desk " + System.nanoTime();
        ReplyActivity reply = replyToNewMessage(text);
        String answer = "Thanks, we pick them up at 8 " + System.nanoTime();
        ((TextView) reply.findViewById(R.id.message)).setText(answer);
        reply.findViewById(R.id.send).performClick();
        idleUntil("the reply to be sent", reply::isFinishing);
        // Destroying the service here and clearing the field keeps the @After hook from destroying
        // it a second time.
        stopService();
        service = null; // its next sync would list the fetched chat on any open message screen
        // Built with no intent, the reply screen must still find the message's trip for the View
        // button.
        ReplyActivity again = Robolectric.buildActivity(ReplyActivity.class).setup().get();
        again.findViewById(R.id.button_view).performClick();
        TripDetailsActivity trip = next(again, TripDetailsActivity.class);
        idleUntil("the message and its answer in the trip's chat", () -> texts(trip.getWindow().getDecorView()).contains(text)
                && texts(trip.getWindow().getDecorView()).contains(answer));
    }

    /** The tab the trip screen shows. */
    private static Fragment shownTab(TripDetailsActivity trip) {
        Fragment base = trip.getSupportFragmentManager().findFragmentById(R.id.trip_details_container);
        // Returns null until the container fragment exists, so the idleUntil conditions keep
        // waiting instead of failing.
        return base == null ? null : base.getChildFragmentManager().findFragmentById(R.id.fragment_container_frame);
    }

    @Test
    public void theDeviceRegistersItsToken() throws Exception {
        HomeActivity home = loginAs(CLIENT, PASSWORD);
        // A one-element array lets the completion callback set a flag the lambda below can read.
        boolean[] done = {false};
        new MyInstanceIdManager(home, () -> done[0] = true).execute();
        idleUntil("the registration", () -> done[0]);
        // The token is read back with the same sender id, and one devices.log line must pair it
        // with user 501.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertTrue(Files.readAllLines(standInFile("devices.log").toPath()).stream()
                .anyMatch(line -> line.contains("\"devicetoken\":\"" + token + "\"") && line.contains("\"userid\":\"501\"")));
    }
}
