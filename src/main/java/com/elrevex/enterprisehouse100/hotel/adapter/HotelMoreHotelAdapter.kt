/*
 * Binds one hotel bean per row of the similar-hotels list. Each row shows a picture with a
 * fallback image, the name, a location line and a "score | hotel type" line. BaseQuickAdapter
 * calls convert for each row it shows, and a tap on the row hands that bean to the hosting
 * HotelDetailActivity.
 */
package com.elrevex.enterprisehouse100.hotel.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.hotel.activity.HotelDetailActivity
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil
import com.elrevex.enterprisehouse100.util.ImageLoader
import com.elrevex.enterprisehouse100.util.StringUtil

/**
 * 更多相似酒店adapter
 */
class HotelMoreHotelAdapter(@LayoutRes layoutResId: Int,
                                 data: List<HotelItemBean.DataBean>?) : BaseQuickAdapter<HotelItemBean.DataBean, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: HotelItemBean.DataBean) {
        val hotelImg = helper.getView<ImageView>(R.id.hotel_service_iv_pic)
        ImageLoader.loadImage(hotelImg, item.image_url, R.mipmap.hotel_list_no_img_jpg,
                R.mipmap.hotel_list_no_img_jpg)
        helper.setText(R.id.hotel_service_tv_name, item.name)
        // A non-empty distance is shown instead of the address, as HotelRoomTextUtil formats it.
        // No unit is appended here; the address appears only when the distance is empty.
        if (StringUtil.isNotEmpty(item.distance)) {
            helper.setText(R.id.hotel_service_tv_local, "直线距离" + HotelRoomTextUtil.formatDistance(item.distance))
        } else {
            helper.setText(R.id.hotel_service_tv_local, item.address)
        }
        helper.setText(R.id.hotel_service_tv_star, item.score.toString() + "分 | " + HotelRoomTextUtil.getHotelTypeByStar(item))
        // mContext is the context the adapter takes from its RecyclerView. The list must therefore
        // sit in a HotelDetailActivity, or this cast throws ClassCastException on the first bind.
        val activity = mContext as HotelDetailActivity
        helper.itemView.setOnClickListener { activity.openHotelDetail(item) }
    }
}
