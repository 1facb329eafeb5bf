/*
 * Shows a single text prompt as a placeholder fragment. The text set through setTextToDefault is
 * put into the inflated layout when the view is created.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;

/**
 * Fills the tablet detail pane with a prompt such as "Select a Document" until something is
 * picked. Callers set the prompt with setTextToDefault before the fragment is shown.
 */
public class BlankFragment extends Fragment {

    /**
     * Stays empty, so no text shows if setTextToDefault is never called.
     */
    private String defaultText = "";

    /**
     * The text is read only in onCreateView, so a call after the view exists does not change what
     * is shown.
     */
    public void setTextToDefault(String text) {
        defaultText = text;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blank_fragment_layout, container, false);
        ((TextView) view.findViewById(R.id.blank_default_text)).setText(defaultText);
        return view;
    }
}
