/*
 * Stores VideoInfo play records in PLAY_HISTORY through greenDAO, keyed by the video url instead
 * of a generated number. bindValues fills an insert or update statement, readEntity builds a
 * VideoInfo either through its six-argument constructor or by setters on an existing object, and
 * the key methods all read the url. The schema, the Properties ordinals, the bind indexes and the
 * cursor offsets share the order url, name, webSource, duration, total, updateTime.
 */
package info.quanovan.superdownload.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import info.quanovan.superdownload.bean.VideoInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PLAY_HISTORY" (entity VideoInfo, keyed by its url).
 */
public class PlayHistoryDao extends AbstractDao<VideoInfo, String> {

    public static final String TABLENAME = "PLAY_HISTORY";

    /**
     * Properties of entity VideoInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make url both the first column and the DAO key,
         * matching the String key type of the class.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property WebSource = new Property(2, String.class, "webSource", false, "WEB_SOURCE");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
        public final static Property Total = new Property(4, long.class, "total", false, "TOTAL");
        public final static Property UpdateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public PlayHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL is TEXT PRIMARY KEY NOT NULL, so a plain insert of a second record with the same url
        // fails unless insert-or-replace is used, and a record with a null url cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"NAME\" TEXT," + // 1: name
                "\"WEB_SOURCE\" TEXT," + // 2: webSource
                "\"DURATION\" INTEGER NOT NULL ," + // 3: duration
                "\"TOTAL\" INTEGER NOT NULL ," + // 4: total
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 5: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoInfo entity) {
        // Clears old bindings so a null name or webSource reaches the database as NULL instead of
        // the previous record's text.
        stmt.clearBindings();

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String webSource = entity.getWebSource();
        if (webSource != null) {
            stmt.bindString(3, webSource);
        }
        // These three fields are primitives and always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getDuration());
        stmt.bindLong(5, entity.getTotal());
        stmt.bindLong(6, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public VideoInfo readEntity(Cursor cursor, int offset) {
        // The arguments must stay in column order; swapping two of the long arguments would still
        // compile but would load, say, total into duration.
        VideoInfo entity = new VideoInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // webSource
                cursor.getLong(offset + 3), // duration
                cursor.getLong(offset + 4), // total
                cursor.getLong(offset + 5) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoInfo entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDuration(cursor.getLong(offset + 3));
        entity.setTotal(cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(VideoInfo entity, long rowId) {
        // rowId is ignored because the key is the url the caller already set, so the entity is
        // left unchanged.
        return entity.getUrl();
    }

    @Override
    public String getKey(VideoInfo entity) {
        if (entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoInfo entity) {
        // An entity without a url counts as having no key.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
