/*
 * Holds the filter and sort settings of a flight list and applies them to a list of
 * PlaneServiceBean. getOrderList runs the filters as a fixed chain: departure time, direct only,
 * cabin, carrier, then airports, with each step narrowing the previous result. It then sorts by
 * price or time. Each filter returns its input list unchanged when its setting is at the default,
 * so with no filter active the caller's own list is sorted in place. reset clears the filters but
 * leaves curIndex and flag, so the chosen order survives a reset.
 */
package com.elrevex.enterprisehouse100.flight.inland.planescreen;

import android.util.Log;

import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaneServiceList extends BaseBean {
    /**
     * curIndex为当前排列方式的标识，　0 为默认排列， 1为时间排列
     * flag 判断排列方式为升序还是降序
     */
    public int curIndex = 0;
    public boolean flag = false;
    /**
     * direct, 仅看直达航班
     * cabin,舱型的标识,0为经济舱，默认为-1
     * start, end,时间范围
     * airprot_start，airprot_end 起降机场数组
     **/
    public boolean direct = false;
    /**
     * -1 turns the cabin filter off. 0 keeps flights whose cabin is neither F nor B, and 1 keeps
     * only F or B. Any other value leaves the filtered list empty.
     */
    public int cabin = -1;
    /**
     * An empty list means no carrier filter. Otherwise a flight is kept when its carrier equals
     * one of these codes.
     */
    public List<String> carrier = new ArrayList<>();
    public List<String> airprot_start = new ArrayList<>();
    public List<String> airprot_end = new ArrayList<>();
    /**
     * The default pair 0 and 1440 turns the time filter off. Any other pair is an inclusive range
     * compared with DateTimeUtil.parseMinutes of each dptTime.
     */
    public int start = 0, end = 1440;


    @Override
    public String toString() {
        return "PlaneServiceList{" +
                "curIndex=" + curIndex +
                ", flag=" + flag +
                ", cabin=" + cabin +
                ", start=" + start +
                ", end=" + end +
                ", airprot_end=" + airprot_end +
                ", airprot_start=" + airprot_start +
                ", carrier=" + carrier +
                '}';
    }

    //排序逻辑
    public List<PlaneServiceBean> getOrderList(List<PlaneServiceBean> lists) {
        Log.i("111", toString());
        Log.i("111", "getOrderList() ----- lists.size() = " + lists.size());

        // Each step keeps a subset of the previous result, and sorting runs last so only the
        // surviving flights are ordered.
        lists = filterByTime(lists);
        Log.i("111", "getTime() ----- time.size() = " + lists.size());
        lists = filterByDirect(lists);
        lists = filterByCabin(lists);
        Log.i("111", "getCabin() ----- cab.size() = " + lists.size());
        lists = filterByCarrier(lists);
        Log.i("111", "getCarrier() ----- car.size() = " + lists.size());
        lists = filterByAirport(lists);
        Log.i("111", "getStation() ----- station.size() = " + lists.size());

        // The list is sorted in place. When no filter built a new list, the caller's list is
        // reordered too.
        lists = getOrder(lists, curIndex, flag);
        Log.i("111", "getOrder() ----- order.size() = " + lists.size());

        return lists;
    }

    //按时间段过滤
    private List<PlaneServiceBean> filterByTime(List<PlaneServiceBean> lists) {
        List<PlaneServiceBean> result = lists;
        // This filter runs only when the range differs from the default. A dptTime that parses to
        // -1 is dropped. Example: start 360 and end 720 keep parsed values 360 through 720 and
        // drop 721.
        if (start != 0 || end != 1440) {
            result = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                int t = DateTimeUtil.parseMinutes(lists.get(i).dptTime);
                if (t != -1 && start <= t && end >= t) {
                    result.add(lists.get(i));
                }
            }
        }
        return result;
    }

    //仅看直达航班: a flight with a stop is dropped
    private List<PlaneServiceBean> filterByDirect(List<PlaneServiceBean> lists) {
        List<PlaneServiceBean> result = lists;
        // A new list is built only when direct is set. Otherwise the input passes through
        // untouched.
        if (direct) {
            result = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                if (!lists.get(i).stop) {
                    result.add(lists.get(i));
                }
            }
        }
        return result;
    }

    //按舱位过滤
    private List<PlaneServiceBean> filterByCabin(List<PlaneServiceBean> lists) {
        List<PlaneServiceBean> result = lists;
        if (cabin != -1) {
            result = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                // The comparison is written as "F".equals(...), so a null cabin counts as neither
                // F nor B. Such a flight is kept under setting 0 and dropped under setting 1.
                if (cabin == 0 && !"F".equals(lists.get(i).cabin) && !"B".equals(lists.get(i).cabin)) {
                    result.add(lists.get(i));
                } else if (cabin == 1 && ("F".equals(lists.get(i).cabin) || "B".equals(lists.get(i).cabin))) {
                    result.add(lists.get(i));
                }
            }
        }
        return result;
    }

    //按承运商筛选
    private List<PlaneServiceBean> filterByCarrier(List<PlaneServiceBean> lists) {
        List<PlaneServiceBean> result = lists;
        if (carrier.size() > 0) {
            result = new ArrayList<>();
            // Carriers are the outer loop, so the result is grouped in the order of the carrier
            // list rather than the input order.
            for (int i = 0; i < carrier.size(); i++) {
                for (int j = 0; j < lists.size(); j++) {
                    if (carrier.get(i).equals(lists.get(j).carrier)) {
                        result.add(lists.get(j));
                    }
                }
            }
        }
        return result;
    }

    //按起降机场的筛选
    private List<PlaneServiceBean> filterByAirport(List<PlaneServiceBean> lists) {
        List<PlaneServiceBean> result = lists;
        if (airprot_start.size() > 0 || airprot_end.size() > 0) {
            // When both lists are set, a flight must first match a departure airport and then an
            // arrival airport. When only one is set, only that side is checked.
            if (airprot_start.size() > 0 && airprot_end.size() > 0) {
                result = new ArrayList<>();
                PlaneServiceBean planeService;
                for (int i = 0; i < lists.size(); i++) {
                    for (int j = 0; j < airprot_start.size(); j++) {
                        planeService = lists.get(i);
                        // equals is called on dptAirport here and on arrAirport below, so a flight
                        // reaching these loops needs both values non-null.
                        if (planeService.dptAirport.equals(airprot_start.get(j))) {
                            result.add(lists.get(i));
                        }
                    }
                }
                //第一个机场符合，第二个机场是否符合
                List<PlaneServiceBean> list = new ArrayList<>();
                if (result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        for (int j = 0; j < airprot_end.size(); j++) {
                            if (result.get(i).arrAirport.equals(airprot_end.get(j))) {
                                list.add(result.get(i));
                            }
                        }
                    }
                }
                result = list;
            } else {//起降机场只选了一个
                List<PlaneServiceBean> list = new ArrayList<>();
                if (airprot_start.size() > 0) {//起飞机场符合
                    for (int i = 0; i < lists.size(); i++) {
                        for (int j = 0; j < airprot_start.size(); j++) {
                            if (lists.get(i).dptAirport.equals(airprot_start.get(j))) {
                                list.add(lists.get(i));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < lists.size(); i++) {
                        for (int j = 0; j < airprot_end.size(); j++) {
                            if (lists.get(i).arrAirport.equals(airprot_end.get(j))) {
                                list.add(lists.get(i));
                            }
                        }
                    }
                }
                result = list;
            }
        }
        return result;
    }


    /**
     * Bubble sort done in place. flag true sorts descending by swapping whenever isDown is false,
     * so equal neighbours are swapped as well. Example, ascending by ry_price on [300,100,200]:
     * the first pass gives [100,300,200] and then [100,200,300], and the second pass swaps
     * nothing.
     */
    public static List<PlaneServiceBean> getOrder(List<PlaneServiceBean> jieguo, int curIndex, boolean flag) {
        //对数据进行升降设置

        for (int i = 0; i < jieguo.size() - 1; i++) {
            for (int j = 1; j < jieguo.size() - i; j++) {
                if (flag) {
                    if (!isDown(jieguo.get(j - 1), jieguo.get(j), curIndex)) {
                        PlaneServiceBean pri = jieguo.get(j - 1);
                        jieguo.set(j - 1, jieguo.get(j));
                        jieguo.set(j, pri);
                    }
                } else {//升序
                    if (isDown(jieguo.get(j - 1), jieguo.get(j), curIndex)) {
                        PlaneServiceBean pri = jieguo.get(j - 1);
                        jieguo.set(j - 1, jieguo.get(j));
                        jieguo.set(j, pri);
                    }
                }
            }
        }
        return jieguo;
    }

    /**
     * Returns true when cur belongs after next in ascending order. With curIndex 1 it compares
     * parsed dptTime, and a time parsing to -1 on either side also gives true. Any other curIndex
     * compares ry_price and gives true only when cur is strictly higher.
     */
    private static boolean isDown(PlaneServiceBean cur, PlaneServiceBean next, int curIndex) {
        if (curIndex == 1) {//时间进行排序
            //判断时间先后
            int a = DateTimeUtil.parseMinutes(cur.dptTime);
            if (a != -1) {
                int b = DateTimeUtil.parseMinutes(next.dptTime);
                if (b != -1 && a <= b) {
                    return false;
                }
            }
        } else {//按价格比较
            if (!(cur.ry_price > next.ry_price))
                return false;
        }
        return true;
    }


    /**
     * Restores every filter to its default. curIndex and flag are not touched.
     */
    public void reset() {
        direct = false;
        airprot_end.clear();
        airprot_start.clear();
        carrier.clear();
        cabin = -1;
        start = 0;
        end = 1440;
    }
}
