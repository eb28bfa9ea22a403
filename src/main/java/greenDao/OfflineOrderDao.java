/*
 * Maps OfflineOrder objects to rows of the OFFLINE_ORDER table with greenDAO. createTable and
 * dropTable manage the table, bindValues writes an entity's 27 fields into a statement's
 * parameters, and the readEntity pair turns a cursor row back into an entity. Every member relies
 * on one column order: property ordinal n sits at cursor column offset + n and at statement
 * parameter n + 1. Adding or moving a field therefore means changing Properties, the CREATE
 * statement, both bindValues overloads and both readEntity methods together. After an insert, the
 * key SQLite assigns is written back into the entity.
 */
package greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralrevel.price.data.db.OfflineOrder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "OFFLINE_ORDER".
*/
public class OfflineOrderDao extends AbstractDao<OfflineOrder, Long> {

    /**
     * Must equal the quoted table name written as a literal in createTable and dropTable.
     */
    public static final String TABLENAME = "OFFLINE_ORDER";

    /**
     * Properties of entity OfflineOrder.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each entry gives ordinal, Java type, field name, primary-key flag and column name; Id is
         * the only primary key and lives in column _id, and the ordinals match the cursor offsets
         * read below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * commonId and orderId are Strings but map to NOT NULL columns, so bindValues binds them
         * without a null check.
         */
        public final static Property CommonId = new Property(1, String.class, "commonId", false, "COMMON_ID");
        public final static Property OrderId = new Property(2, String.class, "orderId", false, "ORDER_ID");
        /**
         * Fields typed int here map to INTEGER NOT NULL columns and are bound and read
         * unconditionally, while the String fields other than commonId and orderId are nullable.
         */
        public final static Property OrderStatus = new Property(3, int.class, "orderStatus", false, "ORDER_STATUS");
        public final static Property Vin = new Property(4, String.class, "vin", false, "VIN");
        public final static Property BrandId = new Property(5, int.class, "brandId", false, "BRAND_ID");
        public final static Property BrandName = new Property(6, String.class, "brandName", false, "BRAND_NAME");
        public final static Property SeriesId = new Property(7, int.class, "seriesId", false, "SERIES_ID");
        public final static Property SeriesName = new Property(8, String.class, "seriesName", false, "SERIES_NAME");
        public final static Property ProvId = new Property(9, int.class, "provId", false, "PROV_ID");
        public final static Property ProvName = new Property(10, String.class, "provName", false, "PROV_NAME");
        public final static Property CityId = new Property(11, int.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(12, String.class, "cityName", false, "CITY_NAME");
        public final static Property ColorId = new Property(13, int.class, "colorId", false, "COLOR_ID");
        public final static Property ColorName = new Property(14, String.class, "colorName", false, "COLOR_NAME");
        public final static Property Mile = new Property(15, String.class, "mile", false, "MILE");
        public final static Property EngineNo = new Property(16, String.class, "engineNo", false, "ENGINE_NO");
        public final static Property PlateNo = new Property(17, String.class, "plateNo", false, "PLATE_NO");
        public final static Property LocationAddress = new Property(18, String.class, "locationAddress", false, "LOCATION_ADDRESS");
        /**
         * LocationProvId and LocationCityId are text columns, unlike the integer ProvId and
         * CityId, so they are bound and read as strings.
         */
        public final static Property LocationProvId = new Property(19, String.class, "locationProvId", false, "LOCATION_PROV_ID");
        public final static Property LocationCityId = new Property(20, String.class, "locationCityId", false, "LOCATION_CITY_ID");
        public final static Property LocationCityLgt = new Property(21, String.class, "locationCityLgt", false, "LOCATION_CITY_LGT");
        public final static Property LocationCityLat = new Property(22, String.class, "locationCityLat", false, "LOCATION_CITY_LAT");
        public final static Property CheckComp = new Property(23, int.class, "checkComp", false, "CHECK_COMP");
        public final static Property Rating = new Property(24, String.class, "rating", false, "RATING");
        public final static Property Accident = new Property(25, String.class, "accident", false, "ACCIDENT");
        public final static Property CarDesc = new Property(26, String.class, "carDesc", false, "CAR_DESC");
    }

    /**
     * Set only by the two-argument constructor and null otherwise.
     */
    private DaoSession daoSession;


