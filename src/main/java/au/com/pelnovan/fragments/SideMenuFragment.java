/*
 * Shows a side menu that lists a document's pages as rows labelled "Page 1" to "Page n", under the
 * document's name, and reports which row was tapped. The page count and the name come from the
 * fragment arguments read in onActivityCreated, which then builds the list. A tap passes the
 * zero-based row position to the listener most recently given to setItemClickListener.
 */
package au.com.pelnovan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.ActivityBase;
import au.com.pelnovan.interfaces.SideMenuItemClickListener;
import au.com.pelnovan.ui.roboto.RobotoTextView;

public class SideMenuFragment extends Fragment
{
    private ActivityBase baseActivity;
    private ListView sideMenuList;
    private RobotoTextView docNameView;
    private View view;
    int noOfPages;
    String documentName;

    /**
     * Keeps a row's text view in the row's tag, so a recycled row skips the lookup.
     */
    private class ViewHolder
    {
        RobotoTextView textView;
    }
    private SideMenuItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.slide_menu_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be an ActivityBase, because the adapter's inflater is built from
        // it.
        baseActivity = (ActivityBase) getActivity();
        // The arguments must be non-null; a missing "noOfPages" reads as 0, which gives an empty
        // list.
        Bundle args = getArguments();
        noOfPages = args.getInt("noOfPages");
        documentName = args.getString("documentName");
        initView();
    }

    private void initView()
    {
        sideMenuList = view.findViewById(R.id.slide_menu_list_view);
        docNameView = view.findViewById(R.id.document_name_view);
        docNameView.setText(documentName);
        sideMenuList.setAdapter(new SimplePageAdapter());

        sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The listener is checked when the tap happens, so it may be set before or after
                // the view exists; with no listener set, taps are ignored.
                if(listener!=null)
                    listener.pageItemClicked(position);
            }
        });
    }

    public void setItemClickListener(SideMenuItemClickListener listener)
    {
        this.listener = listener;
    }

    private class SimplePageAdapter extends BaseAdapter
    {
        /**
         * Built when initView creates the adapter, which happens after baseActivity has been
         * assigned.
         */
        private LayoutInflater layoutInflater = LayoutInflater.from(baseActivity);

        @Override
        public int getCount()
        {
            return noOfPages;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, and getItem returns null, so callers can rely only
            // on the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            View currentView = convertView;
            if(convertView==null)
            {
                viewHolder = new ViewHolder();
                currentView = layoutInflater.inflate(R.layout.slide_menu_row_view,parent,false);
                viewHolder.textView = currentView.findViewById(R.id.row_text_view);
                currentView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) convertView.getTag();
            // Labels are one-based: position 0 shows "Page 1" and position 4 shows "Page 5".
            viewHolder.textView.setText("Page "+Integer.toString(position+1));
            return currentView;
        }
    }
}
