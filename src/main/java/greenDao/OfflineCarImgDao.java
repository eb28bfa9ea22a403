package greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralrevel.price.data.db.OfflineCarImg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "OFFLINE_CAR_IMG": one column per field of OfflineCarImg, in the order of its constructor. */
public class OfflineCarImgDao extends AbstractDao<OfflineCarImg, Long> {

    public static final String TABLENAME = "OFFLINE_CAR_IMG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OrderId = new Property(1, String.class, "orderId", false, "ORDER_ID");
        public final static Property CommonId = new Property(2, String.class, "commonId", false, "COMMON_ID");
        public final static Property ImgLocal = new Property(3, String.class, "imgLocal", false, "IMG_LOCAL");
        public final static Property ImgRemote = new Property(4, String.class, "imgRemote", false, "IMG_REMOTE");
        public final static Property ImgStatus = new Property(5, int.class, "imgStatus", false, "IMG_STATUS");
    }

    public OfflineCarImgDao(DaoConfig config) {
        super(config);
    }

    public OfflineCarImgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_CAR_IMG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"ORDER_ID\" TEXT," +
                "\"COMMON_ID\" TEXT," +
                "\"IMG_LOCAL\" TEXT," +
                "\"IMG_REMOTE\" TEXT," +
                "\"IMG_STATUS\" INTEGER NOT NULL);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_CAR_IMG\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflineCarImg entity) {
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
        String imgLocal = entity.getImgLocal();
        if (imgLocal != null) {
            stmt.bindString(4, imgLocal);
        }
        String imgRemote = entity.getImgRemote();
        if (imgRemote != null) {
            stmt.bindString(5, imgRemote);
        }
        stmt.bindLong(6, entity.getImgStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflineCarImg entity) {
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
        String imgLocal = entity.getImgLocal();
        if (imgLocal != null) {
            stmt.bindString(4, imgLocal);
        }
        String imgRemote = entity.getImgRemote();
        if (imgRemote != null) {
            stmt.bindString(5, imgRemote);
        }
        stmt.bindLong(6, entity.getImgStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public OfflineCarImg readEntity(Cursor cursor, int offset) {
        return new OfflineCarImg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.getInt(offset + 5)
        );
    }

    @Override
    public void readEntity(Cursor cursor, OfflineCarImg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommonId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgLocal(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImgRemote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgStatus(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(OfflineCarImg entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OfflineCarImg entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(OfflineCarImg entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
