/*
 * The constructor builds three fixed label lists (31 two-digit days, English short month names,
 * and a span of years) and sets the wheel indices to today. formatDialog loads the wheels at the
 * stored indices and tracks scrolls in a local array. Cancel leaves the stored date untouched.
 * Done clamps the day, saves all three indices and reports the labels.
 */
package au.com.pelnovan.ui.dialog;

import android.content.Context;
import android.view.Gravity;

import au.com.pelnovan.R;
import au.com.pelnovan.ui.loopview.LoopView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date on three wheels (day, month, year), starting at today. Done reports it as text, e.g.
 * "07", "Mar", "2024"; a day past the month's end becomes its last day.
 */
public class DatePickerWindow extends DialogHelper {

    public interface DateSelectedListener {
        void onDateSelected(String date, String month, String year);
    }

    /**
     * For a current year Y the list runs from Y-20 to Y+5, which is 26 entries, and index
     * YEARS_BACK is Y itself.
     */
    private static final int YEARS_BACK = 20, YEARS_AHEAD = 5;

    private DateSelectedListener listener;
    private ArrayList<String> days = new ArrayList<>(), months = new ArrayList<>(), years = new ArrayList<>();
    private int dayIndex, monthIndex, yearIndex;

    public DatePickerWindow(Context context, DateSelectedListener listener) {
        super(context, Gravity.BOTTOM, true, R.layout.core_picker_window, true, false);
        this.listener = listener;
        Calendar today = Calendar.getInstance();
        for (int day = 1; day <= 31; day++) days.add(String.format(Locale.ENGLISH, "%02d", day));
        // getShortMonths returns thirteen entries, the last one empty; skipping it leaves twelve
        // names, indexed like Calendar.MONTH.
        for (String month : new DateFormatSymbols(Locale.ENGLISH).getShortMonths()) {
            if (!month.isEmpty()) months.add(month);
        }
        int year = today.get(Calendar.YEAR);
        for (int y = year - YEARS_BACK; y <= year + YEARS_AHEAD; y++) years.add(String.valueOf(y));
        // Calendar days start at 1 and list indices at 0, so the 7th is index 6. Calendar.MONTH is
        // already zero-based and used as is.
        dayIndex = today.get(Calendar.DAY_OF_MONTH) - 1;
        monthIndex = today.get(Calendar.MONTH);
        yearIndex = YEARS_BACK;
    }

    @Override
    protected void formatDialog() {
        // Each wheel opens at the last date chosen (today at first).
        LoopView dayWheel = wheel(R.id.core_picker_wheel_1, days, dayIndex);
        LoopView monthWheel = wheel(R.id.core_picker_wheel_2, months, monthIndex);
        LoopView yearWheel = wheel(R.id.core_picker_wheel_3, years, yearIndex);
        // These are working copies, so scrolling the wheels changes nothing until Done. The
        // lambdas write into an array because locals captured by a lambda must be effectively
        // final.
        int[] chosen = {dayIndex, monthIndex, yearIndex};
        dayWheel.setListener(index -> chosen[0] = index);
        monthWheel.setListener(index -> chosen[1] = index);
        yearWheel.setListener(index -> chosen[2] = index);

        dialog.findViewById(R.id.core_picker_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.core_picker_done).setOnClickListener(view -> {
            Calendar month = Calendar.getInstance();
            // clear() drops the current time fields, so only the chosen year, the chosen month and
            // day 1 are set; getActualMaximum then gives that month's length.
            month.clear();
            month.set(Integer.parseInt(years.get(chosen[2])), chosen[1], 1);
            // Example: day 31 with February of a leap year gives index min(30, 29 - 1) = 28,
            // reported as "29".
            dayIndex = Math.min(chosen[0], month.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
            monthIndex = chosen[1];
            yearIndex = chosen[2];
            dialog.dismiss();
            // The listener is called after dismissal and receives the saved labels, for example
            // "29", "Feb" and the chosen year's text.
            listener.onDateSelected(days.get(dayIndex), months.get(monthIndex), years.get(yearIndex));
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
