/*
 * Runs the app from its launcher entry the way a device would, records each screen as it appears,
 * and stops once the app waits for the user. launcherActivity reads the manifest to find the entry
 * activity. The polling loop in start then reacts to whichever comes first: a new dialog, a new
 * permission request, or a newly started activity. Every reaction captures a numbered screenshot
 * through show and resets the quiet counters. The loop ends only after at least 30 idle ticks and
 * 2 seconds in a row without a reaction.
 */
package au.com.pelnovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The README's start command: starts the app from the launcher activity of the manifest's
 * MAIN/LAUNCHER filter (MainApplication created by Robolectric as Android does), answers the
 * permission flow (the app's explanation and the system's prompt: allowed), saves each screen that
 * opens as target/screens/N-NAME.png, prints its texts, and stops at the first screen that stays
 * waiting for the user.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, launcherActivity());
        // open builds the activity from the intent's component class and takes it through setup,
        // which runs create, start and resume.
        Activity screen = open(launch);
        int shot = show(screen.getWindow().getDecorView(), 1, screen);
        Dialog dialog = null;
        PermissionsRequest asked = null;
        long quietSince = System.currentTimeMillis();
        // Both limits must pass before the loop ends: at least 30 ticks and 2000 ms of wall-clock
        // time without a reaction. Any reaction sets quietTicks to -1, which becomes 0 after the
        // increment, and restarts the clock.
        for (int quietTicks = 0; quietTicks < 30 || System.currentTimeMillis() - quietSince < 2000; quietTicks++) {
            idleFor(200);
            Thread.sleep(20);
            Dialog d = ShadowDialog.getLatestDialog();
            PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            Intent next = shadowOf(screen).peekNextStartedActivity();
            // Comparing against the last dialog handled keeps one dialog from being captured and
            // answered twice.
            if (d != null && d != dialog && d.isShowing()) {
                dialog = d;
                shot = show(d.getWindow().getDecorView(), shot + 1, screen);
                // The permission explanation (PermissionDialog): go on to the system's prompt.
                View allow = d.findViewById(R.id.yes_button);
                if (allow != null) allow.performClick();
            } else if (request != null && request != asked) {
                asked = request;
                // The permission prompt also leaves a started intent with no component. It is
                // taken off the queue so the next tick does not try to open it as a screen, which
                // would fail in open.
                if (next != null && next.getComponent() == null) shadowOf(screen).getNextStartedActivity();
                System.out.println("System prompt " + Arrays.toString(request.requestedPermissions) + ": allowed");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array holds only zeros, which is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as allowed.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            } else if (next != null) {
                // Following the started activity replaces screen, so later dialogs and requests
                // are watched on the new one.
                screen = open(shadowOf(screen).getNextStartedActivity());
                shot = show(screen.getWindow().getDecorView(), shot + 1, screen);
            } else {
                // Nothing new this tick, so the quiet counters keep running.
                continue;
            }
            quietTicks = -1;
            quietSince = System.currentTimeMillis();
        }
        System.out.println("Waiting for the user: " + screen.getClass().getSimpleName());
    }

    /** The activity whose intent filter has action MAIN and category LAUNCHER. */
    static String launcherActivity() throws Exception {
        // getElementsByTagName searches the whole document, so filters under any activity are
        // examined in document order.
        NodeList filters = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            Element filter = (Element) filters.item(i);
            if (has(filter, "action", Intent.ACTION_MAIN) && has(filter, "category", Intent.CATEGORY_LAUNCHER)) {
                // The filter's parent element is the declaring component, and its android:name is
                // returned exactly as written.
                return ((Element) filter.getParentNode()).getAttribute("android:name");
            }
        }
        // Without a launcher entry there is nothing to start, so the run fails at once.
        throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    }

    private static boolean has(Element filter, String tag, String name) {
        // Looks through all descendants with the given tag, so any one matching action or category
        // is enough.
        NodeList items = filter.getElementsByTagName(tag);
        for (int i = 0; i < items.getLength(); i++) {
            if (name.equals(((Element) items.item(i)).getAttribute("android:name"))) return true;
        }
        return false;
    }

    private static Activity open(Intent intent) throws Exception {
        // Requires an explicit component; an intent without one would fail on getComponent.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static int show(View root, int n, Activity on) throws Exception {
        idleFor(100);
        // Names a screen "3-LoginActivity" or, for a dialog shown over that activity,
        // "3-LoginActivity-dialog".
        String name = n + "-" + on.getClass().getSimpleName() + (root == on.getWindow().getDecorView() ? "" : "-dialog");
        System.out.println("Screen " + screenshot(root, name) + ": " + texts(root));
        // Returns the number it was given, so the caller's counter always holds the last shot's
        // number.
        return n;
    }
}
