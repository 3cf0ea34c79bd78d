/*
 * Supplies a fixed grid of order-type cells, each an icon above a label, taken by position from
 * two parallel arrays. A position is the only key: getCount, getView, getItem and getItemId all
 * use it directly, and nothing is loaded or changed at run time.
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

/**
 * 订单GridView 适配器
 */
class OrderGridAdapter(mContext: Context) : BaseAdapter() {
    /**
     * Built once in init from the constructor's context and used for every new cell.
     */
    private val inflater: LayoutInflater

    /**
     * The labels and icons arrays are parallel and must stay the same length and order. getCount
     * uses labels.size, and getView indexes icons by that same position.
     */
    private val labels = arrayOf("用车订单", "火车票订单", "酒店订单", "机票订单",
            "接送机订单", "汽车票订单", "采购订单", "机票人工订单",
            "铂涛订单", "团房订单", "")
    /**
     * The eleventh entry pairs an empty label with a transparent colour resource, so that cell
     * shows nothing.
     */
    private val icons = intArrayOf(R.mipmap.order_icon_car, R.mipmap.order_icon_train,
            R.mipmap.order_icon_hotel, R.mipmap.order_icon_plane, R.mipmap.order_icon_reception,
            R.mipmap.order_icon_bus, R.mipmap.order_icon_jd, R.mipmap.order_icon_plane_per,
            R.mipmap.order_icon_botao, R.mipmap.order_icon_tuanf, R.color.transparent)

    init {
        inflater = LayoutInflater.from(mContext)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val contentView: View
        val holder: ViewHolder
        if (convertView == null) {
            contentView = inflater.inflate(R.layout.item_lv_orderfragment_order, null)
            holder = ViewHolder(contentView)
            // The holder rides on the view's tag, so a recycled cell reuses its looked-up views.
            contentView.tag = holder
        } else {
            contentView = convertView
            holder = convertView.tag as ViewHolder
        }
        // Every cell overwrites both icon and text, so a recycled cell never keeps the previous
        // entry.
        holder.iconView.setImageResource(icons[position])
        holder.nameView.text = labels[position]

        return contentView
    }

    inner class ViewHolder(v: View) {
        val nameView: TextView = v.findViewById<View>(R.id.order_fragment_tv_name) as TextView
        val iconView: ImageView = v.findViewById<View>(R.id.order_fragment_iv_icon) as ImageView
    }

    /**
     * The item is the label string, not the icon, so callers choosing an order type get the text
     * at that position.
     */
    override fun getItem(position: Int): Any {
        return labels[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, 0 to 10 for the eleven entries.
        return position.toLong()
    }

    override fun getCount(): Int {
        // The count comes from labels alone, so icons must have at least as many entries or
        // getView fails on the last positions.
        return labels.size
    }
}
