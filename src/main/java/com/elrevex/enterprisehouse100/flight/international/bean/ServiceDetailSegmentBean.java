/*
 * Describes one flight of a leg: the two airports, terminals, airline, carrier, aircraft and
 * duration. Equality is deliberately narrow so that the same flight found in different plans
 * matches. FlightServiceDetailBean builds on this when it compares leg segment lists.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.Objects;

/**
 * One flight of a leg.
 */
public class ServiceDetailSegmentBean extends BaseBean {
    public Airport org;
    public Airport dst;
    public String orgTerminal;
    public String dstTerminal;
    public String airlineName;
    public String flightNo;
    public String planeStyle;
    public String logo_url;
    public String codeShare;
    public String carrier;
    public String carrierAil;
    public String carrierAilName;
    public String durationHourMinute;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceDetailSegmentBean)) return false;
        ServiceDetailSegmentBean that = (ServiceDetailSegmentBean) o;
        // Only the flight number and the two airports count. For example, two entries with the
        // same flight number, origin and destination but different terminals or plane styles are
        // equal.
        return Objects.equals(flightNo, that.flightNo) && Objects.equals(org, that.org) && Objects.equals(dst, that.dst);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. It depends on Airport.hashCode staying consistent
        // with Airport.equals.
        return Objects.hash(flightNo, org, dst);
    }

    /** Departure or arrival airport; time is "yyyy-MM-dd HH:mm". */
    public static class Airport extends BaseBean {
        public String time;
        public String name;
        public String code;
        public String cityName;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Airport)) return false;
            Airport that = (Airport) o;
            // cityName is ignored. The time is part of the match, so the same flight number on
            // another day makes the airports, and thus the segments, unequal.
            return Objects.equals(time, that.time) && Objects.equals(code, that.code) && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(time, code, name);
        }
    }
}
