/*
 * Fetches weather data and city lists with HTTP GET through the shared ISARHttpServer instance.
 * Each method builds a query-parameter map, puts it into an ISARHttpRequest for a URL from
 * WeatherUrls, and attaches the header map from getHeaders. getWeatherJson returns the raw
 * response body on HTTP 200, and an empty string on any other status or on IOException, so callers
 * must treat "" as no data.
 */
package zallatia.yixun.weather.server;

import android.text.TextUtils;

import zallatia.yixun.weather.model.CityInfo;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServer;
import com.albeno.sdk.util.ISARConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * zallatia yixun weather api implement.
 * we need get the weather info.
 *
 */
public class WeatherApiImpl implements WeatherApis{



    @Override
    public String getWeatherJson(CityInfo info) {

        Map<String, String> urlParams = new HashMap<String, String>();
        try {
            // Encoded as UTF-8 so that non-ASCII area names survive in the query string.
            urlParams.put("area_name", URLEncoder.encode(info.getArea(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Coordinates are sent only as a pair; if either is empty, the request relies on area_name
        // alone.
        if(!TextUtils.isEmpty(info.getLat()) && !TextUtils.isEmpty(info.getLon())){
            urlParams.put("lon", info.getLon());
            urlParams.put("lat", info.getLat());
        }

        ISARHttpRequest request = new ISARHttpRequest(WeatherUrls.getWeatherUrl());
        request.setUrlParams(urlParams);
        request.setHeaderParams(getHeaders());
        try {
            // real do request.
            ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
            if(HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()) {
                // weather json.
                return responseInfo.getRespStr();
            }
        } catch (IOException e) {
            // io exception.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sends tt and ht unchanged as query parameters and, on a 200 response, parses the body down
     * to its "data" object; IOException and JSONException are only logged.
     */
    @Override
    public WeatherCitiesInfo getCitiesInfo(String tt, String ht) {

        Map<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("tt", tt);
            urlParams.put("ht", ht);

        ISARHttpRequest request = new ISARHttpRequest(WeatherUrls.getCitiesUrl());
        request.setUrlParams(urlParams);
        request.setHeaderParams(getHeaders());
        try {
            ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
            if(HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()){

                JSONObject json_obj = new JSONObject(responseInfo.getRespStr());
                JSONObject json_data = json_obj.getJSONObject("data");


            }
        } catch (IOException e) {

            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     *
     * headers.
     * @return
     */
    private Map<String, String> getHeaders() {

        // A new map is built on each call; every request carries the IMEI, user agent, app key and
        // app id taken from ISARConstants.
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("imei", ISARConstants.APP_IMEI);
        headerParams.put("User-Agent", ISARConstants.USER_AGENT);
        headerParams.put("appKey", ISARConstants.APP_KEY);
        headerParams.put("appid", ISARConstants.APP_ID);
        return headerParams;
    }

}
