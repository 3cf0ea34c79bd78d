/*
 * Holds one choosable entry keyed by the constructor's index and flag; its three boolean states
 * start false until callers set them.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 常用列车和坐席未选项目bean
 */
public class ChooseBean extends BaseBean {
    public int index;
    public String flag;
    public boolean rawSelect;
    public boolean curSelect;
    public boolean visible;

    public ChooseBean(int index, String flag) {
        this.index = index;
        this.flag = flag;
    }
}
