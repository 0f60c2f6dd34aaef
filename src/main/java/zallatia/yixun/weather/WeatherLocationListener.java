package zallatia.yixun.weather;

import zallatia.yixun.weather.model.CityInfo;

/**
 * 天气定位监听
 */

public interface WeatherLocationListener {

    /**
     * 确认当前的地点
     * @param cityInfo 地点信息
     */
    void onCityEnsure(CityInfo cityInfo);

}
