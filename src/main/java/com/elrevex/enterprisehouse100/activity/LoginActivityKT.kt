/*
 * Signs a user in with a phone number and SMS code or with WeChat, and finishes every sign-in by
 * loading the user center. In the SMS path, requestVerifyCode sends a signed code request, and
 * onLoginClicked then calls requestLogin, which hands the returned token to onSignedIn. In the
 * WeChat path, sendWechatAuth hands an auth request to the WeChat SDK. The resulting code arrives
 * as a local broadcast, and requestWechatUser either calls onSignedIn or opens
 * WechatLoginActivity. onSignedIn stores the token in userLogin and calls fetchUserInfo, which
 * saves the profile, broadcasts success, opens MainActivityKT and finishes this screen. The
 * broadcast receiver and the countdown live exactly as long as the activity: onCreate registers
 * the receiver and onDestroy releases both.
 */
package com.elrevex.enterprisehouse100.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.EnterpriseApplication
import com.elrevex.enterprisehouse100.bean.WechatUser
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.bean.user.UserLogin
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.exception.MyResponseException
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.util.AnalyticsUtil
import com.elrevex.enterprisehouse100.util.AppUtil
import com.elrevex.enterprisehouse100.util.Md5Util
import com.elrevex.enterprisehouse100.util.PreferenceStore
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.util.ValidateUtil
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 登录：cell and SMS code, or WeChat. A signed-in user's token is saved and installed as the auth
 * header, the user center is loaded and saved, the login is broadcast and MainActivityKT opens
 * with "new_user" (and "goServer" when this screen was started with it). A WeChat account the
 * server doesn't know yet goes on to WechatLoginActivity.
 */
class LoginActivityKT : BaseActivity() {
    /**
     * Read once from the starting intent in onCreate and only passed on to MainActivityKT.
     */
    private var goServer = false
    /**
     * Null until a sign-in returns a non-empty token. From then on onLoginClicked skips the
     * sign-in request and only asks for the user center, whichever path (SMS or WeChat) set it.
     */
    private var userLogin: UserLogin? = null
    /**
     * Created on the first WeChat tap and reused for later taps.
     */
    private var wxApi: IWXAPI? = null

    /**
     * One tag per request kind, built from the class's simple name, for example
     * "LoginActivityKT_get_code".
     */
    private val codeRequestTag = javaClass.simpleName + "_get_code"
    private val loginRequestTag = javaClass.simpleName + "_login"
    private val wechatUserTag = javaClass.simpleName + "_get_wechat_user"
    private val userInfoRequestTag = javaClass.simpleName + "_get_user_info"

