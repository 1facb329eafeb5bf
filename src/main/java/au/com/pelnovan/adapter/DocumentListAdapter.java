/*
 * Binds documents into a RecyclerView with sticky section headers, where rows that share a header
 * id form one section and important documents are grouped under -1. Header text is looked up in
 * the headers SparseArray, keyed by each document's own header id. onBindViewHolder compares each
 * row's header id with the next row's so the holder knows when to draw a closing divider. The
 * listeners, including the one set through setOnItemClickListener, are read only in
 * onCreateViewHolder, so that setter affects only holders created after it runs.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.NotesClickListener;
import au.com.pelnovan.interfaces.RecyclerViewItemClickListener;
import au.com.pelnovan.interfaces.WebCheckinListener;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.viewholder.DocumentHeaderViewHolder;
import au.com.pelnovan.viewholder.DocumentViewHolder;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentViewHolder>
        implements StickyRecyclerHeadersAdapter<DocumentHeaderViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private int layoutResourceId;
    private ArrayList<Document> documents;
    private SparseArray<Long> headers;
    private RecyclerViewItemClickListener itemClickListener;
    private NotesClickListener notesClickListener;
    private WebCheckinListener webCheckinListener;

    public DocumentListAdapter(Context context,
                               ArrayList<Document> data,
                               SparseArray<Long> headers,
                               WebCheckinListener webCheckinListener,
                               NotesClickListener notesClickListener) {
        this.context = context;
        this.webCheckinListener = webCheckinListener;
        this.notesClickListener = notesClickListener;
        // Every row uses the same item layout; viewType is ignored.
        this.layoutResourceId = R.layout.row_document_item;
        this.documents = data;
        this.headers = headers;
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        return new DocumentViewHolder(view, webCheckinListener, notesClickListener, itemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        // The closing divider shows on the last row and on any row whose next row falls in a
        // different section. With header ids [-1, -1, 5, 5], positions 1 and 3 get it and
        // positions 0 and 2 do not.
        boolean showLastDivider = false;
        if (position != getItemCount() - 1) {
            long headerId = getHeaderId(position);
            long nextHeaderId = getHeaderId(position + 1);
            if (headerId != nextHeaderId) {
                showLastDivider = true;
            }
        }
        holder.bind(documents.get(position), position, position == getItemCount() - 1 || showLastDivider);
    }

    @Override
    public long getHeaderId(int position) {
        // Important documents share header -1, so they form one section whatever header id they
        // store.
        if (documents.get(position).isImportant()) {
            return -1;
        } else {
            return documents.get(position).getHeaderId();
        }
    }

    @Override
    public DocumentHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.document_header, parent, false);
        return new DocumentHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(DocumentHeaderViewHolder viewholder, int position) {
        // The lookup uses the document's stored header id, not getHeaderId, so an important
        // document's header text comes from its own id. When headers is null or has no entry,
        // nothing is bound.
        if (null != headers && null != headers.get(documents.get(position).getHeaderId())) {
            viewholder.bind(headers.get(documents.get(position).getHeaderId()));
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }
}
