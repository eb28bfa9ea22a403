package greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralrevel.price.data.db.OfflineCheckItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "OFFLINE_CHECK_ITEM": one column per field of OfflineCheckItem, in the order of its constructor. */
public class OfflineCheckItemDao extends AbstractDao<OfflineCheckItem, Long> {

    public static final String TABLENAME = "OFFLINE_CHECK_ITEM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderId = new Property(1, String.class, "orderId", false, "ORDER_ID");
        public final static Property CommonId = new Property(2, String.class, "commonId", false, "COMMON_ID");
        public final static Property Lv1Id = new Property(3, String.class, "lv1Id", false, "LV1_ID");
        public final static Property Lv1Name = new Property(4, String.class, "lv1Name", false, "LV1_NAME");
        public final static Property Lv2Id = new Property(5, String.class, "lv2Id", false, "LV2_ID");
        public final static Property Lv2Name = new Property(6, String.class, "lv2Name", false, "LV2_NAME");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Lv2Values = new Property(8, String.class, "lv2Values", false, "LV2_VALUES");
        public final static Property ImgLocal = new Property(9, String.class, "imgLocal", false, "IMG_LOCAL");
        public final static Property ImgRemote = new Property(10, String.class, "imgRemote", false, "IMG_REMOTE");
        public final static Property ImgStatus = new Property(11, int.class, "imgStatus", false, "IMG_STATUS");
        public final static Property AccidentDesc = new Property(12, String.class, "accidentDesc", false, "ACCIDENT_DESC");
    }

    public OfflineCheckItemDao(DaoConfig config) {
        super(config);
    }

    public OfflineCheckItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_CHECK_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"ORDER_ID\" TEXT," +
                "\"COMMON_ID\" TEXT," +
                "\"LV1_ID\" TEXT," +
                "\"LV1_NAME\" TEXT," +
                "\"LV2_ID\" TEXT," +
                "\"LV2_NAME\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"LV2_VALUES\" TEXT," +
                "\"IMG_LOCAL\" TEXT," +
                "\"IMG_REMOTE\" TEXT," +
                "\"IMG_STATUS\" INTEGER NOT NULL," +
                "\"ACCIDENT_DESC\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_CHECK_ITEM\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflineCheckItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(2, orderId);
        }
        String commonId = entity.getCommonId();
        if (commonId != null) {
            stmt.bindString(3, commonId);
        }
        String lv1Id = entity.getLv1Id();
        if (lv1Id != null) {
            stmt.bindString(4, lv1Id);
        }
        String lv1Name = entity.getLv1Name();
        if (lv1Name != null) {
            stmt.bindString(5, lv1Name);
        }
        String lv2Id = entity.getLv2Id();
        if (lv2Id != null) {
            stmt.bindString(6, lv2Id);
        }
        String lv2Name = entity.getLv2Name();
        if (lv2Name != null) {
            stmt.bindString(7, lv2Name);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        String lv2Values = entity.getLv2Values();
        if (lv2Values != null) {
            stmt.bindString(9, lv2Values);
        }
        String imgLocal = entity.getImgLocal();
        if (imgLocal != null) {
            stmt.bindString(10, imgLocal);
        }
        String imgRemote = entity.getImgRemote();
        if (imgRemote != null) {
            stmt.bindString(11, imgRemote);
        }
        stmt.bindLong(12, entity.getImgStatus());
        String accidentDesc = entity.getAccidentDesc();
        if (accidentDesc != null) {
            stmt.bindString(13, accidentDesc);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflineCheckItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(2, orderId);
        }
        String commonId = entity.getCommonId();
        if (commonId != null) {
            stmt.bindString(3, commonId);
        }
        String lv1Id = entity.getLv1Id();
        if (lv1Id != null) {
            stmt.bindString(4, lv1Id);
        }
        String lv1Name = entity.getLv1Name();
        if (lv1Name != null) {
            stmt.bindString(5, lv1Name);
        }
        String lv2Id = entity.getLv2Id();
        if (lv2Id != null) {
            stmt.bindString(6, lv2Id);
        }
        String lv2Name = entity.getLv2Name();
        if (lv2Name != null) {
            stmt.bindString(7, lv2Name);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
        String lv2Values = entity.getLv2Values();
        if (lv2Values != null) {
            stmt.bindString(9, lv2Values);
        }
        String imgLocal = entity.getImgLocal();
        if (imgLocal != null) {
            stmt.bindString(10, imgLocal);
        }
        String imgRemote = entity.getImgRemote();
        if (imgRemote != null) {
            stmt.bindString(11, imgRemote);
        }
        stmt.bindLong(12, entity.getImgStatus());
        String accidentDesc = entity.getAccidentDesc();
        if (accidentDesc != null) {
            stmt.bindString(13, accidentDesc);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OfflineCheckItem readEntity(Cursor cursor, int offset) {
        return new OfflineCheckItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.getInt(offset + 11),
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)
        );
    }

    @Override
    public void readEntity(Cursor cursor, OfflineCheckItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommonId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLv1Id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLv1Name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLv2Id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLv2Name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLv2Values(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImgLocal(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImgRemote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImgStatus(cursor.getInt(offset + 11));
        entity.setAccidentDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(OfflineCheckItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OfflineCheckItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(OfflineCheckItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
