/*
 * Shows a dialog pinned to the bottom of the screen where the user picks train seats by letter in
 * two rows, up to the count given to setSeat. Each seat has a ChooseBean in chooseBeans and a
 * TextView in seatViews at the same index: 0–4 are row 1 (A, B, C, D, F) and 5–9 are row 2. Taps
 * change only curSelect. Confirm copies curSelect into rawSelect and hands the list to the
 * listener, while cancel copies rawSelect back. setSeat must be called before show, because show
 * reads the seat type and count to decide which seats appear.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.bean.ChooseBean;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选座dialog
 */
public class TrainSeatDialog extends Dialog implements View.OnClickListener {

    private ImageView cancelIcon;
    private TextView confirmButton;
    private TextView titleView;
    private View topLayout;
    private View bottomLayout;

    /**
     * Filled in bindViews in the same order as chooseBeans, and updateSeatStyles pairs the two
     * lists by index, so both orders must change together.
     */
    private List<TextView> seatViews = new ArrayList<TextView>();
    /**
     * Ten entries are built once in the constructor and kept across shows. The listener receives
     * this same list object.
     */
    private List<ChooseBean> chooseBeans = new ArrayList<ChooseBean>();

    private Context context;
    private Seat seat;
    /**
     * Number of seats the user must pick; confirm is accepted only when exactly this many are
     * selected.
     */
    private int seatCount;

    private SeatConfirmListener listener;

