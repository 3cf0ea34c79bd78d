/*
 * Plain data holder for one bus schedule. BusScreenDialog lists DptStation and ArrStation values
 * as filter choices. BusScreenBean matches on those fields and parses DepartureTime with
 * DateTimeUtil.parseMinutes to bucket schedules by time slot and to sort them.
 */
package com.elrevex.enterprisehouse100.bus.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class BusService extends BaseBean {

    public String ScheduleNo;
    public String DptStation;
    public String ArrStation;
    public String CoachType;
    public String CoachNo;
    public String DepartureTime; // 发车时间
    public String Destination;
    public String DepartureDate;
    public String Departure;
    public String PeriodTime;
    public double TicketPrice;
    public double ChildPrice;
    public int TicketLeft;
    public boolean CanBooking;
    public String DisableBuyTicketMiniute;
    public int ShiftType;
    public boolean IsPassingStation;
    public int OrderTicketCount;

}
