/*
 * Lets the user pick a departure time window, in minutes from 0 to 1440, either by tapping one of
 * four six-hour tabs or by dragging a two-thumb RangeSeekBar. Tab clicks set preset minutes and
 * fractions and push them through applyRange, while drags arrive in onRangeChanged. Both paths go
 * through applyStart and applyEnd, which store the value, format it as HH:MM and slide its label,
 * then through updateTabs, which highlights the tab whose slot contains the window. restoreRange
 * and saveRange copy start and end to and from a PlaneServiceList.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.planescreen.PlaneServiceList;
import com.elrevex.enterprisehouse100.view.RangeSeekBar;

public class TimeFilterView extends BaseView implements View.OnClickListener, RangeSeekBar.OnRangeChangedListener {
    private TextView morningView;
    private TextView afternoonView;
    private TextView nightView;
    private TextView lingchenView;
    private RangeSeekBar timeBar;
    private TextView startLabel;
    private TextView endLabel;
    /**
     * Holds the inflated layout. It is set inside createView during the BaseView constructor, so
     * it has no initializer that would reset it.
     */
    private View view2;
    /**
     * Bar positions as fractions of the day. Each preset keeps fraction = minute / 1440, e.g. 360
     * gives 0.25.
     */
    private float startFraction = 0;
    private float endFraction = 1;
    /**
     * 0 means no tab matches. 1 to 4 stand for the morningView, afternoonView, nightView and
     * lingchenView ranges.
     */
    private int selectedSlot = 0;
    private int slotHint = 0;
    private float startMinute = 0;
    private float rangeStartFloor = 0;
    private float endMinute = 1440;
    private float rangeEndCeiling = 1440;
    /**
     * Bar size in pixels, captured only in applyRange. Drag updates therefore use the size from
     * the last applyRange call.
     */
    private int barWidth;
    private int barHeight;

    public TimeFilterView(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Inflated and bound once, then detached from any old parent so it can be placed again.
        if (view2 == null) {
            view2 = inflater.inflate(R.layout.layout_plane_filtration_time, null);
            bindViews(view2);
        }
        ViewGroup vg = (ViewGroup) view2.getParent();
        if (vg != null) {
            vg.removeView(view2);
        }
        return view2;
    }

    private void bindViews(View v) {
        morningView = (TextView) v.findViewById(R.id.plane_book_go_morning);
        afternoonView = (TextView) v.findViewById(R.id.plane_book_go_afternoon);
        nightView = (TextView) v.findViewById(R.id.plane_book_go_night);
        lingchenView = (TextView) v.findViewById(R.id.plane_book_go_lingchen);
        timeBar = (RangeSeekBar) v.findViewById(R.id.plane_go_srceen_time);
        startLabel = (TextView) v.findViewById(R.id.plane_go_time_start);
        endLabel = (TextView) v.findViewById(R.id.plane_go_time_end);

        morningView.setOnClickListener(this);
        afternoonView.setOnClickListener(this);
        nightView.setOnClickListener(this);
        lingchenView.setOnClickListener(this);
        timeBar.setOnRangeChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each tab sets a six-hour window and the matching fractions. applyRange then moves the
        // bar and labels, and updateTabs recomputes the highlight from the minutes.
        switch (view.getId()) {
            case R.id.plane_book_go_morning:
                selectedSlot = 1;
                startMinute = 360;
                endMinute = 720;
                startFraction = 0.25f;
                endFraction = 0.5f;
                applyRange();
                updateTabs();
                break;
            case R.id.plane_book_go_afternoon:
                selectedSlot = 2;
                startMinute = 720;
                endMinute = 1080;
                startFraction = 0.5f;
                endFraction = 0.75f;
                applyRange();
                updateTabs();
                break;
            case R.id.plane_book_go_night:
                selectedSlot = 3;
                startMinute = 1080;
                endMinute = 1440;
                startFraction = 0.75f;
                endFraction = 1f;
                applyRange();
                updateTabs();
                break;
            case R.id.plane_book_go_lingchen:
                selectedSlot = 4;
                startMinute = 0;
                endMinute = 360;
                startFraction = 0f;
                endFraction = 0.25f;
                applyRange();
                updateTabs();
                break;
        }
    }

    //设置最小最大值范围
    public void applyRange() {
        // Reads the bar's current size, which the label offset formulas in applyStart and applyEnd
        // scale by.
        barHeight = timeBar.getHeight();
        barWidth = timeBar.getWidth();
        timeBar.setValue(startMinute, endMinute);
        applyStart(startMinute, startFraction, "go");
        applyEnd(endMinute, endFraction, "go");
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float min, float max, float percent) {
        switch (view.getId()) {
            case R.id.plane_go_srceen_time:
                // Only one thumb is handled per callback. If the start value differs from the
                // stored one, the left label moves; otherwise the right one moves when the end
                // differs. In both cases percent is used as that thumb's fraction.
                if (startMinute != min) {
                    applyStart(min, percent, "go");
                } else if (endMinute != max) {
                    applyEnd(max, percent, "go");
                }
                updateTabs();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void applyStart(float minute, float percent, String clrFlag) {
        // Only the "go" flag does anything, and every call in this class passes it.
        if ("go".equals(clrFlag)) {
            startMinute = minute;
            startFraction = percent;
            startLabel.setText(formatMinutes((int) minute));
            // move the start label along with the left thumb
            int w = (int) (barWidth * percent - 2 * barHeight * percent - (barHeight / 6 * percent)) + 5;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    startLabel.getLayoutParams());
            params.setMarginStart(w);
            // Keeps the label at its current vertical position while only the horizontal margin
            // changes.
            params.topMargin = (int) startLabel.getY();
            startLabel.setLayoutParams(params);
        }
    }


    @SuppressLint("NewApi")
    private void applyEnd(float minute, float percent, String clrFlag) {
        if ("go".equals(clrFlag)) {
            endMinute = minute;
            endFraction = percent;
            endLabel.setText(formatMinutes((int) endMinute));
            // move the end label along with the right thumb
            int w = (int) ((barWidth) * percent - barHeight * percent + barHeight - barHeight * percent + barHeight / 8 * percent) - 5;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    endLabel.getLayoutParams());
            params.setMarginStart(w);
            params.topMargin = (int) endLabel.getY();
            endLabel.setLayoutParams(params);
        }
    }

    private void updateTabs() {
        // The checks run in this order and the first match wins, so a window on a slot boundary
        // such as 720–720 counts as 1. A window spanning two slots, e.g. 400–800, gives 0 and no
        // tab is highlighted.
        if (startMinute >= 360 && endMinute <= 720) {
            selectedSlot = 1;
        } else if (startMinute >= 720 && endMinute <= 1080) {
            selectedSlot = 2;
        } else if (startMinute >= 1080 && endMinute <= 1440) {
            selectedSlot = 3;
        } else if (startMinute >= 0 && endMinute <= 360) {
            selectedSlot = 4;
        } else {
            selectedSlot = 0;
        }
        // All tabs are reset to unselected grey text before the matching one, if any, is made
        // white and selected.
        morningView.setTextColor(Color.parseColor("#333333"));
        afternoonView.setTextColor(Color.parseColor("#333333"));
        nightView.setTextColor(Color.parseColor("#333333"));
        lingchenView.setTextColor(Color.parseColor("#333333"));
        morningView.setSelected(false);
        afternoonView.setSelected(false);
        nightView.setSelected(false);
        lingchenView.setSelected(false);

        if (selectedSlot == 0) {
            morningView.setSelected(false);
            afternoonView.setSelected(false);
            nightView.setSelected(false);
        }

        if (selectedSlot == 1) {
            morningView.setSelected(true);
            morningView.setTextColor(Color.WHITE);
        }
        if (selectedSlot == 2) {
            afternoonView.setSelected(true);
            afternoonView.setTextColor(Color.WHITE);
        }
        if (selectedSlot == 3) {
            nightView.setSelected(true);
            nightView.setTextColor(Color.WHITE);
        }

        if (selectedSlot == 4) {
            lingchenView.setSelected(true);
            lingchenView.setTextColor(Color.WHITE);
        }
    }

    private String formatMinutes(int minute) {
        String s;
        // Pads hours and minutes to two digits: 5 gives 00:05, 545 gives 09:05 and 1440 gives
        // 24:00.
        if (minute == 0) {
            s = "00:00";
        } else if (minute < 60) {
            if (minute < 10) {
                s = "00:0" + minute;
            } else {
                s = "00:" + minute;
            }
        } else {
            // outcome holds the minute part and profit the hour part.
            int outcome = minute % 60;
            int profit = minute / 60;
            String min, hour;
            if (profit < 10) {
                hour = "0" + profit;
            } else {
                hour = profit + "";
            }
            if (outcome == 0) {
                min = "00";
            } else {
                if (outcome < 10) {
                    min = "0" + outcome;
                } else {
                    min = outcome + "";
                }
            }

            s = hour + ":" + min;
        }
        return s;
    }

    public void restoreRange(PlaneServiceList screenBean) {
        startMinute = screenBean.start;
        endMinute = screenBean.end;
        // Fractions are derived from the minutes, e.g. 1080 gives 0.75. Only the tab highlight is
        // refreshed here; the bar and labels change when applyRange next runs.
        startFraction = startMinute / 1440f;
        endFraction = endMinute / 1440f;
        updateTabs();
    }

    public PlaneServiceList saveRange(PlaneServiceList screenBean) {
        // Minutes are truncated to whole ints when stored.
        screenBean.start = (int) startMinute;
        screenBean.end = (int) endMinute;
        return screenBean;
    }
}
