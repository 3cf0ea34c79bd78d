/*
 * Shows a splash image that fades in, then sends the user on from stored preferences once about
 * three seconds have passed since the activity object was created. onCreate starts the service and
 * the fade, then calls checkFirstStart. On a first launch it posts GUIDE_FINISH. Without a stored
 * token it posts COUNT_FINISH. With a token it first loads the user profile and posts COUNT_FINISH
 * only after that succeeds. The handler turns each message into navigation plus a
 * storage-permission request, then finishes the activity. A 401 leads to the login screen, and any
 * other request failure offers exit or retry.
 */
package com.elrevex.enterprisehouse100.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.animation.AlphaAnimation
import android.widget.ImageView

import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.EnterpriseApplication
import com.elrevex.enterprisehouse100.app.EnterpriseService
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity
import com.elrevex.enterprisehouse100.util.AnalyticsUtil
import com.elrevex.enterprisehouse100.util.AppUtil
import com.elrevex.enterprisehouse100.util.PreferenceStore
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil

class WelcomeActivityKT : AppCompatActivity() {

    private val checkVersionTag = javaClass.simpleName + "_check_version"
    /**
     * Tag on the user-info request; onDestroy cancels by it, and each retry from the error dialog
     * reuses it.
     */
    private val userInfoTag = javaClass.simpleName + "_get_user_info"

    /**
     * Deadline fixed when the instance is constructed, three seconds ahead; every delayed message
     * aims at this moment, not at three seconds after it is posted.
     */
    private val startTime = System.currentTimeMillis() + 3000

