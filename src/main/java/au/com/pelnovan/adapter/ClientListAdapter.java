/*
 * RecyclerView adapter for the client list that inflates item_client_list and hands each holder
 * the selection listener, so taps are reported outside the adapter. Binding leaves all display to
 * ClientListViewHolder.setData and prints the item's last message content to standard output. The
 * list is held by reference, so the caller changes it and then notifies the adapter.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.ClientItemSelectionListener;
import au.com.pelnovan.listitem.ClientItem;
import au.com.pelnovan.viewholder.ClientListViewHolder;

import java.util.ArrayList;

public class ClientListAdapter extends RecyclerView.Adapter<ClientListViewHolder> {
    Context context;
    ArrayList<ClientItem> clientItems;
    ClientItemSelectionListener listener;

    public ClientListAdapter(Context context, ArrayList<ClientItem> clientItems,ClientItemSelectionListener listener) {
        this.context = context;
        this.clientItems = clientItems;
        this.listener = listener;
    }

    @Override
    public ClientListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClientListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_client_list, parent, false),listener);
    }

    @Override
    public void onBindViewHolder(ClientListViewHolder holder, int position) {
        holder.setData(clientItems.get(position));
        System.out.println("ClientListAdapter.onBindViewHolder"+clientItems.get(position).getLastMessageContent());

    }

    @Override
    public int getItemCount() {
        return clientItems.size();
    }
}
