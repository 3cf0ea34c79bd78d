/*
 * Base fragment that inflates layoutId into root in onCreateView and then calls initViews from
 * onViewCreated, so subclasses supply only the layout and view setup. It keeps the context it was
 * attached to, falling back to the Application. It forwards loading-dialog calls to a hosting
 * BaseActivity and reports page resume and pause to analytics. On destroy it cancels HTTP requests
 * tagged with the runtime subclass's simple name.
 */
package com.elrevex.enterprisehouse100.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.EnterpriseApplication
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.util.AnalyticsUtil

/**
 * Fragment基类。
 */
abstract class BaseFragmentKT : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach and never cleared, so after detach getContext still returns the last
     * attached context.
     */
    private var mContext: Context? = null

    // 页面布局。
    protected lateinit var root: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Returns the Application when called before onAttach and never returns null, unlike the
     * framework version.
     */
    override fun getContext(): Context {
        // 未绑定时使用Application作为上下文
        if (mContext == null) {
            mContext = EnterpriseApplication.getInstance()
        }
        return mContext!!
    }

    /**
     * 获取页面布局文件ID。
     *
     * @return 返回页面布局文件
     */
    abstract val layoutId: Int

    /**
     * 初始化页面UI。
     */
    abstract fun initViews()

    override fun onClick(v: View) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(layoutId, container, false)
        // Inflating with attachToRoot false normally leaves no parent; a parent is removed here so
        // the view can be returned and attached by the container.
        if (root.parent != null) {
            val parentGroup = root.parent as ViewGroup
            parentGroup.removeView(root)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs after root has been assigned in onCreateView, so subclasses can look up
        // views through root.
        initViews()
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreateView has assigned root.
     */
    fun getRootView(): View = root

    fun requireView(): View = root

    /**
     * 展示等待框。
     */
    protected fun showLoadingDialog() {
        val activity = activity
        // Does nothing when the host is not a BaseActivity, including when the fragment is
        // detached and activity is null.
        if (activity is BaseActivity) {
            activity.showLoadingDialog()
        }
    }

    /**
     * 取消等待框。
     */
    protected fun dismissWaitDialog() {
        val activity = activity
        if (activity is BaseActivity) {
            activity.dismissWaitDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        // A loading dialog opened through this fragment is closed whenever the page pauses, so it
        // never outlives the visible page.
        dismissWaitDialog()
        AnalyticsUtil.onPauseWithPage(context)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtil.onResumeWithPage(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        // javaClass is the concrete subclass, so only requests tagged with that subclass's simple
        // name are cancelled.
        HttpRequests.getInstance().cancelTag(javaClass.simpleName)
    }
}
