/*
 * fetchClients posts the session's admin and company ids and rebuilds allClients from the "result"
 * array. showClients then derives everything on screen: it filters allClients by the search text
 * into clientItems, the list the adapter holds, and builds the letter index in the same pass.
 * Every outcome of the request ends in showClients, whether the response parses, fails to parse or
 * the call fails, so the screen is redrawn from allClients and the current filter each time. The
 * list is fetched again when the messages screen returns RESULT_OK.
 */
package au.com.pelnovan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.ClientListAdapter;
import au.com.pelnovan.interfaces.ApiResponseListener;
import au.com.pelnovan.interfaces.ClientItemSelectionListener;
import au.com.pelnovan.listitem.ClientItem;
import au.com.pelnovan.session.LogoutManager;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.progresshud.GenericProgressHud;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.webservice.MyAsyncHttpClient;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A consultant's clients with the last message of each chat, in the server's order. Typing in the
 * search field keeps the clients whose name holds the text; the index on the right lists the
 * initials shown and jumps to the first client with one. Tapping a client opens that client's
 * messages in AdminMessageActivity; coming back reloads the list. The toolbar's menu icon logs the
 * consultant out.
 */
public class ClientListActivity extends ActivityBase implements ClientItemSelectionListener {

    /**
     * Request code that onActivityResult checks to tell a return from the messages screen.
     */
    private static final int REQUEST_CLIENT_MESSAGES = 0x010;
    private static final String CLIENT_LIST_URL = "https://chat-service.example/api/index.php/admin/messages/fetchclientlist?json=true&isapp=true";

    /**
     * allClients is the full list from the last response. clientItems is the filtered view and is
     * the same object the adapter holds, so it is changed in place and never replaced.
     */
    private final ArrayList<ClientItem> allClients = new ArrayList<>();
    private final ArrayList<ClientItem> clientItems = new ArrayList<>();
    private ClientListAdapter clientListAdapter;
    private RecyclerView clientRecycler;
    private TextView emptyText;
    private EditText search;
    private LinearLayout sectionIndex;
    private GenericProgressHud progressHud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.client_list_layout, null, false);
        inflateContainer(view);
        clientRecycler = view.findViewById(R.id.client_list_recycler);
        emptyText = view.findViewById(R.id.client_list_empty);
        search = view.findViewById(R.id.client_search);
        sectionIndex = view.findViewById(R.id.client_section_index);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClients();
            }
        });
        // The adapter gets clientItems itself, so showClients only has to refill that list and
        // notify.
        clientListAdapter = new ClientListAdapter(this, clientItems, this);
        clientRecycler.setLayoutManager(new LinearLayoutManager(this));
        clientRecycler.setAdapter(clientListAdapter);
        progressHud = new GenericProgressHud(this);
        // Straight after a login ("needSync") the first load shows the progress HUD.
        fetchClients(getIntent().getBooleanExtra("needSync", false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar is set up in onStart, so it is applied again each time the activity becomes
        // visible.
        preparePrimaryThemeToolbar();
        setHeaderText("CLIENTS");
        lockDrawer(true);
        setNavigationVisibility(false);
        setToolbarHomeVisibility(false);
        noMenuIcon();
        changeToolbarMenuIcon(R.drawable.ic_icon_logout, true);
        setMenuClickListener(v -> new LogoutManager(this).logoutUser());
    }

    /**
     * showProgress only decides whether the HUD appears. The dismiss calls check isShowing first,
     * so a reload started with false never touches it.
     */
    private void fetchClients(boolean showProgress) {
        RequestParams params = new RequestParams();
        params.put("adminid", SessionManager.getAdminId());
        params.put("companyid", SessionManager.getCompanyId());
        MyAsyncHttpClient.post(this, CLIENT_LIST_URL, params, new ApiResponseListener() {
            @Override
            public void onApiStart() {
                if (showProgress) progressHud.showProgress();
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                if (progressHud.isShowing()) progressHud.dismissProgress();
                try {
                    JSONArray result = response.getJSONArray("result");
                    // The list is cleared only after the array was read, so a response without
                    // "result" keeps the previous clients. An entry missing a field ends the loop,
                    // and the entries read before it stay in the list.
                    allClients.clear();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject client = result.getJSONObject(i);
                        ClientItem item = new ClientItem();
                        item.setClientId(client.getString("clientid"));
                        item.setUserName(client.getString("username"));
                        item.setFirstName(client.getString("firstname"));
                        item.setLastName(client.getString("lastname"));
                        item.setLastMessageContent(client.getString("lastmessage"));
                        item.setIsFile(client.getString("isfile"));
                        item.setFileType(client.getString("filetype"));
                        allClients.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.showError(ClientListActivity.this, getString(R.string.something_is_not_working));
                }
                // Called after the try, so the list is redrawn even when parsing failed.
                showClients();
            }

            @Override
            public void onApiFail(String error) {
                if (progressHud.isShowing()) progressHud.dismissProgress();
                ToastHelper.showError(ClientListActivity.this, error);
                showClients();
            }
        });
    }

    private void showClients() {
        // The filter and each user name are lower-cased in Locale.ROOT, so matching ignores case.
        // An empty filter matches every client, because every string contains "".
        String filter = search.getText().toString().trim().toLowerCase(Locale.ROOT);
        clientItems.clear();
        // The TreeMap keeps the letters sorted, so the index reads A to Z whatever the server
        // order, and putIfAbsent keeps only each letter's first row. For example, shown names Bob,
        // anna, Ben give B→0 and A→1, and the index reads A, B.
        TreeMap<Character, Integer> firstPositions = new TreeMap<>();
        for (ClientItem item : allClients) {
            if (item.getUserName().toLowerCase(Locale.ROOT).contains(filter)) {
                firstPositions.putIfAbsent(Character.toUpperCase(item.getUserName().charAt(0)), clientItems.size());
                clientItems.add(item);
            }
        }
        clientListAdapter.notifyDataSetChanged();
        emptyText.setVisibility(clientItems.isEmpty() ? View.VISIBLE : View.GONE);
        // The old letters are removed first; otherwise each call would append a second index below
        // the first.
        sectionIndex.removeAllViews();
        for (Map.Entry<Character, Integer> section : firstPositions.entrySet()) {
            TextView letter = new TextView(this);
            letter.setText(String.valueOf(section.getKey()));
            letter.setGravity(Gravity.CENTER);
            letter.setPadding(0, 6, 0, 6);
            letter.setTextColor(ThemeSettings.getColorPrimary(this));
            // Each lambda captures its own entry, so a letter scrolls to its first row and puts
            // that row at the top with offset 0.
            letter.setOnClickListener(v -> ((LinearLayoutManager) clientRecycler.getLayoutManager())
                    .scrollToPositionWithOffset(section.getValue(), 0));
            sectionIndex.addView(letter);
        }
    }

    @Override
    public void onSelectedClient(ClientItem item) {
        Intent intent = new Intent(this, AdminMessageActivity.class);
        intent.putExtra("clientid", item.getClientId());
        intent.putExtra("clientname", item.getUserName());
        // Started for a result, so onActivityResult can reload the list when the chat screen comes
        // back.
        startActivityForResult(intent, REQUEST_CLIENT_MESSAGES);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AdminMessageActivity answers RESULT_OK on back: the chat may have new messages.
        if (requestCode == REQUEST_CLIENT_MESSAGES && resultCode == RESULT_OK) {
            // false: this reload runs without the progress HUD.
            fetchClients(false);
        }
    }
}
