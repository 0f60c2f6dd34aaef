/*
 * Computes the great-circle distance between two latitude and longitude points given in degrees.
 * It uses the haversine formula on a sphere of radius earthRadius, so the result is in that
 * radius's unit.
 */
package com.albeno.ar.util;

public class DistanceUtils {

    public static double distanceOfTwoPoints(double lat_a, double lng_a ,double lat_b, double lng_b) {
        double earthRadius = 6378137.0;
        double radiansLatA = toRadians(lat_a); // A纬弧度
        double radiansLatB = toRadians(lat_b); // B纬弧度
        double radiansLngDiff = toRadians(lng_a) - toRadians(lng_b); // 经度差弧度
        // 半正矢公式
        double arc = Math.asin(Math.sqrt(Math.pow(Math.sin((radiansLatA - radiansLatB) / 2.0), 2.0)
                + Math.cos(radiansLatA) * Math.cos(radiansLatB) * Math.pow(Math.sin(radiansLngDiff / 2.0), 2.0)));
        // Rounds to four decimals by scaling by 10000, rounding and scaling back: 1234.56789
        // becomes 1234.5679.
        return Math.round(arc * 2.0 * earthRadius * 10000.0) / 10000.0;
    }

    private static double toRadians(double ditude)
    {
        return ditude * Math.PI / 180.0;
    }
}
