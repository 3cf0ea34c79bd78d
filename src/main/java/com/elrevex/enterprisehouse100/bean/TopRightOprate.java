/*
 * Pairs a name with a resource id. The -1 default is always overwritten, because the only
 * constructor sets resouce.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class TopRightOprate extends BaseBean{
    public String name;
    public int resouce=-1;

    public TopRightOprate(String name, int resouce) {
        this.name = name;
        this.resouce = resouce;
    }
}
