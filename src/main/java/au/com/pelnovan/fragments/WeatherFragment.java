/*
 * Shows the user's saved cities as weather cards, each holding current conditions and a grid of
 * per-day forecasts. The cards are rebuilt from rows read through DBWrapper, and each row carries
 * Base64-encoded JSON. onStart draws the stored cards at once and, when online, asks the backend
 * again for each saved city, redrawing as each refreshed row is stored. Adding a city runs from
 * the + button to CitySearchActivity, then through onActivityResult into getWeatherForcastNew;
 * deleting runs from a card's close button through DataDeleteDialog into onYesClick. Forecast
 * replies are not drawn directly: they go to SyncManager.WeatherDataSyncClass for storage, and the
 * screen state is read back from the database afterwards.
 */
package au.com.pelnovan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.WeatherModel.NewWeatherModel;
import au.com.pelnovan.WeatherModel.WeatherForecastModel;
import au.com.pelnovan.WeatherModel.WeatherJsonModel;
import au.com.pelnovan.activities.CitySearchActivity;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.db.MyDBHelper;
import au.com.pelnovan.interfaces.OnKeyboardListener;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.sync.SyncManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.EmptyPlaceHolder;
import au.com.pelnovan.ui.dialog.DataDeleteDialog;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.InternetUtil;
import au.com.pelnovan.utils.MySingleton;
import au.com.pelnovan.utils.WeatherManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the app's sync, keyboard and yes/no dialog callbacks. The nested SyncListener
 * interface declared further down is a different type from the fully qualified one named here.
 */
public class WeatherFragment extends BottomFragment implements au.com.pelnovan.interfaces.SyncListener, OnKeyboardListener ,YesNoListener{
    private static String TAG = "AutocompletePlace";
    private HomeActivity baseActivity;
    private FrameLayout bannerContainer;

    private FrameLayout documentToolbar;
    private LinearLayout documentToolbarMenuContainer;
    private RobotoTextView documentToolbarHeading;
    private ImageView documentToolbarNav;
    private ImageView documentToolbarReload;
    private ImageView documentToolbarHome;
    private FrameLayout documentToolbarNotification;
    private ImageView documentToolbarUnreadIndicator;

    private WeatherManager weatherManager;

    private RobotoTextView tripName;
    private RobotoTextView tripDate;
    private ImageView tripImage;
    private Trip trip;

    private RobotoTextView weatherTemp;
    private RobotoTextView weatherCond;
    private RobotoTextView weatherLoc;
    private LinearLayout weatherBox;
    private EmptyPlaceHolder emptyPlaceHolder;
    /**
     * Holds one card per saved city; its layout manager is replaced each time the cards are
     * rebuilt.
     */
    RecyclerView weather_forcast_recycler;

    /**
     * Request code passed to startActivityForResult for CitySearchActivity; onActivityResult
     * ignores results carrying any other code.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    double doubleValue, doubleValue1;
    ImageView weatherIcon;

    private RobotoTextView app_version;


    private RecyclerView.LayoutManager layoutManager;


    /**
     * Progress overlay shared by every request in this screen. Each per-city response dismisses it
     * again, so with several cities it can be dismissed more than once.
     */
    private GenericProgressHud hud;
    private ImageView add_btn;
    /**
     * Taken from the host activity in onCreate; onStart registers this fragment on it.
     */
    private SyncManager syncManager = null;
    /**
     * Root view kept from onCreateView; initView looks up child views in it, so onCreateView must
     * have run before initView.
     */
    View view;
    /**
     * Stored city rows, reassigned from DBWrapper.getWeatherJsonData on start, after each stored
     * reply and after a delete, so later redraws read the latest copy.
     */
    List<WeatherJsonModel> weatherList = new ArrayList<>();
    /**
     * Scratch buffer for one city's day entries while parsing. It is cleared at the start of each
     * city, so each card receives its own copy rather than this list.
     */
    List<NewWeatherModel> listWeather = new ArrayList<>();
    List<List<NewWeatherModel>> listofweatherList = new ArrayList<>();
    DataDeleteDialog dataDeleteDialog;
    /**
     * Set by a card's close button to that card's city key and read by onYesClick once the user
     * confirms.
     */
    String cityToDelete = "";
    /**
     * One WeatherForecastModel per city. The card adapter holds this same list object, so clearing
     * it at the start of a rebuild also empties what the adapter sees.
     */
    ArrayList<WeatherForecastModel> listWeatherForcast = new ArrayList<>();

    int listPosition = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_weather, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here rather than in onCreate because the child views only exist after
        // onCreateView has inflated the layout. onStart, which comes later, relies on the fields
        // initView fills.
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trip = DBWrapper.getTrip(tripId);

        // The cast requires the host to be HomeActivity; the toolbar, sync manager, keyboard
        // listener and tablet check all come from it.
        baseActivity = (HomeActivity) getActivity();

        syncManager = baseActivity.getSyncManager();

        hud = new GenericProgressHud(baseActivity);

        // Created once per fragment instance, with this fragment as its YesNoListener so a confirm
        // reaches onYesClick.
        if (dataDeleteDialog == null) {
            dataDeleteDialog = new DataDeleteDialog(getActivity(), this);
        }


