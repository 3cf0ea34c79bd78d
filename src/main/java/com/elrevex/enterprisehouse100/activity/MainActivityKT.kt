/*
 * Shows a four-tab bottom bar whose tabs each create one fragment on first selection, then switch
 * between fragments in one shared container by hiding and showing them instead of replacing them.
 * A local broadcast receiver is registered in onCreate and unregistered in onDestroy. It turns app
 * events into one of three things: a push-id upload, an approval red dot plus a forwarded push, or
 * a synthetic onActivityResult call that is then relayed to every attached fragment. Back must be
 * pressed twice within two seconds to exit, tracked by exitPending and a delayed handler message.
 * Login state gates the push-id upload and the unfinished-order check.
 */
package com.elrevex.enterprisehouse100.activity

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.user.UserLogin
import com.elrevex.enterprisehouse100.fragment.ServiceFragmentKT
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest
import com.elrevex.enterprisehouse100.http.okgo.util.JsonUtil
import com.elrevex.enterprisehouse100.util.AnalyticsUtil
import com.elrevex.enterprisehouse100.util.PreferenceStore
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil

class MainActivityKT : com.elrevex.enterprisehouse100.activity.BaseActivity() {

    /**
     * Indexed by tab position 0..3. The order must match the rl_tab_/iv_tab_/tv_tab_ view ids,
     * because selectTab pairs selectedIcons[index] and unselectedIcons[i] with those views.
     */
    private val selectedIcons = intArrayOf(R.mipmap.main_icon_server_blue, R.mipmap.main_icon_order_blue, R.mipmap.main_icon_approval_blue, R.mipmap.main_icon_mine_blue)

    private val unselectedIcons = intArrayOf(R.mipmap.main_icon_server_gray, R.mipmap.main_icon_order_gray, R.mipmap.main_icon_approval_gray, R.mipmap.main_icon_mine_gray)

    /**
     * This array and the next three have fixed size 4, and every loop here runs 0..3, so adding a
     * tab means changing all of them together.
     */
    private val tabTitles = arrayOfNulls<android.widget.TextView>(4)

    private val tabIcons = arrayOfNulls<android.widget.ImageView>(4)

    private val tabLayouts = arrayOfNulls<android.view.View>(4)

    /**
     * Stays null until a tab is first selected, then is reused so each fragment keeps its state
     * across tab switches.
     */
    private val fragments = arrayOfNulls<Fragment>(4)

    /**
     * A value of -1 means no fragment has been added yet, which makes selectTab take its add-only
     * branch.
     */
    var currentIndex = -1
        private set

    /**
     * Handles only the actions added in setupBroadcastReceiver. The profile, company, logout and
     * login events are replayed as onActivityResult with codes 2000 to 6000, RESULT_OK and an
     * empty Intent, so fragments can react through their normal result handling.
     */
    private val receiver = object : android.content.BroadcastReceiver() {

        override fun onReceive(context: android.content.Context, intent: android.content.Intent) {
            val ACTION = intent.action

            if ("com.elrevex.enterprisehouse100.approval.new.message" == ACTION) {
                val json = intent.getStringExtra("json")

                if (StringUtil.isNotEmpty(json)) {
                    // If the JSON does not parse into an ApprovalPush and null comes back, the
                    // broadcast is ignored.
                    val push = JsonUtil.fromJson(json, com.elrevex.enterprisehouse100.approval.ApprovalPush::class.java)

                    if (push != null) {
                        setApprovalRedDotVisible(true)
                        // Index 2 is the approval tab. The push is forwarded only if that fragment
                        // has already been created; otherwise only the red dot changes.
                        val fragment = fragments[2]

                        if (fragment is com.elrevex.enterprisehouse100.fragment.ApprovalFragmentKT) {
                            fragment.addPush(push)
                        }
                    }
                }
            } else if ("com.elrevex.enterprisehouse100.approval.new.regid" == ACTION) {
                registerJPushRegId()
            } else if ("com.elrevex.enterprisehouse100.update.user.info" == ACTION) {
                onActivityResult(2000, Activity.RESULT_OK, android.content.Intent())
            } else if ("com.elrevex.enterprisehouse100.update.company.info" == ACTION) {
                onActivityResult(3000, Activity.RESULT_OK, android.content.Intent())
            } else if ("com.elrevex.enterprisehouse100.create.new.company" == ACTION) {
                onActivityResult(4000, Activity.RESULT_OK, android.content.Intent())
            } else if ("com.elrevex.enterprisehouse100.user.out.login" == ACTION) {
                onActivityResult(5000, Activity.RESULT_OK, android.content.Intent())
            } else if ("com.elrevex.enterprisehouse100.user.login.success" == ACTION) {
                // The push id is uploaded again here because registerJPushRegId does nothing while
                // logged out.
                registerJPushRegId()

                onActivityResult(6000, Activity.RESULT_OK, android.content.Intent())
            }
        }
    }

