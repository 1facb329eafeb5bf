/*
 * Holds the date text of a sticky header row and fills it by formatting the given epoch-millis
 * time through DateHelper.
 */
package au.com.pelnovan.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;

/**
 * Sticky date header of the trip document list (layout document_header).
 */
public class DocumentHeaderViewHolder extends RecyclerView.ViewHolder {

    private RobotoTextView dateView;

    public DocumentHeaderViewHolder(View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.date_view);
    }

    /**
     * The value is the local midnight of the voucher day, in epoch millis.
     */
    public void bind(Long headerTime) {
        // longValue() unboxes the Long, so a null header time throws NullPointerException. Joda's
        // DateTime reads the millis in the default time zone.
        dateView.setText(DateHelper.getDateForDocumentStrip(new DateTime(headerTime.longValue())));
    }
}
