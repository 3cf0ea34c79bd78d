/*
 * Holds the confirmed bus filter as three label lists (departure stations, arrival stations,
 * departure time slots) and applies it to BusService lists. setNowSelect copies in the labels
 * selected in the dialog. getOrderList then narrows the input by departure station, then arrival
 * station, then time slot, and finally sorts by departure time. An empty list lets every item
 * through at its stage, so a fresh or reset bean returns all schedules, just sorted. Each stage
 * builds a new list and leaves its input untouched.
 */
package com.elrevex.enterprisehouse100.bus.screen;

import android.util.Log;

import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class BusScreenBean extends BaseBean {
    public List<String> departure;    //保存出发
    public List<String> arrival;        //保存到达
    public List<String> start;    //行程开始

    public BusScreenBean(List<String> departure, List<String> arrival, List<String> start) {
        this.departure = departure;
        this.arrival = arrival;
        this.start = start;
    }

    /**
     * 更新最新筛选信息
     */
    public void setNowSelect(Map<Integer, String> selectDe, Map<Integer, String> selectArr,
                             Map<Integer, String> selectSt) {
        // Only the map values (the labels) are kept and positions are dropped. HashMap order does
        // not matter, because every stage matches by equality alone.
        departure.clear();
        for (Integer key : selectDe.keySet()) {
            departure.add(selectDe.get(key));
        }
        arrival.clear();
        for (Integer key : selectArr.keySet()) {
            arrival.add(selectArr.get(key));
        }
        start.clear();
        for (Integer key : selectSt.keySet()) {
            start.add(selectSt.get(key));
        }
    }

    /**
     * 筛选信息最终查询结果
     */
    public List<BusService> getOrderList(List<BusService> items) {
        // Logs under tag "111" trace the criteria and the list size after each stage.
        Log.i("111",toString());
        Log.i("111","getOrderList() --- ");
        // Example: of 10 schedules, 4 leave from a chosen station, 3 of those reach a chosen
        // station and 2 of those fall in a chosen slot. Those 2 come back in ascending
        // parseMinutes order.
        List<BusService> from = getStartStation(items);
        Log.i("111","from.size() = " + from.size());
        List<BusService> togo = getEndStation(from);
        Log.i("111","togo.size() = " + togo.size());
        List<BusService> time = getTime(togo);
        Log.i("111","time.size() = " + time.size());
        return getOrder(time);
    }

    //获取各个条件的符合项
    public List<BusService> getStartStation(List<BusService> items) {
        List<BusService> list = new ArrayList<>();
        if (departure != null && departure.size() > 0) {
            // An item is added at most once, on its first matching label, and items keep their
            // input order. A selected 全选 label matches no station, but the dialog only selects it
            // together with every other label, so those do the matching.
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < departure.size(); j++) {
                    if (departure.get(j).equals(items.get(i).DptStation)) {
                        list.add(items.get(i));
                        break;
                    }
                }
            }
        } else {
            list.addAll(items);
        }
        return list;
    }

    /**
     * Same rule as getStartStation, matched against ArrStation instead of DptStation.
     */
    public List<BusService> getEndStation(List<BusService> items) {
        List<BusService> list = new ArrayList<>();
        if (arrival != null && arrival.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < arrival.size(); j++) {
                    if (arrival.get(j).equals(items.get(i).ArrStation)) {
                        list.add(items.get(i));
                        break;
                    }
                }
            }
        } else {
            list.addAll(items);
        }
        return list;
    }

    public List<BusService> getTime(List<BusService> items) {
        List<BusService> list = new ArrayList<>();
        if (start != null && start.size() > 0) {
            // Labels become minute ranges: 00:00-06:00 to [0,360), 06:00-12:00 to [360,720),
            // 12:00-18:00 to [720,1080), 18:00-24:00 to [1080,1440). Any other label, 全选 included,
            // adds no range, so the dialog's time labels must match these strings exactly.
            List<Integer[]> fromtoList = new ArrayList<>();//开始和结束的时间
            for (int i = 0; i < start.size(); i++) {
                Integer fromto[] = new Integer[2];
                if ("00:00-06:00".equals(start.get(i))) {
                    fromto[0] = 0;
                    fromto[1] = 360;
                    fromtoList.add(fromto);
                } else if ("06:00-12:00".equals(start.get(i))) {
                    fromto[0] = 360;
                    fromto[1] = 720;
                    fromtoList.add(fromto);
                } else if ("12:00-18:00".equals(start.get(i))) {
                    fromto[0] = 720;
                    fromto[1] = 1080;
                    fromtoList.add(fromto);
                } else if ("18:00-24:00".equals(start.get(i))) {
                    fromto[0] = 1080;
                    fromto[1] = 1440;
                    fromtoList.add(fromto);
                }
            }
            for (int i = 0; i < items.size(); i++) {
                // This local holds the schedule's minutes and hides the departure field inside the
                // loop.
                int departure = DateTimeUtil.parseMinutes(items.get(i).DepartureTime);
                for (int j = 0; j < fromtoList.size(); j++) {
                    Integer[] fromto = fromtoList.get(j);
                    // Ranges are closed at the start and open at the end, so 00:00 (0 minutes)
                    // falls in 00:00-06:00; 06:00 (360) falls in 06:00-12:00. Unparsable times (-1)
                    // are dropped.
                    if (departure != -1 && departure >= fromto[0] && departure < fromto[1]) {
                        list.add(items.get(i));
                        break;
                    }
                }
            }
        } else {
            list.addAll(items);
        }
        return list;
    }

    /**
     * Copies the input first, so the caller's list keeps its order. Compares parseMinutes of
     * DepartureTime, lower first; Collections.sort is stable, so schedules with equal times keep
     * their filtered order.
     */
    public static List<BusService> getOrder(List<BusService> sourceList) {
        List<BusService> busList = new ArrayList<>();
        busList.addAll(sourceList);
        Collections.sort(busList, new Comparator<BusService>() {
            @Override
            public int compare(BusService bus1, BusService bus2) {
                long departureBus1 = DateTimeUtil.parseMinutes(bus1.DepartureTime);
                long departureBus2 = DateTimeUtil.parseMinutes(bus2.DepartureTime);
                return departureBus1 > departureBus2 ? 1 : (departureBus1 == departureBus2 ? 0 : -1);
            }
        });
        return busList;
    }

    /**
     * 清空筛选条件
     */
    public void reset() {
        // Clears these same list objects in place, so the lists the dialog later hands to
        // restoreSelection are empty.
        departure.clear();
        arrival.clear();
        start.clear();
    }

    @Override
    public String toString() {
        return "BusScreenBean{" +
                "departure=" + departure +
                ", arrival=" + arrival +
                ", start=" + start +
                '}';
    }
}
