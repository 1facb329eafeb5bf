/*
 * Fills the three hooks of AboutFragment for the privacy policy page: the header text upper-cased
 * at call time, the PRIVACY_POLICY info text, and page type 3.
 */
package au.com.pelnovan.fragments;

import au.com.pelnovan.constants.InformationText.InfoText;

/**
 * The privacy policy page (side menu, and the login screen through HelpScreenContentActivity).
 */
public class PrivacyPolicyFragment extends AboutFragment {

    @Override
    protected String getHeaderText() {
        return "Privacy Policy".toUpperCase();
    }

    @Override
    protected InfoText getInfoTextType() {
        return InfoText.PRIVACY_POLICY;
    }

    @Override
    protected int getPageType() {
        return 3;
    }
}
