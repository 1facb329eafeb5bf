/*
 * Binds one itinerary document row: a category icon, the title and place text, a start time, an
 * optional web check-in button, an optional notes badge and a divider. Three listeners are given
 * at construction. A row click reports the stored position, while the check-in button and notes
 * badge get new handlers on each bind that capture that document. The check-in button, notes
 * badge, detail sections and divider get their visibility set on every path, so a recycled holder
 * does not keep its previous row's state.
 */
package au.com.pelnovan.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.NotesClickListener;
import au.com.pelnovan.interfaces.RecyclerViewItemClickListener;
import au.com.pelnovan.interfaces.WebCheckinListener;
import au.com.pelnovan.listitem.Document;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;

public class DocumentViewHolder extends RecyclerView.ViewHolder {
    private RobotoTextView documentName, documentTime, documentPlaceName;
    private RobotoTextView checkinButton;
    private ImageView documentIconIv;
    private View view, dividerLine;
    private LinearLayout itemBaseLayout;
    private String flightUrl = "";
    FrameLayout notes_circle;
    String timeZone = "";

    private LinearLayout voucherDetailSection;
    private RobotoTextView importantDocumentSection;

    private WebCheckinListener listener;
    private NotesClickListener notesListener;

    private int position;
    private Context context;
    private Resources resources;

    public DocumentViewHolder(View itemView, WebCheckinListener listener, NotesClickListener notesListener, RecyclerViewItemClickListener itemClickListener) {
        super(itemView);
        this.view = itemView;
        this.listener = listener;
        this.notesListener = notesListener;
        context = view.getContext();
        resources = context.getResources();
        initView();
        // The lambda reads the position field, so it reports the index from the latest bind.
        itemView.setOnClickListener(v -> itemClickListener.onItemClick(position));
    }

    private void initView() {
        documentIconIv = view.findViewById(R.id.icon);
        documentName = view.findViewById(R.id.item_name);
        documentPlaceName = view.findViewById(R.id.item_date);
        documentTime = view.findViewById(R.id.item_time);
        notes_circle = view.findViewById(R.id.notes_circle);
        LinearLayout itemRightSection = view.findViewById(R.id.item_right_section);
        // The right section is hidden once at creation, and bind never shows it again.
        itemRightSection.setVisibility(View.GONE);
        dividerLine = view.findViewById(R.id.item_divider);
        checkinButton = view.findViewById(R.id.checin_button);
        importantDocumentSection = view.findViewById(R.id.important_text);
        voucherDetailSection = view.findViewById(R.id.voucher_detail_section);
        itemBaseLayout = view.findViewById(R.id.item_base_layout);
    }

    public void bind(Document document, int position, boolean isLastItem) {
        this.position = position;
        // A selected document gets the touch highlight color and any other gets white; both cases
        // are set because holders are recycled.
        if (document.isSelected())
            itemBaseLayout.setBackgroundColor(resources.getColor(R.color.onTouchColor));
        else
            itemBaseLayout.setBackgroundColor(Color.WHITE);

        System.out.println("isImportant: "+ document.isImportant() + "\n getCategoryName: "+ document.getCategoryName()+ "\n getFlightUrl: "+document.getFlightUrl());

        // Check-in applies only to documents that are not important and whose category equals the
        // localized flight string, ignoring case. Both branches show the button; with an empty
        // flight URL the listener receives "" and must handle that case. A null flight URL throws
        // at equals.
        if (!document.isImportant() && document.getCategoryName().equalsIgnoreCase(resources.getString(R.string.flight))) {
            checkinButton.setVisibility(View.VISIBLE);
            if (!document.getFlightUrl().equals("")) {
                flightUrl = document.getFlightUrl();
                checkinButton.setVisibility(View.VISIBLE);

                checkinButton.setOnClickListener(view -> listener.webCheckinClicked(document.getDocumentId(), document.getFlightName(), document.getFlightUrl(), document.getPnr()));
            } else {
                checkinButton.setVisibility(View.VISIBLE);
                checkinButton.setOnClickListener(view -> listener.webCheckinClicked(document.getDocumentId(), document.getFlightName(), "", document.getPnr()));

            }
        } else {
            checkinButton.setVisibility(View.GONE);
        }

        // The notes badge is shown only for rows from the "vouchers" table that have non-empty
        // notes. The click handler is attached even when the badge is hidden. A null table name
        // throws at isEmpty.
        if (!document.getTableName().isEmpty() && document.getTableName().equalsIgnoreCase("vouchers")) {
            if (!"".equals(document.getNotes()) && document.getNotes() != null) {
                notes_circle.setVisibility(View.VISIBLE);
            } else {
                notes_circle.setVisibility(View.GONE);
            }

            notes_circle.setOnClickListener(view -> notesListener.notesClicked(document.getDocumentId(), document.getDocumentName(), document.getDocumentPlace(), document.getFormattedStartTime(), DateHelper.getDateForDocumentStrip(document.getActivityDate()), document.getNotes()));
        } else {
            notes_circle.setVisibility(View.GONE);
        }
        // Important documents show their category as the title and their name in the
        // important-text section; other documents show the detail section.
        if (document.isImportant()) {
            voucherDetailSection.setVisibility(View.GONE);
            importantDocumentSection.setVisibility(View.VISIBLE);
            documentName.setText(document.getCategoryName());
            importantDocumentSection.setText(document.getDocumentName());

        } else {
            voucherDetailSection.setVisibility(View.VISIBLE);
            importantDocumentSection.setVisibility(View.GONE);
            // Hotel rows swap the fields, with the activity as the title and the document name on
            // the place line; other categories do the reverse.
            if (document.getCategoryName().equalsIgnoreCase("Hotel")) {
                documentName.setText(document.getActivity());
                documentPlaceName.setText(document.getDocumentName());
            } else {
                documentName.setText(document.getDocumentName());
                documentPlaceName.setText(document.getActivity());

            }

            // A date failure is only printed. The grey color set first stays, and the text keeps
            // whatever the recycled view showed before.
            try {

                // Only entries that are today and already past show the full date, in red. Other
                // entries show the 24-hour start time in the layout's grey.
                documentTime.setTextColor(Color.parseColor("#757575"));
                if (document.checkIsToday()) {
                    if (document.isBeforeCurrentDateTime()) {
                        documentTime.setText(DateHelper.getFullDate(document.getActivityDateTime1()));
                        documentTime.setTextColor(Color.parseColor("#FFF54137"));
                    } else {
                        documentTime.setText(document.getFormattedStartTimeFor24hrs());
                    }
                } else {
                    documentTime.setText(document.getFormattedStartTimeFor24hrs());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            System.out.println("DocumentViewHolder.bind.getFormattedStartTime"+document.getStartTime());
            System.out.println("DocumentViewHolder.bind"+document.getTimeZone());
        }

        // The icon resource name comes from the category, so "Car Hire" becomes "car_hire" and is
        // looked up among the drawables. getIdentifier returns 0 when no such drawable exists, and
        // then the generic "others" icon is used.
        String icon_name = document.getCategoryName().replace(" ", "_").toLowerCase();
        int iconDrawable = resources.getIdentifier(icon_name, "drawable", context.getPackageName());
        if (iconDrawable == 0)
            iconDrawable = R.drawable.others;
        documentIconIv.setImageResource(iconDrawable);

        // The last row hides its divider, and all other rows show it.
        if (isLastItem)
            dividerLine.setVisibility(View.GONE);
        else
            dividerLine.setVisibility(View.VISIBLE);

    }
}
