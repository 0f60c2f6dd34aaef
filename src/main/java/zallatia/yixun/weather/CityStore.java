/*
 * Keeps city data in two places: "&"-joined lists and their timestamps in SharedPreferences, and
 * the full city table behind DBManager. Searches run over a list the caller passes in, usually
 * from getAllCities, and pick a pinyin match or a name match from the query's characters.
 * updateCitiesInfo writes a server reply into both stores. Each timestamp is saved together with
 * or after its data, so the timestamp getters describe what is actually held.
 */
package zallatia.yixun.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import zallatia.yixun.weather.db.DBManager;
import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 城市数据管理
 */

class CityStore {

    /**
     * 配置数据
     */
    private SharedPreferences preferences;

    /**
     * 数据库管理
     */
    private DBManager dbManager;

    CityStore(Activity activity, SharedPreferences preferences) {
        this.preferences = preferences;
        dbManager = new DBManager(activity);
    }

    /**
     * 获取热门城市
     * @return 热门城市
     */
    String[] getHotCities() {
        // The default applies only when the key is missing; an empty stored value, as
        // saveHotCities writes for an empty list, splits into one empty element.
        String cities = preferences.getString("weather_hot_cities", "北京&上海&广州&深圳&成都");
        return cities.split("&");
    }

    /**
     * 获取收藏的城市
     * @return 收藏城市
     */
    String[] getFavorCities() {
        // An empty value counts as missing here: the five defaults are returned and also written
        // back, so addFavorCity then sees them too.
        String city = preferences.getString("favor_city", "");
        if (TextUtils.isEmpty(city)) {
            city = "北京&上海&广州&深圳&成都";
            this.preferences.edit().putString("favor_city", "北京&上海&广州&深圳&成都").apply();
        }
        return city.split("&");
    }

    /**
     * 更新收藏城市
     * @param cities 收藏城市
     */
    void saveFavorCities(List<String> cities) {
        // Each name gets a leading "&" and the first one is then removed: [A, B] gives "&A&B",
        // then "A&B". An empty list stores "", which getFavorCities turns back into the defaults.
        StringBuilder allCity = new StringBuilder();
        for (int i = 0; i < cities.size(); i++) {
            allCity.append("&").append(cities.get(i));
        }
        String value = allCity.toString().replaceFirst("&", "");
        preferences.edit().putString("favor_city", value).apply();
    }

    /**
     * 添加一个收藏城市
     * @param city 城市名称
     * @return 0-添加成功 1-已经收藏 2-收藏城市超过12个
     */
    int addFavorCity(String city) {
        String allCities = preferences.getString("favor_city", "");
        if (TextUtils.isEmpty(allCities)) {
            this.preferences.edit().putString("favor_city", city).apply();
        } else {
            // Duplicates are checked before the limit, so an already saved city returns 1 even
            // when the list is full.
            if (Arrays.asList(allCities.split("&")).contains(city)) {
                return 1;
            }
            // With 11 names, 11 > 11 is false and the city is appended, making 12; the next new
            // name sees 12 parts and gets 2, so at most 12 are kept.
            if (allCities.split("&").length > 11) {
                return 2;
            } else {
                allCities = allCities + "&" + city;
                this.preferences.edit().putString("favor_city", allCities).apply();
            }
        }
        return 0;
    }

    /*************************************************** 城市查询 ************************************************************/

    /**
     * 查询所有的城市信息
     * @return 城市数据信息
     */
    List<CityInfo> getAllCities() {
        return dbManager.queryAllCities();
    }

    /**
     * 查询城市
     * @param cities 被查询城市列表
     * @param query 查询的内容
     * @return 查询的城市结果
     */
    List<String> getQueryCities(List<CityInfo> cities, String query) {
        // Only a non-empty query made entirely of ASCII letters takes the pinyin path; an empty or
        // Chinese query goes to the name match.
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher matcher = pattern.matcher(query);
        if (matcher.matches()) {
            // 按照拼音查询城市
            return queryBySpell(cities, query);
        } else {
            return queryByArea(cities, query);
        }
    }

