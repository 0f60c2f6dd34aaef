/*
 * Builds one day's forecast by hand from an org.json object. The constructor first resets fields
 * to empty defaults, reads the top-level date and visibility, then hands the astro, cond, tmp and
 * wind sub-objects to one helper each. Numeric values go through parseInt, which yields -1 when a
 * value is present but not numeric, while a missing value leaves 0. Any other exception stops
 * parsing, keeping what was already read and the defaults for the rest.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日的天气预报信息
 * 
 *
 */
public class DailyForecastInfo {
	
	public int     condAnimaCodeDay;          // 动画代码(白天)
	public int     condAnimaCodeNight;        // 动画代码(夜间)
	public int     condCodeDay;               // 代码(白天)
	public int     condCodeNight;             // 代码(夜间)
	public String  condTxtDay;                // 天气状态文字(白天)
	public String  condTxtNight;              // 天气状态文字(夜间)
	public String  date;                      // 预报日期
	public int     visbility;                 // 能见度
	public String  sunRiseTime;               // 日出时间
	public String  sunSetTime;                // 日落时间
	public int     temperatureMax;            // 最高温度
	public int     temperatureMin;            // 最低温度
	public int     condImageCodeDay;          // 图标(白天)
	public int     condImageCodeNight;        // 图标(夜间)
	public String  windDir;                   // 风向
	public String  windSc;                    // 风力
	
	/**
	 * Replaces null strings with empty ones so callers can use them without checks; the icon and
	 * animation codes are not reset and keep Java's default 0.
	 */
	private void reset() {
		//以免出现空指针异常
		date      = "";           
		visbility = 0; 
		sunRiseTime  = "";      
		sunSetTime   = "";
		condCodeDay  = 0;
		condCodeNight = 0;
		condTxtDay    = "";
		condTxtNight  = "";
		temperatureMax = 0;
		temperatureMin = 0;
		windDir = "";
		windSc  = "";
	}
	
    public DailyForecastInfo(JSONObject json) {
    	reset();
        try {
            if (json.has("date")) {
                date = json.getString("date");
            }

            // The emptiness check skips an empty string, which would otherwise make parseInt
            // return -1 instead of leaving 0.
            if (json.has("vis") && !TextUtils.isEmpty(json.getString("vis"))) {
                visbility = parseInt(json, "vis");
            }
            
            if (json.has("astro")) {
                JSONObject jo = json.getJSONObject("astro");
                parseAstro(jo);
            }

            if (json.has("cond")) {
                JSONObject jo = json.getJSONObject("cond");
                parseCond(jo);
            }

            if (json.has("tmp")) {
                JSONObject jo = json.getJSONObject("tmp");
                parseTemperature(jo);
            }

            if (json.has("wind")) {
                JSONObject jo = json.getJSONObject("wind");
                parseWind(jo);
            }
        } 
        catch (Exception e) {
            // If, say, astro is not an object, getJSONObject throws, and cond, tmp and wind keep
            // their reset values because they are parsed later.
            e.printStackTrace();
        }
    }

    private void parseAstro(JSONObject json) throws JSONException {
        if (json.has("sr")) {
        	sunRiseTime = json.getString("sr");
        }

        if (json.has("ss")) {
        	sunSetTime = json.getString("ss");
        }
    }

    private void parseCond(JSONObject json) throws JSONException {
        if (json.has("code_d") && !TextUtils.isEmpty(json.getString("code_d"))) {
        	condCodeDay = parseInt(json, "code_d");
        }

        if (json.has("code_n") && !TextUtils.isEmpty(json.getString("code_n"))) {
        	condCodeNight = parseInt(json, "code_n");
        }

        if (json.has("icon_code_d") && !TextUtils.isEmpty(json.getString("icon_code_d"))) {
        	condImageCodeDay = parseInt(json, "icon_code_d");
        }

        if (json.has("icon_code_n") && !TextUtils.isEmpty(json.getString("icon_code_n"))) {
        	condImageCodeNight = parseInt(json, "icon_code_n");
        }

        if (json.has("animation_code_d") && !TextUtils.isEmpty(json.getString("animation_code_d"))) {
        	condAnimaCodeDay = parseInt(json, "animation_code_d");
        }

        if (json.has("animation_code_n") && !TextUtils.isEmpty(json.getString("animation_code_n"))) {
        	condAnimaCodeNight = parseInt(json, "animation_code_n");
        }

        // Text fields keep the reset empty string when the key is missing or its value is empty.
        if (json.has("txt_d") && !TextUtils.isEmpty(json.getString("txt_d"))) {
        	condTxtDay = json.getString("txt_d");
        }

        if (json.has("txt_n") && !TextUtils.isEmpty(json.getString("txt_n"))) {
        	condTxtNight = json.getString("txt_n");
        }
    }

    private void parseTemperature(JSONObject json) throws JSONException {
        // Example: max "30" parses to 30, max "abc" becomes -1 through parseInt, and min "" is
        // skipped so temperatureMin stays 0.
        if (json.has("max") && !TextUtils.isEmpty(json.getString("max"))) {
        	temperatureMax = parseInt(json, "max");
        }

        if (json.has("min") && !TextUtils.isEmpty(json.getString("min"))) {
        	temperatureMin = parseInt(json, "min");
        }
    }

    private void parseWind(JSONObject json) throws JSONException {
        // Wind direction and force are copied as text even when empty, unlike the cond text
        // fields.
        if (json.has("dir")) {
        	windDir = json.getString("dir");
        }

        if (json.has("sc")) {
        	windSc = json.getString("sc");
        }
    }

    /**
     * Any JSONException, including one from a non-numeric string, is logged and -1 is returned.
     */
    private int parseInt(JSONObject json, String name) {
        int intValue = -1;
        try {
            intValue = json.getInt(name);
        } 
        catch (JSONException e) {
            e.printStackTrace();
        }
        return intValue;
    }
}
