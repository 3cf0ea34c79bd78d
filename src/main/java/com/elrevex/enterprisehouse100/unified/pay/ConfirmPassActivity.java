/*
 * Collects a six-digit payment code on an on-screen keypad, or skips that step, then posts a
 * payment request for an order and either closes or hands the trade to Alipay or WeChat Pay.
 * onCreate reads the intent extras, binds views and listeners, and calls initPayMode. initPayMode
 * submits at once unless the mode is 0 without avoid_close; in that case the sixth keypad digit
 * triggers submitPayment. submitPayment picks a URL by pay_type and acts on the server's status
 * and trade_type. Alipay results come back through a worker thread and resultHandler, and WeChat
 * results arrive as a local broadcast caught by payResultReceiver. The outcome handlers close the
 * activity and set RESULT_OK on success, on an in-progress trade and on some errors.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.elrevex.enterprisehouse100.AlipayEnvConfig;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.ForgetPayCodeActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.activity.CarDetailActivity;
import com.elrevex.enterprisehouse100.dialog.CenterDialog;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneDoubleInfoActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderPayActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderDetailActivity;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderDetailActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailNewActivity;
import com.elrevex.enterprisehouse100.train.bean.PayResult;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 确认支付密码
 */
public class ConfirmPassActivity extends BaseActivity implements View.OnClickListener {

