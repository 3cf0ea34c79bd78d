/*
 * Shows the user's account page. It wires a click handler on each row, shows either a login button
 * or the user's name, company, avatar and manager rows, and turns results from launched screens
 * into refreshes or network calls. Every login check casts context to MainActivityKT, so the
 * fragment must sit in that activity. userInfo is the shared state: refreshLoginState fills or
 * clears it, updateUserView renders it, and fetchUserInfo replaces it with the server copy. Scans
 * from CaptureActivity are parsed in onActivityResult into a join-company request, a welfare
 * exchange, a browser launch or a plain message.
 */
package com.elrevex.enterprisehouse100.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View

import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.AboutUsActivityKT
import com.elrevex.enterprisehouse100.activity.AccountAssociatedActivity
import com.elrevex.enterprisehouse100.activity.EnterpriseQRAcitivity
import com.elrevex.enterprisehouse100.activity.FirstRegisterActivity
import com.elrevex.enterprisehouse100.activity.FrequentlyUseActivity
import com.elrevex.enterprisehouse100.activity.InvoiceDetailActivity
import com.elrevex.enterprisehouse100.activity.LoginActivityKT
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.activity.MyProfileActivity
import com.elrevex.enterprisehouse100.activity.MyWalletActivity
import com.elrevex.enterprisehouse100.activity.MyWebActivity
import com.elrevex.enterprisehouse100.activity.SecuritySetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.user.UserCompany
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.dialog.CustomerServiceDialog
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.lib_zxing.activity.CaptureActivity
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragmentKT : BaseFragmentKT() {

    // Holds the raw text of the last scan. For web-page codes it is overwritten with only the
    // extracted code value, which applyJoinOrganization then sends as organization_code.
    private var scanResult: String? = null
    // Null means logged out. updateUserView reads it to choose between the default view and the
    // user's details.
    var userInfo: UserInfo? = null
    // Each tag is the class's simple name plus its own suffix, so the user-info, join and
    // welfare-exchange requests each carry a distinct label.
    private val userInfoTag = this::class.java.simpleName + "_get_user_info"
    private val applyJoinTag = this::class.java.simpleName + "_apply_join"
    private val welfareExchangeTag = this::class.java.simpleName + "_welfare_exchange"

    // Builds a new fragment that carries the given arguments. It is an instance method, so a
    // caller needs an existing instance to call it.
    fun newInstance(args: Bundle): BaseFragmentKT = MineFragmentKT().apply {
        arguments = args
    }

    override val layoutId: Int
        get() = R.layout.fragment_mine

    // Registers this fragment as the click handler for every row. It then sets the login-dependent
    // visibility before rendering, because updateUserView reads the userInfo that
    // refreshLoginState fills.
    override fun initViews() {
        // 个人资料
        mine_fragment_rl_mine.setOnClickListener(this)
        // 我的二维码
        mine_qr_image.setOnClickListener(this)
        // 登录
        mine_fragment_tbv_login.setOnClickListener(this)
        // 我的钱包
        mine_fragment_rl_burse.setOnClickListener(this)
        // 常用信息
        mine_fragment_rl_commonly.setOnClickListener(this)
        // 我的权限
        mine_fragment_rl_permission.setOnClickListener(this)
        // 安全设置
        mine_fragment_rl_security.setOnClickListener(this)
        // 我的福利。
        mine_fragment_rl_welfare.setOnClickListener(this)
        // 关联帐号
        mine_fragment_rl_binding.setOnClickListener(this)
        // 发票
        mine_fragment_rl_invoice.setOnClickListener(this)
        // 扫一扫：加入企业或兑换福利
        mine_fragment_rl_qr.setOnClickListener(this)
        // 联系客服
        mine_fragment_rl_server.setOnClickListener(this)
        // 关于我们
        mine_fragment_rl_about.setOnClickListener(this)

        // 刷新登录状态
        refreshLoginState()
        // 更新用户的view
        updateUserView()
    }


    // The login button always opens the login screen. Every other row first needs a logged-in
    // user; otherwise it opens the login screen too.
    override fun onClick(v: View) {
        if (v.id == R.id.mine_fragment_tbv_login) {
            startActivity(Intent(context, LoginActivityKT::class.java))
            return
        }

        val isLogin = (context as MainActivityKT).isLoggedIn()
        if (!isLogin) {
            startActivity(Intent(context, LoginActivityKT::class.java))
            return
        }

        when (v.id) {
            R.id.mine_fragment_rl_mine -> {
                startActivity(Intent(context, MyProfileActivity::class.java))
            }
            R.id.mine_qr_image -> {
                // The enterprise QR page opens only when the stored user has an organization code.
                // Without one, a "not joined" message dialog shows instead.
                if (StringUtil.isEmpty(UserInfo.getUserInfo(context).organization_code)) {
                    DialogUtil.showMessageDialog(context, "您暂未加入企业")
                    return
                }
                startActivity(Intent(context, EnterpriseQRAcitivity::class.java))
            }
            R.id.mine_fragment_rl_burse -> {
                startActivity(Intent(context, MyWalletActivity::class.java))
            }
            R.id.mine_fragment_rl_commonly -> {
                startActivity(Intent(context, FrequentlyUseActivity::class.java))
            }
            R.id.mine_fragment_rl_permission -> {
                // The URL is the API host plus front/rules, with the stored user's cell appended
                // as the query value.
                startActivity(Intent(context, MyWebActivity::class.java)
                        .putExtra("hasTitle", true)
                        .putExtra("canZoom", true)
                        .putExtra("title", "我的权限")
                        .putExtra("url", ApiUrls.HOST + "front/rules?cell=" + UserInfo.getUserInfo(context).cell))

            }
            R.id.mine_fragment_rl_security -> {
                startActivity(Intent(context, SecuritySetActivity::class.java))
            }
            R.id.mine_fragment_rl_welfare -> {
                // Launched through the host activity with request code 400. onActivityResult
                // switches to tab 0 when that screen returns RESULT_OK.
                activity!!.startActivityForResult(Intent(activity, WelfareNewActivity::class.java), 400)
            }
            R.id.mine_fragment_rl_qr -> {
                // Request code 410 marks a scan, and onActivityResult parses its result_string
                // extra.
                activity!!.startActivityForResult(Intent(activity, CaptureActivity::class.java), 410)
            }
            R.id.mine_fragment_rl_binding -> {
                startActivity(Intent(context, AccountAssociatedActivity::class.java))
            }
            R.id.mine_fragment_rl_invoice -> {
                startActivity(Intent(context, InvoiceDetailActivity::class.java))
            }
            R.id.mine_fragment_rl_server -> {
                CustomerServiceDialog(activity).show()
            }
            R.id.mine_fragment_rl_about -> {
                startActivity(Intent(context, AboutUsActivityKT::class.java))
            }
        }
    }

    /**
     * 刷新登录状态
     */
    private fun refreshLoginState() {
        // When logged in, it caches the stored user and shows the profile row and avatar. When
        // logged out, it clears userInfo, hides the profile row, manager label and avatar, and
        // shows the login button.
        val isLogin = (context as MainActivityKT).isLoggedIn()
        if (isLogin) {
            userInfo = UserInfo.getUserInfo(context)
            mine_fragment_tbv_login.visibility = View.GONE
            mine_fragment_rl_mine.visibility = View.VISIBLE
            mine_fragment_iv_head.visibility = View.VISIBLE
        } else {
            userInfo = null
            mine_fragment_rl_mine.visibility = View.GONE
            mine_fragment_tbv_login.visibility = View.VISIBLE
            mine_fragment_tbv_manage.visibility = View.GONE
            mine_fragment_iv_head.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        showFirstRegisterIfNeeded()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        showFirstRegisterIfNeeded()
    }

    // Opens the first-register screen only when three things hold: the user is logged in, the
    // host's current tab is index 3, and the host's isNewUserPending flag is set. Clearing the
    // flag afterwards stops onResume and onHiddenChanged from opening it again.
    private fun showFirstRegisterIfNeeded() {
        if (!(context as MainActivityKT).isLoggedIn()){
            return
        }

        if ((context as MainActivityKT).currentIndex != 3){
            return
        }

        if (!(context as MainActivityKT).isNewUserPending){
            return
        }

        startActivity(Intent(context, FirstRegisterActivity::class.java))

        (context as MainActivityKT).isNewUserPending = false

    }

    /**
     * 更新用户内容
     */
    fun updateUserView() {
        // With no user, the wallet row is hidden and the default avatar shown. The name and
        // company text are left as they were.
        if (userInfo == null) {
            mine_fragment_rl_burse.visibility = View.GONE
            // 设置头像默认值
            mine_fragment_iv_head.setImageResource(R.mipmap.mine_icon_head_default)
        } else {
            val user: UserInfo = this.userInfo!!
            // The display name falls back to the cell number when name is empty.
            if (StringUtil.isNotEmpty(user.name)) {
                // 1，name显示name
                mine_fragment_tv_name.text = user.name
            } else {
                //2，name为空显示电话
                mine_fragment_tv_name.text = user.cell
            }
            // 显示企业名称
            val userCompany = UserCompany.getUserCompany(context).name
            val companyView = mine_fragment_tv_company
            // The stored company name wins only when it and the user's organization are both
            // non-empty and differ. Otherwise the organization is shown, or empty text if it is
            // empty too. For example, company "A" with organization "B" shows "A", and an empty
            // company with organization "B" shows "B".
            if (StringUtil.isNotEmpty(userCompany) && StringUtil.isNotEmpty(user.organization) && userCompany != user.organization) {
                companyView.text = userCompany
            } else if (StringUtil.isNotEmpty(user.organization)) {
                companyView.text = user.organization
            } else {
                companyView.text = ""
            }

            if (StringUtil.isNotEmpty(user.avatar)) {
                ImageLoader.getInstance().displayImage(user.avatar, mine_fragment_iv_head)
            } else {
                // 设置头像默认值
                mine_fragment_iv_head.setImageResource(R.mipmap.mine_icon_head_default)
            }

            //管理员
            if (user.is_manger) {
                // The manager label and the wallet row go together: both show only for managers.
                mine_fragment_tbv_manage.visibility = View.VISIBLE
                mine_fragment_rl_burse.visibility = View.VISIBLE
            } else {
                mine_fragment_tbv_manage.visibility = View.GONE
                mine_fragment_rl_burse.visibility = View.GONE
            }
        }
    }

    // Only RESULT_OK results act, and scan results also need non-null data. Branches are tested in
    // order and only the first match runs.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // 福利页返回
            requestCode == 400 && resultCode == Activity.RESULT_OK -> {
                (context as MainActivityKT).selectTab(0)
            }
            requestCode == 3000 && resultCode == Activity.RESULT_OK -> {
                // For code 3000, the user is re-rendered from the cached userInfo first and then
                // refreshed from the server.
                val loggedIn = (context as MainActivityKT).isLoggedIn()
                if (loggedIn) {
                    //更新UI
                    updateUserView()
                    fetchUserInfo()
                }
            }
            (requestCode == 2000 || requestCode == 5000 || requestCode == 6000)
                    && resultCode == Activity.RESULT_OK -> {
                // For codes 2000, 5000 and 6000, the login state is re-read first, so userInfo
                // reflects a login or logout before rendering.
                refreshLoginState()
                //更新UI
                updateUserView()
                val loggedIn = (context as MainActivityKT).isLoggedIn()
                if (loggedIn) {
                    fetchUserInfo()
                }
            }
            //扫码结果
            requestCode == 410 && resultCode == Activity.RESULT_OK && data != null -> {
                scanResult = data.getStringExtra("result_string")
                // Empty scan text ends handling with a toast and nothing else runs.
                if (StringUtil.isEmpty(scanResult)) {
                    ToastUtil.showToast(context, "获取扫描内容失败")
                    return
                }

                val code:String = scanResult!!

                //兼容h5页面二维码
                if (code.startsWith("http") && code.contains("code=")) {
                    // Takes the value after the first "code=" up to the next '&', or to the end if
                    // no '&' follows. For a scan starting with http and ending in
                    // "?code=AB12&t=1", the +5 skips "code=" and the value is "AB12".
                    val startIndex = code.indexOf("code=")
                    var endIndex = code.indexOf("&", startIndex)
                    if (endIndex < 0) {
                        endIndex = code.length
                    }
                    scanResult = code.substring(startIndex + 5, endIndex)
                    // 加入企业请求
                    applyJoinOrganization()
                }

                //福利商家二维码
                else if (code.contains("mod=") && code.contains("no=")) {
                    // Splits a merchant code of the form "mod=<mod>:...no=<no>". The mod value
                    // runs up to the first ':' after "mod=", and no runs to the end. For
                    // "mod=ab:no=12", mod is "ab" and no is "12". If no ':' follows "mod=", the
                    // text is shown as a plain message.
                    val modStart = code.indexOf("mod=") + 4
                    val modEnd = code.indexOf(":", modStart)
                    if (modEnd < 0) {
                        DialogUtil.showMessageDialog(context, scanResult)
                        return
                    }
                    val mod = code.substring(modStart, modEnd)
                    // no starts after the first "no=" found anywhere in the text and runs to its
                    // end.
                    val no = code.substring(code.indexOf("no=") + 3, code.length)
                    exchangeWelfare(mod, no)
                }
                //第三方二维码
                else {
                    // Any other scan starting with http is opened with an ACTION_VIEW intent.
                    // Anything else is shown as a message.
                    if (code.startsWith("http")) {
                        startActivity(Intent().setAction("android.intent.action.VIEW").setData(Uri.parse(scanResult)))
                    } else {
                        DialogUtil.showMessageDialog(context, scanResult)
                    }
                }
            }
        }
    }

    /**
     * 获取用户信息
     */
    private fun fetchUserInfo() {
        // On success the body's data replaces userInfo, is saved with saveUserInfo, and is
        // rendered again.
        HttpRequests.get(ApiUrls.USER_CENTER)
                .tag(userInfoTag)
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(context) {
                    override fun onSuccess(response: HttpResponse<ResultResponse<UserInfo>>?) {
                        userInfo = response!!.body().data
                        UserInfo.saveUserInfo(context, userInfo)
                        updateUserView()
                    }

                    override fun onError(response: HttpResponse<ResultResponse<UserInfo>>?) {
                        // On failure only a toast with the exception message shows, and the cached
                        // userInfo is kept.
                        ToastUtil.showToast(context, response!!.exception.message)
                    }
                })
    }

    /**
     * 申请加入企业
     */
    private fun applyJoinOrganization() {
        // Posts the scanned code as organization_code. On success it sends the login-success
        // action through LocalBroadcastManager and shows a confirmation.
        HttpRequests.post(ApiUrls.JOIN_ORGANIZE)
                .tag(applyJoinTag)
                .params("organization_code", scanResult)
                .execute(object : JsonCallback<ResultResponse<Void>>(context) {
                    override fun onSuccess(response: HttpResponse<ResultResponse<Void>>?) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.elrevex.enterprisehouse100.user.login.success"))
                        DialogUtil.showMessageDialog(context, "申请加入企业成功")
                    }

                    override fun onError(response: HttpResponse<ResultResponse<Void>>?) {
                        // The failure dialog offers close or retry. Retry starts the scanner from
                        // the fragment itself with code 410, while the scan row starts it from the
                        // host activity.
                        DialogUtil.showTwoButtonDialog(context, response!!.exception.message,
                                "关闭", "重试",
                                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                                DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                    startActivityForResult(Intent(context, CaptureActivity::class.java), 410)
                                })
                    }
                })
    }

    // Sends mod and no as parameters. On success the returned text is shown in a one-button
    // dialog. Its button opens the welfare screen with request code 400, so a RESULT_OK return
    // from it switches to tab 0.
    private fun exchangeWelfare(mod: String, no: String) {
        HttpRequests.get(ApiUrls.COUPON_EXCHANGE)
                .tag(welfareExchangeTag)
                .params("mod", mod)
                .params("no", no)
                .execute(object : JsonCallback<ResultResponse<String>>(context, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<String>>) {
                        DialogUtil.showOneButtonDialog(context, false, false, -1, "", response.body().data,
                                "我知道了", DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            activity!!.startActivityForResult(Intent(activity, WelfareNewActivity::class.java), 400)
                        })
                    }

                    override fun onError(response: HttpResponse<ResultResponse<String>>) {
                        // On failure only the exception message is shown; nothing else changes.
                        DialogUtil.showMessageDialog(context, response.exception.message)
                    }
                })
    }
}
