/*
 * Describes a group of room images as a type, a room id and a list of locations, each wrapping one
 * string value.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

//房型图片类
public class ImagesBean extends BaseBean {
    public String type;
    public List<HotelLocationBean> locations;
    public String roomId;

    @java.lang.Override
    public java.lang.String toString() {
        return "ImagesBean{" +
                "type='" + type + '\'' +
                ", locations=" + locations +
                ", roomId='" + roomId + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so each location is tied to an enclosing ImagesBean.
     */
    public class HotelLocationBean extends BaseBean{

        public String value;

    }
}
