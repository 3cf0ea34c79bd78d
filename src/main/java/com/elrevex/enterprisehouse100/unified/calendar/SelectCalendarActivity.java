/*
 * onCreate reads the options and any preset dates from the intent, then draws a weekday header and
 * every month from the current one to the month of the last selectable day, one text view per day.
 * Each day view carries its CalendarDate as its tag and is collected in dayViews, so refreshDays
 * can recolour all of them after the selection changes. onClick either completes and returns the
 * selection or, in range mode, starts a new range.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Date picker started by {@link CalendarSelectLauncher}. Days from today up to CutDay days ahead can
 * be picked. Mode 0 returns the one day clicked; mode 1 returns a range: the first click is the
 * start, a later day clicked after it the end. Returns RESULT_OK with "CalendarDate", an
 * ArrayList of 1 (mode 0) or 2 (mode 1) dates.
 */
public class SelectCalendarActivity extends BaseActivity {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Fixed when the activity is created, so the selectable days do not move if the screen stays
     * open past midnight.
     */
    private final CalendarDate today = new CalendarDate();
    private final ArrayList<CalendarDate> selected = new ArrayList<>();
    private final List<TextView> dayViews = new ArrayList<>();
    private int cutDay;
    private int mode;
    private boolean displayOnly;
    /**
     * Optional labels keyed by yyyy-MM-dd text, shown under the day number in place of the
     * relative label.
     */
    private HashMap<String, String> tips;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_calendar);
        new TitleBar(this).setTitleWithBack("选择日期", v -> finish());

        Intent intent = getIntent();
        // Defaults are 30 selectable days and single-day mode.
        cutDay = intent.getIntExtra("CutDay", 30);
        mode = intent.getIntExtra("Mode", 0);
        displayOnly = intent.getBooleanExtra("DisplayOnly", false);
        tips = (HashMap<String, String>) intent.getSerializableExtra("TipArray");
        ArrayList<CalendarDate> dates = (ArrayList<CalendarDate>) intent.getSerializableExtra("CalendarDate");
        if (dates != null) {
            for (CalendarDate date : dates) {
                // Preset dates are kept in order up to the mode's limit (1 or 2), and null entries
                // are skipped, so any further dates are dropped.
                if (date != null && selected.size() < (mode == 1 ? 2 : 1)) {
                    selected.add(date);
                }
            }
        }

        LinearLayout week = (LinearLayout) findViewById(R.id.select_calendar_ll_week);
        for (String name : WEEK) {
            week.addView(cell(name));
        }
        buildMonths((LinearLayout) findViewById(R.id.select_calendar_ll_months));
        refreshDays();
    }

    private void buildMonths(LinearLayout months) {
        // The last selectable day is today plus cutDay - 1, which CalendarDate rolls into later
        // months as needed; with cutDay 30 on the 20th it becomes day 49, a day of the next month.
        CalendarDate last = new CalendarDate(today.getYear(), today.getMonth(), today.getDay() + cutDay - 1);
        CalendarDate first = new CalendarDate(today.getYear(), today.getMonth(), 1);
        // Continues while the month's first day is not after the last day, so the month containing
        // the last day is the final one drawn.
        while (CalendarDate.compare(first, last) != 1) {
            TextView title = new TextView(this);
            title.setText(first.year_month);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, dp(8), 0, dp(8));
            title.setTextColor(getResources().getColor(R.color.text_main_black));
            months.addView(title);

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(first.getYear(), first.getMonth() - 1, 1);
            // Calendar's Sunday is 1, matching the header that starts with Sunday, so a month
            // beginning on a Wednesday (4) gets 3 blank cells.
            int offset = cal.get(Calendar.DAY_OF_WEEK) - 1;
            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            LinearLayout row = null;
            for (int i = 0; i < offset + days; i++) {
                // A new row starts every 7 cells, and cell 0 always starts one, so row is set
                // before it is used.
                if (i % 7 == 0) {
                    row = new LinearLayout(this);
                    months.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52)));
                }
                if (i < offset) {
                    row.addView(cell(""));
                } else {
                    row.addView(dayCell(new CalendarDate(first.getYear(), first.getMonth(), i - offset + 1)));
                }
            }
            // the rest of the last row keeps the columns in place
            for (int i = (offset + days) % 7; i > 0 && i < 7; i++) {
                row.addView(cell(""));
            }
            // Advancing from December rolls into January of the next year.
            first.setMonth(first.getMonth() + 1);
        }
    }

    private TextView cell(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Zero width with weight 1 splits each row into seven equal columns.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private TextView dayCell(CalendarDate date) {
        String tip = tips == null ? null : tips.get(date.yyyy_MM_dd);
        if (tip == null) {
            tip = DateTimeUtil.getRelativeDayLabel(date);
        }
        // When the label is empty only the day number shows; otherwise the label goes on a second
        // line.
        TextView view = cell(tip.isEmpty() ? String.valueOf(date.getDay()) : date.getDay() + "\n" + tip);
        view.setTag(date);
        // Days outside the window, and all days in display-only mode, get no listener and cannot
        // be picked.
        if (isSelectable(date) && !displayOnly) {
            view.setOnClickListener(this);
        }
        dayViews.add(view);
        return view;
    }

    private boolean isSelectable(CalendarDate date) {
        int ahead = CalendarDate.dayDiff(today, date);
        // With cutDay 30, today and the following 29 days can be picked.
        return ahead >= 0 && ahead < cutDay;
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof CalendarDate)) {
            return;
        }
        CalendarDate date = (CalendarDate) v.getTag();
        // A second pick must be strictly after the start to end a range. The same day or an
        // earlier one becomes the new start, and so does any pick once two dates are held.
        if (mode == 1 && selected.size() == 1 && CalendarDate.compare(date, selected.get(0)) == 1) {
            selected.add(date);
        } else {
            selected.clear();
            selected.add(date);
            // In range mode a new start only recolours the days and keeps the screen open.
            if (mode == 1) {
                refreshDays();
                return;
            }
        }
        Intent data = new Intent();
        // The list goes out as a Serializable ArrayList under the same key it was read from.
        data.putExtra("CalendarDate", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void refreshDays() {
        CalendarDate start = selected.isEmpty() ? null : selected.get(0);
        CalendarDate end = selected.size() > 1 ? selected.get(1) : null;
        for (TextView view : dayViews) {
            CalendarDate date = (CalendarDate) view.getTag();
            // Both endpoints get the blue background and white text, days strictly between them
            // get the gray background, and days that cannot be picked use gray text.
            boolean isEnd = (start != null && CalendarDate.compare(date, start) == 0)
                    || (end != null && CalendarDate.compare(date, end) == 0);
            boolean between = start != null && end != null
                    && CalendarDate.compare(date, start) == 1 && CalendarDate.compare(end, date) == 1;
            view.setBackgroundColor(getResources().getColor(isEnd ? R.color.text_main_blue
                    : between ? R.color.background_light_gray : R.color.white));
            view.setTextColor(getResources().getColor(isEnd ? R.color.white
                    : isSelectable(date) ? R.color.text_main_black : R.color.text_hint_gray));
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel, so 8 at density 1.33 gives 10.64 + 0.5 and becomes 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