    public TrainSeatDialog(Context context, SeatConfirmListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        chooseBeans.add(new ChooseBean(1, "A"));
        chooseBeans.add(new ChooseBean(1, "B"));
        chooseBeans.add(new ChooseBean(1, "C"));
        chooseBeans.add(new ChooseBean(1, "D"));
        chooseBeans.add(new ChooseBean(1, "F"));
        chooseBeans.add(new ChooseBean(2, "A"));
        chooseBeans.add(new ChooseBean(2, "B"));
        chooseBeans.add(new ChooseBean(2, "C"));
        chooseBeans.add(new ChooseBean(2, "D"));
        chooseBeans.add(new ChooseBean(2, "F"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before bindViews looks up the child views.
        setContentView(R.layout.layout_dialog_train_choose_seat);
        setupWindow();
        bindViews();
    }

    private void bindViews() {
        cancelIcon = (ImageView) findViewById(R.id.train_choose_iv_cancle);
        confirmButton = (TextView) findViewById(R.id.train_choose_tv_comfirm);
        titleView = (TextView) findViewById(R.id.train_choose_tv_title);
        cancelIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        topLayout = findViewById(R.id.train_choose_ll_top);
        bottomLayout = findViewById(R.id.train_choose_ll_bot);

        TextView seat1A, seat1B, seat1C, seat1D, seat1F, seat2A, seat2B, seat2C, seat2D, seat2F;
        seat1A = (TextView) findViewById(R.id.train_choose_tv_1A);
        seat1B = (TextView) findViewById(R.id.train_choose_tv_1B);
        seat1C = (TextView) findViewById(R.id.train_choose_tv_1C);
        seat1D = (TextView) findViewById(R.id.train_choose_tv_1D);
        seat1F = (TextView) findViewById(R.id.train_choose_tv_1F);
        seat2A = (TextView) findViewById(R.id.train_choose_tv_2A);
        seat2B = (TextView) findViewById(R.id.train_choose_tv_2B);
        seat2C = (TextView) findViewById(R.id.train_choose_tv_2C);
        seat2D = (TextView) findViewById(R.id.train_choose_tv_2D);
        seat2F = (TextView) findViewById(R.id.train_choose_tv_2F);

        seatViews.add(seat1A);
        seatViews.add(seat1B);
        seatViews.add(seat1C);
        seatViews.add(seat1D);
        seatViews.add(seat1F);
        seatViews.add(seat2A);
        seatViews.add(seat2B);
        seatViews.add(seat2C);
        seatViews.add(seat2D);
        seatViews.add(seat2F);

        for (int i = 0; i < seatViews.size(); i++) {
            seatViews.get(i).setOnClickListener(this);
        }
    }

    private void setupWindow() {
        int mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        Window mWindow = getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        // The window spans the full screen width, sits at the bottom and uses the AnimBottom style
        // for its animations.
        mWindow.setWindowAnimations(R.style.AnimBottom);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(params);
    }

    /**
     * Returns the live list, so changes made through it change the dialog's own selection state.
     */
    public List<ChooseBean> getChooseBeans() {
        return chooseBeans;
    }

    /**
     * Only stores the values; they take effect on the next show, because refreshSeatViews is the
     * only reader.
     */
    public void setSeat(int count, Seat seat) {
        this.seatCount = count;
        this.seat = seat;
    }

    /**
     * Clears both confirmed and pending choices; the seat views are restyled only on the next
     * show.
     */
    public void resetSelection() {
        for (int i = 0; i < chooseBeans.size(); i++) {
            chooseBeans.get(i).rawSelect = false;
            chooseBeans.get(i).curSelect = false;
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so the views exist before refreshSeatViews
        // touches them.
        super.show();
        refreshSeatViews();
    }

    private void refreshSeatViews() {
        if (seatCount == 1) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // the second row is only offered when more than one seat is chosen
        for (int i = 0; i < chooseBeans.size(); i++) {
            // Indexes 0–4 are row 1 and always start visible; the seat-type rules below may then
            // hide some of them.
            if (i < 5 || (i >= 5 && seatCount > 1)) {
                chooseBeans.get(i).visible = true;
            } else {
                chooseBeans.get(i).visible = false;
            }
        }

        // 二等座 keeps all five letters, 一等座 hides B in both rows (indexes 1 and 6), and any other
        // seat name hides B and D (1, 3, 6, 8). Example: seatCount 1 with 一等座 leaves A, C, D and F
        // of row 1.
        if (!"二等座".equals(seat.seatName)) {
            if ("一等座".equals(seat.seatName)) {
                chooseBeans.get(1).visible = false;
                chooseBeans.get(6).visible = false;
            } else {
                chooseBeans.get(1).visible = false;
                chooseBeans.get(3).visible = false;
                chooseBeans.get(6).visible = false;
                chooseBeans.get(8).visible = false;
            }
        }
        updateSeatStyles();
        // The title shows the selected count over the required count.
        titleView.setText("已选" + countSelected() + "/" + this.seatCount + "个座位");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.train_choose_iv_cancle:
                // Discards taps made since the last confirm by restoring each curSelect from
                // rawSelect.
                for (int i = 0; i < chooseBeans.size(); i++) {
                    chooseBeans.get(i).curSelect = chooseBeans.get(i).rawSelect;
                }
                dismiss();
                break;
            case R.id.train_choose_tv_comfirm:
                // Only an exact count commits. For example, seatCount 2 with one seat chosen shows
                // the toast and keeps the dialog open.
                if (countSelected() == seatCount) {
                    for (int i = 0; i < chooseBeans.size(); i++) {
                        chooseBeans.get(i).rawSelect = chooseBeans.get(i).curSelect;
                    }
                    if (listener != null) {
                        listener.onSeatsConfirmed(this, chooseBeans);
                    }
                    dismiss();
                } else {
                    ToastUtil.showToast(context, "请选择" + seatCount + "个座位");
                }
                break;
            // Each seat view maps to its index in chooseBeans.
            case R.id.train_choose_tv_1A:
                toggleSeat(0);
                break;
            case R.id.train_choose_tv_1B:
                toggleSeat(1);
                break;
            case R.id.train_choose_tv_1C:
                toggleSeat(2);
                break;
            case R.id.train_choose_tv_1D:
                toggleSeat(3);
                break;
            case R.id.train_choose_tv_1F:
                toggleSeat(4);
                break;
            case R.id.train_choose_tv_2A:
                toggleSeat(5);
                break;
            case R.id.train_choose_tv_2B:
                toggleSeat(6);
                break;
            case R.id.train_choose_tv_2C:
                toggleSeat(7);
                break;
            case R.id.train_choose_tv_2D:
                toggleSeat(8);
                break;
            case R.id.train_choose_tv_2F:
                toggleSeat(9);
                break;
        }
    }

    /**
     * Refuses to add a seat once the limit is reached, but a selected seat can always be cleared.
     * Example: with seatCount 2 and 1A and 1C chosen, tapping 1D only shows the toast, while
     * tapping 1A clears it and the count drops to 1.
     */
    private void toggleSeat(int index) {
        int count = countSelected();
        if (count == seatCount && !chooseBeans.get(index).curSelect) {
            ToastUtil.showToast(context, "最多选择" + seatCount + "个座位");
        } else {
            chooseBeans.get(index).curSelect = !chooseBeans.get(index).curSelect;
            updateSeatStyles();
        }
        // The title is refreshed even when the tap was refused.
        titleView.setText("已选" + countSelected() + "/" + seatCount + "个座位");
    }

    /**
     * Counts pending selections across all ten beans, hidden seats included.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < chooseBeans.size(); i++) {
            if (chooseBeans.get(i).curSelect) {
                count++;
            }
        }
        return count;
    }

    /**
     * Applies each bean's visibility and selection to the view at the same index. Selected seats
     * get white text on the blue background; the others get the minor text color on the gray
     * bordered background.
     */
    private void updateSeatStyles() {
        for (int i = 0; i < seatViews.size(); i++) {
            if (chooseBeans.get(i).visible) {
                seatViews.get(i).setVisibility(View.VISIBLE);
            } else {
                seatViews.get(i).setVisibility(View.GONE);
            }
            if (chooseBeans.get(i).curSelect) {
                seatViews.get(i).setTextColor(context.getResources().getColor(R.color.white));
                seatViews.get(i).setBackgroundResource(R.drawable.shape_rec_bg_blue_c4);
            } else {
                seatViews.get(i).setTextColor(context.getResources().getColor(R.color.text_minor_dark));
                seatViews.get(i).setBackgroundResource(R.drawable.shape_rec_bg_gray_c4_border);
            }
        }
    }

    /**
     * Called on confirm with the dialog and the full seat list; the chosen seats are the beans
     * whose selection flags are set.
     */
    public interface SeatConfirmListener {
        void onSeatsConfirmed(Dialog dialog, List<ChooseBean> chooseBeans);
    }
}
