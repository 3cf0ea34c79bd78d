/*
 * An "about us" screen that shows the app version and sends taps on its rows to other screens: the
 * company intro, the user agreement in a web screen, feedback, or logout. The activity itself is
 * the click listener for every row, the logout view and the title bar. onClick therefore picks the
 * action by view id. The layout has to be set before setupViews runs, because the views are looked
 * up from it.
 */
package com.elrevex.enterprisehouse100.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.EnterpriseApplication
import com.elrevex.enterprisehouse100.util.AnalyticsUtil
import com.elrevex.enterprisehouse100.util.AppUtil
import com.elrevex.enterprisehouse100.util.PreferenceStore
import com.elrevex.enterprisehouse100.view.TextBorderView
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 关于我们
 */
class AboutUsActivityKT: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setupViews()

    }

    private fun setupViews() {
        // The activity is passed as the title bar's listener, so a tap on toolbar_iv_left comes to
        // onClick and finishes the screen.
        TitleBar(this).setTitle("关于我们", this)
        (findViewById(R.id.about_us_tv_version) as TextView).text = AppUtil.getVersionName(this)
        (findViewById(R.id.about_us_rl_about) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.about_us_rl_agreement) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.about_us_rl_feedback) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.about_us_tbv_logout) as TextBorderView).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()

            R.id.about_us_rl_about -> startActivity(Intent(this,
                    AboutUsTextActivityKT::class.java))

            // The web screen is configured only through extras: title shown, zoom allowed and set
            // to 130, title text. The URL is ApiUrls.HOST with "home/user_deal" appended directly,
            // so HOST must end with a path separator for the URL to be well formed.
            R.id.about_us_rl_agreement -> startActivity(Intent(this, MyWebActivity::class.java)
                    .putExtra("hasTitle", true)
                    .putExtra("canZoom", true)
                    .putExtra("zoom", 130)
                    .putExtra("title", "用戶协议")
                    .putExtra("url", "${ApiUrls.HOST}home/user_deal"))

            R.id.about_us_rl_feedback -> startActivity(Intent(this,
                    FeedbackActivityKT::class.java))

            // Logout order: sign the analytics profile off while the session still exists, clear
            // stored session data, drop the auth header so later requests go out unauthenticated,
            // then broadcast so other screens can react.
            R.id.about_us_tbv_logout -> {
                AnalyticsUtil.onProfileSignOff()
                PreferenceStore.clearUserSession(this, true)
                EnterpriseApplication.getInstance().removeAuthHeader()
                // The action is the concatenation "com.elrevex.enterprisehouse100.user.out.login";
                // receivers must register that exact joined string.
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.elrevex.enterprisehouse100.user.out"+".login"))
                // Only this screen is closed here; other screens learn of the logout from the
                // broadcast sent above.
                finish()
            }
        }
    }
}
