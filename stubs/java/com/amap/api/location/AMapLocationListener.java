package com.amap.api.location;

/** Stands in for AMap location SDK's listener (see AMapLocationClient). */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
