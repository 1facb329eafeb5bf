/*
 * Single callback with the page number of the tapped thumbnail.
 */
package au.com.pelnovan.interfaces;

/**
 * A page thumbnail of the document side menu was tapped.
 */
public interface SideMenuItemClickListener {
    void pageItemClicked(int pageNumber);
}
