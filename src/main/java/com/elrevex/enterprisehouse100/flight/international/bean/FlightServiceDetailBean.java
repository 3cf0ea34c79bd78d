/*
 * Describes one leg as its list of flights plus duration, direct-flight and next-day texts. The
 * value equality lets identical legs from different plans be treated as one.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;
import java.util.Objects;

/**
 * One leg of a plan. Legs are compared by value, so that plans sharing an outbound leg can be grouped.
 */
public class FlightServiceDetailBean extends BaseBean {
    public List<ServiceDetailSegmentBean> segments;
    public String durationHourMinute;
    public String directFlight;
    public String nextDay;
    public boolean isShare;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FlightServiceDetailBean)) return false;
        FlightServiceDetailBean that = (FlightServiceDetailBean) o;
        // isShare is ignored. The segments are compared as lists, meaning element by element in
        // order through ServiceDetailSegmentBean.equals. Two legs with the same flights in a
        // different order are therefore unequal.
        return Objects.equals(segments, that.segments) && Objects.equals(durationHourMinute, that.durationHourMinute)
                && Objects.equals(directFlight, that.directFlight) && Objects.equals(nextDay, that.nextDay);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal legs land in the same hash
        // bucket.
        return Objects.hash(segments, durationHourMinute, directFlight, nextDay);
    }
}
