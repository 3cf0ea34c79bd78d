/*
 * Shows a complaint dialog for a car order, with a fixed set of complaint reasons shown as
 * tappable chips in a FlowLayout plus a remark field. If service_order.complaint_state differs
 * from the not-yet-complained literal, the stored complaint kind and content are shown read-only.
 * Otherwise the user toggles one reason and types a remark. selectedIndex is the shared state:
 * chip taps change it, refreshItemStyles paints the chips from it, and updateCommitButton enables
 * submit only while it is set. Tapping submit or the phone icon dismisses the dialog and calls
 * back into the host CarDetailActivity.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.FlowLayout;
import com.elrevex.enterprisehouse100.view.TextBorderView;

/**
 * 订单投诉弹窗
 */
public class CarComplainDialog extends Dialog implements View.OnClickListener {
    private ImageView closeIcon;
    private ImageView phoneIcon;
    private FlowLayout complainFlow;
    private EditText remarkEdit;
    private TextView remarkCount;
    private TextBorderView commitButton;
    private TextView titleText;

    /**
     * This order defines both the chip order and the index used by selectedIndex. findViews
     * inflates one chip per entry in this order, and complaint_kind must equal an entry's text
     * exactly to be highlighted.
     */
    private String[] complainItems = new String[]{"司机绕路", "车辆信息不符", "未及时结束计费", "司机迟到", "司机态度恶劣", "危险驾驶"};
    /**
     * Stays -1 in read-only mode when complaint_kind matches no entry, so no chip is highlighted
     * then.
     */
    private int selectedIndex = -1; // 选中item的下标

    private Context context;
    private CarOrder order;

    public CarComplainDialog(Context context, CarOrder order) {
        super(context, R.style.dialog);

        this.context = context;
        this.order = order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_car_complain);

        initWindow();
        findViews();
        // Runs after findViews because it iterates over the chips that findViews adds.
        bindComplainState();
        // Sets the initial button state; with nothing selected, commit starts disabled.
        updateCommitButton();
    }

    private void bindComplainState() {
        closeIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // equals is called on the literal, so a null complaint_state also takes the read-only
        // branch.
        if (!"未投诉".equals(order.service_order.complaint_state)) {
            titleText.setText("本次服务投诉");

            // Linear search maps the stored complaint text back to its chip index; the first match
            // wins.
            for (int i = 0; i < complainItems.length; i++) {
                if (complainItems[i].equals(order.service_order.complaint_kind)) {
                    selectedIndex = i;
                    break;
                }
            }

            // No click listeners are set on the chips in this branch, so this styling stays fixed.
            refreshItemStyles();

            commitButton.setVisibility(View.GONE);
            remarkCount.setVisibility(View.GONE);

            remarkEdit.setEnabled(false);
            remarkEdit.setText(StringUtil.isEmpty(order.service_order.complaint_content) ? "暂无投诉说明" : order.service_order.complaint_content);
            remarkEdit.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            titleText.setText("投诉");
            remarkEdit.setBackgroundColor(context.getResources().getColor(R.color.background_main));
            remarkEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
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

            // Relies on the flow's children being exactly the chips added in findViews, so child
            // index i is complainItems index i; position is final so the listener can capture it.
            for (int i = 0; i < complainFlow.getChildCount(); i++) {
                final int position = i;

                complainFlow.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single-select toggle: tapping the selected chip clears it, and tapping
                        // another moves the selection. For example, with 2 selected, tapping chip
                        // 2 gives -1 and disables commit.
                        if (selectedIndex == position) {
                            selectedIndex = -1;
                        } else {
                            selectedIndex = position;
                        }

                        refreshItemStyles();
                        updateCommitButton();
                    }
                });
            }
        }
    }

    /**
     * 刷新item样式
     */
    private void refreshItemStyles() {
        // Every child is cast to TextBorderView, so the flow must hold only the inflated chips.
        for (int i = 0; i < complainFlow.getChildCount(); i++) {
            TextBorderView view = (TextBorderView) complainFlow.getChildAt(i);

            if (i == selectedIndex) {
                view.setTextColor(context.getResources().getColor(R.color.white));
                view.setBackgroundColor(context.getResources().getColor(R.color.text_main_blue));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.text_main_black));
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    private void updateCommitButton() {
        // -1 is the only "nothing selected" value, and it is the only case that disables commit.
        if (selectedIndex != -1) {
            commitButton.setEnabled(true);
            commitButton.setBackgroundColor(context.getResources().getColor(R.color.button_normal));
        } else {
            commitButton.setEnabled(false);
            commitButton.setBackgroundColor(context.getResources().getColor(R.color.button_gray));
        }
    }

    private void findViews() {
        titleText = (TextView) findViewById(R.id.car_complain_tv_title);
        closeIcon = (ImageView) findViewById(R.id.car_complain_iv_close);
        phoneIcon = (ImageView) findViewById(R.id.car_complain_iv_phone);
        complainFlow = (FlowLayout) findViewById(R.id.car_complain_fl_complain);
        remarkEdit = (EditText) findViewById(R.id.car_complain_et_remark);
        remarkCount = (TextView) findViewById(R.id.car_complain_tv_remark_count);
        commitButton = (TextBorderView) findViewById(R.id.car_complain_tbv_commit);

        // Each chip is inflated with the flow as parent but not attached, so it gets the flow's
        // layout params, and is then added explicitly in array order.
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < complainItems.length; i++) {
            TextBorderView view = (TextBorderView) inflater.inflate(R.layout.layout_hotel_sreen_item, complainFlow, false);

            view.setText(complainItems[i]);
            complainFlow.addView(view);
        }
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
            case R.id.car_complain_iv_close:
                dismiss();
                break;

            // Dismisses first, then asks the host activity to dial the fixed support number; the
            // context must be a CarDetailActivity for the cast.
            case R.id.car_complain_iv_phone:
                dismiss();
                ((CarDetailActivity) context).callPhone("400-000-0000");
                break;

            case R.id.car_complain_tbv_commit:
                // Commit is clickable only while selectedIndex is not -1 and is hidden in
                // read-only mode, so the array lookup stays in range.
                dismiss();
                ((CarDetailActivity) context).submitComplaint(complainItems[selectedIndex], remarkEdit.getText().toString());
                break;

            default:
                break;
        }
    }
}
