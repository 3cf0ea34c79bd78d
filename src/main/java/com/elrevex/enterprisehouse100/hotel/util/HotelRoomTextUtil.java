/*
 * Builds the display text and view state for hotel room listings and orders. It joins room and
 * product bean fields into labels and turns a cancel policy into a status or description by
 * comparing its parsed time limit with the current clock. It also reduces a product's plans to the
 * lowest room count, which the three apply methods take as minNum to set a book button, a book
 * view and a remaining-rooms hint. All methods are static and hold no state. isAllProductsSoldOut
 * calls getMinRoomNums once per product.
 */
package com.elrevex.enterprisehouse100.hotel.util;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotelRoomTextUtil {

    /**
     * Appends the area unit only when the area lacks it, so "30" and "30㎡" both become "面积30㎡/".
     * The slash is written with the area, so a room with an area but no bathroom keeps a trailing
     * "/", and a bathroom alone has no separator.
     */
    @NonNull
    public static String roomSizeText(HotelDetailBean.DataBean.RoomsBean room) {
        StringBuilder roomSize = new StringBuilder();
        if (StringUtil.isValidValue(room.getArea())) {
            if (room.getArea().contains("㎡"))
                roomSize.append("面积" + room.getArea() + "/");
            else
                roomSize.append("面积" + room.getArea() + "㎡" + "/");
        }
        if (StringUtil.isValidValue(room.getBathroom())) {
            roomSize.append("" + room.getBathroom());
        }
        return roomSize.toString();
    }

    /**
     * Each present part ends in one space, including the last. Floor gets the "层" suffix only when
     * it is missing, so area "25" and floor "3" give "面积25㎡ 楼层3层 ".
     */
    @NonNull
    public static String roomSizeFloorText(HotelDetailBean.DataBean.RoomsBean room) {
        StringBuilder roomSize = new StringBuilder();
        if (StringUtil.isValidValue(room.getArea())) {
            if (room.getArea().contains("㎡"))
                roomSize.append("面积" + room.getArea() + " ");
            else
                roomSize.append("面积" + room.getArea() + "㎡" + " ");
        }
        if (StringUtil.isValidValue(room.getFloor())){
            if (room.getFloor().contains("层")) {
                roomSize.append("楼层" + room.getFloor() + " ");
            }else {
                roomSize.append("楼层" + room.getFloor() + "层" + " ");
            }
        }

        if (StringUtil.isValidValue(room.getBathroom())) {
            roomSize.append(room.getBathroom() + " ");
        }
        return roomSize.toString();
    }

    /**
     * Meal and bed type are each followed by two spaces. If neither value is valid the result is
     * an empty string.
     */
    @NonNull
    public static String mealBedText(HotelDetailBean.DataBean.RoomsBean.ProductsBean product) {
        StringBuilder meal_bad = new StringBuilder();
        if (StringUtil.isValidValue(product.getMeal())) {
            meal_bad.append(product.getMeal() + "  ");
        }
        if (StringUtil.isValidValue(product.getBed_type())) {
            meal_bad.append(product.getBed_type() + "  ");
        }
        return meal_bad.toString();
    }

    /**
     * Same as mealBedText, with wifi appended last in the same two-space form.
     */
    @NonNull
    public static String mealBedWifiText(HotelDetailBean.DataBean.RoomsBean.ProductsBean product) {
        StringBuilder meal_bad = new StringBuilder();
        if (StringUtil.isValidValue(product.getMeal())) {
            meal_bad.append(product.getMeal() + "  ");
        }
        if (StringUtil.isValidValue(product.getBed_type())) {
            meal_bad.append(product.getBed_type() + "  ");
        }
        if (StringUtil.isValidValue(product.getWifi())) {
            meal_bad.append(product.getWifi() + "  ");
        }
        return meal_bad.toString();
    }

    /**
     * Wifi and broadband end with "/" but window does not, so a product without a window value
     * keeps a trailing slash. Returns an empty string when none of the three fields is valid.
     */
    public static String networkWindowText(HotelDetailBean.DataBean.RoomsBean.ProductsBean products) {
        StringBuilder sb = new StringBuilder();
        if (StringUtil.isValidValue(products.getWifi())) {
            sb.append("wifi:" + products.getWifi() + "/");
        }
        if (StringUtil.isValidValue(products.getBroadnet())) {
            sb.append("有线宽带：" + products.getBroadnet() + "/");
        }
        if (StringUtil.isValidValue(products.getWindow())) {
            sb.append("窗户：" + products.getWindow());
        }
        return sb.toString();
    }

    /**
     * Gathers meal, joined bed names, wifi, window and capacity in that order, skipping invalid
     * ones, then joins them with single spaces.
     */
    public static String productFeatureText(HotelDetailBean.DataBean.RoomsBean.ProductsBean product) {
        StringBuffer sb = new StringBuffer();
        List<String> features = new ArrayList<>();
        if (StringUtil.isValidValue(product.getMeal())) {
            // 餐食
            features.add(product.getMeal());
        }

        List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.BedTypesBean> bed_types = product.getBed_types();
        if (bed_types != null && bed_types.size() > 0) {
            // 床型
            StringBuilder bedTypes = new StringBuilder();
            // A slash follows every valid name except the one at the last index. So if the last
            // name is blank, the previous slash stays: names "大床" and "" give "大床/".
            for (int j = 0; j < bed_types.size(); j++) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean.BedTypesBean bedTypesBean = bed_types.get(j);
                if (j == bed_types.size() - 1) {
                    if (StringUtil.isValidValue(bedTypesBean.getName())) {
                        bedTypes.append(bedTypesBean.getName());
                    }
                } else {
                    if (StringUtil.isValidValue(bedTypesBean.getName())) {
                        bedTypes.append(bedTypesBean.getName() + "/");
                    }
                }
            }
            // The joined bed text is added even when every name was blank, which adds an empty
            // feature and so an extra space in the result.
            features.add(bedTypes.toString());
        }
        if (StringUtil.isValidValue(product.getWifi())) {
            // wifi
            features.add(product.getWifi() + "wifi");
        }
        if (StringUtil.isValidValue(product.getWindow())) {
            // 窗户
            features.add(product.getWindow());
        }
        // 最多入住人数
        if (StringUtil.isValidValue(product.getCapacity())) {
            // Capacity is wrapped in the "at most N people" wording, so "2" becomes "最多2人".
            features.add("最多" + product.getCapacity() + "人");
        }
        // Every feature, including the last, is followed by one space.
        for (int j = 0; j < features.size(); j++) {
            sb.append(features.get(j) + " ");
        }
        return sb.toString();
    }

    /**
     * Expects a non-null cancel policy on the product. Only an allowed policy can yield the
     * cancellable label. An absent or empty time limit means cancellable with no deadline.
     */
    public static String getProductCancelStatus(HotelDetailBean.DataBean.RoomsBean.ProductsBean product) {
        String CancelStatus;
        HotelDetailBean.DataBean.RoomsBean.ProductsBean.CancelPolicyBean cancel_policy = product.getCancel_policy();
        if (cancel_policy.isAllowed()) {
            if (cancel_policy.getTime_limit() == null || cancel_policy.getTime_limit().equals("")) {
                CancelStatus = "可以取消";
            } else {
                // The limit is parsed as "yyyy-MM-dd HH:mm" and compared with the device clock.
                // The comparison is strict, so at exactly the limit's millisecond the product
                // still counts as cancellable.
                Date date1 = DateTimeUtil.parseDate(cancel_policy.getTime_limit(), "yyyy-MM-dd HH:mm");
                long llt = System.currentTimeMillis();
                if (date1 != null) {
                    if (llt > date1.getTime()) {
                        CancelStatus = "不可取消";
                    } else {
                        CancelStatus = "可以取消";
                    }
                } else {
                    // When the limit cannot be parsed, the penalty type decides: FULL_NIGHT_PRICE
                    // means not cancellable. The penalty type must then be non-null.
                    if (cancel_policy.getPenalty_type().equals("FULL_NIGHT_PRICE")) {
                        CancelStatus = "不可取消";
                    } else {
                        CancelStatus = "可以取消";
                    }
                }
            }
        } else {
            CancelStatus = "不可取消";

        }
        return CancelStatus;
    }

    /**
     * Same decision tree as getProductCancelStatus, applied to an order's cancel policy type.
     * Changes to one should be mirrored in the other so product and order screens agree.
     */
    public static String getOrderCancelStatus(HotelOrderInfoBean.DataBean.ServiceOrderBean.CancelPolicyBean cancel_policy) {
        String CancelStatus;
        if (cancel_policy.isAllowed()) {
            if (cancel_policy.getTime_limit() == null || cancel_policy.getTime_limit().equals("")) {
                CancelStatus = "可以取消";
            } else {
                Date date1 = DateTimeUtil.parseDate(cancel_policy.getTime_limit(), "yyyy-MM-dd HH:mm");
                long llt = System.currentTimeMillis();
                if (date1 != null) {
                    if (llt > date1.getTime()) {
                        CancelStatus = "不可取消";
                    } else {
                        CancelStatus = "可以取消";
                    }
                } else {
                    if (cancel_policy.getPenalty_type().equals("FULL_NIGHT_PRICE")) {
                        CancelStatus = "不可取消";
                    } else {
                        CancelStatus = "可以取消";
                    }
                }
            }
        } else {
            CancelStatus = "不可取消";

        }
        return CancelStatus;
    }

    /**
     * Picks one of four texts. No limit gives free cancellation. A passed limit gives the
     * paid-cancellation text. A future limit gives the time-limited text naming the raw limit
     * string. An unparseable limit or a disallowed policy gives the full-prepayment text without a
     * prefix.
     */
    public static String getOrderCancelDescription(HotelOrderInfoBean.DataBean.ServiceOrderBean.CancelPolicyBean cancel_policy) {
        String CancelDesc;
        if (cancel_policy.isAllowed()) {
            if (cancel_policy.getTime_limit() == null || cancel_policy.getTime_limit().equals("")) {
                CancelDesc = "免费取消";
            } else {
                Date date1 = DateTimeUtil.parseDate(cancel_policy.getTime_limit(), "yyyy-MM-dd HH:mm");
                long llt = System.currentTimeMillis();
                if (date1 != null) {
                    if (llt > date1.getTime()) {
                        CancelDesc = "付费取消：预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";

                    } else {
                        CancelDesc = "限时取消：" + cancel_policy.getTime_limit() + "前，可免费取消。之后预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";
                    }
                } else {
                    CancelDesc = "预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";
                }
            }
        } else {
            CancelDesc = "预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";

        }
        return CancelDesc;
    }

    /**
     * Reads only the first plan's cancel policy, and a null or empty plan list returns "". Unlike
     * getOrderCancelDescription, the unparseable-limit and disallowed cases here carry the "付费取消："
     * prefix.
     */
    public static String getPlansCancelDescription(List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean> plans) {
        String CancelDesc;
        if (plans == null || plans.size() < 1) {
            return "";
        }
        HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean plansBean = plans.get(0);
        if (plansBean.getCancel_policy().isAllowed()) {
            if (plansBean.getCancel_policy().getTime_limit() == null || plansBean.getCancel_policy().getTime_limit().equals("")) {
                CancelDesc = "免费取消";
            } else {
                Date date1 = DateTimeUtil.parseDate(plansBean.getCancel_policy().getTime_limit(), "yyyy-MM-dd HH:mm");
                long llt = System.currentTimeMillis();
                if (date1 != null) {
                    if (llt > date1.getTime()) {
                        CancelDesc = "付费取消：预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";

                    } else {
                        CancelDesc = "限时取消：" + plansBean.getCancel_policy().getTime_limit() + "前，可免费取消。之后预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";
                    }
                } else {
                    CancelDesc = "付费取消：预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";
                }
            }
        } else {
            CancelDesc = "付费取消：预订人因自身原因或因其他非因法定原因要求变更或取消，将扣收全额预付款。";

        }
        return CancelDesc;
    }

    /**
     * 99999 is the starting minimum, so a product with an empty plan list returns 99999. getPlans
     * must be non-null. For plans with 5, 3 and 8 rooms the result is 3. A 0 anywhere returns 0 at
     * once without scanning further. Negative counts are kept as the minimum.
     */
    public static int getMinRoomNums(HotelDetailBean.DataBean.RoomsBean.ProductsBean product) {
        int min_num = 99999;
        for (int k = 0; k < product.getPlans().size(); k++) {
            HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean plansBean = product.getPlans().get(k);
            if (plansBean.getRoom_nums() == 0) {
                return 0;
            } else {
                if (plansBean.getRoom_nums() < min_num) {
                    min_num = plansBean.getRoom_nums();
                }
            }
        }
        return min_num;

    }

    /**
     * Only a count of exactly 0 disables the button and shows the full-room label. Every other
     * branch, including negatives and the 99999 sentinel, enables it with the booking label.
     */
    public static void applyBookButtonState(Button holder, int minNum) {
        if (minNum == 0) {
            holder.setEnabled(false);
            holder.setText("满房");
        } else if (minNum < 10 && minNum > 0) {
            holder.setEnabled(true);
            holder.setText("预订");
        } else if (minNum < 0) {
            holder.setEnabled(true);
            holder.setText("预订");
        } else {
            holder.setEnabled(true);
            holder.setText("预订");
        }
    }

    /**
     * Like applyBookButtonState, but also paints the background from resources: gray when the
     * count is 0, blue otherwise.
     */
    public static void applyBookViewState(TextBorderView holder, int minNum) {
        if (minNum == 0) {
            holder.setEnabled(false);
            holder.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.gray));
            holder.setText("满房");
        } else if (minNum < 10 && minNum > 0) {
            holder.setEnabled(true);
            holder.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.blue));
            holder.setText("预订");
        } else if (minNum < 0) {
            holder.setEnabled(true);
            holder.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.blue));
            holder.setText("预订");
        } else {
            holder.setEnabled(true);
            holder.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.blue));
            holder.setText("预订");
        }
    }

    /**
     * The hint is shown only for counts 1 to 9, so 3 gives "剩3间". A count of 0, negatives, 10 or
     * more, and 99999 all hide it with INVISIBLE, which keeps its layout space. Hiding leaves the
     * previous text in place.
     */
    public static void applyRemainingHint(TextView holder, int minNum) {
        if (minNum < 10 && minNum > 0) {
            holder.setVisibility(View.VISIBLE);
            holder.setText("剩" + minNum + "间");
        } else if (minNum < 0) {
            holder.setVisibility(View.INVISIBLE);
        } else {
            holder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 判断该房型的所有产品是否满了
     *
     * @param room 房型
     */
    public static boolean isAllProductsSoldOut(HotelDetailBean.DataBean.RoomsBean room) {
        // Records one sold-out flag per product, true when its minimum room count is 0. The room
        // is sold out only if no flag is false, so an empty product list returns true. A product
        // with no plans gets 99999 and counts as available.
        List<Boolean> booleanList = new ArrayList<>();
        for (int i = 0; i < room.getProducts().size(); i++) {
            HotelDetailBean.DataBean.RoomsBean.ProductsBean productsBean = room.getProducts().get(i);
            int roomNum = getMinRoomNums(productsBean);
            if (roomNum == 0) {
                booleanList.add(true);
            } else {
                booleanList.add(false);
            }
        }
        if (!booleanList.contains(false)) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatDistance(String distance) {
        // When StringUtil.isNotEmpty rejects the input, it is returned unchanged.
        if (StringUtil.isNotEmpty(distance)) {
            // A value with a dot is treated as kilometres. An integer part of "0" switches to
            // metres, otherwise the fraction is cut to two digits: "1.2345" gives "1.23km", "12.5"
            // gives "12.5km".
            if (distance.contains(".")) {
                String[] split = distance.split("\\.");
                // "3." splits into one element, so it falls through and is returned unchanged,
                // without a unit.
                if (split.length > 1) {
                    if (split[0].equals("0")) {
                        // The fraction digits are padded to three and used as metres, so "0.5"
                        // gives "500m" and "0.05" gives "050m".
                        if (split[1].length() <= 3) {
                            distance = (split[1] + "000").substring(0, 3) + "m";
                        } else {
                            // With more than three fraction digits, extra digits are dropped, not
                            // rounded: "0.1234" gives "123m".
                            String substring = split[1].substring(0, 3);
                            distance = substring + "m";
                        }
                    } else {
                        String substring = split[1].length() <= 2 ? split[1] : split[1].substring(0, 2);
                        distance = split[0] + "." + substring + "km";
                    }
                }
            } else {
                // A value without a dot is a whole number of kilometres: "3" gives "3km".
                distance = distance + "km";
            }
        }
        return distance;
    }

    /**
     * Stars 3, 4 and 5 each have their own label. Stars 1 and 2, and any other value such as 0 or
     * 6, fall back to the economy label.
     */
    public static String getHotelTypeByStar(HotelItemBean.DataBean item) {
        String typeName;
        if (item.getStar() == 1) {
            typeName = "经济型";
        } else if (item.getStar() == 2) {
            typeName = "经济型";
        } else if (item.getStar() == 3) {
            typeName = "舒适型";
        } else if (item.getStar() == 4) {
            typeName = "高档型";
        } else if (item.getStar() == 5) {
            typeName = "豪华型";
        }else {
            typeName = "经济型";
        }
        return typeName;
    }
}
