package au.com.pelnovan.fragments;

import androidx.fragment.app.Fragment;

/**
 * Common base of full-screen fragments such as ArchivedFragment. It adds nothing to Fragment.
 */
public abstract class BaseFragment extends Fragment {
}
