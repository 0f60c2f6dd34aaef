package zallatia.yixun.weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.Weather;
import zallatia.yixun.weather.model.WeatherCitiesInfo;
import zallatia.yixun.weather.server.WeatherApiImpl;
import zallatia.yixun.weather.server.WeatherApis;

import com.albeno.ar.frag.TipFragment;
import com.albeno.ar.util.DataResult;
import com.albeno.ar.util.DataTool;
import com.albeno.ar.util.RetrofitHelper;

import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * 天气管理模块
 */

public class WeatherManager {

    /**
     * 记录所关联的活动
     */
    private Activity activity;

    /**
     * 天气模块的配置数据
     */
    private SharedPreferences configPreferences;

    /**
     * 所有城市的数据存储文件
     */
    private SharedPreferences citiesPreferences;

    /**
     * 缓存时间的存储文件
     */
    private SharedPreferences cachePreferences;

    /**
     * 天气数据接口
     */
    private WeatherApis weatherApis;

    /**
     * 当前设备的定位辅助类
     */
    private LocationHelper locationHelper;

    /**
     * 城市信息存储辅助类
     */
    private CityStore cityStore;

    /**
     * 当前系统的语言环境
     */
    private Locale locale;

    /**
     * 实例化一个天气模块
     */
    public WeatherManager(Activity activity) {
        this.activity = activity;
        // All three stores are opened in private mode and are shared with CityStore and
        // LocationHelper, so their key names must stay in step across the three classes.
        this.configPreferences = activity.getSharedPreferences("zallatia_weather_config", Context.MODE_PRIVATE);
        this.citiesPreferences = activity.getSharedPreferences("zallatia_cities_weather", Context.MODE_PRIVATE);
        this.cachePreferences = activity.getSharedPreferences("zallatia_cache_time", Context.MODE_PRIVATE);
        this.weatherApis = new WeatherApiImpl();
        // Location and city storage both use the config store, which is why LocationHelper can
        // read the "favor_city" key written by CityStore.
        this.locationHelper = new LocationHelper(this.activity, this.configPreferences);
        this.cityStore = new CityStore(this.activity, this.configPreferences);
        this.locale = activity.getResources().getConfiguration().locale;
    }

    /*************************************************** 天气数据获取 ********************************************************/

    /**
     * 获取城市的天气数据
     * @param cityInfo 城市信息
     * @return 天气数据信息
     */
    public Weather getWeather(CityInfo cityInfo) {
        // This runs a blocking network call, so it must not be called on the main thread. Any
        // exception or unsuccessful response is logged, and null is returned.
        try {
            Response<DataResult<Weather>> response =
                    RetrofitHelper.create().cityWeather(cityInfo.getAreaId(), cityInfo.getArea(), cityInfo.getLat(), cityInfo.getLon()).execute();
            if (response.isSuccessful()) {
                return DataTool.getDetail(response.body());
            }
        } catch (Exception ex) {
            Log.d(TipFragment.TAG, "getWeatherInfo" + ex.getMessage());
        }
        return null;
    }

    /**
     * 获取热门城市数据
     * @return 热门城市
     */
    public String[] getHotCities() {
        return cityStore.getHotCities();
    }

    /**
     * 获取所有城市
     * @return 城市信息
     */
    public List<CityInfo> getAllCities() {
        return cityStore.getAllCities();
    }

    /**
     * 获取收藏的城市
     * @return 收藏城市
     */
    public String[] getFavorCities() {
        return cityStore.getFavorCities();
    }

    /**
     * 更新所有的收藏城市
     * @param cities 所有收藏
     */
    public void updateFavorCities(List<String> cities) {
        cityStore.saveFavorCities(cities);
    }

    /**
     * 添加一个收藏城市
     * @param city 城市名称
     * @return 0-添加成功 1-已经收藏 2-收藏城市超过12个
     */
    public int addFavorCities(String city) {
        return cityStore.addFavorCity(city);
    }

    /**
     * 查询城市
     * @param cities 被查询城市列表
     * @param query 查询的内容
     * @return 查询的城市结果
     */
    public List<String> getQueryCities(List<CityInfo> cities, String query) {
        return cityStore.getQueryCities(cities, query);
    }

    /**
     * 动态更新城市数据
     * @return 请求失败或无数据时为false，其余为true
     */
    public boolean refreshCitiesInfo() {
        // A missing timestamp is sent as whatever stringToLong gives for an empty string. CityStore
        // blanks the timestamps when its local data is empty, which forces the server to send a
        // full list.
        long tt = DataTool.stringToLong(cityStore.getAllCitiesTt());
        long ht = DataTool.stringToLong(cityStore.getHotCitiesTt());
        try {
            Response<DataResult<WeatherCitiesInfo>> citiesInfoResponse = RetrofitHelper.create()._91CitiesWeather(tt, ht).execute();
            if (citiesInfoResponse.isSuccessful()) {
                WeatherCitiesInfo info = DataTool.getDetail(citiesInfoResponse.body());
                // A successful response with no detail counts as "no data", and nothing is
                // written.
                if (info == null) {
                    return false;
                }
                cityStore.updateCitiesInfo(info);
                return true;
            }
            // An HTTP error status returns false, as the method contract says.
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A thrown exception, such as a network failure, falls through to here.
        return false;
    }

    /*************************************************** 定位辅助方法 *********************************************************/

    /**
     * 获取定位权限
     * @return true-开放定位权限 false-用户未开放权限
     */
    public boolean getLocationPermission() {
        return locationHelper.getLocationPermission();
    }

    /**
     * 设置定位权限
     * @param value true-用户开放权限 false-用户关闭权限
     */
    public void setLocationPermission(boolean value) {
        locationHelper.setLocationPermission(value);
    }

    /**
     * 获取所定位的城市位置信息
     * @return 当前定位的位置
     */
    public String getLocationArea() {
        return locationHelper.getLocationArea();
    }

    /**
     * 获取定位状态
     * @return true-定位成功 false-定位失败
     */
    public boolean getLocationState() {
        return locationHelper.isLocated();
    }

    /**
     * 设置天气城市监听事件
     * @param cityListener 城市监听
     */
    public void setLocationListener(WeatherLocationListener cityListener) {
        locationHelper.setCityListener(cityListener);
    }

    /**
     * 初始化定位
     */
    public void initLocation() {
        locationHelper.initLocation();
    }

    /**
     * Must be called before the activity is destroyed. After this, startLocation does nothing
     * until initLocation runs again.
     */
    public void destroyLocation() {
        locationHelper.destroyLocation();
    }


    /**
     * 启动定位
     */
    public void startLocation(){
        //启动定位
        locationHelper.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        // This null check is always true after construction; the client itself is checked inside
        // LocationHelper.
        if (null != locationHelper) {
            locationHelper.stopLocation();
        }
    }

}
