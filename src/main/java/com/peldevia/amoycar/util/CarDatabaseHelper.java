/*
 * Keeps four SQLite tables: assess_history, cache_record, search_history and browse_history. As a
 * SQLiteOpenHelper it creates them in onCreate, and in onUpgrade it migrates by old-version range,
 * then calls onCreate to restore any dropped table. Separately, the constructor opens car300.db
 * directly. insert, update, delete, query and close all act on that handle, not on the database
 * SQLiteOpenHelper opens under the name passed in. createTable has statements only for the four
 * table-name constants.
 */
package com.peldevia.amoycar.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peldevia.amoycar.cache.SharedCache;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class CarDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "car300.db";

    public static final String ASSESS_HISTORY_TABLE = "assess_history";
    public static final String CACHE_RECORD_TABLE = "cache_record";
    public static final String SEARCH_HISTORY_TABLE = "search_history";
    public static final String BROWSE_HISTORY_TABLE = "browse_history";

    private Context context;
    private SQLiteDatabase database;

    public CarDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                             int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.context = context;
        // Opens or creates car300.db in private mode whatever name was given to super, so the
        // wrapper methods below can be used as soon as the object exists.
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public CarDatabaseHelper(Context context, String name, int version) {
        // Delegates with no cursor factory and Android's default error handler.
        this(context, name, null, version, new DefaultDatabaseErrorHandler());
    }

    /**
     * SQLiteOpenHelper passes the stored and new versions; only oldVersion is read here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branches are else-if, so only the first matching range runs; the dealerPrice column
        // is then added for 16000 through 24699. Example: oldVersion 15000 drops all four tables,
        // while 23000 clears browse rows and adds the column. onCreate then
        // recreates any missing table.
        if (oldVersion < 16000) {
            dropTable(db, ASSESS_HISTORY_TABLE);
            dropTable(db, CACHE_RECORD_TABLE);
            dropTable(db, SEARCH_HISTORY_TABLE);
            dropTable(db, BROWSE_HISTORY_TABLE);
        } else if (oldVersion < 22400) {
            dropTable(db, SEARCH_HISTORY_TABLE);
        } else if (oldVersion < 23500) {
            // The query and delete below use db, the handle being upgraded.
            List<String> ids = new ArrayList<>();

            try {
                // No selection, so every id in the table is read, and the delete below removes the
                // rows whose ids were read.
                Cursor cursor = db.query(BROWSE_HISTORY_TABLE, new String[]{"id"}, null, null, null, null, null);

                // On an empty table moveToFirst leaves the cursor past the end, so the loop never
                // runs and ids stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ids.add(cursor.getString(0));
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (SQLiteException e) {
                dropTable(db, BROWSE_HISTORY_TABLE);
            }

            // Joins the ids with commas, e.g. ids 5, 9 and 12 give "5,9,12"; no ids give an empty
            // string.
            int count = ids.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < count; i++) {
                sb.append(ids.get(i));
                if (i < count - 1) {
                    sb.append(",");
                }
            }
            String cars = sb.toString();
            // keep the browsed car ids before the old browse records are removed
            SharedCache.saveValue(context, "browseCarIds", (Object) cars);

            if (ids.size() > 0) {
                // cars is a String, so MessageFormat inserts it verbatim, giving "id IN (5,9,12)";
                // a numeric argument would get locale grouping instead.
                db.delete(BROWSE_HISTORY_TABLE, MessageFormat.format("id IN ({0})", cars), null);
            }
        }
        // The lower bound keeps the ALTER off the assess table dropped in the first branch;
        // onCreate recreates that table with dealerPrice already in its schema.
        if (oldVersion >= 16000 && oldVersion < 24700) {
            // Applies to oldVersion 16000 through 24699. The later "create if not exists" does not
            // add columns to a table that already exists.
            db.execSQL("ALTER TABLE "+ASSESS_HISTORY_TABLE+" ADD COLUMN dealerPrice varchar");

        }
        // Each create uses if not exists, so tables that survived stay as they are and only
        // dropped ones come back.
        onCreate(db);
    }

    /**
     * The parameter shadows the field, so the drop runs on whichever handle is passed in; IF
     * EXISTS makes it a no-op for a missing table.
     */
    public void dropTable(SQLiteDatabase database, String table) {
        database.execSQL("DROP TABLE IF EXISTS " + table);
        Log.d("Drop Table ", table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, ASSESS_HISTORY_TABLE);
        createTable(db, CACHE_RECORD_TABLE);
        createTable(db, SEARCH_HISTORY_TABLE);
        createTable(db, BROWSE_HISTORY_TABLE);
    }

    /**
     * table must equal one of the four constants exactly, since a String switch compares with
     * equals; only those have a statement.
     */
    public void createTable(SQLiteDatabase database, String table) {
         String CREATE_TABLE_SQL = null;
        switch (table) {
            case ASSESS_HISTORY_TABLE:
                CREATE_TABLE_SQL = "create table if not exists " + ASSESS_HISTORY_TABLE + "(" +
                        "id long primary key," +
                        "title varchar," +
                        "city varchar,"+
                        "regDate varchar,"+
                        "mileStr varchar,"+
                        "assDate varchar,"+
                        "brandId int," +
                        "modelId int,"+
                        "seriesId int,"+
                        "seriesName varchar,"+
                        "price varchar," +
                        "dealerPrice varchar"+
                        ")";
                break;

            case SEARCH_HISTORY_TABLE:
                CREATE_TABLE_SQL = "create table if not exists " + SEARCH_HISTORY_TABLE + "(" +
                        "brandId varchar," +
                        "seriesId varchar," +
                        "category varchar," +
                        "title varchar"+
                        ")";
                break;

            case BROWSE_HISTORY_TABLE:
                CREATE_TABLE_SQL = "create table if not exists " + BROWSE_HISTORY_TABLE + "(" +
                        "id long primary key," +
                        "title varchar," +
                        "regDate varchar,"+
                        "miles varchar,"+
                        "city varchar,"+
                        "price varchar,"+
                        "vpr varchar,"+
                        "picUrl varchar,"+
                        "sellerType int,"+
                        "qa int,"+
                        "inspect int,"+
                        "tag varchar,"+
                        "updateTime varchar," +
                        "tagColor varchar"+
                        ")";
                break;
            case CACHE_RECORD_TABLE:
                CREATE_TABLE_SQL = "create table if not exists " + CACHE_RECORD_TABLE + "(" +
                        "url varchar primary key, content varchar, kind int)";
                break;
        }

        database.execSQL(CREATE_TABLE_SQL);
        Log.d("Create Table ", table);
    }


    /**
     * Closes only the handle opened in the constructor, without calling super.close(). The wrapper
     * methods below need that handle open, so call this last.
     */
    @Override
    public void close() {
        database.close();
    }

    /**
     * Passes on SQLiteDatabase's result: the new row id, or -1 on failure.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    /**
     * Returns the number of rows changed, widened from int to long.
     */
    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows removed, widened from int to long.
     */
    public long delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns the cursor directly; the caller must close it.
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

}
