/*
 * RecyclerView adapter for a client list. Each row shows the user name and a round badge with
 * initials, tinted a random opaque color on every bind. updateList swaps in a copy of the given
 * items and refreshes all rows. getPositionForSection returns the first row whose last name starts
 * with a given character.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.listitem.ClientItem;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    Context mContext;
    ArrayList<ClientItem> mClientList;

    class ViewHolder extends RecyclerView.ViewHolder {
        RobotoTextView user_sort_name,user_name;
        RelativeLayout circle_rela;

        public ViewHolder(View itemView) {
            super(itemView);
            user_sort_name = itemView.findViewById(R.id.user_sort_name);
            user_name = itemView.findViewById(R.id.user_name);
            circle_rela = itemView.findViewById(R.id.circle_rela);


        }
    }

    public UserListAdapter(Context mContext, ArrayList<ClientItem> mClientList) {
        super();
        this.mContext = mContext;
        this.mClientList = mClientList;
    }


    @Override
    public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.user_list_custom_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.user_name.setText(mClientList.get(position).getUserName());
            holder.user_name.setText(mClientList.get(position).getUserName());
            // A new Random picks each RGB channel in 0 to 255 with alpha fixed at 255. A row's
            // badge color therefore changes whenever it is bound again, for example after
            // scrolling back.
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

            // SRC_IN keeps the background's shape and replaces its color with the tint.
            holder.circle_rela.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // When first and last names match ignoring case, only one initial shows: "Ann" and
            // "ann" give "A". Otherwise both initials show: "Ann" and "Lee" give "AL".
            if (mClientList.get(position).getFirstName().equalsIgnoreCase(mClientList.get(position).getLastName())) {
                char userFNameChar = mClientList.get(position).getFirstName().toUpperCase().charAt(0);
                String fName = Character.toString(userFNameChar);
                System.out.println("UserListAdapter.onBindViewHolder" + userFNameChar);
                holder.user_sort_name.setText(fName);
            } else {
                String userFName = mClientList.get(position).getFirstName();
                String userLName = mClientList.get(position).getLastName();

                char userFNameChar = userFName.toUpperCase().charAt(0);
                char userLNameChar = userLName.toUpperCase().charAt(0);

                String fName = Character.toString(userFNameChar);
                String lName = Character.toString(userLNameChar);

                System.out.println("UserListAdapter.onBindViewHolder" + userFNameChar + userLNameChar);
                holder.user_sort_name.setText(fName + lName);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    //update Data
    public void updateList(List<ClientItem> listItems) {
        // This builds a new list instead of clearing the old one, so a list passed to the
        // constructor or taken from getArrayList is left as it was.
        this.mClientList = new ArrayList<>();
        this.mClientList.addAll(listItems);
        notifyDataSetChanged();
    }

    /**
     * Scans in order and compares the upper-cased last-name initial with section as a char code.
     * For example, section 'L' (76) matches "lee". It returns -1 when nothing matches, and an
     * empty last name throws.
     */
    public int getPositionForSection(int section) {

        for (int i = 0; i < mClientList.size(); i++) {
            char firstChar = mClientList.get(i).getLastName().toUpperCase().charAt(0);

            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<ClientItem> getArrayList() {
        return mClientList;
    }


    @Override
    public int getItemCount() {
        return mClientList.size();
    }


}
