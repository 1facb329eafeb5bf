/*
 * RecyclerView adapter for a client list. Each row shows the user name and a round badge with
 * initials, tinted a random opaque color on each bind. updateList swaps in a copy of the given
 * items and refreshes every row. getPositionForSection returns the first row whose user name
 * starts with a given character.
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

public class UserListAdapterOne extends RecyclerView.Adapter<UserListAdapterOne.ViewHolder> {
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

    public UserListAdapterOne(Context mContext, ArrayList<ClientItem> mClientList) {
        super();
        this.mContext = mContext;
        this.mClientList = mClientList;
     }

    @Override
    public UserListAdapterOne.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.user_list_custom_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.user_name.setText(mClientList.get(position).getUserName());
            // Each bind draws a fresh color with alpha 255 and every channel in 0 to 255, so a
            // rebound row usually gets a different badge color.
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

            // SRC_IN tints the badge background while keeping its shape.
            holder.circle_rela.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // Names that match ignoring case give one initial, for example "Bo" and "BO" give "B".
            // Different names give two, for example "Bo" and "Ng" give "BN".
            if (mClientList.get(position).getFirstName().equalsIgnoreCase(mClientList.get(position).getLastName())) {
                char userFNameChar = mClientList.get(position).getFirstName().toUpperCase().charAt(0);
                holder.user_sort_name.setText(String.valueOf(userFNameChar));
            } else {
                String userFName = mClientList.get(position).getFirstName();
                String userLName = mClientList.get(position).getLastName();

                char userFNameChar = userFName.toUpperCase().charAt(0);
                char userLNameChar = userLName.toUpperCase().charAt(0);

                holder.user_sort_name.setText(String.valueOf(userFNameChar)+String.valueOf(userLNameChar));
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    //update Data
    public void updateList(List<ClientItem> listItems) {
        // A fresh list is filled from listItems, so the caller's list and any list from
        // getArrayList stay untouched.
        this.mClientList = new ArrayList<>();
        this.mClientList.addAll(listItems);
        notifyDataSetChanged();
    }

    /**
     * Unlike a last-name search, this matches on the upper-cased first character of the user name.
     * For example, section 'M' (77) matches "mia". It returns the first matching index or -1, and
     * an empty user name throws.
     */
    public int getPositionForSection(int section) {

        for (int i = 0; i < mClientList.size(); i++) {
            char firstChar = mClientList.get(i).getUserName().toUpperCase().charAt(0);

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
