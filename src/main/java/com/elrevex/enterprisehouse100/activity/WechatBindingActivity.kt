/*
 * Confirms linking the account described by the "WechatUser" extra. If the extra is missing, it
 * closes at once; otherwise it shows the nickname and avatar. Tapping the bordered button posts
 * the openid. On success a tip dialog appears, and its button sets RESULT_OK and finishes, so the
 * caller learns of the link through onActivityResult. On failure a dialog shows the exception
 * message.
 */
package com.elrevex.enterprisehouse100.activity

import android.app.Activity
import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 微信绑定页面
 */
class WechatBindingActivity : com.elrevex.enterprisehouse100.activity.BaseActivity() {

    /**
     * Assigned only in initViews after the extra check. bindWechat reads it, and that method can
     * only run from the button listener, which is set after the assignment.
     */
    private lateinit var wechat: com.elrevex.enterprisehouse100.bean.WechatUser

    /**
     * The class simple name plus a suffix, for example "WechatBindingActivity_binding", attached
     * to the bind request.
     */
    private val bindingTag = javaClass.simpleName + "_binding"

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_binding)
        initViews()
    }

    private fun initViews() {
        // Any one missing piece (the intent, its extras or the key) shows a toast and finishes
        // before any view is filled.
        if (intent == null || intent.extras == null || !intent.hasExtra("WechatUser")) {
            ToastUtil.showToast(this, "获取微信账号信息失败")
            finish()
            return
        }

        wechat = intent.extras.get("WechatUser") as com.elrevex.enterprisehouse100.bean.WechatUser
        (TitleBar(this)).setTitleAndBack("身份验证", this)
        (findViewById(R.id.wechat_binding_tbv) as com.elrevex.enterprisehouse100.view.TextBorderView).setOnClickListener(this)
        (findViewById(R.id.wechat_binding_tv_name) as android.widget.TextView).setText(wechat.nickname)

        // Uses the bundled icon when there is no avatar URL.
        if (StringUtil.isNotEmpty(wechat.headimgurl)) {
            ImageLoader.getInstance().displayImage(wechat.headimgurl, findViewById(R.id.wechat_binding_iv_head) as com.elrevex.enterprisehouse100.view.CircleImageView)
        } else {
            (findViewById(R.id.wechat_binding_iv_head) as com.elrevex.enterprisehouse100.view.CircleImageView).setImageResource(R.mipmap.wechat_icon)
        }
    }

    /**
     * The activity handles clicks from both the title bar's back control and the bind button.
     */
    override fun onClick(v: android.view.View) {
        when (v.id) {
            com.boling.enterprisehouse100.R.id.toolbar_iv_left -> finish()

            com.boling.enterprisehouse100.R.id.wechat_binding_tbv -> bindWechat()
        }
    }

    private fun bindWechat() {
        var request = HttpRequests.post(ApiUrls.BOUND_WECHAT).tag(bindingTag) as PostRequest<ResultResponse<*>>
        // The result of params is cast back to the typed PostRequest so execute takes the matching
        // callback.
        request = request.params("openid", wechat.openid) as PostRequest<ResultResponse<*>>

        // The loading text "绑定中..." is passed to the callback along with the activity.
        request.execute(object : JsonCallback<ResultResponse<*>>(this, "绑定中...") {
            override fun onSuccess(response: HttpResponse<ResultResponse<*>>) {
                // RESULT_OK is set only when the dialog's button is pressed, not when the request
                // succeeds.
                DialogUtil.showTipDialog(this@WechatBindingActivity, false, false, R.mipmap.icon_center_sure_tip, "", "关联成功", "我知道了", android.content.DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    setResult(Activity.RESULT_OK)
                    finish()
                })
            }

            override fun onError(response: HttpResponse<ResultResponse<*>>) {
                // The server error's exception message is shown as is, and the page stays open so
                // the user can retry.
                DialogUtil.showMessageDialog(this@WechatBindingActivity, response.exception.message, "我知道了")
            }
        })
    }
}
