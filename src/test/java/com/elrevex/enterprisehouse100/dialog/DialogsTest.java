/*
 * Exercises the app's dialog helpers on a plain Robolectric activity. Each listener made by record
 * appends its name to the shared clicks list, so the order of entries shows which button reached
 * which listener. The click helper idles the main looper after a press, so that dismissal and any
 * posted work finish before the assertions run. The tests also cover list dialogs and
 * custom-layout center dialogs.
 */
package com.elrevex.enterprisehouse100.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * A new list for each test instance, shared by every listener that record hands out within a
     * test.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DialogInterface.OnClickListener record(String name) {
        return (dialog, which) -> clicks.add(name);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Work posted by the press, such as closing the dialog, only runs once the looper is
        // idled.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void eachButtonHandsItsClickToItsOwnListenerAndCloses() {
        // The first label goes on the negative button and its listener gets that button's clicks;
        // the second label and listener go on the positive button.
        AlertDialog dialog = DialogUtil.showConfirmDialog(activity, "订单尚未提交，是否放弃填写？", "离开", "继续填写", record("left"), record("right"));
        assertEquals("离开", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("left"), clicks);
        assertFalse(dialog.isShowing());

        // In this longer form the positive button is wired to the second listener, so "right" is
        // appended after the earlier "left".
        click(DialogUtil.showDialog(activity, false, false, -1, "提示", "msg", "取消", "确认", record("left"), record("right")), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("left", "right"), clicks);
    }

    @Test
    public void aButtonWithAnEmptyLabelStillHandsItsClickOn() {
        AlertDialog dialog = DialogUtil.showConfirmDialog(activity, "msg", "", record("only"));
        // An empty label falls back to the platform OK text, and the button still calls the
        // listener.
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("only"), clicks);
    }

    @Test
    public void theCallButtonDialsTheNumber() {
        // The positive button starts an ACTION_DIAL intent for the given number rather than
        // placing the call.
        click(DialogUtil.showCallDialog(activity, "退票申请失败", "400-000-0000", "拨打客服"), DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void aListItemClosesTheListAndHandsPositionAndTextOn() {
        List<String> got = new ArrayList<>();
        ListDialog dialog = new ListDialog(activity, (d, position, item) -> got.add(position + ":" + item), Arrays.asList("拍照", "相册"));
        dialog.show();
        // The list is the only child the ListDialog puts into its content frame.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 is 相册, so the listener receives "1:相册", and the dialog then closes.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("1:相册"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCenterDialogHandsClicksOnItsIdsToTheListenerSetAfterShow() {
        List<Integer> got = new ArrayList<>();
        CenterDialog dialog = new CenterDialog(activity, R.layout.hotel_dialog_go, new int[]{R.id.hotel_guanbi, R.id.hotel_button});
        dialog.show();
        // The listener is attached after show, and clicks on the listed ids still reach it, so the
        // view wiring does not copy the listener at show time.
        dialog.setOnCenterItemClickListener((d, view) -> got.add(view.getId()));
        dialog.findViewById(R.id.hotel_button).performClick();
        assertEquals(Arrays.asList(R.id.hotel_button), got);
    }
}
