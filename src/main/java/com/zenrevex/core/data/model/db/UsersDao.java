/*
 * Reads and writes rows of the user table through two SQLiteDatabase handles given by the caller,
 * one for queries and one for changes. Rows are keyed by uid, and insert works as an upsert by
 * calling exists before choosing update or insert. Name and password pass through
 * FileUtilKt.desEncrypt on write and through desDecrypt when getAll or findByUid reads them.
 * getAll_old returns the stored text unchanged. destroy closes and nulls both handles, so it must
 * be the last call on an instance.
 */
package com.zenrevex.core.data.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrevex.core.data.beans.User;
import com.zenrevex.core.inter.FileUtilKt;

import java.util.ArrayList;
import java.util.List;

public class UsersDao {
    public static final String TABLE_NAME = "user";
    public static final String UID_COLUMN = "uid";
    public static final String USER_NAME_COLUMN = "uname";
    public static final String PASSWORD_COLUMN = "pwd";
    public static final String TIME_COLUMN = "time";

    public static final String WHERE = " where ";
    public static final String FROM = " from ";
    public static final String AND = " and ";
    public static final String OR = " or ";

    /**
     * Passed to FileUtilKt on every write and on every decoding read, so it must be set before
     * rows are stored or loaded.
     */
    protected Context context = null;

    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;
    private DBHelper helper;

    /**
     * The handles are kept as given; this DAO closes both of them in destroy.
     */
    protected UsersDao(Context context, SQLiteDatabase readDb, SQLiteDatabase  writeDb) {
        this.context = context;
        this.readDb = readDb;
        this.writeDb = writeDb;
    }

    /**
     * Null and already-closed cursors are skipped, and an exception from close is printed rather
     * than thrown, so the finally blocks that call this never fail here.
     */
    public static void closeCursor(Cursor cursor) {
        if(null != cursor){
            if (!cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void destroy() {
        // After this point the getters return null, so any further query or write throws
        // NullPointerException.
        readDb.close();
        writeDb.close();
        if (helper != null) {
            helper.close();
        }
        readDb = null;
        writeDb = null;
        helper = null;
    }


    //添加
    public long insert(User info) {
        // A null or empty uid returns -1 without touching the database. Otherwise the result means
        // different things: the updated row count (for example 1) for an existing uid, or the new
        // row id, or -1 if SQLiteDatabase.insert fails.
        if(TextUtils.isEmpty(info.getUid())){
            return -1;
        }
        ContentValues cv = getContentValues(info);
        if(exists(info.getUid())){
            return getWriteDb().update(TABLE_NAME, cv, UID_COLUMN + " = ?", new String[]{info.getUid()});
        }else {
            return getWriteDb().insert(TABLE_NAME, null, cv);
        }
    }

    public List<User> getAll() {
        List<User> infos = new ArrayList<>();
        // Rows are sorted by time descending, so the most recent login comes first.
        String sql = "SELECT * FROM " + TABLE_NAME+" order by "+TIME_COLUMN+" desc";
        Cursor cursor = getReadDb().rawQuery(sql,null);
        try {
            // A null cursor simply yields an empty list rather than an exception.
            while (null != cursor && cursor.moveToNext()) {
                infos.add(getValueFromCursor(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return infos;
    }

    public List<User> getAll_old() {
        List<User> infos = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_NAME+" order by "+TIME_COLUMN+" desc";
        Cursor cursor = getReadDb().rawQuery(sql,null);
        try {
            while (null != cursor && cursor.moveToNext()) {
                // Reads the same rows as getAll but skips desDecrypt, so the name and password are
                // returned exactly as stored.
                infos.add(getValueFromCursor_old(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return infos;
    }

    //查询
    public User findByUid(String uid) {
        // A null or empty uid returns null without querying.
        if(TextUtils.isEmpty(uid)){
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE_NAME,null,UID_COLUMN+"=?",
                    new String[]{uid},null,null,null);
            if(null != cursor){
                // No matching row also gives null; with uid as the primary key, at most one row
                // can match.
                if(!cursor.moveToFirst()){
                    return null;
                }
                return getValueFromCursor(cursor);
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    // 删除
    public long delete(User user) {
        // Returns -1 for a missing uid; otherwise returns the number of rows deleted, which is 0
        // or 1 because uid is the primary key.
        if(TextUtils.isEmpty(user.getUid())){
            return -1;
        }

        return getWriteDb().delete(TABLE_NAME, UID_COLUMN + " = ?", new String[]{user.getUid()});
    }

    public boolean exists(String uid) {
        if(TextUtils.isEmpty(uid)){
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = getReadDb().query(TABLE_NAME,null,UID_COLUMN + "=?", new String[]{uid},
                    null,null,null);

            // Any row counts as present; the cursor is closed in finally even on the early return.
            if(null != cursor && cursor.getCount() > 0){
                return true;
            }
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    private ContentValues getContentValues(User info) {
        ContentValues cv = new ContentValues();
        cv.put(UID_COLUMN, info.getUid());
        // Only the name and password pass through desEncrypt; uid and time are stored as given, so
        // lookups by uid match the plain value.
        cv.put(USER_NAME_COLUMN, FileUtilKt.desEncrypt(info.getUserName(), this.context));
        cv.put(PASSWORD_COLUMN, FileUtilKt.desEncrypt(info.getPassword(), this.context));
        cv.put(TIME_COLUMN, info.getLogin_time());
        return cv;
    }

    private User getValueFromCursor(Cursor cursor) {
        // The cursor must already be positioned on a row. The check only guards against an empty
        // result, not against an unpositioned cursor.
        if(null != cursor && cursor.getCount()>0){
            String uid = cursor.getString(cursor.getColumnIndex(UID_COLUMN));
            String uname = cursor.getString(cursor.getColumnIndex(USER_NAME_COLUMN));
            String pwd = cursor.getString(cursor.getColumnIndex(PASSWORD_COLUMN));
            // time is declared INTEGER but read with getString, which SQLite converts to text, so
            // User receives it as a string.
            String time = cursor.getString(cursor.getColumnIndex(TIME_COLUMN));
            return new User(uid,
                    FileUtilKt.desDecrypt(uname, this.context),
                    FileUtilKt.desDecrypt(pwd, this.context),
                    time);
        }
        return null;
    }

    private User getValueFromCursor_old(Cursor cursor) {
        if(null != cursor && cursor.getCount()>0){
            String uid = cursor.getString(cursor.getColumnIndex(UID_COLUMN));
            String uname = cursor.getString(cursor.getColumnIndex(USER_NAME_COLUMN));
            String pwd = cursor.getString(cursor.getColumnIndex(PASSWORD_COLUMN));
            String time = cursor.getString(cursor.getColumnIndex(TIME_COLUMN));
            return new User(uid, uname, pwd,time);
        }
        return null;
    }


    public SQLiteDatabase getReadDb() {
        return this.readDb;
    }


    public SQLiteDatabase getWriteDb() {
        return this.writeDb;
    }
}
