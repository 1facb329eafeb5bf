/*
 * Single callback with the tapped row's link and display name.
 */
package au.com.pelnovan.interfaces;

/**
 * A web check-in row was tapped.
 */
public interface CheckinClickListener {
    void checkinClicked(String url, String name);
}
