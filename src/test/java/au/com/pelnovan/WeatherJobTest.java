/*
 * Tests the trip's Weather tab: adding a city through the city search, deleting it only after the
 * user confirms, keeping stored cards when their refresh fails or returns something other than
 * JSON, and the drawer's weather box fed from the device's location. openWeather opens the "Paris
 * & Provence" trip and switches to the tab. pickCity goes through the search screen and hands its
 * result back by hand, and addCity also waits for the new card. Failures are queued with
 * postToStandIn before the visit or pick that triggers the matching request.
 */
package au.com.pelnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import au.com.pelnovan.activities.CitySearchActivity;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.db.MyDBHelper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class WeatherJobTest extends AppTest {

    HomeActivity openWeather() {
        HomeActivity home = openTrip(CLIENT, "Paris & Provence");
        tapText(home.findViewById(R.id.bottom_panel), "Weather");
        // Gives the tab time to load before the test acts on it.
        idleFor(500);
        return home;
    }

    /** The user taps +, types `query` in the city search and picks the first match; the system hands the result back. */
    static void addCity(HomeActivity home, String query, String card) {
        pickCity(home, query);
        // The result is handled asynchronously, so the test waits until a card with the given text
        // appears.
        idleUntil(card, () -> findText(home.findViewById(R.id.weather_forcast_recycler), card) != null);
    }

    /** The user taps +, types `query` in the city search and picks the first match; the system hands the result back. */
    static void pickCity(HomeActivity home, String query) {
        home.findViewById(R.id.add_btn).performClick();
        // The intent is read without removing it from the queue: receiveResult needs the very
        // intent that was started for result, and next then takes it.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        CitySearchActivity search = next(home, CitySearchActivity.class);
        ((EditText) search.findViewById(R.id.city_search_text)).setText(query);
        ListView list = search.findViewById(R.id.city_search_list);
        // The first row of the filtered list is picked, and the search screen finishes with its
        // result.
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the search's code
        // and data are passed to home here.
        shadowOf(home).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void aCityFoundInTheSearchGetsItsWeatherCard() {
        // Without this permission the app has no location, and the drawer's weather box stays
        // hidden, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.87);
        here.setLongitude(151.21);
        here.setTime(System.currentTimeMillis());
        // Gives the GPS provider a last known fix at -33.87, 151.21 with a current timestamp.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomeActivity home = openWeather();
        View root = home.getWindow().getDecorView();
        // The drawer's box: the weather of the device's place (the stand-in's Sydney).
        idleUntil("the drawer's weather", () -> home.findViewById(R.id.weather_section).getVisibility() == View.VISIBLE);
        assertEquals("Sydney, AU|Clear sky|24°C", String.join("|", texts(home.findViewById(R.id.weather_section))));
        // No city has been added yet, so the tab shows its empty text.
        assertTrue(texts(root).contains("No Weather Added"));
        addCity(home, "par", "Paris, FR");
        // The first three texts of the new card are its city, its condition with a "Now" line, and
        // its temperature.
        assertEquals("Paris, FR|Broken clouds  \nNow|18°C", String.join("|", texts(home.findViewById(R.id.weather_forcast_recycler)).subList(0, 3)));
    }

    @Test
    public void aCityIsDeletedOnlyWhenTheUserSaysSo() {
        HomeActivity home = openWeather();
        // Without a known place the drawer's weather box stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.weather_section).getVisibility());
        addCity(home, "lon", "London, GB");
        View cards = home.findViewById(R.id.weather_forcast_recycler);
        cards.findViewById(R.id.img_close_btn).performClick();
        // Cancelling the confirmation leaves the card in place.
        tapInDialog("Cancel");
        assertNotNull(findText(cards, "London, GB"));
        cards.findViewById(R.id.img_close_btn).performClick();
        tapInDialog("Delete");
        assertTrue(texts(home.getWindow().getDecorView()).contains("No Weather Added"));
        // Confirming removes both the card and every stored weather row.
        assertTrue(DBWrapper.getWeatherJsonData().isEmpty());
    }

    @Test
    public void storedCardsStayWhenTheirRefreshFails() throws Exception {
        HomeActivity home = openWeather();
        addCity(home, "tok", "Tokyo, JP");
        // The server no longer knows the stored city's id, so the refresh on the next visit fails.
        MyDBHelper.updateTableData("weather_jsondata_table", Collections.singletonMap("city_id", "0"), null);
        tapText(home.findViewById(R.id.bottom_panel), "Docs");
        // Leaving the tab and coming back makes it refresh the stored cards.
        tapText(home.findViewById(R.id.bottom_panel), "Weather");
        idleFor(3000);
        // The card keeps the stored temperature after its refresh fails.
        assertTrue(texts(home.findViewById(R.id.weather_forcast_recycler)).containsAll(Arrays.asList("Tokyo, JP", "16°C")));
    }

    @Test
    public void anAnswerThatIsNoJsonEndsTheWait() throws Exception {
        HomeActivity home = openWeather();
        addCity(home, "tok", "Tokyo, JP");
        // A proxy's page, not the weather, answers the refresh of the stored city on the next visit.
        postToStandIn(STANDIN + "failnext", "endpoint", "apiv2/api/weather", "match", "1850147", "body", "<html>Bad gateway</html>");
        tapText(home.findViewById(R.id.bottom_panel), "Docs");
        tapText(home.findViewById(R.id.bottom_panel), "Weather");
        // Waits until no dialog holds the loading spinner, so a parse failure must still end the
        // wait.
        idleUntil("the spinner to go", () -> dialogWith(R.id.core_hud_spinner) == null);
        assertTrue(texts(home.findViewById(R.id.weather_forcast_recycler)).contains("Tokyo, JP"));
    }

    @Test
    public void aCityAnsweredWithNoJsonEndsTheWait() throws Exception {
        HomeActivity home = openWeather();
        // A proxy's page, not the weather, answers the adding of London.
        postToStandIn(STANDIN + "failnext", "endpoint", "apiv2/api/weather", "match", "London", "body", "<html>Bad gateway</html>");
        pickCity(home, "lon");
        idleUntil("the spinner to go", () -> dialogWith(R.id.core_hud_spinner) == null);
        // A failed add shows no card and leaves the empty text in place.
        assertTrue(texts(home.getWindow().getDecorView()).contains("No Weather Added"));
    }
}
