/*
 * Builds a flat weather record from a JSON object and renders parts of it as labelled text. The
 * JSON constructor first runs the no-arg constructor so reset() fills in defaults. It then reads
 * the optional "city" and "now" objects through parseCityInfo and parseNowInfo, and the optional
 * "daily_forecast" and "hourly_forecast" arrays into lists of DailyForecastInfo and
 * HourlyForecastInfo. Each key is checked with has() before it is read, so absent keys keep their
 * defaults, and numeric fields go through getIntOrDefault. toString, getDailyForecast and
 * getHourlyForecast only read the fields and build strings line by line.
 */
package zallatia.yixun.weather.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 天气信息实体.
 *
 */

public class WeatherInfo {

    // province.
    public String provName;
    // area name.
    public String areaName;
    // Air quality
    public String airQlty;
    // pm 25
    public int pm25;
    // humidity 湿度
    public String humidity;
    // temperature
    public int temperature;
    // Visibility
    public int visibility;

    // Weather condition code.
    public int condCode;
    // Weather condition icon code.
    public int condImageCode;
    //Weather condition icon animation code.
    public int condAnimaCode;
    // Weather condition text.
    public String condTXT;

    // Wind direction
    public String windDir;
    // Wind scale.
    public String windSc;

    // comfort brief
    public String comfBrf;
    // comfort txt.
    public String comfTxt;

    // daily forecast
    @SerializedName("daily_forecast")
    public List<DailyForecastInfo> dailyList;
    // hourly forecast
    @SerializedName("hourly_forecast")
    public List<HourlyForecastInfo> hourlyList;


    /**
     * Sets the starting values: empty strings for text, -1 for the three condition codes, 0 for
     * pm25, temperature and visibility, and null for both forecast lists; humidity and condTXT are
     * not assigned here and stay null until parsed.
     */
    private void reset() {
        provName = "";
        areaName = "";
        airQlty = "";
        condCode = -1;
        condImageCode = -1;
        condAnimaCode = -1;
        pm25 = 0;
        temperature = 0;
        visibility = 0;

        comfTxt = "";
        windDir = "";
        windSc = "";

        comfBrf = "";
        comfTxt = "";
        dailyList = null;
        hourlyList = null;
    }

    public WeatherInfo() {

        this.reset();

    }

