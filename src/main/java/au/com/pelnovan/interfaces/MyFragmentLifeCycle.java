/*
 * Two callbacks a tab fragment receives when it is hidden and when it is shown again.
 */
package au.com.pelnovan.interfaces;

/**
 * A tab fragment is hidden or shown again.
 */
public interface MyFragmentLifeCycle {
    void onPauseFragment();
    void onResumeFragment();
}
