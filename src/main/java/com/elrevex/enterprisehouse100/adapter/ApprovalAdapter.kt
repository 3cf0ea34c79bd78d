package com.elrevex.enterprisehouse100.adapter

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.approval.Approval
import com.elrevex.enterprisehouse100.approval.ApprovalPush
import com.elrevex.enterprisehouse100.util.DateTimeUtil
import com.elrevex.enterprisehouse100.util.StringUtil
import com.elrevex.enterprisehouse100.view.CircleImageView

/**
 * 审批Adapter
 */
class ApprovalAdapter(mContext: Context, lists: List<Approval>) : BaseAdapter() {

    private val inflater: LayoutInflater
    private val approvals: List<Approval>
    private val context: Context
    private var approvalPushes: List<ApprovalPush> = ArrayList()
    private var selectedPosition: Int = 0

    init {
        this.context = mContext
        inflater = LayoutInflater.from(mContext)
        approvals = lists
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    /**
     * This only swaps the list. Rows show new red dots only after the caller refreshes the adapter
     * with notifyDataSetChanged.
     */
    fun setApprovalPushes(approvalPushes: List<ApprovalPush>) {
        this.approvalPushes = approvalPushes
    }

    override fun getCount(): Int {
        return approvals.size
    }

    override fun getItem(position: Int): Any {
        return approvals[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A recycled row keeps its old values, so every field is set again on each call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView: View
        val holder: ViewHolder
        if (convertView == null) {
            contentView = inflater.inflate(R.layout.item_lv_fragment_approval, null)
            holder = ViewHolder(contentView)
            contentView.tag = holder
        } else {
            contentView = convertView
            holder = convertView.tag as ViewHolder
        }
        val approval = approvals[position]
        // The URL is stored as the view's tag before loading starts. ApprovalAvatarListener
        // compares it with the finished URI, so a recycled row never shows an avatar requested for
        // an earlier row.
        holder.avatarView.tag = approval.owner_avatar
        if (StringUtil.isNotEmpty(approval.owner_avatar) && holder.avatarView.tag != null) {
            ImageLoader.getInstance().displayImage(approval.owner_avatar, holder.avatarView, ApprovalAvatarListener())
        }
        holder.nameView.text = approval.owner_name + "发起的" + approval.name
        holder.typeView.text = "审批类型：" + approval.af_type
        holder.statusView.text = approval.status
        holder.statusView.setTextColor(getStatusColor(approval.status))
        if (StringUtil.isEmpty(approval.created_at)) {
            holder.timeView.text = ""
        } else {
            // Shows only the date part of a "yyyy-MM-dd HH:mm:ss" timestamp. An empty created_at
            // gives a blank text instead of being parsed.
            holder.timeView.text = DateTimeUtil.convertDateFormat(approval.created_at,
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
        }
        // Both branches set visibility because a recycled row may still show the dot from another
        // approval.
        if (isPushed(approval.id)) {
            holder.redView.setVisibility(View.VISIBLE)
        } else {
            holder.redView.setVisibility(View.GONE)
        }

        return contentView
    }

    /**
     * ApprovalPush ids are strings, so the numeric id is turned into its decimal text first. For
     * example, 42 matches only "42". An empty push list means no dot is shown.
     */
    private fun isPushed(id: Int): Boolean {
        return approvalPushes.any { it.id == "" + id  }
    }

    /**
     * Approved is green, rejected and expired are red, and pending is blue. Any status not listed
     * here also falls back to blue.
     */
    private fun getStatusColor(status: String): Int {
        return if ("已审核" == status) {
            ContextCompat.getColor(context, R.color.text_green)
        } else if ("已拒绝" == status) {
            ContextCompat.getColor(context, R.color.text_red)
        } else if ("已过期" == status) {
            ContextCompat.getColor(context, R.color.text_red)
        } else if ("审核中" == status || "待审核" == status) {
            ContextCompat.getColor(context, R.color.text_blue)
        } else
            ContextCompat.getColor(context, R.color.text_blue)
    }

    inner class ViewHolder(v: View) {
        val avatarView: CircleImageView = v.findViewById<View>(R.id.fragment_approval_iv_head) as CircleImageView
        val nameView: TextView = v.findViewById<View>(R.id.fragment_approval_tv_name) as TextView
        val typeView: TextView = v.findViewById<View>(R.id.fragment_approval_tv_type) as TextView
        val statusView: TextView = v.findViewById<View>(R.id.fragment_approval_tv_status) as TextView
        val timeView: TextView = v.findViewById<View>(R.id.fragment_approval_tv_time) as TextView
        val redView: TextView = v.findViewById<View>(R.id.fragment_approval_tv_red) as TextView
    }

    internal class ApprovalAvatarListener : ImageLoadingListener {

        override fun onLoadingStarted(s: String?, view: View?) {

        }

        override fun onLoadingFailed(s: String?, view: View?, failReason: FailReason?) {

        }

        /**
         * A load whose URI no longer matches the view's tag belongs to an earlier row. In that
         * case the default head is shown instead of the bitmap.
         */
        override fun onLoadingComplete(s: String?, view: View?, bitmap: Bitmap?) {
            if (view != null && view.tag != null && StringUtil.isNotEmpty(s) && view.tag == s) {
                (view as ImageView).setImageBitmap(bitmap)
            } else if (view != null) {
                (view as ImageView).setImageResource(R.mipmap.def_head)
            }
        }

        /**
         * A cancelled load also falls back to the default head, so no stale image is left behind.
         */
        override fun onLoadingCancelled(s: String?, view: View?) {
            if (view != null) {
                (view as ImageView).setImageResource(R.mipmap.def_head)
            }
        }
    }
}
