/*
 * Creates or edits one diary entry (date, time, title, description and image attachments) and
 * writes it through DBWrapper only when the user saves. onCreate reads the diaryId and tripId
 * arguments. initView then wires the views, fills in the current date and time, and, when diaryId
 * is set, loads the stored entry over those defaults and records its values in the mPrev* fields.
 * Attachments are kept in listItems and removals in deletedItems until saveDiaryDocument stores
 * them. On close, determineChanged compares the form with the recorded values to decide whether to
 * ask before discarding. onStart takes over the host activity's toolbar, drawer, keyboard listener
 * and DB listener, and onStop gives them back.
 */
package au.com.pelnovan.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.DiaryImageListAdapter;
import au.com.pelnovan.db.DBOperations;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.DataBaseOperationListener;
import au.com.pelnovan.interfaces.DownloadCompletionListener;
import au.com.pelnovan.interfaces.GalleryImageDeleteListener;
import au.com.pelnovan.interfaces.ImagePickerListener;
import au.com.pelnovan.interfaces.OnKeyboardListener;
import au.com.pelnovan.interfaces.ToastListener;
import au.com.pelnovan.interfaces.TutorialListener;
import au.com.pelnovan.interfaces.YesNoListener;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.listitem.ImageItem;
import au.com.pelnovan.listitem.ImageListItem;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.ui.MetricsHelper;
import au.com.pelnovan.ui.dialog.ConfirmationDialog;
import au.com.pelnovan.ui.dialog.DatePickerWindow;
import au.com.pelnovan.ui.dialog.ImagePickerDialog;
import au.com.pelnovan.ui.dialog.TimePickerWindow;
import au.com.pelnovan.ui.roboto.RobotoEditText;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.toast.ToastHelper;
import au.com.pelnovan.ui.tutorial.TutorialDialog;
import au.com.pelnovan.utils.CommonHelper;
import au.com.pelnovan.utils.DateHelper;
import au.com.pelnovan.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One object serves as the listener for view clicks, picker choices, draw passes, keyboard
 * changes, image deletes, DB events and download completion. activityResult is a plain public
 * method, so picker results reach it only if the caller passes them on.
 */
