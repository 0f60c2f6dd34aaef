package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the AMap location SDK's client (com.amap.api.location, served as a jar, but with no
 * location device, cell or Wi-Fi data and no key it answers only errors here). The fix comes from the
 * system property {@value #PROPERTY} = "lat,lon,district[,city]"; without it the client answers
 * the real SDK's answers on this machine: 12 without location permission, else 13 (no cell or Wi-Fi
 * data). Answers go to the listener on the main thread, once or every interval until stopped.
 */
public class AMapLocationClient {
    public static final String PROPERTY = "yixun.location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) handler.postDelayed(this, option.interval);
            if (listener != null) listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void startLocation() {
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void stopLocation() {
        handler.removeCallbacks(answer);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        String fix = System.getProperty(PROPERTY);
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.setError(12, "缺少定位权限");
        } else if (fix == null || fix.isEmpty()) {
            location.setError(13, "网络定位失败，获取到的基站和WIFI信息均为空");
        } else {
            String[] f = fix.split(",");
            location.setLatitude(Double.parseDouble(f[0]));
            location.setLongitude(Double.parseDouble(f[1]));
            String city = f.length > 3 ? f[3] : f[2];
            // The country is fixed and the province takes the city here, while the real SDK fills
            // the address fields from its server's reverse geocoding, and only when an address is
            // asked for.
            location.setPlace("中国", city, city, f[2]);
        }
        return location;
    }
}
