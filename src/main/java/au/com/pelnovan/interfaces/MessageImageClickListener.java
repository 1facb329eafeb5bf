/*
 * Single callback passing the chat Message whose file or image was tapped.
 */
package au.com.pelnovan.interfaces;

import au.com.pelnovan.listitem.Message;

/**
 * A file or image in the chat was tapped.
 */
public interface MessageImageClickListener {
    void onMessageClick(Message message);
}
