/*
 * Lets the user link or unlink a WeChat account. The cached UserInfo decides what is shown.
 * Without a WeChat nickname, a tap on the top row starts WeChat authorization; with one, the tap
 * asks the user to confirm unlinking. The authorization code arrives as a local broadcast and is
 * exchanged on the server for a WechatUser. That user is handed to WechatBindingActivity. When
 * that screen returns OK (request code 100), user info is fetched again, saved and redrawn. A
 * successful unlink also triggers this fetch.
 */
package com.elrevex.enterprisehouse100.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.WechatUser
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.util.AppUtil
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.CircleImageView
import com.elrevex.enterprisehouse100.view.TitleBar
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 绑定账号
 */
class AccountAssociatedActivity : BaseActivity() {

    /**
     * Tags are the runtime class name plus a suffix, e.g.
     * "AccountAssociatedActivity_cancel_binding", so each request of this screen carries its own
     * tag.
     */
    private val cancelBindingTag = this.javaClass.simpleName + "_cancel_binding"
    private val wechatUserTag = this.javaClass.simpleName + "_get_wechat_user"
    private val userInfoTag = this.javaClass.simpleName + "_get_user_info"

    /**
     * Created on the first bind attempt and reused on later taps.
     */
    private var wxApi: IWXAPI? = null
    
