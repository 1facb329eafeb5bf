/*
 * Shows the diary entries of one trip, whose id comes from the fragment arguments, in a swipeable
 * list. For users who are not admin clients, an empty Diary is kept as the last row and serves as
 * the add row. onStart registers for database callbacks and reloads the list, and onStop
 * unregisters again. Each reload reads on an io thread, swaps the list contents on the main
 * thread, and reapplies the selected diary by id. Sync callbacks trigger a reload, a swipe deletes
 * a row, and a draw listener shows a one-time tutorial on an empty list. Protected hooks let
 * subclasses change the data source, the labels and the operations they react to.
 */
package au.com.pelnovan.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.DiaryListAdapter;
import au.com.pelnovan.db.DBOperations;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.DataBaseOperationListener;
import au.com.pelnovan.interfaces.DiaryAddListener;
import au.com.pelnovan.interfaces.DiaryItemSelectedListener;
import au.com.pelnovan.interfaces.OnKeyboardListener;
import au.com.pelnovan.interfaces.TutorialListener;
import au.com.pelnovan.listitem.Diary;
import au.com.pelnovan.session.SessionManager;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.EmptyPlaceHolder;
import au.com.pelnovan.ui.MetricsHelper;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenu;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuCreator;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuItem;
import au.com.pelnovan.ui.swipemenulistview.SwipeMenuListView;
import au.com.pelnovan.ui.tutorial.TutorialDialog;
import au.com.pelnovan.utils.EmailManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DiaryFragment extends Fragment implements View.OnClickListener, DiaryItemSelectedListener,
		ViewTreeObserver.OnDrawListener, OnKeyboardListener,
		SwipeMenuListView.OnMenuItemClickListener, DataBaseOperationListener, DiaryAddListener {

	/**
	 * Set by casting getActivity() in onCreate, so a host that is not a HomeActivity fails there
	 * with a ClassCastException.
	 */
	protected HomeActivity baseActivity;
	private View view;
	private LinearLayout addNote;
	public DiaryListAdapter diaryListAdapter;
	private SwipeMenuListView listView;
	private String tripId;
	private LinearLayout addNoteSection;
	/**
	 * Changed in place (clear, addAll, remove) and never reassigned, because this same object is
	 * handed to the adapter in getAdapter.
	 */
	public ArrayList<Diary> diaries = new ArrayList<>();
	private TutorialDialog addNoteTutorial;
	/**
	 * Reset in every onStart and set after the first attempt in handleTutorial, so the per-frame
	 * onDraw tries the tutorial at most once per start.
	 */
	private boolean tutorialShown = false;
	private BlankFragment blankFragment;
	/**
	 * Index into diaries of the selected row, or -1 when none is selected; diarySelected compares
	 * against it.
	 */
	private int currentSelection = -1;
	/**
	 * Written only by setDiarySelected when the id is found; setDataToList uses it to restore the
	 * selection after a reload.
	 */
	private String selectedDiaryId;
	protected EmptyPlaceHolder emptyPlaceHolder;
	protected RobotoTextView defaultMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseActivity = (HomeActivity) getActivity();
		Bundle bundle = getArguments();
		// Without a tripId argument the fragment queries with an empty trip id.
		if(bundle != null && bundle.containsKey("tripId")){
			tripId = bundle.getString("tripId");
		} else {
			tripId = "";
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.diary_view, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onDraw runs on every draw pass, so handleTutorial must return quickly once its guards
		// fail.
		view.getViewTreeObserver().addOnDrawListener(this);
		initView();
	}

	protected void replaceBlankFragment(){
		// Created lazily once and reused on later calls, so its default text is set only the first
		// time.
		if(blankFragment == null){
			blankFragment = new BlankFragment();
			blankFragment.setTextToDefault(getDefaultText());
		}
		baseActivity.replaceFragmentTab(blankFragment);
	}
	public void hideAddButton() {
		addNoteSection.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		baseActivity.setKeyboardListener(this);
		baseActivity.lockDrawer(true);
		updateToolbar();
		tutorialShown = false;
		// Registering before the reload means a sync that finishes after this point still triggers
		// a fresh setDataToList.
		DBWrapper.registerListener(this);
		setDataToList();
	}

	@Override
	public void onStop() {
		super.onStop();
		baseActivity.setOverRideKeyboardListener(false);
		baseActivity.setKeyboardListener(null);
		DBWrapper.unregisterListener();
	}

	private void initView() {
		addNote = view.findViewById(R.id.add_note_button);
		listView = view.findViewById(R.id.diary_list_view);
		addNoteSection = view.findViewById(R.id.add_note_section);
		RobotoTextView addNoteText = view.findViewById(R.id.add_note_text);
		ImageView addButtonIcon = view.findViewById(R.id.add_button_icn);
		emptyPlaceHolder = view.findViewById(R.id.empty_placeholder);
		addButtonIcon.setColorFilter(ThemeSettings.getColor(baseActivity, 0));
		addNoteText.setText(getLabelText());
		// The adapter is built only once per fragment instance; when the view is recreated, the
		// existing adapter is attached to the new list view. Before the first fetch, non-admin
		// users see just the add row.
		if (diaryListAdapter == null) {
			if (!baseActivity.isAdminClientLogin) {
				diaries.add(new Diary());
			}
			diaryListAdapter = getAdapter();
		}

		listView.setAdapter(diaryListAdapter);
		// Every row gets a single delete item, so onMenuItemClick can act on the position without
		// checking which item was pressed.
		SwipeMenuCreator creator = menu -> {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					baseActivity);
			deleteItem.setBackground(R.color.error_color);
			deleteItem.setWidth(baseActivity.getResources().getDimensionPixelSize(R.dimen.item_height));
			deleteItem.setTitle(baseActivity.resources.getString(R.string.delete));
			deleteItem.setTitleSize(18);
			deleteItem.setTitleColor(Color.WHITE);
			menu.addMenuItem(deleteItem);
		};

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		diaryListAdapter.setListener(this);
		addNote.setOnClickListener(this);
	}
	protected DiaryListAdapter getAdapter() {
		diaryListAdapter =  new DiaryListAdapter(baseActivity, diaries, this);
		return diaryListAdapter;
	}

	public void setDataToList() {
		// Read into a local list on an io thread. The shown list is replaced and the adapter
		// notified only in onComplete on the main thread, so overlapping calls do not append twice.
		ArrayList<Diary> fetched = new ArrayList<>();
		// The selection is reapplied by id, since the refreshed list may be shorter or in another order.
		String selectedId = selectedDiaryId;
		Completable.create(emitter -> {
			fetchData(fetched);
			for (Diary diary : fetched) {
				// If no diary was selected, selectedId is null and equalsIgnoreCase returns false,
				// so every row ends up unselected. The add row is appended after this loop and is
				// never compared.
				diary.setSelected(diary.getDiaryId().equalsIgnoreCase(selectedId));
			}
			if (!baseActivity.isAdminClientLogin) {
				fetched.add(new Diary());
			}
			emitter.onComplete();
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
			@Override
			public void onSubscribe(Disposable d) {

			}

			@Override
			public void onComplete() {
				diaries.clear();
				diaries.addAll(fetched);
				// Looked up after the swap, so the index matches the refreshed order. Example: the
				// ids were [a, b] with b selected, and the refresh returns [b, c], so
				// currentSelection becomes 0.
				currentSelection = selectedId != null ? findIndexFromList(selectedId) : -1;
				// Empty means only the add row is left for non-admins (size 1) or nothing at all
				// for admins (size 0).
				if (diaries.size() == (!baseActivity.isAdminClientLogin ? 1 : 0)) {
					showPlaceHolder();
					diaryListAdapter.notifyDataSetChanged();
				} else {
					emptyPlaceHolder.setVisibility(View.GONE);
					diaryListAdapter.notifyDataSetChanged();
				}
			}

			// Errors are dropped, so the shown list and the placeholder keep their previous state.
			@Override
			public void onError(Throwable e) {

			}
		});
	}

	/**
	 * Runs on the io thread and must only add to the given list, not touch views.
	 */
	protected void fetchData(ArrayList<Diary> list) {
		list.addAll(DBWrapper.getDiaryList(tripId));
	}

	@Override
	public void onClick(View v) {
		// The activity's own click handling always runs first, then the fragment-specific branch.
		baseActivity.onClick(v);
		if (v == addNote) {
			addButtonClicked();
		} else if (v == baseActivity.toolbar.getToolbarReload()) {
			baseActivity.changeMenuIcon(R.drawable.message);
			String username = SessionManager.getUserName();
			String userId = SessionManager.getUserId();
			String companyId = SessionManager.getCompanyId();
			String downloadLink = "https://downloads.example/api/download.php?userid=" + userId + "&companyid=" + companyId;
			// For user name "Sam" the subject becomes "Sam's collection of diaries". The body
			// carries a download URL with the user and company ids as query parameters.
			String subject = username + "'s" + " collection" + " of diaries";
			String body = "Hello, \n\nPlease follow the link for downloading all your diaries. \n\n " + downloadLink + "\n\n "
					+ "Thanks.";

			new EmailManager(baseActivity).sendEmail(null, null, subject, body);
		}
	}

	protected void addButtonClicked() {
		AddDiaryFragment addDiaryFragment = new AddDiaryFragment();
		Bundle args = new Bundle();
		// Only the trip id is passed, unlike diarySelected, which passes a diaryId for an existing
		// entry.
		args.putString("tripId", tripId);
		addDiaryFragment.setArguments(args);
		baseActivity.replaceFragment(addDiaryFragment);
	}

	protected void updateToolbar() {
		baseActivity.setHeaderText(R.string.diary);
		baseActivity.preparePrimaryThemeToolbar();
		baseActivity.setNavigationIcon(R.drawable.back);
		baseActivity.setNavigationClickListener(v -> baseActivity.popFragment());
		baseActivity.noMenuIcon();
		baseActivity.changeMenuIcon(R.drawable.message);
		baseActivity.setMenuClickListener(this);
		baseActivity.setToolbarHomeVisibility(false);
	}

	@Override
	public void diarySelected(Diary diary) {
		String diaryId = diary.getDiaryId();
		// Tapping the row that is already selected does nothing. Example: with currentSelection 2,
		// tapping row 2 is ignored and tapping row 0 opens the editor. An id that is not in the
		// list gives -1, which also matches a missing selection and is ignored.
		if(findIndexFromList(diaryId) != currentSelection){
			AddDiaryFragment addDiaryFragment = new AddDiaryFragment();
			Bundle args = new Bundle();
			args.putString("diaryId", diaryId);
			addDiaryFragment.setArguments(args);
			baseActivity.replaceFragment(addDiaryFragment);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.ViewTreeObserver.OnDrawListener#onDraw()
	 */
	@Override
	public void onDraw() {
		handleTutorial();
	}

	/*
	 * Handles first time tutorial if needed.
	 */
	private void handleTutorial() {
		// Proceeds only when the list holds just the add row (or nothing, for admins) and the
		// session still asks for the diary tutorial.
		if (tutorialShown ||
				diaries.size() != (!baseActivity.isAdminClientLogin ? 1 : 0) ||
				!isItFirstTime()){
			return;
		}
		// The dialog is placed over the add row's on-screen bounds. If that view is not available
		// yet, nothing is shown, yet tutorialShown still becomes true, so there is no retry until
		// the next onStart.
		if (addNoteTutorial == null && diaryListAdapter.getAddView() != null) {
			addNoteTutorial = new TutorialDialog(baseActivity,
					MetricsHelper.getRelativeTop(diaryListAdapter.getAddView()),
					MetricsHelper.getRelativeLeft(diaryListAdapter.getAddView()),
					diaryListAdapter.getAddView().getHeight(), diaryListAdapter.getAddView().getWidth(),
					getTutorialMessage(TutorialDialog.Category.ADD_CONTENT), TutorialDialog.Position.BOTTOM, new TutorialListener() {
				@Override
				public void onTutorialObjectClicked() {
					// Both clicking the target and dismissing the dialog clear the session flag,
					// so isItFirstTime then returns false.
					invalidate();
				}

				@Override
				public void onTutorialDismiss() {
					invalidate();
				}
			});
		}
		if (addNoteTutorial != null) {
			addNoteTutorial.showTutorial();
		}
		tutorialShown = true;
	}

	protected void invalidate() {
		SessionManager.invalidateDiaryTutorialRequired();
	}

	protected boolean isItFirstTime() {
		return SessionManager.isDiaryTutorialRequired();
	}

	protected String getTutorialMessage(TutorialDialog.Category category) {
		switch (category) {
			case ADD_CONTENT:
				return baseActivity.resources.getString(R.string.click_here_to_add_a_diary);

			case DEFAULT:
				return baseActivity.resources.getString(R.string.no_diary_available_add_your_first_diary);
			default:
				break;
		}
		// Any category not matched above yields an empty message.
		return "";
	}

	@Override
	public void keyboardShown() {

		// Only tablets hide the add section while the keyboard is up; keyboardHidden restores it
		// under the same condition.
		if (baseActivity.isTablet()) {
			addNoteSection.setVisibility(View.GONE);
		}
	}

	@Override
	public void keyboardHidden() {
		if (baseActivity.isTablet()) {
			addNoteSection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		try {
			// The database is marked first, so if that call throws, the row stays in the list. An
			// out-of-range position throws in get and is caught the same way.
			DBWrapper.markDiaryAsDeleted(diaries.get(position).getDiaryId());
			diaries.remove(position);
			diaryListAdapter.notifyDataSetChanged();
			// Reaching the empty size only shows the placeholder; hiding it again is left to the
			// next setDataToList.
			if (diaries.size() == (!baseActivity.isAdminClientLogin ? 1 : 0)) {
				showPlaceHolder();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void showPlaceHolder(){
		//Show placeholder
		emptyPlaceHolder.setVisibility(View.VISIBLE);
		emptyPlaceHolder.updatePlaceHolder(R.drawable.empty_diary, "No Memories Yet", "Create a diary with notes and pictures of your trip.");
	}

	@Override
	public void onDBOperationCompletion(DBOperations.DBOperation operation) {
		if (operation == getDBOperation()) {
			// Posted to the main thread, so setDataToList captures selectedDiaryId and starts its
			// reload there, whichever thread reports the operation.
			baseActivity.runOnUiThread(this::setDataToList);
		}
	}

	/**
	 * Subclasses return a different operation here to reload on their own sync events.
	 */
	protected DBOperations.DBOperation getDBOperation(){
		return DBOperations.DBOperation.DIARY_SYNCED;
	}

	@Override
	public void onFileSyncOperation(DBOperations.DBOperation dbOperation, String diaryId, String fileId) {
		if (dbOperation == getDBFileOperation()) {
			baseActivity.runOnUiThread(this::setDataToList);
		}
	}

	protected DBOperations.DBOperation getDBFileOperation() {
		return DBOperations.DBOperation.DIARY_FILE_SYNCED;
	}

	public void setDiarySelected(String diaryId){
		// Example: ids [a, b, add] and setDiarySelected("B") give index 1, so b is flagged
		// selected and the others are cleared. An unknown id sets currentSelection to -1 but
		// leaves the flags and selectedDiaryId as they were. The adapter is notified in either
		// case.
		currentSelection = findIndexFromList(diaryId);
		int size = diaries.size();
		if(currentSelection != -1){
			selectedDiaryId = diaryId;
			for(int index = 0; index < size; index++){
				diaries.get(index).setSelected(index == currentSelection);
			}
		}
		diaryListAdapter.notifyDataSetChanged();
	}

	/**
	 * Linear, case-insensitive search that returns the first match. The argument is the receiver
	 * of equalsIgnoreCase, so it must be non-null, while entries with a null id never match.
	 */
	private int findIndexFromList(String diaryId) {
		int size = diaries.size();
		for(int index = 0 ; index < size; index++){
			String id = diaries.get(index).getDiaryId();
			if(diaryId.equalsIgnoreCase(id)){
				return index;
			}
		}
		return -1;
	}

	@Override
	public void onAddItem() {
		// Adding from the adapter's row behaves exactly like the add button.
		addButtonClicked();
	}

	protected String getDefaultText() {
		return "No diary selected";
	}
	protected String getLabelText() {
		return "Add Note";
	}

	protected boolean isDiary() {
		return true;
	}
}
