/*
 * Shows the user's approvals with three status tabs (started by me, waiting, processed) and a row
 * of type tabs that filter the loaded list by approval name. initViews wires the views and, for a
 * logged-in user, calls onRefresh, which reloads pushes saved in PreferenceStore and requests the
 * list for the current status tab. The response fills approvals, filterApprovals copies the
 * matching entries into filteredApprovals, and updateEmptyState ends the load. The canRefresh flag
 * and tabIndex are shared by these steps to block overlapping loads and drop answers for a tab no
 * longer shown. Adding an approval goes from the add button through company checks,
 * ApprovalTypeDialog and a template request to openCreate.
 */
package com.elrevex.enterprisehouse100.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.LoginActivityKT
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.adapter.ApprovalAdapter
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.Approval
import com.elrevex.enterprisehouse100.approval.ApprovalCreateActivity
import com.elrevex.enterprisehouse100.approval.ApprovalDefault
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity
import com.elrevex.enterprisehouse100.approval.ApprovalPush
import com.elrevex.enterprisehouse100.approval.ApprovalTypeDialog
import com.elrevex.enterprisehouse100.bean.user.UserCompany
import com.elrevex.enterprisehouse100.dialog.DialogUtil
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.json.JsonUtils
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse
import com.elrevex.enterprisehouse100.util.PreferenceStore
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import java.io.Serializable

/**
 * 审批
 */
class ApprovalFragmentKT : BaseFragmentKT(), SwipeRefreshLayout.OnRefreshListener, ApprovalTypeDialog.OnTypeSelectListener {
    private var adapter: ApprovalAdapter? = null
    /**
     * Status tab in use, 0 to 2; loadApprovalList maps it to the request path, and responses are
     * checked against it before being applied.
     */
    private var tabIndex = 0
    private var requestType: String? = null
    /**
     * Index into typeNames for the type filter; 0 or any negative value shows every approval, and
     * selectTab sets -1 so a new status tab starts unfiltered.
     */
    private var filterType = 0
    private var typeDialog: ApprovalTypeDialog? = null
    /**
     * Position picked in ApprovalTypeDialog, kept until openCreate puts it into the intent as
     * "type".
     */
    private var selectedType = 0
    private val approvalListTag = this.javaClass.simpleName + "_get_approval_list"
    private val approvalDefaultTag = this.javaClass.simpleName + "_get_approval_default"
    private val normalIcons = intArrayOf(R.mipmap.approval_icon_type_approval_normal, R.mipmap.approval_icon_type_wait_normal, R.mipmap.approval_icon_type_complete_normal)
    private val selectedIcons = intArrayOf(R.mipmap.approval_icon_type_approval_select, R.mipmap.approval_icon_type_wait_select, R.mipmap.approval_icon_type_complete_select)
    private val tabViews = arrayOfNulls<View>(3)
    private val tabIcons = arrayOfNulls<ImageView>(3)
    private val tabTexts = arrayOfNulls<TextView>(3)
    /**
     * False while a list request is in flight, so onRefresh cannot start a second one;
     * updateEmptyState sets it back to true.
     */
    private var canRefresh = true
    /**
     * Full server list for the current status tab; filteredApprovals is the subset on screen and
     * is rebuilt from it by filterApprovals.
     */
    private val approvals = ArrayList<Approval>()
    private val filteredApprovals = ArrayList<Approval>()
    private val typeNames = listOf("全部", "用车", "接送机", "火车票", "国内机票", "国际机票", "汽车票", "酒店", "采购")
    /**
     * Pending push entries, saved to PreferenceStore as JSON after each change; a non-empty list
     * shows the red dot in MainActivityKT.
     */
    private var pushes: MutableList<ApprovalPush> = ArrayList()

    fun newInstance(args: Bundle): BaseFragmentKT {
        val fragment = ApprovalFragmentKT()
        fragment.arguments = args
        return fragment
    }

    override val layoutId: Int
        get() = R.layout.fragment_approval

