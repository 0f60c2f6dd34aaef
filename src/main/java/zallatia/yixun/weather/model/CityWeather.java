/*
 * Gson target for the city block of a weather response, carrying area names and air quality
 * readings as strings.
 */
package zallatia.yixun.weather.model;

import com.google.gson.annotations.SerializedName;
import com.albeno.ar.util.DataTool;

public class CityWeather {
	
    @SerializedName("aqi")
    private String aqi;
    
    @SerializedName("area")
    private String area;
    
    @SerializedName("city")
    private String city;
    
    @SerializedName("p25")
    private String p25;       //PM2.5数值
    
    @SerializedName("prov")
    private String prov;
    
    @SerializedName("qlty")
    private String qlty;      //空气质量

    public String getAqi() {
        return aqi;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    /**
     * The PM2.5 value stays a string as parsed and is converted on every call by
     * DataTool.stringToInt.
     */
    public int getP25() {
        return DataTool.stringToInt(p25);
    }

    public String getProv() {
        return prov;
    }

    public String getQlty() {
        return qlty;
    }
}
