/*
 * Builds the service menu items, each with a label, a drawable or color resource id, and hidden
 * and disabled flags. getDefaultData gives a fixed seven-item list. getForbiddenData builds the
 * list from a ForbiddenResult and pads it to a multiple of three. getServiceItem finds an item by
 * label, and getPromptType maps a label to an English key. The Chinese labels serve as identifiers
 * across all these methods, so a label changed in one place must change in the others.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ServiceItem extends BaseBean {
    public String name;
    public int resouce;
    public boolean hidden;
    public boolean disabled;

    /**
     * Leaves hidden false. getForbiddenData uses this form only for items it keeps, because it has
     * already dropped the hidden ones.
     */
    public ServiceItem(String name, int resouce, boolean disabled) {
        this.name = name;
        this.resouce = resouce;
        this.disabled = disabled;
    }

    public ServiceItem(String name, int resouce,boolean hidden, boolean disabled) {
        this.name = name;
        this.resouce = resouce;
        this.hidden = hidden;
        this.disabled = disabled;
    }

    /**
     * 获取默认数据
     */
    public static List<ServiceItem> getDefaultData() {
        List<ServiceItem> data = new ArrayList<>();
        // All default items are visible but disabled. The list holds neither 国际机票 nor 快递 and gets
        // no padding.
        ServiceItem car = new ServiceItem("用车", R.mipmap.server_icon_car, false, true);
        ServiceItem reception = new ServiceItem("接送机", R.mipmap.server_icon_reception, false, true);
        ServiceItem train = new ServiceItem("火车票", R.mipmap.server_icon_train, false, true);
        ServiceItem plane = new ServiceItem("国内机票", R.mipmap.server_icon_plane, false, true);
        ServiceItem bus = new ServiceItem("汽车票", R.mipmap.server_icon_bus, false, true);
        ServiceItem hotel = new ServiceItem("酒店", R.mipmap.server_icon_hotel, false, true);
        ServiceItem sendMessge = new ServiceItem("采购", R.mipmap.server_icon_jd, false, true);
        data.add(car);
        data.add(reception);
        data.add(train);
        data.add(plane);
        // Hotel is added before bus, so the list order differs from the order the items are built
        // in above.
        data.add(hotel);
        data.add(bus);
        data.add(sendMessge);
        return data;
    }


    /**
     * 获取禁止预定的数据
     */
    public static List<ServiceItem> getForbiddenData(ForbiddenResult forbiddenResult) {
        // Each service block follows one rule. A null entry gives a visible, enabled item. A
        // non-null entry is dropped when hidden and otherwise keeps its disabled flag. The order
        // of the blocks fixes the menu order.
        List<ServiceItem> forbiddens = new ArrayList<>();

        if (forbiddenResult.TaxiOrder != null) {
            if (!forbiddenResult.TaxiOrder.hidden) {
                forbiddens.add(new ServiceItem("用车", R.mipmap.server_icon_car, forbiddenResult.TaxiOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("用车", R.mipmap.server_icon_car, false, false));
        }

        if (forbiddenResult.CarOrder != null) {
            if (!forbiddenResult.CarOrder.hidden) {
                forbiddens.add(new ServiceItem("接送机", R.mipmap.server_icon_reception, forbiddenResult.CarOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("接送机", R.mipmap.server_icon_reception, false, false));
        }

        if (forbiddenResult.TrainOrder != null) {
            if (!forbiddenResult.TrainOrder.hidden) {
                forbiddens.add(new ServiceItem("火车票", R.mipmap.server_icon_train, forbiddenResult.TrainOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("火车票", R.mipmap.server_icon_train, false, false));
        }

        if (forbiddenResult.FlightOrder != null) {
            if (!forbiddenResult.FlightOrder.hidden) {
                forbiddens.add(new ServiceItem("国内机票", R.mipmap.server_icon_plane, forbiddenResult.FlightOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("国内机票", R.mipmap.server_icon_plane, false, false));
        }

        if (forbiddenResult.InternationalFlightOrder != null) {
            if (!forbiddenResult.InternationalFlightOrder.hidden) {
                forbiddens.add(new ServiceItem("国际机票", R.mipmap.server_icon_international, forbiddenResult.InternationalFlightOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("国际机票", R.mipmap.server_icon_international, false, false));
        }

        if (forbiddenResult.BusOrder != null) {
            if (!forbiddenResult.BusOrder.hidden) {
                forbiddens.add(new ServiceItem("汽车票", R.mipmap.server_icon_bus, forbiddenResult.BusOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("汽车票", R.mipmap.server_icon_bus, false, false));
        }

        if (forbiddenResult.HotelOrder != null) {
            if (!forbiddenResult.HotelOrder.hidden) {
                forbiddens.add(new ServiceItem("酒店", R.mipmap.server_icon_hotel, forbiddenResult.HotelOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("酒店", R.mipmap.server_icon_hotel, false, false));
        }

        if (forbiddenResult.JdOrder != null) {
            if (!forbiddenResult.JdOrder.hidden) {
                forbiddens.add(new ServiceItem("采购", R.mipmap.server_icon_jd, forbiddenResult.JdOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("采购", R.mipmap.server_icon_jd, false, false));
        }

        if (forbiddenResult.ExpressOrder != null) {
            if (!forbiddenResult.ExpressOrder.hidden) {
                forbiddens.add(new ServiceItem("快递", R.mipmap.server_icon_express, forbiddenResult.ExpressOrder.disabled));
            }
        } else {
            forbiddens.add(new ServiceItem("快递", R.mipmap.server_icon_express, false, false));
        }

        // 补齐空白项，使总数为3的倍数（最多9个）
        int add = 0;
        // Pads to the next multiple of three. With 7 items, add = 9 - 7 = 2. With 4 items, add = 6
        // - 4 = 2. An empty list gets 3 blanks. There are only nine service blocks, so the size
        // never exceeds 9 and one of these branches always matches.
        if (forbiddens.size() <= 3) {
            add = 3 - forbiddens.size();
        } else if (forbiddens.size() <= 6) {
            add = 6 - forbiddens.size();
        } else if (forbiddens.size() <= 9) {
            add = 9 - forbiddens.size();
        }

        for (int i = 0; i < add; i++) {
            // Each placeholder has an empty label and the transparent color as its resource, and
            // it is neither hidden nor disabled.
            forbiddens.add(new ServiceItem("", R.color.transparent, false, false));
        }
        return forbiddens;

    }

    /**
     * Returns the first item whose label equals service, or null when nothing matches or the list
     * is empty. Labels built in this class are never null, and blanks are empty strings, so
     * passing "" returns the first padding item.
     */
    public static ServiceItem getServiceItem(List<ServiceItem> serviceItems, String service) {
        int index = -1;
        for (int i = 0; i < serviceItems.size(); i++) {
            if (serviceItems.get(i).name.equals(service)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return serviceItems.get(index);
        }
        return null;
    }

    /**
     * A null item gives "home", the same as an unknown label.
     */
    public static String getPromptType(ServiceItem serviceItem) {
        if(serviceItem==null){
            return "home";
        }
        // Each comparison starts with the constant, so a null name falls through to "home" instead
        // of throwing. For example, 用车 gives "taxi", 采购 gives "jd", and a blank padding item gives
        // "home".
        return "用车".equals(serviceItem.name) ? "taxi" :
                "接送机".equals(serviceItem.name) ? "car" :
                        "火车票".equals(serviceItem.name) ? "train" :
                                "国内机票".equals(serviceItem.name) ? "flight" :
                                        "国际机票".equals(serviceItem.name) ? "international_flight" :
                                                "汽车票".equals(serviceItem.name) ? "bus" :
                                                        "酒店".equals(serviceItem.name) ? "hotel" :
                                                                "采购".equals(serviceItem.name) ? "jd" :
                                                                        "快递".equals(serviceItem.name) ? "express" :
                                                                                "home";
    }
}
