/*
 * Caches JSON strings in two SQLite tables. The dynamic table is keyed by type_id; the comment
 * table is keyed by type_id plus childid. Each method takes the shared database from
 * DatabaseManager, runs one statement, then releases it, so the connection closes when the open
 * count returns to zero. Insert and update are separate, so callers check the has methods to
 * choose between them.
 */
package com.draroren.xqjyp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CacheStore {
    /**
     * Version 1 and this file name go to the helper. onCreate builds the tables when the file is
     * first created.
     */
    private static int DB_VERSION = 1;
    private static String DB_NAME = "uerb_parent.db";

    private DatabaseHelper dbHelper;

    public CacheStore(Context context) {
        dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
        // initializeInstance keeps only the first helper it receives. A helper from a later
        // CacheStore is not used by DatabaseManager.
        DatabaseManager.initializeInstance(dbHelper);
    }

    public long updateDynamicCache(int type, String data) {
        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("json_cache", data);

        // Returns the number of rows changed. 0 means no row exists for that type, and
        // insertDynamicCache is needed instead.
        long ret = myDatabase.update("table_dynamic_cache", cv, "type_id = ? ", new String[]{type + ""});

        // Each open is paired with a release, which keeps DatabaseManager's count balanced.
        DatabaseManager.getInstance().releaseWritableDatabase();
        return ret;
    }

    public long updateCommentCache(int type, String cid, String data) {
        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("json_cache", data);

        // Both type_id and childid must match for a row to change.
        long ret = myDatabase.update("table_comment_cache", cv, "type_id = ? and childid = ?", new String[]{type + "", cid});

        DatabaseManager.getInstance().releaseWritableDatabase();
        return ret;
    }

    public boolean hasDynamicCache(int type) {
        boolean b = false;
        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openReadableDatabase();
        // Every type_id is read and compared in Java, and the loop stops at the first match.
        // Example: with rows for types 1 and 3, asking for 3 returns true on the second row.
        String sqlStr = "SELECT " + "type_id" + " from " + "table_dynamic_cache";

        Cursor cursor = myDatabase.rawQuery(sqlStr, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // false is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int _type = cursor.getInt(cursor.getColumnIndex("type_id"));
            if (type == _type) {
                b = true;
                break;
            }

            cursor.moveToNext();
        }

        cursor.close();

        DatabaseManager.getInstance().releaseReadableDatabase();
        return b;
    }

    public boolean hasCommentCache(int type, String cid) {
        boolean b = false;
        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openReadableDatabase();
        String sqlStr = "SELECT " + "type_id,childid" + " from " + "table_comment_cache";

        Cursor cursor = myDatabase.rawQuery(sqlStr, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int _type = cursor.getInt(cursor.getColumnIndex("type_id"));
            String childid = cursor.getString(cursor.getColumnIndex("childid"));
            // cid must not be null because equals is called on it. Rows whose childid is null
            // never match.
            if (type == _type && cid.equals(childid)) {
                b = true;
                break;
            }

            cursor.moveToNext();
        }

        cursor.close();

        DatabaseManager.getInstance().releaseReadableDatabase();
        return b;
    }

    public long insertDynamicCache(int type, String data) {
        long ret;

        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type_id", type);
        cv.put("json_cache", data);
        // insert returns the new row id, or -1 on error. The table has no unique key, so inserting
        // the same type twice creates two rows.
        ret = myDatabase.insert("table_dynamic_cache", null, cv);
        DatabaseManager.getInstance().releaseWritableDatabase();
        return ret;
    }

    public long insertCommentCache(int type, String cid, String data) {
        long ret;

        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("type_id", type);
        cv.put("childid", cid);
        cv.put("json_cache", data);
        ret = myDatabase.insert("table_comment_cache", null, cv);
        DatabaseManager.getInstance().releaseWritableDatabase();
        return ret;
    }

    public String getDynamicCache(int type) {
        String result = null;

        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openReadableDatabase();
        String sqlStr = "SELECT " + "json_cache" + " from " + "table_dynamic_cache" + " where type_id=?";
        Cursor cursor = myDatabase.rawQuery(sqlStr, new String[]{type + ""});
        cursor.moveToFirst();
        // The loop keeps the last row read, so with duplicate rows the last one returned wins. The
        // result is null when there are no rows.
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor.getColumnIndex("json_cache"));
            result = data;
            cursor.moveToNext();
        }

        cursor.close();

        DatabaseManager.getInstance().releaseReadableDatabase();

        return result;
    }

    public String getCommentCache(int type, String cid) {
        String result = null;

        SQLiteDatabase myDatabase = DatabaseManager.getInstance().openReadableDatabase();
        String sqlStr = "SELECT " + "json_cache" + " from " + "table_comment_cache" + " where type_id=? and childid=?";
        // cid + "" turns a null cid into the text "null".
        Cursor cursor = myDatabase.rawQuery(sqlStr, new String[]{type + "", cid + ""});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor.getColumnIndex("json_cache"));
            result = data;
            cursor.moveToNext();
        }

        cursor.close();

        DatabaseManager.getInstance().releaseReadableDatabase();

        return result;
    }
}
