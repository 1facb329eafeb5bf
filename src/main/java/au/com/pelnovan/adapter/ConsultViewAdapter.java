/*
 * Shows a list of ViewItem entries as selectable cards, each with an initials badge tinted by the
 * item's theme color, a role label and the app name. All view holders share checkedPosition, which
 * allows one selected row at a time. A click marks its own row at once and asks the adapter to
 * rebind the previously selected row, whose bind then hides its tick. getSelected and getPosition
 * expose the current choice to callers and report null or -1 while nothing has been chosen.
 */
package au.com.pelnovan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.VersionController;
import au.com.pelnovan.utils.ViewItem;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ConsultViewAdapter extends RecyclerView.Adapter<ConsultViewAdapter.ViewHolder> {

    List<ViewItem> list;
    Context context;
    /**
     * Adapter position of the selected row, or -1 when none is selected. Each holder's bind
     * compares it with its own position, so only one row shows the tick.
     */
    private int checkedPosition = -1;

    public ConsultViewAdapter(List<ViewItem> items, Context context) {
        this.list = items;
        this.context = context;
    }

    @Override
    public ConsultViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_consult_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConsultViewAdapter.ViewHolder holder, final int position) {
        // bind reads checkedPosition and the holder's adapter position, so any rebind redraws the
        // tick and background from the current selection.
        holder.bind(list.get(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        RobotoTextView personal_view_txt, personal_app_name, initials_txt;
        RoundedImageView personal_image;
        ImageView tick;
        RelativeLayout prof_initials, personal_view_rela;

        public ViewHolder(View itemView) {
            super(itemView);


            personal_image = itemView.findViewById(R.id.personal_image);
            personal_view_txt = itemView.findViewById(R.id.personal_view_txt);
            personal_app_name = itemView.findViewById(R.id.personal_app_name);
            tick = itemView.findViewById(R.id.tick);
            personal_view_rela = itemView.findViewById(R.id.personal_view_rela);
            prof_initials = itemView.findViewById(R.id.prof_initials);
            initials_txt = itemView.findViewById(R.id.initials_txt);


            // Set once when the holder is created rather than in bind, because this color does not
            // depend on the item.
            personal_app_name.setTextColor(Color.parseColor("#979b9f"));
        }

        void bind(ViewItem item) {
            // The selection state is reapplied on every bind because holders are recycled. A
            // holder that showed the tick for another row must be cleared. With no selection,
            // every row gets the plain background.
            if (checkedPosition == -1) {
                tick.setVisibility(View.GONE);
                personal_view_rela.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
            } else {
                if (checkedPosition == getAdapterPosition()) {
                    tick.setVisibility(View.VISIBLE);
                    personal_view_rela.getBackground().setColorFilter(Color.parseColor("#eff1f3"), PorterDuff.Mode.SRC_IN);
                } else {
                    tick.setVisibility(View.GONE);
                    personal_view_rela.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                }
            }

            // A null or empty theme color leaves the badge's current tint in place.
            // Color.parseColor would throw on an empty string.
            if (item.getThemecolor()!=null && !"".equals(item.getThemecolor())) {
                prof_initials.getBackground().setColorFilter(Color.parseColor(item.getThemecolor()), PorterDuff.Mode.SRC_IN);
            }
            // Any exception while building the initials is printed and skipped, which leaves
            // initials_txt with whatever text it already had.
            try {
                VersionController versionController = new VersionController();
                String acronym = versionController.getInitialsFromFullname(item.getApp_name());
                // For example, "ABC" becomes "AC". Acronyms of two or fewer characters are shown
                // unchanged.
                if (acronym.length() > 2) {
                    // keep only the first and last initials
                    char[] initials = acronym.toCharArray();
                    char first = initials[0];
                    char last = initials[initials.length - 1];

                    acronym = "" + first + last;


                    initials_txt.setText(acronym);
                } else {
                    initials_txt.setText(acronym);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any role other than "consultant", compared without regard to case, is labeled as the
            // personal view. getUserRole must not return null here, since this call is outside the
            // try.
            if(item.getUserRole().equalsIgnoreCase("consultant")){
                personal_view_txt.setText("Consultant View");

            }else {
                personal_view_txt.setText("Personal View");
            }
            personal_app_name.setText(item.getApp_name());


            // The click highlights this row directly, without a rebind. The old row's rebind runs
            // on a later layout pass, and by then checkedPosition already points at this row, so
            // the old row's bind hides its tick.
            itemView.setOnClickListener(v -> {
                tick.setVisibility(View.VISIBLE);
                personal_view_rela.getBackground().setColorFilter(Color.parseColor("#eff1f3"), PorterDuff.Mode.SRC_IN);

                // Clicking the row that is already selected changes nothing further.
                if (checkedPosition != getAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getAdapterPosition();
                }
            });
        }
    }

    /**
     * Returns the item at the stored position, or null when nothing has been chosen.
     */
    public ViewItem getSelected() {
        if (checkedPosition != -1) {
            return list.get(checkedPosition);
        }
        return null;
    }
    /**
     * Both branches return checkedPosition unchanged, so this is -1 when nothing is selected.
     */
    public int getPosition(){
        if (checkedPosition != -1) {
            return checkedPosition;
        }
        return -1;
    }
}
