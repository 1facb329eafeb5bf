/*
 * Tests of the consultant side of the chat. openOliviasChat logs in as a consultant and picks the
 * consultant view. It then filters the client list and builds the chat screen from the intent the
 * row tap queued, keeping the controller, activity and list in fields the tests and the @After
 * hook share. The tests cover sending text, links, photos and files, polling for client messages,
 * and row recycling in AdminMessageAdapter. One test fails the first client login through
 * postToStandIn, then logs in as the client and goes back to the client list.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.pelnovan.activities.AdminMessageActivity;
import au.com.pelnovan.activities.ClientListActivity;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.LoginActivity;
import au.com.pelnovan.adapter.AdminMessageAdapter;
import au.com.pelnovan.listitem.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConsultantJobTest extends AppTest {

    ClientListActivity clients;
    ActivityController<AdminMessageActivity> chatScreen;
    AdminMessageActivity chat;
    ListView list;

    /** Mia logs in, picks her consultant view, and opens Olivia's chat from her client list. */
    void openOliviasChat() {
        LoginActivity login = openLogin();
        submitLogin(login, "mia@example.com", PASSWORD);
        idleUntil("the view picker", () -> dialogTexts().contains("Consultant View"));
        tapInDialog("Consultant View");
        // After choosing the view, the continue button inside the same dialog must be pressed to
        // go on.
        dialogWith(R.id.continue_button_dummy).findViewById(R.id.continue_button_dummy).performClick();
        clients = awaitNext(login, ClientListActivity.class);
        View root = clients.getWindow().getDecorView();
        idleUntil("the clients", () -> findText(root, "Sam Carter") != null && findText(root, "Olivia Reed") != null);
        ((TextView) clients.findViewById(R.id.client_search)).setText("oli");
        idle();
        // The search "oli" must filter out the other client.
        assertTrue(findText(root, "Sam Carter") == null);
        tapText(root, "Olivia Reed");
        // Robolectric only records the started activity, so the chat screen is built and set up
        // from that intent here.
        chatScreen = Robolectric.buildActivity(AdminMessageActivity.class, shadowOf(clients).getNextStartedActivity()).setup();
        chat = chatScreen.get();
        list = chat.findViewById(R.id.message_list_view);
        // A chat with at least one message shows that the history has loaded.
        idleUntil("the chat", () -> list.getCount() > 0);
    }

    /** The system stops the chat screen once it has finished (back, or logging in as the client). */
    @After
    public void closeChat() {
        if (chatScreen != null) chatScreen.pause().stop().destroy();
    }

    List<String> lastRow() {
        // Builds a fresh view for the last position instead of reading on-screen children, which
        // may not be laid out.
        return texts(list.getAdapter().getView(list.getCount() - 1, null, list));
    }

    @Test
    public void aConsultantChatsWithAClientAndLogsInAsThem() throws Exception {
        openOliviasChat();
        String text = "Your transfer is booked " + System.nanoTime();
        ((TextView) chat.findViewById(R.id.message)).setText(text);
        chat.findViewById(R.id.send).performClick();
        idleUntil("the sent message", () -> lastRow().contains(text));
        assertTrue("the stand-in has it", MessagesJobTest.holds("content", text));

        // Fails the next clientlogin request matching "501", so the first login-as-client attempt
        // below fails.
        postToStandIn(STANDIN + "failnext", "endpoint", "apiv2/api/clientlogin", "match", "501");
        chat.findViewById(R.id.text_menu).performClick();
        LoginActivity login = next(chat, LoginActivity.class);
        idleUntil("the failure", () -> dialogTexts().contains("The service is briefly unavailable. Please try again."));
        // A failed login must not leave the progress spinner dialog open, and the login card must
        // be shown so the user can retry.
        assertEquals("no progress left spinning", null, dialogWith(R.id.core_hud_spinner));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_container_card).getVisibility());
        // The retry succeeds because only the one failure was armed.
        login.findViewById(R.id.login_button).performClick();
        HomeActivity home = awaitNext(login, HomeActivity.class);
        assertTrue(home.isAdminClientLogin);
        idleUntil("Olivia's trips", () -> texts(home.getWindow().getDecorView()).contains("Paris & Provence"));
        // Going back from the client's home returns the consultant to the client list.
        home.onBackPressed();
        ClientListActivity back = next(home, ClientListActivity.class);
        idleUntil("the client list again", () -> findText(back.getWindow().getDecorView(), "Olivia Reed") != null);
    }

    /** The row the chat shows for the message whose id or text is `key`, made from `reused` (or new). */
    View row(String key, View reused) {
        // Matches on either the message id or its text. `reused` is passed as the convertView, so
        // tests can check what a recycled row shows.
        for (int i = 0; i < list.getCount(); i++) {
            Message m = (Message) list.getAdapter().getItem(i);
            if (key.equals(m.getMessageId()) || key.equals(m.getMessageContent())) return list.getAdapter().getView(i, reused, list);
        }
        throw new AssertionError("no message " + key);
    }

    @Test
    public void aConsultantsLinkOpensAndAReusedRowShowsOnlyItsOwnMessage() throws Exception {
        openOliviasChat();
        for (String text : new String[]{"Map: www.example.com/louvre", "HTTPS://EXAMPLE.COM/LOUVRE"}) {
            ((TextView) chat.findViewById(R.id.message)).setText(text);
            chat.findViewById(R.id.send).performClick();
            idleUntil("the sent message", () -> lastRow().contains(text));
        }
        assertEquals(android.net.Uri.parse("http://www.example.com/louvre"), MessagesJobTest.tapLink(chat, row("Map: www.example.com/louvre", null), R.id.sent_message));
        // A bubble that is only a link in capitals is no link found: a tap opens nothing.
        row("HTTPS://EXAMPLE.COM/LOUVRE", null).findViewById(R.id.sent_blob).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());

        // The row of the museum pass (a document) reused for the street view (a photo) shows the photo alone.
        assertEquals(View.GONE, row("1004", row("1005", null)).findViewById(R.id.sent_fle).getVisibility());
        // A row that showed a delivered mark, reused for a message not marked delivered, shows none.
        AdminMessageAdapter adapter = new AdminMessageAdapter(chat, new ArrayList<>(List.of(MessagesJobTest.taken("admin", "Seen?", "1"), MessagesJobTest.taken("admin", "Not yet", "0"))));
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delivery_status_indicator).getVisibility());
        // The delivered mark shown for the first message must be hidden when that same view is
        // rebound to the undelivered one.
        assertEquals(View.GONE, adapter.getView(1, row, list).findViewById(R.id.delivery_status_indicator).getVisibility());
        chat.onBackPressed();
    }

    @Test
    public void thePollBringsTheClientsNewMessage() throws Exception {
        openOliviasChat();
        int before = list.getAdapter().getCount();
        String text = "Running late, see you at 9 " + System.nanoTime();
        // The message is posted as client 501 on trip 101 of company 126, which the chat screen's
        // poll must then fetch.
        postToStandIn("https://backend.example/api/index.php/apiv2/users/sendmessage",
                "companyid", "126", "userid", "501", "tripid", "101", "messagecontent", text);
        // Sleeping without idling the main looper gives the poll time to fetch. Any change to the
        // list can then only come from a background thread.
        Thread.sleep(4500);
        assertEquals("the poll changes the list only on the main thread", before, list.getAdapter().getCount());
        idleUntil("the client's message", () -> lastRow().contains(text));
        assertTrue("labelled with the client's name", lastRow().contains("Olivia Reed"));
        chat.onBackPressed();
    }

    @Test
    public void aCancelledPickerSendsNothingAPickedPhotoIsSentAndFilesOpen() throws Exception {
        openOliviasChat();
        int before = list.getAdapter().getCount();
        // Per the test's name, the true argument cancels the picker, which must neither close the
        // chat nor add a message.
        MessagesJobTest.pickFromGallery(chat, true);
        idleFor(500);
        assertFalse(chat.isFinishing());
        assertEquals(before, list.getAdapter().getCount());

        MessagesJobTest.pickFromGallery(chat, false);
        // The sent photo's row marks itself as a file with "1", and its s3url must be known to the
        // server.
        idleUntil("the photo", () -> "1".equals(MessagesJobTest.last(list).getMessageIsFile()));
        assertTrue(MessagesJobTest.holds("s3url", MessagesJobTest.last(list).getS3Url()));
        MessagesJobTest.pickVideoWithoutPath(chat);
        // A picked video with no readable path is refused with a dialog.
        assertTrue(dialogTexts().contains("The video could not be read"));

        // Every message with file type "2" is tapped, and the first activity started must open a
        // PDF.
        for (int i = 0; i < list.getCount(); i++)
            if ("2".equals(((Message) list.getAdapter().getItem(i)).getMessageFileType()))
                list.getAdapter().getView(i, null, list).findViewById(R.id.sent_fle).performClick();
        assertEquals("application/pdf", shadowOf(chat).getNextStartedActivity().getType());
        chat.onBackPressed();
    }
}
