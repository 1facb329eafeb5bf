/*
 * Two callbacks: the highlighted object was tapped, or the overlay was dismissed.
 */
package au.com.pelnovan.interfaces;

/**
 * The tutorial overlay was tapped on its object or dismissed.
 */
public interface TutorialListener {
    void onTutorialObjectClicked();
    void onTutorialDismiss();
}
