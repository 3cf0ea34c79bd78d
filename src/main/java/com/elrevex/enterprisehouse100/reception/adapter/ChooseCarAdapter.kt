/*
 * Binds each Estimate to one row of a car-choice list. The alias and price fill two text views,
 * the supplier code picks the logo, and the row's confirm button hands the estimate to the hosting
 * EstimateActivity through onEstimateChosen.
 */
package com.elrevex.enterprisehouse100.reception.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.reception.activity.EstimateActivity
import com.elrevex.enterprisehouse100.reception.bean.Estimate
import com.elrevex.enterprisehouse100.view.TextBorderView

class ChooseCarAdapter(list: ArrayList<Estimate>?) : BaseQuickAdapter<Estimate, BaseViewHolder>(R.layout.item_choose_car, list) {

    /**
     * Runs on every bind, including when a recycled row is reused, so each view is set on every
     * call and keeps nothing from an earlier estimate.
     */
    override fun convert(helper: BaseViewHolder, item: Estimate) {
        helper.setText(R.id.estimate_car_tv_name, item.alias)
        helper.setText(R.id.estimate_car_tv_price, item.price.toString())

        // Branches are tried in order against the exact, case-sensitive code, and the first match
        // sets the logo. A code not listed, or listed in different case such as "didi", falls to
        // the else image. Some codes share an icon: DiDi and DiDiTransfer both use icon_didi.
        when {
            //滴滴
            item.supplierCd.equals("DiDi") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_didi)
            //首汽
            item.supplierCd.equals("ShouQi") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_souyue)
            //阳光
            item.supplierCd.equals("YangGuang") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_yangguang)
            item.supplierCd.equals("DiDiTransfer") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_didi)
            //神州专车
            item.supplierCd.equals("ShenZhou") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_shenzhou)
            //曹操专车
            item.supplierCd.equals("CaoCaoZhuanChe") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_caocao)
            item.supplierCd.equals("YiHai") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_yihai)
            item.supplierCd.equals("HuoLiZhuanChe") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_huoli)
            //首汽一口价
            item.supplierCd.equals("ShouQiFixedPrice") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_souyue)
            //AA 专车
            item.supplierCd.equals("AAZhuanChe") -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.icon_souyue)
            else -> helper.setImageResource(R.id.estimate_car_iv_type, R.mipmap.aazhuanche)
        }

        // The listener is set again on each bind so it captures this row's current item. The cast
        // needs the adapter's context to be an EstimateActivity and throws otherwise.
        helper.getView<TextBorderView>(R.id.estimate_car_tbv_comfirm).setOnClickListener {
            (mContext as EstimateActivity).onEstimateChosen(item)
        }
    }
}
