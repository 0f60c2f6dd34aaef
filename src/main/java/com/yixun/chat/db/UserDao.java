/*
 * Owns the SQLite database for chat contacts. The helper creates a single users table the first
 * time the database is opened. saveContactList upserts a batch of contacts into that table, closes
 * the database, and then signals a change on CONTENT_URI so that registered observers can reload.
 */
package com.yixun.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

/**
 * 聊天联系人表(chat_contacts.db)
 */
public class UserDao extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "users";
    /** 联系人变化时通知的地址 */
    public static final Uri CONTENT_URI = Uri.parse("content://com.albeno.yixun.chat/contacts");

    private final Context context;

    public UserDao(Context context) {
        super(context, "chat_contacts.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making username the primary key is what turns db.replace below into an upsert.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (username TEXT PRIMARY KEY, nick TEXT, sex TEXT, avatar TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存联系人，已有的按 username 覆盖 */
    public void saveContactList(List<User> contactList) {
        // Each replace runs as its own statement with no surrounding transaction, so rows written
        // before a failure stay saved.
        SQLiteDatabase db = getWritableDatabase();
        for (User user : contactList) {
            ContentValues values = new ContentValues();
            values.put("username", user.getUsername());
            values.put("nick", user.getNick());
            values.put("sex", user.getSex());
            values.put("avatar", user.getAvatar());
            // replace deletes any row with the same username and inserts the new one. A field left
            // null in the User therefore becomes NULL in the table and does not keep its old
            // value.
            db.replace(TABLE_NAME, null, values);
        }
        // The database is closed after every save, and the next call reopens it through
        // getWritableDatabase.
        db.close();
        // The change notice goes out after the writes, and it is sent even when the list is empty.
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