    /**
     * Both permissions are always requested together under code 100, but only the first entry is
     * checked to decide whether to ask.
     */
    private var permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // The service is started on every launch, before any routing decision.
        startService(Intent(this, EnterpriseService::class.java))
        startSplashAnimation()
        // 检查是否首次启动
        checkFirstStart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtil.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtil.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A splash left early neither jumps on nor hears back from the user-info request.
        handler.removeCallbacksAndMessages(null)
        HttpRequests.getInstance().cancelTag(userInfoTag)
        ImageLoader.getInstance().clearMemoryCache()
        AnalyticsUtil.onKillProcess(this)
    }

    /**
     * 开始欢迎屏动画
     */
    private fun startSplashAnimation() {
        // 淡入动画
        val animation = AlphaAnimation(0.2f, 1.0f).apply {
            duration = 3000
        }
        findViewById<ImageView>(R.id.iv_splash).run {
            // The animation is attached to the view and then started; its three-second duration
            // matches the deadline in startTime.
            setAnimation(animation)
        }
        animation.start()
    }

    /**
     * If a profile response arrives 1200 ms after construction this gives 1800, so the splash
     * still totals three seconds. At 4000 ms it gives -1000, and Handler treats a negative delay
     * as zero, so the jump happens at once.
     */
    private fun remainingTime(): Long {
        // 保证启动页面延时3秒
        return startTime - System.currentTimeMillis()
    }

    /**
     * This handler is bound to the thread that creates the activity. Messages still queued when
     * the activity is destroyed are removed in onDestroy.
     */
    private val handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 欢迎引导页显示完成之后跳转主页面
                GUIDE_FINISH -> {
                    // Cleared before leaving so the next launch takes the token/login path in
                    // checkFirstStart instead of this one.
                    PreferenceStore.putBooleanPreference(this@WelcomeActivityKT, "EnterPrise_first_start", "isFirstStart", false)
                    startActivity(Intent(this@WelcomeActivityKT, MainActivityKT::class.java))
                    // 如果版本大于6.0，则需要判断权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!UserPermissionActivity.hasPermission(this@WelcomeActivityKT, permissions[0])) {
                            // The permission request is made from this activity after the main
                            // screen has been started and just before finish.
                            requestPermissions(permissions, 100)
                        }
                    }
                    finish()
                }
                // 欢迎图片显示完成之后跳转主页面
                COUNT_FINISH -> {
                    //判断获取权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without the storage permission the user goes to the main screen, and
                        // with it to the banner screen; below API 23 the banner screen is always
                        // used.
                        if (!UserPermissionActivity.hasPermission(this@WelcomeActivityKT, permissions[0])) {
                            //跳转主界面，同时提示权限
                            startActivity(Intent(this@WelcomeActivityKT, MainActivityKT::class.java))
                            // Both branches make the same request; the rationale case only adds a
                            // toast first.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this@WelcomeActivityKT, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ToastUtil.showToast(this@WelcomeActivityKT, "请同意云途使用存储功能，否则某些业务将无法使用！")
                                requestPermissions(permissions, 100)
                            } else {
                                requestPermissions(permissions, 100)
                            }
                        } else {
                            //跳转Banner界面
                            startActivity(Intent(this@WelcomeActivityKT, AppBannerActivity::class.java))
                        }
                    } else {
                        //跳转Banner界面
                        startActivity(Intent(this@WelcomeActivityKT, AppBannerActivity::class.java))
                    }
                    finish()
                }
                else -> {
                }
            }
        }
    }

    /**
     * 检查是否首次启动应用
     */
    private fun checkFirstStart() {
        // Default true means a missing or cleared preference counts as a first launch.
        val isFirstStart = PreferenceStore.getBooleanPreference(this, "EnterPrise_first_start", "isFirstStart", true)
        if (isFirstStart) {
            // 首次启动，延时后跳转主页面
            handler.sendEmptyMessageDelayed(GUIDE_FINISH, remainingTime())
        } else {
            // 非第一次启动，执行应用逻辑
            // 检查用户是否登录
            val token = PreferenceStore.getStringPreference(this@WelcomeActivityKT, "EnterPrise_UserLogin", "UserToken", "")
            // An empty or missing token skips the network and waits out the remaining splash time.
            if (StringUtil.isEmpty(token)) {
                // 没有登录，延时后跳转
                handler.sendEmptyMessageDelayed(COUNT_FINISH, remainingTime())
            } else {
                // 用户已登录，获取用户信息执行后续操作
                requestUserInfo()
            }
        }
    }

    /**
     * 获取用户信息。
     */
    private fun requestUserInfo() {
        HttpRequests.getRequest(ApiUrls.USER_CENTER)
                .tag(userInfoTag)
                .params("app_version", AppUtil.appVersion(this))
                .params("system_version", AppUtil.systemVersion())
                .params("system_type", AppUtil.systemType())
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this@WelcomeActivityKT) {
                    override fun onSuccess(response: HttpResponse<ResultResponse<UserInfo>>) {
                        // The profile is recorded for analytics and crash reports, saved locally
                        // and marked as logged in, all before the jump is scheduled.
                        val userInfo: UserInfo = response.body().data
                        AnalyticsUtil.onProfileSignIn(userInfo.cell)
                        EnterpriseApplication.setCrashUserInfo(this@WelcomeActivityKT, userInfo)
                        UserInfo.saveUserInfo(this@WelcomeActivityKT, userInfo)
                        PreferenceStore.putBooleanPreference(this@WelcomeActivityKT, "EnterPrise_UserLogin", "IsLogin", true)
                        AnalyticsUtil.onEvent(this@WelcomeActivityKT, "WelcomeActivity_login")
                        PreferenceStore.putPreferenceValue(this@WelcomeActivityKT, "EnterPrise_UserLogin", "NewUser", false)
                        // The delay is measured against startTime, so a slow response shortens the
                        // wait rather than adding to it.
                        handler.sendEmptyMessageDelayed(COUNT_FINISH, remainingTime())
                    }

                    override fun onError(response: HttpResponse<ResultResponse<UserInfo>>) {
                        // 401 means the stored token no longer works, so the user is sent to log
                        // in without waiting for the splash deadline.
                        if (response.code() == 401) {
                            ToastUtil.showToast(this@WelcomeActivityKT, "登录已过期，请重新登录")
                            startActivity(Intent(this@WelcomeActivityKT, LoginActivityKT::class.java))
                            finish()
                        } else {
                            // The exception message may be null, which is why showExitDialog takes
                            // a nullable String.
                            showExitDialog(response.exception().message, "退出云途", "重新连接")
                        }
                    }
                })
    }

    /**
     * 请求失败弹窗，可退出应用或重新连接
     */
    private fun showExitDialog(msg: String?, sureBtn: String, exitBtn: String) {
        // The first listener closes the dialog and finishes the activity; the second closes it and
        // calls requestUserInfo again, which may show this dialog again on another failure.
        DialogUtil.showConfirmDialog(this@WelcomeActivityKT, false, false, msg, sureBtn, exitBtn,
                DialogInterface.OnClickListener { di, i ->
                    di.dismiss()
                    finish()
                },
                DialogInterface.OnClickListener { di, i ->
                    di.dismiss()
                    requestUserInfo()
                })
    }

    /**
     * Handler message codes; only the fact that they differ matters.
     */
    companion object {
        // 欢迎屏显示3秒跳转到主页面
        private val COUNT_FINISH = 80
        // 欢迎引导页显示完跳转主页面
        private val GUIDE_FINISH = 90
    }

}
