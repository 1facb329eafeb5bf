/*
 * Fills the three hooks of AboutFragment for the terms page: the header text upper-cased at call
 * time, the TERMS_OF_USAGE info text, and page type 4.
 */
package au.com.pelnovan.fragments;

import au.com.pelnovan.constants.InformationText.InfoText;

/**
 * The terms of service page (side menu, and the login screen through HelpScreenContentActivity).
 */
public class TermsOfUsageFragment extends AboutFragment {

    @Override
    protected String getHeaderText() {
        return "Terms of Service".toUpperCase();
    }

    @Override
    protected InfoText getInfoTextType() {
        return InfoText.TERMS_OF_USAGE;
    }

    @Override
    protected int getPageType() {
        return 4;
    }
}
