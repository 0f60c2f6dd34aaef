/*
 * Serves as the shared access point for server calls and the local scan history. Each network
 * method builds a fresh Retrofit service with RetrofitHelper.create(), puts any parameters into a
 * JSON body through DataTool.createJSON, and enqueues the call with a YiXunCallback wrapped around
 * the caller's Netback, so results arrive asynchronously. initModelUrl fills the cached
 * modelDownloads list, which getWeatherModel and getReadpackageModel then search, so those lookups
 * return null until that call has succeeded. doGetHisotryData instead reads the local history
 * content provider synchronously.
 */
package com.albeno.ar.frag.data

import android.app.Application

import com.albeno.ar.db.DBHelper
import com.albeno.ar.util.CollectionScanDetail
import com.albeno.ar.util.DataTool
import com.albeno.ar.util.Empty
import com.albeno.ar.util.FileRequestBody
import com.albeno.ar.util.HSScanDetail
import com.albeno.ar.util.ListModel
import com.albeno.ar.util.ModelDownload
import com.albeno.ar.util.Netback
import com.albeno.ar.util.RetrofitHelper
import com.albeno.ar.util.TopicCollection
import com.albeno.ar.util.UpdateInfo
import com.albeno.ar.util.UploadInfo
import com.albeno.ar.util.YiXunCallback

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * The unchecked casts below turn each Netback<T> into Netback<T?>, the form handed to
 * YiXunCallback, and this suppression covers those casts.
 */
@Suppress("UNCHECKED_CAST")
class HSDataSource constructor(val context: Application) {

    companion object {
        private var instance: HSDataSource? = null

        @JvmStatic
        fun getInstance(context: Application):HSDataSource{
            if (instance == null) {
                instance = HSDataSource(context)
            }
            return instance!!
        }
    }
    /**
     * Filled only by a successful initModelUrl response; it stays null before that, and also when
     * the response has no dataList.
     */
    var modelDownloads: List<ModelDownload>? = null


    fun hsRecommend(page: Int, searchKey: String?, netback: Netback<ListModel<HSScanDetail>>){
        val retrofitHelper = RetrofitHelper.create()
        // The server page is one higher than the caller's, so page 0 requests page 1 of 20 items
        // and page 2 requests page 3; userTopicList and collectionTopicList pass their page
        // through unchanged.
        val route = retrofitHelper.hsRecommend(page + 1,20, searchKey)
        route.enqueue(YiXunCallback(netback as Netback<ListModel<HSScanDetail>?>))
    }

    fun collection(topicID: String?, netback: Netback<Empty>){
        val params = JSONObject()
        // With org.json, putting a null topicID removes the key, so the body then becomes an empty
        // object.
        params.put("topic_id", topicID)
        val json = DataTool.createJSON(params)

        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.collection(json)
        route.enqueue(YiXunCallback(netback as Netback<Empty?>))
    }

    /**
     * Builds the same topic_id body as collection but sends it to the cancel endpoint.
     */
    fun cancelCollection(topicID: String?, netback: Netback<Empty>){
        val params = JSONObject()
        params.put("topic_id", topicID)
        val json = DataTool.createJSON(params)

        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.cancelCollection(json)
        route.enqueue(YiXunCallback(netback as Netback<Empty?>))
    }

    fun queryTopicCollection(topicID: String, netback: Netback<TopicCollection>){
        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.queryTopicCollection(topicID)
        route.enqueue(YiXunCallback( netback as Netback<TopicCollection?>))
    }

    fun feedback(email:String, content: String, netback: Netback<Empty>){
        val params = JSONObject()
        // The email travels under the key contact and the text under content.
        params.put("contact", email)
        params.put("content", content)
        val json = DataTool.createJSON(params)

        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.feedback(json)
        route.enqueue(YiXunCallback(netback as Netback<Empty?>))
    }

    /**
     * No caller is notified of the result; only the success path stores the list, so on failure
     * modelDownloads keeps its previous value.
     */
    fun initModelUrl(){
        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.modelUrl()
        route.enqueue(YiXunCallback(object : Netback<ListModel<ModelDownload>>(){
            override fun success(t: ListModel<ModelDownload>?) {
                super.success(t)
                this@HSDataSource.modelDownloads = t?.dataList
            }
        } as Netback<ListModel<ModelDownload>?>))
    }

