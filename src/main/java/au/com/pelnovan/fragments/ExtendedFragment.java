/*
 * Runs nested navigation in the child fragment manager across three containers: a main container,
 * a side-menu container and a detail container. The main and side-menu methods name back-stack
 * entries and tag fragments by their class name, so asking for a class already in the back stack
 * pops back to that earlier instance instead of adding a new one. Detail fragments are also kept
 * in a map under a caller tag for checkDetailBackStack. popFragment undoes one child back-stack
 * step, and getTripId defers to the parent fragment, which must be a FragmentBase.
 */
package au.com.pelnovan.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.pelnovan.R;

import java.util.HashMap;
import java.util.Map;

public class ExtendedFragment extends Fragment {

    /**
     * Maps a caller tag to the last fragment shown for it in the detail container; a repeated tag
     * replaces the earlier entry.
     */
    private Map<String, Fragment> detailedTabStack = new HashMap<>();

    /**
     * This is to replace the fragment.
     *
     * @param addToStack should add to backstack
     * @param showPopNotification not used
     */
    public void replaceFragment(Fragment fragment, boolean addToStack, boolean showPopNotification) {

        // Check the back stack if any fragment of same name found then pop to it.
        // If pop to it success, then do not initiate new fragment transaction.
        String fragmentClassName = fragment.getClass().getName();
        FragmentManager fragmentManager = getChildFragmentManager();

        // Flag 0 pops down to the named entry and leaves it on top; the result is false when
        // nothing was popped, both when the name is absent and when that entry is already on top.
        // When it is true, the passed instance is never attached and any arguments set on it go
        // unused.
        boolean isAlreadyPopped = fragmentManager.popBackStackImmediate(fragmentClassName, 0);

        // The tag lookup catches the case where the same class is already showing, so a second
        // copy is not added over it.
        if (!isAlreadyPopped && fragmentManager.findFragmentByTag(fragmentClassName) == null) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (addToStack) {
                fragmentTransaction.addToBackStack(fragmentClassName);
            }

            // animation need only for document view fragment
            if (fragment instanceof DocumentViewFragment) {
                // Uses slide_left_in and fade_out going forward, and slide_right_in and fade_out
                // when the entry is popped.
                fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.fade_out, R.anim.slide_right_in, R.anim.fade_out);
            } else {
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            fragmentTransaction.replace(R.id.fragment_container_frame, fragment, fragmentClassName);
            fragmentTransaction.commit();
        }
    }

    public void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, true, false);
    }

    public void replaceFragment(Fragment fragment, boolean showPopNotification) {
        replaceFragment(fragment, true, showPopNotification);
    }

    public boolean popFragment() {

        int stackCount = getChildFragmentManager().getBackStackEntryCount();
        // Returns false without popping when the child back stack is empty, so callers can tell
        // nothing was undone here.
        if (stackCount > 0) {
            return getChildFragmentManager().popBackStackImmediate();
        } else {
            return false;
        }

    }

    public String getTripId() {
        // The parent must be a FragmentBase; another parent type throws ClassCastException and no
        // parent throws NullPointerException.
        return ((FragmentBase) getParentFragment()).getTripId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void replaceFragmentForSideMenuTab(Fragment fragment, boolean addToStack) {
        try {
            // Check the back stack if any fragment of same name found then pop to it.
            // If pop to it success, then do not initiate new fragment transaction.
            String fragmentClassName = fragment.getClass().getName();
            FragmentManager fragmentManager = getChildFragmentManager();

            boolean isAlreadyPopped = fragmentManager.popBackStackImmediate(fragmentClassName, 0);

            // Unlike replaceFragment there is no tag check, so when the same class is already on
            // top the new instance still replaces it.
            if (!isAlreadyPopped) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (addToStack) {
                    fragmentTransaction.addToBackStack(fragmentClassName);
                }

                // Targets the side-menu container, never the main one.
                fragmentTransaction.replace(R.id.fragment_side_menu_cont_frame, fragment, fragmentClassName);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragmentForSideMenuTab(Fragment fragment) {
        replaceFragmentForSideMenuTab(fragment, true);
    }

    public void replaceFragmentForDetailTab(Fragment fragment, boolean addToStack, String tag) {
        try {
            // The fragment is recorded under its tag before the transaction runs, and replacements
            // in this container get no back-stack entry.
            detailedTabStack.put(tag, fragment);
            String fragmentClassName = fragment.getClass().getName();
            FragmentManager fragmentManager = getChildFragmentManager();


            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.fragment_data_cont_frame, fragment, fragmentClassName);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragmentForDetailTab(Fragment fragment, String tag) {
        replaceFragmentForDetailTab(fragment, true, tag);
    }

    public Fragment checkDetailBackStack(String tag){
        // Returns null for a tag that was never recorded.
        if(detailedTabStack.containsKey(tag)){
            return detailedTabStack.get(tag);
        }
        return null;
    }

}
