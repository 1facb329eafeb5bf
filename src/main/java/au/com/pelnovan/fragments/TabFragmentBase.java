/*
 * Adds a detail pane and a divider to FragmentBase's tab screen, and shows or hides them depending
 * on which tab or child fragment is current. A tab tap goes through onClick, which swaps the side
 * menu container to the tapped tab's fragment and records that fragment as currentFragment.
 * changeTabBarProperty and onBackStackChanged apply the same pane rule when the tab changes
 * elsewhere or the child back stack moves. Tabs at indexes 2 and 3 hide the pane, and every other
 * index shows it.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.pelnovan.R;
import au.com.pelnovan.utils.CommonHelper;

public class TabFragmentBase extends FragmentBase implements View.OnClickListener, FragmentManager.OnBackStackChangedListener
{
    private LinearLayout tabDivider;
    private FrameLayout detailLayout;
    private Fragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.tab_layout_fragment_base, container, false);
        return view;
    }

    @Override
    protected void initView()
    {
        super.initView();
        // The detail frame and the divider are always toggled together by showDetailTab and
        // hideDetailTab.
        detailLayout = view.findViewById(R.id.fragment_data_cont_frame);
        tabDivider = view.findViewById(R.id.tab_divider);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered in onResume and removed in onPause, so back stack changes are handled only
        // while the fragment is resumed.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onBackStackChanged()
    {
        // Checks the child now in the side menu container. A WebViewFragment hides the detail
        // pane, a DocumentViewFragment calls hideFooterTab, and any other value, including null
        // when the container is empty, goes to updateTabBar.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.fragment_side_menu_cont_frame);
        if (currentFragment instanceof WebViewFragment)
            hideDetailTab();
        else if(currentFragment instanceof DocumentViewFragment)
            hideFooterTab();
        else
            updateTabBar(currentFragment);
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden on every click, including clicks on views that are not tabs.
        CommonHelper.hideSoftKeyboard(activity);
        if(v == tabDocs || v == tabGuide || v == tabMessage || v == tabMaps || v == tabInfo)
        {
            int clickedIndex = findTabIndex(v);
            // Tapping the tab that is already current changes nothing.
            if (clickedIndex != currentTabIndex)
            {
                currentFragment = fragmentContainerHolder.get(fragmentTag[clickedIndex]);
                replaceFragmentForSideMenuTab(fragmentContainerHolder.get(fragmentTag[clickedIndex]));
                if (clickedIndex == 2 || clickedIndex == 3)
                    hideDetailTab();
                else
                    showDetailTab();
            }
        }
    }

    public void showDetailTab()
    {
        // Acts only when the pane is hidden, so calling it while the pane is visible does nothing.
        if(detailLayout.getVisibility()==View.GONE || detailLayout.getVisibility()==View.INVISIBLE)
        {
            detailLayout.setVisibility(View.VISIBLE);
            tabDivider.setVisibility(View.VISIBLE);
        }
    }

    public void hideDetailTab()
    {
        // Only a VISIBLE pane is hidden; an INVISIBLE pane is left as it is.
        if(detailLayout.getVisibility()==View.VISIBLE)
        {
            detailLayout.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void changeTabBarProperty(int index)
    {
        super.changeTabBarProperty(index);
        // Same rule as onClick: for example, index 3 hides the pane and index 1 shows it.
        if(index == 2 || index == 3)
            hideDetailTab();
        else
            showDetailTab();
    }

    /**
     * Returns the fragment of the last tab tapped through onClick; it is null until a tab has been
     * tapped.
     */
    public Fragment getCurrentFragment()
    {
        return currentFragment;
    }
}