    /**
     *
     * 根据JSON对象来对象化一个天气实体.
     * @param json_obj
     *
     */
    public WeatherInfo(JSONObject json_obj) {
        // Must come first so the defaults from reset() are in place before any parsing overwrites
        // them.
        this();
        // Any exception, such as a JSONException from a value of the wrong type, ends parsing at
        // that point; fields already read keep their parsed values, the rest keep their defaults,
        // and a forecast list can be left partly filled.
        try {
            // parse city info.
            if (json_obj.has("city")) {

                JSONObject city_obj = json_obj.getJSONObject("city");
                parseCityInfo(city_obj);

            }

            // parse now info
            if (json_obj.has("now")) {
                JSONObject now_obj = json_obj.getJSONObject("now");
                parseNowInfo(now_obj);
            }

            // daily forecast
            if(json_obj.has("daily_forecast")){
                JSONArray daily_ary = json_obj.getJSONArray("daily_forecast");
                // Sized to the array length; each element becomes one DailyForecastInfo, kept in
                // array order.
                dailyList = new ArrayList<DailyForecastInfo>(daily_ary.length());
                for(int i = 0; i < daily_ary.length(); i++){
                    JSONObject daily_obj = daily_ary.getJSONObject(i);
                    DailyForecastInfo daily_info = new DailyForecastInfo(daily_obj);
                    dailyList.add(daily_info);
                }
            }

            // Same pattern as the daily forecast, producing HourlyForecastInfo entries.
            if(json_obj.has("hourly_forecast")){
                JSONArray hourly_ary = json_obj.getJSONArray("hourly_forecast");
                hourlyList = new ArrayList<HourlyForecastInfo>(hourly_ary.length());
                for(int i = 0; i < hourly_ary.length(); i++){
                    JSONObject hourly_obj = hourly_ary.getJSONObject(i);
                    HourlyForecastInfo hourly_info = new HourlyForecastInfo(hourly_obj);
                    hourlyList.add(hourly_info);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void parseCityInfo(JSONObject city_obj) throws JSONException{
        if(city_obj.has("prov")){
            provName = city_obj.getString("prov");
        }

        if(city_obj.has("area")){
            areaName = city_obj.getString("area");
        }

        // An empty p25 string is skipped, so pm25 keeps its default 0; only non-empty values reach
        // getIntOrDefault, which turns a non-numeric one into -1.
        if(city_obj.has("p25")  && !TextUtils.isEmpty(city_obj.getString("p25"))){
            pm25 = getIntOrDefault(city_obj, "p25");
        }

        if(city_obj.has("qlty")){
            airQlty = city_obj.getString("qlty");
        }
    }

    private void parseNowInfo(JSONObject now_obj) throws JSONException{
        if(now_obj.has("hum")){
            humidity = now_obj.getString("hum");
        }

        // For example, tmp "25" gives 25, tmp "" leaves temperature at 0, and tmp "n/a" gives -1.
        if(now_obj.has("tmp") && !TextUtils.isEmpty(now_obj.getString("tmp"))){
            temperature = getIntOrDefault(now_obj, "tmp");
        }

        if(now_obj.has("vis")  && !TextUtils.isEmpty(now_obj.getString("vis"))){
            visibility = getIntOrDefault(now_obj, "vis");
        }

        // cond and wind are nested objects; getJSONObject throws if either key holds something
        // else, and that aborts the rest of the parse in the constructor.
        if (now_obj.has("cond")) {
            JSONObject condition_obj = now_obj.getJSONObject("cond");
            if (condition_obj.has("code")  && !TextUtils.isEmpty(condition_obj.getString("code"))) {
                condCode = getIntOrDefault(condition_obj, "code");
            }

            if (condition_obj.has("text")) {
                condTXT = condition_obj.getString("text");
            }

            if(condition_obj.has("icon_code")  && !TextUtils.isEmpty(condition_obj.getString("icon_code"))) {
                condImageCode = getIntOrDefault(condition_obj, "icon_code");
            }

            if(condition_obj.has("animation_code") && !TextUtils.isEmpty(condition_obj.getString("animation_code"))) {
                condAnimaCode = getIntOrDefault(condition_obj, "animation_code");
            }
        }

        if (now_obj.has("wind")) {
            JSONObject wind_obj = now_obj.getJSONObject("wind");
            if (wind_obj.has("dir")) {
                windDir = wind_obj.getString("dir");
            }

            if (wind_obj.has("sc")) {
                windSc = wind_obj.getString("sc");
            }
        }
    }

    /**
     * Writes the current conditions one per line; province, area and the icon and animation codes
     * are not included.
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("PM2.5：" + pm25 + "\n");
        builder.append("空气质量：" + airQlty + "\n");
        builder.append("天气编号：" + condCode + "\n");
        builder.append("天气名称：" + condTXT + "\n");
        builder.append("湿度：" + humidity + "\n");
        builder.append("温度：" + temperature + "\n");
        builder.append("能见度：" + visibility + "\n");
        builder.append("风向：" + windDir + "\n");
        builder.append("风力：" + windSc + "\n");
        builder.append("舒适度：" + comfBrf + "\n");
        builder.append("提醒：" + comfTxt + "\n");
        return builder.toString();

    }

    /**
     * Expects dailyList to be non-null, which holds only when the source JSON had a daily_forecast
     * array; each day's block ends with a blank line.
     */
    public String getDailyForecast(){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < dailyList.size(); i++){
            DailyForecastInfo daily_info = dailyList.get(i);
            builder.append("日期：" + daily_info.date + "\n");
            builder.append("能见度：" + daily_info.visbility + "km\n");
            builder.append("日出时间：" + daily_info.sunRiseTime + "\n");
            builder.append("日落时间：" + daily_info.sunSetTime + "\n");
            builder.append("白天天气代码：" + daily_info.condCodeDay + "\n");
            builder.append("白天天气：" + daily_info.condTxtDay + "\n");
            builder.append("夜间天气代码：" + daily_info.condCodeNight + "\n");
            builder.append("夜间天气：" + daily_info.condTxtNight + "\n");
            builder.append("最高温度：" + daily_info.temperatureMax + "\n");
            builder.append("最低温度：" + daily_info.temperatureMin + "\n");
            builder.append("风向：" + daily_info.windDir + "\n");
            builder.append("风力：" + daily_info.windSc + "\n");
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Same layout as getDailyForecast but over hourlyList, with the same requirement that the list
     * was parsed.
     */
    public String getHourlyForecast(){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < hourlyList.size(); i++){
            HourlyForecastInfo hourly_info = hourlyList.get(i);
            builder.append("时间：" + hourly_info.date + "\n");
            builder.append("温度：" + hourly_info.temperature + "\n");
            builder.append("风向：" + hourly_info.windDir + "\n");
            builder.append("风力：" + hourly_info.windSc + "\n");
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Returns -1 when getInt throws, that is when the value cannot be read as a number; getInt
     * also accepts numeric strings such as "12".
     */
    private int getIntOrDefault(JSONObject json_obj, String name){
        int result = -1;
        try {
            result = json_obj.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
