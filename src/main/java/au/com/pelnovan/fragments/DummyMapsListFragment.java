package au.com.pelnovan.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment to demo Maps section.
 */
public class DummyMapsListFragment extends Fragment {


    /**
     * Fragment with no added behaviour.
     */
    public DummyMapsListFragment() {
        // Required empty public constructor
    }


    /**
     * There is no onCreateView override, so this fragment supplies no view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


}
