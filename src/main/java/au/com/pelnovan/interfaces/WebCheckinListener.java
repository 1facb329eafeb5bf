/*
 * Single callback with the document path, flight code, check-in url and pnr.
 */
package au.com.pelnovan.interfaces;

/**
 * The check-in button of a document was tapped.
 */
public interface WebCheckinListener {
    void webCheckinClicked(String documentPath, String flightCode, String url, String pnr);
}
