/*
 * Loads the manager account once when the screen opens and fills the views in the success
 * callback. A credit account shows the credit-limit row with its repayment date, while a prepaid
 * account hides that row. Both show the available amount and the current year-month. Failures show
 * the exception message as a toast.
 */
package com.elrevex.enterprisehouse100.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Wallet;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private TextView tvType;
    private View rlTotal;
    private TextView tvTotalName;
    private TextView tvTotalAmount;
    private TextView tvTotalTime;
    private TextView tvCurName;
    private TextView tvCurAmount;
    private TextView tvCurTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        // initViews must run first, because the request callback writes into the view fields it
        // assigns.
        initViews();
        loadWallet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The request is tagged with the activity instance itself. A null data payload leaves every
     * view as laid out in XML.
     */
    private void loadWallet() {
        HttpRequests.get(ApiUrls.MANAGER_ACCOUNT_INFO)
                .tag(this)
                .execute(new JsonCallback<ResultResponse<Wallet>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<Wallet>> response) {
                        Wallet wallet = response.body().data;
                        if (wallet != null) {
                            // is_credit picks the layout: true shows the total row with the credit
                            // limit and repayment date, and false hides it and labels the account
                            // as prepaid.
                            if (wallet.is_credit) {
                                rlTotal.setVisibility(View.VISIBLE);
                                tvType.setText("授信账户");
                                tvTotalName.setText("当前授信额度(元)");
                                tvTotalAmount.setText(StringUtil.formatAmount(wallet.total_amount));
                                // A missing repayment date leaves only the label text with nothing
                                // after it.
                                tvTotalTime.setText("还款日：" +
                                        (StringUtil.isEmpty(wallet.repayment_date) ? "" : wallet.repayment_date));
                            } else {
                                rlTotal.setVisibility(View.GONE);
                                tvType.setText("预存账户");
                            }
                            // Shown for both account types; the time label is the current year and
                            // month from CalendarDate, not a date from the response.
                            tvCurName.setText("当前可用额度(元)");
                            tvCurAmount.setText(StringUtil.formatAmount(wallet.surplus_amount));
                            tvCurTime.setText(new CalendarDate().year_month);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<Wallet>> response) {
                        ToastUtil.showToast(MyWalletActivity.this, response.getException().getMessage());
                    }
                });
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitleWithBack("我的钱包", this);

        tvType = (TextView) findViewById(R.id.my_wallet_tv_type);
        rlTotal = findViewById(R.id.my_wallet_rl_total);
        tvTotalName = (TextView) findViewById(R.id.my_wallet_tv_total_name);
        tvTotalAmount = (TextView) findViewById(R.id.my_wallet_tv_total_amount);
        tvTotalTime = (TextView) findViewById(R.id.my_wallet_tv_total_time);
        tvCurName = (TextView) findViewById(R.id.my_wallet_tv_cur_name);
        tvCurAmount = (TextView) findViewById(R.id.my_wallet_tv_cur_amount);
        tvCurTime = (TextView) findViewById(R.id.my_wallet_tv_cur_time);
    }

}
