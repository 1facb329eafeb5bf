/*
 * Hosts a five-tab footer (documents, guides, messages, maps, info) and swaps the child fragment
 * shown above it when a tab is tapped. onActivityCreated binds the tab views, builds the
 * tag-to-fragment map and picks a starting tab from the "destination" argument. onClick and
 * onBackStackChanged both lead into changeTabBarProperty, which records currentTabIndex, recolours
 * the tabs and, on tablets, fills the detail pane. tabElements, fragmentTag and the integer
 * indices used throughout share one order, so index 0 is documents and 4 is info. The back-stack
 * listener is attached only between onResume and onPause.
 */
package au.com.pelnovan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.utils.CommonHelper;

import java.util.HashMap;
import java.util.Map;

public class FragmentBase extends ExtendedFragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    protected View view;
    private String destinationFragment;
    private boolean overRideKeyboardListener;
    public RelativeLayout tabDocs;
    public RelativeLayout tabGuide;
    public RelativeLayout tabMessage;
    public RelativeLayout tabMaps;
    public RelativeLayout tabInfo;
    /**
     * Filled by initView in the order docs, guide, message, maps, info. findTabIndex and
     * changeTabBarProperty rely on this order matching fragmentTag.
     */
    protected RelativeLayout[] tabElements = new RelativeLayout[5];
    /**
     * Stays -1 until a tab is chosen, so the first onClick on a handled tab passes the inequality
     * check in onClick and loads that tab's fragment.
     */
    protected int currentTabIndex = -1;
    protected ActivityBase activity;
    protected String tripId;
    /**
     * Maps each tag to the top-level fragment for its tab. populateFragmentContainer rebuilds it
     * each time initView runs.
     */
    protected Map<String, Fragment> fragmentContainerHolder;
    protected LinearLayout footerTab;
    /**
     * Public flag that onBackPressed clears; nothing in this class sets it to true.
     */
    public boolean isMapsFragment;
    /**
     * Keys are in the same order as tabElements. Only indices 0, 1, 2 and 4 get a fragment in
     * populateFragmentContainer.
     */
    public static final String[] fragmentTag = {"doc", "guide", "message", "maps", "info"};

    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState ) {
        // Kept in the field so that initView, which runs later from onActivityCreated, can find
        // the tab views.
        view = inflater.inflate ( R.layout.fragment_base, container, false );
        return view;
    }

    @Override
    public void onResume () {
        super.onResume ();
        // The child back stack is watched only while resumed; onPause removes the same listener.
        getChildFragmentManager ().addOnBackStackChangedListener ( this );
    }

    @Override
    public void onPause () {
        super.onPause ();
        getChildFragmentManager ().removeOnBackStackChangedListener ( this );
    }

    @Override
    public void onActivityCreated ( Bundle savedInstanceState ) {
        super.onActivityCreated ( savedInstanceState );
        // The cast requires the host to be an ActivityBase; initView needs it for theme colours
        // and the tablet check.
        activity = ( ActivityBase ) getActivity ();
        // initView must run before the tab clicks below, because onClick compares against the tab
        // fields and reads fragmentContainerHolder.
        initView ();
        Bundle bundle = getArguments ();
        tripId = bundle.getString ( "tripid" );

        // Names are matched ignoring case, and "document" and "doc" both open documents. "maps"
        // calls onClick with the maps tab, which onClick does not handle. Any unrecognised name
        // selects no tab, so currentTabIndex stays -1.
        if ( bundle.containsKey ( "destination" ) ) {
            destinationFragment = bundle.getString ( "destination" );
            if ( destinationFragment.equalsIgnoreCase ( "document" ) ) {
                onClick ( tabDocs );
            } else if ( destinationFragment.equalsIgnoreCase ( "guide" ) ) {
                onClick ( tabGuide );
            } else if ( destinationFragment.equalsIgnoreCase ( "maps" ) ) {
                onClick ( tabMaps );
            }

            else if ( destinationFragment.equalsIgnoreCase ( "doc" ) ) {
                onClick ( tabDocs );
            }else if ( destinationFragment.equalsIgnoreCase ( "info" ) ) {
                onClick ( tabInfo );
            } else if ( destinationFragment.equalsIgnoreCase ( "message" ) ) {
                onClick ( tabMessage );
            }
        } else {
            // Without a destination argument the documents tab opens.
            onClick ( tabDocs );
        }
    }

    /**
     * Creates new fragment instances on every call. Maps has no entry, so getSideMenuFragment
     * returns null for that tag.
     */
    protected void populateFragmentContainer () {
        // Created only once, so a repeated initView reuses the map, but the put calls still
        // replace each entry with a new instance.
        if ( null == fragmentContainerHolder ) {
            fragmentContainerHolder = new HashMap<> ();
        }
        fragmentContainerHolder.put ( fragmentTag[0], new DocumentContainerFragment () );
        fragmentContainerHolder.put ( fragmentTag[1], new GuideFragment () );
        fragmentContainerHolder.put ( fragmentTag[2], new MessageFragment () );
        fragmentContainerHolder.put ( fragmentTag[4], new InfoFragment () );
    }

    /**
     * Returns null for "maps" or for any tag that has no entry.
     */
    public Fragment getSideMenuFragment ( String tag ) {
        return fragmentContainerHolder.get ( tag );
    }

    protected void initView () {
        footerTab = view.findViewById ( R.id.fragment_base_footer_tab );
        tabDocs = view.findViewById ( R.id.tab_docs );
        tabGuide = view.findViewById ( R.id.tab_guide );
        tabMessage = view.findViewById ( R.id.tab_message );
        tabMaps = view.findViewById ( R.id.tab_maps );
        tabInfo = view.findViewById ( R.id.tab_info );
        tabElements[0] = tabDocs;
        tabElements[1] = tabGuide;
        tabElements[2] = tabMessage;
        tabElements[3] = tabMaps;
        tabElements[4] = tabInfo;
        int elementSize = this.tabElements.length;
        int color;
        for ( int i = 0; i < elementSize; i++ ) {
            tabElements[i].setOnClickListener ( this );
            // Index 0 (documents) starts with the dark colour as the default highlight before any
            // click, and the other tabs use the primary colour.
            color = ( i == 0 ) ? ThemeSettings.getColorPrimaryDark ( activity ) :
                    ThemeSettings.getColorPrimary ( activity );
            tabElements[i].setBackgroundColor ( color );
        }

        // Runs last so the map exists before onActivityCreated triggers onClick.
        populateFragmentContainer ();
    }

    public void hideFooterTab () {
        footerTab.setVisibility ( View.GONE );
    }

    public void showFooterTab () {
        footerTab.setVisibility ( View.VISIBLE );
    }

    @Override
    public void onClick ( View v ) {
        // The keyboard is hidden on every tap, including a tap on the maps tab, which does nothing
        // else here.
        CommonHelper.hideSoftKeyboard ( activity );
        if ( v == tabDocs || v == tabGuide || v == tabMessage || v == tabInfo ) {
            int currentIndex = findTabIndex ( v );
            // A tap on the tab that is already selected does nothing. For example, after guides is
            // selected currentTabIndex is 1, so a second tap on tabGuide finds index 1 and skips
            // both calls.
            if ( currentIndex != currentTabIndex ) {
                replaceFragment ( fragmentContainerHolder.get ( fragmentTag[currentIndex] ) );
                changeTabBarProperty ( currentIndex );
            }
        }
    }

    protected void changeTabBarProperty ( int currentTabPosition ) {
        // Stored first so that later onClick calls compare against this tab.
        currentTabIndex = currentTabPosition;
        int size = tabElements.length;
        for ( int i = 0; i < size; i++ ) {
            if ( i == currentTabIndex ) {
                tabElements[i].setBackgroundColor ( ThemeSettings.getColorPrimaryDark ( activity ) );
            } else {
                tabElements[i].setBackgroundColor ( ThemeSettings.getColorPrimary ( activity ) );
            }
        }
        // On tablets, every tab except messages (index 2) also sets the detail pane. It uses the
        // fragment checkDetailBackStack finds under the tab's parent tag, or else a BlankFragment
        // showing the prompt from getBlankDefaultMessage. For maps (index 3) both the tag and the
        // prompt are empty strings.
        if ( activity.isTablet () ) {
            if ( currentTabPosition != 2 ) {
                String fragTag = getParentFragmentTag ( currentTabPosition );
                Fragment fragment = checkDetailBackStack ( fragTag );
                if ( null == fragment ) {
                    fragment = new BlankFragment ();
                    BlankFragment blankFragment = ( BlankFragment ) fragment;
                    blankFragment.setTextToDefault ( getBlankDefaultMessage ( currentTabPosition ) );
                }
                replaceFragmentForDetailTab ( fragment, fragTag );
            }
        }
    }

    /**
     * Gives the class name used as the detail back-stack tag for tabs 0, 1 and 4; any other index
     * gives an empty string.
     */
    public String getParentFragmentTag ( int index ) {
        String parentTag = "";
        switch ( index ) {
            case 0:
                parentTag = DocumentContainerFragment.class.getName ();
                break;
            case 1:
                parentTag = GuideFragment.class.getName ();
                break;
            case 4:
                parentTag = InfoFragment.class.getName ();
                break;
            default:
                break;
        }
        return parentTag;
    }

    @Override
    public String getTripId () {
        return tripId;
    }

    /**
     * Forwards an activity result only when the fragment in the current frame is an
     * AddDiaryFragment; otherwise the result is not passed on.
     */
    public void activityResult ( int requestCode, int resultCode, Intent data ) {
        Fragment currentFragment = getCurrentFragment ();
        if ( currentFragment instanceof AddDiaryFragment ) {
            ( ( AddDiaryFragment ) currentFragment ).activityResult ( requestCode, resultCode, data );
        }
    }

    /**
     * Tablets look in the data frame and phones look in the container frame.
     */
    private Fragment getCurrentFragment () {
        Fragment currentFragment;
        if ( activity.isTablet () ) {
            currentFragment = getChildFragmentManager ().findFragmentById ( R.id.fragment_data_cont_frame );
        } else {
            currentFragment = getChildFragmentManager ().findFragmentById ( R.id.fragment_container_frame );
        }
        return currentFragment;
    }

    @Override
    public void onBackStackChanged () {
        // Always reads the container frame, on tablets too, and matches the highlighted tab to the
        // fragment now on top. For example, popping back to a GuideFragment selects tab 1.
        Fragment currentFragment = getChildFragmentManager ().findFragmentById ( R.id.fragment_container_frame );
        updateTabBar ( currentFragment );
    }

    /**
     * Maps the fragment's full class name, compared ignoring case against the listed classes, to
     * the tab that owns it. A DocumentViewFragment moves to tab 0 only on phones, and any class
     * not listed leaves the tabs unchanged.
     */
    protected void updateTabBar ( Fragment fragment ) {
        String fragmentName = fragment.getClass ().getName ();
        if ( fragmentName.equalsIgnoreCase ( DocumentContainerFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( MyDocumentsAddFragment.class.getName () ) ) {
            changeTabBarProperty ( 0 );
        } else if ( fragmentName.equalsIgnoreCase ( GuideFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( GuideDocumentViewFragment.class.getName () ) ) {
            changeTabBarProperty ( 1 );
        } else if ( fragmentName.equalsIgnoreCase ( MessageFragment.class.getName () ) ) {
            changeTabBarProperty ( 2 );
        } else if ( fragmentName.equalsIgnoreCase ( InfoFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( AboutFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( WebCheckInFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( UsefulLinksFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( DisclaimerFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( TermsOfUsageFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( AddDiaryFragment.class.getName () )
                || fragmentName.equalsIgnoreCase ( DiaryFragment.class.getName () ) ) {
            changeTabBarProperty ( 4 );
        } else if ( fragmentName.equalsIgnoreCase ( DocumentViewFragment.class.getName () ) ) {
            if ( !getContext ().getResources ().getBoolean ( R.bool.isTablet ) ) {
                changeTabBarProperty ( 0 );
            }
        }
    }

    /**
     * Returns the view's position in tabElements, or 0 when the view is not a tab, so an unknown
     * view resolves to the documents index.
     */
    public int findTabIndex ( View view ) {
        int position = 0;
        int size = tabElements.length;
        for ( int i = 0; i < size; i++ ) {
            if ( tabElements[i] == view ) {
                return i;
            }
        }
        return position;
    }

    /**
     * Clears isMapsFragment on every back press, then lets an AddDiaryFragment in the current
     * frame decide the result; any other fragment gives true.
     */
    public boolean onBackPressed () {
        isMapsFragment = false;
        Fragment currentFragment = getCurrentFragment ();
        if ( currentFragment instanceof AddDiaryFragment ) {
            return ( ( AddDiaryFragment ) currentFragment ).onBackPressed ();
        } else {
            return true;
        }
    }

    /**
     * Prompt shown by the tablet BlankFragment for tabs 0, 1 and 4; tabs 2 and 3 get an empty
     * string.
     */
    public String getBlankDefaultMessage ( int currentIndex ) {
        String message = "";
        switch ( currentIndex ) {
            case 0:
                message = "Select a Document";
                break;
            case 1:
                message = "Select a Guide";
                break;
            case 4:
                message = "Select an Info Option";
                break;
        }

        return message;
    }

}