    private View editLayout;
    private ImageView backView;
    private GridView keyboardGrid;
    private PayKeyboardAdapter keyboardAdapter;
    private TextView forgetText;
    private String payOrder;
    /**
     * Chooses the order kind, and so the payment URL in submitPayment (1 to 10). It is -1 when the
     * extra is missing, which finishes the activity.
     */
    private int payType;
    /**
     * 0 is company payment, with the code keypad possible, 1 is Alipay and 2 is WeChat;
     * readIntentExtras maps these to payModeName.
     */
    private int payMode;
    /**
     * -1 when absent. Only the pay_type 10 branch checks it, sending coupon_id only when it is
     * positive; the other URL builders receive it as is.
     */
    private int couponId;
    /**
     * When true together with payMode 0, code entry is skipped and the payment is submitted
     * straight away.
     */
    private boolean avoidClose;
    private IWXAPI wxApi;
    private CenterDialog cancelDialog;
    public final String payConfirmTag = getClass().getSimpleName() + "_pay_confirm";
    public final String payCancelTag = getClass().getSimpleName() + "_pay_cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pass);
        //创建wxApi对象
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //设置支付宝运行环境
        EnvUtils.setEnv(AlipayEnvConfig.environment);
        // Extras must be read first, because initPayMode below depends on payMode and avoidClose
        // and may submit immediately.
        readIntentExtras();
        initViews();
        setListeners();
        // Runs after initViews because it hides editLayout and keyboardGrid, which must already be
        // bound.
        initPayMode();
        // WeChat Pay outcomes arrive as a local broadcast with this action; the receiver is
        // unregistered again in onDestroy.
        IntentFilter filter = new IntentFilter("com.elrevex.enterprisehouse100.pay.result");
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    /**
     * 非企业支付，或企业支付且avoid_close为真时，跳过输入密码步骤直接提交
     */
    private void initPayMode() {
        // The effective rule is that payMode 0 with avoidClose, or any non-zero payMode, hides
        // code entry and submits at once; only payMode 0 without avoidClose leaves the keypad to
        // the user. For example, payMode 1 fails the first test, passes the else-if, then passes
        // payMode != 0 and submits.
        if (payMode == 0 && avoidClose) {

            editLayout.setVisibility(View.GONE);
            keyboardGrid.setVisibility(View.GONE);
            // dismissWaitDialog is called only in resultHandler, after an Alipay result.
            showWaitDialog("");
            submitPayment();
        } else if (!(payMode == 0 && !avoidClose)) {

            if (payMode != 0) {

                editLayout.setVisibility(View.GONE);
                keyboardGrid.setVisibility(View.GONE);
                showWaitDialog("");
                submitPayment();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        editLayout = findViewById(R.id.confirm_pass_rl_edit);
        backView = (ImageView) findViewById(R.id.confirm_pass_iv_back);
        keyboardGrid = (GridView) findViewById(R.id.confirm_pass_gv_keybord);
        forgetText = (TextView) findViewById(R.id.confirm_pass_tv_forget);
        // Binds the six code cells by resource name, confirm_pass_tv_tab_0 to
        // confirm_pass_tv_tab_5, so tabViews has one slot per digit of the six-digit code.
        for (int i = 0; i < 6; i++) {
            int tvId = getResources().getIdentifier("confirm_pass_tv_tab_" + i, "id", getPackageName());
            tabViews[i] = (TextView) findViewById(tvId);
        }
        keyboardAdapter = new PayKeyboardAdapter(this);
        keyboardGrid.setAdapter(keyboardAdapter);
    }

    /**
     * 读取传递过来的数据
     */
    private void readIntentExtras() {
        // A null or empty extra becomes "", so the later length() calls and concatenation on
        // payCode never see null.
        payCode = getIntent().getStringExtra("pay_code");
        if (StringUtil.isEmpty(payCode)) {

            payCode = "";
        }
        avoidClose = getIntent().getBooleanExtra("avoid_close", false);
        payOrder = getIntent().getStringExtra("pay_order");
        payType = getIntent().getIntExtra("pay_type", -1);
        couponId = getIntent().getIntExtra("coupon_id", -1);
        payMode = getIntent().getIntExtra("pay_mode", 0);
        // pay_type is required; without it the activity shows an error toast and finishes.
        if (payType == -1) {

            ToastUtil.showToast(this, "参数错误");
            finish();
        }
        // A payMode other than 0, 1 or 2 leaves payModeName as "".
        switch (payMode) {
            case 0:
                payModeName = "Company";
                break;
            case 1:
                payModeName = "Alipay";
                break;
            case 2:
                payModeName = "Wechat";
                break;
        }
    }

    /**
     * 设置点击监听
     */
    private void setListeners() {
        forgetText.setOnClickListener(this);
        backView.setOnClickListener(this);
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set once six digits are entered, so taps while the request is pending cannot
                // change or resubmit the code.
                if (inputDisabled) {

                    return;
                }
                // Keypad layout by grid position: 0 to 8 are the digits 1 to 9, 9 clears, 10 is
                // the digit 0 and 11 deletes the last digit.
                if (position == 9) {
                    payCode = "";
                } else if (position == 11) {

                    if (payCode.length() > 1) {

                        payCode = payCode.substring(0, payCode.length() - 1);
                    } else {

                        payCode = "";
                    }

                } else if (position == 10) {
                    if (payCode.length() < 6) {

                        payCode = payCode + "0";
                    }
                } else {
                    if (payCode.length() < 6) {

                        // A position maps to its digit by adding 1, so position 4 appends "5";
                        // digits are refused once the code has 6 characters.
                        payCode = payCode + (position + 1);
                    }
                }
                //更新数据之后刷新UI
                updatePasswordDots();
            }
        });
    }

    /**
     * 更新密码位显示
     */
    private void updatePasswordDots() {
        // Cell i shows "*" when at least i+1 digits exist. For example, "123" fills cells 0 to 2
        // and blanks cells 3 to 5.
        for (int i = 0; i < 6; i++) {

            if (payCode.length() > i) {

                if (payCode.length() == 0) {

                    tabViews[i].setText("");
                } else {

                    tabViews[i].setText("*");
                }
            } else {

                tabViews[i].setText("");
            }
        }

        //如果输入满6位密码，调用接口提交数据
        if (payCode.length() == 6) {

            inputDisabled = true;
            submitPayment();
        }
    }

    /**
     * 提交支付密码
     */
    private void submitPayment() {
        String url = "";
        Map<String, String> params = new HashMap<>();
        // Types 1 to 9 put everything into the URL built by ApiUrls and send no form fields. The
        // argument order differs per builder: flight passes payCode before payModeName, and hotel
        // passes payModeName before couponId.
        if (payType == 1) {

            url = ApiUrls.getTaxiPayUrl(payOrder, couponId, payModeName, payCode);
        } else if (payType == 2) {

            url = ApiUrls.getCarPayUrl(payOrder, couponId, payModeName, payCode);
        } else if (payType == 3) {

            url = ApiUrls.getTrainPayUrl(payOrder, couponId, payModeName, payCode);
        } else if (payType == 4) {

            url = ApiUrls.getFlightPayUrl(payOrder, couponId, payCode, payModeName);
        } else if (payType == 5) {

            url = ApiUrls.getInternationalPayUrl(payOrder, payCode, payModeName);
        } else if (payType == 6) {

            url = ApiUrls.getHotelPayUrl(payOrder, payModeName, couponId, payCode);
        } else if (payType == 7) {

            url = ApiUrls.getJdsOrderPayUrl(payOrder, couponId, payModeName, payCode);
        } else if (payType == 8) {

            url = ApiUrls.getChangePayUrl(payOrder, payCode, payModeName);
        } else if (payType == 9) {

            url = ApiUrls.getBusPayUrl(payOrder, couponId, payModeName, payCode);
        } else if (payType == 10) {

            // Type 10 posts to a fixed URL with form fields instead. coupon_id is sent only when
            // positive, so the default -1 is left out, and pay_code is sent only when non-empty.
            url = ApiUrls.SIKES_PAY;
            Log.e("111", "no:" + payOrder + ",pay_type:" + payModeName);
            params.put("no", payOrder);
            params.put("pay_type", payModeName);
            if (couponId > 0) {

                params.put("coupon_id", "" + couponId);
            }
            if (StringUtil.isNotEmpty(payCode)) {

                params.put("pay_code", payCode);
            }
        } else {

            finish();
        }

        // The request carries the payConfirmTag tag; for types 1 to 9 the params map is empty.
        PostRequest request = HttpRequests.post(url).tag(payConfirmTag);
        request.params(params).execute(new JsonCallback<ResultResponse<PayReust>>
                (this, "", false) {

            @Override
            public void onStart(Request<ResultResponse<PayReust>, ? extends Request> request)
            { super.onStart(request);
                Log.e("111", "pay request start, pay_type:" + payType);
            }

            @Override
            public void onSuccess(HttpResponse<ResultResponse<PayReust>> response) {

                // data may be null, in which case the request is still treated as done and
                // finishes with RESULT_OK.
                PayReust result = response.body().data;
                if (result != null) {

                    // status decides the next step. "pending" with an Alipay or Wechat trade_type
                    // hands out_trade_string to that SDK; any other "pending" trade, or any status
                    // other than "trading", is reported as paid.
                    if ("pending".equals(result.status)) {

                        if ("Alipay".equals(result.trade_type)) {

                            ConfirmPassActivity.this.launchAlipay(result.out_trade_string);
                        } else if ("Wechat".equals(result.trade_type)) {

                            ConfirmPassActivity.this.startWeChatPay(result.out_trade_string);
                        } else {
                            // This covers a pending trade whose trade_type is neither Alipay nor
                            // Wechat, which needs no third-party step.
                            ToastUtil.showToast(ConfirmPassActivity.this, "支付成功，请稍后确认订单详情");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if ("trading".equals(result.status)) {

                        // "trading" means the trade is already in progress; it still finishes with
                        // RESULT_OK.
                        ToastUtil.showToast(ConfirmPassActivity.this, "正在交易中，请勿重复支付");
                        setResult(RESULT_OK);
                        finish();
                    } else {

                        ToastUtil.showToast(ConfirmPassActivity.this, "支付成功，请稍后确认订单详情");
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PayReust>> response) {

                // Types 4, 8 and 5 (the flight, change and international URLs) return the error
                // text to the caller in the "fail" extra instead of showing a toast. When the
                // message is empty, no result is set.
                if (payType == 4 || payType == 8 || payType == 5) {
                    if (StringUtil.isNotEmpty(response.getException().getMessage())) {

                        Intent intent = new Intent();
                        intent.putExtra("fail", response.getException().getMessage());
                        setResult(RESULT_OK, intent);
                    }

                    finish();
                } else {

                    ToastUtil.showToast(ConfirmPassActivity.this, response.getException().getMessage());
                    // For the other types, an error message containing "支付" still sets RESULT_OK;
                    // any other error finishes without setting a result.
                    if (StringUtil.isNotEmpty(response.getException().getMessage()) && response.getException().getMessage().contains("支付")) {

                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * 启动支付宝
     */
    private void launchAlipay(final String tradeToken) {
        // An empty trade string from the server cannot be paid, so the activity closes with a
        // toast instead of starting Alipay.
        if (StringUtil.isEmpty(tradeToken)) {

            ToastUtil.showToast(this, "支付异常，请联系客服");
            finish();
            return;
        }

        // PayTask.payV2 waits for the Alipay flow to end, so it runs on a new thread. The result
        // map goes back to the main thread through resultHandler as a message with what = 100.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ConfirmPassActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(tradeToken, true);

                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 启动微信支付
     */
    private void startWeChatPay(String wxPayParams) {
        Log.i("111", "startWinXinPay() --- ");
        // Without pay parameters there is nothing to send to WeChat, so the activity closes with a
        // toast.
        if (StringUtil.isEmpty(wxPayParams)) {

            ToastUtil.showToast(this, "支付异常，请联系客服");
            finish();
            return;
        }
        //解析下单返回的结果
        try {
            //解析结果存入json
            JSONObject json = new JSONObject(wxPayParams);
            //获取结果的retcode（返回码）值
            if (null == json || json.has("retcode")) {

                ToastUtil.showToast(this, "支付异常，请联系客服");
                finish();
            } else {

                // Copies the seven signed fields from the server JSON into the WeChat request;
                // getString throws if any one of them is absent.
                PayReq req = new PayReq();
                //设置参数到PayReq
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.packageValue = json.getString("package");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.sign = json.getString("sign");

                //调用微信支付
                if (!wxApi.sendReq(req)) {

                    ToastUtil.showToast(this, "支付异常，请联系客服");
                    finish();
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
            ToastUtil.showToast(this, "支付异常，请联系客服");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.confirm_pass_iv_back:
                // For types 8, 4 and 5, leaving asks for confirmation first. The dialog is created
                // once and reused, and its listener is set again on each show.
                if (payType == 8 || payType == 4 || payType == 5) {

                    if (cancelDialog == null) {

                        cancelDialog = new CenterDialog(ConfirmPassActivity.this, R.layout.cancel_pay_dialog_layout, dialogButtonIds);
                    }

                    cancelDialog.show();
                    cancelDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog attentionDialog, View view) {
                            switch (view.getId()) {

                                // Cancelling closes both the dialog and the activity without
                                // setting a result; continuing only dismisses the dialog.
                                case R.id.cancel_pay:

                                    attentionDialog.dismiss();
                                    finish();
                                    break;

                                case R.id.continue_pay:

                                    attentionDialog.dismiss();
                                    break;
                            }
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.confirm_pass_tv_forget:
                Intent forgetPayCode = new Intent(this, ForgetPayCodeActivity.class);
                startActivity(forgetPayCode);
                break;
        }
    }

    /**
     * 读取支付结果的广播
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("111", "action = " + action + ", result = " + intent.getBooleanExtra("result", false));
            // A true "result" extra finishes the order detail and order pay screens held in
            // ActivityStack and sets RESULT_OK; either way, this activity then closes.
            if ("com.elrevex.enterprisehouse100.pay.result".equals(action)) {

                if (intent.getBooleanExtra("result", false)) {

                    ActivityStack.getInstance().finishActivitiesOf(TrainOrderDetailNewActivity.class);
                    ActivityStack.getInstance().finishActivitiesOf(CarDetailActivity.class);
                    ActivityStack.getInstance().finishActivitiesOf(EstimateOrderDetailActivity.class);
                    ActivityStack.getInstance().finishActivitiesOf(HotelOrderInfoActivity.class);
                    ActivityStack.getInstance().finishActivitiesOf(PlaneDoubleInfoActivity.class);
                    ActivityStack.getInstance().finishActivitiesOf(PlaneOrderPayActivity.class);
                    ActivityStack.getInstance().finishActivitiesOf(JDOrderDetailActivity.class);
                    ConfirmPassActivity.this.setResult(RESULT_OK);
                }

                finish();
            }
        }
    };

    //支付的回调
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {

            // Closes the wait dialog that initPayMode shows before handling the Alipay result.
            dismissWaitDialog();
            switch (msg.what) {
                case 100:
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    Log.i("111", result.toString());
                    result.getResult();
                    // Only resultStatus "9000" counts as success and sets RESULT_OK. Any other
                    // status shows a failure toast and finishes with no result.
                    if (StringUtil.equalsOrBothEmpty(result.getResultStatus(), "9000")) {

                        ToastUtil.showToast(ConfirmPassActivity.this, "支付成功");
                        setResult(RESULT_OK);
                    } else {

                        ToastUtil.showToast(ConfirmPassActivity.this, "支付失败");
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Button ids passed to CenterDialog; onCenterItemClick in onClick handles these same two ids.
     */
    private int[] dialogButtonIds = {R.id.cancel_pay, R.id.continue_pay};
    private TextView[] tabViews = new TextView[6];
    private String payModeName = "";
    /**
     * The digits entered so far, at most six; submitPayment sends it in each payment URL or form.
     */
    private String payCode = "";
    private boolean inputDisabled = false;
}