    var isNewUser = false

    var isNewUserPending = false

    /**
     * Message 999 is posted by onBackPressed with a 2000 ms delay, and its arrival closes the
     * double-press window.
     */
    private val handler = object : android.os.Handler() {
        override fun handleMessage(msg: android.os.Message) {
            when (msg.what) {
                // 退出确认超时
                999 -> exitPending = false
            }
        }
    }

    /**
     * This is true while a second back press would exit the app.
     */
    private var exitPending = false

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Reset so that the first selectTab(0) below adds fragment 0 instead of trying to hide a
        // previous one.
        currentIndex = -1
        setupBroadcastReceiver()
        initTabs()
        selectTab(0)
        registerJPushRegId()

        if (isLoggedIn()) {
            com.elrevex.enterprisehouse100.car.activity.UnCompleteOrderChecker.checkUnCompleteOrder(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver)
    }

    private fun setupBroadcastReceiver() {
        com.elrevex.enterprisehouse100.util.AnalyticsUtil.setDebugMode(false)

        val filter = android.content.IntentFilter()
        filter.addAction("com.elrevex.enterprisehouse100.approval.new.regid")
        filter.addAction("com.elrevex.enterprisehouse100.approval.new.message")
        filter.addAction("com.elrevex.enterprisehouse100.update.user.info")
        filter.addAction("com.elrevex.enterprisehouse100.update.company.info")
        filter.addAction("com.elrevex.enterprisehouse100.create.new.company")
        filter.addAction("com.elrevex.enterprisehouse100.user.out.login")
        filter.addAction("com.elrevex.enterprisehouse100.user.login.success")

        // Registered with LocalBroadcastManager, so only broadcasts sent through that same manager
        // reach it. onDestroy unregisters it.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, filter)
    }

