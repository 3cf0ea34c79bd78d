/*
 * Response bean carrying the searched input text and the list of PreAddress suggestions returned
 * for it.
 */
package com.elrevex.enterprisehouse100.reception.recption.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 用途：获取地址预搜索数据
 */
public class GetPreAddress extends BaseBean {
    public String input;
    public List<PreAddress> place_data;
}
