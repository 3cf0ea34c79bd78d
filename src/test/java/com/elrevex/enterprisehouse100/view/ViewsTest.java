/*
 * Robolectric tests that drive the app's own views with made-up touch events and clicks, then
 * check what their listeners report and the state they expose. Each test gets a fresh, resumed
 * Activity from setUp. laidOut lays a view out inside a FrameLayout at an exact size at the
 * origin, so event() coordinates are the view's own. Reports are gathered in lists, so one
 * assertion checks both their values and that nothing else was reported.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.pickerview.WheelPicker;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagAdapter;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so views built on it get a
        // live context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private <V extends View> V laidOut(V view, int width, int height) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void rangeThumbsStayInTheDayAndNeverCross() {
        // 40 px high: the track runs from x 20 to x 1020, 1000 px for 0..1440 minutes
        RangeSeekBar bar = laidOut(new RangeSeekBar(activity), 1040, 40);
        List<String> reports = new ArrayList<>();
        bar.setOnRangeChangedListener((view, min, max, percent) -> reports.add(min + "-" + max + "@" + percent));

        bar.setValue(360, 720);
        // x 270 is 250 px into the track: 250 × 1.44 = 360 minutes, which is the min thumb just
        // set.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 270, 20));
        // x 800 would be 780 × 1.44 = 1123.2 minutes, past the max of 720, so min stops at 720;
        // that is the first report, with 720/1440 = 0.5.
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 800, 20));
        // Values outside the day end as 0 and 1440. setValue itself reports nothing, since only
        // the two drags appear in the list.
        bar.setValue(-100, 5000);
        // x 1020 is the track's end, where the max thumb sits. Dragging past it to 1100 keeps max
        // at 1440, giving 1440/1440 = 1.0.
        bar.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1020, 20));
        bar.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1100, 20));
        assertEquals(Arrays.asList("720.0-720.0@0.5", "0.0-1440.0@1.0"), reports);
    }

    @Test
    public void pullingUpAtTheLastRowLoadsMoreOnlyWhileThereIsMoreAndNoLoadRuns() {
        MySwipeRefreshLayout refresh = new MySwipeRefreshLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        refresh.addView(list);
        laidOut(refresh, 400, 1000);
        int[] loads = {0};
        refresh.setOnLoadListener(() -> loads[0]++);
        // A 600-px swipe up with no move event between. It is sent through dispatchTouchEvent so
        // the layout's own interception runs, as it would for a real touch.
        Runnable pullUp = () -> {
            refresh.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 800));
            refresh.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, 200));
        };

        refresh.setLoadState(false, false, false, true);
        // Only the third flag differs from the next setLoadState. This pull, with that flag false,
        // must load nothing, since the count checked below covers both pulls.
        pullUp.run();
        refresh.setLoadState(false, false, true, true);
        refresh.setLoading(true); // as a screen keeps loads off while editing
        refresh.setLoadVisib(false);
        pullUp.run();
        assertEquals(0, loads[0]);
        refresh.setLoading(false);
        refresh.setLoadVisib(true);
        // With the same load state plus setLoading(false) and setLoadVisib(true), one pull gives
        // exactly one load.
        pullUp.run();
        assertEquals(1, loads[0]);
    }

    @Test
    public void newWheelDataKeepsTheChoiceWhileItFitsAndADragReportsTheNewOne() {
        WheelPicker wheel = laidOut(new WheelPicker(activity), 300, 500);
        List<Integer> reports = new ArrayList<>();
        wheel.setOnScrollItemIndexListener((view, index) -> reports.add(index));
        wheel.setDataWithIndex(Arrays.asList("0点", "1点", "2点", "3点"), 2);
        wheel.setData(Arrays.asList("00分", "10分", "20分"));
        // Index 2 still fits the three new items, so it is kept.
        assertEquals(2, wheel.getDataIndex());
        wheel.setData(Arrays.asList("现在", "10分"));
        // Index 2 is past the two new items, so it falls to 0, not to the last index 1. Neither
        // setData call reports anything.
        assertEquals(0, wheel.getDataIndex());

        // A 300-px drag up from index 0 ends on index 1, which is reported once for the whole
        // gesture.
        wheel.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 400));
        wheel.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 100));
        wheel.onTouchEvent(event(MotionEvent.ACTION_UP, 150, 100));
        assertEquals(1, wheel.getDataIndex());
        assertEquals(Arrays.asList(1), reports);
    }

    @Test
    public void aTagTapTogglesItsSelectionUnlessTheClickListenerTakesIt() {
        TagFlowLayout tags = new TagFlowLayout(activity);
        // setAdapter adds one child per tag straight away, so getChildAt works here without a
        // layout pass.
        tags.setAdapter(new TagAdapter<String>(Arrays.asList("上海", "无锡")) {
            @Override
            public View getView(com.elrevex.enterprisehouse100.view.tagflowlayoutview.FlowLayout parent, int position, String s) {
                TextView tv = new TextView(activity);
                tv.setText(s);
                return tv;
            }
        });
        List<String> selections = new ArrayList<>();
        tags.setOnSelectListener(set -> selections.add(set.toString()));
        tags.getChildAt(1).performClick();
        // The first tap selects position 1 ([1]) and the second clears it ([]). Each change
        // reports the whole selected set.
        tags.getChildAt(1).performClick();
        // By answering true, the click listener takes the tap: tag 0 stays unselected and nothing
        // more is reported.
        tags.setOnTagClickListener((view, position, parent) -> true);
        tags.getChildAt(0).performClick();
        assertEquals(Arrays.asList("[1]", "[]"), selections);
    }

    @Test
    public void theEmptyNoticeShowsWhatItIsGivenAndItsButtonGoesToTheScreen() {
        // The notice works on the activity's content. empty is never added to a view, yet its
        // callback gets the click on the activity's layout_empty_tv_sure, which shows the text
        // given to show.
        activity.setContentView(R.layout.activity_car_order_list);
        EmptyStateView empty = new EmptyStateView(activity);
        List<String> clicks = new ArrayList<>();
        empty.setup("暂无用车订单", v -> clicks.add(((TextView) v).getText().toString()));
        View block = (View) empty.buttonText.getParent();
        assertEquals(View.GONE, block.getVisibility());

        empty.show(0, "网络连接失败", "重新获取");
        assertEquals(View.VISIBLE, block.getVisibility());
        activity.findViewById(R.id.layout_empty_tv_sure).performClick();
        assertEquals(Arrays.asList("重新获取"), clicks);
    }
}
