/*
 * Shows one trip's countdown card: the trip name, date, description and image come from the
 * fragment's arguments, and the days left are counted against the current UTC time. The rotating
 * ring and the share button are tinted with the theme's primary colour. The share button sends a
 * plain-text message through the system chooser, and the close button notifies the listener given
 * to setCloseListener, if there is one. Arguments must be set before the view is created, since
 * setData reads them without a null check.
 */
package au.com.pelnovan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import au.com.pelnovan.MainApplication;
import au.com.pelnovan.R;
import au.com.pelnovan.interfaces.CountDownCloseListener;
import au.com.pelnovan.theme.ThemeSettings;
import au.com.pelnovan.ui.roboto.RobotoTextView;
import au.com.pelnovan.utils.ColorConversionUtils;
import au.com.pelnovan.utils.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class CountdownFragment extends Fragment implements View.OnClickListener {

    private Resources resources;
    private String trpName, trpDate;
    private Activity activity;
    private RobotoTextView countdownCount, countDownLabel, tripName, tripDescription;
    private LinearLayout tripShare;
    private ImageView closeCountdown;
    private ImageView tripImage;
    private View view;
    /**
     * Optional; close clicks are ignored while it is null.
     */
    private CountDownCloseListener closeListener;
    private ImageView sweepRingView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        resources = activity.getResources();
    }

    public void setCloseListener(CountDownCloseListener listener) {
        this.closeListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.countdown_single, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


    private void initView() {


        // On tablets the page is narrowed to a fixed width and fills the height; phones keep the
        // inflated layout's own parameters.
        if (activity.getResources().getBoolean(R.bool.isTablet)) {
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.countdown_width);
            layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
            this.view.setLayoutParams(layoutParams);
        }

        countdownCount = this.view.findViewById(R.id.countdown_count);
        countDownLabel = this.view.findViewById(R.id.countdown_count_days);
        tripName = this.view.findViewById(R.id.trip_name);
        tripDescription = this.view.findViewById(R.id.trip_description);
        tripShare = this.view.findViewById(R.id.share_trip);
        ImageView shrImg = this.view.findViewById(R.id.share_icon);
        closeCountdown = this.view.findViewById(R.id.close_countdown);
        tripImage = this.view.findViewById(R.id.trip_image);
        sweepRingView = this.view.findViewById(R.id.sweep_ring_iv);

        // The ring gradient runs from the primary colour to fully transparent.
        int[] colors = {ThemeSettings
                .getColorPrimary(activity), 0x00000000};
        GradientDrawable ringDrawable = (GradientDrawable) sweepRingView.getBackground().getCurrent();
        // mutate gives this view its own drawable state, so recolouring it leaves other views
        // loaded from the same drawable resource unchanged.
        ringDrawable.mutate();
        ringDrawable.setColors(colors);
        tripDescription.setMovementMethod(new ScrollingMovementMethod());
        tripShare.setOnClickListener(this);
        closeCountdown.setOnClickListener(this);


        GradientDrawable shareBg = (GradientDrawable) tripShare.getBackground().getCurrent();
        shareBg.setColor(ThemeSettings.getColorPrimary(activity));

        GradientDrawable shrImgBg = (GradientDrawable) shrImg.getBackground().getCurrent();
        // The share icon's circle uses a darker shade of the same primary colour as the button
        // behind it.
        shrImgBg.setColor(new ColorConversionUtils().darkenColor(ThemeSettings.getColorPrimary(activity), 0.2f));

        setData();

        startRotation();
    }

    private void startRotation() {
        Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.rotation_anim);
        sweepRingView.setAnimation(rotateAnim);
        sweepRingView.animate();
    }

    private void setData() {
        Bundle bundle = getArguments();
        trpName = bundle.getString("tripname");
        trpDate = bundle.getString("tripdate");
        String tripDescriptionDetails = bundle.getString("tripDescription");
        String trpImgName = bundle.getString("tripImage");

        DateTime currentTrpDate = DateHelper.formatServerDate(trpDate);
        DateTime now = new DateTime(DateTimeZone.UTC);

        // Whole days between now and the trip date, truncated toward zero, plus one. A trip 3 days
        // and 5 hours away gives 3 + 1 = 4; one under a day away gives 0 + 1 = 1; one 30 hours in
        // the past gives -1 + 1 = 0.
        int days = new Period(now, currentTrpDate, PeriodType.days()).getDays() + 1;

        // Counts above one use the plural label; zero and any negative count use the singular
        // label, with zero in upper case.
        if (days > 1) {
            countDownLabel.setText(R.string.days);
        } else if (days == 0) {
            countDownLabel.setText(resources.getString(R.string.day).toUpperCase());
        } else {
            countDownLabel.setText(R.string.day);
        }
        String count = Integer.toString(days);

        // At zero the number is replaced by the word TO; every other count, negatives included, is
        // shown as digits.
        if (days == 0) {
            countdownCount.setText("TO");
        } else {
            countdownCount.setText(count);
        }

        // Built from the "until you go to" string, the trip name, the "on" string, a blank line,
        // then the trip date in the countdown format.
        String name = resources.getString(R.string.until_you_go_to)
                + " " + trpName + " " + resources.getString(R.string.on) + "\n\n"
                + DateHelper.getFormattedDateOnlyCountDown(currentTrpDate);

        tripName.setText(name);
        tripDescription.setText(tripDescriptionDetails);

        Log.d("TRIPIMAGE:", String.valueOf(trpImgName));

        // Without an image name the view is cleared, so it does not keep showing an earlier image.
        if (trpImgName != null && !"".equals(trpImgName)) {
            MainApplication.getInstance().loadImage(trpImgName, tripImage);
        } else {
            tripImage.setImageDrawable(null);
        }
    }


    @Override
    public void onClick(View view) {
        if (view == tripShare) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The date string is shared exactly as received in the arguments, not in the formatted
            // form shown on the card.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "I am going to " + trpName +
                    " trip, on " + trpDate);
            sendIntent.setType("text/plain");
            activity.startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.send_to)));
        } else if (view == closeCountdown) {
            if (closeListener != null) {
                closeListener.closeCountDown();
            }
        }
    }
}
