/*
 * Reuses the tablet document viewer for guides, changing only the section string it reports.
 */
package au.com.pelnovan.fragments;

/**
 * Viewer of a guide in the tablet detail pane, opened from GuideFragment with "documentLocalPath"
 * and "documentName". Its full-screen view is marked as the guide section.
 */
public class GuideDocumentViewFragmentTab extends DocumentViewFragmentTab {

    @Override
    protected String getSection() {
        return "guide";
    }
}
