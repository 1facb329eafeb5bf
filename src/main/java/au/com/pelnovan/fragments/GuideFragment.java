/*
 * Lists the guide documents of one trip and opens the chosen guide, either as a web view for one
 * named category or as a local document viewer for every other guide. onCreate starts a background
 * load of the trip, and onViewCreated binds the views and the list. onStart configures the
 * toolbar, registers for sync callbacks and refreshes the list through updateDataList and
 * fetchData. On tablets the detail pane first gets a blank placeholder and tapped rows are marked
 * through makeSelectionChanges. On phones the layout's own toolbar stands in for the activity
 * toolbar and guides open through replaceFragment. A finished sync calls syncCompleted, which
 * reloads the list.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.activities.HomeActivity;
import au.com.pelnovan.adapter.GuideListAdapter;
import au.com.pelnovan.constants.StringConstants;
import au.com.pelnovan.db.DBWrapper;
import au.com.pelnovan.interfaces.SyncListener;
import au.com.pelnovan.listitem.Guide;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.ui.EmptyPlaceHolder;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class GuideFragment extends BottomFragment implements AbsListView.OnScrollListener, SyncListener {

    private View view;
    private ImageView tripImage;
    private RobotoTextView tripName;
    private RobotoTextView tripDate;
    private ListView listView;
    /**
     * Passed to the adapter in initView. fetchData clears and refills this same list rather than
     * assigning a new one.
     */
    private ArrayList<Guide> guides = new ArrayList<> ();
    private GuideListAdapter guideListAdapter;
    private RobotoTextView dateView;
    private FrameLayout bannerContainer;
    private Trip trip;
    private ImageView documentToolbarReload;
    private ImageView documentToolbarHome;
    private ImageView documentToolbarNav;
    private RobotoTextView documentToolbarHeading;
    /**
     * Position of the row marked selected on tablets; -1 means none. onStart resets it, so the
     * first tap after returning opens a guide.
     */
    private int currentSelection = -1;
    /**
     * Reused across replaceBlankFragment calls, so the placeholder is created once per instance of
     * this fragment.
     */
    private BlankFragment blankFragment;
    private EmptyPlaceHolder emptyPlaceHolder;
    private LinearLayout documentToolbarMenuContainer;
    private ImageView documentToolbarUnreadIndicator;
    private FrameLayout documentToolbarNotification;
    private FrameLayout documentToolbar;

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        // Loads the trip on an io thread into the trip field. initView loads it directly if this
        // has not finished by then.
        Completable.create ( ( CompletableEmitter e ) -> {
            trip = DBWrapper.getTrip ( tripId );
            e.onComplete ();
        } ).subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new CompletableObserver () {
                    @Override
                    public void onSubscribe ( Disposable d ) {

                    }

                    @Override
                    public void onComplete () {

                    }

                    @Override
                    public void onError ( Throwable e ) {

                    }
                } );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        view = inflater.inflate ( R.layout.guide_view, container, false );
        return view;
    }


    @Override
    public void onViewCreated ( View view, Bundle savedInstanceState ) {
        super.onViewCreated ( view, savedInstanceState );
        // On tablets the detail pane is set to the blank prompt before the list is built.
        if ( baseActivity.isTablet () ) {
            replaceBlankFragment ();
        }
        initView ();
    }

    private void replaceBlankFragment () {
        if ( blankFragment == null ) {
            blankFragment = new BlankFragment ();
            blankFragment.setTextToDefault ( "Select a Guide" );
        }
        // Only a HomeActivity host receives the placeholder; with any other host the pane is left
        // as it is.
        if ( baseActivity instanceof HomeActivity ) {
            ( ( HomeActivity ) baseActivity ).replaceFragmentTab ( blankFragment );
        }
    }

    @Override
    public void onStart () {
        super.onStart ();
        // Phones hide the activity toolbar because initView wires up the toolbar inside this
        // layout. Tablets reuse the activity toolbar with the guides heading, the menu icon, the
        // reload icon and notifications.
        if ( !baseActivity.isTablet () ) {
            baseActivity.toolbar.setVisibility ( View.GONE );
        } else {
            baseActivity.preparePrimaryThemeToolbar ();
            baseActivity.setHeaderText ( "GUIDES" );
            baseActivity.setNavigationIcon ( R.drawable.ic_icon_menubar );
            baseActivity.setNavigationClickListener ( baseActivity.defaultNavigationClickListener );
            baseActivity.setToolbarHomeVisibility ( true );
            baseActivity.setToolbarTabEmailVisibility ( false );
            baseActivity.changeMenuIcon ( R.drawable.reload_icon_03 );
            baseActivity.changeNotificationVisibility ( true );
        }
        // Cleared so that a guide opened before leaving can be opened again by tapping its row.
        currentSelection = -1;
        // Registered on every start so that syncCompleted refreshes this list when a sync ends.
        syncManager.setSyncListener ( this );
        updateDataList ();
    }

    /**
     * fetchData runs on the main thread, where the adapter reads guides. Visibility and adapter
     * updates run after it in onComplete.
     */
    private void updateDataList () {
        Completable
                .create ( ( CompletableEmitter e ) -> {
                    fetchData ();
                    e.onComplete ();
                } )
                .subscribeOn ( AndroidSchedulers.mainThread () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new CompletableObserver () {
                    @Override
                    public void onSubscribe ( Disposable d ) {

                    }

                    @Override
                    public void onComplete () {
                        // An empty result hides the list and the date header and shows the
                        // placeholder with the empty-guides image and text. Otherwise the list is
                        // shown and the adapter is told that guides changed.
                        if ( guides.size () > 0 ) {
                            listView.setVisibility ( View.VISIBLE );
                            emptyPlaceHolder.setVisibility ( View.GONE );
                            dateView.setVisibility ( View.VISIBLE );
                            guideListAdapter.notifyDataSetChanged ();
                        } else {
                            listView.setVisibility ( View.GONE );
                            emptyPlaceHolder.setVisibility ( View.VISIBLE );
                            emptyPlaceHolder.updatePlaceHolder ( R.drawable.empty_guides, "Guides will display here", "so you can easily view once they are available." );
                            dateView.setVisibility ( View.GONE );
                        }

                    }

                    @Override
                    public void onError ( Throwable e ) {

                    }
                } );
    }

    private void initView () {

        tripImage = view.findViewById ( R.id.trip_image );
        tripName = view.findViewById ( R.id.trip_name );
        tripDate = view.findViewById ( R.id.trip_date );
        listView = view.findViewById ( R.id.guide_list_view );
        dateView = view.findViewById ( R.id.date_view );
        emptyPlaceHolder = view.findViewById ( R.id.empty_placeholder );
        documentToolbar = view.findViewById ( R.id.document_toolbar );
        bannerContainer = view.findViewById ( R.id.banner_container );
        // The banner height comes from a dimension resource and is applied in code, replacing the
        // layout params the banner had.
        LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams ( LinearLayout.LayoutParams.MATCH_PARENT,
                baseActivity.resources.getDimensionPixelSize ( R.dimen.banner_container_height ) );
        bannerContainer.setLayoutParams ( containerParam );

        // Only phones wire up the in-layout toolbar; tablets hide it and use the activity toolbar
        // configured in onStart.
        if ( !baseActivity.isTablet () ) {
            documentToolbarNav = view.findViewById ( R.id.document_toolbar_nav );
            documentToolbarHome = view.findViewById ( R.id.document_toolbar_home );
            documentToolbarMenuContainer = view.findViewById ( R.id.document_toolbar_menu_icon_container );
            documentToolbarReload = view.findViewById ( R.id.document_toolbar_reload );
            documentToolbarNotification = view.findViewById ( R.id.document_toolbar_notification );
            documentToolbarHeading = view.findViewById ( R.id.document_toolbar_heading );
            documentToolbarUnreadIndicator = view.findViewById ( R.id.document_toolbar_unread_indicator );

            documentToolbarHeading.setText ( "GUIDES" );
            documentToolbarNav.setOnClickListener ( baseActivity.defaultNavigationClickListener );
            documentToolbarHome.setOnClickListener ( ( View v ) -> {
                if ( baseActivity instanceof HomeActivity ) {
                    ( ( HomeActivity ) baseActivity ).goToHome ();
                }
            } );
            documentToolbarReload.setOnClickListener ( ( View v ) -> {
                // Sets the shared GUIDE_CHECK value, then starts syncSingleTrip for this trip.
                // When the sync finishes, syncCompleted reloads the list.
                StringConstants.GUIDE_CHECK = "guide";
                syncManager.syncSingleTrip ( tripId, true );
            } );
            documentToolbarNotification.setOnClickListener ( ( View v ) -> {
                // Forwards to the activity's click handler, passing the activity toolbar's
                // notification view as if it had been tapped.
                baseActivity.onClick ( baseActivity.toolbar.getToolbarNotification () );
            } );
            // Reads the unread notification count on an io thread and shows the unread dot only
            // when the count is non-zero.
            Observable
                    .create ( ( ObservableEmitter<Integer> e ) -> {
                        e.onNext ( DBWrapper.getNotificationCount () );
                    } )
                    .subscribeOn ( Schedulers.io () )
                    .observeOn ( AndroidSchedulers.mainThread () )
                    .subscribe ( new Observer<Integer> () {
                        @Override
                        public void onSubscribe ( Disposable d ) {

                        }

                        @Override
                        public void onNext ( Integer count ) {
                            if ( count == 0 ) {
                                documentToolbarUnreadIndicator.setVisibility ( View.GONE );
                            } else {
                                documentToolbarUnreadIndicator.setVisibility ( View.VISIBLE );
                            }
                        }

                        @Override
                        public void onError ( Throwable e ) {

                        }

                        @Override
                        public void onComplete () {

                        }
                    } );

        } else {
            documentToolbar.setVisibility ( View.GONE );
        }
        // Covers the case where the load started in onCreate has not set trip yet; this call runs
        // on the main thread.
        if ( trip == null ) trip = DBWrapper.getTrip ( tripId );
        // A trip image path that is non-null and non-empty is loaded into the image view;
        // otherwise the placeholder is shown. Any exception here is printed, and the list setup
        // below still runs.
        try {
            if ( trip.getTripImage () != null
                    && !trip.getTripImage ().isEmpty () ) {
                MainApplication.getInstance ().loadImage ( trip.getTripImageUri (), tripImage );
            } else {
                tripImage.setImageResource ( R.drawable.place_holder_image );
            }
        } catch ( Exception e ) {
            e.printStackTrace ();
        }

        // Created once and kept when the view is recreated, so it stays bound to the same guides
        // list.
        if ( guideListAdapter == null ) {
            guideListAdapter = new GuideListAdapter ( baseActivity, guides );
        }
        listView.setAdapter ( guideListAdapter );
        listView.setOnScrollListener ( this );
        listView.setOnItemClickListener ( ( parent, view, position, id ) -> {
            // A tap on the row already selected is ignored. On phones currentSelection is never
            // changed from -1, so every tap opens its guide.
            if ( position != currentSelection ) {
                if ( baseActivity.isTablet () ) {
                    makeSelectionChanges ( position );

                    // A category that matches this name, ignoring case, opens a WebViewFragment
                    // whose URL is the fixed base plus the guide's server document path. Every
                    // other guide opens a document viewer on its local document path.
                    if ( guides.get ( position ).getCategoryName ().equalsIgnoreCase ( "SmartTrips Recommended City Guides" ) ) {

                        WebViewFragment webViewFragment = new WebViewFragment ();
                        Bundle bundle = new Bundle ();
                        bundle.putString ( "documentname",
                                guides.get ( position ).getGuideName () );
                        bundle.putString ( "url",
                                "https://travelapp.example/api/" + guides.get ( position )
                                        .getServerDocumentPath () );
                        webViewFragment.setArguments ( bundle );
                        // Tablets hand the viewer to replaceFragmentTab, the same call
                        // replaceBlankFragment uses for the placeholder.
                        if ( baseActivity instanceof HomeActivity ) {
                            ( ( HomeActivity ) baseActivity ).replaceFragmentTab ( webViewFragment );
                        }
                    } else {
                        GuideDocumentViewFragmentTab guideDocumentViewFragment = new GuideDocumentViewFragmentTab ();
                        Bundle bundle = new Bundle ();
                        bundle.putString ( "documentLocalPath",
                                guides.get ( position ).getDocumentPath () );
                        bundle.putString ( "documentName",
                                guides.get ( position ).getGuideName () );
                        guideDocumentViewFragment.setArguments ( bundle );
                        if ( baseActivity instanceof HomeActivity ) {
                            ( ( HomeActivity ) baseActivity ).replaceFragmentTab ( guideDocumentViewFragment );
                        }
                    }
                } else {

                    // Phones make the same choice between web view and document viewer, but pass
                    // the result to replaceFragment instead of replaceFragmentTab.
                    if ( guides.get ( position ).getCategoryName ().equalsIgnoreCase ( "SmartTrips Recommended City Guides" ) ) {


                        WebViewFragment webViewFragment = new WebViewFragment ();
                        Bundle bundle = new Bundle ();
                        bundle.putString ( "documentname",
                                guides.get ( position ).getGuideName () );
                        bundle.putString ( "url",
                                "https://travelapp.example/api/" + guides.get ( position )
                                        .getServerDocumentPath () );
                        webViewFragment.setArguments ( bundle );
                        if ( baseActivity instanceof HomeActivity ) {
                            ( ( HomeActivity ) baseActivity ).replaceFragment ( webViewFragment );
                        }
                    } else {
                        System.out.println ( "GuideFragment.onItemClickPath name " + guides.get ( position ).getDocumentPath ()
                                + " doc name " + guides.get ( position ).getGuideName () );
                        // Phones use GuideDocumentViewFragment rather than the tablet
                        // GuideDocumentViewFragmentTab, and it receives the same documentLocalPath
                        // and documentName arguments.
                        GuideDocumentViewFragment guideDocumentViewFragment = new GuideDocumentViewFragment ();
                        Bundle bundle = new Bundle ();
                        bundle.putString ( "documentLocalPath",
                                guides.get ( position ).getDocumentPath () );
                        bundle.putString ( "documentName",
                                guides.get ( position ).getGuideName () );
                        guideDocumentViewFragment.setArguments ( bundle );
                        if ( baseActivity instanceof HomeActivity ) {
                            ( ( HomeActivity ) baseActivity ).replaceFragment ( guideDocumentViewFragment, true );
                        }
                    }
                }
            }
        } );
    }

    private void fetchData () {
        // Runs on the main thread. guides is cleared and refilled in place before onComplete
        // calls notifyDataSetChanged.
        guides.clear ();
        guides.addAll ( DBWrapper.getGuideDocumentList ( tripId ) );
        System.out.println ( "GuideFragment.fetchData total guide size " + guides.size () );
    }

    @Override
    public void onScroll ( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

    }

    @Override
    public void onScrollStateChanged ( AbsListView view, int scrollState ) {

    }

    /**
     * Records position as the selection and sets the selected flag on that guide only; the loop
     * runs on an io thread, and the adapter refreshes on the main thread. For example, with four
     * guides and position 2, guides 0, 1 and 3 get false and guide 2 gets true.
     */
    private void makeSelectionChanges ( int position ) {
        Completable.create ( ( CompletableEmitter e ) -> {
            currentSelection = position;
            int size = guides.size ();
            for ( int i = 0; i < size; i++ ) {
                guides.get ( i ).setSelected ( ( i == position ) );
            }
            e.onComplete ();
        } ).subscribeOn ( Schedulers.io () )
                .observeOn ( AndroidSchedulers.mainThread () )
                .subscribe ( new CompletableObserver () {
                    @Override
                    public void onSubscribe ( Disposable d ) {

                    }

                    @Override
                    public void onComplete () {
                        guideListAdapter.notifyDataSetChanged ();
                    }

                    @Override
                    public void onError ( Throwable e ) {

                    }
                } );
    }

    @Override
    public void syncCompleted () {
        // Posts updateDataList to the UI thread, so fetchData refills guides on the main thread
        // whichever thread calls this method.
        baseActivity.runOnUiThread ( () -> {
            updateDataList ();
        } );
    }
}
