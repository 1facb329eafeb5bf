/*
 * Single callback with the position of the tapped list row.
 */
package au.com.pelnovan.interfaces;

/**
 * A list row was tapped.
 */
public interface RecyclerViewItemClickListener {
    void onItemClick(int position);
}
