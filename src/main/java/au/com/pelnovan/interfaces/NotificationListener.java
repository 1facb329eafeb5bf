/*
 * Single callback passing the tapped Notification row to the listener.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.Notification;

/**
 * A notification row was tapped.
 */
public interface NotificationListener {
    void notificationItemSelected(Notification notification);
}
