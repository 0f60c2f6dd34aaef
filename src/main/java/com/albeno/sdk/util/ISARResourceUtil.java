/*
 * Fetches AR resource lists from the SDK server, or from JSON cached in files under the app's
 * external files directory, and returns them parsed. Each public getter takes isFirst: true reads
 * the last cached response, and false builds an ISARHttpRequest with one of the two header sets,
 * sends it through ISARHttpServer and parses the reply with the shared Gson. Most cache-first
 * branches retry once over the network when the cache is empty, but the personal-info branch does
 * not. The constructor must fill in the paths and credentials that every request and cache access
 * uses. Within this class, cache files are written only by the account-list and favorites paths.
 */
package com.albeno.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.albeno.sdk.model.DataResult;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARScanDetail;
import com.albeno.sdk.model.ListData;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServer;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.server.ISARNetCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取AR资源信息并缓存到本地的工具类。
 */

public class ISARResourceUtil {

    // 保存本地的appkey信息，签名等信息
    private String packageName;
    /**
     * The app key, app id and hs id come from manifest meta-data; a missing entry leaves the field
     * null, and that null is then sent as a header value.
     */
    private String appKey;
    private String appId;
    private String hsId;
    private String deviceId;

    /**
     * The colon-separated MD5 of the app's first signing certificate, sent as the signature
     * header.
     */
    private String signature;

    /**
     * With rootDir empty, these initial paths start at the filesystem root (for example
     * /isarsdk/cache). The constructor rebuilds every one of them, so they only hold until then.
     */
    private String rootDir = "";    // 应用备份的根目录
    private String appDir = rootDir + File.separator + "isarsdk";
    private String cacheDir = appDir + File.separator + "cache";
    private String lastRandomFile = cacheDir + File.separator + "last_random.txt";
    private String lastAccountResourceFile = cacheDir + File.separator + "last_account_resource.txt";
    private String lastFavoriteFile = cacheDir + File.separator + "last_favorite.txt";
    private String lastSearchFile = cacheDir + File.separator + "last_search.txt";
    private String lastTipImageFile= cacheDir + File.separator + "last_tip_image.txt";

    /**
     * One parser is shared by all methods; it is read-only after construction.
     */
    private Gson gson = new Gson();


    /**
     * 构造函数
     */
    public ISARResourceUtil(Context context) {
        // The cache lives in the app-specific external files directory.
        rootDir = context.getExternalFilesDir(null).getAbsolutePath();
        // 根目录确定后重新计算缓存路径
        appDir = rootDir + File.separator + "isarsdk";
        cacheDir = appDir + File.separator + "cache";
        lastRandomFile = cacheDir + File.separator + "last_random.txt";
        lastAccountResourceFile = cacheDir + File.separator + "last_account_resource.txt";
        lastFavoriteFile = cacheDir + File.separator + "last_favorite.txt";
        lastSearchFile = cacheDir + File.separator + "last_search.txt";
        lastTipImageFile = cacheDir + File.separator + "last_tip_image.txt";

        PackageManager packageManager = context.getPackageManager();
        try {
            // deviceId is read first, so it is set even when a later package lookup fails.
            deviceId = ISARDeviceUtil.getDeviceId(context);
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            appKey = metaData.getString("com.zallatia.www.app_key");
            appId = metaData.getString("com.zallatia.www.app_id");
            hsId = metaData.getString("com.zallatia.www.hs_id");

            // Signed with the same package name just resolved; see ISARSignUtil for the format.
            signature = ISARSignUtil.getSignMd5Str(context, packageName);
        } catch (PackageManager.NameNotFoundException nanfe) {
            // On failure, every field assigned after the failing call stays null.
            nanfe.printStackTrace();
        }
    }


