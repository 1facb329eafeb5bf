/*
 * Shows a currency converter: a base currency with an amount field above a grid of selected
 * currencies, which the adapter recalculates from the typed amount. On each start, setData looks
 * up the stored base code, defaulting to "AUD", in the local database. If the code is not there,
 * getDataFromAPI stores rates on a background task, then stores currency details from a second
 * request, and calls back so setData can retry. Picking a base in the dialog, or tapping a grid
 * currency, saves the code to the session and runs setData again. A draw listener starts a
 * three-step tutorial while the session says it is required.
 */
package au.com.pelnovan.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.CurrencyAdapter;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.CurrencyFetchedListner;
import au.com.pelnovan.interfaces.CurrencyItemClickListener;
import au.com.pelnovan.interfaces.OnKeyboardListener;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.interfaces.TutorialListener;
import au.com.pelnovan.listitem.CurrencyItem;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.MetricsHelper;
import au.com.pelnovan.ui.dialog.CurrencyPickerDialog;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.tutorial.TutorialDialog;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own item-click, keyboard, sync and draw listener; each role is registered in
 * onStart, onViewCreated or setupAdapter.
 */
public class CurrencyFragment extends BottomFragment implements CurrencyItemClickListener, OnKeyboardListener, SyncListener, ViewTreeObserver.OnDrawListener {

    private View view;
    private GenericProgressHud progressHud;
    private RobotoEditText currencyEditText;
    private RobotoTextView fromCountryCurrencyIcon, fromCountryCurrencyName, fromCountryCurrencyCode;
    private ImageView fromCountryFlag;
    /**
     * The list handed to the adapter in setupAdapter; fetchLocalDataAndSet clears and refills this
     * same instance and then notifies the adapter, rather than assigning a new list.
     */
    private ArrayList<CurrencyItem> currencyItems = new ArrayList<>();
    private CurrencyAdapter adapter;
    private RecyclerView currencyRecyclerView;
    /**
     * Stays null until setData finds the base code in the database; the text watcher and the
     * picker tap both check for null before using it.
     */
    private CurrencyItem baseCurrencyItem;

    private TutorialDialog tutorialDialog;
    /**
     * Guards handleTutorial, because onDraw runs on every draw pass and would otherwise reopen the
     * tutorial each frame.
     */
    private boolean tutorialShown = false;

    private CurrencyPickerDialog pickerDialog;

