/*
 * Holds the train list's filter and sort settings in public fields and applies them to a list of
 * Trains. getOrderList narrows the list by departure and arrival station, then by departure and
 * arrival time bucket, then by train type, and finally bubble-sorts by price, departure time or
 * run time in either direction. Callers write the fields directly before each call. reset clears
 * the filters but leaves the sort key and direction untouched.
 */
package com.elrevex.enterprisehouse100.train.trainscreen;

import android.util.Log;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each filter value has a "no filter" form: -1 for isHigh, start and end, and an empty string for
 * the two stations.
 */
public class TrainOrderBean extends BaseBean {

    /**
     * 列表排列方式
     */
    public int curIndex = 0;

    /**
     * 列表排列方式
     */
    public boolean flag = false;


    /**
     * 是否筛选车型(-1不筛选 0高铁/动车/城际 1其他列车)
     */
    public int isHigh = 0;

    /**
     * Compared by exact string equality with each train's fromStation. An empty or null value
     * disables this part of the station filter.
     */
    public String departure;

    /**
     * Compared by exact string equality with each train's toStation. An empty or null value
     * disables this part of the station filter.
     */
    public String arrival;

    /**
     * 发车时间范围
     */
    public int start = -1;

        /* 0:00-6:00;
	         * 1:6:00-12:00;
	         * 2:12:00-18:00;
	         * 3:18:00-24:00;*/

    /**
     * 到达时间范围
     */
    public int end = -1;
        /* 0:00-6:00;
         * 1:6:00-12:00;
         * 2:12:00-18:00;
         * 3:18:00-24:00;*/


    public TrainOrderBean(int curIndex, boolean flag, int isHigh, String departure, String arrival, int start, int end) {
        this.curIndex = curIndex;
        this.flag = flag;
        this.isHigh = isHigh;
        this.departure = departure;
        this.arrival = arrival;
        this.start = start;
        this.end = end;
    }


    /**
     * Used only to log the current settings at the start of getOrderList.
     */
    @Override
    public String toString() {
        return "PlaneOrderList{" +
                "curIndex=" + curIndex +
                ", flag=" + flag +
                ", isHigh=" + isHigh +
                ", departure='" + departure + '\'' +
                ", arrival='" + arrival + '\'' +
                ", start=" + start +
                ", end=" + end +
                '}';
    }


    /**
     * Filters are applied in a fixed order: stations, then time buckets, then train type plus
     * sort. The first two steps may return the input list itself when they filter nothing. The
     * type step always builds a new list, so the caller's list is never reordered.
     */
    public List<Trains> getOrderList(List<Trains> trains) {
        Log.i("111", this.toString());
        Log.i("111", "getOrderList() --- ");

        List<Trains> order;
        List<Trains> departure;

        departure = filterByStation(trains);
        Log.i("111", "station.size() = " + departure.size());

        order = filterByTime(departure);
        Log.i("111", "time.size() = " + order.size());

        // The sort key and direction come from curIndex and flag, and isHigh drives the type
        // filter inside getOrder.
        order = getOrder(order, curIndex, flag, isHigh);

        Log.i("111", "order.size() = " + order.size());

        return order;
    }

    /**
     * 根据时间分别筛选发车和到达
     */
    private List<Trains> filterByTime(List<Trains> trains) {
        // With neither bucket set, the input list is returned as-is rather than copied.
        if (start != -1 || end != -1) {
            List<Trains> flight = new ArrayList<>();
            for (int i = 0; i < trains.size(); i++) {
                boolean isStart = true;
                boolean isEnd = true;
                if (start != -1) {
                    int hour = DateTimeUtil.parseMinutes(trains.get(i).fromTime);
                    // The bucket test uses start * 360, e.g. start = 1 keeps values in [360, 720).
                    // It is an inclusive lower and exclusive upper bound, so 00:00 falls into the
                    // first bucket and 06:00 into the second. A parse result of -1 always fails
                    // the test.
                    if (!(hour != -1 && hour >= start * 360 && hour < (start + 1) * 360)) {
                        isStart = false;
                    }
                }
                if (end != -1) {
                    int hour = DateTimeUtil.parseMinutes(trains.get(i).toTime);
                    if (!(hour != -1 && hour >= end * 360 && hour < (end + 1) * 360)) {
                        isEnd = false;
                    }
                }
                // A train is kept only when it passes every bucket test that is active. An
                // inactive test leaves its flag true.
                if (isStart & isEnd) {
                    flight.add(trains.get(i));
                }
            }
            //此时flight是筛选后状态
            return flight;
        } else {
            //此时flight是筛选前状态
            return trains;
        }
    }

    /**
     * 根据车站筛选
     */
    private List<Trains> filterByStation(List<Trains> trains) {
        // Station matching: when both stations are set, a train must match both. When only one is
        // set, only that end is compared.
        List<Trains> station = new ArrayList<>();

        if (StringUtil.isNotEmpty(departure) || StringUtil.isNotEmpty(arrival)) {
            for (int i = 0; i < trains.size(); i++) {
                if (StringUtil.isNotEmpty(departure) && StringUtil.isNotEmpty(arrival)) {
                    if (departure.equals(trains.get(i).fromStation) && arrival.equals(trains.get(i).toStation)) {
                        station.add(trains.get(i));
                    }
                } else if (StringUtil.isNotEmpty(departure)) {
                    if (departure.equals(trains.get(i).fromStation)) {
                        station.add(trains.get(i));
                    }
                } else if (StringUtil.isNotEmpty(arrival)) {
                    if (arrival.equals(trains.get(i).toStation)) {
                        station.add(trains.get(i));
                    }
                }
            }
            //此时station是筛选后状态
            return station;
        } else {
            //此时station是筛选前状态
            return trains;
        }
    }


