/*
 * Defines the single SQLite table that stores scan history and opens it through SQLiteOpenHelper.
 * SQLiteOpenHelper calls onCreate the first time the database file is built, and onUpgrade when
 * the stored schema version is lower than DATABASE_VERSION. The content provider in the same
 * package builds all its queries from the constants here: the table name, authority, URI and
 * column names.
 */
package com.albeno.ar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class DBHelper extends SQLiteOpenHelper
{
	// 数据库相关参数
	public final static String DATABASE_NAME = "arhistory.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
	 * onUpgrade discards every stored row.
	 */
	public final static int DATABASE_VERSION = 4;
	public final static String TABLE_NAME = "history_neo";
	
	public final static String AUTHORITY = "com.albeno.yixun.historyprovider";

	public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ "history");

	// 数据表的字段名
	public static final class TableColumns
	{

		public static final String SCAN_DETAIL_md5 = "md5";
		public static final String SCAN_DETAIL_similarMd5 = "similarMd5";
		public static final String SCAN_DETAIL_isAr = "isAr";
		public static final String SCAN_DETAIL_width = "width";
		public static final String SCAN_DETAIL_height = "height";
		public static final String SCAN_DETAIL_templateZipSrc = "templateZipSrc";
		public static final String SCAN_DETAIL_gotoType = "gotoType";
		public static final String SCAN_DETAIL_gotoUrl = "gotoUrl";
		public static final String SCAN_DETAIL_gotoField = "gotoField";
		public static final String SCAN_DETAIL_gotoValue = "gotoValue";
		public static final String SCAN_DETAIL_topicName = "topicName";
		public static final String SCAN_DETAIL_topicID = "topicID";
		public static final String SCAN_DETAIL_collectionCount = "collectionCount";
		public static final String SCAN_DETAIL_isPraise = "isPraise";
		public static final String SCAN_DETAIL_userId = "userId";
		public static final String SCAN_DETAIL_userHeadUrl = "userHeadUrl";
		public static final String SCAN_DETAIL_resourceTagTitle = "resourceTagTitle";
	}
	
	// 创建数据库的SQL脚本
	public final static String SQL_CRAETE_TABLE =
				"CREATE TABLE " + TABLE_NAME + "(" 
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						
				+ TableColumns.SCAN_DETAIL_md5 + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_similarMd5 + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_isAr + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_width + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_height + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_templateZipSrc + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_gotoType + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_gotoUrl + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_gotoField + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_gotoValue + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_topicName + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_topicID + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_collectionCount + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_isPraise + " INTEGER,"
				+ TableColumns.SCAN_DETAIL_userId + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_userHeadUrl + " VARCHAR(100),"
				+ TableColumns.SCAN_DETAIL_resourceTagTitle + " VARCHAR(100)"
				+ ");";

	// 删除表的SQL脚本
	public final static String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * The null argument selects the default cursor factory; the file itself is opened lazily on
	 * the first getReadableDatabase or getWritableDatabase call.
	 */
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQL_CRAETE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// 更新数据库：删除旧表后重建
		db.execSQL(SQL_DROP_TABLE);
		// Upgrading from any older version, for example 3 to 4, drops the table with its rows and
		// recreates it empty; no data is carried over.
		onCreate(db);
	}
}
