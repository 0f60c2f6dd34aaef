/*
 * Retrofit declaration of the app's HTTP API: each method maps one endpoint and returns a Call
 * whose JSON body is parsed into a DataResult envelope. Empty is used where the data is not read,
 * and ListModel is used for lists. A Call does nothing until it is executed or enqueued. JSON
 * request bodies are passed as RequestBody, which DataTool.createJSON builds from a JSONObject.
 */
package com.albeno.ar.util;

import zallatia.yixun.weather.model.Weather;
import zallatia.yixun.weather.model.WeatherCitiesInfo;

import com.albeno.ar.activity.account.AccessInfo;
import com.albeno.sdk.model.ISARTipImageInfo;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface DataServiceInterface {
    /**
     * Sends one multipart part; the caller builds the MultipartBody.Part with its form name and
     * file content.
     */
    @Multipart
    @POST("/common/upload")
    Call<DataResult<ListModel<UploadInfo>>> uploadFile(@Part MultipartBody.Part file);

    /**
     * Takes a list of parts, so several log files go in one request.
     */
    @Multipart
    @POST("/yixun/api/crash_log")
    Call<DataResult<Empty>> uploadCrashLog(@Part List<MultipartBody.Part> file);

    @GET("/yixun/api/model_manager")
    Call<DataResult<ListModel<ModelDownload>>> modelUrl();

    @GET("/yixun/api/recommend")
    Call<DataResult<ListModel<HSScanDetail>>> hsRecommend(@Query("page") int page,
                                                          @Query("page_size") int pageSize,
                                                          @Query("search_key") String searchKey);

    @GET("/yixun/api/banner")
    Call<DataResult<ListModel<ISARTipImageInfo>>> bannerData();

    @POST("/yixun/api/register/phone")
    Call<DataResult<Empty>> register(@Body RequestBody jsonRequestBody);

    /**
     * The sign value travels as an HTTP header, separate from the JSON body.
     */
    @POST("/yixun/api/phone/code")
    Call<DataResult<Empty>> code(@Header("sign") String sign, @Body RequestBody jsonRequestBody);

    /**
     * The phone, qq, wx and weibo logins all return the same AccessInfo payload.
     */
    @POST("/yixun/api/login/phone")
    Call<DataResult<AccessInfo>> signIn(@Body RequestBody jsonRequestBody);

    @POST("/yixun/api/login/qq")
    Call<DataResult<AccessInfo>> qqSignIn(@Body RequestBody jsonRequestBody);

    @POST("/yixun/api/login/wx")
    Call<DataResult<AccessInfo>> weChatSignIn(@Body RequestBody jsonRequestBody);

    @POST("/yixun/api/login/weibo")
    Call<DataResult<AccessInfo>> weiboSignIn(@Body RequestBody jsonRequestBody);

    @DELETE("/yixun/api/logout")
    Call<DataResult<Empty>> signOut();

    @GET("/yixun/api/app_update")
    Call<DataResult<UpdateInfo>> updateApp();

    @GET("/yixun/api/weather/info")
    Call<DataResult<Weather>> cityWeather(@Query("area_id") String areaId, @Query("area_name") String areaName, @Query("lat") String lat, @Query("lon")String lon);

    /**
     * The two long values are sent as the query keys tt and ht.
     */
    @GET("/yixun/api/weather/91/cities")
    Call<DataResult<WeatherCitiesInfo>> _91CitiesWeather(@Query("tt") long login_flag, @Query("ht") long heweather_flag);

    @GET("/yixun/api/topic")
    Call<DataResult<ListModel<HSScanDetail>>> userTopicList(@Query("user_id") String user_id, @Query("page") int page, @Query("page_size") int page_size);

    @GET("/yixun/api/topic/collection")
    Call<DataResult<TopicCollection>> queryTopicCollection(@Query("topic_id")String topic_id);

    /**
     * The path /yixun/api/collection serves adding (POST), listing (GET) and cancelling (DELETE).
     */
    @POST("/yixun/api/collection")
    Call<DataResult<Empty>> collection(@Body RequestBody json);
    @GET("/yixun/api/collection")
    Call<DataResult<ListModel<CollectionScanDetail>>> collectionTopicList(@Query("page") int page, @Query("page_size") int page_size);
    @HTTP(method = "DELETE", path = "/yixun/api/collection", hasBody = true)
    Call<DataResult<Empty>> cancelCollection(@Body RequestBody json);

    @POST("/yixun/api/feedback")
    Call<DataResult<Empty>> feedback(@Body RequestBody json);
}
