/*
 * Single callback with the unsent Message and its position in the list.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.Message;

/**
 * Resend was tapped on an unsent message.
 */
public interface ResendClickListener {
    void onResendClick(Message message, int position);
}