    private fun initTabs() {
        for (index in 0..3) {
            // Views are looked up by resource name. For index 2 these are rl_tab_2, iv_tab_2 and
            // tv_tab_2. The casts throw if a view has a different type.
            tabLayouts[index] = findViewById(resources.getIdentifier("rl_tab_" + index, "id", packageName))
            tabIcons[index] = findViewById(resources.getIdentifier("iv_tab_" + index, "id", packageName)) as android.widget.ImageView
            tabTitles[index] = findViewById(resources.getIdentifier("tv_tab_" + index, "id", packageName)) as android.widget.TextView
            // The activity is the click listener, and onClick maps each container id back to its
            // index.
            tabLayouts[index]!!.setOnClickListener(this)
        }
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.rl_tab_0 -> selectTab(0)
            R.id.rl_tab_1 -> selectTab(1)
            R.id.rl_tab_2 -> selectTab(2)
            R.id.rl_tab_3 -> selectTab(3)
        }
    }

    /**
     * Selecting the tab that is already current does nothing. Otherwise every tab is painted gray,
     * then the chosen one is painted blue.
     */
    fun selectTab(index: Int) {
        if (currentIndex != index) {
            for (i in 0..3) {
                tabTitles[i]!!.setTextColor(ContextCompat.getColor(this, R.color.text_main_dark_gray))
                tabIcons[i]!!.setImageResource(unselectedIcons[i])
            }
            tabTitles[index]!!.setTextColor(ContextCompat.getColor(this, R.color.text_blue))
            tabIcons[index]!!.setImageResource(selectedIcons[index])

            // Each new fragment gets "tag" and "index" arguments through newInstance, which is
            // called on a throwaway instance.
            if (fragments.get(index) == null) {
                val bundle = android.os.Bundle()

                when (index) {
                    0 -> {
                        bundle.putString("tag", "ServiceFragmentKT")
                        bundle.putInt("index", 0)
                        fragments[index] = (com.elrevex.enterprisehouse100.fragment.ServiceFragmentKT()).newInstance(bundle)
                    }

                    1 -> {
                        bundle.putString("tag", "OrderFragmentKT")
                        bundle.putInt("index", 1)
                        fragments[index] = (com.elrevex.enterprisehouse100.fragment.OrderFragmentKT()).newInstance(bundle)
                    }

                    2 ->  {
                        bundle.putString("tag", "ApprovalFragmentKT")
                        bundle.putInt("index", 2)

                        fragments[index] = (com.elrevex.enterprisehouse100.fragment.ApprovalFragmentKT()).newInstance(bundle)
                    }

                    3 ->  {
                        bundle.putString("tag", "MineFragmentKT")
                        bundle.putInt("index", 3)

                        fragments[index] = (com.elrevex.enterprisehouse100.fragment.MineFragmentKT()).newInstance(bundle)
                    }
                }
            }

            // There are three cases: the first selection only adds; an already added fragment is
            // shown while the current one is hidden; a new fragment is added while the current one
            // is hidden. For example, starting on 0, tapping 2 hides 0 and adds 2, then tapping 0
            // hides 2 and shows 0.
            if (currentIndex == -1) {
                supportFragmentManager.beginTransaction().add(R.id.fl_container, fragments.get(index)!!).commitAllowingStateLoss()
            } else if (fragments.get(index)!!.isAdded) {
                supportFragmentManager.beginTransaction().hide(fragments.get(currentIndex)!!).show(fragments.get(index)!!).commitAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction().hide(fragments.get(currentIndex)!!).add(R.id.fl_container, fragments.get(index)!!).commitAllowingStateLoss()
            }

            // Updated only after the transaction, so the hide calls above still target the
            // previous tab.
            currentIndex = index
        }
    }

    /**
     * The first press sets exitPending, shows a toast and schedules message 999. A second press
     * before that message arrives exits.
     */
    override fun onBackPressed() {
        if (!exitPending) {
            exitPending = true
            ToastUtil.showToast(this, "再按一次退出示例应用")
            handler.sendEmptyMessageDelayed(999, 2000)
        } else {
            exitApp()
        }
    }

    /**
     * Clears the stored user session, notifies analytics, then closes everything through
     * ActivityStack.
     */
    private fun exitApp() {
        PreferenceStore.clearUserSession(this, false)
        AnalyticsUtil.onKillProcess(this)
        ActivityStack.getInstance().exitApp()
    }

    /**
     * Called by the framework and by the receiver with codes 2000 to 6000. After super, the result
     * is passed again to every fragment the manager holds, so each fragment must ignore request
     * codes it does not own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        // A fragment's own request comes back encoded; super hands it to that fragment decoded.
        super.onActivityResult(requestCode, resultCode, data)
        // 将结果分发给所有Fragment
        val fragmentManager = supportFragmentManager
        // This local variable shadows the tab array and lists whatever fragments the manager
        // currently holds.
        val fragments = fragmentManager.fragments

        if (fragments != null) {
            for (fragment in fragments) {
                fragment?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Runs only when logged in. It uses the id saved in preferences and falls back to the SDK's
     * current registration id when that is empty. It posts the id as appinstance[app_identifier],
     * and both callbacks are empty, so the outcome is ignored.
     */
    private fun registerJPushRegId() {
        if (isLoggedIn()) {
            var JPush_RegId = PreferenceStore.getStringPreference(this, "EnterPrise_JPush_RegId", "JPush_RegId", "")

            if (StringUtil.isEmpty(JPush_RegId)) {
                JPush_RegId = JPushInterface.getRegistrationID(this)
            }

            val request = HttpRequests.post(ApiUrls.APP_INSTANCES).params("appinstance[app_identifier]", JPush_RegId) as PostRequest<ResultResponse<Void>>

            request.execute(object : JsonCallback<ResultResponse<Void>>(this) {
                override fun onSuccess(response: HttpResponse<ResultResponse<Void>>) {}

                override fun onError(response: HttpResponse<ResultResponse<Void>>) {}
            })
        }
    }

    /**
     * Requires both a non-empty token and the isLogin flag.
     */
    fun isLoggedIn(): Boolean {
        val userLogin = UserLogin.getUserLogin(this)
        return StringUtil.isNotEmpty(userLogin.token) && userLogin.isLogin
    }

    /**
     * Shows or hides the red dot on the approval tab. The receiver calls this with true when a
     * push arrives.
     */
    fun setApprovalRedDotVisible(visible: Boolean) {
        if (visible) {
            (findViewById(R.id.main_tv_tab_2_red) as android.widget.TextView).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.main_tv_tab_2_red) as android.widget.TextView).visibility = View.GONE
        }
    }

    /**
     * Runs when an existing instance receives a new intent. A missing new_user or goServer extra
     * counts as false, so an earlier true value is cleared.
     */
    override fun onNewIntent(intent: android.content.Intent?) {
        super.onNewIntent(intent)

        intent?.let {
            isNewUser = intent.getBooleanExtra("new_user", false)

            isNewUserPending = isNewUser

            // This flag lives in the companion object, so it is shared across instances and stays
            // set after this activity is gone.
            MainActivityKT.hasNewMessage = isNewUser

            ServiceFragmentKT.setGoServer(intent.getBooleanExtra("goServer", false))
        }
    }

    /**
     * hasNewMessage is written both by onNewIntent and through setHasNewMessage, and is read
     * through hasNewMessage().
     */
    companion object {

        private var hasNewMessage = false

        fun setHasNewMessage(newMessage: Boolean) {
            hasNewMessage = newMessage
        }

        fun hasNewMessage(): Boolean {
            return hasNewMessage
        }
    }
}
