/*
 * ListView adapter for trips. Each row shows the trip's day, date, month and year in a
 * calendar-style icon, plus its name, and a duration message whose leading part is set in bold
 * Roboto. A sync icon reflects whether the trip is synced. Taps on the reload or sync sections,
 * and on an unsynced row, go to the SingleTripSyncListener given through setSyncListener. A tap on
 * a synced row opens TripDetailsActivity for that trip id and finishes the hosting activity. Both
 * share controls start a plain-text send chooser, and views are recycled through a ViewHolder kept
 * in the tag.
 */
package au.com.pelnovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.pelnovan.R;
import au.com.pelnovan.activities.TripDetailsActivity;
import au.com.pelnovan.interfaces.SingleTripSyncListener;
import au.com.pelnovan.listitem.Trip;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.CustomFrameLayout;
import au.com.pelnovan.ui.roboto.CustomTypefaceSpan;
import au.com.pelnovan.ui.roboto.Roboto;
import au.com.pelnovan.ui.roboto.RobotoTextView;

import java.util.ArrayList;

public class TripListAdapter extends BaseAdapter {

    private SingleTripSyncListener syncListener;
	private Context  context;
	private int      layoutResourceId;
	private ArrayList<Trip> trips;
	private LayoutInflater layoutInflater;
	private Resources resources;


	/**
	 * The context must be an Activity: the constructor casts it to get its layout inflater, and
	 * row taps cast it again to finish it.
	 */
	public TripListAdapter(Context context, int layoutResourceId, ArrayList<Trip> trips) {
		
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.trips = trips;
		this.layoutInflater = ((Activity) context).getLayoutInflater();
		this.resources = context.getResources();
	}

