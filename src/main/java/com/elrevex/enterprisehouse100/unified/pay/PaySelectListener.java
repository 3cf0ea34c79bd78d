/*
 * Callback through which a payment chooser reports the selected method's display name and an
 * optional payment code.
 */
package com.elrevex.enterprisehouse100.unified.pay;

public interface PaySelectListener {
    void onPayTypeSelected(String payType, String code);
}
