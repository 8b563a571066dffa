/*
 * Sets up the greenDAO schema for four entity tables, at schema version 1. The static
 * createAllTables and dropAllTables make the same four DAO calls in the same order.
 * CreateTablesOpenHelper calls createAllTables when the database file is first created. A
 * DaoMaster instance registers the four DAO classes with its base class, which builds the shared
 * daoConfigMap. Each newSession call passes that map, the database and an identity scope to a
 * fresh DaoSession.
 */
package info.quanovan.superdownload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /** Calls {@link #createAllTables(Database, boolean)} on create. */
    public static abstract class CreateTablesOpenHelper extends DatabaseOpenHelper {
        public CreateTablesOpenHelper(Context context, String name) {
            // The helper compares this version with the one stored in the file, and a higher value
            // here is what makes subclasses receive onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a new database, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        VideoCacheInfoDao.createTable(db, ifNotExists);
        BrowseHistoryDao.createTable(db, ifNotExists);
        BrowseTagDao.createTable(db, ifNotExists);
        PlayHistoryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        VideoCacheInfoDao.dropTable(db, ifExists);
        BrowseHistoryDao.dropTable(db, ifExists);
        BrowseTagDao.dropTable(db, ifExists);
        PlayHistoryDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each class registered here gets an entry in daoConfigMap. DaoSession looks up exactly
        // these four classes, so a DAO left out here would make its get return null there.
        registerDaoClass(VideoCacheInfoDao.class);
        registerDaoClass(BrowseHistoryDao.class);
        registerDaoClass(BrowseTagDao.class);
        registerDaoClass(PlayHistoryDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope makes each session cache the entities it loads, so reading the same key
        // twice in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
