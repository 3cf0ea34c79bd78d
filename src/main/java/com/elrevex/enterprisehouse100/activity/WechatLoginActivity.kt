/*
 * Links a WeChat account to a phone-number login. It reads the WechatUser from the intent and lets
 * the user request an SMS or voice code. It then signs in with phone and code, binds the WeChat
 * openid to that account and loads the user data before opening the main screen. Control passes
 * from onLoginClicked to requestLogin, bindWechat and fetchUserInfo, each step started from the
 * previous request's success callback. The userLogin field is shared state: after a successful
 * sign-in it stays set, so a later click goes straight to fetchUserInfo, while a failed bind sets
 * it back to null so the next click signs in again.
 */
package com.elrevex.enterprisehouse100.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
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
import com.elrevex.enterprisehouse100.view.CircleImageView
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

class WechatLoginActivity : BaseActivity() {
    /**
     * Set only in onCreate from the "WechatUser" extra; initViews reads its nickname and avatar
     * URL, and bindWechat sends its openid.
     */
    private var wechatUser: WechatUser? = null
    /**
     * phoneValid and codeValid only record that each field is non-empty; the phone format is
     * checked later, in requestVerifyCode and onLoginClicked. Together they decide whether the
     * login button is enabled.
     */
    private var phoneValid: Boolean = false
    private var codeValid: Boolean = false
    /**
     * True from a successful SMS code request until the countdown finishes; a voice request never
     * sets it, so the code button stays usable after one.
     */
    private var codeSent: Boolean = false
    /**
     * Null until requestLogin gets data back; onLoginClicked uses null as the sign that the code
     * sign-in still has to run.
     */
    private var userLogin: UserLogin? = null

    /**
     * phone and code are copied from the inputs in onLoginClicked so that requestLogin can send
     * them without reading the views again.
     */
    private var phone: String? = null
    private var code: String? = null

    /**
     * Each request is labelled with one of these tags, built from the class name plus a suffix
     * such as "_get_code".
     */
    private val codeRequestTag: String = javaClass.simpleName + "_get_code"
    private val loginRequestTag: String = javaClass.simpleName + "_login"
    private val bindRequestTag: String = javaClass.simpleName + "_binding"
    private val userInfoRequestTag: String = javaClass.simpleName + "_get_user_info"

