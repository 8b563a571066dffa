/*
 * Lets greenDAO store BrowseTag objects in BROWSE_TAG: the bindValues overrides copy an entity
 * into an insert or update statement, the readEntity overrides rebuild one from a cursor, and the
 * key methods tie the entity to its auto-increment _id. The schema, the Properties ordinals, the
 * bind indexes and the cursor offsets keep the same order id, name, url, backgroundColor, so a new
 * field must take the next place in all four.
 */
package info.quanovan.superdownload.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import info.quanovan.superdownload.bean.BrowseTag;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BROWSE_TAG".
 */
public class BrowseTagDao extends AbstractDao<BrowseTag, Long> {

    public static final String TABLENAME = "BROWSE_TAG";

    /**
     * Properties of entity BrowseTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        /**
         * An Integer rather than int, so a tag without a colour keeps null in a nullable column.
         */
        public final static Property BackgroundColor = new Property(3, Integer.class, "backgroundColor", false, "BACKGROUND_COLOR");
    }

    public BrowseTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id accepts NULL, so a tag with only a name and url inserts without
        // error.
        db.execSQL("CREATE TABLE " + constraint + "\"BROWSE_TAG\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"URL\" TEXT," + // 2: url
                "\"BACKGROUND_COLOR\" INTEGER);"); // 3: backgroundColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BROWSE_TAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BrowseTag entity) {
        // Clearing all bindings first means any of the four fields left null below is written as
        // NULL rather than a value bound for a previous tag.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        Integer backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            // The Integer is unboxed and widened to long; an int such as 0xFF2196F3, which is
            // -14575885, is stored as that negative number and getInt returns the same int on
            // read.
            stmt.bindLong(4, backgroundColor);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BrowseTag entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BrowseTag readEntity(Cursor cursor, int offset) {
        BrowseTag entity = new BrowseTag();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BrowseTag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A NULL colour comes back as null, not 0, so a stored tag still tells no colour apart
        // from a colour value of 0.
        entity.setBackgroundColor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(BrowseTag entity, long rowId) {
        // Writes the new row id into the tag so it can be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BrowseTag entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BrowseTag entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
