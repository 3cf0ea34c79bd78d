/*
 * Shows the details of one coupon passed in the "WelfareBean" extra and reports whether the user
 * confirmed using it. initViews fills the views once from that bean. The use button checks the
 * expiry date and, when the coupon is not expired, finishes with RESULT_OK, which
 * WelfareNewActivity's onActivityResult turns into a useWelfare call. The result carries no data,
 * so the caller relies on the bean it stored before starting this screen.
 */
package com.elrevex.enterprisehouse100.unified.welfare;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

public class WelfareTipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView amountText;
    private TextView nameText;
    private TextView timeText;
    private TextBorderView useButton;
    private TextView rangeText;
    private TextView markText;

    private WelfareBean welfare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welfare_tip);

        // The starting intent must carry the bean under "WelfareBean"; getExtras() would return
        // null for an intent without extras and the call would throw.
        welfare = (WelfareBean) getIntent().getExtras().get("WelfareBean");

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.welfare_tip_iv_back);
        amountText = (TextView) findViewById(R.id.welfare_tip_tv_amount);
        nameText = (TextView) findViewById(R.id.welfare_tip_tv_name);
        timeText = (TextView) findViewById(R.id.welfare_tip_tv_time);
        useButton = (TextBorderView) findViewById(R.id.welfare_tip_tbv_use);
        rangeText = (TextView) findViewById(R.id.welfare_tip_tv_range);
        markText = (TextView) findViewById(R.id.welfare_tip_tv_mark);

        backButton.setOnClickListener(this);
        useButton.setOnClickListener(this);

        amountText.setText(StringUtil.formatTwoDecimals(welfare.price));
        // Uses the same zero-threshold rule as the list row. With threshold 0 and price 5, the
        // name gets an instant-discount-5 suffix; with threshold 50, it gets a spend-50-save-5
        // suffix. Both amounts are formatted by formatTwoDecimals.
        if (welfare.full_cut_price == 0) {
            nameText.setText(welfare.name + "【立减" + StringUtil.formatTwoDecimals(welfare.price) + "元】");
        }else {
            nameText.setText(welfare.name + "【满" + StringUtil.formatTwoDecimals(welfare.full_cut_price) + "减" + StringUtil.formatTwoDecimals(welfare.price) + "元】");
        }
        timeText.setText("有效期：" + welfare.effectived_at + "至" + welfare.expiried_at);
        rangeText.setText(welfare.rule_type_name);
        // A missing remark is shown as an empty string.
        markText.setText(StringUtil.isEmpty(welfare.mark) ? "" : welfare.mark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welfare_tip_iv_back:
                finish();
                break;
            case R.id.welfare_tip_tbv_use:
                //判断卡券是否过期
                CalendarDate calendarDate = new CalendarDate();
                // Only a compare result of 2 is treated as expired; any other result lets the
                // coupon be used.
                if (CalendarDate.compare(CalendarDate.parseDate(welfare.expiried_at), calendarDate) == 2) {
                    ToastUtil.showToast(this, "优惠券已过期");
                } else {
                    // No data is attached; the caller applies the bean it kept when opening this
                    // screen.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
