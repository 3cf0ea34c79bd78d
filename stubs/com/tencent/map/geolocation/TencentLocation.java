// Stand-in for the Tencent location SDK's TencentLocation: one position fix.
package com.tencent.map.geolocation;

/**
 * Declares fewer getters than the SDK's interface, for example no accuracy.
 */
public interface TencentLocation {
    int ERROR_OK = 0;
    /** Reported when no position is known (see TencentLocationManager). */
    int ERROR_UNKNOWN = 404;

    double getLatitude();

    double getLongitude();

    String getCity();

    String getCityCode();

    String getNation();

    String getProvince();

    String getDistrict();

    String getAddress();

    String getStreetNo();
}
