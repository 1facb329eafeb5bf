/*
 * Lists the trip's documents through a DiaryListAdapter set to document mode, and lets each row
 * open MyDocumentsAddFragment for editing. fetchData fills the list from the my-documents table.
 * sync() asks the SyncManager for a documents sync and refreshes the list when syncCompleted
 * arrives. Swiping a row marks it deleted in the database and drops it from the list.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.DiaryListAdapter;
import au.com.pelnovan.db.DBOperations;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenu;

import java.util.ArrayList;

/**
 * The "My Docs" tab of a trip: the client's own documents and the ones the company filed for them,
 * listed through DiaryListAdapter in document mode (shared by e-mail as documents). A row opens
 * MyDocumentsAddFragment; the add row creates a new document. DocumentContainerFragment owns the
 * toolbar and calls sync() from its reload button.
 */
public class MyDocumentsFragment extends DiaryFragment implements SyncListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On tablets the detail pane starts with the blank placeholder.
        if (baseActivity.isTablet()) {
            replaceBlankFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inside a trip the drawer stays usable, as on the "Trip Docs" tab.
        baseActivity.lockDrawer(false);
    }

    /**
     * The container fragment sets the toolbar, so the diary toolbar is not applied here.
     */
    @Override
    protected void updateToolbar() {
    }

    @Override
    protected DiaryListAdapter getAdapter() {
        // The adapter is also kept in diaryListAdapter, which onMenuItemClick notifies after a
        // delete.
        diaryListAdapter = new DiaryListAdapter(baseActivity, diaries, this) {
            @Override
            protected boolean getIsDiary() {
                return false;
            }

            @Override
            protected ImageListItem getIconImage(String id) {
                return DBWrapper.getFirstDocumentImage(id);
            }
        };
        return diaryListAdapter;
    }

    @Override
    protected void fetchData(ArrayList<Diary> list) {
        // Appends to the list it is given rather than replacing it.
        list.addAll(DBWrapper.getMyDocumentList());
    }

    public void sync() {
        // The listener is set before the sync starts, so the sync's completion reaches this
        // fragment.
        baseActivity.getSyncManager().setSyncListener(this);
        baseActivity.getSyncManager().syncMydocuments();
    }

    @Override
    public void syncCompleted() {
        // The list is rebuilt through runOnUiThread, whatever thread reports completion.
        baseActivity.runOnUiThread(this::setDataToList);
    }

    @Override
    protected void addButtonClicked() {
        // Opened without arguments, so the form creates a new document.
        baseActivity.replaceFragment(new MyDocumentsAddFragment());
    }

    @Override
    public void diarySelected(Diary diary) {
        MyDocumentsAddFragment fragment = new MyDocumentsAddFragment();
        Bundle args = new Bundle();
        args.putString("diaryId", diary.getDiaryId());
        // Passed on so that a client document opens read-only.
        args.putBoolean("isClientDoc", diary.isClientDoc());
        fragment.setArguments(args);
        baseActivity.replaceFragment(fragment);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        try {
            // The row is marked deleted in the database first. position indexes diaries, the list
            // the adapter was built on.
            DBWrapper.markDocumentAsDeleted(diaries.get(position).getDiaryId());
            diaries.remove(position);
            diaryListAdapter.notifyDataSetChanged();
            // The placeholder appears when one row remains for ordinary logins, or when none
            // remains for admin-client logins.
            if (diaries.size() == (!baseActivity.isAdminClientLogin ? 1 : 0)) {
                showPlaceHolder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void showPlaceHolder() {
        emptyPlaceHolder.setVisibility(View.VISIBLE);
        emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_vouchers, "No Documents Yet",
                "Keep copies of your passport, visas and other papers here.");
    }

    /**
     * There is no first-time tutorial for documents.
     */
    @Override
    protected boolean isItFirstTime() {
        return false;
    }

    @Override
    protected DBOperations.DBOperation getDBOperation() {
        return DBOperations.DBOperation.MY_DOCUMENT_SYNCED;
    }

    @Override
    protected DBOperations.DBOperation getDBFileOperation() {
        return DBOperations.DBOperation.MY_DOCUMENT_FILE_SYNCED;
    }

    @Override
    protected String getDefaultText() {
        return "No document selected";
    }

    @Override
    protected String getLabelText() {
        return "Add Document";
    }

    @Override
    protected boolean isDiary() {
        return false;
    }
}
