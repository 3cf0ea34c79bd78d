/*
 * Security settings hub linking to login-password reset, email binding, account association,
 * forgotten pay code, pay-code setup and password-free small payments. For users in an
 * organization it fetches the pay-code status and shows whether a pay code exists and the
 * password-free limit. Opening the password-free screen first needs VerifyPayActivity to return OK
 * once. After that, OK results from the password-free and pay-code screens trigger a fresh status
 * load.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.AvoidClose;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class SecuritySetActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private RelativeLayout loginPasswordLayout, tradePwdLayout, forgetPayCodeLayout, avoidCloseLayout;
	private TextView tradePwdText, avoidCloseText;
	private RelativeLayout bindingEmailLayout;
	private RelativeLayout bindingWechatLayout;

	/**
	 * Starts as a default object and is replaced by the server's data on each successful load. If
	 * the server returns null data, the click handler reloads instead of opening the settings.
	 */
	private AvoidClose avoidCloseSetting = new AvoidClose();
	/**
	 * True until VerifyPayActivity returns RESULT_OK. It is never set back, so verification is
	 * asked only once per instance of this activity.
	 */
	private boolean needVerifyPay = true;
	private UserInfo userInfo;

	public final String avoidTag = this.getClass().getSimpleName()+"_get_avoid";

	private void loadAvoidCloseStatus() {
		GetRequest request = HttpRequests.<ResultResponse<AvoidClose>>get(ApiUrls.CHECK_PAY_CODE)
				.tag(avoidTag);

		request.execute(new JsonCallback<ResultResponse<AvoidClose>>(this,"") {
			@Override
			public void onSuccess(HttpResponse<ResultResponse<AvoidClose>> response) {
				avoidCloseSetting = response.body().data;
				// result picks the trade-password label: change when true, set when false.
				if (avoidCloseSetting.result) {
					tradePwdText.setText("修改密码");
				}else {
					tradePwdText.setText("设置密码");
				}
				if (avoidCloseSetting.small_payment) {
					// e.g. a limit of 200 shows "免密：￥200". When small payment is off, the label
					// shows the closed text instead.
					avoidCloseText.setText("免密：￥"+avoidCloseSetting.small_payment_limit);
				}else {
					avoidCloseText.setText("关闭");
				}
			}
			@Override
			public void onError(HttpResponse<ResultResponse<AvoidClose>> response) {
				DialogUtil.showMessage(SecuritySetActivity.this, response.getException().getMessage());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_set);
		userInfo = UserInfo.getUserInfo(this);

		initViews();

		// The status request is skipped when the organization is empty or is the fixed "belongs to
		// no enterprise" text. The same test guards both pay-related rows in onClick.
		if (StringUtil.isNotEmpty(userInfo.organization) && !"不属于任何企业".equals(userInfo.organization)) {
			loadAvoidCloseStatus();
		}

	}

	private void initViews() {
		titleBar = new TitleBar(this);
		titleBar.initTitle("安全设置", this);
		bindingEmailLayout = (RelativeLayout) findViewById(R.id.rl_binding_email);
		bindingWechatLayout = (RelativeLayout) findViewById(R.id.rl_binding_wechat);
		loginPasswordLayout = (RelativeLayout) findViewById(R.id.rl_login_password);
		tradePwdLayout = (RelativeLayout) findViewById(R.id.rl_trade_pwd);
		forgetPayCodeLayout = (RelativeLayout) findViewById(R.id.rl_forget_paycode);
		avoidCloseLayout = (RelativeLayout) findViewById(R.id.rl_avoid_close);
		tradePwdText = (TextView) findViewById(R.id.tv_trade_pwd_);
		avoidCloseText = (TextView) findViewById(R.id.tv_avoid_close_);
		loginPasswordLayout.setOnClickListener(this);
		bindingEmailLayout.setOnClickListener(this);
		bindingWechatLayout.setOnClickListener(this);
		tradePwdLayout.setOnClickListener(this);
		forgetPayCodeLayout.setOnClickListener(this);
		avoidCloseLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_avoid_close:
				if (StringUtil.isEmpty(userInfo.organization) || "不属于任何企业".equals(userInfo.organization)) {
					ToastUtil.showToast(this,"请先加入或者创建一个公司");
					break;
				}
				// Null means the last load returned no data, so reload instead of opening the
				// settings screen.
				if (avoidCloseSetting == null) {
					loadAvoidCloseStatus();
					break;
				}
				// Request code 100 routes the verification result to onActivityResult, which then
				// opens the settings screen with code 200.
				if (needVerifyPay) {
					startActivityForResult(new Intent(this, VerifyPayActivity.class), 100);
				}else{
					Intent intent = new Intent(this, AvoidCloseActivity.class);
					intent.putExtra("AvoidClose", avoidCloseSetting);
					startActivityForResult(intent, 200);
				}
				break;
			case R.id.rl_binding_email:
				startActivity(new Intent(this, BindingMailActivity.class));
				break;
			case R.id.rl_binding_wechat:
				startActivity(new Intent(this, AccountAssociatedActivity.class));
				break;
			case R.id.rl_forget_paycode:
				startActivity(new Intent(this, ForgetPayCodeActivity.class));
				break;
			case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
				finish();
				break;
			case R.id.rl_login_password:
				startActivity(new Intent(this, ResetLoginPasswordActivity.class));
				break;
			case R.id.rl_trade_pwd:
				if (StringUtil.isEmpty(userInfo.organization) || "不属于任何企业".equals(userInfo.organization)) {
					ToastUtil.showToast(this,"请先加入或者创建一个公司");
					break;
				}
				Intent intent = new Intent(this, SetPayCodeActivity.class);
				// update=1 makes SetPayCodeActivity ask for the old code; 0 means first-time
				// setup.
				if (userInfo.has_pay_code) {
					intent.putExtra("update", 1);
				}else{
					intent.putExtra("update", 0);
				}
				startActivityForResult(intent, 300);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 with OK means verification passed: clear the flag and open the password-free
		// screen with the current setting. Codes 200 and 300 with OK mean settings or the pay code
		// changed, so reload the status. Non-OK results are ignored.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			needVerifyPay = false;
			Intent intent = new Intent(this, AvoidCloseActivity.class);
			intent.putExtra("AvoidClose", avoidCloseSetting);
			startActivityForResult(intent, 200);
		}else if (requestCode == 200 && resultCode == RESULT_OK) {
			loadAvoidCloseStatus();
		}else if (requestCode == 300 && resultCode == RESULT_OK) {
			loadAvoidCloseStatus();
		}
	}
}
