/*
 * Checks WeatherManager against LocalServer, started once for the class. refreshCitiesInfo loads
 * the city list, which getAllCities, getHotCities and getQueryCities then read; getWeather takes a
 * CityInfo from that list.
 */
package zallatia.yixun.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.albeno.stub.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.Weather;

/** City refresh and weather by area through WeatherManager against the local server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    private CityInfo city(List<CityInfo> cities, String area) {
        // Returns the first CityInfo with that area, or null when none matches.
        for (CityInfo city : cities) if (city.getArea().equals(area)) return city;
        return null;
    }

    @Test
    public void refreshesTheCitiesAndLoadsTheWeatherOfADistrict() {
        WeatherManager manager = new WeatherManager(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(manager.refreshCitiesInfo());
        List<CityInfo> cities = manager.getAllCities();
        assertEquals(7, cities.size());
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "成都", "杭州"), Arrays.asList(manager.getHotCities()));
        // The letter query "chy" matches only 朝阳.
        assertEquals(Arrays.asList("朝阳"), manager.getQueryCities(cities, "chy"));
        // A second refresh leaves the count at 7, so cities are not added twice.
        assertTrue(manager.refreshCitiesInfo());
        assertEquals(7, manager.getAllCities().size());

        Weather weather = manager.getWeather(city(cities, "朝阳"));
        // The district 朝阳 gives weather whose city is 北京.
        assertEquals("北京", weather.getCity().getCity());
        assertEquals(-2, weather.getNow().getTemperature());
        assertEquals(1, manager.getWeather(city(cities, "杭州")).getNow().getTemperature());
        CityInfo unknown = new CityInfo();
        unknown.setArea("拉萨");
        // An area missing from the list gives null weather.
        assertNull(manager.getWeather(unknown));
    }
}
