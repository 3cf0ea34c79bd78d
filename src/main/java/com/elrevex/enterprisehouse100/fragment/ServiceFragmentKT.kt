/*
 * Shows the company's booking services as a grid and routes each tap to its module's start screen,
 * gating every action on the login state read from MainActivityKT. refreshServices rebuilds
 * serviceItems and the toolbar title. It runs from initViews, and again when onActivityResult
 * receives a RESULT_OK for one of the user, company, login or logout request codes. Tapping the
 * title opens a popup of the stored company list; choosing another entry posts a switch request,
 * saves the reply and broadcasts it. The companion flag goServer, set from outside, makes the next
 * onResume open the service named by the saved banner.
 */
package com.elrevex.enterprisehouse100.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.LoginActivityKT
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.adapter.ServiceGridAdapter
import com.elrevex.enterprisehouse100.adapter.ServicePopViewAdapter
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.Banner
import com.elrevex.enterprisehouse100.bean.ForbiddenResult
import com.elrevex.enterprisehouse100.bean.ServiceItem
import com.elrevex.enterprisehouse100.bean.user.UserCompany
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.bus.activity.BusBookActivity
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity
import com.elrevex.enterprisehouse100.common.popup.SimplePopup
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.json.JsonUtils
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.jd.activity.JDActivity
import com.elrevex.enterprisehouse100.message.MessageActivity
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity
import com.elrevex.enterprisehouse100.train.activity.TrainBookActivity
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.MyGridView
import com.elrevex.enterprisehouse100.view.ToolbarLayout

/**
 * 服务：the booking services of the current company in a grid, each opening its module's first
 * screen; the title is the current company (tap it to switch between the user's companies) and
 * the right icon opens the message centre. Logged out, every service is shown disabled and a tap
 * asks for login. A banner tapped on the start screen (AppBannerActivity saves it, MainActivityKT
 * passes "goServer") opens its service here.
 */
class ServiceFragmentKT : BaseFragmentKT() {

    /**
     * Tag given to the switch-company request, built from the runtime class name.
     */
    private val switchCompanyTag = this.javaClass.simpleName + "_switch_company"
    /**
     * Backing list passed to gridAdapter. It is cleared and refilled in place, never replaced.
     */
    private val serviceItems = ArrayList<ServiceItem>()
    private var gridAdapter: ServiceGridAdapter? = null
    private var toolbar: ToolbarLayout? = null
    /**
     * Created on the first title tap that finds at least two companies, then reused on later taps.
     */
    private var companyPopup: SimplePopup? = null
    private val companies = ArrayList<UserCompany>()

    /**
     * This is a member function, so a caller needs an instance to call it. It returns a new
     * fragment carrying the given bundle as its arguments.
     */
    fun newInstance(args: Bundle): BaseFragmentKT {
        val fragment = ServiceFragmentKT()
        fragment.arguments = args
        return fragment
    }

    override val layoutId: Int
        get() = R.layout.fragment_service

