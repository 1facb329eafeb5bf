/*
 * Exercises a trip's Message tab: sending text and photos, company replies arriving through
 * SyncService, links in bubbles, resending after a failure, and the order messages are stored in.
 * Each chat test first calls openMessages, which sets the home and list fields the helpers read.
 * The backend's own copy of the chat is read back through postToStandIn to confirm what the
 * company got. Texts are compared after EmojiHandler.decodeJava. A new message shows at once with
 * message id "0" until the server's id arrives, which is what most waits poll for.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.MessageListAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.fragments.MessageFragment;
import au.com.pelnovan.listitem.Message;
import au.com.pelnovan.service.SyncService;
import au.com.pelnovan.utils.EmojiHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class MessagesJobTest extends AppTest {

    /**
     * Set by openMessages and read by the helpers; null before it runs.
     */
    HomeActivity home;
    ListView list;

    /** Olivia logs in, waits for the sync, opens her Paris trip and its Message tab. */
    void openMessages() {
        home = openTrip(CLIENT, "Paris & Provence");
        View root = home.getWindow().getDecorView();
        tapText(root, "Message");
        list = home.findViewById(R.id.message_list_view);
        // The tab shows before its list is filled, so the wait covers both.
        idleUntil("the conversation", () -> shownFragment(home) instanceof MessageFragment && list.getCount() > 0);
    }

    void send(String text) {
        ((TextView) home.findViewById(R.id.message)).setText(text);
        home.findViewById(R.id.send).performClick();
        // idle runs the UI work the tap queued; callers still wait separately for the server's
        // answer.
        idle();
    }

    /** The texts the list shows in its last row. */
    List<String> lastRow() {
        // Asks the adapter for a fresh view of the last item instead of an on-screen child, so the
        // check sees current data even when that row is scrolled off.
        return texts(list.getAdapter().getView(list.getCount() - 1, null, list));
    }

    static Message last(ListView list) {
        return (Message) list.getAdapter().getItem(list.getCount() - 1);
    }

    /** Whether the stand-in's copy of Olivia's chat (as the company reads it) has a message whose `key` reads `value`. */
    static boolean holds(String key, String value) throws Exception {
        // Fetches the whole chat from timestamp 0 on each call, so every message so far is
        // searched.
        JSONArray chat = new JSONObject(postToStandIn("https://backend.example/api/index.php/apiv2/users/fetchchatlist",
                "companyid", "126", "userid", "501", "timestamp", "0")).getJSONArray("result");
        for (int i = 0; i < chat.length(); i++)
            if (value.equals(EmojiHandler.decodeJava(chat.getJSONObject(i).getString(key)))) return true;
        return false;
    }

    /** The user taps attach, then the gallery, and the gallery answers with a new 640x480 photo (or, if cancelled, nothing). */
    static void pickFromGallery(Activity screen, boolean cancel) throws Exception {
        screen.findViewById(R.id.add_file).performClick();
        tapInDialog("Choose from gallery");
        // The attach dialog starts a pick for result; the test plays the gallery by answering that
        // same intent.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        if (cancel) {
            shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 640x480 JPEG is encoded so the app has image bytes it can decode.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // The content URI is new on each call, and the shadow resolver serves the JPEG bytes for
        // it.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aClientSendsAMessageToTheCompany() throws Exception {
        openMessages();
        int before = list.getCount();
        send("   ");
        // A text of spaces adds no row and raises no toast.
        assertEquals("a blank message sends nothing", before, list.getCount());
        assertNull(ShadowToast.getLatestToast());

        String text = "Is breakfast included? " + System.nanoTime();
        send(text);
        assertTrue("shown at once", lastRow().contains(text));
        // A just-sent message has id "0" until the server answers; the wait ends once it has
        // another id.
        idleUntil("the server's id", () -> !"0".equals(last(list).getMessageId()));
        // Once delivered, the row's texts include the mark D.
        assertTrue("delivered", lastRow().contains("D"));
        assertTrue("the company has it", holds("content", text));

        // Two messages sent before the first answer: each keeps the id the company gave it.
        String first = "Table for two? " + System.nanoTime(), second = "At eight? " + System.nanoTime();
        ((TextView) home.findViewById(R.id.message)).setText(first);
        // The first is sent without idling, so the second goes out before the first's answer comes
        // back.
        home.findViewById(R.id.send).performClick();
        send(second);
        // Both are read back from the database, so a reply matched to the wrong message would
        // leave one with the other's id.
        idleUntil("both ids", () -> !"0".equals(stored(first).getMessageId()) && !"0".equals(stored(second).getMessageId()));
        // Each stored id must equal the messageid the backend lists for the same text.
        assertEquals(idAt("content", first), stored(first).getMessageId());
        assertEquals(idAt("content", second), stored(second).getMessageId());
    }

    /** The stored message of Olivia's Paris trip that reads `text`. */
    static Message stored(String text) {
        // Searches only trip 101's stored messages; the result is null when no decoded text
        // matches.
        for (Message m : DBWrapper.getAllMessages("101"))
            if (text.equals(EmojiHandler.decodeJava(m.getMessageContent()))) return m;
        return null;
    }

    /** The id of the message in the stand-in's copy of Olivia's chat whose `key` reads `value`. */
    static String idAt(String key, String value) throws Exception {
        JSONArray chat = new JSONObject(postToStandIn("https://backend.example/api/index.php/apiv2/users/fetchchatlist",
                "companyid", "126", "userid", "501", "timestamp", "0")).getJSONArray("result");
        for (int i = 0; i < chat.length(); i++)
            if (value.equals(EmojiHandler.decodeJava(chat.getJSONObject(i).getString(key)))) return chat.getJSONObject(i).getString("messageid");
        return null;
    }

    @Test
    public void theCompanysReplyShowsInTheOpenChat() throws Exception {
        openMessages();
        String text = "Your room is ready " + System.nanoTime();
        // Posts a message from the admin side of the chat service and keeps the messageid it
        // answers with.
        String id = new JSONObject(postToStandIn("https://chat-service.example/api/index.php/admin/messages/sendmessage",
                "adminid", "900", "companyid", "126", "clientid", "501", "messagecontent", text)).getJSONObject("result").getString("messageid");
        // The system runs the service the home screen asked for; its first fetch alone brings the reply.
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        try {
            idleUntil("the service's fetch", () -> DBWrapper.doesMessageExists(id));
        } finally {
            // The service is destroyed even when the wait times out, so it does not keep running
            // into other tests.
            service.destroy();
        }
        idleUntil("the reply in the chat", () -> lastRow().contains(text));
    }

    @Test
    public void messagesOfTheSameSecondKeepTheirStoredOrder() {
        // Works on the database directly, with no activity opened.
        DBWrapper.init(app);
        for (String content : new String[]{"Which gate?", "And which terminal?", "Gate B4, terminal 1.", "See you in Tokyo."}) {
            // All four share one time string, so their order comes only from the order of
            // insertion.
            Message m = taken("client", content, "1");
            m.setTripId(content.contains("Tokyo") ? "102" : "101");
            if (content.contains("Tokyo")) m.setMessageLocalId("77"); // kept from the device
            DBWrapper.insertNewMessage(m);
        }
        List<Message> stored = DBWrapper.getAllMessages("101");
        // Trip 101 gets three of the four in insertion order, so the first sits at 0 and the third
        // typed at 2.
        assertEquals("Which gate?", stored.get(0).getMessageContent());
        assertEquals("Gate B4, terminal 1.", stored.get(2).getMessageContent());
        assertEquals("only this trip's messages", 3, stored.size());
        // The local id set before insertion is kept on the stored message.
        assertEquals("77", DBWrapper.getAllMessages("102").get(0).getMessageLocalId());
    }

    /** A message of `sender` ("client" or "admin") that the server took and marks delivered ("1") or not ("0"). */
    static Message taken(String sender, String content, String delivered) {
        Message m = new Message();
        // The content doubles as the message id, so each message made here has its own id and
        // never "0".
        m.setMessageId(content);
        m.setTripId("101");
        m.setMessageContent(content);
        // A fixed time string, so every message built here falls in the same second.
        m.setMessageTime("2026-03-04 05:06:07");
        m.setMessageSender(sender);
        m.setMessageIsFile("0");
        m.setMessageFileType("0");
        m.setMessageFileName("");
        m.setMessageAdminName("");
        m.setIsChanged("1");
        m.setIsReadStatus("0");
        m.setDeliveryStatus(delivered);
        m.setLocalReadStatus("1");
        m.setS3Url("");
        m.setS3ThumbUrl("");
        return m;
    }

    /** The user taps the link in the text of `row`'s bubble (`id`); returns the page that opens, or null. */
    static Uri tapLink(Activity screen, View row, int id) {
        TextView text = row.findViewById(id);
        // Clears earlier starts so the intent read below is the one this tap fires.
        shadowOf(screen).clearNextStartedActivities();
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        return opened == null ? null : opened.getData();
    }

    @Test
    public void aLinkInAMessageOpensAndAReusedRowShowsOnlyItsOwnMark() throws Exception {
        openMessages();
        send("Our hotel: www.example.com/paris");
        idleUntil("the server's id", () -> !"0".equals(last(list).getMessageId()));
        // A link typed without a scheme opens as http.
        assertEquals(Uri.parse("http://www.example.com/paris"), tapLink(home, list.getAdapter().getView(list.getCount() - 1, null, list), R.id.sent_message));
        // A bubble that is only a link in capitals is no link found: a tap opens nothing.
        send("HTTPS://EXAMPLE.COM/PARIS");
        idleUntil("the server's id", () -> !"0".equals(last(list).getMessageId()));
        // Clicking the bubble itself must start nothing.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.sent_blob).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A row that showed a delivered mark, reused for a message not marked delivered, shows none.
        MessageListAdapter adapter = new MessageListAdapter(home, new ArrayList<>(List.of(taken("client", "Seen?", "1"), taken("client", "Not yet", "0"))));
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delivery_status_indicator).getVisibility());
        // Rebinding must hide the indicator the previous message had shown.
        assertEquals(View.GONE, adapter.getView(1, row, list).findViewById(R.id.delivery_status_indicator).getVisibility());
    }

    @Test
    public void aFailedSendIsResent() throws Exception {
        openMessages();
        String token = String.valueOf(System.nanoTime());
        String text = "Café ☕ for two at 8? " + token;
        // failnext matches this run's token in the send, so only this message fails.
        postToStandIn("https://backend.example/standin/failnext", "endpoint", "apiv2/users/sendmessage", "match", token);
        send(text);
        // The failed message's row offers Resend.
        idleUntil("the send to fail", () -> lastRow().contains("Resend"));
        assertTrue(!holds("content", text));

        // Resend is tapped in the last on-screen child, which holds the failed message.
        tapText(list.getChildAt(list.getChildCount() - 1), "Resend");
        idleUntil("the resend", () -> !lastRow().contains("Resend") && lastRow().contains("D"));
        // The accented and emoji characters must reach the company unchanged after decoding.
        assertTrue("the company has it as typed", holds("content", text));
    }

    @Test
    public void aClientSendsAPhotoFromTheGallery() throws Exception {
        openMessages();
        int before = list.getCount();
        pickFromGallery(home, false);
        // Waits for a new last item that is a file message, not just any new row.
        idleUntil("the photo in the chat", () -> list.getCount() > before && "1".equals(last(list).getMessageIsFile()));
        Message sent = last(list);
        assertEquals("1", sent.getMessageFileType());
        assertEquals(View.VISIBLE, list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.sent_image).getVisibility());
        // The backend's copy must hold the same s3url the app stored for the photo.
        assertTrue("the company has it", holds("s3url", sent.getS3Url()));

        // A video the app cannot read is refused with a message and leaves the last message
        // unchanged.
        pickVideoWithoutPath(home);
        assertTrue(dialogTexts().contains("The video could not be read"));
        assertEquals(sent, last(list));
    }

    /** The user picks a video from the gallery, whose file path the system does not give. */
    static void pickVideoWithoutPath(Activity screen) {
        screen.findViewById(R.id.add_file).performClick();
        tapInDialog("Choose from gallery");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // No stream is registered for this video URI, unlike the photo pick above.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/" + System.nanoTime())));
        idle();
    }
}
