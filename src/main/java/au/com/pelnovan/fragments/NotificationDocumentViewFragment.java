/*
 * Closes by calling its FragmentCloseListener instead of running the parent viewer's own close
 * step.
 */
package au.com.pelnovan.fragments;

import au.com.pelnovan.interfaces.FragmentCloseListener;

/**
 * The document viewer opened from a notification. When it closes it tells its
 * FragmentCloseListener (NotificationActivity), which shows the notification list again.
 */
public class NotificationDocumentViewFragment extends DocumentViewFragment {

    private FragmentCloseListener closeListener;

    public void setCloseListener(FragmentCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    protected void closeFragment() {
        // setCloseListener must have been called before the viewer closes; otherwise this throws
        // NullPointerException.
        closeListener.fragmentClosed();
    }
}
