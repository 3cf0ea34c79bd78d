package com.elrevex.enterprisehouse100.express.bean;

import com.chad.library.adapter.base.b.c;

public class RouteItem extends com.chad.library.adapter.base.b.a<LogisticsInfoBean.DataBean.RoutesBean> implements c {
	private final LogisticsInfoBean.DataBean dataBean;

	public RouteItem(LogisticsInfoBean.DataBean dataBean) {

		this.dataBean = dataBean;
	}

	public LogisticsInfoBean.DataBean getDataBean() {
		return dataBean;
	}

	@Override
	public int c() {
		return 0;
	}

	@Override
	public int getItemType() {
		return 0;
	}
}
