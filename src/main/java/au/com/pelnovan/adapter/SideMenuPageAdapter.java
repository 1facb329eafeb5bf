/*
 * Shows a fixed number of page rows in a RecyclerView, each labelled from one, and reports a
 * tapped row's zero-based index to the PageClickListener given at construction. The row count is
 * set once in the constructor. Each holder remembers the page it was last bound to, so its click
 * handler reports the current row.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.roboto.RobotoTextView;

public class SideMenuPageAdapter extends RecyclerView.Adapter<SideMenuPageAdapter.SideMenuPageViewHolder> {

    private Context context;
    /**
     * Rows are numbered 0 to pageCount - 1; a count of zero gives an empty list.
     */
    private int pageCount;
    private PageClickListener listener;

    public SideMenuPageAdapter(Context context, int pageCount, PageClickListener listener) {
        this.context = context;
        this.pageCount = pageCount;
        this.listener = listener;
    }

    @Override
    public SideMenuPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SideMenuPageViewHolder(LayoutInflater.from(context).inflate(
                R.layout.side_menu_page_item,
                parent,
                false
        ), listener);
    }

    @Override
    public void onBindViewHolder(SideMenuPageViewHolder holder, int position) {
        holder.setPage(position);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    public interface PageClickListener {
        void onPageClicked(int page);
    }

    public class SideMenuPageViewHolder extends RecyclerView.ViewHolder {

        private PageClickListener listener;
        private RobotoTextView textView;
        private int page;

        public SideMenuPageViewHolder(View itemView, PageClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.textView = itemView.findViewById(R.id.side_menu_page_item_tv);
            // The lambda reads the page field when the tap happens, not when the holder is built,
            // so a recycled holder reports whatever setPage last stored.
            itemView.setOnClickListener((v) -> {
                this.listener.onPageClicked(page);
            });
        }

        public void setPage(int page) {
            this.page = page;
            // The label is one-based: position 0 shows "Page 1" and position 4 shows "Page 5".
            this.textView.setText(String.format("Page %d", (page + 1)));
        }
    }

}
