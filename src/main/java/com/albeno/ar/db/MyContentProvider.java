/*
 * Exposes the history table through a ContentProvider. A UriMatcher sorts each incoming URI into
 * code 1, the whole table, or code 2, one row by its _id. Each CRUD method switches on that code
 * before calling the matching SQLiteDatabase method. All database access goes through the DBHelper
 * built in onCreate, so that callback must run before any query. URIs that match neither code end
 * in IllegalArgumentException.
 */
package com.albeno.ar.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class MyContentProvider extends ContentProvider
{	
	// 静态变量
	private static final UriMatcher uriMatcher = 
			new UriMatcher(UriMatcher.NO_MATCH);
	
	static
	{
		uriMatcher.addURI(DBHelper.AUTHORITY, "history", 1);
		// The # wildcard matches only a numeric segment, so history/12 gives code 2 while
		// history/abc matches nothing.
		uriMatcher.addURI(DBHelper.AUTHORITY, "history/#", 2);
	}

	private DBHelper dbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri))
		{
		case 1:
			return db.delete(DBHelper.TABLE_NAME, selection, selectionArgs);
			
		case 2:
			StringBuilder deleteBuilder = new StringBuilder(); 
			// For history/7 with selection "isAr=?" the where clause becomes "_id=7 and (isAr=?)".
			// The parentheses keep an OR in the caller's selection from escaping the id filter,
			// and selectionArgs still bind to the caller's placeholders.
			deleteBuilder.append(BaseColumns._ID + "=" + ContentUris.parseId(uri));
			
			if (!TextUtils.isEmpty(selection))
			{
				deleteBuilder.append(" and (" + selection + ")");
			}
			
			return db.delete(DBHelper.TABLE_NAME, deleteBuilder.toString(), selectionArgs);
			
		default:
			break;
		}
		
		throw new IllegalArgumentException("Unkown uri: " + uri.toString());
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
		case 1:
			return "vnd.android.cursor.dir/history";
			
		case 2:
			return "vnd.android.cursor.item/history";
			
		default:
			break;
		}
		
		throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (uriMatcher.match(uri) == 1)
		{
			// "topicID" is the null-column hack: if values is empty, SQLite still gets a column to
			// set to NULL so a row can be written. Only code 1 accepts inserts, and a failed
			// insert returns -1, which also falls through to the exception below.
			long rowID = db.insert(DBHelper.TABLE_NAME, "topicID", values);
			if (rowID > 0)
			{
				Uri insertUri = ContentUris.withAppendedId(uri, rowID);
				// Observers registered on this URI, or on an ancestor with descendants enabled,
				// are told about the new row.
				getContext().getContentResolver().notifyChange(insertUri, null);
				return insertUri;
			}
		}
		
		throw new IllegalArgumentException("Unkown uri");
	}

	@Override
	public boolean onCreate()
	{
		// Only builds the helper; the database file is not opened here.
		dbHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		switch (uriMatcher.match(uri))
		{
		case 1:
			return db.query(DBHelper.TABLE_NAME, projection, selection, selectionArgs,
					null, null, sortOrder);
		
		case 2:
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append(BaseColumns._ID + "=" + ContentUris.parseId(uri));
			
			if (!TextUtils.isEmpty(selection))
			{
				queryBuilder.append(" and (" + selection + ")");
			}
			
			return db.query(DBHelper.TABLE_NAME, projection, queryBuilder.toString(), 
					selectionArgs, null, null, sortOrder);
			
		default:
			break;
		}
		
		throw new IllegalArgumentException("Unknow Uri: " + uri.toString());
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri))
		{
		case 1:
			return db.update(DBHelper.TABLE_NAME, values, selection, selectionArgs);
		case 2:
			StringBuilder updateBuilder = new StringBuilder();
			updateBuilder.append(BaseColumns._ID + "=" + ContentUris.parseId(uri));
			
			if (!TextUtils.isEmpty(selection))
			{
				updateBuilder.append(" and (" + selection + ")");
			}
			
			return db.update(DBHelper.TABLE_NAME, values, updateBuilder.toString(), selectionArgs);
			
		default:
			break;
		}
		
		throw new IllegalArgumentException("Unkown Uri:" + uri.toString());
	}

}