    public OfflineOrderDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor, passing its cloned config and itself.
     */
    public OfflineOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint yields a plain CREATE TABLE, which fails if the table already
        // exists; ifNotExists true gives CREATE TABLE IF NOT EXISTS "OFFLINE_ORDER" (...).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite hand out increasing row ids that are not reused after
        // deletes, and that row id is what updateKeyAfterInsert stores back.
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_ORDER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"COMMON_ID\" TEXT NOT NULL ," + // 1: commonId
                "\"ORDER_ID\" TEXT NOT NULL ," + // 2: orderId
                "\"ORDER_STATUS\" INTEGER NOT NULL ," + // 3: orderStatus
                "\"VIN\" TEXT," + // 4: vin
                "\"BRAND_ID\" INTEGER NOT NULL ," + // 5: brandId
                "\"BRAND_NAME\" TEXT," + // 6: brandName
                "\"SERIES_ID\" INTEGER NOT NULL ," + // 7: seriesId
                "\"SERIES_NAME\" TEXT," + // 8: seriesName
                "\"PROV_ID\" INTEGER NOT NULL ," + // 9: provId
                "\"PROV_NAME\" TEXT," + // 10: provName
                "\"CITY_ID\" INTEGER NOT NULL ," + // 11: cityId
                "\"CITY_NAME\" TEXT," + // 12: cityName
                "\"COLOR_ID\" INTEGER NOT NULL ," + // 13: colorId
                "\"COLOR_NAME\" TEXT," + // 14: colorName
                "\"MILE\" TEXT," + // 15: mile
                "\"ENGINE_NO\" TEXT," + // 16: engineNo
                "\"PLATE_NO\" TEXT," + // 17: plateNo
                "\"LOCATION_ADDRESS\" TEXT," + // 18: locationAddress
                "\"LOCATION_PROV_ID\" TEXT," + // 19: locationProvId
                "\"LOCATION_CITY_ID\" TEXT," + // 20: locationCityId
                "\"LOCATION_CITY_LGT\" TEXT," + // 21: locationCityLgt
                "\"LOCATION_CITY_LAT\" TEXT," + // 22: locationCityLat
                "\"CHECK_COMP\" INTEGER NOT NULL ," + // 23: checkComp
                "\"RATING\" TEXT," + // 24: rating
                "\"ACCIDENT\" TEXT," + // 25: accident
                "\"CAR_DESC\" TEXT);"); // 26: carDesc
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS "OFFLINE_ORDER"; with false,
        // dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_ORDER\"";
        db.execSQL(sql);
    }
    
    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflineOrder entity) {
        // Resets every parameter to NULL first; a statement can be reused across entities, so
        // without this a null field would keep the previous entity's value instead of being stored
        // as NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next _id on insert; a set id is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the columns are NOT NULL; an entity must have
        // commonId and orderId set before it is saved.
        stmt.bindString(2, entity.getCommonId());
        stmt.bindString(3, entity.getOrderId());
        // int fields widen to long for bindLong; orderStatus is ordinal 3 and so parameter 4.
        stmt.bindLong(4, entity.getOrderStatus());
 
        // Nullable strings follow one pattern: bind only when set, otherwise leave the NULL from
        // clearBindings; vin, ordinal 4, goes to parameter 5.
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(5, vin);
        }
        stmt.bindLong(6, entity.getBrandId());
 
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(7, brandName);
        }
        stmt.bindLong(8, entity.getSeriesId());
 
        String seriesName = entity.getSeriesName();
        if (seriesName != null) {
            stmt.bindString(9, seriesName);
        }
        stmt.bindLong(10, entity.getProvId());
 
        String provName = entity.getProvName();
        if (provName != null) {
            stmt.bindString(11, provName);
        }
        stmt.bindLong(12, entity.getCityId());
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(13, cityName);
        }
        stmt.bindLong(14, entity.getColorId());
 
        String colorName = entity.getColorName();
        if (colorName != null) {
            stmt.bindString(15, colorName);
        }
 
        String mile = entity.getMile();
        if (mile != null) {
            stmt.bindString(16, mile);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(17, engineNo);
        }
 
        String plateNo = entity.getPlateNo();
        if (plateNo != null) {
            stmt.bindString(18, plateNo);
        }
 
        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(19, locationAddress);
        }
 
        String locationProvId = entity.getLocationProvId();
        if (locationProvId != null) {
            stmt.bindString(20, locationProvId);
        }
 
        String locationCityId = entity.getLocationCityId();
        if (locationCityId != null) {
            stmt.bindString(21, locationCityId);
        }
 
        String locationCityLgt = entity.getLocationCityLgt();
        if (locationCityLgt != null) {
            stmt.bindString(22, locationCityLgt);
        }
 
        String locationCityLat = entity.getLocationCityLat();
        if (locationCityLat != null) {
            stmt.bindString(23, locationCityLat);
        }
        // checkComp is the last int field, ordinal 23 at parameter 24, and like the other int
        // fields it is bound unconditionally.
        stmt.bindLong(24, entity.getCheckComp());
 
        String rating = entity.getRating();
        if (rating != null) {
            stmt.bindString(25, rating);
        }
 
        String accident = entity.getAccident();
        if (accident != null) {
            stmt.bindString(26, accident);
        }
 
        // carDesc at parameter 27 is the last of the 27 parameters, matching the 27 columns in
        // createTable.
        String carDesc = entity.getCarDesc();
        if (carDesc != null) {
            stmt.bindString(27, carDesc);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload but on a raw Android SQLiteStatement; any
     * change to one overload must be copied to the other, parameter for parameter.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflineOrder entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getCommonId());
        stmt.bindString(3, entity.getOrderId());
        stmt.bindLong(4, entity.getOrderStatus());
 
        String vin = entity.getVin();
        if (vin != null) {
            stmt.bindString(5, vin);
        }
        stmt.bindLong(6, entity.getBrandId());
 
        String brandName = entity.getBrandName();
        if (brandName != null) {
            stmt.bindString(7, brandName);
        }
        stmt.bindLong(8, entity.getSeriesId());
 
        String seriesName = entity.getSeriesName();
        if (seriesName != null) {
            stmt.bindString(9, seriesName);
        }
        stmt.bindLong(10, entity.getProvId());
 
        String provName = entity.getProvName();
        if (provName != null) {
            stmt.bindString(11, provName);
        }
        stmt.bindLong(12, entity.getCityId());
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(13, cityName);
        }
        stmt.bindLong(14, entity.getColorId());
 
        String colorName = entity.getColorName();
        if (colorName != null) {
            stmt.bindString(15, colorName);
        }
 
        String mile = entity.getMile();
        if (mile != null) {
            stmt.bindString(16, mile);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(17, engineNo);
        }
 
        String plateNo = entity.getPlateNo();
        if (plateNo != null) {
            stmt.bindString(18, plateNo);
        }
 
        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(19, locationAddress);
        }
 
        String locationProvId = entity.getLocationProvId();
        if (locationProvId != null) {
            stmt.bindString(20, locationProvId);
        }
 
        String locationCityId = entity.getLocationCityId();
        if (locationCityId != null) {
            stmt.bindString(21, locationCityId);
        }
 
        String locationCityLgt = entity.getLocationCityLgt();
        if (locationCityLgt != null) {
            stmt.bindString(22, locationCityLgt);
        }
 
        String locationCityLat = entity.getLocationCityLat();
        if (locationCityLat != null) {
            stmt.bindString(23, locationCityLat);
        }
        stmt.bindLong(24, entity.getCheckComp());
 
        String rating = entity.getRating();
        if (rating != null) {
            stmt.bindString(25, rating);
        }
 
        String accident = entity.getAccident();
        if (accident != null) {
            stmt.bindString(26, accident);
        }
 
        String carDesc = entity.getCarDesc();
        if (carDesc != null) {
            stmt.bindString(27, carDesc);
        }
    }

    /**
     * Runs the base hook before giving the entity the session from the constructor; with the
     * one-argument constructor that session is null.
     */
    @Override
    protected final void attachEntity(OfflineOrder entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is the cursor column where this entity's columns begin, 0 for a plain select of the
     * table; with offset 3, _id is column 3 and carDesc column 29.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL _id as a null key instead of reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OfflineOrder readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally in column order, so the list must follow the
        // OfflineOrder constructor's parameter order. Nullable columns go through isNull so NULL
        // becomes null, while commonId, orderId and the int fields are read directly because their
        // columns are NOT NULL.
        OfflineOrder entity = new OfflineOrder(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // commonId
            cursor.getString(offset + 2), // orderId
            cursor.getInt(offset + 3), // orderStatus
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // vin
            cursor.getInt(offset + 5), // brandId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // brandName
            cursor.getInt(offset + 7), // seriesId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // seriesName
            cursor.getInt(offset + 9), // provId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // provName
            cursor.getInt(offset + 11), // cityId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cityName
            cursor.getInt(offset + 13), // colorId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // colorName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // mile
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // engineNo
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // plateNo
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // locationAddress
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // locationProvId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // locationCityId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // locationCityLgt
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // locationCityLat
            cursor.getInt(offset + 23), // checkComp
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // rating
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // accident
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // carDesc
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance with the row's values, the in-place
     * counterpart of the method above; the two must read the same offsets.
     */
    @Override
    public void readEntity(Cursor cursor, OfflineOrder entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCommonId(cursor.getString(offset + 1));
        entity.setOrderId(cursor.getString(offset + 2));
        entity.setOrderStatus(cursor.getInt(offset + 3));
        entity.setVin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBrandId(cursor.getInt(offset + 5));
        entity.setBrandName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSeriesId(cursor.getInt(offset + 7));
        entity.setSeriesName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setProvId(cursor.getInt(offset + 9));
        entity.setProvName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCityId(cursor.getInt(offset + 11));
        entity.setCityName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setColorId(cursor.getInt(offset + 13));
        entity.setColorName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMile(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEngineNo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPlateNo(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLocationAddress(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setLocationProvId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLocationCityId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLocationCityLgt(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLocationCityLat(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCheckComp(cursor.getInt(offset + 23));
        entity.setRating(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAccident(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCarDesc(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /**
     * Called after an insert with SQLite's row id, which for an INTEGER PRIMARY KEY column is the
     * _id itself; inserting an entity with a null id into a table whose largest id ever used is 4
     * stores 5 in the entity and returns 5.
     */
    @Override
    protected final Long updateKeyAfterInsert(OfflineOrder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OfflineOrder entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OfflineOrder entity) {
        // Unlike getKey, this has no null check, so entity must not be null; a null id means the
        // entity has not been inserted or given a key.
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base DAO that OfflineOrder instances can have their key and fields
     * written back, which updateKeyAfterInsert and the in-place readEntity do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
