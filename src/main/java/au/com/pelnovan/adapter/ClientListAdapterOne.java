/*
 * RecyclerView adapter that draws each client as a name, a round badge with initials, and a
 * preview of the last message, with its own ViewHolder on the item_client_list layout. updateList
 * swaps in a copy of a new list and redraws everything; getPositionForSection finds the first row
 * whose user name starts with a given character, for jumping to a letter.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.listitem.ClientItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.EmojiHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClientListAdapterOne extends RecyclerView.Adapter<ClientListAdapterOne.ViewHolder> {
    Context mContext;
    ArrayList<ClientItem> mClientList;

    public ClientListAdapterOne(Context mContext, ArrayList<ClientItem> mClientList) {
        this.mContext = mContext;
        this.mClientList = mClientList;
    }

    @Override
    public ClientListAdapterOne.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_client_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClientListAdapterOne.ViewHolder holder, int position) {
        try {
            holder.client_name.setText(mClientList.get(position).getUserName());
            // A new opaque colour is chosen on every bind, so the same client's badge can change
            // colour when its row is bound again.
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            holder.circle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Matching names, ignoring case, give one initial; otherwise the first letters of both
            // names are used. Example: "Sam" and "sam" give "S", while "Ann" and "Lee" give "AL".
            if (mClientList.get(position).getFirstName().equalsIgnoreCase(mClientList.get(position).getLastName())) {
                char first = mClientList.get(position).getFirstName().toUpperCase().charAt(0);
                String head = Character.toString(first);
                System.out.println("UserListAdapter.onBindViewHolder" + first);
                holder.message_sort_name.setText(head);
            } else {
                String firstName = mClientList.get(position).getFirstName();
                String lastName = mClientList.get(position).getLastName();
                char firstChar = firstName.toUpperCase().charAt(0);
                char lastChar = lastName.toUpperCase().charAt(0);
                String s1 = Character.toString(firstChar);
                String s2 = Character.toString(lastChar);
                System.out.println("UserListAdapter.onBindViewHolder" + firstChar + lastChar);
                holder.message_sort_name.setText(s1 + s2);
            }

            // A file flag of "0" shows the decoded last message. Otherwise the file type picks a
            // label: "0" clears the text, "1", "2" and "3" name an image, document or video, and
            // any other code leaves the text as it was.
            if (mClientList.get(position).getIsFile().equalsIgnoreCase("0")) {
                holder.last_message.setText(EmojiHandler.decodeJava(mClientList.get(position).getLastMessageContent()));
            } else {
                switch (mClientList.get(position).getFileType()) {
                    case "0":
                        holder.last_message.setText("");
                        break;
                    case "1":
                        holder.last_message.setText("Has sent an image");
                        break;
                    case "2":
                        holder.last_message.setText("Has sent a document");
                        break;
                    case "3":
                        holder.last_message.setText("Has sent a video");
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter keeps its own copy, so later changes to the passed list do not reach it, and
     * getArrayList returns this copy.
     */
    public void updateList(List<ClientItem> list) {
        mClientList = new ArrayList<>();
        mClientList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The char is compared with the int section as a character code. Example: section 65 ('A')
     * matches the first user named "alice", since her name upper-cases to "A...". If no name
     * matches, the result is -1.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mClientList.size(); i++) {
            if (mClientList.get(i).getUserName().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }


    public ArrayList<ClientItem> getArrayList() {
        return mClientList;
    }

    @Override
    public int getItemCount() {
        return mClientList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView message_sort_name, client_name, last_message;
        RelativeLayout circle;
        LinearLayout parent_item;

        public ViewHolder(View itemView) {
            super(itemView);
            message_sort_name = itemView.findViewById(R.id.message_sort_name);
            client_name = itemView.findViewById(R.id.client_name);
            last_message = itemView.findViewById(R.id.last_message);
            circle = itemView.findViewById(R.id.circle);
            parent_item = itemView.findViewById(R.id.parent_item);

        }
    }

}