        // The guard skips setting up the Places SDK again when it is already initialized; the key
        // is read from string resources.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity(), getResources().getString(R.string.API_KEY));
        }


    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this screen resets the host toolbar and reattaches
        // this fragment as sync and keyboard listener.
        updateToolbar();
        syncManager.setSyncListener(this);
        baseActivity.setKeyboardListener(this);

        // Reloaded on each start so the cards match the stored rows.
        weatherList = DBWrapper.getWeatherJsonData();

        if (weatherList.size() > 0) {
            emptyPlaceHolder.setVisibility(View.GONE);
            weather_forcast_recycler.setVisibility(View.VISIBLE);
            // While online, the overlay stays up until the first refreshed city has been stored;
            // offline, it is dismissed right after drawing.
            hud.showProgress();

            if (InternetUtil.isConnected(getActivity())) {
                // The stored cards show at once, so they stay when every refresh fails.
                weatherForecastListNew(weatherList);
                // Sends one request per saved city. success fires once per city that stores, so
                // three saved cities can rebuild the cards up to three times. The callback ignores
                // its argument and redraws from weatherList, which onSynced reassigned just
                // before. The cast only works if DBWrapper returns an ArrayList.
                SyncWeatherListNew((ArrayList<WeatherJsonModel>) weatherList, new SyncListener() {
                    @Override
                    public void success(List<WeatherJsonModel> list) {
                        Log.e("Data Updated", "Success");

                        weatherForecastListNew(weatherList);
                        hud.dismissProgress();


                    }

                    @Override
                    public void failed() {
                        Log.e("Data Updated", "Failed");
                    }
                });
            } else {
                // Offline path: the stored cards are drawn as they are, and no refresh is
                // attempted.
                weatherForecastListNew(weatherList);
                hud.dismissProgress();
            }


        } else {
            // No saved cities, so the list is hidden and the placeholder tells the user how to add
            // one.
            emptyPlaceHolder.setVisibility(View.VISIBLE);
            emptyPlaceHolder.updatePlaceHolder(R.drawable.noweather, "No Weather Added", "Tap + to add Weather for the city you \nlike to see forecast.");
            weather_forcast_recycler.setVisibility(View.GONE);

            hud.dismissProgress();

        }


    }

    // method for toolbar update
    private void updateToolbar() {
        // Sets the host toolbar for this screen: menu navigation icon and default click handler,
        // home shown, email tab hidden, notifications shown, and the reload icon in the menu slot.
        baseActivity.preparePrimaryThemeToolbar();

        baseActivity.setHeaderText("WEATHER");
        baseActivity.setNavigationIcon(R.drawable.ic_icon_menubar);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        baseActivity.setToolbarHomeVisibility(true);
        baseActivity.setToolbarTabEmailVisibility(false);
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.changeNotificationVisibility(true);
    }


    private void initView() {
        emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);
        weather_forcast_recycler = view.findViewById(R.id.weather_forcast_recycler);
        add_btn = view.findViewById(R.id.add_btn);

        // The + button opens CitySearchActivity for a result. An exception while starting it is
        // only printed, and the screen stays as it was.
        add_btn.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(getActivity(), CitySearchActivity.class);
                startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Tints the + icon with theme colour 0 using SRC_IN, which keeps the icon's shape but
        // replaces its colours.
        add_btn.setColorFilter(ThemeSettings.getColor(getActivity(), 0), PorterDuff.Mode.SRC_IN);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // CitySearchActivity returns the city as string extras. Name, latitude, longitude
                // and id are passed on to the backend request.
                String cityName = data.getStringExtra("cityName");
                String countrycode = data.getStringExtra("countryCode");
                String latitude = data.getStringExtra("latitude");
                String longitude = data.getStringExtra("longitude");
                String cityId = data.getStringExtra("cityId");

                getWeatherForcastNew(cityName, latitude, longitude, cityId);


            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("er", status.getStatusMessage());
            }
        }
    }

    /**
     * Fetches a forecast for a Place picked through Places Autocomplete. It geocodes the place's
     * coordinates to a country code, queries the OpenWeatherMap forecast by "city,country code"
     * and hands the reply to WeatherDataSyncClass for storage. Once stored, it only switches
     * between placeholder and list by the stored row count; it does not rebuild the cards itself.
     */
    public void getWeatherForcast(Place place) {
        LatLng latLng = place.getLatLng();


        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

        try {
            // Asks for at most one address and uses only the first. An IOException from the
            // Geocoder jumps to the catch at the end, so no request is sent.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            Address obj = addresses.get(0);
            String CountryCode = obj.getCountryCode();
            String CountryName = obj.getCountryName();
            String city = place.getName();

            Log.e("City_CountryCod_Country", CountryCode + " " + city + " " + CountryName);

            // Uri.encode keeps spaces and commas in the city name from breaking the query, so "New
            // York" is sent as "New%20York"; the country code is appended as it is.
            String url = "https://api.openweathermap.org/data/2.5/forecast?q=" + Uri.encode(city) + "," + CountryCode + "&appid=YOUR_OPENWEATHERMAP_APP_ID";

            Log.e("WeatherApi", "" + url);

            hud.showProgress();

            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {

                        try {
                            JSONObject findJsonObject = new JSONObject(response);
                            new SyncManager.WeatherDataSyncClass(new SyncManager.InternalSyncListener() {
                                @Override
                                public void onSynced() {

                                    // Rereads the stored rows only after the sync class has
                                    // written the reply.
                                    weatherList = DBWrapper.getWeatherJsonData();

                                    if (weatherList.size() > 0) {

                                        emptyPlaceHolder.setVisibility(View.GONE);
                                        weather_forcast_recycler.setVisibility(View.VISIBLE);


                                    } else {
                                        emptyPlaceHolder.setVisibility(View.VISIBLE);
                                        emptyPlaceHolder.updatePlaceHolder(R.drawable.noweather, "No Weather Added", "Tap + to add Weather for the city you \nlike to see forecast.");
                                        weather_forcast_recycler.setVisibility(View.GONE);
                                    }

                                    hud.dismissProgress();
                                }

                                @Override
                                public void onError(Exception e) {
                                    hud.dismissProgress();
                                }
                            }).execute(findJsonObject);


                        } catch (JSONException e) {
                            // A reply that is not a JSON object is not stored; only the overlay is
                            // dismissed.
                            e.printStackTrace();
                            hud.dismissProgress();
                        }


                    },
                    error -> {
                        // Volley errors are only logged by type; the list keeps its previous
                        // state.
                        hud.dismissProgress();


                        if (error instanceof NetworkError || error instanceof NoConnectionError) {
                            Log.e("ErrrrorNetwork", "" + error);
                        } else if (error instanceof ServerError) {
                            Log.e("ErrrrorServer", "" + error);
                        } else if (error instanceof AuthFailureError) {
                            Log.e("ErrrrorAuthFail", "" + error);
                        } else if (error instanceof ParseError) {
                            Log.e("ErrrrorPrase", "" + error);
                        } else if (error instanceof TimeoutError) {
                            Log.e("ErrrrorTimeOut", "" + error);
                        }

                    }
            );

            MySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
            // 300000 ms (five minutes) initial timeout with zero retries, so a slow reply is
            // waited on once and never re-sent.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        } catch (IOException e) {
            e.printStackTrace();

        }


    }

    /**
     * Adds a city chosen in CitySearchActivity. It asks the app's backend by latitude, longitude,
     * name and city id, stores the reply through WeatherDataSyncClass, then rebuilds the cards
     * from the database. The overlay stays up from the request until the reply is stored or fails.
     */
    public void getWeatherForcastNew(String cityName, String latitude, String longitude, String cityId) {
        try {
            // Only the city name is URL-encoded; latitude, longitude and city id are inserted into
            // the query as received.
            String url = "https://api.travel-backend.example/api/index.php/apiv2/api/weather?type=getweatherbycity&lat=" + latitude + "&lon=" + longitude + "&city=" + Uri.encode(cityName) + "&cityid=" + cityId + "&platform=android";

            Log.e("WeatherApi", "" + url);

            hud.showProgress();
            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {
                        try {
                            JSONObject findJsonObject = new JSONObject(response);




                            new SyncManager.WeatherDataSyncClass(new SyncManager.InternalSyncListener() {
                                @Override
                                public void onSynced() {

                                    weatherList = DBWrapper.getWeatherJsonData();

                                    if (weatherList.size() > 0) {

                                        emptyPlaceHolder.setVisibility(View.GONE);
                                        weather_forcast_recycler.setVisibility(View.VISIBLE);
                                        // Unlike getWeatherForcast, this path rebuilds the cards,
                                        // so the new city appears as soon as its row is stored.
                                        weatherForecastListNew(weatherList);


                                    } else {
                                        emptyPlaceHolder.setVisibility(View.VISIBLE);
                                        emptyPlaceHolder.updatePlaceHolder(R.drawable.noweather, "No Weather Added", "Tap + to add Weather for the city you \nlike to see forecast.");
                                        weather_forcast_recycler.setVisibility(View.GONE);
                                    }

                                    hud.dismissProgress();
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Storing failed: the overlay is dismissed and the cards keep
                                    // their previous state.
                                    hud.dismissProgress();
                                }
                            }).execute(findJsonObject);



                        } catch (JSONException e) {
                            // The response could not be parsed as a JSON object, so nothing is
                            // stored.
                            e.printStackTrace();
                            hud.dismissProgress();
                        }


                    },
                    error -> {
                        // Network, server, auth, parse and timeout errors are told apart only for
                        // the log; in each case the user just sees the overlay close.
                        hud.dismissProgress();

                        if (error instanceof NetworkError || error instanceof NoConnectionError) {

                            Log.e("ErrrrorNetwork", "" + error);
                        } else if (error instanceof ServerError) {

                            Log.e("ErrrrorServer", "" + error);
                        } else if (error instanceof AuthFailureError) {

                            Log.e("ErrrrorAuthFail", "" + error);
                        } else if (error instanceof ParseError) {

                            Log.e("ErrrrorPrase", "" + error);
                        } else if (error instanceof TimeoutError) {

                            Log.e("ErrrrorTimeOut", "" + error);
                        }
                    }
            );

            MySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Refreshes each row by city name and country code against the OpenWeatherMap forecast,
     * sending one request per row. The listener is called once for each reply that gets stored.
     */
    public void SyncWeatherList(ArrayList<WeatherJsonModel> weatherJsonModels, SyncListener listener) {
        for (int i = 0; i < weatherJsonModels.size(); i++) {
            // Each request's URL is built from the row at index i when the loop runs, so every
            // callback stores the reply for its own city.
            String url = "https://api.openweathermap.org/data/2.5/forecast?q=" + Uri.encode(weatherJsonModels.get(i).getCityName()) + "," + weatherJsonModels.get(i).getCountryCode() + "&appid=YOUR_OPENWEATHERMAP_APP_ID";
            Log.e("WeatherApi", "" + url);


            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {

                        try {
                            JSONObject findJsonObject = new JSONObject(response);

                            new SyncManager.WeatherDataSyncClass(new SyncManager.InternalSyncListener() {
                                @Override
                                public void onSynced() {

                                    // The rows are reread before success is called, so a caller
                                    // reading weatherList already sees the refreshed data.
                                    weatherList = DBWrapper.getWeatherJsonData();
                                    hud.dismissProgress();
                                    listener.success(weatherList);

                                }

                                @Override
                                public void onError(Exception e) {
                                    hud.dismissProgress();
                                    listener.failed();

                                }
                            }).execute(findJsonObject);


                        } catch (JSONException e) {
                            // An unparsable reply calls neither success nor failed on the
                            // listener.
                            e.printStackTrace();
                            hud.dismissProgress();
                        }


                    },
                    error -> {
                        // On a network error the listener is not told either, so that city simply
                        // keeps its stored data.
                        hud.dismissProgress();


                        if (error instanceof NetworkError || error instanceof NoConnectionError) {

                            Log.e("ErrrrorNetwork", "" + error);
                        } else if (error instanceof ServerError) {

                            Log.e("ErrrrorServer", "" + error);
                        } else if (error instanceof AuthFailureError) {

                            Log.e("ErrrrorAuthFail", "" + error);
                        } else if (error instanceof ParseError) {

                            Log.e("ErrrrorPrase", "" + error);
                        } else if (error instanceof TimeoutError) {

                            Log.e("ErrrrorTimeOut", "" + error);
                        }
                    }
            );

            MySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }


    }


    /**
     * Refreshes each stored row by its city id alone against the app's backend. Requests run
     * independently, so replies, and the listener calls they trigger, can arrive in any order.
     */
    public void SyncWeatherListNew(ArrayList<WeatherJsonModel> weatherJsonModels, SyncListener listener) {
        for (int i = 0; i < weatherJsonModels.size(); i++) {
            // The city id goes into the query unencoded; an id of 42 produces
            // "...cityid=42&platform=android".
            String url = "https://api.travel-backend.example/api/index.php/apiv2/api/weather?type=getweatherbycityid&cityid=" + weatherJsonModels.get(i).getCityId() + "&platform=android";
            Log.e("WeatherApi", "" + url);


            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    response -> {

                        try {
                            JSONObject findJsonObject = new JSONObject(response);


                            new SyncManager.WeatherDataSyncClass(new SyncManager.InternalSyncListener() {
                                @Override
                                public void onSynced() {

                                    weatherList = DBWrapper.getWeatherJsonData();
                                    hud.dismissProgress();
                                    listener.success(weatherList);

                                }

                                @Override
                                public void onError(Exception e) {
                                    hud.dismissProgress();
                                    listener.failed();

                                }
                            }).execute(findJsonObject);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            hud.dismissProgress();
                        }


                    },
                    error -> {
                        hud.dismissProgress();


                        if (error instanceof NetworkError || error instanceof NoConnectionError) {

                            Log.e("ErrrrorNetwork", "" + error);
                        } else if (error instanceof ServerError) {

                            Log.e("ErrrrorServer", "" + error);
                        } else if (error instanceof AuthFailureError) {

                            Log.e("ErrrrorAuthFail", "" + error);
                        } else if (error instanceof ParseError) {

                            Log.e("ErrrrorPrase", "" + error);
                        } else if (error instanceof TimeoutError) {

                            Log.e("ErrrrorTimeOut", "" + error);
                        }
                    }
            );

            MySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }


    }

    /**
     * Per-city refresh callback. success receives the rows just reread and failed reports a
     * storage error; neither is called for a network error or an unparsable reply.
     */
    interface SyncListener {
        void success(List<WeatherJsonModel> list);

        void failed();
    }

    /**
     * Builds cards from rows in the older layout. It reads "WeatherDesc" and takes the first
     * entry's forecast temperature and icon as the card's main values, and it always uses a
     * single-column list.
     */
    private void weatherForecastList(List<WeatherJsonModel> weatherJsonModelList) {

        listWeatherForcast.clear();

        for (int i = 0; i < weatherJsonModelList.size(); i++) {

            Log.e("WeatherList", weatherJsonModelList.get(i).getCityName() + " " + weatherJsonModelList.get(i).getJsonObject() + " " + weatherJsonModelList.get(i).getCountryCode());
            // Each stored payload is Base64 text. It is decoded to bytes and then read as UTF-8
            // JSON holding a "WeatherData" array.
            byte[] data = Base64.decode(weatherJsonModelList.get(i).getJsonObject(), Base64.DEFAULT);
            String text = null;
            // On SDK levels below KITKAT the text stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                text = new String(data, StandardCharsets.UTF_8);
            }

            Log.e("base64JsonString", "" + text);

            try {
                JSONObject jsonObject = new JSONObject(text);
                Log.e("getJsonObject", "" + jsonObject);
                JSONArray jsonArray = jsonObject.getJSONArray("WeatherData");

                listWeather.clear();

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    NewWeatherModel model = new NewWeatherModel();
                    model.setWeatherDate(jsonObject1.getString("WeatherDate"));
                    model.setWeatherDesc(jsonObject1.getString("WeatherDesc"));
                    model.setTemparature(jsonObject1.getString("Temparature"));
                    model.setWeatherIcon(jsonObject1.getString("WeatherIcon"));
                    model.setCountryCode(jsonObject1.getString("CountryName"));
                    model.setCityName(jsonObject1.getString("CityName"));
                    listWeather.add(model);

                }

                WeatherForecastModel weatherForecastModel = new WeatherForecastModel();
                // The card's main temperature, description and icon come from the first day entry.
                weatherForecastModel.setTemparature(listWeather.get(0).getTemparature());
                weatherForecastModel.setWeatherDesc(listWeather.get(0).getWeatherDesc());
                weatherForecastModel.setWeatherImg(listWeather.get(0).getWeatherIcon());

                List<NewWeatherModel> listNewWeather = new ArrayList<>();
                // A copy is taken because listWeather is cleared for the next city; without it,
                // every card would end up sharing the last city's entries.
                listNewWeather.addAll(listWeather);

                weatherForecastModel.setWeatherList(listNewWeather);
                weatherForecastModel.setCityName(weatherJsonModelList.get(i).getCityName());
                weatherForecastModel.setCountryCode(weatherJsonModelList.get(i).getCountryCode());
                weatherForecastModel.setCitycountryCode(weatherJsonModelList.get(i).getCitycountryFlag());

                listWeatherForcast.add(weatherForecastModel);

                // The adapter is recreated and attached after each city, so the view shows the
                // cards parsed so far; after the loop it holds every city that parsed.
                layoutManager = new LinearLayoutManager(getActivity());
                WeatherForcastRecyclerAdapterNew weatherForcastRecyclerAdapterNew = new WeatherForcastRecyclerAdapterNew(listWeatherForcast);
                weather_forcast_recycler.setLayoutManager(layoutManager);
                weather_forcast_recycler.setAdapter(weatherForcastRecyclerAdapterNew);
                weatherForcastRecyclerAdapterNew.notifyDataSetChanged();
                weather_forcast_recycler.smoothScrollToPosition(weatherJsonModelList.size());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the cards from rows in the current layout. For each stored row it decodes the Base64
     * JSON, turns each "WeatherData" entry into a NewWeatherModel and makes one card whose main
     * values are the first entry's current-weather fields. A JSONException drops only that city:
     * with two rows where the second lacks a key, one card is shown.
     */
    private void weatherForecastListNew(List<WeatherJsonModel> weatherJsonModelList) {

        listWeatherForcast.clear();

        for (int i = 0; i < weatherJsonModelList.size(); i++) {

            Log.e("WeatherList", weatherJsonModelList.get(i).getCityName() + " " + weatherJsonModelList.get(i).getJsonObject() + " " + weatherJsonModelList.get(i).getCountryCode());
            byte[] data = Base64.decode(weatherJsonModelList.get(i).getJsonObject(), Base64.DEFAULT);
            String text = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                text = new String(data, StandardCharsets.UTF_8);
            }

            Log.e("base64JsonString", "" + text);

            try {
                JSONObject jsonObject = new JSONObject(text);
                Log.e("getJsonObject", "" + jsonObject);
                JSONArray jsonArray = jsonObject.getJSONArray("WeatherData");

                listWeather.clear();

                // getString throws JSONException when any of these nine keys is missing, which
                // skips the whole city rather than just the entry.
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                    NewWeatherModel model = new NewWeatherModel();
                    model.setWeatherDate(jsonObject1.getString("WeatherDate"));
                    model.setWeatherDesc(jsonObject1.getString("current_weather_description"));
                    model.setTemparature(jsonObject1.getString("Temparature"));
                    model.setWeatherIcon(jsonObject1.getString("WeatherIcon"));
                    model.setCountryCode(jsonObject1.getString("CountryName"));
                    model.setCityName(jsonObject1.getString("CityName"));
                    model.setCurrentweatherIcon(jsonObject1.getString("current_weather_icon"));
                    model.setCurrentweatherTemperature(jsonObject1.getString("current_weather_temperature"));
                    model.setCityId(jsonObject1.getString("CityId"));
                    listWeather.add(model);

                }

                WeatherForecastModel weatherForecastModel = new WeatherForecastModel();
                // Temperature and icon come from the current_weather_* fields, and the description
                // was already read from current_weather_description.
                weatherForecastModel.setTemparature(listWeather.get(0).getCurrentweatherTemperature());
                weatherForecastModel.setWeatherDesc(listWeather.get(0).getWeatherDesc());
                weatherForecastModel.setWeatherImg(listWeather.get(0).getCurrentweatherIcon());

                // This must stay an ArrayList, because WeatherForcastRecyclerAdapterNew casts
                // getWeatherList back to ArrayList when binding.
                List<NewWeatherModel> listNewWeather = new ArrayList<>();
                listNewWeather.addAll(listWeather);

                weatherForecastModel.setWeatherList(listNewWeather);
                weatherForecastModel.setCityName(weatherJsonModelList.get(i).getCityName());
                weatherForecastModel.setCountryCode(weatherJsonModelList.get(i).getCountryCode());
                // The value stored here becomes cityToDelete when this card's close button is
                // tapped, so it is the key used for deletion.
                weatherForecastModel.setCitycountryCode(weatherJsonModelList.get(i).getCitycountryFlag());


                listWeatherForcast.add(weatherForecastModel);

                layoutManager = new LinearLayoutManager(getActivity());
                WeatherForcastRecyclerAdapterNew weatherForcastRecyclerAdapterNew = new WeatherForcastRecyclerAdapterNew(listWeatherForcast);

                // Tablets show two cards per row; phones show one per row.
                if (baseActivity.isTablet()) {
                    weather_forcast_recycler.setLayoutManager(new GridLayoutManager(baseActivity, 2));
                } else {
                    weather_forcast_recycler.setLayoutManager(new LinearLayoutManager(baseActivity));
                }

                weather_forcast_recycler.setAdapter(weatherForcastRecyclerAdapterNew);
                weatherForcastRecyclerAdapterNew.notifyDataSetChanged();
                // The scroll target equals the number of stored rows, which moves the list toward
                // its end.
                weather_forcast_recycler.smoothScrollToPosition(weatherJsonModelList.size());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Older card adapter. The icon comes from an icon code and the temperature is converted from
     * Kelvin. The icon, description and temperature are filled only when InternetUtil reports no
     * connection; otherwise only the city name and the close button are set.
     */
    private class WeatherForcastRecyclerAdapter extends RecyclerView.Adapter<WeatherForcastRecyclerAdapter.WeatherForcastViewHolder> {
        ArrayList<WeatherForecastModel> weatherForecastModelArrayList;

        public WeatherForcastRecyclerAdapter(ArrayList<WeatherForecastModel> weatherForecastModelArrayList) {
            this.weatherForecastModelArrayList = weatherForecastModelArrayList;
        }

        @Override
        public WeatherForcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forcast_row, parent, false);
            return new WeatherForcastViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WeatherForcastViewHolder holder, int position) {
            WeatherForecastModel weatherForecastModel = weatherForecastModelArrayList.get(position);

            holder.tv_cityName.setText(weatherForecastModel.getCityName() + ", " + weatherForecastModel.getCountryCode());
            if (!InternetUtil.isConnected(getActivity())) {
                // An icon code such as "10d" becomes the file name "10d.png" on the icon path.
                String iconurl = "https://openweathermap.org/img/wn/".concat(weatherForecastModel.getWeatherImg()).concat(".png");
                Log.e("ImageUrl :", "" + iconurl);
                // Invalidating first drops any cached copy, so Picasso loads the image again
                // instead of showing the cached one.
                Picasso.with(getActivity()).invalidate(iconurl);
                Picasso.with(getActivity())
                        .load(iconurl)
                        .placeholder(R.drawable.circle_bg_grey)
                        .error(R.drawable.circle_bg_grey)
                        .into(holder.img_temp_forecast);

                holder.tv_tempDesc.setText(weatherForecastModel.getWeatherDesc() + "  " + "\n" + "Now");

                // Kelvin to Celsius
                int temperature = Math.round(Float.parseFloat(weatherForecastModel.getTemparature()) - 273.15F);

                // "300.15" minus 273.15 gives 27.0, which rounds to 27 and is shown as "27°C".
                holder.tv_temparature.setText(String.format("%d°C", temperature));
            }

            // The tap opens the confirm dialog and records this card's city; the deletion itself
            // happens in onYesClick.
            holder.img_close_btn.setOnClickListener(view -> {
                dataDeleteDialog.showDialog();
                cityToDelete = weatherForecastModel.getCitycountryCode();
            });

        }


        @Override
        public int getItemCount() {
            return weatherForecastModelArrayList.size();
        }

        private class WeatherForcastViewHolder extends RecyclerView.ViewHolder {

            TextView tv_cityName, tv_temparature, tv_tempDesc;
            ImageView img_temp_forecast;
            ImageView img_close_btn;
            RecyclerView forecastRecycler;

            public WeatherForcastViewHolder(View view) {
                super(view);

                tv_cityName = view.findViewById(R.id.tv_city_name);
                tv_temparature = view.findViewById(R.id.tv_temparature);
                tv_tempDesc = view.findViewById(R.id.tv_temparature_desc);
                img_close_btn = view.findViewById(R.id.img_close_btn);
                img_temp_forecast = view.findViewById(R.id.img_weather_forecast);
                forecastRecycler = view.findViewById(R.id.forecast_recycler_view);

            }
        }
    }


    /**
     * Adapter for the grid inside a card, with one cell per forecast entry showing weekday, icon
     * and rounded temperature.
     */
    private class ListWeatherForcastRecyclerAdapterNew extends RecyclerView.Adapter<ListWeatherForcastRecyclerAdapterNew.ListWeatherForcastViewHolder> {
        ArrayList<NewWeatherModel> weatherForecastModelArrayList;

        public ListWeatherForcastRecyclerAdapterNew(ArrayList<NewWeatherModel> weatherForecastModelArrayList) {
            this.weatherForecastModelArrayList = weatherForecastModelArrayList;
        }

        @Override
        public ListWeatherForcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_weather_forecast_row, parent, false);
            return new ListWeatherForcastViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ListWeatherForcastViewHolder holder, int position) {
            NewWeatherModel weatherForecastModel = weatherForecastModelArrayList.get(position);
            holder.tv_temparature.setText(weatherForecastModel.getTemparature());

            // Here WeatherIcon is used as a complete image URL, not as an icon code.
            String iconurl = weatherForecastModel.getWeatherIcon();
            Picasso.with(getActivity()).invalidate(iconurl);
            Picasso.with(getActivity())
                    .load(iconurl)
                    .placeholder(R.drawable.circle_bg_grey)
                    .error(R.drawable.circle_bg_grey)
                    .into(holder.img_temp_forecast);

            // No Kelvin offset is applied here: "18.6" rounds to 19 and shows as "19°C". The
            // second setText below replaces the raw value set above.
            int temperature = Math.round(Float.parseFloat(weatherForecastModel.getTemparature()));

            holder.tv_temparature.setText(String.format("%d°C", temperature));

            // A WeatherDate in yyyy-MM-dd form is re-printed as the short weekday name,
            // upper-cased, such as "MON". The default locale applies, so the name follows the
            // device language. On a ParseException the day label is not set.
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
            Date newDate = null;
            try {
                newDate = spf.parse(weatherForecastModel.getWeatherDate());
                spf = new SimpleDateFormat("EEE");
                String date = spf.format(newDate).toUpperCase();
                holder.tv_temp_day.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }


        @Override
        public int getItemCount() {
            return weatherForecastModelArrayList.size();
        }

        private class ListWeatherForcastViewHolder extends RecyclerView.ViewHolder {

            TextView tv_temp_day, tv_temparature;
            ImageView img_temp_forecast;

            public ListWeatherForcastViewHolder(View view) {
                super(view);

                tv_temp_day = view.findViewById(R.id.temp_day);
                tv_temparature = view.findViewById(R.id.tv_temparature);
                img_temp_forecast = view.findViewById(R.id.img_weather_forecast);

            }
        }
    }

    /**
     * Card adapter used by weatherForecastListNew. Each card shows the city and country, the
     * current icon, description and temperature, a nested five-column grid of the city's day
     * entries, and a close button that starts deletion.
     */
    private class WeatherForcastRecyclerAdapterNew extends RecyclerView.Adapter<WeatherForcastRecyclerAdapterNew.WeatherForcastViewHolder> {
        ArrayList<WeatherForecastModel> weatherForecastModelArrayList;

        public WeatherForcastRecyclerAdapterNew(ArrayList<WeatherForecastModel> weatherForecastModelArrayList) {
            this.weatherForecastModelArrayList = weatherForecastModelArrayList;
        }

        @Override
        public WeatherForcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forcast_row, parent, false);
            return new WeatherForcastViewHolder(view);
        }

        @Override
        public void onBindViewHolder(WeatherForcastViewHolder holder, int position) {
            WeatherForecastModel weatherForecastModel = weatherForecastModelArrayList.get(position);
            holder.tv_cityName.setText(weatherForecastModel.getCityName() + ", " + weatherForecastModel.getCountryCode());

            // A new inner adapter and layout manager are made on every bind, including when a
            // recycled holder is rebound, so the grid always shows this card's entries.
            ListWeatherForcastRecyclerAdapterNew listWeatherForcastRecyclerAdapterNew = new ListWeatherForcastRecyclerAdapterNew((ArrayList<NewWeatherModel>) weatherForecastModel.getWeatherList());
            // Five columns per row, so a sixth day entry wraps onto a second row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
            holder.forecastRecycler.setLayoutManager(gridLayoutManager);
            holder.forecastRecycler.setAdapter(listWeatherForcastRecyclerAdapterNew);
            listWeatherForcastRecyclerAdapterNew.notifyDataSetChanged();

            String iconurl = weatherForecastModel.getWeatherImg();
            Picasso.with(getActivity()).invalidate(iconurl);
            Picasso.with(getActivity())
                    .load(iconurl)
                    .placeholder(R.drawable.circle_bg_grey)
                    .error(R.drawable.circle_bg_grey)
                    .into(holder.img_temp_forecast);

            holder.tv_tempDesc.setText(weatherForecastModel.getWeatherDesc() + "  " + "\n" + "Now");

            // Rounded without a Kelvin offset: "21.5" becomes 22 and shows as "22°C".
            int temperature = Math.round(Float.parseFloat(weatherForecastModel.getTemparature()));

            holder.tv_temparature.setText(String.format("%d°C", temperature));

            // Records this card's key for onYesClick; the value was copied from the row's
            // getCitycountryFlag when the card was built.
            holder.img_close_btn.setOnClickListener(view -> {
                dataDeleteDialog.showDialog();
                cityToDelete = weatherForecastModel.getCitycountryCode();
            });

        }


        @Override
        public int getItemCount() {
            return weatherForecastModelArrayList.size();
        }

        private class WeatherForcastViewHolder extends RecyclerView.ViewHolder {

            TextView tv_cityName, tv_temparature, tv_tempDesc;
            ImageView img_temp_forecast;
            ImageView img_close_btn;
            RecyclerView forecastRecycler;

            public WeatherForcastViewHolder(View view) {
                super(view);

                tv_cityName = view.findViewById(R.id.tv_city_name);
                tv_temparature = view.findViewById(R.id.tv_temparature);
                tv_tempDesc = view.findViewById(R.id.tv_temparature_desc);
                img_close_btn = view.findViewById(R.id.img_close_btn);
                img_temp_forecast = view.findViewById(R.id.img_weather_forecast);
                forecastRecycler = view.findViewById(R.id.forecast_recycler_view);

            }
        }
    }


    @Override
    public void keyboardShown() {
        // Hides the bottom panel while the keyboard is up, and keyboardHidden shows it again.
        baseActivity.setBottomPanelVisibility(false);
    }


    @Override
    public void keyboardHidden() {
        baseActivity.setBottomPanelVisibility(true);

    }

    //delete weather city
    @Override
    public void onYesClick() {
        // Deletes by the key recorded from the tapped card. The callback rereads the rows and
        // shows either the placeholder, when none remain, or the rebuilt cards.
        MyDBHelper.deleteCityIfExistsOrNot(cityToDelete, () -> {

            weatherList = DBWrapper.getWeatherJsonData();

            if (weatherList.size() == 0) {
                emptyPlaceHolder.setVisibility(View.VISIBLE);
                emptyPlaceHolder.updatePlaceHolder(R.drawable.noweather, "No Weather Added", "Tap + to add Weather for the city you \nlike to see forecast.");
                weather_forcast_recycler.setVisibility(View.GONE);
            } else {
                weatherForecastListNew(weatherList);
                emptyPlaceHolder.setVisibility(View.GONE);
                weather_forcast_recycler.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Cancelling leaves cityToDelete as it was; the next close tap overwrites it before the dialog
     * can confirm again.
     */
    @Override
    public void onNoClick() {

    }


    /**
     * Required by the SyncManager listener but does nothing; redraws are driven by the per-request
     * callbacks instead.
     */
    @Override
    public void syncCompleted() {

    }

    /**
     * Fills the given views with current conditions from the OpenWeatherMap current-weather
     * endpoint, looked up by city name and country code. The reply is not stored in the database.
     */
    private void showCityCurrentWeatherReport(String cityName, String countryCode, ImageView imageView, TextView description, TextView temparature) {
        String url = "https://api.openweathermap.org/data/2.5/weather?q=" + Uri.encode(cityName) + "," + countryCode + "&appid=YOUR_OPENWEATHERMAP_APP_ID";
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, response -> {

            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray jsonArray = jsonObject.getJSONArray("weather");

                // When the reply holds several weather entries, each one overwrites the icon and
                // description, so the last entry is what remains shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String iconName = jsonObject1.getString("icon");
                    String iconurl = "https://openweathermap.org/img/wn/".concat(iconName).concat(".png");
                    Log.e("ImageUrl :", "" + iconurl);
                    Picasso.with(getActivity()).invalidate(iconurl);
                    Picasso.with(getActivity())
                            .load(iconurl)
                            .placeholder(R.drawable.circle_bg_grey)
                            .error(R.drawable.circle_bg_grey)
                            .into(imageView);

                    description.setText(jsonObject1.getString("main") + "  " + "\n" + "Now");

                }
                // Kelvin to Celsius
                int temperature = Math.round(Float.parseFloat(jsonObject.getJSONObject("main").getString("temp")) - 273.15F);

                // "288.65" minus 273.15 gives 15.5, which Math.round turns into 16, shown as
                // "16°C".
                temparature.setText(String.format("%d°C", temperature));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the shared overlay; the views passed in keep whatever they showed
                // before.
                hud.dismissProgress();


                if (error instanceof NetworkError || error instanceof NoConnectionError) {

                    Log.e("ErrrrorNetwork", "" + error);
                } else if (error instanceof ServerError) {

                    Log.e("ErrrrorServer", "" + error);
                } else if (error instanceof AuthFailureError) {

                    Log.e("ErrrrorAuthFail", "" + error);
                } else if (error instanceof ParseError) {

                    Log.e("ErrrrorPrase", "" + error);
                } else if (error instanceof TimeoutError) {

                    Log.e("ErrrrorTimeOut", "" + error);
                }
            }
        });

        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

        // Same policy as the other requests: a five-minute initial timeout and no retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


    }


}