    /**
     * Counts down 60 000 ms in 1000 ms ticks; onTick shows whole seconds left by integer division,
     * so 42 500 ms left is shown as "42″".
     */
    private val countDownTimer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val tbvCode = findViewById<TextBorderView>(R.id.wechat_tbv_code)
            tbvCode.text = (millisUntilFinished / 1000).toString() + "″"
        }

        // Clearing codeSent before the refresh makes the refresh restore the enabled "获取验证码" label
        // and hide the voice option.
        override fun onFinish() {
            codeSent = false
            refreshCodeButtonState()
        }
    }


    /**
     * Cancelling first stops any pending onTick from writing to the views of a destroyed screen.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wechat_login)

        // Without a "WechatUser" extra the views are never set up: a toast is shown and the screen
        // closes.
        if (intent != null && intent.extras != null && intent.hasExtra("WechatUser")) {
            wechatUser = intent.extras!!.get("WechatUser") as WechatUser
            initViews()
        } else {
            ToastUtil.showToast(this, "获取微信账号信息失败")
            finish()
        }
    }

    private fun initViews() {
        val mTitleBar = TitleBar(this)
        mTitleBar.setTitle("身份验证", this)

        // 微信名
        val tvName = findViewById<TextView>(R.id.wechat_tv_name)
        tvName.text = wechatUser?.nickname

        // 微信头像
        if (StringUtil.isNotEmpty(wechatUser?.headimgurl)) {
            val imageLoader = ImageLoader.getInstance()
            imageLoader.displayImage(wechatUser?.headimgurl, findViewById<CircleImageView>(R.id.wechat_iv_head))
        } else {
            findViewById<CircleImageView>(R.id.wechat_iv_head).setImageResource(R.mipmap.wechat_icon)
        }

        // 获取验证码
        findViewById<TextBorderView>(R.id.wechat_tbv_code).setOnClickListener(this)

        // 获取语音验证码
        findViewById<LinearLayout>(R.id.wechat_ll_code_voice).setOnClickListener(this)

        // 获取语音验证码说明
        findViewById<ImageView>(R.id.wechat_iv_voice_tip).setOnClickListener(this)

        // 登录按钮
        findViewById<TextBorderView>(R.id.wechat_tbv_login).setOnClickListener(this)

        // 用户输入
        findViewById<EditText>(R.id.wechat_et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, so clearing either field disables the login button again at
            // once.
            override fun afterTextChanged(s: Editable?) {
                phoneValid = !StringUtil.isEmpty(s.toString())
                refreshLoginButtonState()
            }
        })
        findViewById<EditText>(R.id.wechat_et_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                codeValid = !StringUtil.isEmpty(s.toString())
                refreshLoginButtonState()
            }
        })
    }

    /**
     * Every clickable view registered in initViews, plus the toolbar's left icon, comes through
     * here, with this activity as the listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> onBackPressed()
            R.id.wechat_tbv_code -> requestVerifyCode("text") // 获取验证码
            R.id.wechat_ll_code_voice -> requestVerifyCode("voice") // 获取语音验证码
            // The tip icon only opens a help dialog listing ways to receive the code; it sends no
            // request.
            R.id.wechat_iv_voice_tip -> DialogUtil.showAlertDialog(this, -1, "验证码获取",
                    "1.请检查自己的手机设置，是否屏蔽位置来源短信。\n" +
                        "2.请查看短信验证码是否被软件屏蔽。\n" +
                        "3.试试语音验证码。\n" +
                        "4.联系客服：400-000-0000",
                    "我知道了")
            R.id.wechat_tbv_login -> onLoginClicked()
        }
    }


    /**
     * 发送验证码
     * @param category         短信验证码(text) | 语音验证码(voice)
     */
    private fun requestVerifyCode(category: String) {
        // Both code types go through the same checks: an empty phone and a badly formed phone each
        // get their own toast, and only a number that passes both is sent.
        val etPhone = findViewById<EditText>(R.id.wechat_et_phone)
        val phone = etPhone.text.toString()

        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写手机号")
        } else if (!ValidateUtil.isValidPhone(phone)) {
            ToastUtil.showToast(this, "请填写正确的手机号码")
        } else {
            sendCodeRequest(phone, category)
        }
    }

    /**
     * 发送验证码
     * @param cell             手机号
     * @param category         短信验证码(text) | 语音验证码(voice)
     */
    private fun sendCodeRequest(cell: String, category: String) {
        // The timestamp is in seconds, and the same value is both signed and sent as a parameter.
        val timestamp = System.currentTimeMillis() / 1000
        val appKey = Md5Util.signKey

        // The string signed here lists the parameters in alphabetical key order and includes
        // app_key, which is not sent as a parameter. For example,
        // "app_key=K&category=text&cell=13800000000&style=sign_in&timestamp=1700000000" is hashed
        // with MD5, and the upper-cased hex is sent as "sign". Changing the order or any value
        // breaks the signature.
        val buffer = StringBuffer()
            .append("app_key=$appKey")
            .append("&category=$category")
            .append("&cell=$cell")
            .append("&style=sign_in")
            .append("&timestamp=$timestamp")

        // Only category, cell, style, timestamp and sign are posted; app_key appears only inside
        // the signed string.
        HttpRequests.post(ApiUrls.USER_SEND_CODE)
            .tag(codeRequestTag)
            .params("category", category)
            .params("cell", cell)
            .params("style", "sign_in")
            .params("timestamp", timestamp)
            .params("sign", Md5Util.md5(buffer.toString()).uppercase())
            .execute(object : JsonCallback<ResultResponse<*>>(this, "") {

                // Only an SMS request starts the 60-second lock on the code button; a voice
                // request just shows a toast.
                override fun onSuccess(response: HttpResponse<ResultResponse<*>>) {
                    if ("text" == category) {
                        ToastUtil.showLongToast(this@WechatLoginActivity, "验证码已发送请注意查收")
                        codeSent = true
                        countDownTimer.start()
                        refreshCodeButtonState()
                    } else {
                        ToastUtil.showLongToast(this@WechatLoginActivity, "请注意接听验证码语音")
                    }
                }

                // A failed request leaves codeSent and the timer as they were and shows the error
                // message in a dialog.
                override fun onError(response: HttpResponse<ResultResponse<*>>) {
                    DialogUtil.showAlertDialog(this@WechatLoginActivity,
                        response.exception().message, "我知道了")
                }
            })
    }


    /**
     * 刷新获取验证码按钮状态
     */
    private fun refreshCodeButtonState() {
        // While a code is pending the button is disabled and emptied, because the timer's onTick
        // writes the seconds into it, and the voice option is shown. Otherwise the button gets its
        // label back and the voice option is hidden.
        if (codeSent) {
            findViewById<LinearLayout>(R.id.wechat_ll_code_voice).visibility = View.VISIBLE
            findViewById<TextBorderView>(R.id.wechat_tbv_code).isEnabled = false
            findViewById<TextBorderView>(R.id.wechat_tbv_code).text = ""
            findViewById<TextBorderView>(R.id.wechat_tbv_code).setTextColor(ContextCompat.getColor(this, R.color.background_gray))
            findViewById<TextBorderView>(R.id.wechat_tbv_code).setBackgroundColor(ContextCompat.getColor(this, R.color.divide_gary_new))
        } else {
            findViewById<LinearLayout>(R.id.wechat_ll_code_voice).visibility = View.GONE
            findViewById<TextBorderView>(R.id.wechat_tbv_code).isEnabled = true
            findViewById<TextBorderView>(R.id.wechat_tbv_code).text = "获取验证码"
            findViewById<TextBorderView>(R.id.wechat_tbv_code).setTextColor(ContextCompat.getColor(this, R.color.text_main_blue))
            findViewById<TextBorderView>(R.id.wechat_tbv_code).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
    }


    /**
     * 刷新登录按钮状态
     */
    private fun refreshLoginButtonState() {
        // The button is enabled only when both inputs are non-empty; the colours follow the same
        // state.
        if (phoneValid && codeValid) {
            findViewById<TextBorderView>(R.id.wechat_tbv_login).isEnabled = true
            findViewById<TextBorderView>(R.id.wechat_tbv_login).setBackgroundColor(ContextCompat.getColor(this, R.color.button_normal))
        } else {
            findViewById<TextBorderView>(R.id.wechat_tbv_login).isEnabled = false
            findViewById<TextBorderView>(R.id.wechat_tbv_login).setBackgroundColor(ContextCompat.getColor(this, R.color.button_gray))
        }
    }


    /**
     * 登录按钮点击事件
     */
    private fun onLoginClicked() {
        // Stored in fields so that requestLogin can read them; fetchUserInfo does not use them.
        phone = findViewById<EditText>(R.id.wechat_et_phone).text.toString()
        code = findViewById<EditText>(R.id.wechat_et_code).text.toString()

        // Checks run in order: empty phone, phone format, empty code. Only then does userLogin
        // decide between a new sign-in and just reloading the user data.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写手机号")
        } else if (!ValidateUtil.isValidPhone(phone)) {
            ToastUtil.showToast(this, "请填写正确的手机号码")
        } else if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(this, "验证码不能为空")
        } else if (userLogin == null) {
            // 验证码登录
            requestLogin()
        } else {
            // 请求用户信息
            fetchUserInfo()
        }
    }

    /**
     * 验证码登录
     */
    private fun requestLogin() {
        // The sign-in is posted with cell and code only, unlike the code request, which is signed.
        HttpRequests.post(ApiUrls.USER_SIGN_IN)
            .tag(loginRequestTag)
            .params("cell", phone)
            .params("code", code)
            .execute(object : JsonCallback<ResultResponse<UserLogin>>(this, "") {

                override fun onSuccess(response: HttpResponse<ResultResponse<UserLogin>>) {
                    // On success the login is saved with false and the app header is updated
                    // before bindWechat starts; saveUserLogin is called with true only later, once
                    // fetchUserInfo succeeds.
                    userLogin = response.body().data
                    if (userLogin != null && StringUtil.isNotEmpty(userLogin!!.token)) {
                        // 保存登录信息
                        UserLogin.saveUserLogin(this@WechatLoginActivity, userLogin, false)
                        EnterpriseApplication.getInstance().updateAuthHeader()

                        // 绑定微信
                        bindWechat()
                    } else {
                        // Missing data or an empty token stops the chain here with a dialog, and
                        // no bind is attempted.
                        DialogUtil.showAlertDialog(this@WechatLoginActivity, "登录数据有误，请联系客服", "我知道了")
                    }
                }

                override fun onError(response: HttpResponse<ResultResponse<UserLogin>>) {
                    // Error code 10004 gets a two-button dialog whose second button opens
                    // RegisterActivity; any other error shows its message in a plain alert.
                    if ((response.exception() as MyResponseException).code == 10004) {
                        DialogUtil.showConfirmDialog(this@WechatLoginActivity, false, false, -1, "您未加入企业",
                            response.exception().message, "取消", "申请开通",
                            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int -> dialog.dismiss() },
                            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                                dialog.dismiss()
                                startActivity(Intent(this@WechatLoginActivity, RegisterActivity::class.java))
                            })
                    } else {
                        DialogUtil.showAlertDialog(this@WechatLoginActivity, response.exception().message, "我知道了")
                    }
                }
            })
    }


    /**
     * 绑定微信
     */
    private fun bindWechat() {
        // Posts only the WeChat openid; the phone account comes from the login state saved just
        // before.
        HttpRequests.post(ApiUrls.BOUND_WECHAT)
            .tag(bindRequestTag)
            .params("openid", wechatUser?.openid)
            .execute(object : JsonCallback<ResultResponse<*>>(this@WechatLoginActivity, "绑定中...") {

                override fun onSuccess(response: HttpResponse<ResultResponse<*>>) {
                    fetchUserInfo()
                }

                // Undoes what requestLogin saved: the stored login, the header and userLogin. The
                // next login click therefore repeats the full sign-in.
                override fun onError(response: HttpResponse<ResultResponse<*>>) {
                    // 回退登录状态
                    UserLogin.clearUserLogin(this@WechatLoginActivity)
                    EnterpriseApplication.getInstance().removeAuthHeader()
                    userLogin = null

                    DialogUtil.showAlertDialog(this@WechatLoginActivity, response.exception().message, "我知道了")
                }
            })
    }

    /**
     * 获取用户中心
     */
    private fun fetchUserInfo() {
        // Sends the app version, system version and system type; an empty system type is sent as
        // an empty string.
        HttpRequests.get(ApiUrls.USER_CENTER)
            .tag(userInfoRequestTag)
            .params("app_version", AppUtil.getAppVersion(this))
            .params("system_version", AppUtil.getSystemVersion())
            .params("system_type", if (StringUtil.isNotEmpty(AppUtil.getSystemType())) AppUtil.getSystemType() else "")
            .execute(object : JsonCallback<ResultResponse<UserInfo>>(this@WechatLoginActivity, "获取用户信息中...") {

                // Stores the user data, marks the login as saved with true, records analytics,
                // broadcasts the login-success action locally, then opens the main screen and
                // closes this one.
                override fun onSuccess(response: HttpResponse<ResultResponse<UserInfo>>) {
                    ToastUtil.showToast(this@WechatLoginActivity, "登录成功")

                    val userInfo = response.body().data

                    // 统计登录
                    AnalyticsUtil.onProfileSignIn(userInfo.cell)

                    EnterpriseApplication.setCrashUserInfo(this@WechatLoginActivity, userInfo)

                    // 保存用户信息
                    UserInfo.saveUserInfo(this@WechatLoginActivity, userInfo)

                    // 保存已登录状态
                    UserLogin.saveUserLogin(this@WechatLoginActivity, true)

                    // 统计登录事件
                    AnalyticsUtil.onEvent(this@WechatLoginActivity, "LoginActivity_login")

                    // 发送用户登录成功广播
                    LocalBroadcastManager.getInstance(this@WechatLoginActivity)
                        .sendBroadcast(Intent("com.elrevex.enterprisehouse100.user.login.success"))

                    // new_user is taken from the sign-in response held in userLogin, which is null
                    // if that response was never received.
                    this@WechatLoginActivity.startActivity(Intent(this@WechatLoginActivity, MainActivityKT::class.java)
                        .putExtra("new_user", userLogin?.new_user))
                    // The "NewUser" flag is set to false under "EnterPrise_UserLogin" once the
                    // main screen has been started.
                    PreferenceStore.putPreferenceValue(this@WechatLoginActivity,
                        "EnterPrise_UserLogin", "NewUser", false)
                    finish()
                }

                override fun onError(response: HttpResponse<ResultResponse<UserInfo>>) {
                    // An HTTP 401 gets a fixed message asking the user to log in again; other
                    // failures show the exception's message.
                    if (response.code() == 401) {
                        DialogUtil.showAlertDialog(this@WechatLoginActivity, "获取用户信息错误，请再次登录", "我知道了")
                    } else {
                        DialogUtil.showAlertDialog(this@WechatLoginActivity, response.exception().message, "我知道了")
                    }
                }
            })
    }


    /**
     * super is not called, so Back opens LoginActivityKT without finishing this screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(context, LoginActivityKT::class.java))
    }
}