    override fun initViews() {
        toolbar = ToolbarLayout(context, getRootView())
        // The left view is hidden, so only the title and the right icon react to taps.
        toolbar!!.leftView.visibility = View.GONE
        toolbar!!.rightIcon.setImageResource(R.mipmap.message_icon_type_notice)
        toolbar!!.rightIcon.visibility = View.VISIBLE
        toolbar!!.rightIcon.setOnClickListener(this)
        toolbar!!.titleView.setOnClickListener(this)

        gridAdapter = ServiceGridAdapter(context, serviceItems)
        val gridView = requireView().findViewById<MyGridView>(R.id.service_fragment_gv)
        gridView.adapter = gridAdapter
        // The position indexes serviceItems directly, the same list the adapter was built with.
        gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            openService(serviceItems[position])
        }
        // Runs after gridAdapter exists, so the first fill reaches the grid.
        refreshServices()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before opening, so one banner request opens its service only once,
        // even if the fragment resumes again.
        if (goServer) {
            goServer = false
            // The saved banner may be null. Its service, or null, is looked up in the current
            // grid, and openService ignores a null item.
            openService(ServiceItem.getServiceItem(serviceItems, Banner.getBannerAdvan(context)?.service))
        }
    }

    override fun onClick(v: View) {
        // Both toolbar actions need a login. Logged out, any tap shows a toast and opens
        // LoginActivityKT instead.
        if (!(context as MainActivityKT).isLoggedIn()) {
            ToastUtil.showToast(context, "您暂未登录，请登录！")
            startActivity(Intent(context, LoginActivityKT::class.java))
            return
        }
        when (v.id) {
            R.id.toolbar_iv_right -> startActivity(Intent(context, MessageActivity::class.java))
            // Does nothing visible when fewer than two companies are stored.
            R.id.toolbar_tv_title -> showCompanies()
        }
    }

    /**
     * Title and grid for the login state: logged in, the company's services (none switched off
     * unless the server says so); logged out, the placeholder grid.
     */
    private fun refreshServices() {
        val loggedIn = (context as MainActivityKT).isLoggedIn()
        serviceItems.clear()
        serviceItems.addAll(if (loggedIn) ServiceItem.getForbiddenData(ForbiddenResult()) else ServiceItem.getDefaultData())
        // Before initViews, gridAdapter is null; the list is still refilled and the notify is
        // skipped.
        gridAdapter?.notifyDataSetChanged()

        // The title falls back in order: the stored company name, then the user's organization,
        // then a not-joined message; logged out, it is blank. For example, an empty company name
        // with the organization set shows the organization.
        val companyName = UserCompany.getUserCompany(context).name
        val organization = UserInfo.getUserInfo(context).organization
        toolbar?.setTitle(when {
            !loggedIn -> ""
            StringUtil.isNotEmpty(companyName) -> companyName
            StringUtil.isNotEmpty(organization) -> organization
            else -> "您还未加入企业哦"
        })
    }

    /**
     * Opens the first screen of a service; disabled and blank cells open nothing.
     */
    private fun openService(item: ServiceItem?) {
        // A null item or a blank-name cell returns before the login check, so tapping a
        // placeholder never sends a logged-out user to login.
        if (item == null || StringUtil.isEmpty(item.name)) {
            return
        }
        // The disabled check comes after this one, so a disabled cell still asks a logged-out user
        // to log in.
        if (!(context as MainActivityKT).isLoggedIn()) {
            ToastUtil.showToast(context, "您暂未登录，请登录！")
            startActivity(Intent(context, LoginActivityKT::class.java))
            return
        }
        if (item.disabled) {
            return
        }
        // The screen is chosen by the cell's display name, so any name not listed here maps to
        // null and opens nothing.
        val screen: Class<*>? = when (item.name) {
            "用车" -> CarHomeActivity::class.java
            "接送机" -> ReceptionActivity::class.java
            "火车票" -> TrainBookActivity::class.java
            "国内机票" -> PlaneBookActivity::class.java
            "国际机票" -> FlightHomeActivity::class.java
            "汽车票" -> BusBookActivity::class.java
            "酒店" -> HotelBookActivity::class.java
            "采购" -> JDActivity::class.java
            "快递" -> ExpressActivity::class.java
            else -> null
        }
        if (screen != null) {
            startActivity(Intent(context, screen))
        }
    }

    /**
     * The user's companies (the list EnterpriseCheckActivity keeps), the current one first and
     * ticked; choosing another switches to it.
     */
    private fun showCompanies() {
        companies.clear()
        // All_Company holds the whole company list as JSON. It is parsed afresh on every tap, so a
        // list saved by switchCompany appears next time.
        val stored = JsonUtils.fromJson(UserCompany.getUserCompany(context).All_Company, Array<UserCompany>::class.java)
        if (stored != null) {
            companies.addAll(stored)
        }
        // With zero or one company there is nothing to switch to, so no popup opens.
        if (companies.size < 2) {
            return
        }
        if (companyPopup == null) {
            companyPopup = SimplePopup.Builder(activity)
                    .setContentView(R.layout.pop_service_company)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusable(true)
                    .setOnViewReadyListener(object : SimplePopup.OnViewReadyListener {
                        override fun onViewReady(contentView: View, layoutId: Int) {
                            val listView = contentView.findViewById<ListView>(R.id.service_pop_lv)
                            listView.adapter = ServicePopViewAdapter(context, companies)
                            listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                                companyPopup?.dismiss()
                                // Row 0 is taken as the current company, so tapping it only closes
                                // the popup.
                                if (position > 0) {
                                    switchCompany(companies[position].id)
                                }
                            }
                        }
                    })
                    .create()
        }
        // The popup drops down below the toolbar's root view.
        companyPopup!!.showAsDropDown(toolbar!!.rootView)
    }

    private fun switchCompany(organizationId: Int) {
        // Posts the chosen organization id with a progress message. Nothing stored changes until
        // the reply arrives.
        HttpRequests.post(ApiUrls.SWITCH_ORGANIZATION)
                .tag(switchCompanyTag)
                .params("organization_id", organizationId)
                .execute(object : JsonCallback<ResultResponse<List<UserCompany>>>(context, "切换企业中...") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<List<UserCompany>>>) {
                        val data = response.body().data
                        // The first returned company becomes the current one and the whole reply
                        // becomes the stored list, so the reply's order decides the current
                        // company. An empty or null list leaves both as they were, but the
                        // broadcast below is still sent.
                        if (data != null && data.isNotEmpty()) {
                            UserCompany.saveUserCompany(context, data[0], JsonUtils.toJson(data))
                        }
                        // MainActivityKT turns this into request code 3000 for every tab.
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(Intent("com.elrevex.enterprisehouse100.update.company.info"))
                    }

                    override fun onError(response: HttpResponse<ResultResponse<List<UserCompany>>>) {
                        // Only a toast of the exception's message is shown; the stored company
                        // stays unchanged.
                        ToastUtil.showToast(context, response.exception.message)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 2000 user, 3000 company, 4000 new company, 5000 logout, 6000 login (see MainActivityKT)
        if (requestCode in intArrayOf(2000, 3000, 4000, 5000, 6000) && resultCode == Activity.RESULT_OK) {
            refreshServices()
        }
    }

    /**
     * goServer lives in the companion, so it is shared by all instances and outlasts a recreated
     * fragment for as long as the process lives.
     */
    companion object {
        private var goServer = false

        fun setGoServer(go: Boolean) {
            goServer = go
        }
    }
}
