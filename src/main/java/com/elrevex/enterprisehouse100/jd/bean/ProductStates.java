/*
 * Holds three integer status codes for a product.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ProductStates extends BaseBean {

    public int no_reason_return; //无理由退货状态

    public int sale_state; //上下架状态

    public int vat_state; //增值税状态
}
