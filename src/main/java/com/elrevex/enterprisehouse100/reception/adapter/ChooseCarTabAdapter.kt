/*
 * Binds each Estimate to a SelectHeadView tab with its car type name and icons, and keeps a single
 * tab selected. A tap clears isSelect on every item, marks the tapped one, redraws the list and
 * then reports the choice to EstimateActivity.selectCarType.
 */
package com.elrevex.enterprisehouse100.reception.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.reception.activity.EstimateActivity
import com.elrevex.enterprisehouse100.reception.bean.Estimate
import com.elrevex.enterprisehouse100.reception.wight.SelectHeadView

class ChooseCarTabAdapter(list: ArrayList<Estimate>?) : BaseQuickAdapter<Estimate, BaseViewHolder>(R.layout.item_choose_car_tab, list) {
    override fun convert(helper: BaseViewHolder, item: Estimate) {
        val shv = helper.getView<SelectHeadView>(R.id.shv)
        shv.setText(item.carTypeName)
        // Ids 1 to 4 each pick an icon pair, and any other id, such as 0 or 5, gets the same pair
        // as id 1.
        if (item.carTypeId == 1) {
            shv.setIcons(R.mipmap.icon_car_shushi_small, R.mipmap.icon_car_shushi_big)
        } else if (item.carTypeId == 2) {
            shv.setIcons(R.mipmap.icon_car_shangwu_small, R.mipmap.icon_car_shangwu_big)
        } else if (item.carTypeId == 3) {
            shv.setIcons(R.mipmap.icon_car_haohua_small, R.mipmap.icon_car_haohua_big)
        } else if (item.carTypeId == 4) {
            shv.setIcons(R.mipmap.icon_car_shehua_small, R.mipmap.icon_car_shushi_big)
        } else {
            shv.setIcons(R.mipmap.icon_car_shushi_small, R.mipmap.icon_car_shushi_big)
        }
        shv.setSelect(item.isSelect)
        helper.itemView.setOnClickListener {
            // 切换车型
            for (e in data) {
                e.isSelect = false
            }
            item.isSelect = true
            notifyDataSetChanged()
            (mContext as EstimateActivity).selectCarType(item)

        }

    }
}
