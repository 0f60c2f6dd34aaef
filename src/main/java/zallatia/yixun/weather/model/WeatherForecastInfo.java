/*
 * Gson target for one daily forecast entry: a date string, a CondInfo block and a Temperature
 * holding the high and low.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

/**
 * 天气预报信息
 *
 */
public class WeatherForecastInfo {
	
	@SerializedName("date")
	private String date;
	
	@SerializedName("cond")
	private CondInfo cond;
	
	@SerializedName("tmp")
	private Temperature temperature;

	public CondInfo getCond() {
		return cond;
	}

	public String getDate() {
		return date;
	}

	public Temperature getTemperature() {
		return temperature;
	}
	
	
}