    override fun initViews() {
        // The add button and the three status tabs all go to onClick, which checks login before
        // acting.
        requireView().findViewById<LinearLayout>(R.id.approval_fragment_ll_add).setOnClickListener(this)
        tabViews[0] = requireView().findViewById<LinearLayout>(R.id.approval_fragment_ll_approval)
        tabViews[1] = requireView().findViewById<LinearLayout>(R.id.approval_fragment_ll_wait)
        tabViews[2] = requireView().findViewById<LinearLayout>(R.id.approval_fragment_ll_complete)
        tabIcons[0] = requireView().findViewById<ImageView>(R.id.approval_fragment_iv_approval)
        tabIcons[1] = requireView().findViewById<ImageView>(R.id.approval_fragment_iv_wait)
        tabIcons[2] = requireView().findViewById<ImageView>(R.id.approval_fragment_iv_complete)
        tabTexts[0] = requireView().findViewById<TextView>(R.id.approval_fragment_tv_approval)
        tabTexts[1] = requireView().findViewById<TextView>(R.id.approval_fragment_tv_wait)
        tabTexts[2] = requireView().findViewById<TextView>(R.id.approval_fragment_tv_complete)
        for (i in tabTexts.indices) {
            tabViews[i]?.setOnClickListener(this)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.approval_fragment_srl_refresh)
                .setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue)
        requireView().findViewById<SwipeRefreshLayout>(R.id.approval_fragment_srl_refresh).setOnRefreshListener(this)
        adapter = ApprovalAdapter(context, filteredApprovals)
        requireView().findViewById<ListView>(R.id.approval_fragment_lv).setAdapter(adapter)
        // i is a position in filteredApprovals, the list given to the adapter, so the click opens
        // the approval as filtered. Its push is removed first, so the red dot updates before the
        // detail screen opens with request code 300.
        requireView().findViewById<ListView>(R.id.approval_fragment_lv).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
            removePush(filteredApprovals[i].id.toString() + "")
            activity!!.startActivityForResult(Intent(context, ApprovalDetailActivity::class.java).putExtra("id", filteredApprovals[i].id), 300)
        }

        initTabs()
        // Only a logged-in user gets the first load; otherwise the list stays empty until a
        // refresh or onActivityResult.
        if ((context as MainActivityKT).isLoggedIn()) {
            onRefresh()
        }
    }

    private fun initTabs() {
        val length = typeNames.size
        for (i in 0 until length) {
            val view = requireView().findViewById<TabLayout>(R.id.approval_tab_type)
            // Tabs are added in typeNames order, so a tab's position equals its index in typeNames
            // and in the name table of filterApprovals.
            val tab = view.newTab().setText(typeNames[i]).setTag(i)
            requireView().findViewById<TabLayout>(R.id.approval_tab_type).addTab(tab)
        }
        requireView().findViewById<TabLayout>(R.id.approval_tab_type).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                // Choosing a type only re-filters approvals already loaded; no request is made.
                filterApprovals(p0?.position)
            }
        })
    }

    override fun onRefresh() {
        // Reached from the swipe gesture, initViews, selectTab and activity results; a pull while
        // a request is running does nothing.
        if (canRefresh) {
            loadLocalPushes()
            loadApprovalList()
        }
    }

    private fun loadLocalPushes() {
        val array = JsonUtils.fromJson(PreferenceStore.getApprovalId(context), Array<ApprovalPush>::class.java)
        pushes.clear()
        if (array != null && array.isNotEmpty()) {
            // Stored pushes replace whatever pushes held before.
            pushes.addAll(array.toList())
        }
        refreshList()
    }

    private fun loadApprovalList() {
        // Cleared before the request and set back only when updateEmptyState runs from a callback.
        canRefresh = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.approval_fragment_srl_refresh).isRefreshing = true
        when (tabIndex) {
            0 -> {
                requestType = "mine" // 我发起的
            }
            1 -> {
                requestType = "wait_approve" // 待审核
            }
            2 -> {
                requestType = "processed" // 已审批
            }
        }
        // Tab at request time. If the user switches tabs before the answer arrives, tabIndex
        // differs, the old response is dropped, and the newer request's callback finishes the
        // load.
        val requestedTab = tabIndex
        HttpRequests.get(ApiUrls.APPROVE_FLOWS_TYPE + requestType)
                .tag(approvalListTag)
                .execute(object : JsonCallback<ResultResponse<List<Approval>>>(context) {
                    override fun onSuccess(response: HttpResponse<ResultResponse<List<Approval>>>) {
                        if (requestedTab != tabIndex) return
                        val data = response.body().data
                        approvals.clear()
                        if (data != null && data.isNotEmpty()) {
                            approvals.addAll(data)
                        }
                        // Reapplies the current type filter. With filterType 7, only entries named
                        // "酒店审批" stay shown; right after selectTab it is -1 and everything is
                        // shown.
                        filterApprovals(filterType)
                    }

                    override fun onError(response: HttpResponse<ResultResponse<List<Approval>>>) {
                        if (requestedTab != tabIndex) return
                        approvals.clear()
                        filteredApprovals.clear()
                        // Empties the display through the normal filter path, which sets the
                        // generic empty text; the network message below must come after this call
                        // or it would be overwritten.
                        filterApprovals(filterType)
                        if (response.code() != 200) {
                            requireView().findViewById<TextView>(R.id.approval_fragment_tv_empty).text = "网络出错了ಥ_ಥ"
                            requireView().findViewById<TextView>(R.id.approval_fragment_tv_empty).visibility = View.VISIBLE
                        }
                    }
                })
    }

    /**
     * Removes only the first entry with this id, then saves and redraws even when nothing matched.
     * An id added twice by addPush needs two removals.
     */
    private fun removePush(id: String) {
        for (i in pushes.indices) {
            if (pushes[i].id == id) {
                pushes.removeAt(i)
                break
            }
        }
        PreferenceStore.saveApprovalId(context, JsonUtils.toJson(pushes))
        refreshList()
    }

    private fun refreshList() {
        // Gives the adapter the current pushes and redraws; the cast below requires the fragment
        // to be hosted in MainActivityKT.
        adapter?.setApprovalPushes(pushes)
        adapter?.notifyDataSetChanged()
        (activity as MainActivityKT).setApprovalRedDotVisible(pushes.size != 0)
    }

    private fun onClickAdd() {
        val company = UserCompany.getUserCompany(context)
        // The company must exist, have a name and a phone, and not match the fixed values checked
        // here; otherwise the user is told to create or join one.
        if (company == null
                || StringUtil.isEmpty(company.name)
                || company.name.contains("您还未加入企业哦")
                || company.name.contains("NorthwindSampleCorp")
                || StringUtil.isEmpty(company.phone)
                || company.phone.contains("19900000000")) {
            DialogUtil.showTip(context, "请先创建或者加入一个公司", "我知道了")
            return
        } else if (company.state == "未审核" || company.state == "未验证" || company.state == "未通过") {
            DialogUtil.showTip(context, "等待企业审核中...", "我知道了")
            return
        } else if (company.state == "已离职") {
            DialogUtil.showTip(context, "当前企业已离职，请切换别的企业", "我知道了")
            return
        }
        // The dialog is built once and reused on later taps.
        if (typeDialog == null) {
            typeDialog = ApprovalTypeDialog(context, this)
        }
        typeDialog?.show()
    }

    override fun onClick(view: View) {
        // Without login, every click goes to the login screen instead and the view id is not
        // looked at.
        if (!(context as MainActivityKT).isLoggedIn()) {
            ToastUtil.show(context, "您暂未登录，请登录！")
            startActivity(Intent(context, LoginActivityKT::class.java))
        } else when (view.id) {
            R.id.approval_fragment_ll_add -> {
                onClickAdd()
            }
            R.id.approval_fragment_ll_approval -> {
                selectTab(0)
            }
            R.id.approval_fragment_ll_complete -> {
                selectTab(2)
            }
            R.id.approval_fragment_ll_wait -> {
                selectTab(1)
            }
        }
    }

    private fun selectTab(index: Int) {
        // Tapping the current tab does nothing, so no reload starts. Example: from tab 0, tapping
        // the wait tab sets tabIndex 1 and filterType -1, requests "wait_approve", and then shows
        // all results unfiltered.
        if (index != tabIndex) {
            tabIndex = index
            filterType = -1
            adapter?.setSelectedPosition(tabIndex)
            // Only the chosen tab gets the selected background, icon and text colour; the other
            // two are reset to the normal look.
            for (i in tabViews.indices) {
                if (tabIndex == i) {
                    tabViews[i]?.setBackgroundResource(R.mipmap.approval_icon_type_bg)
                    tabIcons[i]?.setImageResource(selectedIcons[i])
                    tabTexts[i]?.setTextColor(ContextCompat.getColor(context as Context, R.color.text_main_dark_gray))
                } else {
                    tabViews[i]?.setBackgroundColor(ContextCompat.getColor(context as Context, R.color.background_blue))
                    tabIcons[i]?.setImageResource(normalIcons[i])
                    tabTexts[i]?.setTextColor(ContextCompat.getColor(context as Context, R.color.text_minor_light_white))
                }
            }
            loadLocalPushes()
            loadApprovalList()
        }
    }

    /**
     * index must not be null. A positive value filters by name; 0 or a negative value keeps every
     * approval and scrolls the type bar back to its first tab.
     */
    private fun filterApprovals(index: Int?) {
        filteredApprovals.clear()
        filterType = index!!
        if (filterType > 0) {
            // Index i matches typeNames[i]. The chosen tab becomes the approval name that
            // ApprovalCreateActivity gives that type, compared with each approval's name. For
            // example, tab 3 ("火车票") keeps the approvals named "火车票审批".
            var cn = when (index) {
                1 -> "用车审批"
                2 -> "接送机审批"
                3 -> "火车票审批"
                4 -> "机票审批"
                5 -> "国际机票审批"
                6 -> "汽车票审批"
                7 -> "酒店审批"
                8 -> "采购审批"
                else -> null
            }
            // If no approval has that name, the filtered list stays empty and the empty-state text
            // is shown.
            for (j in approvals.indices) {
                val name = approvals[j].name
                if (StringUtil.isNotEmpty(name) && cn != null && name == cn) {
                    filteredApprovals.add(approvals[j])
                }
            }
        } else {
            filteredApprovals.addAll(approvals)
            requireView().findViewById<TabLayout>(R.id.approval_tab_type).setScrollPosition(0, 0f, true)
        }
        updateEmptyState()
    }

    /**
     * Ends a list load: it re-enables onRefresh and stops the spinner. Both the success and error
     * callbacks reach it through filterApprovals.
     */
    private fun updateEmptyState() {
        if (filteredApprovals.size == 0) {
            requireView().findViewById<TextView>(R.id.approval_fragment_tv_empty).text = "查询不到审批信息哦(⊙﹏⊙)"
            requireView().findViewById<TextView>(R.id.approval_fragment_tv_empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.approval_fragment_tv_empty).visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        canRefresh = true
        requireView().findViewById<SwipeRefreshLayout>(R.id.approval_fragment_srl_refresh).isRefreshing = false
    }

    /**
     * Code 300 is the request code used here when opening the detail and create screens; a
     * RESULT_OK answer reloads the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            onRefresh()
            return
        } else if ((requestCode == 3000 || requestCode == 5000 || requestCode == 6000) && resultCode == Activity.RESULT_OK) {
            if ((context as MainActivityKT).isLoggedIn()) {
                onRefresh()
            } else {
                approvals.clear()
                filteredApprovals.clear()
                adapter?.notifyDataSetChanged()
                canRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.approval_fragment_srl_refresh).isRefreshing = false
            }
        }
    }

    /**
     * Appends a new push without merging duplicates, saves the list and shows the red dot.
     */
    fun addPush(push: ApprovalPush) {
        pushes.add(push)
        PreferenceStore.saveApprovalId(context, JsonUtils.toJson(pushes))
        refreshList()
    }

    /**
     * Dismisses the dialog and stores the position before the template request, because openCreate
     * reads selectedType only when the response arrives.
     */
    override fun onTypeSelected(position: Int, type: String) {
        typeDialog?.dismiss()
        selectedType = position
        loadApprovalDefault(type)
    }

    private fun loadApprovalDefault(type: String) {
        // Either outcome opens the create screen; an error only leaves out the "ApprovalDefault"
        // extra.
        HttpRequests.get(ApiUrls.APPROVE_TEMPLATES + type)
                .tag(approvalDefaultTag)
                .execute(object : JsonCallback<ResultResponse<ApprovalDefault>>(context, "") {
                    override fun onSuccess(response: HttpResponse<ResultResponse<ApprovalDefault>>) {
                        openCreate(response.body().data)
                    }

                    override fun onError(response: HttpResponse<ResultResponse<ApprovalDefault>>) {
                        openCreate(null)
                    }
                })
    }

    /**
     * The template, when present, is passed as Serializable, and "type" is always set. Request
     * code 300 lets a successful create reload the list through onActivityResult.
     */
    private fun openCreate(ad: ApprovalDefault?) {
        val intent = Intent(context, ApprovalCreateActivity::class.java)
        if (ad != null) {
            intent.putExtra("ApprovalDefault", ad as Serializable)
        }
        intent.putExtra("type", selectedType)
        activity!!.startActivityForResult(intent, 300)
    }
}