public class AddDiaryFragment extends Fragment implements View.OnClickListener, ImagePickerListener
        , ViewTreeObserver.OnDrawListener, OnKeyboardListener, GalleryImageDeleteListener,
        DataBaseOperationListener, DownloadCompletionListener {

    /**
     * Set by casting getActivity() in onCreate, so the host must be a HomeActivity. Every later
     * method dereferences it.
     */
    protected HomeActivity baseActivity;
    /**
     * Attachments shown in the grid. The adapter is built on this list, and setData replaces the
     * reference with whatever DBWrapper.getDiaryFiles returns for it.
     */
    public ArrayList<ImageListItem> listItems;
    /**
     * Attachments removed by the user. On save, stored ones are marked deleted and unsaved ones
     * are dropped from this list.
     */
    public ArrayList<ImageListItem> deletedItems;
    protected LinearLayout addFile;
    protected ImageView addFileIcon;
    protected LinearLayout addFileSection;
    protected RobotoTextView diaryDate;
    protected RobotoTextView diaryTime;
    protected RobotoEditText diaryTitle;
    protected RobotoEditText diaryDescription;
    protected DiaryImageListAdapter diaryImageListAdapter;
    protected RecyclerView imageRecyclerView;
    private TimePickerWindow timePickerDialog;
    private DatePickerWindow datePickerDialog;
    private ImagePickerDialog imagePickerDialog;
    /**
     * Null means a new entry. It is set by the first successful save and also selects the header
     * text and whether the tutorial runs.
     */
    public String diaryId;
    @SuppressWarnings("FieldCanBeLocal")
    private String mPrevDate;
    @SuppressWarnings("FieldCanBeLocal")
    private String mPrevTime;
    private String mPrevTitle;
    @SuppressWarnings("FieldCanBeLocal")
    private String mPrevDescription;
    public boolean mChanged;
    protected RobotoTextView saveButton;
    protected View view;
    public String tripId;
    protected RobotoTextView titleLabel;
    protected RobotoTextView descriptionLabel;
    protected RobotoTextView attachFileTv;
    public TutorialDialog tutorialDialog;
    protected LinearLayout downloadAll;
    protected ImageView downloadAllIcon;
    protected ScrollView rootScrollView;
    /**
     * Grid column count, 8 on tablets and 4 otherwise. The same count is passed to the adapter.
     */
    protected int noOfItems;
    /**
     * Stops the tutorial chain from being started on every draw pass. onStart resets it.
     */
    private boolean tutorialShown;
    /**
     * Set by determineChanged and by attachment changes. When either is true, closing asks for
     * confirmation.
     */
    public boolean textChanged;
    public boolean fileChanged;
    protected DiaryFragment sideMenuFragment;
    public FragmentBase fragmentBase;
    protected TabFragmentBase tabFragmentBase;
    private BlankFragment blankFragment;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * state starts empty and unchanged.
     */
    public AddDiaryFragment() {
        listItems = new ArrayList<>();
        deletedItems = new ArrayList<>();
        mChanged = false;
        textChanged = false;
        fileChanged = false;
        tutorialShown = false;
    }

    /**
     * Runs before the view exists, so it only sets the column count and reads the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (HomeActivity) getActivity();
        if (baseActivity.isTablet()) {
            noOfItems = 8;
        } else {
            noOfItems = 4;
        }

        Bundle bundle = getArguments();
        // A missing key leaves the field null. A missing diaryId makes this a new entry.
        if (bundle != null && bundle.containsKey("diaryId")) {
            diaryId = bundle.getString("diaryId");
        }
        if (bundle != null && bundle.containsKey("tripId")) {
            tripId = bundle.getString("tripId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = layoutInflater.inflate(R.layout.add_note_fragment, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // OnDrawListener fires on every draw pass, which is why handleTutorial guards with
        // tutorialShown.
        view.getViewTreeObserver().addOnDrawListener(this);
        initView();
    }

    /**
     * Set the clicked item details
     */
    protected void setData(String diaryId) {
        Diary diary = DBWrapper.getDiaryContent(diaryId);
        System.out.println(diary.toString());
        diaryDate.setText(diary.getDiaryDate());
        mPrevDate = diaryDate.getText().toString();
        diaryTime.setText(diary.getDiaryTime());
        mPrevTime = diaryTime.getText().toString();
        diaryTitle.setText(diary.getTitle());
        mPrevTitle = diaryTitle.getText().toString();
        diaryDescription.setText(diary.getDescription());
        mPrevDescription = diaryDescription.getText().toString();

        // The adapter holds the list it was built with, so the notify only reflects this load if
        // getDiaryFiles fills and returns that same list.
        listItems = DBWrapper.getDiaryFiles(listItems, diaryId);
        diaryImageListAdapter.notifyDataSetChanged();

        if (diaryImageListAdapter.isAllImagesDownloaded()) {
            downloadAll.setVisibility(View.GONE);
        } else {
            downloadAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phones override the activity's keyboard handling while this screen is open. The DB listener
     * is registered here and released in onStop, so sync callbacks arrive only while the fragment
     * is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!baseActivity.isTablet()) {
            baseActivity.setOverRideKeyboardListener(true);
        }
        baseActivity.setKeyboardListener(this);
        baseActivity.lockDrawer(true);
        updateToolbar();
        DBWrapper.registerListener(this);
        // Reset so the tutorial check runs again on the next draw after returning. It shows only
        // while SessionManager still requires it.
        tutorialShown = false;
    }

    /**
     * Undoes each change made in onStart and updateToolbar. Home visibility is restored here
     * because rebaseToolbar leaves it alone.
     */
    @Override
    public void onStop() {
        super.onStop();
        baseActivity.lockDrawer(false);
        baseActivity.setOverRideKeyboardListener(false);
        baseActivity.setToolbarHomeVisibility(true);
        baseActivity.setKeyboardListener(null);
        rebaseToolbar();
        DBWrapper.unregisterListener();
    }

    /**
     * The order matters: the adapter must exist before setData notifies it, and setCurrentDateTime
     * runs before setData so stored values replace the defaults.
     */
    protected void initView() {

        imagePickerDialog = new ImagePickerDialog(baseActivity, this);
        diaryDate = view.findViewById(R.id.diary_date);
        attachFileTv = view.findViewById(R.id.attach_file_tv);
        diaryTime = view.findViewById(R.id.diary_time);
        saveButton = view.findViewById(R.id.diary_save);
        diaryTitle = view.findViewById(R.id.diary_title);
        diaryDescription = view.findViewById(R.id.diary_description);
        addFile = view.findViewById(R.id.diary_add_file);
        addFileIcon = view.findViewById(R.id.diary_add_file_icon);
        imageRecyclerView = view.findViewById(R.id.image_list_view);
        titleLabel = view.findViewById(R.id.add_note_title);
        descriptionLabel = view.findViewById(R.id.add_note_description);
        addFileSection = view.findViewById(R.id.save_section);
        downloadAll = view.findViewById(R.id.download_all);
        downloadAllIcon = view.findViewById(R.id.download_all_icon);
        rootScrollView = view.findViewById(R.id.root_scroll_view);

        setAttachFileText();

        // Tablets give the save button a fixed width from countdown_width. Phones stretch it
        // across with 16dp side margins; both get 8dp top and bottom margins.
        if (baseActivity.isTablet()) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(baseActivity.getResources()
                    .getDimensionPixelSize(R.dimen.countdown_width), LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = baseActivity.resources.getDimensionPixelSize(R.dimen.trip_8_dp);
            layoutParams.bottomMargin = baseActivity.resources.getDimensionPixelSize(R.dimen.trip_8_dp);
            saveButton.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = baseActivity.resources.getDimensionPixelSize(R.dimen.trip_16_dp);
            layoutParams.rightMargin = baseActivity.resources.getDimensionPixelSize(R.dimen.trip_16_dp);
            layoutParams.topMargin = baseActivity.resources.getDimensionPixelSize(R.dimen.trip_8_dp);
            layoutParams.bottomMargin = baseActivity.resources.getDimensionPixelSize(R.dimen.trip_8_dp);
            saveButton.setLayoutParams(layoutParams);
        }

        imageRecyclerView.setLayoutManager(new GridLayoutManager(baseActivity, noOfItems));
        diaryImageListAdapter = getAdapterForImageList();
        diaryImageListAdapter.setDeleteListener(this);
        diaryImageListAdapter.setCompletionListener(this);

        diaryTitle.setHintTextColor(Color.GRAY);
        diaryDescription.setHintTextColor(Color.GRAY);

        imageRecyclerView.setAdapter(diaryImageListAdapter);

        System.out.println("diaryImageListAdapter.getItemCount()beginning: " + diaryImageListAdapter.getItemCount());
        // The picker callback writes the date as "day month, year" straight into the view. The
        // change is noticed later by determineChanged, not here.
        datePickerDialog = new DatePickerWindow(baseActivity, (select_date, select_month, select_year) -> {
            String showText = select_date + " " + select_month + ", " + select_year;
            diaryDate.setText(showText);
        });
        // Joins the picker's values as hour:minute am_pm; for example, 9, 05 and AM give "9:05
        // AM".
        timePickerDialog = new TimePickerWindow(baseActivity, (select_hour, select_minute, am_pm) -> {
            String showText = select_hour + ":" + select_minute + " " + am_pm;
            diaryTime.setText(showText);
        });

        addFile.setOnClickListener(this);
        diaryDate.setOnClickListener(this);
        diaryTime.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The root view is a click target so that tapping outside the fields hides the soft
        // keyboard.
        view.setOnClickListener(this);
        downloadAll.setOnClickListener(this);
        setCurrentDateTime();
        // Only an existing entry loads stored data and highlights itself in the side menu. A new
        // one has nothing to download, so the button is hidden.
        if (diaryId != null) {
            setData(diaryId);
            makeSelectionInSideTab(diaryId);
        } else {
            downloadAll.setVisibility(View.GONE);
        }

        // For an admin client login, every editable control is disabled and dimmed to half alpha,
        // so nothing can be changed or saved.
        saveButton.setEnabled(!baseActivity.isAdminClientLogin);
        diaryDate.setEnabled(!baseActivity.isAdminClientLogin);
        diaryTime.setEnabled(!baseActivity.isAdminClientLogin);
        diaryTitle.setEnabled(!baseActivity.isAdminClientLogin);
        diaryDescription.setEnabled(!baseActivity.isAdminClientLogin);
        addFile.setEnabled(!baseActivity.isAdminClientLogin);

        saveButton.setAlpha(baseActivity.isAdminClientLogin ? .5f : 1f);
        diaryDate.setAlpha(baseActivity.isAdminClientLogin ? .5f : 1f);
        diaryTime.setAlpha(baseActivity.isAdminClientLogin ? .5f : 1f);
        diaryTitle.setAlpha(baseActivity.isAdminClientLogin ? .5f : 1f);
        diaryDescription.setAlpha(baseActivity.isAdminClientLogin ? .5f : 1f);
        addFile.setAlpha(baseActivity.isAdminClientLogin ? .5f : 1f);


    }

    /**
     * Sets the attachment label and title hint. It is protected so a subclass can supply its own
     * wording.
     */
    protected void setAttachFileText() {
        attachFileTv.setText("Attach a file");
        diaryTitle.setHint("Add a title");
    }

    /**
     * Does nothing unless sideMenuFragment has been set.
     */
    protected void makeSelectionInSideTab(String diaryId) {
        if (sideMenuFragment != null) {
            sideMenuFragment.setDiarySelected(diaryId);
        }
    }

    /**
     * The adapter receives listItems as it is at this moment, together with the column count.
     */
    protected DiaryImageListAdapter getAdapterForImageList() {
        return new DiaryImageListAdapter(listItems, baseActivity, noOfItems);
    }

    /**
     * Fills the date as a two-digit day, the first three letters of the month name and the year.
     * Seven becomes "07" through the "00" pattern. The time is built from
     * DateHelper.getProperHour, the zero-padded minute and the upper-cased getAmPm suffix. Both
     * strings are recorded so an untouched new form does not count as changed.
     */
    private void setCurrentDateTime() {
        DateTime dateTime = new DateTime(DateTimeZone.getDefault());
        DecimalFormat formatter = new DecimalFormat("00");
        String showText = formatter.format(dateTime.getDayOfMonth()) + " "
                + DateHelper.getMonthName(dateTime.getMonthOfYear()).substring(0, 3) + ", "
                + Integer.toString(dateTime.getYear());
        diaryDate.setText(showText);
        mPrevDate = showText;
        showText = formatter.format(DateHelper.getProperHour(dateTime.hourOfDay().get()))
                + ":" + formatter.format(dateTime.getMinuteOfHour()) + " "
                + DateHelper.getAmPm(dateTime.hourOfDay().get()).toUpperCase();
        diaryTime.setText(showText);
        mPrevTime = showText;

    }

    /**
     * Replaces the menu icon with a close icon and routes its clicks to onClick. There it matches
     * getToolbarReload() and closes the screen.
     */
    protected void updateToolbar() {
        if (diaryId == null) {
            baseActivity.setHeaderText(R.string.add_note);
        } else {
            baseActivity.setHeaderText(R.string.edit_note);
        }
        baseActivity.preparePrimaryThemeToolbar();
        baseActivity.setNavigationVisibility(false);
        baseActivity.setToolbarHomeVisibility(false);
        baseActivity.changeNotificationVisibility(false);
        baseActivity.changeMenuIcon(R.drawable.close);
        baseActivity.setMenuClickListener(this);
    }

    /**
     * Restores the reload icon and hands menu clicks back to the activity's own listener.
     */
    protected void rebaseToolbar() {
        baseActivity.setNavigationVisibility(true);
        baseActivity.changeNotificationVisibility(true);
        baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
        baseActivity.setMenuClickListener(baseActivity.menuOnClickListener);
    }

    /**
     * The toolbar menu view is checked first, because this fragment receives its clicks while
     * updateToolbar's listener is in place.
     */
    @Override
    public void onClick(View v) {
        if (v == baseActivity.toolbar.getToolbarReload()) {
            closeFragment();
        } else if (v == addFile) {
            imagePickerDialog.showDialog();
        } else if (v == diaryDate) {
            datePickerDialog.showDialog();
        } else if (v == diaryTime) {
            timePickerDialog.showDialog();
        } else if (v == saveButton) {
            saveDiaryDocument();
        } else if (v == view) {
            CommonHelper.hideSoftKeyboard(baseActivity);
        } else if (v == downloadAll) {
            diaryImageListAdapter.downloadAllImages();
        }
    }

    private void closeFragment() {
        closeFragment(false);
    }

    /**
     * forceClose skips the change check and is used after a successful save. Otherwise an
     * unchanged form closes at once. A changed one asks: yes tries to save, which may stop on
     * validation and stay open, and no discards.
     */
    private void closeFragment(boolean forceClose) {
        if (forceClose) {
            popFragment();
        } else {
            determineChanged();
            if (!fileChanged && !textChanged) {
                popFragment();
            } else {
                new ConfirmationDialog(baseActivity, getConfirmationText(), new YesNoListener() {
                    @Override
                    public void onYesClick() {
                        saveDiaryDocument();
                    }

                    @Override
                    public void onNoClick() {
                        popFragment();
                    }
                }).showDialog();
            }
        }
    }

    /**
     * A new entry compares title and description against empty strings, so any typed text counts
     * as a change. Date and time compare against the values recorded by setCurrentDateTime or
     * setData. Only textChanged is computed here; fileChanged comes from activityResult and
     * onImageDelete.
     */
    protected void determineChanged() {
        String tempTitle = diaryTitle.getText().toString().trim();
        String tempDescription = diaryDescription.getText().toString().trim();
        String tempDate = diaryDate.getText().toString();
        String tempTime = diaryTime.getText().toString();
        if (diaryId == null) {
            mPrevTitle = "";
            mPrevDescription = "";
        }

        textChanged = !tempTitle.equals(mPrevTitle) || !tempDescription.equals(mPrevDescription)
                || !tempDate.equals(mPrevDate)
                || !tempTime.equals(mPrevTime);

    }

    /**
     * Hides the keyboard first, then pops the fragment 100 ms later through the activity.
     */
    private void popFragment() {
        CommonHelper.hideSoftKeyboard(baseActivity);
        new Handler().postDelayed(() -> baseActivity.popFragment(), 100);
    }

    /**
     * Checks the title first, then the description, and stops with an error toast on the first
     * empty one. A new entry is created before its files because saveDiaryFile needs the returned
     * diaryId.
     */
    protected void saveDiaryDocument() {

        String title = diaryTitle.getText().toString().trim();
        String description = diaryDescription.getText().toString().trim();

        if (title.isEmpty()) {
            ToastHelper.showError(baseActivity, baseActivity.resources
                    .getString(R.string.title_can_not_be_empty));
            return;
        }
        if (description.isEmpty()) {
            ToastHelper.showError(baseActivity, baseActivity.resources.
                    getString(R.string.description_can_not_be_empty));
            return;
        }

        // Date and time are stored as one string joined by "~".
        String dateTime = getDateTime();
        if (diaryId == null) {
            diaryId = DBWrapper.saveDiaryDocument(tripId, title, description, dateTime);
        } else {
            DBWrapper.editDiaryDocument(diaryId, title, description, dateTime);
        }
        for (ImageListItem imageItem : listItems) {
            // A null file id marks an attachment not yet stored. Stored ones are left as they are;
            // a stored one keeps its new id, so a second save does not store it again.
            if (imageItem.getFileId() == null) {
                imageItem.setFileId(DBWrapper.saveDiaryFile(diaryId, imageItem.getFileName(), imageItem.getImageWidth(),
                        imageItem.getImageHeight()));
            }
        }
        // Only stored files need marking in the database. An attachment added and removed before
        // any save has no id, so it is dropped from deletedItems.
        Iterator<ImageListItem> deletedIterator = deletedItems.iterator();
        while (deletedIterator.hasNext()) {
            ImageListItem imageItem = deletedIterator.next();
            if (imageItem.getFileId() != null) {
                DBWrapper.markDiaryFileAsDeleted(imageItem.getFileId());
            } else {
                deletedIterator.remove();
            }
        }
        // The screen closes only when the success toast is dismissed, and forceClose skips the
        // unsaved-changes prompt.
        ToastHelper.showSuccess(baseActivity, baseActivity.resources.
                getString(R.string.diary_is_saved), new ToastListener() {
            @Override
            public void toastShown() {

            }

            @Override
            public void toastDismissed() {
                closeFragment(true);
            }
        });

    }

    /**
     * For example, the date text, then "~", then "09:05 AM".
     */
    private String getDateTime() {
        return diaryDate.getText().toString() + "~" + diaryTime.getText().toString();
    }

    /**
     * Only opens the picker; the chosen image comes back through activityResult.
     */
    @Override
    public void onSelectGallery() {
        baseActivity.imageUtils.openGallery();
    }

    @Override
    public void onSelectCamera() {
        baseActivity.imageUtils.openCamera();
    }

    /**
     * The gallery and camera branches build the same item. It carries the absolute file path as
     * its name, the image size, downloaded "1", isNew true and no file id, so the next save stores
     * it. A null result from retrieveBitmap or an unknown request code leaves the list unchanged.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        ImageItem imageItem;
        switch (requestCode) {
            case ImageUtils.REQUEST_GALLERY_IMAGE:
                imageItem = baseActivity.imageUtils.retrieveBitmap(requestCode, resultCode, data);
                if (imageItem != null) {
                    String filepath = imageItem.getFile().getAbsolutePath();
                    ImageListItem imageListItem = new ImageListItem();
                    imageListItem.setImageWidth(imageItem.getWidth());
                    imageListItem.setImageHeight(imageItem.getHeight());
                    imageListItem.setDownloaded("1");
                    imageListItem.setFileName(filepath);
                    imageListItem.setNew(true);
                    listItems.add(imageListItem);
                    diaryImageListAdapter.notifyDataSetChanged();
                    fileChanged = true;
                    scrollToBottom();
                }
                break;
            case ImageUtils.REQUEST_CAMERA_IMAGE:
                imageItem = baseActivity.imageUtils.retrieveBitmap(requestCode, resultCode, data);
                if (imageItem != null) {
                    String filePath = imageItem.getFile().getAbsolutePath();
                    ImageListItem imageListItem = new ImageListItem();
                    imageListItem.setFileName(filePath);
                    imageListItem.setImageWidth(imageItem.getWidth());
                    imageListItem.setImageHeight(imageItem.getHeight());
                    imageListItem.setDownloaded("1");
                    imageListItem.setNew(true);
                    listItems.add(imageListItem);
                    diaryImageListAdapter.notifyDataSetChanged();
                    fileChanged = true;
                    scrollToBottom();
                }
                break;
        }
    }

    /**
     * The 200 ms delay gives the grid time to lay out the new row before the scroll to the bottom.
     */
    private void scrollToBottom() {
        rootScrollView.postDelayed(() -> rootScrollView.fullScroll(ScrollView.FOCUS_DOWN), 200);

    }

    /**
     * The tutorial runs only on a new entry, and is triggered from drawing so that target views
     * have their size and position when it is measured.
     */
    @Override
    public void onDraw() {
        if (diaryId == null) {
            handleTutorial();
        }
    }

    /**
     * Starts the chain at most once per start of the fragment, and only while SessionManager still
     * requires it.
     */
    private void handleTutorial() {
        if (!tutorialShown) {
            if (isItFirstTime()) {
                showDateTutorial();
                tutorialShown = true;
            }
        }
    }

    protected boolean isItFirstTime() {
        return SessionManager.isDiaryAddTutorialRequired();
    }

    protected void showDateTutorial() {
        // First of a chain: date, time, title, description, attachment, save. Tapping the target
        // dismisses the step too, and the dismissal advances and clears the requirement, so the
        // chain is not started again on a later visit.
        tutorialDialog = new TutorialDialog(
                baseActivity, MetricsHelper.getRelativeTop(diaryDate),
                MetricsHelper.getRelativeLeft(diaryDate),
                diaryDate.getHeight(),
                diaryDate.getHeight(), getTutorialMessage(TutorialDialog.Category.DATE),
                TutorialDialog.Position.BOTTOM_RIGHT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showTimeTutorial();
                invalidateRequirement();
            }
        }
        );
        tutorialDialog.showTutorial();
        tutorialShown = true;
    }

    /**
     * The second step points at the time view, with the bubble at the top right, and leads to the
     * title step.
     */
    protected void showTimeTutorial() {
        tutorialDialog = new TutorialDialog(
                baseActivity, MetricsHelper.getRelativeTop(diaryTime),
                MetricsHelper.getRelativeLeft(diaryTime),
                diaryTime.getHeight(),
                diaryTime.getHeight(), getTutorialMessage(TutorialDialog.Category.TIME),
                TutorialDialog.Position.TOP_RIGHT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showTitleTutorial();
                invalidateRequirement();
            }
        }
        );
        tutorialDialog.showTutorial();
    }

    /**
     * This step targets titleLabel rather than the title field, and passes the label's width where
     * the other steps repeat the height.
     */
    protected void showTitleTutorial() {
        tutorialDialog = new TutorialDialog(
                baseActivity, MetricsHelper.getRelativeTop(titleLabel),
                MetricsHelper.getRelativeLeft(titleLabel),
                titleLabel.getHeight(),
                titleLabel.getWidth(), getTutorialMessage(TutorialDialog.Category.TITLE),
                TutorialDialog.Position.BOTTOM_RIGHT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showDescriptionTutorial();
                invalidateRequirement();
            }
        }
        );
        tutorialDialog.showTutorial();
    }

    /**
     * The description step targets descriptionLabel and then leads to the attachment step.
     */
    protected void showDescriptionTutorial() {
        tutorialDialog = new TutorialDialog(
                baseActivity, MetricsHelper.getRelativeTop(descriptionLabel),
                MetricsHelper.getRelativeLeft(descriptionLabel),
                descriptionLabel.getHeight(),
                descriptionLabel.getHeight(), getTutorialMessage(TutorialDialog.Category.DESCRIPTION),
                TutorialDialog.Position.BOTTOM_RIGHT, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showFileAddTutorial();
                invalidateRequirement();
            }
        }
        );
        tutorialDialog.showTutorial();
    }

    /**
     * The attachment step points at the add-file icon with the bubble in the top middle, and then
     * leads to the save step.
     */
    protected void showFileAddTutorial() {
        tutorialDialog = new TutorialDialog(
                baseActivity, MetricsHelper.getRelativeTop(addFileIcon),
                MetricsHelper.getRelativeLeft(addFileIcon),
                addFileIcon.getHeight(),
                addFileIcon.getHeight(), getTutorialMessage(TutorialDialog.Category.ATTACHMENT),
                TutorialDialog.Position.TOP_MIDDLE, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
            }

            @Override
            public void onTutorialDismiss() {
                showSaveTutorial();
                invalidateRequirement();

            }
        }
        );
        tutorialDialog.showTutorial();

    }

    /**
     * The last step starts nothing further. A tap on the button or a dismissal only clears the
     * requirement.
     */
    protected void showSaveTutorial() {
        tutorialDialog = new TutorialDialog(
                baseActivity, MetricsHelper.getRelativeTop(saveButton),
                MetricsHelper.getRelativeLeft(saveButton),
                saveButton.getHeight(),
                saveButton.getHeight(), getTutorialMessage(TutorialDialog.Category.SAVE),
                TutorialDialog.Position.TOP_MIDDLE, new TutorialListener() {
            @Override
            public void onTutorialObjectClicked() {
                invalidateRequirement();
            }

            @Override
            public void onTutorialDismiss() {
                invalidateRequirement();

            }
        }
        );
        tutorialDialog.showTutorial();

    }

    /**
     * Called after every step, so the requirement is cleared repeatedly; after the first call the
     * chain will not start on later visits.
     */
    protected void invalidateRequirement() {
        SessionManager.invalidateDiaryAddTutorialRequired();
    }

    /**
     * Categories without a case here get an empty message. ADD_CONTENT has a text, although no
     * step in this class asks for it.
     */
    protected String getTutorialMessage(TutorialDialog.Category category) {
        String msg = "";
        switch (category) {
            case ADD_CONTENT:
                msg = baseActivity.resources.getString(R.string.click_here_to_add_a_diary);
                break;
            case DATE:
                msg = baseActivity.resources.getString(R.string.give_a_date_to_your_diary);
                break;
            case TIME:
                msg = baseActivity.resources.getString(R.string.give_a_time_to_your_diary);
                break;
            case TITLE:
                msg = baseActivity.resources.getString(R.string.add_a_title_to_your_diary);
                break;
            case DESCRIPTION:
                msg = baseActivity.resources.getString(R.string.add_a_description_in_your_diary);
                break;
            case ATTACHMENT:
                msg = baseActivity.resources.getString(R.string.click_here_to_attach_images_to_your_diary);
                break;
            case SAVE:
                msg = baseActivity.resources.getString(R.string.click_here_to_save_your_diary);
                break;
        }
        return msg;
    }

    /**
     * Hides the attach and save section while the keyboard is up, and keyboardHidden brings it
     * back.
     */
    @Override
    public void keyboardShown() {
        addFileSection.setVisibility(View.GONE);
    }

    @Override
    public void keyboardHidden() {
        addFileSection.setVisibility(View.VISIBLE);
    }

    /**
     * position is an index into listItems as the adapter shows it. Example: deleting one of two
     * stored images puts an item with a file id into deletedItems, so fileChanged becomes true.
     * Adding one picture and then deleting it leaves no new item and no deleted id, so fileChanged
     * becomes false.
     */
    @Override
    public void onImageDelete(int position) {
        ImageListItem listItem = listItems.get(position);
        deletedItems.add(listItem);
        listItems.remove(position);
        diaryImageListAdapter.notifyDataSetChanged();
        // After a delete, fileChanged is true if a newly attached item remains or a stored file
        // was removed.
        boolean isNotAllOld = false;
        for (ImageListItem item : listItems) {
            if (item.isNew()) {
                isNotAllOld = true;
                break;
            }
        }
        for (ImageListItem item : deletedItems) {
            if (item.getFileId() != null) {
                isNotAllOld = true;
                break;
            }
        }
        fileChanged = isNotAllOld;
    }

    @Override
    public void onDBOperationCompletion(DBOperations.DBOperation operation) {

    }

    /**
     * Acts only on the operation named by getDBOperation for this same diary, comparing ids
     * without regard to case. The synced flag is set on the calling thread, and the adapter is
     * refreshed on the UI thread.
     */
    @Override
    public void onFileSyncOperation(DBOperations.DBOperation operation, String diaryId, String fileId) {
        if (operation == getDBOperation() && this.diaryId != null && this.diaryId.equalsIgnoreCase(diaryId)) {
            int position = findIndex(fileId);
            if (position != -1) {
                listItems.get(position).setSynced(true);
                baseActivity.runOnUiThread(() -> diaryImageListAdapter.notifyDataSetChanged());
            }
        }
    }

    /**
     * Protected so a subclass can listen for a different sync operation.
     */
    protected DBOperations.DBOperation getDBOperation() {
        return DBOperations.DBOperation.DIARY_FILE_SYNCED;
    }


    /**
     * Linear search by file id, ignoring case, that returns -1 when no attachment matches.
     */
    private int findIndex(String fileId) {
        int size = listItems.size();
        for (int i = 0; i < size; i++) {
            // newly attached files have no id yet
            String itemFileId = listItems.get(i).getFileId();
            if (itemFileId != null && itemFileId.equalsIgnoreCase(fileId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Switches to the UI thread before touching views. It hides the download-all button and
     * refreshes the side menu's list when there is one.
     */
    @Override
    public void downloadCompleted() {
        baseActivity.runOnUiThread(() -> {
            downloadAll.setVisibility(View.GONE);
            if (sideMenuFragment != null) {
                sideMenuFragment.setDataToList();
            }
        });
    }

    /**
     * Closing, with its unsaved-changes prompt, is handled here. The method returns false in every
     * case.
     */
    public boolean onBackPressed() {
        closeFragment();
        return false;
    }

    /**
     * Message shown in the prompt when a changed form is closed. It is protected so a subclass can
     * change it.
     */
    protected String getConfirmationText() {
        return "There is an unsaved Document, would you like to save the changes?";
    }
}
