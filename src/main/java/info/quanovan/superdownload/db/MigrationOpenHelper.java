/*
 * Opens the app database and lets the parent helper create the tables for a new file. When the
 * stored schema version is lower than DaoMaster.SCHEMA_VERSION, it hands all four DAO tables to
 * SchemaMigrator. It supplies callbacks that create and drop tables through DaoMaster.
 */
package info.quanovan.superdownload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import info.quanovan.superdownload.util.SchemaMigrator;

import org.greenrobot.greendao.database.Database;

public class MigrationOpenHelper extends DaoMaster.CreateTablesOpenHelper{

    public MigrationOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The parent's onUpgrade does nothing; the migrator keeps the rows of every DAO's table.
        super.onUpgrade(db, oldVersion, newVersion);
        // The migrator runs only for a real increase, for example a file stored at version 1
        // opened with SCHEMA_VERSION 2.
        if (oldVersion < newVersion) {
            // The class list passed last names the tables the migrator handles, so a new DAO must
            // be added here as well as in DaoMaster.
            SchemaMigrator.migrate(db, new SchemaMigrator.MigrationCallbacks() {
                @Override
                public void createTables(Database db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }

                @Override
                public void dropTables(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);
                }
            }, BrowseHistoryDao.class, BrowseTagDao.class, VideoCacheInfoDao.class, PlayHistoryDao.class);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades go straight to the parent handler and no migration runs.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
