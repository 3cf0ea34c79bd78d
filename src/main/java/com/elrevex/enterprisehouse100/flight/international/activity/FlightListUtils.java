/*
 * Sorts, filters and labels international flight search results for display, using only static
 * methods that share no state. Each FlightServiceResultBean holds a flightDetails list. An int
 * argument picks one entry from it: airportListR, goBack, or the fixed index 1 in buildFilterBean.
 * That entry's segments are the legs of the journey in order, the first giving departure and the
 * last arrival. sortAndSplitFlights orders a list by price or departure time, filterFlights
 * narrows a list by chained conditions matched against segment fields, and buildFilterBean gathers
 * the distinct airline names, departure and arrival names and transit cities of a list; the
 * remaining methods turn codes, names and strings into display text, logo resources or a
 * CalendarDate.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.text.TextUtils;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FiltrationCity;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 机票工具类
 */
public class FlightListUtils {


    /**
     * Item的排序
     * 综合排序（sortType 0）：
     * 第一步：拆分成直达组（钱从低到高排）、中转组（钱从低到高排）:
     * 第二步：按需要按直达组、中转组顺序拼装输出
     * sortType 1 按价格排序，sortType 2 按起飞时间排序
     */
    public static List<FlightServiceResultBean> sortAndSplitFlights(List<FlightServiceResultBean> flightList, int sortType, boolean isGoBackReverse, int airportListR) {
        // Combined mode (sortType 0) builds a new list from two groups and leaves flightList
        // untouched. sortType 1 and 2 instead sort, and may reverse, flightList itself in place,
        // so the caller's list changes order too; the returned list is always a new ArrayList.
        // airportListR is not a list but the index into each result's flightDetails that picks
        // which journey's segments are inspected. Any sortType other than 0, 1 or 2 keeps the
        // input order, reversed when isGoBackReverse is true.
        List<FlightServiceResultBean> mFlightList = new ArrayList<>();
        List<FlightServiceResultBean> directList = new ArrayList<>();//直达组
        List<FlightServiceResultBean> indirectList = new ArrayList<>();//中转组
        if (sortType == 0) {//综合
            indirectList.clear();
            directList.clear();
            for (int i = 0; i < flightList.size(); i++) {
                // A result whose chosen journey has two or more segments goes to the transfer
                // group; one segment, or an empty segments list, puts it in the direct group. For
                // example, legs A→B and B→C give size 2, so the result goes to indirectList.
                if (flightList.get(i).flightDetails.get(airportListR).segments.size() > 1) {//如果中转段比1大，说明Item是中转方案
                    indirectList.add(flightList.get(i));
                } else {//其他都当成直达方案
                    directList.add(flightList.get(i));
                }
            }

            // Both groups are sorted by sellPrice ascending, and since sortList swaps only on a
            // strict greater-than, results with equal prices keep their input order within each
            // group.
            if (indirectList.size() > 0) {
                sortList(indirectList);//对中转段方案进行排序
            }
            if (directList.size() > 0) {
                sortList(directList);//对直达方案进行排序
            }
            mFlightList.clear();
            // With isGoBackReverse set, transfers come first but each group stays cheapest-first;
            // here the flag reorders groups rather than reversing prices. Example: direct prices
            // 800, 500 and transfer prices 300, 600 give 500, 800, 300, 600 when false and 300,
            // 600, 500, 800 when true.
            if (isGoBackReverse) {//中转组在前
                mFlightList.addAll(indirectList);
                mFlightList.addAll(directList);
            } else {
                mFlightList.addAll(directList);
                mFlightList.addAll(indirectList);
            }
        } else {//非综合排序
            // Price mode sorts every result as one list, so direct and transfer itineraries are
            // mixed.
            if (sortType == 1) {//价格
                sortList(flightList);//对全部方案进行排序
            } else if (sortType == 2) {//时间
                // Bubble sort on the first segment's departure, comparing only the time part after
                // the space as converted by DateTimeUtil.parseMinutes. The date is dropped, so a
                // flight at 23:00 on one day sorts after one at 07:00 on the next. Swapping only
                // on a strict greater-than keeps equal times in input order, and each org.time
                // must meet the format extractTimeOfDay requires.
                for (int i = 0; i < flightList.size() - 1; i++) {
                    for (int j = 0; j < flightList.size() - 1 - i; j++) {
                        if (DateTimeUtil.parseMinutes(extractTimeOfDay(flightList.get(j).flightDetails.get(airportListR).segments.get(0).org.time)) > DateTimeUtil.parseMinutes(extractTimeOfDay(flightList.get(j + 1).flightDetails.get(airportListR).segments.get(0).org.time))) {
                            FlightServiceResultBean temp = flightList.get(j);
                            flightList.set(j, flightList.get(j + 1));
                            flightList.set(j + 1, temp);
                        }
                    }
                }
            }
            // Here reversal flips the sorted order outright, giving most expensive first for price
            // or latest time of day first for departure. It reorders flightList itself before the
            // copy.
            if (isGoBackReverse) {//倒序输出
                Collections.reverse(flightList);
                mFlightList.addAll(flightList);
            } else {
                mFlightList.addAll(flightList);
            }
        }

        return mFlightList;

    }

