// Stand-in for the Tencent location SDK's TencentLocationManager. The device's position comes from
// the system property "tencent.location" = "lat,lng[,city]"; it is read at each report. While a
// listener is registered it gets a report on the main thread at once and then every request
// interval: that position with ERROR_OK, or, when the property is unset or unreadable, no location
// with TencentLocation.ERROR_UNKNOWN.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads no sensors and no network, unlike the SDK: a fix comes only from the system property, and
 * the Context given to getInstance is ignored. setCoordinateType is stored but never applied, so
 * coordinates come back exactly as written. The request's level and cache flag are never read.
 * Apart from the city, every address field of a fix is empty.
 */
public class TencentLocationManager {
    public static final String POSITION_PROPERTY = "tencent.location";

    private static TencentLocationManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<>();
    private int coordinateType;

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /** Returns 0: the request is registered. A listener registered again replaces its old request. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (updates.get(listener) != this) {
                    return;
                }
                handler.postDelayed(this, request.interval);
                Fix fix = Fix.fromProperty(System.getProperty(POSITION_PROPERTY));
                if (fix != null) {
                    listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
                } else {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN,
                            "no position: system property " + POSITION_PROPERTY + " is not set");
                }
            }
        };
        updates.put(listener, report);
        handler.post(report);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable report = updates.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    private static final class Fix implements TencentLocation {
        private final double latitude, longitude;
        private final String city;

        private Fix(double latitude, double longitude, String city) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
        }

        /** "lat,lng[,city]", or null when the text is missing or not of that form. */
        static Fix fromProperty(String text) {
            if (text == null) {
                return null;
            }
            String[] parts = text.split(",", 3);
            if (parts.length < 2) {
                return null;
            }
            try {
                return new Fix(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        parts.length > 2 ? parts[2].trim() : "");
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getCityCode() {
            return "";
        }

        @Override
        public String getNation() {
            return "";
        }

        @Override
        public String getProvince() {
            return "";
        }

        @Override
        public String getDistrict() {
            return "";
        }

        @Override
        public String getAddress() {
            return "";
        }

        @Override
        public String getStreetNo() {
            return "";
        }
    }
}
