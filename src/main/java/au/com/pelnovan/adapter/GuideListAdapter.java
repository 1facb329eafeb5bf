/*
 * A BaseAdapter over the caller's guides list, read by position on every call, so changes to that
 * list show once the adapter is notified. getView reuses convertView when one is offered and
 * always sets the name, icon and background, so a recycled row keeps nothing from its previous
 * guide.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import au.com.pelnovan.R;
import au.com.pelnovan.listitem.Guide;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import java.util.ArrayList;

/**
 * Guides of a trip: category icon and guide name; the selected guide (tablet) is highlighted.
 */
public class GuideListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Guide> guides;
    private LayoutInflater layoutInflater;

    public GuideListAdapter(Context context, ArrayList<Guide> guides) {
        this.context = context;
        this.guides = guides;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object getItem(int position) {
        return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.guide_list_row, parent, false);
        }
        Guide guide = guides.get(position);
        ImageView icon = convertView.findViewById(R.id.guide_icon);
        RobotoTextView name = convertView.findViewById(R.id.guide_name);
        name.setText(guide.getGuideName());
        // Same icon rule as the document rows: the drawable named after the category, else "others".
        String iconName = guide.getCategoryName().replace(" ", "_").toLowerCase();
        // getIdentifier returns 0 when no drawable has that name, and 0 selects the fallback icon.
        int iconId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        icon.setImageResource(iconId != 0 ? iconId : R.drawable.others);
        // The background is set on both branches, so a recycled row loses an earlier highlight.
        convertView.setBackgroundColor(context.getResources().getColor(
                guide.isSelected() ? R.color.onTouchColor : android.R.color.white));
        return convertView;
    }
}
