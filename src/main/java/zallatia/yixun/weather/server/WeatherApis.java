package zallatia.yixun.weather.server;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

/**
 *
 * weather api interface define.
 *
 */

public interface WeatherApis {

    /**
     *
     * get the weather json string.
     * you can parse city info for WeatherInfo.
     *
     * @param cityInfo
     * @return
     */
    String getWeatherJson(CityInfo cityInfo);

    /**
     *
     * get the cities info for provinces.
     * @param tt
     * @param ht
     * @return
     *
     */
    WeatherCitiesInfo getCitiesInfo(String tt, String ht);
}
