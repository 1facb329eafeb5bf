/*
 * Single no-argument callback fired when the stored notifications change.
 */
package au.com.pelnovan.interfaces;

/**
 * The stored notifications changed.
 */
public interface NotificationLocalListener {
    void notificationChanged();
}
