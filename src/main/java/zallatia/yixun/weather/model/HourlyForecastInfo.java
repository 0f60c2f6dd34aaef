/*
 * Builds one hourly forecast from an org.json object, or from a bare temperature. Fields start at
 * reset defaults, and each present, non-empty value overwrites one. Any exception ends parsing
 * silently, keeping what was read so far.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HourlyForecastInfo {
	public String  date;
	public String  windDir;
	public int     temperature;
	public int     iconCode;
	public String  windSc;
	
	private void reset() {
		date      = "";           
		temperature = 0; 
		// Starts at -1 rather than 0, so a missing icon code and a non-numeric one both end up as
		// -1.
		iconCode  = -1;
		windDir = "";
		windSc  = "";
	}
	
    public HourlyForecastInfo(JSONObject json) {
    	reset();
        try {
            if (json.has("date")) {
                date = json.getString("date");
            }

            if (json.has("tmp") && !TextUtils.isEmpty(json.getString("tmp"))) {
            	temperature = parseInt(json, "tmp");
            }
            
            if (json.has("wind")) {
                JSONObject jo = json.getJSONObject("wind");
                if(jo.has("dir")) {
                	windDir = jo.getString("dir");
                }
                if (jo.has("sc")) {
                	windSc = jo.getString("sc");
                }
            }
            
            if (json.has("cond")) {
                JSONObject jo = json.getJSONObject("cond");
                if(jo.has("icon_code") && !TextUtils.isEmpty(jo.getString("icon_code"))) {
                	iconCode = parseInt(jo, "icon_code");
                }
            }
            
        } 
        catch (Exception e) {
            //解析失败时保留默认值
        }
    }
    
    /**
     * Creates an entry carrying only a temperature, with empty strings and icon code -1 for
     * everything else.
     */
    public HourlyForecastInfo(int temper) {
    	reset();
    	temperature = temper;
    }

    /**
     * Returns -1 when the value cannot be read as a number, for example "abc".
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
