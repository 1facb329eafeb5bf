/*
 * Single no-argument callback fired when a sync run completes.
 */
package au.com.pelnovan.interfaces;

/**
 * A sync run has completed.
 */
public interface SyncListener {
    void syncCompleted();
}
