/*
 * Sets up each Robolectric test as a new install on a small xhdpi screen with a paused main
 * looper. It gives subclasses steps that act as the user: start the app, log in, open trips and
 * side menus, tap texts, swipe. Under all of them sit the looper helpers. idleUntil mixes looper
 * time with real sleeps so HTTP answers and background threads can arrive, and every wait fails
 * after a time limit instead of hanging. After each test the looper is drained, and other helpers
 * read or post to the test backend.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.Manifest;

import au.com.pelnovan.activities.HelpScreenActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.activities.SplashScreenActivity;
import au.com.pelnovan.activities.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the app's Robolectric tests: a fresh install each test (no database, no preferences), the
 * backend stand-in answering on this machine, and helpers that play the looper, the system and the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    /**
     * The client that openTripMenu logs in; syncedHome and loginAs callers use PASSWORD with it.
     */
    public static final String CLIENT = "olivia@example.com";
    public static final String PASSWORD = "Travel@123";

    protected Application app;

    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        DBWrapper.destroy(); // a new process: no database handle kept from an earlier test
        // Removes the app's database folder so each test starts with no database. A missing folder
        // is fine, since listFiles then returns null.
        deleteTree(new File("/data/data/com.au.temoratravel/databases"));
    }

    /**
     * Depth first: children go before their folder, because a non-empty folder cannot be deleted.
     * Failed deletes are ignored.
     */
    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /**
     * Lets the work a test started in the background (syncs, downloads, their answers) finish within that test:
     * idles the main looper until nothing new has arrived for half a second (at most 10 s), so that no late
     * answer lands in the next test.
     */
    @After
    public void drainBackgroundWork() throws InterruptedException {
        // Example: if work arrives at 0.3 s and again at 0.6 s, each idle resets the quiet mark,
        // so the loop ends near 1.1 s. With steady work it gives up at 10 s without failing the
        // test.
        long end = System.currentTimeMillis() + 10000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // The check comes after a real sleep, which gives background threads time to post
            // their answers.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // With the looper paused nothing runs until a test calls this, and it runs only what is
        // due at the current looper time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts run). */
    public static void idleFor(long millis) {
        // Advances the looper's clock: a post delayed 300 ms runs under idleFor(300) but not under
        // idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper, with real time passing for background work and HTTP answers, until done. */
    public static void idleUntil(String what, BooleanSupplier done) {
        // The 30 s limit is real time. Each round advances the looper 100 ms and sleeps 20 ms, so
        // there are at most about 1500 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idleFor(100);
            // done is checked after idling, so work posted during the round counts; a condition
            // already true returns after one round.
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The activity `from` started, checked for its class and built as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is taken once. awaitNext only peeks, leaving the intent for this call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives create, start, post-create, resume and visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles until `from` starts an activity, then builds it. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
        idleUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** The user starts the app from the launcher, storage access already granted; returns the screen the splash opens. */
    public Activity startApp() {
        // Granted before the splash is built, so permission checks made while it starts see them
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the splash to move on", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        try {
            // The splash may open different screens, so the class is read from the intent. A class
            // that cannot be loaded fails the test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A client starts the app (on a fresh install through the help screen) and logs in; returns the home screen. */
    public HomeActivity loginAs(String email, String password) {
        Activity first = startApp();
        // On a fresh install the first screen may be the help screen; skipping it must lead to
        // login, or next fails.
        if (first instanceof HelpScreenActivity) {
            first.findViewById(R.id.help_skip).performClick();
            first = next(first, LoginActivity.class);
        }
        LoginActivity login = (LoginActivity) first;
        // Tapped before the fields are filled, to show the login card. Unlike submitLogin, this
        // taps it without checking its visibility.
        login.findViewById(R.id.login_button_dummy).performClick();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Waits in real time for the login answer and fails after 30 s if no home screen starts.
        return awaitNext(login, HomeActivity.class);
    }

    /** Every text shown under `root`, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        // A view that is not visible is skipped with all its children, even children that are
        // themselves visible.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Texts are trimmed and blank ones dropped, so "  Paris " is listed as "Paris".
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws `root` into target/screens/NAME.png (needs @GraphicsMode(NATIVE) to show anything). */
    public static File screenshot(View root, String name) throws Exception {
        // A view that was never laid out has size 0, which createBitmap rejects; the 1x1 minimum
        // gives a blank image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory; an existing file with the same
        // name is overwritten.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Posts form fields (name, value, ...) to the stand-in as another party would (e.g. the company); returns the answer. */
    public static String postToStandIn(String url, String... fields) throws IOException {
        StringBuilder body = new StringBuilder();
        // Fields are taken in pairs: ("a", "1", "b", "x y") gives "a=1&b=x+y". An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // For status 400 or above the body is read from the error stream, so a refusal's text is
        // returned rather than thrown.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A file the running stand-in writes (mail.log, devices.log): its run folder holds the trust store the tests use. */
    public static File standInFile(String name) {
        // Relies on the javax.net.ssl.trustStore property naming a file in the backend's run
        // folder. If the property is unset, new File(null) throws NullPointerException.
        return new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), name);
    }

    /** The user starts the app and (on a fresh install, skipping the help screen) reaches the login screen. */
    public LoginActivity openLogin() {
        Activity first = startApp();
        if (first instanceof HelpScreenActivity) {
            first.findViewById(R.id.help_skip).performClick();
            first = next(first, LoginActivity.class);
        }
        return (LoginActivity) first;
    }

    /** On the login screen: shows the login card, types the email and password and taps login. */
    public static void submitLogin(Activity login, String email, String password) {
        // The dummy button is tapped only when visible, so this works again on a screen whose
        // login card already shows.
        if (login.findViewById(R.id.login_button_dummy).getVisibility() == View.VISIBLE)
            login.findViewById(R.id.login_button_dummy).performClick();
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        // Returns right after the tap; the caller idles for the answer.
        login.findViewById(R.id.login_button).performClick();
    }

    /** Every text in the dialogs on show (popups, messages), oldest first. */
    public static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Filtered by isShowing, so dialogs already closed are skipped.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing()) out.addAll(texts(d.getWindow().getDecorView()));
        return out;
    }

    /** The shown view under `root` whose text is `text`, or null. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches the whole trimmed text exactly, so "Past" does not find "Past trips". The first
        // match in layout order wins.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The user taps the text `text` shown under `root` (the tap lands on its nearest clickable parent). */
    public static void tapText(View root, String text) {
        View v = findText(root, text);
        if (v == null) fail("no '" + text + "' in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // Idles once so work the click posts runs before the test reads the screen.
        idle();
    }

    /** The user taps the text `text` in the newest dialog on show that has it. */
    public static void tapInDialog(String text) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Searched newest first, so when two dialogs show the text, the one on top gets the tap.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && findText(shown.get(i).getWindow().getDecorView(), text) != null) {
                tapText(shown.get(i).getWindow().getDecorView(), text);
                return;
            }
        fail("no dialog shows '" + text + "': " + dialogTexts());
    }

    /** The fragment the home screen shows. */
    public static androidx.fragment.app.Fragment shownFragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container_for_fragment);
    }

    /** Olivia logs in, closes the countdown, opens `trip` from the `tab` list (Upcoming or Past) and picks `entry` in the trip's side menu. */
    public HomeActivity openTripMenu(String tab, String trip, String entry) {
        // Logs in the default client, waits for the sync and closes its countdown before touching
        // the tabs.
        HomeActivity home = syncedHome(CLIENT);
        tapText(home.getWindow().getDecorView(), tab);
        openTripOn(home, trip);
        openSideMenu(home, entry);
        return home;
    }

    /** Inside a trip (its Docs tab) the user opens the side menu and picks `entry`. */
    public static void openSideMenu(HomeActivity home, String entry) {
        // Gives posts delayed up to 500 ms a chance to run before the menu button is pressed and
        // again after the pick.
        idleFor(500);
        home.findViewById(R.id.document_toolbar_nav).performClick();
        // The drawer slides in by animation; settle runs it so the menu list is visible to
        // findText.
        settle(home);
        tapText(home.findViewById(R.id.side_menu_recycler), entry);
        idleFor(500);
    }

    /** Lets view animations run (the drawer's slide, a pull-to-refresh spinner): time passes and the window is drawn, step by step. */
    public static void settle(Activity activity) {
        // An 8x8 canvas is enough, because drawing is only there to drive animations, not to
        // capture pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms cover one second of looper time.
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The user's finger slides over `view` from (x1, y1) to (x2, y2), in the view's own coordinates. */
    public static void swipe(View view, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        // All events share down time t: ten moves 20 ms apart, then the up at 220 ms. A swipe from
        // (0, 100) to (300, 100) moves through x = 30, 60, and so on up to 300.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** The dialog on show that holds the view `id`, or null. */
    public static android.app.Dialog dialogWith(int id) {
        // Oldest first: the first showing dialog that contains the id is returned.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    /** The last mail the running stand-in recorded for `address` (one JSON line of mail.log), or null. */
    public static String mailTo(String address) throws IOException {
        String found = null;
        // Reads the whole log each time and keeps the last matching line, so the newest mail wins.
        // A missing log throws IOException. The match needs the "to" field written exactly as
        // "to":"address", with no spaces.
        for (String line : java.nio.file.Files.readAllLines(standInFile("mail.log").toPath()))
            if (line.contains("\"to\":\"" + address + "\"")) found = line;
        return found;
    }

    /** Where a test plays the company's office on the stand-in (its /standin/ calls). */
    public static final String STANDIN = "https://backend.example/standin/";

    /** `email` logs in, waits for the sync and closes the countdown it ends with, then opens `trip`: its Docs tab, once its files are in. */
    public HomeActivity openTrip(String email, String trip) {
        // No tab is chosen first, so the trip must be in the list shown once the countdown closes.
        HomeActivity home = syncedHome(email);
        openTripOn(home, trip);
        return home;
    }

    /** On the trip list the user taps `trip`; returns once its Docs tab shows with no sync dialog left. */
    static void openTripOn(HomeActivity home, String trip) {
        View root = home.getWindow().getDecorView();
        // The trip list fills after the sync, so this waits for the name to appear before tapping
        // it.
        idleUntil(trip, () -> findText(root, trip) != null);
        tapText(root, trip);
        // Done only when the Docs fragment is shown and no dialog offers Cancel, taken here as the
        // sync dialog being gone.
        idleUntil("the trip's Docs tab", () -> shownFragment(home) instanceof au.com.pelnovan.fragments.DocumentContainerFragment
                && !dialogTexts().contains("Cancel"));
    }

    /** `email` logs in, waits for the first sync and closes the countdown it ends with: the home screen, ready for the user. */
    public HomeActivity syncedHome(String email) {
        HomeActivity home = loginAs(email, PASSWORD);
        // The countdown dialog appears when the first sync ends, so its presence marks the sync as
        // finished.
        idleUntil("the countdown after the sync", () -> dialogWith(R.id.close_countdown) != null);
        // Clicked directly by id, since the close view is found by id and not by text.
        dialogWith(R.id.close_countdown).findViewById(R.id.close_countdown).performClick();
        idle();
        return home;
    }
}
