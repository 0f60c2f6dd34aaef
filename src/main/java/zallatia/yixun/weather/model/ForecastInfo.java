/*
 * Gson target shared by the current reading and each hourly forecast: a date string, an integer
 * temperature and a nested condition block.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

/**
 * 当前时刻的实况天气
 * 或逐小时预报的天气信息
 *
 */
public class ForecastInfo {
	
	@SerializedName("date")
	private String date;
	
	@SerializedName("tmp")
	private int temperature;
	
	@SerializedName("cond")
	private CondInfo cond;

	public CondInfo getCond() {
		return cond;
	}

	public String getDate() {
		return date;
	}

	public int getTemperature() {
		return temperature;
	}
	
}
