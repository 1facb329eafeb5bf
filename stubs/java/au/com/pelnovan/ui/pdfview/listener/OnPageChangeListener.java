// Stand-in for the copied-in PDF viewer's page listener (ui.pdfview.listener.OnPageChangeListener),
// which no registry serves. Own code written from its implementers, DocumentViewFragment and
// DocumentViewFragmentTab.
package au.com.pelnovan.ui.pdfview.listener;

public interface OnPageChangeListener {
    /**
     * @param page      the page now shown, 1-based
     * @param pageCount the document's number of pages
     */
    void onPageChanged(int page, int pageCount);
}
