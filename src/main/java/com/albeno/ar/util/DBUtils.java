/*
 * Records a scanned item's state through the ContentResolver in the table behind
 * DBHelper.CONTENT_URI, matched by topic ID. If a row with that topicID exists, only its isPraise
 * column is updated. Otherwise a full row built from the HSScanDetail fields is inserted.
 */
package com.albeno.ar.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.albeno.ar.db.DBHelper;

public class DBUtils {

    public static void updateScanHistory(Context context, HSScanDetail data) {
        String url = data.getTopicID();
        boolean foundData = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Without a topic ID there is no key to match on, so nothing is written.
        if(url == null || "".equals(url)) {
                EyegicLog.d(EyegicLog.DB_UTIL,"DBUtils updateScanHistory data error");
            return;
        }

        String SELECTED = "topicID=?";
        // At this point values holds only isPraise, so the update changes just that column; the
        // insert path later adds the other fields to this same object.
        values.put("isPraise", data.isPraise()?1:0);

        EyegicLog.d(EyegicLog.DB_UTIL, "DBUtls updateScanHistory:url=" + data.getMd5());
        Cursor cursor = null;
        //先筛选出重复的,更新重复的数据中的isPraise,再筛选出不重复数据插入共享数据库
        try {
            cursor = resolver.query(DBHelper.CONTENT_URI, null, SELECTED, new String[]{url}, null);

            // The update uses the same selection as the query, so it rewrites every matching row
            // at once, and it repeats once for each further row the cursor yields.
            while (cursor.moveToNext()) {
                    EyegicLog.d(EyegicLog.DB_UTIL,"DBUtils doStartAr test found info:" + data.getTopicID()
                            + ",randomInfo.isPraise=" + data.isPraise());
                foundData = true;
                //更新对应的收藏的图片收藏状态
                resolver.update(DBHelper.CONTENT_URI, values, SELECTED, new String[]{url});
                foundData = true;
            }
        } catch (Throwable e) {
            // 已找到记录时忽略异常
            if (!foundData) {
                // Rethrowing before any match skips the insert below; the finally block still
                // closes the cursor. After a match, the exception is dropped and the call counts
                // as done.
                throw e;
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            EyegicLog.d(EyegicLog.DB_UTIL, "DBUtls updateScanHistory:foundData=" + foundData);
            EyegicLog.d(EyegicLog.DB_UTIL, "DBUtls updateScanHistory:info=" + data.toString());
        }

        // A match means the update has already run, and inserting would add a second row for the
        // same topic.
        if (foundData) {
            return;
        }

        // 未找到记录时插入新数据
        values.put("md5", data.getMd5());
        values.put("similarMd5", data.getSimilarMd5());
        values.put("isAr", data.isAr() ? 1 : 0);
        values.put("width", data.getWidth());
        values.put("height", data.getHeight());
        values.put("templateZipSrc", data.getTemplateZipSrc());
        values.put("gotoType", data.getGotoType());
        values.put("gotoUrl", data.getGotoUrl());
        values.put("gotoField", data.getGotoField());
        values.put("gotoValue", data.getGotoValue());
        values.put("topicName", data.getTopicName());
        values.put("topicID", data.getTopicID());
        values.put("collectionCount", data.getCollectionCount());
        // This repeats the earlier put of the same key with the same value.
        values.put("isPraise", data.isPraise() ? 1 : 0);
        values.put("userId", data.getUserId());
        values.put("userHeadUrl", data.getUserHeadUrl());
        values.put("resourceTagTitle", data.getResourceTagTitle());
        Uri uri = resolver.insert(DBHelper.CONTENT_URI, values);
            EyegicLog.d(EyegicLog.DB_UTIL,"DBUtils doStartAr uri:" + uri.toString());


    }
}
