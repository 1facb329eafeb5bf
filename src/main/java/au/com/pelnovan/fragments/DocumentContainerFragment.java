/*
 * Hosts a trip banner (image, name, date) above a two-option tag that switches a child container
 * between DocumentFragment ("Trip Docs") and MyDocumentsFragment ("My Docs"). baseActivity and
 * tripId are inherited from BottomFragment. On phones the fragment shows its own toolbar, with
 * navigation, home, reload and a notification indicator. On tablets it hides that toolbar and
 * configures the activity toolbar in onStart instead. onStart feeds the stored selection into
 * onSelection, which swaps the child through replaceFragment, and the reload button syncs
 * whichever child is current.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.SelectionListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.ui.layout.ThemedSelectableTag;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DocumentContainerFragment extends BottomFragment implements View.OnClickListener, SelectionListener {

    /**
     * Both children are created lazily and kept, so switching tabs reuses the same instances.
     */
    private DocumentFragment documentFragment;
    private MyDocumentsFragment myDocumentsFragment;
    private View view;
    private FrameLayout bannerContainer;
    private Trip trip;
    private ImageView tripImage;
    private ThemedSelectableTag selectableTag;
    private RobotoTextView tripName, tripDate;
    private HomeActivity homeActivity;
    private FragmentBase fragmentBase;
    private TabFragmentBase tabFragmentBase;
    /**
     * true means Trip Docs and false means My Docs; onCreate sets it to true, so each new instance
     * starts on Trip Docs.
     */
    private boolean selection = false;
    /**
     * Set in replaceFragment before any transaction runs; the reload button dispatches on its
     * runtime type.
     */
    Fragment currentChildFragment;

    // Header section shown on phones
    private FrameLayout documentToolbar, documentToolbarNotification;
    private ImageView documentToolbarNav, documentToolbarHome, documentToolbarReload, documentToolbarUnreadIndicator;
    private LinearLayout documentToolbarMenuContainer;
    private RobotoTextView documentToolbarHeading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when the host is not a HomeActivity; onSelection reads homeActivity without a
        // check.
        if (baseActivity instanceof HomeActivity)
            homeActivity = (HomeActivity) baseActivity;
        // Read synchronously from the database; a null trip leaves the banner text and image
        // untouched in initView.
        trip = DBWrapper.getTrip(tripId);
        this.selection = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.document_container_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        tripImage = view.findViewById(R.id.trip_image);
        selectableTag = view.findViewById(R.id.selectable_tag);
        tripName = view.findViewById(R.id.trip_name);
        tripDate = view.findViewById(R.id.trip_date);
        documentToolbar = view.findViewById(R.id.document_toolbar);
        bannerContainer = view.findViewById(R.id.banner_container);


        LinearLayout.LayoutParams bannerLayoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        baseActivity.resources.getDimensionPixelSize(R.dimen.banner_container_height));
        bannerContainer.setLayoutParams(bannerLayoutParams);

        // Phone-only wiring; these toolbar fields stay null on tablets, where the whole toolbar is
        // hidden.
        if (!baseActivity.isTablet()) {
            documentToolbarNav = view.findViewById(R.id.document_toolbar_nav);
            documentToolbarHome = view.findViewById(R.id.document_toolbar_home);
            documentToolbarMenuContainer = view.findViewById(R.id.document_toolbar_menu_icon_container);
            documentToolbarReload = view.findViewById(R.id.document_toolbar_reload);
            documentToolbarNotification = view.findViewById(R.id.document_toolbar_notification);
            documentToolbarHeading = view.findViewById(R.id.document_toolbar_heading);
            documentToolbarUnreadIndicator = view.findViewById(R.id.document_toolbar_unread_indicator);
            documentToolbarHeading.setText("DOCUMENTS");
            documentToolbarNav.setOnClickListener(baseActivity.defaultNavigationClickListener);
            documentToolbarHome.setOnClickListener(clickEvent -> {
                if (baseActivity instanceof HomeActivity) {
                    ((HomeActivity) baseActivity).goToHome();
                }
            });

            // Only the two known child types are synced; any other current child makes this a
            // no-op.
            documentToolbarReload.setOnClickListener(clickEvent -> {
                if (currentChildFragment instanceof MyDocumentsFragment) {
                    ((MyDocumentsFragment) currentChildFragment).sync();
                } else if (currentChildFragment instanceof DocumentFragment) {
                    ((DocumentFragment) currentChildFragment).sync();
                }
            });
            // Replays a click on the activity toolbar's notification view, so the activity handles
            // it as usual.
            documentToolbarNotification.setOnClickListener(clickEvent -> baseActivity.onClick(baseActivity.toolbar.getToolbarNotification()));

            // The count is read on an io thread and applied on the main thread. One value is
            // emitted and the stream never completes.
            Observable.<Integer>create(emitter -> emitter.onNext(DBWrapper.getNotificationCount()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Integer unreadNotificationCount) {
                            // Zero hides the unread dot, and any other count, negatives included,
                            // shows it.
                            if (unreadNotificationCount.intValue() == 0) {
                                documentToolbarUnreadIndicator.setVisibility(View.GONE);
                            } else {
                                documentToolbarUnreadIndicator.setVisibility(View.VISIBLE);
                            }
                        }

                        // On error the dot keeps whatever visibility the layout gives it.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            documentToolbar.setVisibility(View.GONE);
        }

        selectableTag.setOptions("Trip Docs", "My Docs");
        selectableTag.setListener(this);
        if (trip != null) {
            if (trip.getTripName() != null) {
                tripName.setText(trip.getTripName());
            }
            if (trip.getDateForTripScreen() != null) {
                tripDate.setText(trip.getDateForTripScreen());
            }
        }
        try {
            if (trip != null) {
                // A null or empty image value shows the placeholder drawable; exceptions from
                // loading are printed and ignored.
                if (trip.getTripImage() != null && !"".equals(trip.getTripImage())) {
                    MainApplication.getInstance().loadImage(trip.getTripImageUri(), tripImage);
                } else {
                    tripImage.setImageResource(R.drawable.place_holder_image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (baseActivity instanceof HomeActivity) {
            //don't execute this if the side menu fragment is AddDiaryFragment
            if (((HomeActivity) baseActivity).sideMenuFragment instanceof AddDiaryFragment) {
                return;
            }

            if (!baseActivity.isTablet()) {
                // Phones hide the activity toolbar because this fragment draws its own.
                baseActivity.toolbar.setVisibility(View.GONE);
            } else {
                baseActivity.preparePrimaryThemeToolbar();
                baseActivity.setHeaderText("DOCUMENTS");
                baseActivity.setNavigationIcon(R.drawable.ic_icon_menubar);
                baseActivity.setNavigationClickListener(baseActivity.defaultNavigationClickListener);
                baseActivity.setToolbarHomeVisibility(true);
                baseActivity.setToolbarTabEmailVisibility(false);
                baseActivity.changeMenuIcon(R.drawable.reload_icon_03);
                baseActivity.changeNotificationVisibility(true);
            }

            // Tells the activity it is inside this trip before the side menu is rebuilt.
            baseActivity.setInsideTrip(true);
            baseActivity.setTripId(tripId);
            baseActivity.updateSideMenu();
            selectableTag.setSelection(this.selection);
            // Called directly because the guard in onSelection skips a repeated value. Example:
            // selection is true from onCreate, so onSelection(true) swaps children only while
            // homeActivity.isDocumentFirstTime is set, and later starts return early and keep the
            // current child.
            onSelection(this.selection);
        }
    }

    private void replaceDocumentFragment() {
        if (documentFragment == null) {
            documentFragment = new DocumentFragment();
        }
        // Arguments are set again on every switch from getParentArguments, so both children see
        // the current parent arguments.
        documentFragment.setArguments(getParentArguments());
        replaceFragment(documentFragment);
    }

    private void replaceMyDocumentFragment() {
        if (myDocumentsFragment == null) {
            myDocumentsFragment = new MyDocumentsFragment();
        }
        myDocumentsFragment.setArguments(getParentArguments());
        replaceFragment(myDocumentsFragment);
    }

    private void replaceFragment(Fragment fragment) {
        this.currentChildFragment = fragment;
        // The class name is the tag, so each child type has at most one tagged entry in the child
        // manager.
        String tag = fragment.getClass().getName();

        FragmentTransaction transaction;

        FragmentManager fragmentManager = getChildFragmentManager();
        // If the tag is found on the back stack or already in the manager, no transaction is made;
        // MyDocumentsFragment then has onStart called directly to refresh it. These transactions
        // are not added to the back stack here. Because replace removes the previous child,
        // switching back re-adds the kept instance through a new replace.
        if (fragmentManager.popBackStackImmediate(tag, 0) || fragmentManager.findFragmentByTag(tag) != null) {
            if (fragment instanceof MyDocumentsFragment) {
                fragment.onStart();
            }

        } else {

            transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.document_container_frame, fragment, tag);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commit runs asynchronously, so the new child is attached after this method returns.
            transaction.commit();
        }
    }


    public MyDocumentsFragment getMyDocumentsFragment() {
        return myDocumentsFragment;
    }

    @Override
    public void onSelection(boolean selection) {

        // A repeated selection is ignored unless the activity's first-time flag is set, which is
        // cleared once so later repeats are skipped.
        if (!homeActivity.isDocumentFirstTime && this.selection == selection) {
            return;
        }

        if (homeActivity.isDocumentFirstTime) {
            homeActivity.isDocumentFirstTime = false;
        }
        this.selection = selection;
        if (selection) {
            replaceDocumentFragment();
        } else {
            replaceMyDocumentFragment();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