    /**
     * @param trains  车次列表
     * @param curInde 0:默认（价格）1:发车（时间）2:时长
     * @param isDesc  false:由低到高 true：由高到低
     * @param isHigh  -1:全部 0:高铁/动车/城际 1:其他列车
     */
    public static List<Trains> getOrder(List<Trains> trains, int curInde, boolean isDesc, int isHigh) {


        //根据车型的筛选
        List<Trains> isFlights;
        // -1 means every train type passes. The copy still matters because the sort below swaps
        // elements in place.
        if (isHigh == -1) {
            isFlights = new ArrayList<>();
            isFlights.addAll(trains);
        } else {
            isFlights = new ArrayList<>();
            for (int i = 0; i < trains.size(); i++) {
                Trains oi = trains.get(i);
                if (isHigh == 0) {
                    // Type 0 keeps trains whose trainClass contains C, D or G anywhere. For
                    // example, "G" or "GD" passes and "K" does not. Any other non-(-1) value keeps
                    // exactly the remaining trains.
                    if (oi.trainClass.contains("C") || oi.trainClass.contains("D") || oi.trainClass.contains("G")) {
                        isFlights.add(oi);
                    }
                } else {
                    if (!oi.trainClass.contains("C") && !oi.trainClass.contains("D") && !oi.trainClass.contains("G")) {
                        isFlights.add(oi);
                    }
                }
            }
        }


        // This is a bubble sort: each pass moves the element that sorts last to the end.
        // compareTrains returning true means the adjacent pair is out of order and gets swapped.
        // In ascending mode only strict greater-than swaps, so trains with equal keys keep their
        // order.
        int len = isFlights.size();
        for (int i = 0; i < len - 1; i++) {
            for (int j = 1; j < len - i; j++) {
                Trains tmpl = isFlights.get(j - 1);
                Trains next = isFlights.get(j);
                if (compareTrains(tmpl, next, curInde, isDesc)) {
                    isFlights.set(j - 1, next);
                    isFlights.set(j, tmpl);
                }
            }
        }


        return isFlights;
    }


    /**
     * Returns whether trains must move after nextTrains. curInde 0 sorts by ticket price, 1 by
     * departure minutes, and any other value by runTimeSpan.
     */
    private static boolean compareTrains(Trains trains, Trains nextTrains, int curInde, boolean isDesc) {
        if (curInde == 0) {

            // A train with a non-empty note gets a sentinel key instead of its price: 1000000 when
            // ascending and 0 when descending. Either way it ends up at the end of the list. For
            // example, ascending prices 300 and noted give 300 versus 1000000, so the noted train
            // sorts after.
            double trainsPrice = StringUtil.isNotEmpty(trains.note) ? (isDesc ? 0 : 1000000) : trains.tickets.price;
            double nextTrainsPrice = StringUtil.isNotEmpty(nextTrains.note) ? (isDesc ? 0 : 1000000) : nextTrains.tickets.price;

            if (isDesc) {
                return trainsPrice <= nextTrainsPrice;
            } else {
                return trainsPrice > nextTrainsPrice;
            }

        } else if (curInde == 1) {
            int trainsStart = DateTimeUtil.parseMinutes(trains.fromTime);
            int nextTrainsStart = DateTimeUtil.parseMinutes(nextTrains.fromTime);

            // An unparseable time (-1) gets the same sentinel treatment, so trains without a valid
            // departure time go last in both directions.
            trainsStart = trainsStart == -1 ? (isDesc ? 0 : 1000000) : trainsStart;
            nextTrainsStart = nextTrainsStart == -1 ? (isDesc ? 0 : 1000000) : nextTrainsStart;

            if (isDesc) {
                return trainsStart <= nextTrainsStart;
            } else {
                return trainsStart > nextTrainsStart;
            }

        } else {
            //时长
            int trainsHour = StringUtil.isNotEmpty(trains.note) ? (isDesc ? 0 : 1000000) :
                             (StringUtil.isEmpty(trains.runTimeSpan) ? (isDesc ? 0 : 1000000) :
                              Integer.valueOf(trains.runTimeSpan));
            // Duration uses the sentinel for a non-empty note or an empty runTimeSpan. Otherwise
            // runTimeSpan is parsed as a whole number, and a non-numeric value throws
            // NumberFormatException out of the sort.
            int nextTrainsHour = StringUtil.isNotEmpty(nextTrains.note) ? (isDesc ? 0 : 1000000) :
                                 (StringUtil.isEmpty(nextTrains.runTimeSpan) ? (isDesc ? 0 : 1000000) :
                                  Integer.valueOf(nextTrains.runTimeSpan));

            // Descending swaps on less-or-equal, so the larger key moves to the front. For
            // example, 120 and 90 stay in place, while 90 and 120 are swapped.
            if (isDesc) {
                return trainsHour <= nextTrainsHour;
            } else {
                return trainsHour > nextTrainsHour;
            }

        }
    }

    /**
     * Sets every filter to its "no filter" form: isHigh becomes -1, meaning all types. curIndex
     * and flag are left as they were.
     */
    public void reset() {
        this.isHigh = -1;
        this.departure = "";
        this.arrival = "";
        this.start = -1;
        this.end = -1;
    }
}
