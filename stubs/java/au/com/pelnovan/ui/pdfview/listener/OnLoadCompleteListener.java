// Stand-in for the copied-in PDF viewer's load listener (ui.pdfview.listener.OnLoadCompleteListener),
// which no registry serves. Own code written from its callers: the nbPages -> { ... } lambdas
// DocumentViewFragment and DocumentViewFragmentTab pass to PDFView.Configurator.onLoad.
package au.com.pelnovan.ui.pdfview.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
