/*
 * Tests of the currency converter on the trip's Currency tab. Shared helpers open the tab, toggle
 * currencies through the add tile and save them, type an amount, and read back each tile's texts
 * and any shown tutorial step. The tests cover the first-use tutorial and conversion from the
 * default or a picked base currency. They also check that an unknown stored base leads to one
 * fetch of rates and one of details, not a loop, and that amounts are formatted. Expected tiles
 * follow from the rates named in the first test's comment.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.activities.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CurrencyJobTest extends AppTest {

    HomeActivity openCurrency() {
        HomeActivity home = openTrip(CLIENT, "Paris & Provence");
        tapText(home.findViewById(R.id.bottom_panel), "Currency");
        idleFor(500);
        return home;
    }

    /** The user taps the grid's add tile, toggles `codes` in the list and saves. */
    static void choose(HomeActivity home, String... codes) {
        // The add tile is found by its exact two-line label.
        tapText(home.findViewById(R.id.currency_recycler), "+\nAdd Currency");
        idleFor(500);
        // Each tap toggles a code, so choosing a code that is already selected would remove it.
        for (String code : codes) tapText(home.findViewById(R.id.recycler_view), code);
        home.findViewById(R.id.save_selection).performClick();
        idleFor(500);
    }

    static void type(HomeActivity home, String amount) {
        ((EditText) home.findViewById(R.id.currency_edit)).setText(amount);
        idleFor(100);
    }

    /** The grid's tiles as shown (code, name, symbol, whole part, decimals), the add tile last. */
    static List<String> tiles(HomeActivity home) {
        RecyclerView grid = home.findViewById(R.id.currency_recycler);
        List<String> out = new ArrayList<>();
        // Reads only the grid's current children, so tiles scrolled out of view are missed.
        for (int i = 0; i < grid.getChildCount(); i++) out.add(String.join(" ", texts(grid.getChildAt(i))));
        return out;
    }

    /** The texts of the tutorial steps on show. */
    static List<String> tutorial() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.element) != null) out.addAll(texts(d.getWindow().getDecorView()));
        return out;
    }

    @Test
    public void anAmountIsConvertedIntoTheChosenCurrencies() {
        HomeActivity home = openCurrency();
        // The window's frame is drawn (the system's part): the first-use tutorial comes, one step at a time.
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idle();
        // Each step must show alone, and a tap on it moves on to the next one.
        for (String step : new String[]{"Choose base country", "Enter currency amount", "Tap to add more country currency for conversion"}) {
            assertEquals(Collections.singletonList(step), tutorial());
            dialogWith(R.id.element).findViewById(R.id.element).performClick();
            idle();
        }
        assertEquals(Collections.emptyList(), tutorial());
        choose(home, "USD", "JPY");
        // With AUD as the base, 100 AUD gives 100 / 1.52 = 65.789, shown as 65 .79 USD, and 100 ×
        // 149.5 / 1.52 = 9835.526, shown as 9835 .53 JPY.
        type(home, "100");
        // The stand-in's rates: USD 1.0, AUD 1.52, JPY 149.5.
        assertEquals(Arrays.asList("USD US Dollar $ 65 .79", "AUD Australian Dollar A$ 100 .00",
                "JPY Japanese Yen ¥ 9835 .53", "+\nAdd Currency"), tiles(home));
    }

    @Test
    public void theGridConvertsFromThePickedBaseCurrency() {
        HomeActivity home = openCurrency();
        choose(home, "USD", "JPY");
        // The anchor opens the base picker, and choosing USD there makes 100 USD read as 152 .00
        // AUD and 14950 .00 JPY.
        home.findViewById(R.id.currency_anchor).performClick();
        idle();
        tapInDialog("USD");
        type(home, "100");
        assertEquals("USD", ((android.widget.TextView) home.findViewById(R.id.from_country_currency_name)).getText().toString());
        assertEquals(Arrays.asList("USD US Dollar $ 100 .00", "AUD Australian Dollar A$ 152 .00",
                "JPY Japanese Yen ¥ 14950 .00", "+\nAdd Currency"), tiles(home));
    }

    /** How many currency lists the stand-in has served. */
    static long fetches() throws Exception {
        // The trailing space keeps the match to the /fetchcurrency path itself in each log line.
        return java.nio.file.Files.readAllLines(standInFile("standin.log").toPath()).stream().filter(l -> l.contains("/fetchcurrency ")).count();
    }

    @Test
    public void aBaseCurrencyTheServerDoesNotListIsFetchedOnce() throws Exception {
        HomeActivity home = openTrip(CLIENT, "Paris & Provence");
        // The stored base currency is one the database lacks and the server does not list.
        au.com.pelnovan.session.SessionManager.setLastBaseCurrencyCode("XXX");
        // Counting from the log's current length ignores fetches made earlier in the run.
        long before = fetches();
        tapText(home.findViewById(R.id.bottom_panel), "Currency");
        // Idles for 3 seconds in small steps, so a fetch that kept repeating would pile up in the
        // log.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idleFor(100);
            Thread.sleep(20);
        }
        // The rates and then the details: one fetch of each, not repeated without end.
        assertEquals(2, fetches() - before);
        // No progress spinner may be left open after the failed lookup.
        assertEquals(null, dialogWith(R.id.core_hud_spinner));
        // With no base currency there is nothing to pick from: the tap opens nothing.
        home.findViewById(R.id.currency_anchor).performClick();
        idle();
        assertEquals(null, dialogWith(R.id.core_currency_picker_list));
    }

    @Test
    public void amountsShowTwoDecimalsAndNoExponent() {
        HomeActivity home = openCurrency();
        // A lone "." is read as zero, shown as 0 .00.
        type(home, ".");
        assertEquals("AUD Australian Dollar A$ 0 .00", tiles(home).get(0));
        type(home, "12.25");
        assertEquals("AUD Australian Dollar A$ 12 .25", tiles(home).get(0));
        // A large whole amount is printed in full with two decimals.
        type(home, "20000000");
        assertEquals("AUD Australian Dollar A$ 20000000 .00", tiles(home).get(0));
    }
}
