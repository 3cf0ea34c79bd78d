/*
 * Fills each row of the nearby-hotels list on the order screen from one hotel bean: picture with a
 * fallback image, name, location, and score with hotel type. BaseQuickAdapter calls convert per
 * visible row, and the row's click hands the same bean to
 * HotelOrderInfoActivity.openSimilarHotelDetail.
 */
package com.elrevex.enterprisehouse100.hotel.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil
import com.elrevex.enterprisehouse100.util.ImageLoader
import com.elrevex.enterprisehouse100.util.StringUtil

/**
 * 详情附近酒店adapter
 */
class HotelOrderMoreHotelAdapter(@LayoutRes layoutResId: Int,
                                 data: List<HotelItemBean.DataBean>?) : BaseQuickAdapter<HotelItemBean.DataBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: HotelItemBean.DataBean) {
        val hotelImg = helper.getView<ImageView>(R.id.hotel_service_iv_pic)
        ImageLoader.loadImage(hotelImg, item.image_url, R.mipmap.hotel_list_no_img_jpg,
                R.mipmap.hotel_list_no_img_jpg)
        helper.setText(R.id.hotel_service_tv_name, item.name)
        if (StringUtil.isNotEmpty(item.distance)) {
            // When a distance is present, it replaces the address and "米" is appended after the
            // formatted value. Otherwise the address is shown.
            helper.setText(R.id.hotel_service_tv_local, "直线距离" + HotelRoomTextUtil.formatDistance(item.distance) + "米")
        } else {
            helper.setText(R.id.hotel_service_tv_local, item.address)
        }
        // The score is turned into text and joined with the star-derived type. For example, a
        // score that prints as 4.5 gives "4.5分 | " followed by the type.
        helper.setText(R.id.hotel_service_tv_star, item.score.toString() + "分 | " + HotelRoomTextUtil.getHotelTypeByStar(item))
        // This cast runs on every bind, not just on a tap, so this adapter only works inside
        // HotelOrderInfoActivity. Any other host throws ClassCastException as soon as a row is
        // shown.
        val activity = mContext as HotelOrderInfoActivity
        helper.itemView.setOnClickListener { activity.openSimilarHotelDetail(item) }
    }
}
