/*
 * Single callback by which the countdown asks its owner to close it.
 */
package au.com.pelnovan.interfaces;

/**
 * The countdown asks to be closed.
 */
public interface CountDownCloseListener {
    void closeCountDown();
}
