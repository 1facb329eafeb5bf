/*
 * Reuses AddDiaryFragment's form for a stored document. initView hides the date, time and
 * description; setData loads the title and the files; saveDiaryDocument writes the document and
 * its file changes. The title read at load time is kept in previousTitle, which determineChanged
 * compares against. Client documents get disabled controls, so they can be viewed but not saved.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import au.com.pelnovan.R;
import au.com.pelnovan.adapter.DiaryImageListAdapter;
import au.com.pelnovan.db.DBOperations;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.utils.CommonHelper;

/**
 * Form for adding one of "My Docs" (diaryId null) or editing a stored one: a name and attached
 * files, saved to the my-documents tables for the sync to upload. A document the company filed
 * for the client ("isClientDoc") is shown read-only.
 */
public class MyDocumentsAddFragment extends AddDiaryFragment {

    private String previousTitle = "";
    /**
     * False when no arguments were given, which is the case for a new document.
     */
    private boolean isClientDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        isClientDoc = bundle != null && bundle.getBoolean("isClientDoc");
    }

    @Override
    protected void initView() {
        super.initView();
        // A document has a name and files, no date, time or description.
        diaryDate.setVisibility(View.GONE);
        diaryTime.setVisibility(View.GONE);
        descriptionLabel.setVisibility(View.GONE);
        diaryDescription.setVisibility(View.GONE);
        // The controls are disabled, and the two buttons are drawn at half opacity so they look
        // inactive.
        if (isClientDoc) {
            diaryTitle.setEnabled(false);
            addFile.setEnabled(false);
            saveButton.setEnabled(false);
            addFile.setAlpha(.5f);
            saveButton.setAlpha(.5f);
        }
    }

    @Override
    protected void setData(String documentId) {
        Diary document = DBWrapper.getMyDocumentContent(documentId);
        diaryTitle.setText(document.getTitle());
        // Read back from the view after setText, so it holds exactly what the field shows.
        previousTitle = diaryTitle.getText().toString();
        listItems = DBWrapper.getMyDocumentFiles(listItems, documentId);
        diaryImageListAdapter.notifyDataSetChanged();
        // The download-all button shows only while some attached file is not yet downloaded.
        downloadAll.setVisibility(diaryImageListAdapter.isAllImagesDownloaded() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setAttachFileText() {
        attachFileTv.setText("Attach a file");
        diaryTitle.setHint("Add a document name");
    }

    @Override
    protected DiaryImageListAdapter getAdapterForImageList() {
        // The anonymous subclass only swaps the table name, so the adapter's file operations use
        // the "mydocumentfiles" table.
        return new DiaryImageListAdapter(listItems, baseActivity, noOfItems) {
            @Override
            protected String getTableName() {
                return "mydocumentfiles";
            }
        };
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        baseActivity.setHeaderText(diaryId == null ? "Add Document" : "Edit Document");
    }

    @Override
    protected void determineChanged() {
        // A new document counts as changed once its trimmed title is non-empty. An edited one
        // counts as changed when its trimmed title differs from previousTitle, so typing "Passport
        // " over a loaded "Passport" is no change.
        textChanged = !diaryTitle.getText().toString().trim().equals(diaryId == null ? "" : previousTitle);
    }

    @Override
    protected void saveDiaryDocument() {
        String title = diaryTitle.getText().toString().trim();
        // An empty or whitespace-only title shows an error and saves nothing.
        if (title.isEmpty()) {
            ToastHelper.showError(baseActivity, baseActivity.resources
                    .getString(R.string.title_can_not_be_empty));
            return;
        }
        // A new document's id is kept in diaryId, so saving again on this screen edits that
        // document instead of inserting a second one.
        if (diaryId == null) {
            diaryId = DBWrapper.saveMyDocument(title);
        } else {
            DBWrapper.editMyDocument(diaryId, title);
        }
        for (ImageListItem imageItem : listItems) {
            // Files without an id were attached on this screen and are not stored yet.
            if (imageItem.getFileId() == null) {
                imageItem.setFileId(DBWrapper.saveDocumentFile(diaryId, imageItem.getFileName()));
            }
        }
        // Removed files that were never stored have no id and need no mark.
        for (ImageListItem imageItem : deletedItems) {
            if (imageItem.getFileId() != null) {
                DBWrapper.markDocumentFileAsDeleted(imageItem.getFileId());
            }
        }
        ToastHelper.showSuccess(baseActivity, "Document is saved", new ToastListener() {
            @Override
            public void toastShown() {

            }

            @Override
            public void toastDismissed() {
                CommonHelper.hideSoftKeyboard(baseActivity);
                // Once the success toast is dismissed, the keyboard is hidden and the screen is
                // popped 100 ms later.
                new Handler().postDelayed(() -> baseActivity.popFragment(), 100);
            }
        });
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
        return DBOperations.DBOperation.MY_DOCUMENT_FILE_SYNCED;
    }
}
