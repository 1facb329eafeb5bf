/*
 * Reuses the check-in list screen for the company's links. The list comes from
 * DBWrapper.getUsefulLinks whatever the query is, and rows hide their check-in buttons. The page
 * arguments carry the link name under "documentname" instead of "name".
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.listitem.WebCheckinItem;

import java.util.ArrayList;

/**
 * "Useful Links": the company's links stored by the sync, shown like the check-in list but without
 * search or check-in buttons. A row opens the link in a WebViewFragment under the link's name.
 */
public class UsefulLinksFragment extends WebCheckInFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has found searchField and attached its text listener; hiding
        // the field leaves the query empty, and fetchItems ignores the query anyway.
        searchField.setVisibility(View.GONE);
    }

    @Override
    protected ArrayList<WebCheckinItem> fetchItems(String query) throws Exception {
        return DBWrapper.getUsefulLinks();
    }

    @Override
    protected String getHeaderText() {
        return "USEFUL LINKS";
    }

    @Override
    protected String getEmptyText() {
        return "No useful links yet";
    }

    @Override
    protected boolean isCheckinVisible() {
        return false;
    }

    @Override
    protected Bundle getPageArguments(String url, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("documentname", name);
        return bundle;
    }
}