    private List<String> queryBySpell(List<CityInfo> cities, String query) {
        List<String> results = new ArrayList<>();
        StringBuilder spellRegular = new StringBuilder();
        String queryLow = query.toLowerCase(Locale.getDefault());
        // matches() must cover the whole spell, so "bj" builds "b.*?j.*?": the spell must start
        // with b and contain j later, as "beijing" does.
        for (int i = 0; i < queryLow.length(); i++) {
            spellRegular.append(queryLow.charAt(i)).append(".*?");
        }
        Pattern patternSpell = Pattern.compile(spellRegular.toString());
        for (int i = 0; i < cities.size(); i++) {
            CityInfo city = cities.get(i);
            Matcher matcher = patternSpell.matcher(city.getSpell());
            if (matcher.matches()) {
                results.add(city.getArea());
            }
        }
        return results;
    }

    private List<String> queryByArea(List<CityInfo> cities, String query) {
        List<String> results = new ArrayList<>();
        StringBuilder completeRegular = new StringBuilder();
        // The name must contain the query's characters in order: "北京" builds ".*?北.*?京.*?". An
        // empty query builds ".*?" and returns every area.
        for (int i = 0; i < query.length(); i++) {
            completeRegular.append(".*?").append(query.charAt(i));
        }
        completeRegular.append(".*?");
        Pattern patternComplete;
        // Query characters are not escaped, so one such as "(" can fail to compile; that case
        // returns the empty list.
        try {
            patternComplete = Pattern.compile(completeRegular.toString());
        } catch (Exception ex) {
            return results;
        }
        for (int i = 0; i < cities.size(); i++) {
            CityInfo city = cities.get(i);
            Matcher matcher = patternComplete.matcher(city.getArea());
            if (matcher.matches()) {
                results.add(city.getArea());
            }
        }
        return results;
    }

    /**
     * 获取所有城市更新的时间戳
     * @return 城市时间戳
     */
    String getAllCitiesTt() {
        String tt = preferences.getString("weather_all_cities_tt", "");
        int cityNum = 0;
        try {
            cityNum = dbManager.queryAllCities().size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An empty table, or a failing query, blanks the timestamp so it never describes rows that
        // are not there.
        return cityNum == 0 ? "" : tt;
    }

    /**
     * 获取热门城市更新的时间戳
     * @return 热门城市时间戳
     */
    String getHotCitiesTt() {
        String tt = preferences.getString("weather_hot_cities_tt", "");
        // The hot list is read with an empty default here, so a never-saved list blanks the
        // timestamp although getHotCities would still return its defaults.
        return TextUtils.isEmpty(preferences.getString("weather_hot_cities", "")) ? "" : tt;
    }

    /*************************************************** 更新操作 ************************************************************/

    /**
     * 更新城市数据
     *
     * @param result 数据信息
     */
    void updateCitiesInfo(WeatherCitiesInfo result) {
        // Hot cities are saved whenever the reply has them; the city list only when status 1
        // says it changed.
        if (result.getHotCities() != null) saveHotCities(result.getHotCities(), result.getHt());
        // Any status other than 1 leaves the city table and its timestamp unchanged.
        switch (result.getStatus()) {
            case 1:
                saveAllCities(result.getAllCities(), result.getTt());
                break;
            case 2:
                if (result.getHotCities() != null) saveHotCities(result.getHotCities(), result.getHt());
                break;
        }
    }

    /**
     * 保存城市的热门城市
     * @param hot 热门城市
     * @param ht 热门城市时间戳
     */
    private void saveHotCities(List<String> hot, String ht) {
        StringBuilder cities = new StringBuilder();
        for (String city : hot) {
            cities.append("&").append(city);
        }
        String value = cities.toString().replaceFirst("&", "");
        preferences.edit()
                .putString("weather_hot_cities_tt", ht)
                .putString("weather_hot_cities", value)
                .apply();
    }

    /**
     * 保存城市数据
     * @param allCities 所有城市信息
     * @param tt 城市时间戳
     */
    private void saveAllCities(List<CityInfo> allCities, String tt) {
        // Rows are keyed by area id, so duplicates collapse to the last one in the reply, and the
        // values come back sorted by the id's string order.
        Map<String, CityInfo> cityInfos = new TreeMap<>();
        for (CityInfo city : allCities) {
            cityInfos.put(city.getAreaId(), city);
        }
        allCities = new ArrayList<>();
        allCities.addAll(cityInfos.values());
        // A new list replaces the old rows, which insert alone would keep.
        dbManager.clearCities();
        dbManager.addCities(allCities);
        // Must follow addCities: the table was just cleared, so before that this row does not
        // exist.
        dbManager.updateSpell("重庆", "chongqing");
        // Saved last, so if a database step above throws, the previous timestamp stays.
        preferences.edit().putString("weather_all_cities_tt", tt).apply();
    }

}
