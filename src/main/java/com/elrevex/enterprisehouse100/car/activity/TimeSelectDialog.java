/*
 * Shows a bottom-anchored dialog with day, hour and minute wheels for picking a future time in
 * ten-minute steps, and reports the pick through OnTimeSelectedListener. The constructor captures
 * a base time once and fills the label lists from it. confirmSelection and updateWheels rebuild
 * the same base-plus-offset time from baseTimeMillis, so wheel indices map back to the times the
 * labels showed. Views are bound in onCreate, either when the dialog is shown or earlier through
 * notifyInitialTime. Scrolling the day or hour wheel refills the hour and minute lists, because
 * the first day's hours and its first hour's minutes start at the earliest allowed slot rather
 * than at zero.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.view.pickerview.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeSelectDialog extends Dialog implements View.OnClickListener, WheelPicker.OnScrollItemIndexListener {
    private TextView tvCancel;
    private TextView tvConfirm;
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;
    private WheelPicker dayPicker;
    private Context context;
    private OnTimeSelectedListener listener;

    private List<String> dayList = new ArrayList<>();
    private List<String> hourList = new ArrayList<>();
    private List<String> minuteList = new ArrayList<>();
    private boolean initialized = false;
    /**
     * Number of entries in the day wheel, counted from the date of the start time after it has
     * been shifted.
     */
    private int dayCount;
    private boolean relativeDayNames;
    /**
     * When true, the earliest minute slot is labelled 现在 (now), and confirmSelection reports
     * now=true when all three wheels sit at index 0.
     */
    private boolean nowOption;
    /**
     * Number of ten-minute steps added to the base time; the first slot is the next ten-minute
     * mark strictly after that shifted time. For example, base 14:37 with 1 gives 14:47, so the
     * first slot is 14:50.
     */
    private int minuteStepOffset;
    /**
     * Time the wheel labels were built from; index-to-time mapping uses the same base.
     */
    private long baseTimeMillis;

    public TimeSelectDialog(Context context,
                            OnTimeSelectedListener listener,
                            int dayCount,
                            int minuteStepOffset,
                            boolean nowOption) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.dayCount = dayCount;
        this.minuteStepOffset = minuteStepOffset;
        this.nowOption = nowOption;
        initData();
    }

    private void initData() {
        // One Calendar passes through all three init methods in this order. initMinutes shifts it
        // by the offset and possibly one hour, then initHours and initDays read the shifted hour
        // and date, so reordering the calls changes the labels.
        Calendar calendarFuture = Calendar.getInstance();
        baseTimeMillis = calendarFuture.getTimeInMillis();

        initMinutes(calendarFuture);
        initHours(calendarFuture);
        initDays(calendarFuture);
    }

    private void initMinutes(Calendar calendarFuture) {
        calendarFuture.add(Calendar.MINUTE, minuteStepOffset * 10);
        int min = calendarFuture.get(Calendar.MINUTE);
        // min/10+1 is the next ten-minute slot. A value of 6 means the minute is 50–59, so the
        // hour rolls over and the full 00–50 list is used. Example: base 14:45 with offset 1 gives
        // 14:55, slot 6, the hour becomes 15 and labels run 00分 to 50分; base 14:37 gives 14:47,
        // slot 5, so only 50分.
        if (min / 10 + 1 == 6) {
            calendarFuture.add(Calendar.HOUR_OF_DAY, 1);
            for (int i = 0; i < 6; i++) {
                minuteList.add(i + "0分");
            }
        } else {
            for (int i = min / 10 + 1; i < 6; i++) {
                minuteList.add(i + "0分");
            }
        }

        // Only the label changes, so index 0 still maps to the earliest slot's time in
        // confirmSelection.
        if (nowOption)
            minuteList.set(0, "现在");
    }

    private void initHours(Calendar calendarFuture) {
        // Hours start at the hour initMinutes left in the calendar, so the first entry is already
        // the next hour when the minutes rolled over.
        int hour = calendarFuture.get(Calendar.HOUR_OF_DAY);
        for (int i = hour; i < 24; i++) {
            hourList.add(i + "点");
        }
    }

    private void initDays(Calendar calendarFuture) {
        int futureMonth = calendarFuture.get(Calendar.MONTH) + 1;
        int futureDay = calendarFuture.get(Calendar.DAY_OF_MONTH);
        // Each pass labels the calendar's current date as zero-padded MM月dd日, then advances one
        // day; March 5 gives 03月05日.
        for (int i = 0; i < dayCount; i++) {
            if (relativeDayNames) {
                if (i == 0) {
                    dayList.add("今天");
                } else if (i == 1) {
                    dayList.add("明天");
                } else if (i == 2) {
                    dayList.add("后天");
                } else {
                    dayList.add((futureMonth < 10 ? "0" + futureMonth : futureMonth) + "月" + (futureDay < 10 ? "0" + futureDay : futureDay) + "日");
                }
            } else {
                dayList.add((futureMonth < 10 ? "0" + futureMonth : futureMonth) + "月" + (futureDay < 10 ? "0" + futureDay : futureDay) + "日");
            }
            // Calendar.add carries month and year boundaries, so Jan 31 is followed by Feb 1.
            calendarFuture.add(Calendar.DAY_OF_MONTH, 1);
            futureDay = calendarFuture.get(Calendar.DAY_OF_MONTH);
            futureMonth = calendarFuture.get(Calendar.MONTH) + 1;
        }
    }

    /**
     * Builds the views if needed and reports the currently selected (default) time to the listener.
     */
    public void notifyInitialTime() {
        if (!initialized) {
            // onCreate has not run if the dialog was never shown, so it is called directly to
            // inflate and bind the pickers that confirmSelection reads. The flag stops this path
            // from inflating again on later calls.
            onCreate(this.onSaveInstanceState());
        }
        confirmSelection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, whose findViewById lookups search this content.
        setContentView(R.layout.layout_dialog_alert_time);
        setupWindow();
        bindViews();
        initialized = true;
    }

    private void bindViews() {
        tvCancel = (TextView) findViewById(R.id.dialog_time_tv_cancle);
        tvConfirm = (TextView) findViewById(R.id.dialog_time_tv_comfirm);
        dayPicker = (WheelPicker) findViewById(R.id.wheel_view_day);
        hourPicker = (WheelPicker) findViewById(R.id.wheel_view_hour);
        minutePicker = (WheelPicker) findViewById(R.id.wheel_view_minute);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // The lists built in the constructor become the wheel data; updateWheels later clears and
        // refills these same list objects.
        dayPicker.setData(dayList);
        hourPicker.setData(hourList);
        minutePicker.setData(minuteList);
        // All three wheels report scrolls here, but onScrollItemIndexChanged acts only on the day
        // and hour wheels.
        dayPicker.setOnScrollItemIndexListener(this);
        hourPicker.setOnScrollItemIndexListener(this);
        minutePicker.setOnScrollItemIndexListener(this);
    }

    private void setupWindow() {
        int height = context.getResources().getDisplayMetrics().heightPixels;

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.AnimBottom);
        // Height is 35% of the screen, e.g. 700 px on a 2000 px tall display.
        lp.height = (int) (height * 0.35f);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_time_tv_cancle:
                dismiss();
                break;
            case R.id.dialog_time_tv_comfirm:
                // Both buttons dismiss the dialog; only confirm, and only with a listener set,
                // reports the selection.
                if (listener != null) {
                    confirmSelection();
                }
                dismiss();
                break;
        }
    }

    private void confirmSelection() {
        int hour;
        int minute;

        Calendar calendarFuture = Calendar.getInstance();
        // Starts from baseTimeMillis, not the current clock, so the result matches the labels even
        // if the dialog stays open past a ten-minute mark.
        calendarFuture.setTimeInMillis(baseTimeMillis);
        calendarFuture.add(Calendar.MINUTE, minuteStepOffset * 10);

        // All wheels at index 0 select the earliest slot. Example: base 14:37 with offset 1 gives
        // 14:47, slot 5, so 14:50; from 14:55, slot 6 adds an hour and gives 15:00.
        if (dayPicker.getDataIndex() == 0 && hourPicker.getDataIndex() == 0 && minutePicker.getDataIndex() == 0) {
            int min = calendarFuture.get(Calendar.MINUTE);
            min = min / 10 + 1;
            if (min == 6) {
                calendarFuture.add(Calendar.HOUR_OF_DAY, 1);
                minute = 0;
            } else {
                minute = min * 10;
            }
            hour = calendarFuture.get(Calendar.HOUR_OF_DAY);
        } else if (dayPicker.getDataIndex() == 0 && hourPicker.getDataIndex() == 0) {
            int min = calendarFuture.get(Calendar.MINUTE);
            min = min / 10 + 1;
            if (min == 6) {
                calendarFuture.add(Calendar.HOUR_OF_DAY, 1);
                minute = minutePicker.getDataIndex() * 10;
            } else {
                minute = (min + minutePicker.getDataIndex()) * 10;
            }
            hour = calendarFuture.get(Calendar.HOUR_OF_DAY);
        } else if (dayPicker.getDataIndex() == 0) {
            int min = calendarFuture.get(Calendar.MINUTE);
            min = min / 10 + 1;
            if (min == 6) {
                calendarFuture.add(Calendar.HOUR_OF_DAY, 1);
            }
            minute = (minutePicker.getDataIndex()) * 10;
            hour = calendarFuture.get(Calendar.HOUR_OF_DAY) + hourPicker.getDataIndex();
        } else {
            int min = calendarFuture.get(Calendar.MINUTE);
            min = min / 10 + 1;
            if (min == 6) {
                calendarFuture.add(Calendar.HOUR_OF_DAY, 1);
            }
            minute = (minutePicker.getDataIndex()) * 10;
            hour = hourPicker.getDataIndex();
        }
        // Only this calendar's date is used below; its time of day is not set to hour and minute,
        // which are passed separately.
        calendarFuture.add(Calendar.DAY_OF_MONTH, dayPicker.getDataIndex());

        String date = DateTimeUtil.formatMillis(calendarFuture.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
        CalendarDate cd = CalendarDate.parseDate(date);
        String day;
        // The day name comes from the index: relative names for 0–2, then the MM月dd日 form of the
        // adjusted date.
        if (dayPicker.getDataIndex() == 0) {
            day = "今天";
        } else if (dayPicker.getDataIndex() == 1) {
            day = "明天";
        } else if (dayPicker.getDataIndex() == 2) {
            day = "后天";
        } else {
            day = ((calendarFuture.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendarFuture.get(Calendar.MONTH) + 1)) : (calendarFuture.get(Calendar.MONTH) + 1)) + "月" + (calendarFuture.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + calendarFuture.get(Calendar.DAY_OF_MONTH)) : calendarFuture.get(Calendar.DAY_OF_MONTH)) + "日";
        }
        boolean now = nowOption && dayPicker.getDataIndex() == 0 && hourPicker.getDataIndex() == 0 && minutePicker.getDataIndex() == 0;
        Log.i("111", "cd = " + cd.yyyy_MM_dd + " --- day = " + day + " --- hour = " + hour + " --- minute = " + minute);
        // The hour is zero-padded to two digits. The minute is always a multiple of ten, so only 0
        // needs padding, to "00".
        listener.onTimeSelected(this, now, cd, day, hour < 10 ? "0" + hour : ("" + hour), minute == 0 ? "00" : ("" + minute));
    }

    @Override
    public void onScrollItemIndexChanged(View view, int index) {
        // Only day and hour changes alter which hours and minutes are valid, so minute scrolls
        // need no rebuild.
        if (view == dayPicker) {
            updateWheels(dayPicker.getDataIndex(), hourPicker.getDataIndex());
        } else if (view == hourPicker) {
            updateWheels(dayPicker.getDataIndex(), hourPicker.getDataIndex());
        }
    }

    private void updateWheels(int dayIndex, int hourIndex) {
        //更新小时
        hourList.clear();
        // Day 0 hours start at the shifted base hour, plus one when the next slot would be minute
        // 60; other days offer 0–23. Example: base 22:55 with offset 0 gives slot 6, so only 23点
        // remains.
        if (dayIndex == 0) {
            Calendar calendarFuture1 = Calendar.getInstance();
            calendarFuture1.setTimeInMillis(baseTimeMillis);
            calendarFuture1.add(Calendar.MINUTE, minuteStepOffset * 10);
            int min = calendarFuture1.get(Calendar.MINUTE);
            min = min / 10 + 1;
            if (min == 6) {
                calendarFuture1.add(Calendar.HOUR_OF_DAY, 1);
            }
            int startHour = calendarFuture1.get(Calendar.HOUR_OF_DAY);
            for (int i = startHour; i < 24; i++) {
                hourList.add(i + "点");
            }
        } else {
            for (int i = 0; i < 24; i++) {
                hourList.add(i + "点");
            }
        }


        // If the rebuilt hour list is shorter than the current index, the selection resets to the
        // first hour.
        if (hourPicker.getDataIndex() >= hourList.size()) {
            hourIndex = 0;
        }
        hourPicker.setDataWithIndex(hourList, hourIndex);

        minuteList.clear();
        // The restricted minute list applies only to the first hour of the first day; every other
        // combination gets 00–50.
        if (dayIndex == 0 && hourIndex == 0) {
            Calendar calendarFuture2 = Calendar.getInstance();
            calendarFuture2.setTimeInMillis(baseTimeMillis);
            calendarFuture2.add(Calendar.MINUTE, minuteStepOffset * 10);
            int min = calendarFuture2.get(Calendar.MINUTE);
            if (min / 10 + 1 == 6) {
                for (int i = 0; i < 6; i++) {
                    minuteList.add(i + "0分");
                }
            } else {
                minuteList.clear();
                for (int i = min / 10 + 1; i < 6; i++) {
                    minuteList.add(i + "0分");
                }
            }
            if (nowOption)
                minuteList.set(0, "现在");
        } else {
            for (int i = 0; i < 6; i++) {
                minuteList.add(i + "0分");
            }
        }
        // The minute index is kept while still in range, otherwise it resets to 0; index 4 with a
        // two-entry list becomes 0.
        if (minutePicker.getDataIndex() > minuteList.size() - 1) {
            minutePicker.setDataWithIndex(minuteList, 0);
        } else {
            minutePicker.setData(minuteList);
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(Dialog dialog,
                            boolean now,
                            CalendarDate date,
                            String dayName,
                            String hour,
                            String minute);
    }
}