	/**
	 * This must be set before any sync tap, because the click lambdas read the field at tap time,
	 * not at bind time.
	 */
	public void setSyncListener(SingleTripSyncListener syncListener) {
		this.syncListener = syncListener;
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	@Override
	public Object getItem(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View customView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A new view is inflated from layoutResourceId and its children are cached once; a
		// recycled view gets its holder back from the tag.
		if(customView == null) {

			holder = new ViewHolder();

			customView = layoutInflater.inflate(layoutResourceId, parent, false);

			holder.tripName    = customView.findViewById(R.id.item_name);
			holder.tripTime    = customView.findViewById(R.id.item_time);
			holder.tripDate    = customView.findViewById(R.id.item_date);
            holder.tripImage   = customView.findViewById(R.id.item_image);
			holder.icon        = customView.findViewById(R.id.icon);
			holder.customIcon  = customView.findViewById(R.id.custom_icon);
			holder.tripIconMonth = customView.findViewById(R.id.trip_icon_month);
			holder.tripIconDate = customView.findViewById(R.id.trip_icon_date);
			holder.tripIconDay = customView.findViewById(R.id.trip_icon_day);
			holder.share       = customView.findViewById(R.id.item_share);
			holder.sync        = customView.findViewById(R.id.sync_section);
			holder.dividerLine = customView.findViewById(R.id.item_divider);
			holder.baseLayout  = customView.findViewById(R.id.item_base_layout);
			holder.syncIcon    = customView.findViewById(R.id.item_sync);
			holder.shareSection = customView.findViewById(R.id.share_item);
			holder.reloadSection = customView.findViewById(R.id.item_reload);
			holder.newShareSection = customView.findViewById(R.id.new_share_section);
			holder.newSyncIcon = customView.findViewById(R.id.new_sync_icon);
			holder.iconDivider = customView.findViewById(R.id.item_icon_divider);

			customView.setTag(holder);
		}
		else {
			holder = (ViewHolder) customView.getTag();
		}
		
		final Trip currentTrip = trips.get(position);
		if (currentTrip.isSynced())
			holder.newSyncIcon.setImageResource(R.drawable.refresh);
		else
			holder.newSyncIcon.setImageResource(R.drawable.refresh_error);
		// The custom calendar icon is shown and the plain icon hidden. Both are set on every bind
		// because the view may be recycled.
		holder.customIcon.setVisibility(View.VISIBLE);
		holder.icon.setVisibility(View.GONE);
		holder.tripIconDay.setText(currentTrip.getTripDay());
		holder.tripIconDate.setText(currentTrip.getTripDate());
		// Month and year are joined with " - " into one label.
		holder.tripIconMonth.setText(currentTrip.getTripMonth()+" - "+currentTrip.getTripYear());

		holder.tripName.setText(currentTrip.getTripName());

		 String timeRemaining = currentTrip.getDurationMessage();
		 // For a past trip, the bold part runs up to where the localized ago string starts, or
		 // covers the whole text when the message equals "Yesterday" ignoring case. For example,
		 // if that string is found at index 7, characters 0 to 6 become bold. Otherwise the
		 // message must contain it, because its index becomes the span end.
		 if (currentTrip.isPast()) {
			 int index = timeRemaining.equalsIgnoreCase("Yesterday") ? timeRemaining.length() : timeRemaining.indexOf(resources.getString(R.string._ago));
			 SpannableString spannableString = new SpannableString(timeRemaining);
			 spannableString.setSpan(new CustomTypefaceSpan("", Roboto.getRoboto(context, Roboto.BOLD)), 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			 holder.tripTime.setText(spannableString);
		 }
		 else {
			 // A future trip works the same way, using the localized to-go string, with "today"
			 // (case ignored) bolding the whole message.
			 int index = timeRemaining.equalsIgnoreCase("today") ? timeRemaining.length() : timeRemaining.indexOf(resources.getString(R.string._to_go));
			 SpannableString spannableString = new SpannableString(timeRemaining);
			 spannableString.setSpan(new CustomTypefaceSpan("", Roboto.getRoboto(context, Roboto.BOLD)), 0, index, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			 holder.tripTime.setText(spannableString);
		 }



		// This clears any compound drawables a recycled view may still hold.
		holder.tripTime.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
		holder.dividerLine.setVisibility(View.GONE);
		// Both the reload section and the sync section ask the listener to sync this trip by its
		// id.
		holder.reloadSection.setOnClickListener((v) -> syncListener.singleTripSync(currentTrip.getTripId()));
		// The share text combines the trip name and its formatted date. The share button below
		// builds the same chooser.
		holder.shareSection.setOnClickListener((v) -> {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, "I am going to the trip "+currentTrip.getTripName()+" on "+currentTrip.getFormattedTripDate());
			i.setType("text/plain");
			context.startActivity(Intent.createChooser(i, resources.getString(R.string.send_to)));
		});
		holder.sync.setOnClickListener((v) -> syncListener.singleTripSync(currentTrip.getTripId()));

        // Rows alternate backgrounds: even positions are white and odd positions are light grey
        // (245, 245, 245).
        if(position % 2 == 0)
			customView.setBackgroundColor(Color.WHITE);
        else
            customView.setBackgroundColor(Color.rgb(245, 245, 245));

		holder.reloadSection.setBackgroundColor(ThemeSettings.getDarkerButtonColor(context));

		holder.newShareSection.setVisibility(View.VISIBLE);
		holder.share.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "I am going to the trip "+currentTrip.getTripName()+" on "+currentTrip.getFormattedTripDate());
			intent.setType("text/plain");
			context.startActivity(Intent.createChooser(intent, resources.getString(R.string.send_to)));
		});
		// A synced trip opens TripDetailsActivity with its id under "tripid", finishes this
		// activity and applies a slide-left transition, which is called right after startActivity
		// and finish so it takes effect. An unsynced trip is sent to the sync listener instead.
		customView.setOnClickListener((v) -> {

			if (currentTrip.isSynced()) {
				Intent i = new Intent(context, TripDetailsActivity.class);
				i.putExtra("tripid", currentTrip.getTripId());
				context.startActivity(i);
				((Activity)context).finish();
				((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
			else {
				syncListener.singleTripSync(currentTrip.getTripId());
			}
		});

		return customView;
	}

	/**
	 * Holds the child views looked up once per inflated row and reused on every later bind.
	 */
	private class ViewHolder {
		RobotoTextView tripName;
		RobotoTextView tripTime;
		RobotoTextView tripDate;
		FrameLayout tripImage;
		ImageView icon, syncIcon;
		FrameLayout customIcon;
		RobotoTextView tripIconMonth;
		RobotoTextView tripIconDate;
		RobotoTextView tripIconDay;
		LinearLayout share, sync;
		TextView dividerLine;
		LinearLayout baseLayout;
		CustomFrameLayout shareSection, reloadSection;
		LinearLayout newShareSection;
		ImageView newSyncIcon;
		TextView iconDivider;
	}
}
