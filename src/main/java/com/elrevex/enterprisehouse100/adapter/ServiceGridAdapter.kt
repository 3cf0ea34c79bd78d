/*
 * Binds a list of ServiceItem to grid cells, each showing the item's name and image resource.
 * getView inflates a cell only when no recycled view is offered, and caches its image and text
 * views in a ViewHolder stored as the view's tag, so reused cells skip the view lookups. The list
 * and inflater are set once in init and never replaced.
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
import com.elrevex.enterprisehouse100.bean.ServiceItem

/**
 * 服务GridView 适配器
 */
class ServiceGridAdapter(mContext: Context, lists: List<ServiceItem>) : BaseAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids change if the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView: View
        val holder: ViewHolder
        if (convertView == null) {
            // Inflating with a null parent means the cell root's own layout params are not applied
            // against the grid.
            contentView = inflater.inflate(R.layout.item_service_grid, null)
            holder = ViewHolder(contentView)
            contentView.tag = holder
        } else {
            contentView = convertView
            // This cast holds because every cell this adapter inflates gets a ViewHolder tag in
            // the branch above.
            holder = convertView.getTag() as ViewHolder
        }
        // Both fields are rewritten on every bind, so a recycled cell never shows the previous
        // item's text or image.
        holder.noticeView.text = items[position].name
        holder.picView.setImageResource(items[position].resouce)

        return contentView
    }

    inner class ViewHolder(v: View) {
        val picView: ImageView = v.findViewById<View>(R.id.iv_pic) as ImageView
        val noticeView: TextView = v.findViewById<View>(R.id.tv_notice) as TextView
    }

    private val inflater: LayoutInflater
    private val items: List<ServiceItem>

    init {
        inflater = LayoutInflater.from(mContext)
        items = lists
    }
}
