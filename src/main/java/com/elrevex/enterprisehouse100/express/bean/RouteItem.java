/*
 * Wraps one logistics data record as a top-level expandable list row whose children are its route
 * steps; level and item type are both fixed at zero.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class RouteItem extends AbstractExpandableItem<LogisticsInfoBean.DataBean.RoutesBean> implements MultiItemEntity {
	private final LogisticsInfoBean.DataBean dataBean;

	public RouteItem(LogisticsInfoBean.DataBean dataBean) {

		this.dataBean = dataBean;
	}

	public LogisticsInfoBean.DataBean getDataBean() {
		return dataBean;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public int getItemType() {
		return 0;
	}
}
