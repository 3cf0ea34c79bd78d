/*
 * Shows a start-up banner screen for about three seconds and then leaves for the main screen. The
 * picture saved by an earlier launch is shown at once, while loadBanners fetches the current
 * banner list in the background and saves the first banner's image. Each settled outcome of that
 * request or image load calls goMainWhenReady. goMainWhenReady either finishes now or schedules
 * message 90 on MainHandler for the rest of the window. The flags goMain, waitFinished and
 * clearBannerCache are shared by the skip button, a banner tap, goMainWhenReady, the handler and
 * onDestroy, so whichever runs last finishes the activity.
 */
package com.elrevex.enterprisehouse100.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.Banner
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.bean.user.UserLogin
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.util.AnalyticsUtil
import com.elrevex.enterprisehouse100.util.StorageUtil
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import java.io.File

class AppBannerActivity : AppCompatActivity() {

    /**
     * True once the main screen has been started by skip, a banner tap, or the lack of a saved
     * picture; goMainWhenReady then finishes at once instead of waiting.
     */
    private var goMain = false
    /**
     * Set when the banner request or image load has settled; only then may skip or a tap finish
     * directly, otherwise goMainWhenReady finishes later.
     */
    private var waitFinished = false
    /**
     * Set when the server lists no banners but an old picture is on disk; every exit path then
     * deletes that file so later launches skip the banner.
     */
    private var clearBannerCache = false
    private val requestTag = javaClass.simpleName + "_get_banner"
    /**
     * Fixed when the activity object is constructed, so the three-second window starts before
     * onCreate, not when the picture appears.
     */
    private val endTime = System.currentTimeMillis() + 3000
    private val handler = MainHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_app_banner)

        // The request starts before the saved picture is checked, so it runs even when the main
        // screen is opened straight away below.
        loadBanners()

        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            goMain = true
            startActivity(Intent(this@AppBannerActivity,MainActivityKT::class.java))

            // If the request is still pending, finishing is left to goMainWhenReady, which sees
            // goMain and finishes at once.
            if (waitFinished) {
                handler.removeMessages(90)
                if (clearBannerCache) {
                    File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").delete()
                }
                finish()
            }
        }

        // With no saved picture there is nothing to show, so the main screen opens now and the
        // activity stays only until the request settles.
        if (File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").exists()) {
            ImageLoader.getInstance().displayImage("file://" + StorageUtil.PICTURE_DIR
                    + "APPBANER.jpg",findViewById<ImageView>(R.id.img_banner))
        } else {
            goMain = true
            startActivity(Intent(this@AppBannerActivity,MainActivityKT::class.java))
        }

    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtil.onResume(this@AppBannerActivity)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtil.onPause(this@AppBannerActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Left early (back), the pending jump is dropped; a stale picture still goes.
        handler.removeMessages(90)
        HttpRequests.getInstance().cancelTag(requestTag)
        if (clearBannerCache) {
            File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").delete()
        }
    }

    private fun loadBanners() {

        HttpRequests.get(ApiUrls.getAssetImagesUrl("StartingPage"))
                .tag(requestTag)
                .execute(object : JsonCallback<ResultResponse<List<Banner>>>(this@AppBannerActivity) {
                    override fun onSuccess(response: HttpResponse<ResultResponse<List<Banner>>>) {
                        // Unchecked cast: the callback assumes the response body is a
                        // ResultResponse whose data is a List of Banner; no data counts as none.
                        val banners = ((response.body() as ResultResponse<*>).data as List<Banner>?).orEmpty()
                        if (banners.isNotEmpty()) {
                            // A tap is wired only when the banner has a web link or a service type
                            // to route to.
                            if (StringUtil.isNotEmpty(banners[0].redirect_url) || StringUtil.isNotEmpty(banners[0].service_order_type))
                                findViewById<ImageView>(R.id.img_banner).setOnClickListener { routeBanner(banners) }

                            ImageLoader.getInstance().loadImage(banners[0].image_url, object : ImageLoadingListener {

                                override fun onLoadingStarted(imageUri: String?, view: View?) {

                                }

                                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {

                                    goMainWhenReady()
                                }

                                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                                    if (findViewById<ImageView>(R.id.img_banner) != null) {
                                        findViewById<ImageView>(R.id.img_banner).setImageBitmap(loadedImage)
                                    }
                                    // Saves the new image for a later launch; the current launch
                                    // has already shown the old one.
                                    StorageUtil.savePicture(loadedImage, "APPBANER")
                                    goMainWhenReady()
                                }

                                override fun onLoadingCancelled(imageUri: String?, view: View?) {
                                    goMainWhenReady()
                                }
                            })
                        } else {
                            // An empty list means the banner was withdrawn, so an existing picture
                            // is marked for deletion rather than deleted while it may still be on
                            // screen.
                            if (File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").exists()) {
                                clearBannerCache = true
                            }
                            goMainWhenReady()
                        }
                    }

                    override fun onError(response: HttpResponse<ResultResponse<List<Banner>>>) {
                        goMainWhenReady()
                    }

                })

    }

    private fun goMainWhenReady() {
        waitFinished = true
        Log.i("111", "goMain = $goMain --- getWaitTime() = " + getRemainingTime())
        // Example: a request settling 1200 ms after construction leaves 1800 ms, so message 90 is
        // delayed 1800 ms; one settling after 3500 ms gives -500 and finishes now.
        if (goMain || getRemainingTime() <= 0) {
            if (clearBannerCache) {
                File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").delete()
            }
            finish()
        } else {
            handler.sendEmptyMessageDelayed(90, getRemainingTime())
        }
    }

    private fun routeBanner(banners: List<Banner>) {
        goMain = true

        // The main screen is started first so it sits below the web or login screen started next.
        startActivity(Intent(this@AppBannerActivity,MainActivityKT::class.java))

        val banner = banners[0]
        if (StringUtil.isNotEmpty(banner.redirect_url)) {
            val intent = Intent(this@AppBannerActivity, MyWebActivity::class.java)
            if (StringUtil.isNotEmpty(banner.name)) {
                intent.putExtra("hasTitle", true)
                intent.putExtra("title", banner.name)
            }
            // The user's cell is appended as a query parameter to the banner link.
            intent.putExtra("url", banner.redirect_url + "?cell=" + UserInfo.getUserInfo(this@AppBannerActivity).cell)
            startActivity(intent)
        } else if (StringUtil.isNotEmpty(banner.service_order_type)) {
            // The service type is copied into service and stored before the main or login screen
            // is opened with goServer set.
            banner.service = banner.service_order_type
            Banner.saveBannerAdvan(this@AppBannerActivity, banner)
            val userLogin = UserLogin.getUserLogin(this@AppBannerActivity)
            // Both a non-empty token and the login flag are required; otherwise the user is sent
            // to login with the same goServer extra.
            if (StringUtil.isNotEmpty(userLogin.token) && userLogin.isLogin) {
                startActivity(Intent(this@AppBannerActivity, MainActivityKT::class.java).putExtra("goServer", true))
            } else {
                ToastUtil.showToast(this@AppBannerActivity, "您暂未登录，请登录！")
                startActivity(Intent(this, LoginActivityKT::class.java).putExtra("goServer", true))
            }
        }

        if (waitFinished) {
            handler.removeMessages(90)
            if (clearBannerCache) {
                File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").delete()
            }
            finish()
        }
    }

    private fun getRemainingTime(): Long {
        // Negative once the window has passed.
        return endTime - System.currentTimeMillis()
    }

    // Message 90 is the delayed jump to the main screen once the banner time is up
    private inner class MainHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                90 -> {
                    // The stale picture is removed here as well, since this path finishes without
                    // going through goMainWhenReady.
                    if (clearBannerCache)
                        File(StorageUtil.PICTURE_DIR + "APPBANER.jpg").delete()
                    startActivity(Intent(this@AppBannerActivity,MainActivityKT::class.java))
                    finish()
                }
            }
        }
    }

}
