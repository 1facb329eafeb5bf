package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.view.Gravity;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A time on three wheels (hour 01-12, minute 00-59, AM/PM), starting at now. Done reports it as
 * text, e.g. "09", "05", "PM".
 */
public class TimePickerWindow extends DialogHelper {

    public interface TimeSelectedListener {
        void onTimeSelected(String hour, String minute, String amPm);
    }

    private TimeSelectedListener listener;
    private ArrayList<String> hours = new ArrayList<>(), minutes = new ArrayList<>(), amPm = new ArrayList<>();
    private int hourIndex, minuteIndex, amPmIndex;

    public TimePickerWindow(Context context, TimeSelectedListener listener) {
        super(context, Gravity.BOTTOM, true, R.layout.core_picker_window, true, false);
        this.listener = listener;
        for (int hour = 1; hour <= 12; hour++) hours.add(String.format(Locale.ENGLISH, "%02d", hour));
        for (int minute = 0; minute <= 59; minute++) minutes.add(String.format(Locale.ENGLISH, "%02d", minute));
        amPm.add("AM");
        amPm.add("PM");
        Calendar now = Calendar.getInstance();
        // Calendar.HOUR is 0 for twelve o'clock, which the wheel shows as "12".
        hourIndex = (now.get(Calendar.HOUR) + 11) % 12;
        minuteIndex = now.get(Calendar.MINUTE);
        amPmIndex = now.get(Calendar.AM_PM);
    }

    @Override
    protected void formatDialog() {
        // Each wheel opens at the last time chosen (now at first).
        LoopView hourWheel = wheel(R.id.core_picker_wheel_1, hours, hourIndex);
        LoopView minuteWheel = wheel(R.id.core_picker_wheel_2, minutes, minuteIndex);
        LoopView amPmWheel = wheel(R.id.core_picker_wheel_3, amPm, amPmIndex);
        int[] chosen = {hourIndex, minuteIndex, amPmIndex};
        hourWheel.setListener(index -> chosen[0] = index);
        minuteWheel.setListener(index -> chosen[1] = index);
        amPmWheel.setListener(index -> chosen[2] = index);

        dialog.findViewById(R.id.core_picker_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.core_picker_done).setOnClickListener(view -> {
            hourIndex = chosen[0];
            minuteIndex = chosen[1];
            amPmIndex = chosen[2];
            dialog.dismiss();
            listener.onTimeSelected(hours.get(hourIndex), minutes.get(minuteIndex), amPm.get(amPmIndex));
        });
    }

    private LoopView wheel(int id, ArrayList<String> items, int position) {
        LoopView wheel = dialog.findViewById(id);
        wheel.setItems(items);
        wheel.setNotLoop();
        wheel.setInitPosition(position);
        wheel.setTextSize(18f);
        return wheel;
    }
}
