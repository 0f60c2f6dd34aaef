package zallatia.yixun.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.albeno.ar.util.DataTool;
import com.albeno.ar.util.RetrofitHelper;
import com.albeno.stub.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.Weather;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

/**
 * City refresh and weather by area against the local server, through the calls WeatherManager makes
 * (WeatherManager itself waits for TipFragment, issue 4).
 */
@RunWith(RobolectricTestRunner.class)
public class CityWeatherTest {

    @BeforeClass
    public static void startServer() {
        LocalServer.start();
    }

    private WeatherCitiesInfo cities(CityStore store) throws IOException {
        long tt = DataTool.stringToInt(store.getAllCitiesTt());
        long ht = DataTool.stringToInt(store.getHotCitiesTt());
        return DataTool.getDetail(RetrofitHelper.create()._91CitiesWeather(tt, ht).execute().body());
    }

    private Weather weather(String area) throws IOException {
        return DataTool.getDetail(RetrofitHelper.create().cityWeather(null, area, null, null).execute().body());
    }

    @Test
    public void refreshesTheCitiesAndLoadsTheWeatherOfADistrict() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CityStore store = new CityStore(activity, activity.getSharedPreferences("zallatia_weather_config", Context.MODE_PRIVATE));
        store.updateCitiesInfo(cities(store));
        List<CityInfo> all = store.getAllCities();
        assertEquals(7, all.size());
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "成都", "杭州"), Arrays.asList(store.getHotCities()));
        assertEquals(Arrays.asList("朝阳"), store.getQueryCities(all, "chy"));
        WeatherCitiesInfo again = cities(store);
        assertEquals(0, again.getStatus());
        assertEquals(0, again.getAllCities().size());

        Weather weather = weather("朝阳");
        assertEquals("北京", weather.getCity().getCity());
        assertEquals(-2, weather.getNow().getTemperature());
        assertNull(weather("杭州"));
    }
}
