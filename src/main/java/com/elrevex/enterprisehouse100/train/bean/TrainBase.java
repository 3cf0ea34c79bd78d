/*
 * Converts between numeric seat types, Chinese seat names and field-style seat codes, and builds
 * seat lists from a TicketType. getListSeat gathers its non-null seat fields, getListSeatOrder
 * sorts them by price and appends the no-seat entry, and the getRobSelect methods turn trains or
 * seats into RobSelect rows. The rest checks a night window, opens a timetable web page, resolves
 * a ticket state against its change order and tests train type letters. Only getSeatName is an
 * instance method, and none keeps state.
 */
package com.elrevex.enterprisehouse100.train.bean;

import android.content.Context;
import android.content.Intent;

import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect;
import com.elrevex.enterprisehouse100.train.bean.old.Traintickets;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TicketType;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrainBase extends BaseBean {

    public TrainBase() {
    }

    /**
     * Parses the text as an int and defers to getSeat, so "4" gives 二等座; text
     * StringUtil.isNotEmpty rejects returns 其他, and non-numeric text such as "x" throws
     * NumberFormatException from Integer.valueOf.
     */
    public String getSeatName(String type) {
        if (StringUtil.isNotEmpty(type)) {
            return getSeat(Integer.valueOf(type));
        } else {
            return "其他";
        }
    }

    /**
     * Maps seat types 1 to 14 to display names; any other number, such as 0 or 15, returns 其他.
     * Code 13 returns 其它, a different character from the default's 其他, and getSeatCode recognises
     * only 其它, so getSeatCode(getSeat(99)) is the empty string.
     */
    public static String getSeat(int type) {
        String seatName;
        switch (type) {
            case 1:
                seatName = "硬座";
                break;
            case 2:
                seatName = "软座";

                break;
            case 3:
                seatName = "一等座";

                break;
            case 4:
                seatName = "二等座";

                break;
            case 5:
                seatName = "硬卧上铺";

                break;
            case 6:
                seatName = "硬卧中铺";

                break;
            case 7:
                seatName = "硬卧下铺";

                break;
            case 8:
                seatName = "软卧上铺";

                break;
            case 9:
                seatName = "软卧下铺";

                break;
            case 10:
                seatName = "无座";

                break;
            case 11:
                seatName = "商务座";

                break;
            case 12:
                seatName = "特等座";

                break;
            case 13:
                seatName = "其它";

                break;
            case 14:
                seatName = "高级软卧";
                break;
            default:
                seatName = "其他";

        }
        return seatName;
    }


    /**
     * Turns a display name into a code equal to a TicketType field name used by getListSeat;
     * unmatched names, including null and 其他, return the empty string. Generic names pick one
     * berth: 硬卧 gives hardsleepermid, 软卧 softsleeperdown, 动卧 dsleeperdown, 高级动卧 adsleeperdown, and
     * 高级软卧 returns advancedsoftsleeper.
     */
    public static String getSeatCode(String seatName) {
        String seatCode = "";
        if ("硬座".equals(seatName)) {
            seatCode = "hardseat";
        } else if ("软座".equals(seatName)) {
            seatCode = "softseat";
        } else if ("一等座".equals(seatName)) {
            seatCode = "firstseat";
        } else if ("二等座".equals(seatName)) {
            seatCode = "secondseat";
        } else if ("硬卧上铺".equals(seatName)) {
            seatCode = "hardsleeperup";
        } else if ("硬卧中铺".equals(seatName)) {
            seatCode = "hardsleepermid";
        } else if ("硬卧下铺".equals(seatName)) {
            seatCode = "hardsleeperdown";
        } else if ("软卧上铺".equals(seatName)) {
            seatCode = "softsleeperup";
        } else if ("软卧下铺".equals(seatName)) {
            seatCode = "softsleeperdown";
        } else if ("无座".equals(seatName)) {
            seatCode = "noseat";
        } else if ("商务座".equals(seatName)) {
            seatCode = "businessseat";
        } else if ("特等座".equals(seatName)) {
            seatCode = "specialseat";
        } else if ("其它".equals(seatName)) {
            seatCode = "otherseat";
        } else if ("高级软卧".equals(seatName)) {
            seatCode = "advancedsoftsleeper";
        } else if ("硬卧".equals(seatName)) {
            seatCode = "hardsleepermid";
        } else if ("软卧".equals(seatName)) {
            seatCode = "softsleeperdown";
        } else if ("动卧上铺".equals(seatName)) {
            seatCode = "dsleeperup";
        } else if ("动卧下铺".equals(seatName)) {
            seatCode = "dsleeperdown";
        } else if ("动卧".equals(seatName)) {
            seatCode = "dsleeperdown";
        } else if ("高级动卧上铺".equals(seatName)) {
            seatCode = "adsleeperup";
        } else if ("高级动卧下铺".equals(seatName)) {
            seatCode = "adsleeperdown";
        } else if ("高级动卧".equals(seatName)) {
            seatCode = "adsleeperdown";
        } else if ("高级软卧上铺".equals(seatName)) {
            seatCode = "advancedsoftsleeperup";
        } else if ("高级软卧下铺".equals(seatName)) {
            seatCode = "advancedsoftsleeperdown";
        } else if ("高级软卧".equals(seatName)) {
            seatCode = "advancedsoftsleeperdown";
        }
        return seatCode;
    }

    // 获得坐席列表并按价格由低到高排列
    public static List<Seat> getListSeatOrder(TicketType ticketType) {
        // getListSeat builds a fresh list that never contains noseat; a null ticketType throws
        // NullPointerException here.
        List<Seat> listSeat = getListSeat(ticketType);

        if (listSeat == null) {
            listSeat = new ArrayList<>();
        }

        // 按价格由低到高排列
        Collections.sort(listSeat, new Comparator<Seat>() {
            @Override
            public int compare(Seat lhs, Seat rhs) {
                // Collections.sort is stable, so seats with equal price keep getListSeat's field
                // order; two seats both priced 100 stay hardseat then softseat. With prices 50 and
                // 80 the comparison returns -1, putting the 50 seat first.
                return compareByPrice(lhs, rhs);
            }

            public int compareByPrice(Seat lhs, Seat rhs) {
                return lhs.price > rhs.price ? 1 : (lhs.price == rhs.price ? 0 : -1);
            }
        });

        // 把无座放在最后
        if (ticketType.noseat != null) {
            // Added after sorting, so noseat stays last even when cheapest: a 0-priced noseat
            // still follows a 100-priced hardseat.
            listSeat.add(ticketType.noseat);
        }

        return listSeat;
    }

    // 获得坐席列表
    public static List<Seat> getListSeat(TicketType ticketType) {
        // Adds each non-null seat field in a fixed order, seats first, then sleeper berths,
        // business, special and the remaining berth fields; noseat is left out so getListSeatOrder
        // can append it last. Every field null gives an empty list.
        List<Seat> seatList = new ArrayList<>();
        if (ticketType.hardseat != null) {
            seatList.add(ticketType.hardseat);
        }
        if (ticketType.softseat != null) {
            seatList.add(ticketType.softseat);
        }
        if (ticketType.firstseat != null) {
            seatList.add(ticketType.firstseat);
        }
        if (ticketType.secondseat != null) {
            seatList.add(ticketType.secondseat);
        }
        if (ticketType.hardsleeperup != null) {
            seatList.add(ticketType.hardsleeperup);
        }
        if (ticketType.hardsleepermid != null) {
            seatList.add(ticketType.hardsleepermid);
        }
        if (ticketType.hardsleeperdown != null) {
            seatList.add(ticketType.hardsleeperdown);
        }
        if (ticketType.softsleeperup != null) {
            seatList.add(ticketType.softsleeperup);
        }
        if (ticketType.softsleeperdown != null) {
            seatList.add(ticketType.softsleeperdown);
        }
        if (ticketType.businessseat != null) {
            seatList.add(ticketType.businessseat);
        }
        if (ticketType.specialseat != null) {
            seatList.add(ticketType.specialseat);
        }
        if (ticketType.advancedsoftsleeper != null) {
            seatList.add(ticketType.advancedsoftsleeper);
        }

        if (ticketType.otherseat != null) {
            seatList.add(ticketType.otherseat);
        }
        if (ticketType.dsleeperup != null) {
            seatList.add(ticketType.dsleeperup);
        }
        if (ticketType.dsleeperdown != null) {
            seatList.add(ticketType.dsleeperdown);
        }
        if (ticketType.adsleeperup != null) {
            seatList.add(ticketType.adsleeperup);
        }
        if (ticketType.adsleeperdown != null) {
            seatList.add(ticketType.adsleeperdown);
        }
        if (ticketType.advancedsoftsleeperup != null) {
            seatList.add(ticketType.advancedsoftsleeperup);
        }
        if (ticketType.advancedsoftsleeperdown != null) {
            seatList.add(ticketType.advancedsoftsleeperdown);
        }

        return seatList;
    }

    /**
     * Produces one RobSelect per train in list order, copying isSelect into main and trainNo into
     * both name and text; an empty list gives an empty result and a null list throws
     * NullPointerException.
     */
    public static List<RobSelect> getRobSelectTrains(ArrayList<Trains> trainsList) {
        List<RobSelect> robSelectList = new ArrayList<>();
        for (int i = 0; i < trainsList.size(); i++) {
            RobSelect robSelect = new RobSelect();
            robSelect.main = trainsList.get(i).isSelect;
            robSelect.name = trainsList.get(i).trainNo;
            robSelect.text = trainsList.get(i).trainNo;
            robSelectList.add(robSelect);
        }
        return robSelectList;
    }

    /**
     * Same as getRobSelectTrains but for seats, keyed by seatName.
     */
    public static List<RobSelect> getRobSelectSeats(ArrayList<Seat> seatsList) {
        // Each seat's isSelect becomes main and its seatName fills both name and text, so a seat
        // named 二等座 appears as 二等座 with its selection carried over.
        List<RobSelect> robSelectList = new ArrayList<>();
        for (int i = 0; i < seatsList.size(); i++) {
            RobSelect robSelect = new RobSelect();
            robSelect.main = seatsList.get(i).isSelect;
            robSelect.name = seatsList.get(i).seatName;
            robSelect.text = seatsList.get(i).seatName;
            robSelectList.add(robSelect);
        }
        return robSelectList;
    }

    /**
     * True when local time lies from 22:50 through 05:59: 22:49 gives false, 22:50 and 23:10 true,
     * 00:00 true through the hour == 0 test, 05:59 true and 06:00 false. Calendar.getInstance uses
     * the default time zone, so the window follows the device clock.
     */
    public static boolean checkNightTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour > 0 && hour < 6 || hour > 22 || (hour == 22 && minute >= 50) || hour == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens MyWebActivity with a title bar and the timetable label, loading ApiUrls.HOST plus the
     * huochepiaos path with from station, to station and train number concatenated into the query
     * exactly as passed.
     */
    public static void goStation(Context context, String fromStation, String toStation, String trainNo) {
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("title", "列车时刻表");
        intent.putExtra("url", ApiUrls.HOST + "front/huochepiaos?huochepiao[fromStation]=" + fromStation + "&huochepiao[toStation]=" + toStation + "&huochepiao[trainNo]=" + trainNo);
        context.startActivity(intent);
    }

    /**
     * Picks the state code to show: with no change ticket the ticket's own code is used; otherwise
     * a change order state of B, U or C in any case gives F, T gives T, and anything else falls
     * back to the ticket's code, so ticket A with change state u returns F.
     */
    public static String getTicketStateCode(Traintickets traintickets) {
        String ticket_state_code;
        ticket_state_code = traintickets.change_trainticket == null ? traintickets.ticket_state_code
                : ("B".equalsIgnoreCase(traintickets.change_trainticket.out_order_state_code) || "U".equalsIgnoreCase
                (traintickets.change_trainticket.out_order_state_code) || "C".equalsIgnoreCase(traintickets
                .change_trainticket.out_order_state_code)) ? "F"
                : ("T".equalsIgnoreCase(traintickets.change_trainticket.out_order_state_code)) ? "T"
                : traintickets.ticket_state_code;
        // A ticket already in state T keeps its own code over any change result, in its original
        // case, so ticket t with change state B returns t rather than F.
        ticket_state_code = ("T".equalsIgnoreCase(traintickets.ticket_state_code)) ? traintickets.ticket_state_code : ticket_state_code;
        return ticket_state_code;
    }

    /**
     * True when the non-empty type contains C, D or G anywhere, so G123 and D5 count as high while
     * K8 and Z1 do not; a letter mid-string, as in 1C2, also matches.
     */
    public static boolean isHigh(String type) {
        return !StringUtil.isEmpty(type) && (type.contains("C") || type.contains("D") || type.contains("G") || type.contains("GD"));
    }

}
