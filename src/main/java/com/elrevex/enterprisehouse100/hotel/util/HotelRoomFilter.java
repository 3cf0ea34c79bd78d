/*
 * Narrows a hotel's rooms by product features. prepareRooms must run first: it makes deep copies,
 * makes sure each room has a product list, and stores each product's fewest rooms left and each
 * room's lowest price. Each filter then runs one Rule over every product, keeps the products that
 * match, replaces each kept room's product list, and drops rooms with no product left. Filters can
 * be chained because each returns a subset of its input. They change the rooms they are given in
 * place, so to apply a different filter, start again from prepareRooms.
 */
package com.elrevex.enterprisehouse100.hotel.util;

import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean.DataBean.RoomsBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean.DataBean.RoomsBean.ProductsBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean.DataBean.RoomsBean.ProductsBean.BedTypesBean;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The room filters of the hotel detail screen. Each filter keeps the products that match and drops
 * the rooms left without a product.
 */
public class HotelRoomFilter {

    /**
     * One predicate per filter; filter calls it once for each product of each room.
     */
    private interface Rule {
        boolean keep(ProductsBean product);
    }

    /**
     * Copies the rooms (so filtering never changes the loaded ones) and works out each product's
     * fewest rooms left and each room's lowest price.
     */
    public static List<RoomsBean> prepareRooms(List<RoomsBean> rooms) {
        List<RoomsBean> result = new ArrayList<>();
        if (rooms == null) {
            return result;
        }
        // A JSON round trip through Gson builds an independent copy of each room and its nested
        // products, so later setProducts calls never reach the caller's list.
        Gson gson = new Gson();
        for (RoomsBean source : rooms) {
            RoomsBean room = gson.fromJson(gson.toJson(source), RoomsBean.class);
            // Replacing a null product list with an empty one lets filter iterate without a null
            // check; such a room ends with minPrice 0 and is dropped by every filter.
            if (room.getProducts() == null) {
                room.setProducts(new ArrayList<>());
            }
            // 0 is the marker for "no price yet". For prices 0, 300, 200 the running value goes 0,
            // 300, 200, so a zero price is never kept as the lowest while a later non-zero price
            // exists.
            double minPrice = 0;
            for (ProductsBean product : room.getProducts()) {
                // Products without plans get 0, which filterBookable treats as not bookable.
                product.setMinRoomNums(product.getPlans() == null ? 0 : HotelRoomTextUtil.getMinRoomNums(product));
                if (minPrice == 0 || product.getPrice() < minPrice) {
                    minPrice = product.getPrice();
                }
            }
            room.setMinPrice(minPrice);
            result.add(room);
        }
        return result;
    }

    /**
     * Preserves room order and product order. A room that keeps at least one product has its list
     * replaced; a dropped room keeps its old list but is left out of the result.
     */
    private static List<RoomsBean> filter(List<RoomsBean> rooms, Rule rule) {
        List<RoomsBean> result = new ArrayList<>();
        for (RoomsBean room : rooms) {
            // Building a new list instead of removing while iterating avoids a
            // ConcurrentModificationException on getProducts().
            List<ProductsBean> products = new ArrayList<>();
            for (ProductsBean product : room.getProducts()) {
                if (rule.keep(product)) {
                    products.add(product);
                }
            }
            if (products.size() > 0) {
                room.setProducts(products);
                result.add(room);
            }
        }
        return result;
    }

    /**
     * StringUtil.isValidValue is checked first, so a null or rejected value never matches and
     * contains is never called on null.
     */
    private static boolean contains(String value, String part) {
        return StringUtil.isValidValue(value) && value.contains(part);
    }

    /**
     * Looks at the single bed_type text first, then each entry of bed_types. A null list or a null
     * name simply fails to match.
     */
    private static boolean hasBed(ProductsBean product, String bed) {
        if (contains(product.getBed_type(), bed)) {
            return true;
        }
        if (product.getBed_types() != null) {
            for (BedTypesBean type : product.getBed_types()) {
                if (contains(type.getName(), bed)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String cancelStatus(ProductsBean product) {
        // A product without a cancel policy gets "", which equals neither cancel label, so both
        // cancel filters drop it.
        return product.getCancel_policy() == null ? "" : HotelRoomTextUtil.getProductCancelStatus(product);
    }

    public static List<RoomsBean> filterBookable(List<RoomsBean> rooms) {
        // Relies on the minRoomNums stored by prepareRooms; with an unprepared list the value is
        // whatever the product already held.
        return filter(rooms, p -> p.getMinRoomNums() != 0);
    }

    public static List<RoomsBean> filterBreakfast(List<RoomsBean> rooms) {
        // Keeps products whose meal text is present and does not contain "无"; a missing meal text
        // fails.
        return filter(rooms, p -> StringUtil.isValidValue(p.getMeal()) && !p.getMeal().contains("无"));
    }

    public static List<RoomsBean> filterSingleBreakfast(List<RoomsBean> rooms) {
        return filter(rooms, p -> contains(p.getMeal(), "单早"));
    }

    public static List<RoomsBean> filterDoubleBreakfast(List<RoomsBean> rooms) {
        return filter(rooms, p -> contains(p.getMeal(), "双早"));
    }

    public static List<RoomsBean> filterFreeCancel(List<RoomsBean> rooms) {
        // Exact equality with the label from HotelRoomTextUtil, so any other wording is dropped.
        return filter(rooms, p -> "可以取消".equals(cancelStatus(p)));
    }

    public static List<RoomsBean> filterPaidCancel(List<RoomsBean> rooms) {
        return filter(rooms, p -> "不可取消".equals(cancelStatus(p)));
    }

    public static List<RoomsBean> filterFreeWifi(List<RoomsBean> rooms) {
        return filter(rooms, p -> contains(p.getWifi(), "免费"));
    }

    public static List<RoomsBean> filterBroadband(List<RoomsBean> rooms) {
        // Same test as the breakfast filter, applied to the broadband text.
        return filter(rooms, p -> StringUtil.isValidValue(p.getBroadnet()) && !p.getBroadnet().contains("无"));
    }

    public static List<RoomsBean> filterBigBed(List<RoomsBean> rooms) {
        // The bed filters use substring matching: "大床" also matches any longer bed name that
        // contains it.
        return filter(rooms, p -> hasBed(p, "大床"));
    }

    public static List<RoomsBean> filterTwinBed(List<RoomsBean> rooms) {
        return filter(rooms, p -> hasBed(p, "双床"));
    }

    public static List<RoomsBean> filterMultiBed(List<RoomsBean> rooms) {
        return filter(rooms, p -> hasBed(p, "多床"));
    }
}
