/*
 * Reuses AboutFragment's page for the disclaimer by overriding its header, its text kind and its
 * page type.
 */
package au.com.pelnovan.fragments;

import au.com.pelnovan.constants.InformationText.InfoText;

/**
 * The disclaimer page, one of the options of the trip's info tab (InfoFragment).
 */
public class DisclaimerFragment extends AboutFragment {

    @Override
    protected String getHeaderText() {
        // Upper-cased at run time, giving "DISCLAIMER".
        return "Disclaimer".toUpperCase();
    }

    @Override
    protected InfoText getInfoTextType() {
        return InfoText.DISCLAIMER;
    }

    @Override
    protected int getPageType() {
        return 2;
    }
}
