/*
 * Single callback telling the listener that server registration is over, whether it succeeded or
 * not.
 */
package au.com.pelnovan.gcm;

/**
 * The device registration with the server has ended (successfully or not).
 */
public interface GCMRegistrationListener {
    void GCMRegistrationComplete();
}
