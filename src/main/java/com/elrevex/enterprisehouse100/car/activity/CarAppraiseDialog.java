/*
 * Shows a rating dialog for a car order in one of two modes, chosen by whether the order's
 * service_order.common_level is empty. When it is empty, the user picks stars and types a remark.
 * Otherwise the stored rating and comment are shown read-only. onCreate sizes the window, looks up
 * the views, wires listeners and mode in setupContent, then runs updateStarLevel once. findViews
 * must run before the later two steps because they use the view fields. Submitting dismisses the
 * dialog and passes the integer star count and remark text to the host CarDetailActivity.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

/**
 * 订单评价弹窗
 */
public class CarAppraiseDialog extends Dialog implements View.OnClickListener {
    private ImageView closeIcon;
    private RatingBar ratingBar;
    private TextView levelText, remarkCount;
    private EditText remarkEdit;
    private TextBorderView commitButton;
    private TextView titleText;

    /**
     * Kept for resource lookups and for casting back to the host activity in onClick.
     */
    private Context context;
    /**
     * Read only in setupContent, where it selects the mode and supplies the read-only values.
     */
    private CarOrder order;

    public CarAppraiseDialog(Context context, CarOrder order) {
        super(context, R.style.dialog);

        this.context = context;
        this.order = order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_car_appraise);

        initWindow();
        findViews();
        setupContent();
        // Runs once so the label and commit button match the initial rating before any listener
        // fires; in read-only mode it labels the stored rating.
        updateStarLevel();
    }

    private void setupContent() {
        closeIcon.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // An empty common_level means the order has not been rated, so the editable mode is set
        // up.
        if (StringUtil.isEmpty(order.service_order.common_level)) {
            titleText.setText("请对本次服务打分");
            remarkEdit.setBackgroundColor(context.getResources().getColor(R.color.background_main));

            // Attached only in editable mode, so each star change re-derives the label and the
            // commit button state.
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    updateStarLevel();
                }
            });

            remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter is the current length over a fixed 40; for example, 12 typed
                    // characters display "12/40".
                    if (StringUtil.isNotEmpty(s.toString())) {
                        remarkCount.setText(s.length() + "/40");
                    } else {
                        remarkCount.setText("0/40");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            titleText.setText("本次服务评价");
            commitButton.setVisibility(View.GONE);
            remarkCount.setVisibility(View.GONE);

            remarkEdit.setEnabled(false);
            ratingBar.setEnabled(false);
            // Parses the stored level as an integer to set the stars; the bar is disabled just
            // above, so the user cannot change it.
            ratingBar.setRating(Integer.valueOf(order.service_order.common_level));
            remarkEdit.setText(StringUtil.isEmpty(order.service_order.common_comment) ? "暂无评价详情" : order.service_order.common_comment);
            remarkEdit.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * 星级评价
     */
    private void updateStarLevel() {
        // The rating is truncated to int, so 3.5 stars becomes 3 and shows "较好"; 0 falls to the
        // default and shows the same label as 1.
        switch ((int) ratingBar.getRating()) {
            case 1:
                levelText.setText("很差");
                break;

            case 2:
                levelText.setText("一般");
                break;

            case 3:
                levelText.setText("较好");
                break;

            case 4:
                levelText.setText("满意");
                break;

            case 5:
                levelText.setText("很满意");
                break;

            default:
                levelText.setText("很差");
                break;
        }

        // Commit is enabled only for a rating above zero, so a zero-star rating can never be
        // submitted.
        if (ratingBar.getRating() > 0) {
            commitButton.setEnabled(true);
            commitButton.setBackgroundColor(context.getResources().getColor(R.color.button_normal));
        } else {
            commitButton.setEnabled(false);
            commitButton.setBackgroundColor(context.getResources().getColor(R.color.button_gray));
        }
    }

    private void findViews() {
        titleText = (TextView) findViewById(R.id.car_appraise_tv_title);
        closeIcon = (ImageView) findViewById(R.id.car_appraise_iv_close);
        ratingBar = (RatingBar) findViewById(R.id.car_appraise_rb_star);
        levelText = (TextView) findViewById(R.id.car_appraise_tv_star_level);
        remarkEdit = (EditText) findViewById(R.id.car_appraise_et_remark);
        remarkCount = (TextView) findViewById(R.id.car_appraise_tv_remark_count);
        commitButton = (TextBorderView) findViewById(R.id.car_appraise_tbv_commit);
    }

    /**
     * 初始化dialog样式
     */
    private void initWindow() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.AnimBottom);

        // The dialog takes 90% of the screen width, truncated; a 1080 px screen gives 972 px.
        params.width = (int) (screenWidth * 0.9F);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.car_appraise_iv_close:
                dismiss();
                break;

            case R.id.car_appraise_tbv_commit:
                // The context given to the constructor must be a CarDetailActivity, or the cast
                // throws ClassCastException; the rating is truncated to int before it is passed
                // on.
                dismiss();
                ((CarDetailActivity) context).submitAppraise((int) ratingBar.getRating(), remarkEdit.getText().toString());
                break;

            default:
                break;
        }
    }
}
