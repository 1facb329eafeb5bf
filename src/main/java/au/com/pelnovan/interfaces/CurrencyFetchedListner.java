/*
 * Single no-argument callback signalling that fetching currencies and rates has ended.
 */
package au.com.pelnovan.interfaces;

/**
 * Currency list and rates have been fetched (or the fetch ended).
 */
public interface CurrencyFetchedListner {
    void onComplete();
}