    /**
     * 对指定的方案列表按价格进行冒泡排序
     *
     * @param flightList
     */
    private static void sortList(List<FlightServiceResultBean> flightList) {
        // Ascending bubble sort on sellPrice, done in place on the given list. With a size of 0 or
        // 1, size() - 1 is at most 0, so the outer loop never runs.
        for (int i = 0; i < flightList.size() - 1; i++) {
            for (int j = 0; j < flightList.size() - 1 - i; j++) {
                if (flightList.get(j).sellPrice > flightList.get(j + 1).sellPrice) {
                    FlightServiceResultBean temp = flightList.get(j);
                    flightList.set(j, flightList.get(j + 1));
                    flightList.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * 起飞时间，只取出时分冒号秒，去年月日
     *
     * @param org_time
     * @return
     */
    public static String extractTimeOfDay(String org_time) {
        // Null or empty input returns an empty string without splitting.
        if (TextUtils.isEmpty(org_time)) {
            return "";
        } else { //2018-01-05 10:40:00
            // A non-empty value must hold a date and a time separated by a space: "2018-01-05
            // 10:40:00" splits into two parts and the second, "10:40:00", is returned. A value
            // with no space gives a one-element array, and arr[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] arr = org_time.split(" ");
            return arr[1];
        }
    }

    /**
     * 筛选操作（筛选过程中排序不变）
     *
     * @param airportListR
     * @param filtration_directOnly
     * @param filtration_time_take_off
     * @param filtration_time_arrival
     * @param filtration_org_city
     * @param filtration_dst_city
     * @param filtration_airline
     * @param filtration_transit_city
     * @param goBack
     * @return
     */
    public static List<FlightServiceResultBean> filterFlights(List<FlightServiceResultBean> airportListR,
                                                              boolean filtration_directOnly,
                                                              String filtration_time_take_off,
                                                              String filtration_time_arrival,
                                                              String filtration_org_city,
                                                              String filtration_dst_city,
                                                              String filtration_airline,
                                                              String filtration_transit_city,
                                                              int goBack) {
        // Works on a copy of airportListR, so the caller's list keeps its members. Each active
        // filter below keeps only the matching results and makes them the new mAirportList, so
        // filters combine with AND and the original order is kept. goBack is the flightDetails
        // index of the journey being tested, and an empty filter string skips its step.
        List<FlightServiceResultBean> mAirportList = new ArrayList<>();
        // needDeleteList gathers the results that pass the current filter and then becomes
        // mAirportList. It is cleared after each step so the next filter starts empty.
        List<FlightServiceResultBean> needDeleteList = new ArrayList<>();
        mAirportList.clear();
        mAirportList.addAll(airportListR);
        if (filtration_directOnly) {//仅显示直达
            // 获取所有直飞的机票，滤除非直飞机票
            for (int i = 0; i < mAirportList.size(); i++) {
                // Only a directFlight value of exactly "Y" keeps a result; null or any other value
                // drops it. This step reads the flag, whereas sortAndSplitFlights decides direct
                // or transfer by counting segments.
                if ("Y".equals(mAirportList.get(i).flightDetails.get(goBack).directFlight)) {
                    // Reading airportListR here returns the same item as mAirportList.get(i),
                    // because mAirportList is still an unfiltered copy when this first step runs.
                    needDeleteList.add(airportListR.get(i));
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();
        }
        //筛选出发城市
        if (!TextUtils.isEmpty(filtration_org_city)) {
            // The filter string is tested with contains, so it can hold several names run
            // together. A result passes when the org.name of any of its segments, not only the
            // first, occurs in it. Example: with filter "AAA,BBB", a leg whose org.name is "BBB"
            // keeps the result, and break stops at that match so the result is added only once.
            for (int i = 0; i < mAirportList.size(); i++) {
                for (int j = 0; j < mAirportList.get(i).flightDetails.get(goBack).segments.size(); j++) {
                    if (filtration_org_city.contains(mAirportList.get(i).flightDetails.get(goBack).segments.get(j).org.name)) {
                        needDeleteList.add(mAirportList.get(i));
                        break;
                    }
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();
        }
        //筛选到达城市
        if (!TextUtils.isEmpty(filtration_dst_city)) {
            // Uses the same any-segment substring rule on each segment's dst.name, so an
            // intermediate leg's arrival can satisfy this filter as well as the final one.
            for (int i = 0; i < mAirportList.size(); i++) {
                for (int j = 0; j < mAirportList.get(i).flightDetails.get(goBack).segments.size(); j++) {
                    if (filtration_dst_city.contains(mAirportList.get(i).flightDetails.get(goBack).segments.get(j).dst.name)) {
                        needDeleteList.add(mAirportList.get(i));
                        break;
                    }
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();
        }
        //筛选航空公司
        if (!TextUtils.isEmpty(filtration_airline)) {
            // A result passes when the airlineName of any segment appears in the filter string, so
            // a transfer mixing carriers matches a filter naming either one.
            for (int i = 0; i < mAirportList.size(); i++) {
                for (int j = 0; j < mAirportList.get(i).flightDetails.get(goBack).segments.size(); j++) {
                    if (filtration_airline.contains(mAirportList.get(i).flightDetails.get(goBack).segments.get(j).airlineName)) {
                        needDeleteList.add(mAirportList.get(i));
                        break;
                    }
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();

        }
        //筛选起飞时间
        if (!TextUtils.isEmpty(filtration_time_take_off)) {
            // The range must have the form start-end. A value with no hyphen has no times[1] and
            // throws ArrayIndexOutOfBoundsException as soon as a result is compared.
            String[] times = filtration_time_take_off.split("-");
            String time_start = times[0];
            for (int i = 0; i < mAirportList.size(); i++) {
                int time_up = DateTimeUtil.parseMinutes(time_start);
                // Only the first segment's departure counts, with its date dropped, so the test
                // compares times of day alone.
                int time_real = DateTimeUtil.parseMinutes(mAirportList.get(i).flightDetails.get(goBack).segments.get(0).org.time.split(" ")[1]);
                // The start is inclusive and the end exclusive: with "06:00-12:00", a departure at
                // exactly 06:00 is kept and one at 12:00 belongs to the next slot.
                if (time_up <= time_real && DateTimeUtil.parseMinutes(times[1]) > time_real) {
                    needDeleteList.add(mAirportList.get(i));
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();

        }
        //筛选到达时间
        if (!TextUtils.isEmpty(filtration_time_arrival)) {
            // Same "start-end" form and bounds as the take-off filter.
            String[] times = filtration_time_arrival.split("-");
            String time_start = times[0];
            for (int i = 0; i < mAirportList.size(); i++) {
                int time_up = DateTimeUtil.parseMinutes(time_start);
                // Arrival is read from the last segment's dst.time with its date dropped. An
                // itinerary landing after midnight is therefore judged by clock time alone; for
                // example, an arrival at 01:20 the following day is tested as 01:20.
                int time_real = DateTimeUtil.parseMinutes(
                        mAirportList.get(i).flightDetails.get(goBack).segments.get(mAirportList.get(i).flightDetails.get(goBack).segments.size() - 1).dst.time.split(" ")[1]);
                if (time_up <= time_real && DateTimeUtil.parseMinutes(times[1]) > time_real) {
                    needDeleteList.add(mAirportList.get(i));
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();
        }
        //筛选中转城市
        if (!TextUtils.isEmpty(filtration_transit_city)) {
            for (int i = 0; i < mAirportList.size(); i++) {

                // A result whose segments list is null or empty cannot match and is dropped.
                if (mAirportList.get(i).flightDetails.get(goBack).segments != null && mAirportList.get(i).flightDetails.get(goBack).segments.size() > 0) {
                    for (int j = 0; j < mAirportList.get(i).flightDetails.get(goBack).segments.size(); j++) {
                        // The test reads dst.cityName of every segment, including the last, so a
                        // result also passes when its final destination city is named in the
                        // filter, not only a connection city.
                        if (filtration_transit_city.contains(mAirportList.get(i).flightDetails.get(goBack).segments.get(j).dst.cityName)) {
                            needDeleteList.add(mAirportList.get(i));
                            break;
                        }
                    }
                }
            }
            mAirportList.clear();
            mAirportList.addAll(needDeleteList);
            needDeleteList.clear();
        }
        // The returned list is always new; with no filter set it holds every input result in the
        // same order.
        return mAirportList;
    }

    /**
     * 舱位英文代码转中文名称
     *
     * @param cabin
     * @return
     */
    public static String cabinClassName(String cabin) {
        // Matching is exact and case-sensitive. Empty input and any other value, such as "economy"
        // in lower case, fall back to the economy label, so a non-empty label is always returned.
        if (TextUtils.isEmpty(cabin)) {
            return "经济舱";
        } else if ("Economy".equals(cabin)) {
            return "经济舱";
        } else if ("PremiumEconomy".equals(cabin)) {
            return "豪华经济舱";
        } else if ("Business".equals(cabin)) {
            return "商务舱";
        } else if ("First".equals(cabin)) {
            return "头等舱";
        } else {
            return "经济舱";
        }
    }

    /**
     * Turns a duration such as "2h30m" into "2小时30分钟" by replacing every "h" and every "m". Input
     * that StringUtil.isEmpty reports as empty gives an empty string, and text with neither letter
     * passes through unchanged.
     */
    public static String formatDuration(String duration) {
        String d = StringUtil.isEmpty(duration) ? "" : duration;
        if (d.contains("h") || d.contains("m")) {
            d = d.replace("h", "小时");
            d = d.replace("m", "分钟");
        }
        return d;
    }

    /**
     * 根据 日期字符串生成一个{@link CalendarDate}
     *
     * @param time 2018-03-04 或 2018-03-04 12:20:40
     * @return 对应的CalendarDate，格式不符时为null
     */
    public static CalendarDate parseCalendarDate(String time) {
        // For a non-empty value, only the part before the first space is split on hyphens. So
        // "2018-03-04 12:20:40" and "2018-03-04" both give ["2018", "03", "04"], then
        // CalendarDate(2018, 3, 4), as Integer.valueOf ignores leading zeros. An empty string
        // takes the other branch, where "".split("-") yields one element, so null is returned.
        String[] timeArr = StringUtil.isNotEmpty(time) ? time.split(" ")[0].split("-") : time.split("-");
        // Only the number of parts is checked. "2018/03/04" gives one part and returns null, but
        // three non-numeric parts make Integer.valueOf throw NumberFormatException, and
        // out-of-range numbers go to CalendarDate as they are.
        if (timeArr.length == 3) {
            return new CalendarDate(Integer.valueOf(timeArr[0]), Integer.valueOf(timeArr[1]), Integer.valueOf(timeArr[2]));
        } else {
            return null;
        }
    }

    /**
     * Maps a document-type code to its Chinese name by exact match. An empty code, or any code
     * outside the six listed, gives an empty string rather than null. The variable count first
     * holds the code and is then overwritten with the name.
     */
    public static String documentTypeName(String key) {
        String count = StringUtil.isEmpty(key) ? "" : key;
        switch (count) {
            case "NI":
                count = "身份证";
                break;
            case "PP":
                count = "护照";
                break;
            case "HX":
                count = "回乡证";
                break;
            case "TW":
                count = "台湾通行证";
                break;
            case "TB":
                count = "台胞证";
                break;
            case "GA":
                count = "港澳通行证";
                break;
            default:
                count = "";
                break;
        }
        return count;
    }

    /**
     * Matches the text passed as code against airline-name fragments, walking the chain top to
     * bottom and taking the first test that succeeds, so order matters. Most tests are substring
     * checks, letting a short key catch a longer name; for example, "中国东方航空" fails the "中国国" test
     * and is caught by "东方". Empty input, or text matching no test, keeps airline_logo_default.
     */
    public static int airlineLogoRes(String code) {
        int airlineLogoRes = R.mipmap.airline_logo_default;
        if (!TextUtils.isEmpty(code)) {

            if (code.contains("美国")) {
                airlineLogoRes = R.mipmap.airline_logo_aal;
            } else if (code.contains("韩亚")) {
                airlineLogoRes = R.mipmap.airline_logo_aar;
            } else if (code.contains("加拿大航空")) {
                airlineLogoRes = R.mipmap.airline_logo_aca;
            } else if (code.equals("俄罗斯国际航空") || code.equals("俄罗斯航空")) {
                airlineLogoRes = R.mipmap.airline_logo_afl;
            } else if (code.contains("法国航空")) {
                airlineLogoRes = R.mipmap.airline_logo_afr;
            } else if (code.contains("澳门")) {
                airlineLogoRes = R.mipmap.airline_logo_amu;
            } else if (code.contains("全日空")) {
                airlineLogoRes = R.mipmap.airline_logo_ana;
            } else if (code.contains("乐桃")) {
                airlineLogoRes = R.mipmap.airline_logo_apj;
            } else if (code.contains("亚洲")) {
                airlineLogoRes = R.mipmap.airline_logo_axm;
            } else if (code.contains("中华")) {
                airlineLogoRes = R.mipmap.airline_logo_cal;
            } else if (code.contains("香港航空")) {
                airlineLogoRes = R.mipmap.airline_logo_crk;
            } else if (code.contains("达美")) {
                airlineLogoRes = R.mipmap.airline_logo_dal;
            } else if (code.contains("汉莎")) {
                airlineLogoRes = R.mipmap.airline_logo_dlh;
            } else if (code.contains("长荣")) {
                airlineLogoRes = R.mipmap.airline_logo_eva;
            } else if (code.contains("国泰")) {
                airlineLogoRes = R.mipmap.airline_logo_hda;
            } else if (code.contains("越南航空")) {
                airlineLogoRes = R.mipmap.airline_logo_hvn;
            } else if (code.contains("日本航空") || code.equals("日本国际航空")) {
                airlineLogoRes = R.mipmap.airline_logo_jal;
            } else if (code.contains("真航空")) {
                airlineLogoRes = R.mipmap.airline_logo_jna;
            } else if (code.contains("捷星")) {
                airlineLogoRes = R.mipmap.airline_logo_jst;
            } else if (code.contains("大韩")) {
                airlineLogoRes = R.mipmap.airline_logo_kal;
            } else if (code.contains("荷兰皇家航空")) {
                airlineLogoRes = R.mipmap.airline_logo_klm;
            } else if (code.contains("马来西亚")) {
                airlineLogoRes = R.mipmap.airline_logo_mas;
            } else if (code.contains("菲律宾")) {
                airlineLogoRes = R.mipmap.airline_logo_pal;
            } else if (code.contains("澳洲")) {
                airlineLogoRes = R.mipmap.airline_logo_qfa;
            } else if (code.contains("新加坡")) {
                airlineLogoRes = R.mipmap.airline_logo_sia;
            } else if (code.contains("泰国国际航空")) {
                airlineLogoRes = R.mipmap.airline_logo_tha;
            } else if (code.contains("土耳其")) {
                airlineLogoRes = R.mipmap.airline_logo_thy;
            } else if (code.contains("阿联")) {
                airlineLogoRes = R.mipmap.airline_logo_uae;
            } else if (code.contains("美联")) {
                airlineLogoRes = R.mipmap.airline_logo_ual;
            } else if (code.contains("立荣")) {
                airlineLogoRes = R.mipmap.airline_logo_lirong;
            } else if (code.contains("华信")) {
                airlineLogoRes = R.mipmap.airline_logo_mda;
            } else if (code.contains("北欧")) {
                airlineLogoRes = R.mipmap.airline_logo_sas;
            } else if (code.contains("越捷")) {
                airlineLogoRes = R.mipmap.airline_logo_vjc;
            } else if (code.contains("印度航空")) {
                airlineLogoRes = R.mipmap.airline_logo_aic;
            } else if (code.contains("斯里兰卡")) {
                airlineLogoRes = R.mipmap.airline_logo_alk;
            } else if (code.contains("墨西哥国际")) {
                airlineLogoRes = R.mipmap.airline_logo_amx;
            } else if (code.contains("新西兰")) {
                airlineLogoRes = R.mipmap.airline_logo_anz;
            } else if (code.contains("奥地利")) {
                airlineLogoRes = R.mipmap.airline_logo_aua;
            } else if (code.contains("意大利")) {
                airlineLogoRes = R.mipmap.airline_logo_aza;
            } else if (code.contains("阿提哈德")) {
                airlineLogoRes = R.mipmap.airline_logo_etd;
            } else if (code.contains("埃塞尔比亚")) {
                airlineLogoRes = R.mipmap.airline_logo_eth;
            } else if (code.contains("芬兰航空")) {
                airlineLogoRes = R.mipmap.airline_logo_fin;
            } else if (code.contains("西班牙国家")) {
                airlineLogoRes = R.mipmap.airline_logo_ibe;
            } else if (code.contains("马汉航空")) {
                airlineLogoRes = R.mipmap.airline_logo_irm;
            } else if (code.contains("肯尼亚")) {
                airlineLogoRes = R.mipmap.airline_logo_kqa;
            } else if (code.contains("卡塔尔")) {
                airlineLogoRes = R.mipmap.airline_logo_qtr;
            } else if (code.contains("瑞士国际")) {
                airlineLogoRes = R.mipmap.airline_logo_swr;
            } else if (code.contains("维珍航空")) {
                airlineLogoRes = R.mipmap.airline_logo_vir;
            } else if (code.contains("英国航空")) {
                airlineLogoRes = R.mipmap.airline_logo_baw;
            } else if (code.contains("宿务太平洋")) {
                airlineLogoRes = R.mipmap.airline_logo_ceb;
            } else if (code.contains("巴拿马")) {
                airlineLogoRes = R.mipmap.airline_logo_cmp;
            } else if (code.contains("阿根廷航空")) {
                airlineLogoRes = R.mipmap.airline_logo_eze;
            } else if (code.contains("边疆航空")) {
                airlineLogoRes = R.mipmap.airline_logo_fft;
            } else if (code.contains("捷蓝航空")) {
                airlineLogoRes = R.mipmap.airline_logo_jbu;
            } else if (code.contains("智利航空")) {
                airlineLogoRes = R.mipmap.airline_logo_lan;
            } else if (code.contains("爱尔兰瑞安")) {
                airlineLogoRes = R.mipmap.airline_logo_ryr;
            } else if (code.contains("南非航空")) {
                airlineLogoRes = R.mipmap.airline_logo_saa;
            } else if (code.contains("沙特阿拉伯航空")) {
                airlineLogoRes = R.mipmap.airline_logo_sva;
            } else if (code.contains("西南航空")) {
                airlineLogoRes = R.mipmap.airline_logo_swa;
            } else if (code.contains("天马航空")) {
                airlineLogoRes = R.mipmap.airline_logo_tam;
            } else if (code.contains("维珍蓝")) {
                airlineLogoRes = R.mipmap.airline_logo_voz;
            } else if (code.contains("瓦力格")) {
                airlineLogoRes = R.mipmap.airline_logo_vrg;
            } else if (code.contains("老挝航空")) {
                airlineLogoRes = R.mipmap.airline_logo_lao;
            } else if (code.contains("印尼鹰航")) {
                airlineLogoRes = R.mipmap.airline_logo_gia;
            } else if (code.contains("毛里求斯航空")) {
                airlineLogoRes = R.mipmap.airline_logo_mau;
            } else if (code.contains("博茨瓦纳航空")) {
                airlineLogoRes = R.mipmap.airline_logo_bot;
            } else if (code.contains("波兰航空")) {
                airlineLogoRes = R.mipmap.airline_logo_lot;
            } else if (code.contains("曼谷航空")) {
                airlineLogoRes = R.mipmap.airline_logo_bkp;
            } else if (code.contains("酷鸟航空")) {
                airlineLogoRes = R.mipmap.airline_logo_kuniao;
            } else if (code.contains("乌拉尔航空")) {
                airlineLogoRes = R.mipmap.airline_logo_wulaer;
            } else if (code.contains("阿拉斯加航空")) {
                airlineLogoRes = R.mipmap.airline_logo_asa;
            } else if (code.contains("泰狮航空") || code.equals("泰国狮子航空")) {
                airlineLogoRes = R.mipmap.airline_logo_taishi;
            } else if (code.contains("泰国亚航") || code.equals("泰国亚洲航空")) {
                airlineLogoRes = R.mipmap.airline_logo_taiguoyahang;
            } else if (code.contains("釜山航空")) {
                airlineLogoRes = R.mipmap.airline_logo_fushan;
            } else if (code.contains("汉亚航空")) {
                airlineLogoRes = R.mipmap.airline_logo_hanya;
            } else if (code.contains("虎航")) {
                airlineLogoRes = R.mipmap.airline_logo_huhang;
            } else if (code.contains("环球航空")) {
                airlineLogoRes = R.mipmap.airline_logo_huanqiu;
            } else if (code.contains("济州航空")) {
                airlineLogoRes = R.mipmap.airline_logo_jizhou;
            } else if (code.contains("易斯达航空")) {
                airlineLogoRes = R.mipmap.airline_logo_yisida;
            } else if (code.contains("中国国") || code.contains("中国国航")) {
                airlineLogoRes = R.mipmap.airline_logo_guohang;
            } else if (code.contains("海南航空")) {
                airlineLogoRes = R.mipmap.airline_logo_hainan;
            } else if (code.contains("东方")) {
                airlineLogoRes = R.mipmap.airline_logo_dongfang;
            } else if (code.contains("南方")) {
                airlineLogoRes = R.mipmap.airline_logo_nanfang;
            } else if (code.contains("深圳")) {
                airlineLogoRes = R.mipmap.airline_logo_shenzhen;
            } else if (code.contains("厦门")) {
                airlineLogoRes = R.mipmap.airline_logo_xiamen;
            } else if (code.contains("上海")) {
                airlineLogoRes = R.mipmap.airline_logo_shanghai;
            } else if (code.contains("天津")) {
                airlineLogoRes = R.mipmap.airline_logo_tianjin;
            } else if (code.contains("四川")) {
                airlineLogoRes = R.mipmap.airline_logo_sichuan;
            } else if (code.contains("春秋")) {
                airlineLogoRes = R.mipmap.airlin_logo_chunqiu;
            } else if (code.contains("吉祥")) {
                airlineLogoRes = R.mipmap.airline_logo_jixiang;
            } else if (code.contains("西部")) {
                airlineLogoRes = R.mipmap.airline_logo_xibu;
            } else if (code.contains("河北")) {
                airlineLogoRes = R.mipmap.airline_logo_hebei;
            } else if (code.contains("联合")) {
                airlineLogoRes = R.mipmap.airline_logo_lianhang;
            } else if (code.contains("华夏")) {
                airlineLogoRes = R.mipmap.airline_logo_huaxia;
            } else if (code.contains("成都")) {
                airlineLogoRes = R.mipmap.airline_logo_chengdu;
            } else if (code.contains("西藏")) {
                airlineLogoRes = R.mipmap.airline_logo_xizang;
            } else if (code.contains("幸福")) {
                airlineLogoRes = R.mipmap.airline_logo;
            } else if (code.contains("长龙")) {
                airlineLogoRes = R.mipmap.airline_logo_changlong;
            } else if (code.contains("山东")) {
                airlineLogoRes = R.mipmap.airline_logo_shandong;
            } else if (code.contains("乌鲁木齐")) {
                airlineLogoRes = R.mipmap.airline_logo_wulumuqi;
            } else if (code.contains("东海")) {
                airlineLogoRes = R.mipmap.airline_logo_donghai;
            } else if (code.contains("云南")) {
                airlineLogoRes = R.mipmap.airline_logo_yunnan;
            } else if (code.contains("昆明")) {
                airlineLogoRes = R.mipmap.airline_logo_kunming;
            } else if (code.contains("重庆")) {
                airlineLogoRes = R.mipmap.airline_logo_chongqing;
            } else if (code.contains("奥凯")) {
                airlineLogoRes = R.mipmap.airline_logo_aokai;
            } else if (code.contains("飞龙")) {
                airlineLogoRes = R.mipmap.airline_logo_feilong;
            } else if (code.contains("金鹏") || code.contains("扬子江")) {
                airlineLogoRes = R.mipmap.airline_logo_jinpeng;
            } else if (code.contains("九元")) {
                airlineLogoRes = R.mipmap.airline_logo_jiuyuan;
            } else if (code.contains("山西")) {
                airlineLogoRes = R.mipmap.airline_logo_shanxi;
            } else if (code.contains("长安")) {
                airlineLogoRes = R.mipmap.airline_logo_changan;
            } else if (code.contains("长城")) {
                airlineLogoRes = R.mipmap.airline_logo_changcheng;
            } else if (code.contains("港龙")) {
                // Text containing 港龙 gets the same airline_logo_hda drawable as the 国泰 branch
                // above.
                airlineLogoRes = R.mipmap.airline_logo_hda;
            } else if (code.contains("北部湾")) {
                airlineLogoRes = R.mipmap.airline_logo_beibuwan;
            } else if (code.contains("多彩")) {
                airlineLogoRes = R.mipmap.airline_logo_duocaiguizhou;
            } else if (code.contains("多彩")) {
                airlineLogoRes = R.mipmap.airline_logo_duocaiguizhou;
            } else if (code.contains("桂林")) {
                airlineLogoRes = R.mipmap.airline_logo_guilin;
            } else if (code.contains("首都")) {
                airlineLogoRes = R.mipmap.airline_logo_shoudu;
            } else if (code.contains("祥鹏")) {
                airlineLogoRes = R.mipmap.airline_logo_xiangpeng;
            } else if (code.contains("大新华")) {
                airlineLogoRes = R.mipmap.airline_logo_daxinhua;
            } else if (code.contains("祥鹏航空")) {
                airlineLogoRes = R.mipmap.airline_logo_lke;
            }

        }
        // The default assigned at the start stands whenever no branch matched.
        return airlineLogoRes;
    }

    /**
     * Always reads flightDetails index 1 of each result to build four value sets. Airline names
     * come from every segment, and transit cities from the org.cityName of each segment after the
     * first. The departure name comes from the first segment's org, and the arrival name from the
     * last segment's dst. filterFlights tests the same name and airline fields, though its transit
     * test reads dst.cityName.
     */
    public static FlightServiceBean buildFilterBean(ArrayList<FlightServiceResultBean> list) {
        FlightServiceBean filterBean = new FlightServiceBean();
        // HashSet removes duplicates using FiltrationCity's equals and hashCode; each entry sets
        // only one field, so equality depends on how those methods treat the unset ones. The final
        // lists follow hash iteration order, not the order of the results.
        Set<FiltrationCity> transit_city = new HashSet<>();
        Set<FiltrationCity> org_cities = new HashSet<>();
        Set<FiltrationCity> dst_cities = new HashSet<>();
        Set<FiltrationCity> airlines = new HashSet<>();


        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).flightDetails.get(1).segments.size(); j++) {
                // Each segment contributes its airlineName, so a transfer on two carriers adds
                // both airlines.
                FiltrationCity airline = new FiltrationCity();
                airline.airlineName = list.get(i).flightDetails.get(1).segments.get(j).airlineName;
                airlines.add(airline);

                // j > 0 skips the first leg, so a one-segment itinerary adds no transit city. For
                // legs A→B then B→C, the org.cityName of the B→C leg is added.
                if (j > 0) {
                    FiltrationCity temp_city = new FiltrationCity();
                    temp_city.cityName = list.get(i).flightDetails.get(1).segments.get(j).org.cityName;
                    transit_city.add(temp_city);
                }
            }

            // Only the first segment's org.name and the last segment's dst.name are taken, so
            // connection points are left out of the departure and arrival sets.
            if (list.get(i).flightDetails.get(1).segments != null && list.get(i).flightDetails.get(1).segments.size() > 0) {
                FiltrationCity temp_city = new FiltrationCity();
                temp_city.name = list.get(i).flightDetails.get(1).segments.get(0).org.name;
                org_cities.add(temp_city);
            }
            if (list.get(i).flightDetails.get(1).segments != null && list.get(i).flightDetails.get(1).segments.size() > 0) {
                FiltrationCity temp_city = new FiltrationCity();
                temp_city.name = list.get(i).flightDetails.get(1).segments.get(list.get(i).flightDetails.get(1).segments.size() - 1).dst.name;
                dst_cities.add(temp_city);
            }
        }


        // flight_result is a new list holding the same result objects, so adding to or removing
        // from the input list later does not change the bean's list.
        filterBean.flight_result = new ArrayList<>();
        filterBean.flight_result.addAll(list);

        filterBean.transit_city = new ArrayList<>(transit_city);
        filterBean.org_cities = new ArrayList<>(org_cities);
        filterBean.dst_cities = new ArrayList<>(dst_cities);
        filterBean.airlines = new ArrayList<>(airlines);

        return filterBean;
    }


}