    fun userTopicList(userId: String, page: Int, netback: Netback<ListModel<HSScanDetail>>){
        val retrofitHelper = RetrofitHelper.create()
        val page = retrofitHelper.userTopicList(userId ,page, 20)
        page.enqueue(YiXunCallback(netback as Netback<ListModel<HSScanDetail>?>))
    }

    /**
     * Returns the enqueued Call so the caller can cancel the upload, or null when the file is
     * absent; in that case netback.error gets a message ending in the path and no request is made.
     */
    fun uploadFile(file: File, netback: Netback<ListModel<UploadInfo>>): retrofit2.Call<*>? {
        if (!file.exists()) {
            netback.error("文件不存在" + file.path)
            return null
        }
        val callback = YiXunCallback(netback as Netback<ListModel<UploadInfo>?>)
        val requestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The same callback object is handed both to FileRequestBody and to enqueue below.
        val fileBody = FileRequestBody(
            requestBody
            , callback
        )
        // Sent as the multipart field named file, keeping the local file name.
        val part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            fileBody
        )

        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.uploadFile(part)
        route.enqueue(callback)
        return route
    }

    fun collectionTopicList(page: Int, netback: Netback<ListModel<CollectionScanDetail>>){
        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.collectionTopicList(page,20)
        route.enqueue(YiXunCallback(netback as Netback<ListModel<CollectionScanDetail>?>))
    }

    /**
     * Returns the first cached entry whose modelType is 2; getReadpackageModel does the same for
     * modelType 1.
     */
    fun getWeatherModel(): ModelDownload? {
        if (modelDownloads != null) {
            for (item: ModelDownload in this.modelDownloads!!) {
                if (item.modelType == 2) {
                    return item
                }
            }
        }
        return null
    }

    fun getReadpackageModel(): ModelDownload? {
        if (modelDownloads != null) {
            for (item: ModelDownload in this.modelDownloads!!) {
                if (item.modelType == 1) {
                    return item
                }
            }
        }
        return null
    }

    fun doGetHisotryData():List<HSScanDetail>{
        val scans = mutableListOf<HSScanDetail>()
        // Reads every row of the history provider on the calling thread, in the provider's own
        // order since no sort order is given; the !! makes a null cursor throw.
        val cursor = context.contentResolver.query(DBHelper.CONTENT_URI, null, null, null, null)!!
        while (cursor.moveToNext()) {
            val md5 = cursor.getString(cursor.getColumnIndex("md5"))
            val similarMd5 = cursor.getString(cursor.getColumnIndex("similarMd5"))
            val isAr = cursor.getInt(cursor.getColumnIndex("isAr"))
            val width = cursor.getInt(cursor.getColumnIndex("width"))
            val height = cursor.getInt(cursor.getColumnIndex("height"))
            val templateZipSrc = cursor.getString(cursor.getColumnIndex("templateZipSrc"))
            val gotoType = cursor.getInt(cursor.getColumnIndex("gotoType"))
            val gotoUrl = cursor.getString(cursor.getColumnIndex("gotoUrl"))
            val gotoField = cursor.getString(cursor.getColumnIndex("gotoField"))
            val gotoValue = cursor.getString(cursor.getColumnIndex("gotoValue"))
            val topicName = cursor.getString(cursor.getColumnIndex("topicName"))
            val topicID = cursor.getString(cursor.getColumnIndex("topicID"))
            val collectionCount = cursor.getInt(cursor.getColumnIndex("collectionCount"))
            // Stored as an int, and only the value 1 maps to true.
            val isPraise = cursor.getInt(cursor.getColumnIndex("isPraise")) == 1
            val userId = cursor.getString(cursor.getColumnIndex("userId"))
            val userHeadUrl = cursor.getString(cursor.getColumnIndex("userHeadUrl"))
            val resourceTagTitle = cursor.getString(cursor.getColumnIndex("resourceTagTitle"))

            scans.add(HSScanDetail(md5, similarMd5, isAr, width
                , height, templateZipSrc, gotoType, gotoUrl
                , gotoField, gotoValue, topicName, topicID
                , collectionCount, isPraise, userId, userHeadUrl, resourceTagTitle))
        }
        cursor.close()
        return scans
    }

    fun updateApp(netback: Netback<UpdateInfo>){
        val retrofitHelper = RetrofitHelper.create()
        val route = retrofitHelper.updateApp()
        route.enqueue(YiXunCallback(netback as Netback<UpdateInfo?>))
    }

}
