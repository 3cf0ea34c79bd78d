/*
 * Shared helpers for the train tests. start boots the local backend, signs in, adds the token as a
 * common Authorization header on every HttpRequests call, and shifts the default time zone so
 * local time reads midday. stop undoes this and must pair with start, because the saved zone is a
 * single static field. The view helpers read a TextView's text, or a ListView row as its adapter
 * draws it. The builders assemble train, service-list, ticket, order and contact records with a
 * fixed route and passenger data, so tests state only what they check.
 */
package com.elrevex.enterprisehouse100.train;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpHeaders;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.creat.Passenger;
import com.elrevex.enterprisehouse100.train.bean.creat.Service_order;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TicketType;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TrainServiceList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The backend stand-in signed in, waiting for answers, a midday clock, and train records for the tests. */
public final class TrainTesting {
    /**
     * Zone in force before start changed it, restored by stop; because it is static, a second
     * start before stop would overwrite it with the shifted zone.
     */
    private static TimeZone savedZone;

    /**
     * Static helpers only; never instantiated.
     */
    private TrainTesting() {
    }

    public static Backend start() throws Exception {
        Backend backend = Backend.start();
        HttpHeaders headers = new HttpHeaders();
        // The sign-in token is sent as "Token token=<value>" on every request made through
        // HttpRequests from here on.
        headers.put("Authorization", "Token token=" + backend.signIn("13800000000"));
        HttpRequests.getInstance().addCommonHeaders(headers);
        // Booking closes at night (22:50-06:00, grabs 23:00-06:00): the tests run at local midday.
        savedZone = TimeZone.getDefault();
        // Current UTC hour: millis / 3600000 counts whole hours since the epoch, and % 24 gives
        // the hour of day.
        long utcHour = System.currentTimeMillis() / 3600000L % 24;
        // Hours to add for local time to read 12; at 20 UTC, (12 - 20 + 24) % 24 = 16.
        long offset = (12 - utcHour + 24) % 24;
        // Offsets above 12 become negative to stay within GMT-11..GMT+12: 16 becomes -8, giving
        // "GMT-8" and local 12:xx at 20 UTC; %+d always prints a sign, so the id parses. Minutes
        // are unchanged, so local time falls between 12:00 and 12:59.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        return backend;
    }

    public static void stop(Backend backend) {
        backend.stop();
        // Restores the zone saved by the matching start.
        TimeZone.setDefault(savedZone);
    }

    /** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) {
        CoreTesting.waitFor(condition);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at the position as the list's adapter draws it. */
    public static View row(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // A null convertView forces a freshly drawn row, so the view reflects the adapter's
        // current data whatever the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    public static int count(Activity screen, int listId) {
        return ((ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    public static CalendarDate inDays(int days) {
        CalendarDate date = new CalendarDate();
        // Moves a new CalendarDate by the given number of days through setDay; order uses 3 for
        // its departure and arrival.
        date.setDay(date.getDay() + days);
        return date;
    }

    public static TrainStation station(String name, String code) {
        return new TrainStation(name, code);
    }

    public static Seat seat(String name, double price, int count) {
        Seat seat = new Seat();
        seat.seatName = name;
        seat.price = price;
        seat.seats = count;
        return seat;
    }

    /** A train from 北京南 to 上海虹桥; each seat goes into the TicketType field its class names. */
    public static Trains train(String no, String fromTime, String toTime, int minutes, Seat... seats) throws Exception {
        Trains train = new Trains();
        train.trainNo = no;
        // The class is the first character of the number (G for G101); an empty number throws
        // here.
        train.trainClass = no.substring(0, 1);
        train.fromTime = fromTime;
        train.toTime = toTime;
        // Run time is kept as a string of whole minutes.
        train.runTimeSpan = String.valueOf(minutes);
        train.fromStation = "北京南";
        train.toStation = "上海虹桥";
        train.fromStationCode = "VNP";
        train.toStationCode = "AOH";
        train.tickets = new TicketType();
        for (Seat seat : seats) {
            // Reflection picks the public TicketType field named by the seat's code from
            // TrainBase.getSeatCode. A name without a matching field throws NoSuchFieldException,
            // which is why the method declares Exception. Two seats with the same code leave only
            // the last.
            TicketType.class.getField(TrainBase.getSeatCode(seat.seatName)).set(train.tickets, seat);
        }
        return train;
    }

    public static TrainServiceList services(String queryKey, Trains... trains) {
        TrainServiceList list = new TrainServiceList();
        list.queryKey = queryKey;
        list.fromStation = "北京南";
        list.toStation = "上海虹桥";
        // Copied into an ArrayList so tests can change it, unlike the fixed-size Arrays.asList
        // view.
        list.trains = new ArrayList<>(Arrays.asList(trains));
        return list;
    }

    public static Tickets ticket(int id, String state, double price, String name) {
        Tickets ticket = new Tickets();
        ticket.id = id;
        ticket.state = state;
        ticket.price = price;
        ticket.seat_category = "secondseat";
        ticket.seat_category_name = "二等座";
        ticket.seat_no = "05车,12F";
        // The estimated refund is the price less a fixed charge of 10; a price of 553.5 gives
        // 543.5.
        ticket.estimate_refund_price = price - 10;
        ticket.estimate_refund_service_charge = 10;
        ticket.passenger = new Passenger();
        ticket.passenger.name = name;
        ticket.passenger.id_no = "110101199001011234";
        ticket.passenger.id_type_name = "身份证";
        return ticket;
    }

    /** An order of train G101 leaving in three days at 08:00. */
    public static TrainOrderList order(String no, String state, int orderType, Tickets... tickets) {
        TrainOrderList order = new TrainOrderList();
        order.no = no;
        order.state = state;
        order.state_name = state;
        order.created_at = "2026-12-01 10:00";
        order.service_order = new Service_order();
        order.service_order.order_type = orderType;
        order.service_order.train_no = "G101";
        order.service_order.from_station = "北京南";
        order.service_order.to_station = "上海虹桥";
        order.service_order.departure_city_name = "北京";
        order.service_order.arrival_city_name = "上海";
        // Departure and arrival fall three days ahead, at 08:00 and 13:00, which matches
        // run_time_span of 300 minutes.
        order.service_order.departure_at = inDays(3).yyyy_MM_dd + " 08:00";
        order.service_order.arrival_at = inDays(3).yyyy_MM_dd + " 13:00";
        order.service_order.run_time_span = 300;
        order.service_order.contacts = "张三";
        order.service_order.contact_mobile = "13800000000";
        order.service_order.tickets = new ArrayList<>(Arrays.asList(tickets));
        // Amount sums the ticket prices (two tickets at 553.5 give 1107.0), and total_amount and
        // order_amount copy it; with no tickets the loop adds nothing.
        for (Tickets ticket : tickets) {
            order.amount += ticket.price;
        }
        order.total_amount = order.amount;
        order.order_amount = order.amount;
        return order;
    }

    /** A company contact with a selected identity card. */
    public static CommonContact contact(String name, String idNo) {
        CommonContact contact = new CommonContact();
        contact.name = name;
        contact.mobile = "13900000000";
        contact.train_sex = 0;
        contact.birthday = "1990-01-01";
        Certificate certificate = new Certificate();
        certificate.kind_name = "身份证";
        certificate.no = idNo;
        certificate.train_id_type = "1";
        certificate.isSelect = true;
        // The only certificate, an identity card with train_id_type "1", sits in a modifiable
        // list.
        contact.certificates = new ArrayList<>(Arrays.asList(certificate));
        return contact;
    }
}