    /**
     * Built once in onCreate and reused each time the add cell is tapped.
     */
    private AddCurrencyFragment addCurrencyFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHud = new GenericProgressHud(baseActivity);
        addCurrencyFragment = new AddCurrencyFragment();
        // On a first run, with no base stored yet, AUD is marked as selected so the grid has a
        // currency to show; any database exception is only logged.
        addDefaultCurrencyToSelectedList();
    }

    private void addDefaultCurrencyToSelectedList() {
        try {
            String lastCurrency = SessionManager.getLastBaseCurrencyCode();
            if (lastCurrency == null || lastCurrency.isEmpty()){
                DBWrapper.changeCurrencySelectionStatus("AUD", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViews looks its views up through this field, not through the
        // onViewCreated parameter.
        view = inflater.inflate(R.layout.fragment_currency, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is not removed here; the tutorialShown flag keeps later draws from starting
        // the tutorial again once views are laid out.
        view.getViewTreeObserver().addOnDrawListener(this);
        initViews();
    }

    private void initViews() {
        fromCountryCurrencyCode = view.findViewById(R.id.from_country_currency_code);
        fromCountryCurrencyName = view.findViewById(R.id.from_country_currency_name);

        LinearLayout keyboardAnchor = view.findViewById(R.id.keyboard_anchor);
        fromCountryCurrencyIcon = view.findViewById(R.id.from_currency_icon);

        fromCountryFlag = view.findViewById(R.id.from_country_flag);
        currencyEditText = view.findViewById(R.id.currency_edit);
        currencyRecyclerView = view.findViewById(R.id.currency_recycler);
        LinearLayout currencyAnchor = view.findViewById(R.id.currency_anchor);

        FrameLayout parentFrame = view.findViewById(R.id.parent_frame);
        parentFrame.setBackgroundColor(ThemeSettings.getColorPrimary(baseActivity));

        // The adapter is created before the watcher is attached, since afterTextChanged calls
        // adapter.notifyDataChanged.
        setupAdapter();
        addTextWatcher();

        keyboardAnchor.setOnClickListener(view -> currencyEditText.requestFocus());

        currencyAnchor.setOnClickListener(v -> {
            // The picker offers the same set as the grid: the selected currencies, or AUD alone
            // when none is selected.
            ArrayList<CurrencyItem> dataSet = DBWrapper.getSelectedCurrencyItems();
            if (dataSet.isEmpty()){
                dataSet.add(DBWrapper.getCurrencyItem("AUD"));
            }
            // On a choice, the code is saved as the last base before setData runs, because setData
            // reads the base back from the session, not from this argument.
            pickerDialog = new CurrencyPickerDialog(baseActivity, dataSet, baseCurrencyItem -> {
                CurrencyFragment.this.baseCurrencyItem = baseCurrencyItem;
                SessionManager.setLastBaseCurrencyCode(baseCurrencyItem.getCountryCurrencyCode());
                setData();
                pickerDialog.dismissDialog();
            });
            // This relies on setData in onStart having resolved baseCurrencyItem; while the
            // currencies could not be fetched there is none, and the tap opens nothing.
            if (baseCurrencyItem != null) pickerDialog.showDialog(baseCurrencyItem.getCountryCurrencyCode());
        });

    }

    private void addTextWatcher() {
        currencyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String data = editable.toString();
                // An empty field, or a lone decimal point typed first, converts as 0, so the rows
                // refresh to zero instead of failing in parseFloat.
                if (data.isEmpty() || data.equals(".")){
                    data = "0";
                }
                float amount = Float.parseFloat(data);
                // Amounts typed before a base is resolved are not pushed to the adapter; nothing
                // is lost, since fetchLocalDataAndSet reads the field's current text once the base
                // is set.
                if (baseCurrencyItem != null){
                    adapter.notifyDataChanged(amount, baseCurrencyItem.getCountryCurrencyCode());
                }
            }
        });
    }

    /**
     * Resolves the base currency and fills the header and grid; it may run again from the fetch
     * callback, the picker or a grid tap.
     */
    private void setData() {
        try {

            String lastCurrency = SessionManager.getLastBaseCurrencyCode();
            if (lastCurrency == null || lastCurrency.isEmpty()){
                lastCurrency = "AUD";
            }

            // Returns null when the code has never been stored locally, which sends control to the
            // network branch below.
            this.baseCurrencyItem = DBWrapper.getCurrencyItem(lastCurrency);

            // When the stored base currency is not in the database yet, both API stages run first
            // and then setData retries, only if the fetch stored it, so a failed fetch is not
            // repeated; getDataFromAPI reports completion on failure paths too, so the progress
            // HUD is dismissed either way.
            if (baseCurrencyItem == null) {
                progressHud.showProgress();
                // Copied into a local that is never reassigned so the lambda can capture it;
                // lastCurrency itself is reassigned above.
                String baseCode = lastCurrency;
                getDataFromAPI(baseActivity, () -> {
                    progressHud.dismissProgress();
                    // The check uses the captured code, so with AUD as the fallback, a fetch that
                    // did not store AUD ends here instead of looping.
                    if (DBWrapper.getCurrencyItem(baseCode) != null) setData();
                });
            } else {
                fromCountryCurrencyName.setText(baseCurrencyItem.getCountryCurrencyCode());
                fromCountryCurrencyCode.setText(baseCurrencyItem.getCountryCurrencyName());
                fromCountryCurrencyIcon.setText(baseCurrencyItem.getCountryCurrencySymbol());
                // The flag URL is built from the lowercased code, so a base of "AUD" requests an
                // image named aud.png.
                MainApplication.getInstance().loadImage("https://travelhub.example/api/uploads/currency_images/" + baseCurrencyItem.getCountryCurrencyCode().toLowerCase() + ".png", fromCountryFlag);
                fetchLocalDataAndSet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchLocalDataAndSet() {
        try {
            // Cleared first so repeated calls, one per start and per base change, do not stack
            // duplicate rows.
            currencyItems.clear();
            ArrayList<CurrencyItem> dataSet = DBWrapper.getSelectedCurrencyItems();
            currencyItems.addAll(dataSet);
            if (currencyItems.isEmpty()){
                currencyItems.add(DBWrapper.getCurrencyItem("AUD"));
            }

            // A blank item is appended as the last grid cell; onItemClick routes any item without
            // a currency code to the add-currency screen.
            currencyItems.add(new CurrencyItem());

            // As in the text watcher, empty text or a lone decimal point converts as 0.
            String amount = currencyEditText.getText().toString();
            // For example, text "12.5" gives 12.5f, which the adapter converts from the base code
            // for each row.
            adapter.notifyDataChanged(amount.isEmpty() || amount.equals(".") ? 0 : Float.parseFloat(amount), baseCurrencyItem.getCountryCurrencyCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupAdapter() {
        adapter = new CurrencyAdapter(currencyItems, baseActivity, this);
        // Four grid columns on tablets and two otherwise.
        currencyRecyclerView.setLayoutManager(new GridLayoutManager(baseActivity, baseActivity.isTablet() ? 4: 2));
        currencyRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are registered before setData, and setData runs on every start, so selections
        // changed elsewhere are re-read from the database when the screen returns.
        updateToolbar();
        syncManager.setSyncListener(this);
        baseActivity.setKeyboardListener(this);
        setData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the keyboard listener is cleared, so the activity stops toggling the bottom panel
        // for a stopped fragment.
        baseActivity.setKeyboardListener(null);
    }

    private void updateToolbar() {
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setHeaderText("CURRENCY");
        baseActivity.setNavigationIcon(R.drawable.ic_icon_menubar);
        baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
        baseActivity.setToolbarHomeVisibility(true);
        baseActivity.setToolbarTabEmailVisibility(false);
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.changeNotificationVisibility(true);
    }

    @Override
    public void syncCompleted() {

    }

    @Override
    public void onItemClick(CurrencyItem item) {
        // A row with a code becomes the new base; the code-less add cell opens
        // AddCurrencyFragment, but only when hosted by HomeActivity.
        if (item.getCountryCurrencyCode() != null) {
            SessionManager.setLastBaseCurrencyCode(item.getCountryCurrencyCode());
            setData();
        }else {
            if (baseActivity instanceof HomeActivity){
                ((HomeActivity) baseActivity).replaceFragment(addCurrencyFragment);
            }
        }
    }

    /**
     * Runs two stages in order: the first response is stored as rates off the main thread, then
     * fetchCountryDetails stores currency details. The listener may be null; onComplete fires
     * after the details stage, or as soon as the first request or rate storage fails.
     */
    public static void getDataFromAPI(Context context, CurrencyFetchedListner listner) {
        MyAsyncHttpClient.get(context, "https://travelhub.example/api/index.php/apiv2/api/fetchcurrency", new ApiResponseListener() {
            @Override
            public void onApiStart() {

            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    // Rate storage runs on an AsyncTask, so the database write happens off the
                    // main thread; onPostExecute brings the outcome back to the main thread.
                    new CurrencyRateFetchClass(new InternalSyncListener() {
                        @Override
                        public void onSynced() {
                            fetchCountryDetails(context, listner);
                        }

                        @Override
                        public void onError(Exception e) {
                            if (listner != null){
                                listner.onComplete();
                            }
                        }
                    }).execute(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFail(String errorMessage) {
                if (listner != null){
                    // A failed first request skips both storage stages but still completes, which
                    // lets setData dismiss its progress HUD.
                    listner.onComplete();
                }
            }
        });
    }

    @Override
    public void keyboardShown() {
        baseActivity.setBottomPanelVisibility(false);
    }

    @Override
    public void keyboardHidden() {
        baseActivity.setBottomPanelVisibility(true);
    }

    /**
     * Static, so the task holds no reference to the fragment; it only calls back through the
     * listener it is given.
     */
    private static class CurrencyRateFetchClass extends AsyncTask<JSONObject, Void, Void> {

        InternalSyncListener listener;
        // Set when storing fails; onPostExecute then reports it on the main thread instead of
        // onSynced.
        Exception error;

        CurrencyRateFetchClass(InternalSyncListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(JSONObject... objects) {
            try {
                // The single argument is the JSON response passed to execute in getDataFromAPI.
                DBWrapper.saveCurrencyRates(objects[0]);
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Exactly one callback runs: onError when saving threw, otherwise onSynced, which
            // starts the details request.
            if (error != null) listener.onError(error);
            else listener.onSynced();
        }
    }

    // Callback of CurrencyRateFetchClass after the rates have been stored
    private interface InternalSyncListener {
        void onError(Exception e);

        void onSynced();
    }

    /**
     * Saves one CurrencyItem per entry of the response's "result" array. The finally block calls
     * onComplete even when parsing stops partway. For example, if the fourth entry lacks "flag",
     * getCurrencyItem throws, the loop ends, and the first three items stay saved.
     */
    private static void fetchCountryDetails(Context context, CurrencyFetchedListner listner) {
        MyAsyncHttpClient.get(context, "https://travelhub.example/api/index.php/apiv2/api/fetchcurrency", new ApiResponseListener() {
            @Override
            public void onApiStart() {

            }

            @Override
            public void onApiSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("result");
                    int length = jsonArray.length();
                    CurrencyItem currencyItem;
                    for (int i = 0; i < length; i++) {
                        currencyItem = getCurrencyItem(jsonArray.getJSONObject(i));
                        if (currencyItem != null) {
                            DBWrapper.saveCurrencyItem(currencyItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (listner != null){
                        listner.onComplete();
                    }
                }
            }

            @Override
            public void onApiFail(String errorMessage) {
                if (listner != null){
                    listner.onComplete();
                }
            }
        });
    }

    @Override
    public void onDraw() {
        // Runs on every draw pass, so handleTutorial must remain cheap and idempotent.
        handleTutorial();
    }

    private void handleTutorial() {
        if (!tutorialShown){
            // The session flag is checked only until one step has been shown; after that,
            // tutorialShown short-circuits it.
            if (isItFirstTime()){
                showCountryTutorial();
                tutorialShown = true;
            }
        }
    }

    private void showAddTutorial(){
        // The final step is anchored on the adapter's add view, with its height used for both size
        // arguments; either a tap or a dismissal closes it and clears the session flag.
        tutorialDialog = new TutorialDialog(baseActivity, MetricsHelper.getRelativeTop(adapter.getAddView()), MetricsHelper.getRelativeLeft(adapter.getAddView()), adapter.getAddView().getHeight(), adapter.getAddView().getHeight(), getTutorialMessage(TutorialDialog.Category.CURRENCY_ADD), TutorialDialog.Position.BOTTOM_LEFT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
                tutorialDialog.dismissTutorial();
                SessionManager.invalidateCurrencyTutorial();
            }

            @Override
            public void onTutorialDismiss() {
                tutorialDialog.dismissTutorial();
                SessionManager.invalidateCurrencyTutorial();
            }
        });
        tutorialDialog.showTutorial();
        tutorialShown = true;
    }

    private void showAmountTutorial(){
        // The second step is anchored on the base currency symbol view; a tap does nothing, and
        // only a dismissal advances to the add step.
        tutorialDialog = new TutorialDialog(baseActivity, MetricsHelper.getRelativeTop(fromCountryCurrencyIcon), MetricsHelper.getRelativeLeft(fromCountryCurrencyIcon), fromCountryCurrencyIcon.getHeight(), fromCountryCurrencyIcon.getHeight(), getTutorialMessage(TutorialDialog.Category.CURRENCY_AMOUNT), TutorialDialog.Position.BOTTOM_LEFT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showAddTutorial();
                SessionManager.invalidateCurrencyTutorial();
            }
        });
        tutorialDialog.showTutorial();
        tutorialShown = true;
    }

    /**
     * Tutorial chain: country, then amount, then add. Tapping the highlighted view also dismisses
     * the step, and the dismissal moves on and clears the session flag, as does finishing the add
     * step.
     */
    private void showCountryTutorial(){
        // The first step is anchored on the flag view and placed at BOTTOM_RIGHT, unlike the later
        // BOTTOM_LEFT steps.
        tutorialDialog = new TutorialDialog(baseActivity, MetricsHelper.getRelativeTop(fromCountryFlag), MetricsHelper.getRelativeLeft(fromCountryFlag), fromCountryFlag.getHeight(), fromCountryFlag.getHeight(), getTutorialMessage(TutorialDialog.Category.CURRENCY_COUNTRY), TutorialDialog.Position.BOTTOM_RIGHT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showAmountTutorial();
                SessionManager.invalidateCurrencyTutorial();
            }
        });
        tutorialDialog.showTutorial();
        tutorialShown = true;
    }

    private String getTutorialMessage(TutorialDialog.Category category) {
        // Only the three currency categories have text; any other category falls through to null.
        switch (category){
            case CURRENCY_ADD:{
                return "Tap to add more country currency for conversion";
            }
            case CURRENCY_AMOUNT:{
                return "Enter currency amount";
            }
            case CURRENCY_COUNTRY:{
                return "Choose base country";
            }
        }
        return null;
    }

    protected boolean isItFirstTime() {
        // Protected, so a subclass can change when the tutorial starts; here it only reads the
        // session flag.
        return SessionManager.isCurrencyTutorialRequired();
    }

    /**
     * Any missing key makes getString throw, which ends the loop in fetchCountryDetails. Each
     * parsed item is marked unselected before it is saved.
     */
    private static CurrencyItem getCurrencyItem(JSONObject json) throws Exception {
        CurrencyItem item = new CurrencyItem();
        item.setSelected(false);
        item.setCountryCurrencyCode(json.getString("currency_code"));
        item.setCountryCurrencyName(json.getString("currency_name"));
        item.setCountryCurrencySymbol(json.getString("currency_symbol"));
        item.setCountryFlagUrl(json.getString("flag"));
        return item;
    }
}
