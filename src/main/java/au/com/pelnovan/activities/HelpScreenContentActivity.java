/*
 * Fills the base activity's container with one fragment chosen from the "section" extra. The match
 * ignores case. Any other value, or no extra at all, shows the terms page, because
 * equalsIgnoreCase is called on the constant and returns false for null.
 */
package au.com.pelnovan.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;
import au.com.pelnovan.fragments.PrivacyPolicyFragment;
import au.com.pelnovan.fragments.TermsOfUsageFragment;

/**
 * Shows the terms or the privacy policy from the login screen, before anyone is logged in. The
 * "section" extra picks the page: "Privacy Policy" or "Terms of Service". The page's back arrow
 * finishes this activity.
 */
public class HelpScreenContentActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContainer(getLayoutInflater().inflate(R.layout.dummy_frame_layout, null, false));

        String section = getIntent().getStringExtra("section");
        Fragment fragment = "Privacy Policy".equalsIgnoreCase(section)
                ? new PrivacyPolicyFragment() : new TermsOfUsageFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_for_fragment, fragment)
                .commit();
    }
}
