/*
 * Lists the UserCompany names in a menu, one row per company, reusing rows through a ViewHolder
 * kept in each view's tag. The selection icon is tied to the row position rather than to any
 * stored choice, so only the first company ever appears selected. The company list and inflater
 * are assigned once in init.
 */
package com.elrevex.enterprisehouse100.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.bean.user.UserCompany

/**
 * 服务Menu 适配器
 */
class ServicePopViewAdapter(mContext: Context, lists: List<UserCompany>) : BaseAdapter() {

    private val companies: List<UserCompany>
    private val inflater: LayoutInflater

    override fun getCount(): Int {
        return companies.size
    }

    override fun getItem(position: Int): Any {
        return companies[position]
    }

    /**
     * The id is the position, so ids are not stable if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView: View
        val holder: ViewHolder
        if (convertView == null) {
            contentView = inflater.inflate(R.layout.item_service_lv_top_menu, null)
            holder = ViewHolder(contentView)
            contentView.tag = holder
        } else {
            contentView = convertView
            // The cast relies on every row inflated here having had its holder set in the branch
            // above.
            holder = convertView.tag as ViewHolder
        }
        // Visibility is set in both branches because a recycled row may come from position 0 and
        // would otherwise keep its icon shown.
        if (position == 0) {
            holder.selectView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so names in all rows stay
            // aligned.
            holder.selectView.visibility = View.INVISIBLE
        }
        holder.nameView.text = companies[position].name

        return contentView
    }

    inner class ViewHolder(v: View) {
        val selectView: ImageView = v.findViewById<View>(R.id.service_top_menu_iv_select) as ImageView
        val nameView: TextView = v.findViewById<View>(R.id.service_top_menu_tv_name) as TextView
    }

    init {
        this.companies = lists
        this.inflater = LayoutInflater.from(mContext)
    }
}
