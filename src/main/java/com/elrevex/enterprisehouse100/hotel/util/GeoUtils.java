/*
 * Computes the great-circle distance in metres between two longitude/latitude points, using the
 * haversine formula on a sphere.
 */
package com.elrevex.enterprisehouse100.hotel.util;

/**
 * Distances on the earth's surface.
 */
public class GeoUtils {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Great-circle distance in metres between two points given as longitude then latitude.
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // s is the central angle in radians. For two points one degree of latitude apart on the
        // same meridian, a = 0.017453, b = 0, so s = 0.017453.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        // The arc length is the angle times the radius: 0.017453 × 6378137 ≈ 111319 m for that
        // one-degree example.
        return s * EARTH_RADIUS;
    }
}
