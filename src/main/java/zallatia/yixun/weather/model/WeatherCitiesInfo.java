/*
 * Gson target for the city list response: a status number and code, two general tip strings, a
 * list of hot city names and the full CityInfo list that DBManager.addCities accepts. Every field
 * is read only through getters.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 保存所有地点的信息
 *
 */
public class WeatherCitiesInfo {
	@SerializedName("status")
	private int status;
	
	@SerializedName("code")
	private String code;
	
	@SerializedName("ht")
	private String ht;            //通用高温提示语
	
	@SerializedName("tt")
	private String tt;            //通用提示语
	
	@SerializedName("hot_cities")
	private List<String> hotCities;   //热门城市列表
	
	@SerializedName("cities")
	private List<CityInfo> cities;    //城市列表

	
	public int getStatus() {
		return status;
	}

	public String getTt() {
		return tt;
	}

	public List<CityInfo> getAllCities() {
		return cities;
	}

	public String getHt() {
		return ht;
	}

	public List<String> getHotCities() {
		return hotCities;
	}

	public String getCode() {
		return code;
	}
	
}
