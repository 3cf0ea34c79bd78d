/*
 * Holds a labelled text with an int sign; PlaneDetailVendorBean uses it for price_text.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PlaneDetailLabelBean extends BaseBean{
    public String label;
    public String text;
    public int sign;
}
