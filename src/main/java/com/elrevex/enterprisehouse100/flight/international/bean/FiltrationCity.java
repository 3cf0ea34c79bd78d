/*
 * Carries one filter choice, with a selection flag that the sheet toggles. The equals/hashCode
 * pair lets duplicates collapse in sets and maps.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.Objects;

/**
 * One option of the filter sheet (airline, airport or transit city); equal options are merged.
 */
public class FiltrationCity extends BaseBean {
    public String airlineName;
    public String cityName;
    public String name;
    public boolean isSelect;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FiltrationCity)) return false;
        FiltrationCity that = (FiltrationCity) o;
        // isSelect is left out. A selected option and an unselected one with the same names
        // therefore compare equal, and two null fields count as matching.
        return Objects.equals(airlineName, that.airlineName) && Objects.equals(cityName, that.cityName) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(airlineName, cityName, name);
    }
}