    /**
     * Assigned in onCreate before updateBindingView first reads it. Reading it earlier throws
     * UninitializedPropertyAccessException. fetchUserInfo later replaces it with the server copy.
     */
    private lateinit var userInfo: UserInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_associated)
        TitleBar(this).setTitle("账号关联",this)
        (findViewById(R.id.account_associated_rl_top) as RelativeLayout).setOnClickListener(this)
        // Read from the local store, the same one that fetchUserInfo writes through saveUserInfo.
        userInfo = UserInfo.getUserInfo(this)
        val filter = IntentFilter()
        // This action string must match the one checked again in onReceive.
        filter.addAction("com.elrevex.enterprisehouse100.login.weixin")
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatLoginReceiver, filter)
        updateBindingView()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatLoginReceiver)
        super.onDestroy()
    }

    private fun  updateBindingView() {
        // The linked state depends on the nickname. A profile with an empty nickname counts as
        // unlinked: it shows the stock icon and "立即关联" and hides the bottom area.
        if (userInfo.wechat_profile == null || !StringUtil.isNotEmpty(userInfo.wechat_profile.nickname)) {
            (findViewById(R.id.account_associated_iv_head) as CircleImageView).setImageResource(R.mipmap.wechat_icon)
            (findViewById(R.id.account_associated_tv_name) as TextView).text = "微信"
            (findViewById(R.id.account_associated_tv_mark) as TextView).text = "微信，是一种生活方式"
            (findViewById(R.id.account_associated_tv_state) as TextView).text = "立即关联"
            (findViewById(R.id.account_associated_ll_bot) as LinearLayout).visibility = View.GONE
        } else {
            // If headimgurl is empty, the avatar falls back to the bundled WeChat icon.
            if (StringUtil.isNotEmpty(userInfo.wechat_profile.headimgurl)) {
                ImageLoader.getInstance().displayImage(userInfo.wechat_profile.headimgurl, (findViewById(R.id.account_associated_iv_head)) as CircleImageView)
            } else {
                (findViewById(R.id.account_associated_iv_head) as CircleImageView).setImageResource(R.mipmap.wechat_icon)
            }
            (findViewById(R.id.account_associated_tv_name) as TextView).text = userInfo.wechat_profile.nickname
            (findViewById(R.id.account_associated_tv_mark) as TextView).text = "成功关联微信账号"
            (findViewById(R.id.account_associated_tv_state) as TextView).text = "解除关联"
            (findViewById(R.id.account_associated_ll_bot) as LinearLayout).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()

            R.id.account_associated_rl_top -> {
                // This is the same test as in updateBindingView, so the action on tap always
                // matches the label on screen.
                if (userInfo.wechat_profile == null || StringUtil.isEmpty(userInfo.wechat_profile.nickname)) {
                    bindWechat()
                } else {
                    // On confirm, the dialog is dismissed before the DELETE request starts. The
                    // cancel button only dismisses, through DismissClickListener.
                    DialogUtil.showConfirmDialog(this@AccountAssociatedActivity, false, false, -1,
                            "解除关联", "解除关联后，您将不能使用微信账号登录云帆差旅", "解除关联", "取消",
                            DialogInterface.OnClickListener { dialog, which ->
                                dialog.dismiss()
                                unbindWechat()
                            }, DismissClickListener)
                }
            }
        }
    }

    /**
     * 解绑微信账号
     */
    private fun unbindWechat() {
        HttpRequests.delete(ApiUrls.UNBOUND_WECHAT)
                .tag(cancelBindingTag)
                .execute(object : JsonCallback<ResultResponse<*>>(this, "") {
                    // The profile is cleared locally first, so the view flips to unlinked at once.
                    // fetchUserInfo then reloads and persists the server's copy.
                    override fun onSuccess(response: HttpResponse<ResultResponse<*>>) {
                        DialogUtil.showMessage(this@AccountAssociatedActivity, "解除绑定成功")
                        userInfo.wechat_profile = null
                        updateBindingView()
                        fetchUserInfo()
                    }

                    override fun onError(response: HttpResponse<ResultResponse<*>>) {
                        DialogUtil.showMessage(this@AccountAssociatedActivity, response.exception.message)
                    }
                })
    }

    /**
     * 关联微信
     */
    private fun bindWechat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        }
        // The "snsapi_userinfo" scope asks WeChat for profile access. The result does not come
        // back from this call; it arrives later as the local broadcast handled by
        // wechatLoginReceiver.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_login_state"
        // sendReq returns false when the request could not be handed to WeChat. In that case the
        // user only sees a toast.
        val sent = wxApi!!.sendReq(req)
        if (!sent) {
            ToastUtil.showToast(this, "操作失败，请重试或者联系客服")
        }
    }

    /**
     * 接收微信登录广播
     */
    private val wechatLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.elrevex.enterprisehouse100.login.weixin") {
                val wechatLoginCode = intent.getStringExtra("wechat_login_code")
                requestWechatUser(wechatLoginCode)
            }
        }
    }

    /**
     * 获取微信用户数据
     * @param code 微信返回码
     */
    private fun requestWechatUser(code: String) {
        // The code is sent with errcode fixed at 0. The returned WechatUser is passed under the
        // extra key "WechatUser" with request code 100, the value onActivityResult checks.
        HttpRequests.get(ApiUrls.AUTH_WECHAT_USER).tag(wechatUserTag)
                .params("errcode",0)
                .params("code",code)
                .execute(object : JsonCallback<ResultResponse<WechatUser>>(this,"") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<WechatUser>>) {
                        val wechatUser = response.body().data
                        startActivityForResult(Intent(this@AccountAssociatedActivity,
                                WechatBindingActivity::class.java)
                                .putExtra("WechatUser", wechatUser), 100)
                    }

                    override fun onError(response: HttpResponse<ResultResponse<WechatUser>>) {
                        DialogUtil.showMessage(this@AccountAssociatedActivity, response.exception.message)
                    }
                })
    }

    /**
     * 获取用户信息
     */
    private fun fetchUserInfo() {
        HttpRequests.get(ApiUrls.USER_CENTER).tag(userInfoTag)
                .params("app_version", AppUtil.getVersionName(this))
                .params("system_version", AppUtil.getSystemVersion())
                .params("system_type",
                        if (StringUtil.isNotEmpty(AppUtil.getSystemType()))AppUtil.getSystemType() else "")
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this) {
                    // Replaces the in-memory userInfo, persists it so the next onCreate reads the
                    // same data, then redraws.
                    override fun onSuccess(response: HttpResponse<ResultResponse<UserInfo>>) {
                        userInfo = response.body().data
                        UserInfo.saveUserInfo(this@AccountAssociatedActivity, userInfo)
                        updateBindingView()
                    }
                    override fun onError(response: HttpResponse<ResultResponse<UserInfo>>) {}
                    // Runs after success and error alike, so the loading dialog shown in
                    // onActivityResult is always dismissed.
                    override fun onFinish() {
                        super.onFinish()
                        dismissWaitDialog()
                    }
                })
    }

    /**
     * Only request 100 with RESULT_OK starts a refresh. A cancelled binding leaves the view
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 绑定微信成功
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            showLoadingDialog()
            fetchUserInfo()
        }
    }

    /**
     * A single stateless listener shared by the confirm dialog's cancel button; it only dismisses
     * the dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