    /**
     * Runs 60 seconds with one tick per second, and starts only after the server accepts a code
     * request. Each tick shows the remaining whole seconds, so 59999 ms left shows "59″". onFinish
     * re-enables the button and restores its label.
     */
    private val countDownTimer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextBorderView>(R.id.login_tbv_code).text = (millisUntilFinished / 1000).toString() + "″"
        }

        override fun onFinish() {
            findViewById<TextBorderView>(R.id.login_tbv_code).isEnabled = true
            findViewById<TextBorderView>(R.id.login_tbv_code).text = "获取验证码"
        }
    }

    /**
     * The WeChat authorization code comes back through this local broadcast. If the
     * "wechat_login_code" extra is absent, null is passed on as the code.
     */
    private val wechatLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requestWechatUser(intent.getStringExtra("wechat_login_code"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        goServer = intent.getBooleanExtra("goServer", false)

        TitleBar(this).setTitle("登录", this)
        findViewById<TextBorderView>(R.id.login_tbv_code).setOnClickListener(this)
        findViewById<TextBorderView>(R.id.login_tbv_login).setOnClickListener(this)
        findViewById<View>(R.id.login_ll_wechat).setOnClickListener(this)
        findViewById<View>(R.id.login_tv_register).setOnClickListener(this)
        // One watcher serves both fields, so editing either the phone or the code recomputes the
        // login button.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                refreshLoginButtonState()
            }
        }
        findViewById<EditText>(R.id.login_et_phone).addTextChangedListener(watcher)
        findViewById<EditText>(R.id.login_et_code).addTextChangedListener(watcher)

        // Registered here and unregistered in onDestroy, so WeChat results are only handled while
        // this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatLoginReceiver,
                IntentFilter("com.elrevex.enterprisehouse100.login.weixin"))
    }

    override fun onDestroy() {
        // Stops the countdown so no tick or onFinish touches this activity's views after it is
        // destroyed.
        countDownTimer.cancel()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatLoginReceiver)
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // TitleBar was given this activity as its click listener, so the title bar's left icon
            // arrives here and closes the screen.
            R.id.toolbar_iv_left -> finish()
            R.id.login_tbv_code -> requestVerifyCode()
            R.id.login_tbv_login -> onLoginClicked()
            R.id.login_ll_wechat -> sendWechatAuth()
            R.id.login_tv_register -> startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun phone(): String = findViewById<EditText>(R.id.login_et_phone).text.toString().trim()

    /**
     * The button is enabled only when both fields are non-empty, and its colour follows. The code
     * field is checked untrimmed here, so a code of only spaces enables the button, but
     * onLoginClicked trims it and rejects it as empty.
     */
    private fun refreshLoginButtonState() {
        val enabled = StringUtil.isNotEmpty(phone())
                && StringUtil.isNotEmpty(findViewById<EditText>(R.id.login_et_code).text.toString())
        findViewById<TextBorderView>(R.id.login_tbv_login).isEnabled = enabled
        findViewById<TextBorderView>(R.id.login_tbv_login).setBackgroundColor(ContextCompat.getColor(this,
                if (enabled) R.color.button_normal else R.color.button_gray))
    }

    /**
     * 发送短信验证码，签名规则同WechatLoginActivity
     */
    private fun requestVerifyCode() {
        // An empty number is reported before the format check, so each case gets its own message.
        val cell = phone()
        if (StringUtil.isEmpty(cell)) {
            ToastUtil.showToast(this, "请填写手机号")
            return
        } else if (!ValidateUtil.isValidPhone(cell)) {
            ToastUtil.showToast(this, "请填写正确的手机号码")
            return
        }
        // The timestamp is in seconds, not milliseconds. The same value goes both into the signed
        // string and into the "timestamp" parameter.
        val timestamp = System.currentTimeMillis() / 1000
        // Lists the sent parameters in alphabetical key order, prefixed with the app key. Its
        // uppercased MD5 becomes "sign", so any change to the parameters must change this string
        // identically.
        val sign = "app_key=" + Md5Util.signKey + "&category=text&cell=" + cell + "&style=sign_in&timestamp=" + timestamp
        HttpRequests.post(ApiUrls.USER_SEND_CODE)
                .tag(codeRequestTag)
                .params("category", "text")
                .params("cell", cell)
                .params("style", "sign_in")
                .params("timestamp", timestamp)
                .params("sign", Md5Util.md5(sign).uppercase())
                .execute(object : JsonCallback<ResultResponse<Void>>(this, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<Void>>) {
                        ToastUtil.showLongToast(this@LoginActivityKT, "验证码已发送请注意查收")
                        // The button is disabled only once the server accepts the request, so
                        // after a failure the user can tap again at once.
                        findViewById<TextBorderView>(R.id.login_tbv_code).isEnabled = false
                        countDownTimer.start()
                    }

                    override fun onError(response: HttpResponse<ResultResponse<Void>>) {
                        DialogUtil.showAlertDialog(this@LoginActivityKT, response.exception.message, "我知道了")
                    }
                })
    }

    private fun onLoginClicked() {
        val cell = phone()
        val code = findViewById<EditText>(R.id.login_et_code).text.toString().trim()
        if (StringUtil.isEmpty(cell)) {
            ToastUtil.showToast(this, "请填写手机号")
        } else if (!ValidateUtil.isValidPhone(cell)) {
            ToastUtil.showToast(this, "请填写正确的手机号码")
        } else if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(this, "验证码不能为空")
        } else if (userLogin == null) {
            requestLogin(cell, code)
        } else {
            fetchUserInfo()
        }
    }

    /**
     * 验证码登录
     */
    private fun requestLogin(cell: String, code: String) {
        HttpRequests.post(ApiUrls.USER_SIGN_IN)
                .tag(loginRequestTag)
                .params("cell", cell)
                .params("code", code)
                .execute(object : JsonCallback<ResultResponse<UserLogin>>(this, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<UserLogin>>) {
                        // The body's data may be null; onSignedIn rejects that case.
                        onSignedIn(response.body().data)
                    }

                    override fun onError(response: HttpResponse<ResultResponse<UserLogin>>) {
                        // 10004: the cell belongs to no company yet; the user may apply for one.
                        if ((response.exception as? MyResponseException)?.code == 10004) {
                            DialogUtil.showConfirmDialog(this@LoginActivityKT, false, false, -1, "您未加入企业",
                                    response.exception.message, "取消", "申请开通",
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog.dismiss()
                                        startActivity(Intent(this@LoginActivityKT, RegisterActivity::class.java))
                                    })
                        } else {
                            DialogUtil.showAlertDialog(this@LoginActivityKT, response.exception.message, "我知道了")
                        }
                    }
                })
    }

    private fun onSignedIn(login: UserLogin?) {
        // A missing login or an empty token stops here. userLogin stays null, so the next tap
        // signs in again.
        if (login == null || StringUtil.isEmpty(login.token)) {
            DialogUtil.showAlertDialog(this, "登录数据有误，请联系客服", "我知道了")
            return
        }
        userLogin = login
        // Saved with false here. fetchUserInfo marks it with true only after the user center
        // arrives.
        UserLogin.saveUserLogin(this, login, false)
        // The header is updated before fetchUserInfo, so the user-center request is issued only
        // after the new token is in place.
        EnterpriseApplication.getInstance().updateAuthHeader()
        fetchUserInfo()
    }

    private fun sendWechatAuth() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        }
        val req = SendAuth.Req()
        // Asks WeChat for user-info scope with a fixed state string. The authorization result
        // reaches wechatLoginReceiver later, not this method.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_login_state"
        // False means the SDK did not hand the request to WeChat, so no result will arrive and the
        // user is told at once.
        if (!wxApi!!.sendReq(req)) {
            ToastUtil.showToast(this, "操作失败，请重试或者联系客服")
        }
    }

    /**
     * A WeChat account already bound to a user comes back with that user's token; any other goes
     * on to WechatLoginActivity to be bound to a cell.
     */
    private fun requestWechatUser(code: String?) {
        HttpRequests.get(ApiUrls.AUTH_WECHAT_USER)
                .tag(wechatUserTag)
                .params("errcode", 0)
                .params("code", code)
                .execute(object : JsonCallback<ResultResponse<WechatUser>>(this, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<WechatUser>>) {
                        val wechatUser = response.body().data
                        // A known WeChat account carries a token, and the UserLogin built from its
                        // token, cell and new_user follows the same path as an SMS sign-in.
                        if (wechatUser != null && StringUtil.isNotEmpty(wechatUser.token)) {
                            onSignedIn(UserLogin(wechatUser.token, wechatUser.cell, wechatUser.new_user))
                        } else {
                            // The WechatUser extra may be null when data was absent. This screen
                            // finishes, so binding continues on WechatLoginActivity alone.
                            startActivity(Intent(this@LoginActivityKT, WechatLoginActivity::class.java)
                                    .putExtra("WechatUser", wechatUser))
                            finish()
                        }
                    }

                    override fun onError(response: HttpResponse<ResultResponse<WechatUser>>) {
                        DialogUtil.showAlertDialog(this@LoginActivityKT, response.exception.message, "我知道了")
                    }
                })
    }

    /**
     * 获取用户中心，完成登录
     */
    private fun fetchUserInfo() {
        HttpRequests.get(ApiUrls.USER_CENTER)
                .tag(userInfoRequestTag)
                .params("app_version", AppUtil.getAppVersion(this))
                .params("system_version", AppUtil.getSystemVersion())
                .params("system_type", if (StringUtil.isNotEmpty(AppUtil.getSystemType())) AppUtil.getSystemType() else "")
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this, "获取用户信息中...") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<UserInfo>>) {
                        ToastUtil.showToast(this@LoginActivityKT, "登录成功")
                        // data is used without a null check.
                        val userInfo = response.body().data
                        AnalyticsUtil.onProfileSignIn(userInfo.cell)
                        EnterpriseApplication.setCrashUserInfo(this@LoginActivityKT, userInfo)
                        UserInfo.saveUserInfo(this@LoginActivityKT, userInfo)
                        UserLogin.saveUserLogin(this@LoginActivityKT, true)
                        AnalyticsUtil.onEvent(this@LoginActivityKT, "LoginActivity_login")
                        LocalBroadcastManager.getInstance(this@LoginActivityKT)
                                .sendBroadcast(Intent("com.elrevex.enterprisehouse100.user.login.success"))
                        // new_user comes from the stored login and is false if none is stored.
                        // goServer is forwarded unchanged.
                        startActivity(Intent(this@LoginActivityKT, MainActivityKT::class.java)
                                .putExtra("new_user", userLogin?.new_user ?: false)
                                .putExtra("goServer", goServer))
                        // The "NewUser" preference is cleared only after MainActivityKT has been
                        // started with the new_user flag.
                        PreferenceStore.putPreferenceValue(this@LoginActivityKT, "EnterPrise_UserLogin", "NewUser", false)
                        finish()
                    }

                    override fun onError(response: HttpResponse<ResultResponse<UserInfo>>) {
                        // The login is kept, so the next tap on login only asks for the user center.
                        DialogUtil.showAlertDialog(this@LoginActivityKT, response.exception.message, "我知道了")
                    }
                })
    }
}
