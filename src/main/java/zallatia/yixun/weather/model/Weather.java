/*
 * Top-level Gson target for a weather response: current conditions, hourly and daily forecast
 * lists, and the city air-quality block. Each is exposed only through getters, and a key missing
 * from the JSON leaves its field null.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 实时天气数据
 *
 */
public class Weather {
	
	//该地点当前时刻的实况天气
	@SerializedName("now")
	private ForecastInfo now;
	
	//从当前时刻起未来几小时的逐小时预报
	@SerializedName("hourly_forecast")
	private List<ForecastInfo> hourlyForecast;
	
	@SerializedName("daily_forecast")
	private List<WeatherForecastInfo> dailyForecast;
	
	@SerializedName("city")
	private CityWeather city;

	public CityWeather getCity() {
		return city;
	}

	public List<WeatherForecastInfo> getDailyForecast() {
		return dailyForecast;
	}

	public List<ForecastInfo> getHourlyForecast() {
		return hourlyForecast;
	}

	public ForecastInfo getNow() {
		return now;
	}
	
}
