/*
 * Shows a centred dialog, 90% of the screen width, with top, middle and bottom price rows for one
 * Seat and a close button. Views are looked up in onCreate. The price texts are filled each time
 * show runs, from the seat and middle-row flag held in fields, so calling updateSeat and then show
 * displays new values. When the flag is off, the middle row is removed from the layout.
 */
package com.elrevex.enterprisehouse100.train.trainscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;

public class SeatPriceTipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView closeButton;

    private View topRow;
    private View bottomRow;
    private View midRow;

    private TextView topPrice;
    private TextView bottomPrice;
    private TextView midPrice;

    private Seat seat;
    private boolean showMid;

    /**
     * Only stores the seat and flag. The views do not exist until onCreate runs during the first
     * show.
     */
    public SeatPriceTipDialog(Context context, Seat seat, boolean hasMid) {
        super(context, R.style.dialog);
        this.context = context;
        this.seat = seat;
        this.showMid = hasMid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_train_seat_price_tip);
        initViews();
        // Window attributes are set after the content view so the width applies to the inflated
        // layout.
        setupWindow();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.seat_price_tip_iv_close);
        topRow = findViewById(R.id.seat_price_tip_ll_top);
        midRow = findViewById(R.id.seat_price_tip_ll_mid);
        bottomRow = findViewById(R.id.seat_price_tip_ll_bot);

        topPrice = (TextView) findViewById(R.id.seat_price_tip_tv_top_price);
        midPrice = (TextView) findViewById(R.id.seat_price_tip_tv_mid_price);
        bottomPrice = (TextView) findViewById(R.id.seat_price_tip_tv_bot_price);

        closeButton.setOnClickListener(this);
    }

    private void setupWindow() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        // The dialog width is 90% of the screen width, for example 972 px on a 1080 px wide
        // screen. The height stays as the layout gives it.
        lp.width = (int) (width * 0.9f); // 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.seat_price_tip_iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the new values without touching the views. They appear only on the next show call.
     */
    public void updateSeat(Seat seat, boolean showMid) {
        this.seat = seat;
        this.showMid = showMid;
    }

    @Override
    public void show() {
        // super.show runs first because on the first show it triggers onCreate, which finds the
        // price views. Filling the texts before it would use views that are still null.
        super.show();

        // A price of zero or less counts as unknown and shows a no-fare text instead of a yen
        // amount. For example, upPrice 0 gives the placeholder and upPrice 250 gives "¥250".
        if (seat.upPrice > 0) {
            topPrice.setText("¥" + seat.upPrice);
        } else {
            topPrice.setText("暂无票价");
        }

        // The middle row is shown and filled only when the flag is set. Otherwise it is set to
        // GONE so it takes no space.
        if (showMid) {
            midRow.setVisibility(View.VISIBLE);
            if (seat.midPrice > 0) {
                midPrice.setText("¥" + seat.midPrice);
            } else {
                midPrice.setText("暂无票价");
            }
        } else {
            midRow.setVisibility(View.GONE);
        }


        // The bottom row always stays visible and uses the same positive-price rule as the top
        // row.
        if (seat.downPrice > 0) {
            bottomPrice.setText("¥" + seat.downPrice);
        } else {
            bottomPrice.setText("暂无票价");
        }

    }
}
