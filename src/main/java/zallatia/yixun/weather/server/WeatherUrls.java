/*
 * Builds the two endpoint URLs by appending fixed paths to the base address from
 * ISARHttpServerURL.getHttpUrl(), which is read again on each call.
 */
package zallatia.yixun.weather.server;

import com.albeno.sdk.server.ISARHttpServerURL;

/**
 *
 * 天气详细信息Url的拼接
 *
 *
 */
class WeatherUrls {


    /**
     *
     * 从服务端获取天气信息.
     * @return
     *
     */
    static String getWeatherUrl(){
        // 服务器地址，获取详细数据
        // api/weather/info
        return ISARHttpServerURL.getHttpUrl() + "/yixun/api/weather/info";
    }

    /**
     * Endpoint requested by getCitiesInfo.
     */
    static String getCitiesUrl(){
        // api/weather/91/cities
        return ISARHttpServerURL.getHttpUrl() + "/yixun/api/weather/91/cities";
    }
}
