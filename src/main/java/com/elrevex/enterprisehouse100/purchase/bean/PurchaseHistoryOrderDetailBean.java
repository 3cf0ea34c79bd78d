/*
 * Carries one purchase order's detail, with the delivery address nested in AddressBean and the
 * order lines as PurchaseHistoryOrderProductsBean. Ids, amounts and times are all strings, handed
 * through unchanged.
 */
package com.elrevex.enterprisehouse100.purchase.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class PurchaseHistoryOrderDetailBean extends BaseBean {

    /**
     * The delivery address of an order.
     */
    public static class AddressBean extends BaseBean {
        private String region;
        private String address;
        private String cell;
        private String name;

        public String getRegion() {
            return region;
        }

        public String getAddress() {
            return address;
        }

        public String getCell() {
            return cell;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The only public field and the only one without a getter, so callers read it directly.
     */
    public String note;
    private AddressBean address;
    private String state;
    /**
     * May be null; nothing here replaces a missing list, so callers check before iterating.
     */
    private List<PurchaseHistoryOrderProductsBean> products;
    private String order_id;
    /**
     * The three amounts are separate strings, and nothing here checks that they add up.
     */
    private String total_price;
    private String order_price;
    private String freight_price;
    private String order_no;
    private String order_time;
    private String coupon_name;

    public AddressBean getAddress() {
        return address;
    }

    public String getState() {
        return state;
    }

    public List<PurchaseHistoryOrderProductsBean> getProducts() {
        return products;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getOrder_price() {
        return order_price;
    }

    public String getFreight_price() {
        return freight_price;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getCoupon_name() {
        return coupon_name;
    }
}
