/*
 * Holds one place record as parsed by Gson from the city list JSON, with each field bound to the
 * key named in its annotation. DBManager persists only area id, city, area and spell. Country,
 * province, coordinates and create time are therefore lost when a record is read back from the
 * database.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;

/**
 * 地点的基本信息
 *
 */
public class CityInfo {
	
	@SerializedName("city")
	private String city;
	
	@SerializedName("area")
	private String area;
	
	/**
	 * Used as the primary key of the city table, so it must be unique within a stored batch.
	 */
	@SerializedName("area_id")
	private String areaId;
	
	@SerializedName("cnty")
	private String cnty;            //国家
	
	@SerializedName("create_time")
	private int createTime;         //创建时间
	
	@SerializedName("lat")
	private String lat;             //纬度
	
	@SerializedName("lon")
	private String lon;             //经度
	
	@SerializedName("prov")
	private String prov;            //省份
	
	/**
	 * Filled from JSON by Gson, or from the spell column when read from the database.
	 */
	@SerializedName("spell")
	private String spell;           //拼音

	public String getArea() {
		return area;
	}

	public String getCity() {
		return city;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getCnty() {
		return cnty;
	}

	public int getCreateTime() {
		return createTime;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getProv() {
		return prov;
	}

	public String getSpell() {
		return spell;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setCnty(String cnty) {
		this.cnty = cnty;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}
	
}
