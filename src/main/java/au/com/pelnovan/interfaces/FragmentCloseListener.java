/*
 * Single no-argument callback telling the activity that an overlaid fragment closed.
 */
package au.com.pelnovan.interfaces;

/**
 * A fragment shown over an activity was closed.
 */
public interface FragmentCloseListener {
    void fragmentClosed();
}
