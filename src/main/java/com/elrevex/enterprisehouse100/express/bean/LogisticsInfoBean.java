/*
 * Carries the tracking routes of an order's parcels: each parcel has its transport number and its
 * route steps, and each step reports item type 1 so a multi-type list adapter can show it as the
 * second level beneath its parcel. The parcel's position is not part of the response and has to be
 * set locally after parsing.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 快递订单各包裹的物流轨迹；code "0" 为成功。
 */
public class LogisticsInfoBean extends BaseBean {
    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean extends BaseBean {
        /**
         * 本地包裹序号
         */
        private transient int position;
        private String transport_no;
        private List<RoutesBean> routes;

        public int getPosition() {
            return position;
        }

        /**
         * position is transient, so Java serialization leaves it out and a deserialized parcel
         * holds 0 until the caller sets it here.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        public String getTransport_no() {
            return transport_no;
        }

        public List<RoutesBean> getRoutes() {
            return routes;
        }

        /**
         * 物流轨迹中的一步，列表中包裹下的第二级（类型 1）。
         */
        public static class RoutesBean extends BaseBean implements MultiItemEntity {
            private String accept_address;
            private String remark;
            private String accept_time;

            public String getAccept_address() {
                return accept_address;
            }

            public String getRemark() {
                return remark;
            }

            public String getAccept_time() {
                return accept_time;
            }

            /**
             * Returns the constant 1 whatever the step holds, so every route step shares one item
             * layout in a multi-type adapter.
             */
            @Override
            public int getItemType() {
                return 1;
            }
        }
    }
}
