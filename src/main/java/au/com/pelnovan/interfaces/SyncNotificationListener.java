/*
 * Single no-argument callback fired after a sync stores new notifications.
 */
package au.com.pelnovan.interfaces;

/**
 * New notifications were stored by a sync.
 */
public interface SyncNotificationListener {
    void notificationAdded();
}
