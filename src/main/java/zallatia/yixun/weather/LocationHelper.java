/*
 * Turns AMap location results into one CityInfo handed to the listener's onCityEnsure.
 * initLocation must run before startLocation, since starting without a client does nothing and no
 * callback follows. The listener must be set first because every result path calls it. A good fix
 * is saved to the preferences and stops the client; a third failure in one run, or a null result,
 * falls back to the last saved place, then the first favorite city, then fixed Beijing
 * coordinates. destroyLocation releases the client until initLocation builds a new one.
 */
package zallatia.yixun.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import zallatia.yixun.weather.model.CityInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.albeno.sdk.util.ISARUserLog;

/**
 * 定位辅助类
 */

class LocationHelper {

    /**
     * 所关联的活动
     */
    private Activity activity;

    /**
     * 记录并存储设备定位的数据
     */
    private SharedPreferences preferences;

    /**
     * 城市定位的监听事件
     */
    private WeatherLocationListener cityListener;

    /**
     * 最大的定位失败次数
     */
    private final int maxFailCount = 3;

    /**
     * 定位失败次数
     */
    private int failCount;

    /**
     * 设备定位状态
     */
    private boolean located;

    /*********************** 高德地图定位 ***************************/

    /**
     * 定位客户端
     */
    private AMapLocationClient locationClient = null;

    /**
     * 定位设置
     */
    private AMapLocationClientOption locationOption = null;

