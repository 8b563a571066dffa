/*
 * Persists the video-cache engine's VideoCacheInfo download tasks in VIDEO_CACHE_INFO, keyed by
 * url, so tasks and their progress outlive the process. greenDAO calls bindValues when a task is
 * inserted or updated and readEntity when tasks are loaded; both walk the same thirteen columns in
 * the order of the Properties ordinals and the CREATE TABLE text. The task's error is not one
 * column: it is split into ERROR_CODE and ERROR_MESSAGE on write and joined back into a
 * VideoCacheException on read. Fields of VideoCacheInfo outside these columns, such as the speed,
 * are not stored.
 */
package info.quanovan.superdownload.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jeffmony.videocache.common.VideoCacheException;
import com.jeffmony.videocache.model.VideoCacheInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_CACHE_INFO", keyed by url.
 */
public class VideoCacheInfoDao extends AbstractDao<VideoCacheInfo, String> {

    public static final String TABLENAME = "VIDEO_CACHE_INFO";

    /**
     * Properties of entity VideoCacheInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is one less than the bind index used in bindValues and equal to the cursor
         * offset in readEntity; for example ErrorCode is ordinal 11, bind index 12 and cursor
         * column offset + 11.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property TaskName = new Property(1, String.class, "taskName", false, "TASK_NAME");
        public final static Property TaskState = new Property(2, int.class, "taskState", false, "TASK_STATE");
        public final static Property CreateTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(4, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CachedSize = new Property(5, long.class, "cachedSize", false, "CACHED_SIZE");
        public final static Property TotalSize = new Property(6, long.class, "totalSize", false, "TOTAL_SIZE");
        /**
         * Percent is a float, kept in a REAL column through bindDouble and read back with
         * getFloat.
         */
        public final static Property Percent = new Property(7, float.class, "percent", false, "PERCENT");
        public final static Property VideoType = new Property(8, int.class, "videoType", false, "VIDEO_TYPE");
        public final static Property WebSource = new Property(9, String.class, "webSource", false, "WEB_SOURCE");
        public final static Property SavePath = new Property(10, String.class, "savePath", false, "SAVE_PATH");
        public final static Property ErrorCode = new Property(11, int.class, "errorCode", false, "ERROR_CODE");
        public final static Property ErrorMessage = new Property(12, String.class, "errorMessage", false, "ERROR_MESSAGE");
    }

    public VideoCacheInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only TASK_NAME, WEB_SOURCE, SAVE_PATH and ERROR_MESSAGE may be NULL; the other columns
        // are NOT NULL because their fields are primitives that are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_CACHE_INFO\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"TASK_NAME\" TEXT," + // 1: taskName
                "\"TASK_STATE\" INTEGER NOT NULL ," + // 2: taskState
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 4: updateTime
                "\"CACHED_SIZE\" INTEGER NOT NULL ," + // 5: cachedSize
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," + // 6: totalSize
                "\"PERCENT\" REAL NOT NULL ," + // 7: percent
                "\"VIDEO_TYPE\" INTEGER NOT NULL ," + // 8: videoType
                "\"WEB_SOURCE\" TEXT," + // 9: webSource
                "\"SAVE_PATH\" TEXT," + // 10: savePath
                "\"ERROR_CODE\" INTEGER NOT NULL ," + // 11: errorCode
                "\"ERROR_MESSAGE\" TEXT);"); // 12: errorMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_CACHE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoCacheInfo entity) {
        // Clearing first makes each string or error part skipped below go in as NULL, not as a
        // value left from the task bound before.
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        String taskName = entity.getTaskName();
        if (taskName != null) {
            stmt.bindString(2, taskName);
        }
        stmt.bindLong(3, entity.getTaskState());
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getUpdateTime());
        stmt.bindLong(6, entity.getCachedSize());
        stmt.bindLong(7, entity.getTotalSize());
        stmt.bindDouble(8, entity.getPercent());
        stmt.bindLong(9, entity.getVideoType());
        String webSource = entity.getWebSource();
        if (webSource != null) {
            stmt.bindString(10, webSource);
        }
        String savePath = entity.getSavePath();
        if (savePath != null) {
            stmt.bindString(11, savePath);
        }
        VideoCacheException error = entity.getError();
        // A missing error is written as code 0. A present error writes its own code, and its
        // message only when that is non-null; for example an exception with code 3 and a null
        // message gives 3 and NULL.
        stmt.bindLong(12, error == null ? 0 : error.getErrorCode());
        if (error != null && error.getMessage() != null) {
            stmt.bindString(13, error.getMessage());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoCacheInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public VideoCacheInfo readEntity(Cursor cursor, int offset) {
        VideoCacheInfo entity = new VideoCacheInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoCacheInfo entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTaskName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // taskState is kept as its raw int, so the numbers DownloadService assigns come back
        // unchanged.
        entity.setTaskState(cursor.getInt(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
        entity.setCachedSize(cursor.getLong(offset + 5));
        entity.setTotalSize(cursor.getLong(offset + 6));
        entity.setPercent(cursor.getFloat(offset + 7));
        entity.setVideoType(cursor.getInt(offset + 8));
        entity.setWebSource(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSavePath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        int errorCode = cursor.getInt(offset + 11);
        String errorMessage = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        // Code 0 with a NULL message means no error, so the task gets null; any other pair builds
        // a new exception, e.g. 3 and NULL give a VideoCacheException with code 3 and no message.
        // An error whose code is 0 and whose message is null therefore reads back as no error.
        entity.setError(errorCode == 0 && errorMessage == null ? null : new VideoCacheException(errorCode, errorMessage));
    }

    @Override
    protected final String updateKeyAfterInsert(VideoCacheInfo entity, long rowId) {
        // The key is the url the task already carries, so the SQLite rowId is ignored and nothing
        // in the task changes.
        return entity.getUrl();
    }

    @Override
    public String getKey(VideoCacheInfo entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoCacheInfo entity) {
        // A task with a null url reports no key.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
