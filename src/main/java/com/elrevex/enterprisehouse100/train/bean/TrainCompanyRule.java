/*
 * Holds a single can_book flag, false until set.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class TrainCompanyRule extends BaseBean {

    /**
     * can_book : false
     */

    public boolean can_book;
}