    LocationHelper(Activity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    /**
     * 设置天气城市的监听事件
     * @param cityListener 城市监听
     */
    void setCityListener(WeatherLocationListener cityListener) {
        this.cityListener = cityListener;
    }

    /**
     * With permission off the client is left alone and the first favorite, or Beijing, is reported
     * at once on the calling thread. failCount resets on each start, so the three-failure limit
     * counts per run.
     */
    void startLocation() {
        //启动定位
        if (preferences.getBoolean("location_permission", true)) {
            this.failCount = 0;
            if (null != locationClient) {
                locationClient.startLocation();
            }
        } else {
            CityInfo cityInfo = getFavorCityLocation();
            cityListener.onCityEnsure(cityInfo);
        }
    }

    void stopLocation() {
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * 获取定位的地点
     * @return 定位地点
     */
    String getLocationArea() {
        // Stays "北京" until a successful fix stores a district name.
        return preferences.getString("location_area", "北京");
    }

    /**
     * 获取定位结果状态
     * @return true-定位成功 false-定位失败
     */
    boolean isLocated() {
        // False until a fix succeeds; only a third failure resets it, and a null result leaves it
        // unchanged.
        return this.located;
    }

    /**
     * 获取定位权限
     * @return true-开放定位权限 false-用户未开放权限
     */
    boolean getLocationPermission() {
        return this.preferences.getBoolean("location_permission", true);
    }

    /**
     * 设置定位权限
     * @param value true-用户开放权限 false-用户关闭权限
     */
    void setLocationPermission(boolean value) {
        this.preferences.edit().putBoolean("location_permission", value).apply();
    }

    void destroyLocation() {
        if (null != locationClient) {

            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.onDestroy();
            // Nulled so later start and stop calls do nothing until initLocation runs again.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 初始化定位设备
     */
    void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.activity.getApplicationContext());
        locationOption = createLocationOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 创建定位选项
     */
    private AMapLocationClientOption createLocationOption() {
        // Continuous mode every 2000 ms: results keep arriving until the listener stops the
        // client.
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否gps优先，只在高精度模式下有效。默认关闭
        locationOption.setGpsFirst(false);
        //设置网络请求超时时间。默认为30秒。仅在设备模式下有效
        locationOption.setHttpTimeOut(30000);
        //设置定位间隔，默认2秒
        locationOption.setInterval(2000);
        //设置是否返回逆地理地址信息。默认是true
        locationOption.setNeedAddress(true);
        //设置是否单次定位,默认是false
        locationOption.setOnceLocation(false);
        //设置是否获取最近3s内精度最高的一次定位结果，默认为false
        locationOption.setOnceLocationLatest(false);
        //设置定位协议类型，默认为HTTP
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置是否使用传感器。默认是false
        locationOption.setSensorEnable(false);
        //设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        locationOption.setWifiScan(true);
        //设置是否使用缓存定位,默认为true
        locationOption.setLocationCacheEnable(true);
        return locationOption;
    }

    /**
     * 定位结果监听事件
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Stays null on failure or a null location, which routes the callback to the
            // saved-location fallback.
            CityInfo cityInfo = null;
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //解析定位结果
                    cityInfo = new CityInfo();
                    // The district, not the city, becomes the area and is stored as location_area.
                    cityInfo.setArea(amapLocation.getDistrict());
                    cityInfo.setLat(String.valueOf(amapLocation.getLatitude()));
                    cityInfo.setLon(String.valueOf(amapLocation.getLongitude()));
                    // 记录当前的用户数据
                    ISARUserLog.INSTANCE.saveAction("12,1," + cityInfo.getLat() + "&" + cityInfo.getLon());
                    LocationHelper.this.preferences.edit()
                            .putString("location_area", cityInfo.getArea())
                            .putString("location_longitude", cityInfo.getLon())
                            .putString("location_latitude", cityInfo.getLat())
                            .apply();
                    LocationHelper.this.located = true;
                    // Stopped after the first good fix, since the client would otherwise keep
                    // locating.
                    stopLocation();
                } else {
                    //定位失败
                    ISARUserLog.INSTANCE.saveAction("12,0");
                    // The first two failures return with no callback while the client retries:
                    // failCount goes 1, then 2, and only at 3 is the client stopped and the saved
                    // place reported.
                    failCount++;
                    if (failCount < maxFailCount) {
                        return;
                    }
                    LocationHelper.this.located = false;
                    stopLocation();
                }
            }
            if (null == cityInfo) {
                cityInfo = getSavedLocation();
            }
            // Reached on success, on the third failure and on a null location; in the null case
            // the client is not stopped and may report again.
            cityListener.onCityEnsure(cityInfo);
        }
    };

    /**
     * 获取最新定位的地点
     * @return 地点信息
     */
    private CityInfo getSavedLocation() {
        CityInfo savedLocation = new CityInfo();
        // An empty stored area means no fix was ever saved. The first favorite is then used, and
        // it has coordinates only when it falls back to Beijing.
        savedLocation.setArea(this.preferences.getString("location_area", ""));
        if (TextUtils.isEmpty(savedLocation.getArea())) {
            savedLocation = getFavorCityLocation();
        } else {
            savedLocation.setLon(this.preferences.getString("location_longitude", ""));
            savedLocation.setLat(this.preferences.getString("location_latitude", ""));
        }
        if (TextUtils.isEmpty(savedLocation.getArea())) {
            savedLocation.setArea("北京");
            savedLocation.setLon("116.406");
            savedLocation.setLat("39.915");
        }
        return savedLocation;
    }

    /**
     * 获取收藏的城市第一个城市的信息
     * @return 地点信息
     */
    private CityInfo getFavorCityLocation() {
        CityInfo cityInfo = new CityInfo();
        // Unlike getFavorCities, no default list replaces an empty key; that case goes straight to
        // Beijing. A favorite yields only a name.
        String allCities = this.preferences.getString("favor_city", "");
        if (!TextUtils.isEmpty(allCities)) {
            String[] cities = allCities.split("&");
            cityInfo.setArea(cities[0]);
        }
        // An empty first entry, as from a value starting with "&", also falls back to Beijing.
        if (TextUtils.isEmpty(cityInfo.getArea())) {
            cityInfo.setArea("北京");
            cityInfo.setLon("116.406");
            cityInfo.setLat("39.915");
        }
        return cityInfo;
    }

}