    /**
     * 获取ar发布者列表，数据可能来自于缓存或者网络
     * @return 返回的结果
     */
    public List<ISARRandomInfo> getAccountResourceList(int position, int count, boolean isFirst) {

        List<ISARRandomInfo> result = null;
        // This local parser shadows the field; both behave the same.
        Gson gson = new Gson();
        File file = new File(lastAccountResourceFile);

        // 首先从本地查询是否含有本地缓存
        if (isFirst) {
            String response = readCacheFile(file);
            // readCacheFile returns "" when the file is missing, and Gson parses "" to null. That
            // null selects the network fallback below.
            DataResult<List<ISARRandomInfo>> responseObj = gson.fromJson(response, new TypeToken<DataResult<List<ISARRandomInfo>>>() {}.getType());
            if (responseObj != null) {
                result = responseObj.getData();
            } else {
                // The fallback passes false, so this recurses at most once.
                result = getAccountResourceList(position, count, false);
            }
        } else {    // 从网络中获取资源
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getAccountResourceListUrl());
            // This list always uses the signed header set; no EYEGIC variant is chosen here.
            request.setHeaderParams(this.buildHeaderParams());
            final Map<String, String> urlParams = new HashMap<>();
            urlParams.put("pos", String.valueOf(position));
            urlParams.put("count", String.valueOf(count));
            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
                // Any status other than 200 leaves result null.
                if (HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()) {
                    String response = responseInfo.getRespStr();
                    DataResult<List<ISARRandomInfo>> responseObj = gson.fromJson(response, new TypeToken<DataResult<List<ISARRandomInfo>>>() {}.getType());
                    result = responseObj.getData();
                    // 首先把内容写到本地
                    if (position == 0) {
                        writeCacheFile(file, response);
                    }
                }
            } catch (IOException ioe) {

            }
        }

        return result;
    }


    /**
     * 获取个人发布的资源信息，但是获取到的数据可能来自于缓存或者网络
     * @param position 起始的位置
     * @param count 获取的数量
     * @param editorId 用户的开发者id
     * @param isFirst 表示是否是第一次请求
     * @param language 当前使用哪种语言
     * @return 返回的结果
     */
    public List<Object> getPersonalInfoList(int position, int count, String editorId, String language, boolean isFirst) {
        // Each editor gets its own cache file, named by editorId, inside cacheDir.
        File file = new File(cacheDir + File.separator + editorId);

        List<Object> result = null;

        if (isFirst) {  // 直接从本地查询获取上一次查询的结果
            String response = readCacheFile(file);
            // If no cache file exists the parse result is null and so is the result; the caller
            // asks the network next.
            DataResult<ISARPersonalInfo> responseObj = gson.fromJson(response, new TypeToken<DataResult<ISARPersonalInfo>>() {}.getType());
            // This branch has no network fallback: an empty cache returns null.
            if (responseObj != null) {
            // The result always has two slots: index 0 is the ISARPersonalInfo, and index 1 is its
            // resource list, or null when the data is null.
            result = new ArrayList<>(2);
            result.add(responseObj.getData());
            result.add(responseObj.getData() != null ? responseObj.getData().getResourceList() : null);
            }
        } else {    // 从网络返回资源数据更新
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getPersonalInfoListUrl());
            // EYEGIC_MODEL chooses the header set without the app key, app id and signature.
            if (ISARHttpServerURL.EYEGIC_MODEL) {
                request.setHeaderParams(this.buildEyegicHeaderParams());
            } else {
                request.setHeaderParams(this.buildHeaderParams());
            }
            final Map<String, String> bodyParams = new HashMap<>(5);
            bodyParams.put("imei", deviceId);
            bodyParams.put("pos", String.valueOf(position));
            bodyParams.put("count", String.valueOf(count));
            bodyParams.put("editor_id",editorId);
            bodyParams.put("language", language);
            // Unlike the other lists, these parameters go in the POST body rather than the query
            // string.
            request.setBodyParams(bodyParams);

            try {
                ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doPost(request);
                if (HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()) {
                    String response = responseInfo.getRespStr();
                    DataResult<ISARPersonalInfo> responseObj = gson.fromJson(response, new TypeToken<DataResult<ISARPersonalInfo>>() {}.getType());
                    result = new ArrayList<>(2);
                    result.add(responseObj.getData());
                    result.add(responseObj.getData() != null ? responseObj.getData().getResourceList() : null);
                }
            } catch (IOException ioe) {
                // On failure, or on any non-200 status, the method returns null.
                ioe.printStackTrace();
            }
        }

        return result;
    }


    /**
     * 获取收藏的主题资源信息
     * @return 返回当前的收藏信息
     */
    public List<ISARRandomInfo> getPraiseTopics(int position, int count, String imei, String language, boolean isFirst) {
        File file = new File(lastFavoriteFile);

        List<ISARRandomInfo> data = null;

        if(isFirst) {
            // Like the other cached branches, an empty cache falls back to the network.
            String response = readCacheFile(file);
            DataResult<List<ISARRandomInfo>> responseObj =
                                gson.fromJson(response, new TypeToken<DataResult<List<ISARRandomInfo>>>() {}.getType());
            if (responseObj != null) {
                data = responseObj.getData();
            } else {
                // An unreadable or empty cache falls back to a single network call with isFirst
                // false.
                data = getPraiseTopics(position, count, imei, language, false);
            }
        } else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getPraiseTopicsUrl());
            if (ISARHttpServerURL.EYEGIC_MODEL) {
                request.setHeaderParams(this.buildEyegicHeaderParams());
            } else {
                request.setHeaderParams(this.buildHeaderParams());
            }
            final Map<String, String> urlParams = new HashMap<>(4);
            urlParams.put("imei", deviceId);
            urlParams.put("pos", String.valueOf(position));
            urlParams.put("count", String.valueOf(count));
            urlParams.put("language", language);
            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
                if(HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()) {
                    String response = responseInfo.getRespStr();
                    DataResult<List<ISARRandomInfo>> responseObj =
                            gson.fromJson(response, new TypeToken<DataResult<List<ISARRandomInfo>>>() {}.getType());
                    data = responseObj.getData();
                    // Every successful page overwrites the cache, so the file holds whatever page
                    // was fetched last, not necessarily position 0.
                    writeCacheFile(file, response);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        return data;
    }


    /**
     * 异步返回一个随机的ar场景信息，返回的数据可能来自于缓存或者网络
     * @param callback 用于返回的数据的回调函数
     * @param page 当前所处于的页面位置
     * @param pageSize 页面的大小
     * @param isFirst 表示是否是第一次请求
     */
    public void getRandomInfoListAsync(final Activity activity, final ISARNetCallback<List<ISARScanDetail>> callback,
                                 final int page, final int pageSize, boolean isFirst) {
        File file = new File(lastRandomFile);

        List<ISARScanDetail> data = null;

        // On a cache hit the callback runs synchronously on the calling thread. On a miss the
        // callback arrives later on the UI thread.
        if(isFirst) {
            String response = readCacheFile(file);
            DataResult<ListData<ISARScanDetail>> responseObj = gson.fromJson(response, new TypeToken<DataResult<ListData<ISARScanDetail>>>(){}.getType());
            if (responseObj == null) {
                this.requestRandomInfoList(activity, callback, page, pageSize);
            } else {
                // The list is wrapped in ListData, so both levels are unwrapped; a null data field
                // yields null.
                data = responseObj.getData() == null ? null : responseObj.getData().getDataLists();
                callback.success(data);
            }
        } else {
            this.requestRandomInfoList(activity, callback, page, pageSize);
        }
    }

    /**
     * 在线程池中从网络请求随机场景信息，并在UI线程回调结果
     */
    private void requestRandomInfoList(final Activity activity, final ISARNetCallback<List<ISARScanDetail>> callback,
                                       final int page, final int pageSize) {
        // The task runs on the shared pool. When that pool's queue is full, its
        // DiscardOldestPolicy drops the oldest waiting task, and that task's callback then never
        // fires.
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getRandomInfoListUrl());
                if (ISARHttpServerURL.EYEGIC_MODEL) {
                    request.setHeaderParams(buildEyegicHeaderParams());
                } else {
                    request.setHeaderParams(buildHeaderParams());
                }
                final Map<String, String> urlParams = new HashMap<>(2);
                urlParams.put("page", String.valueOf(page));
                urlParams.put("page_size", String.valueOf(pageSize));
                request.setUrlParams(urlParams);

                List<ISARScanDetail> data = null;

                try {
                    ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
                    // A non-200 status still reports success, with null data.
                    if(HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()) {
                        String response = responseInfo.getRespStr();
                        DataResult<ListData<ISARScanDetail>> responseObj = gson.fromJson(response, new TypeToken<DataResult<ListData<ISARScanDetail>>>(){}.getType());
                        data = responseObj.getData() == null ? null : responseObj.getData().getDataLists();
                    }
                    // The anonymous Runnable needs an effectively final variable, hence this copy.
                    final List<ISARScanDetail> finalData = data;
                    // Both outcomes are delivered on the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(finalData);
                        }
                    });
                } catch (final IOException ioe) {
                    // Only IOException reaches callback.error; the network result is not cached.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.error(ioe);
                        }
                    });
                }
            }
        });
    }

    /**
     * 同步返回一个随机的ar场景信息，返回的数据可能来自于缓存或者网络
     * @param page 当前所处于的页面位置
     * @param pageSize 页面的大小
     * @param isFirst 表示是否是第一次请求
     */
    public List<ISARScanDetail> getRandomInfoList(int page, int pageSize, boolean isFirst) {

        File file = new File(lastRandomFile);
        List<ISARScanDetail> data = null;

        if (isFirst) {  // 直接从本地查询获取上一次查询的结果
            String response = readCacheFile(file);
            DataResult<ListData<ISARScanDetail>> responseObj = gson.fromJson(response, new TypeToken<DataResult<ListData<ISARScanDetail>>>(){}.getType());
            if (responseObj == null) {
                // The network fallback runs at most once, because the recursive call passes false.
                data = this.getRandomInfoList(page, pageSize, false);
            } else {
                data = responseObj.getData() == null ? null : responseObj.getData().getDataLists();
            }
        } else {        // 从网络返回资源数据更新
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getRandomInfoListUrl());
            if (ISARHttpServerURL.EYEGIC_MODEL) {
                request.setHeaderParams(this.buildEyegicHeaderParams());
            } else {
                request.setHeaderParams(this.buildHeaderParams());
            }
            final Map<String, String> urlParams = new HashMap<>(2);
            urlParams.put("page", String.valueOf(page));
            urlParams.put("page_size", String.valueOf(pageSize));
            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
                if(HttpURLConnection.HTTP_OK == responseInfo.getHttpRespCode()) {
                    String response = responseInfo.getRespStr();
                    DataResult<ListData<ISARScanDetail>> responseObj = gson.fromJson(response, new TypeToken<DataResult<ListData<ISARScanDetail>>>(){}.getType());
                    data = responseObj.getData() == null ? null : responseObj.getData().getDataLists();
                }
            } catch (IOException ioe) {

            }
        }

        return data;
    }

    /**
     * 构建header的请求参数
     */
    private Map<String, String> buildHeaderParams() {
        // A new map is built per request, so callers may add to it freely.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("imei", deviceId);
        headerParams.put("User-Agent", ISARConstants.USER_AGENT);
        headerParams.put("appKey", appKey);
        headerParams.put("appid", appId);
        headerParams.put("signature", signature);
        return headerParams;
    }

    /**
     * 构建EYEGIC模式下header的请求参数
     */
    private Map<String, String> buildEyegicHeaderParams() {
        // Only the device id and user agent are sent; no app credentials or signature.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("imei", deviceId);
        headerParams.put("User-Agent", ISARConstants.USER_AGENT);
        return headerParams;
    }

    /**
     * 数据写入缓存
     * @param file 当前需要缓存的文件名字
     */
    private void writeCacheFile(File file, String response) {
        // An empty response is not written, so the previous cache survives.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        // The old file is deleted first. The writer below then appends to a new empty file, which
        // amounts to a full overwrite.
        if (file.exists()) {
            file.delete();
        }
        try {
            // The parent cache directory is created here if it does not exist yet.
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            writer.write(response);
            writer.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 读取缓存的数据
     * @param file 当前需要读取的文件名字
     * @return 返回当前的数据信息
     */
    private String readCacheFile(File file) {
        // Returns "" when the file is missing or any read fails. The callers turn that into a null
        // parse result.
        String result = "";
        ByteArrayOutputStream baos;
        try {
            FileInputStream fis = new FileInputStream(file);
            // The file is read in chunks of 8192 bytes until read returns -1.
            byte[] buffer = new byte[8192];
            int count;
            baos = new ByteArrayOutputStream();
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            fis.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            result = baos.toString();
            baos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return result;
    }

}
