package com.ralrevel.price.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own tables. insert, delete, update and query go through the writable database
 * with the same arguments as SQLiteDatabase's.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "price.db";
    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, brandId TEXT, seriesId TEXT, category TEXT, title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS car_rule_dialog (_id INTEGER PRIMARY KEY AUTOINCREMENT, car_id TEXT, show_favor_car_dialog INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS direct_store_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, storeName TEXT, storeUrl TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS direct_store_list_tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, price TEXT, sort TEXT, brandID INTEGER, brandName TEXT, seriesID INTEGER, seriesName TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS peer_circle_tag (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, owner TEXT, area TEXT, label TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS plate_ocr_result (_id INTEGER PRIMARY KEY AUTOINCREMENT, c_longitude TEXT, c_latitude TEXT, addr TEXT, car_number TEXT, tel TEXT, device_id TEXT, city_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
