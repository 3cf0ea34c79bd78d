/*
 * Shows the hotel list with two layouts, types 1 and 2, chosen by each entity's item type. Both
 * types are bound the same way from the hotel held in the entity. The keyword and useUserLocation
 * fields only change how the distance line is worded. They are set at construction and replaced
 * through updateKeyword, which rebinds the rows, and a tap hands the row's hotel to
 * HotelServiceActivity.
 */
package com.elrevex.enterprisehouse100.hotel.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.hotel.activity.HotelServiceActivity
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil
import com.elrevex.enterprisehouse100.util.ImageLoader
import com.elrevex.enterprisehouse100.util.StringUtil

/**
 * 酒店列表adapter，类型1使用搜索结果布局，类型2使用普通列表布局
 */
class MultipleItemQuickAdapter(data: List<HotelItemEntity>, pKeyword: String?, pUseUserLocation: Boolean) : BaseMultiItemQuickAdapter<HotelItemEntity, BaseViewHolder>(data) {
    private var keyword : String ?= null
    private var useUserLocation : Boolean = false

    init {
        keyword = pKeyword
        useUserLocation = pUseUserLocation
        // Both layouts must contain every view ID that convert uses, because types 1 and 2 share
        // one binding branch. Rows of any other type are left unbound.
        addItemType(1, R.layout.item_lv_hotel_service_from_search)
        addItemType(2, R.layout.item_lv_hotel_service)
    }

    /**
     * 此方法用于更新相隔多少公里中传入的keyword
     */
    fun updateKeyword(pKeyword : String, pUseUserLocation : Boolean){
        keyword = pKeyword
        useUserLocation = pUseUserLocation
        // The new wording only shows up once convert runs again, so every row is rebound here.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: HotelItemEntity) {
        when (helper.itemViewType) {
            1, 2 -> {
                val hotelService = item.data
                val hotelImg = helper.getView<ImageView>(R.id.hotel_service_iv_pic)
                ImageLoader.loadImage(hotelImg, hotelService.image_url, R.mipmap.hotel_list_no_img_jpg,
                        R.mipmap.hotel_list_no_img_jpg)
                helper.setText(R.id.hotel_service_tv_count, "" + hotelService.score)
                helper.setText(R.id.hotel_service_tv_name, hotelService.name)
                helper.setText(R.id.hotel_service_tv_star, HotelRoomTextUtil.getHotelTypeByStar(hotelService))
                // price is asserted non-null, so a hotel without a price throws
                // NullPointerException while binding. The price is formatted with zero decimals.
                helper.setText(R.id.hotel_service_tv_amount, StringUtil.formatDecimal(hotelService.price!!, 0))
                if (hotelService.isCollected) {
                    helper.setImageResource(R.id.hotel_service_img_fav, R.mipmap.fav_rd)
                } else {
                    helper.setImageResource(R.id.hotel_service_img_fav, R.mipmap.fav_lg)
                }

                // A null formatted distance leaves only the address. Otherwise, an empty keyword
                // or a set useUserLocation gives the "from you" wording. A keyword longer than
                // five characters is cut, so "Central Station" yields "距离Centr...直线" followed by
                // the distance and the address.
                if (HotelRoomTextUtil.formatDistance(hotelService.distance) != null) {
                    if (StringUtil.isNotEmpty(keyword)) {
                        if (useUserLocation) {
                            helper.setText(R.id.hotel_service_tv_local, "距您直线距离" + HotelRoomTextUtil.formatDistance(hotelService.distance) + " | " + hotelService.address)
                        } else {
                            if (keyword!!.length > 5) {
                                helper.setText(R.id.hotel_service_tv_local, "距离" + keyword!!.substring(0, 5) + "...直线" + HotelRoomTextUtil.formatDistance(hotelService.distance) + " | " + hotelService.address)
                            } else {
                                helper.setText(R.id.hotel_service_tv_local, "距离" + keyword + "直线" + HotelRoomTextUtil.formatDistance(hotelService.distance) + " | " + hotelService.address)
                            }
                        }
                    } else {
                        helper.setText(R.id.hotel_service_tv_local, "距您直线距离" + HotelRoomTextUtil.formatDistance(hotelService.distance) + " | " + hotelService.address)
                    }
                } else {
                    helper.setText(R.id.hotel_service_tv_local, hotelService.address)
                }
                helper.itemView.setOnClickListener {
                    // The cast runs only when the row is tapped, not during binding. A host other
                    // than HotelServiceActivity therefore fails only on a click.
                    val activity = mContext as HotelServiceActivity
                    activity.openHotelDetail(hotelService)
                }
            }
        }
    }

}
