/*
 * Temporary copies are made before anything is dropped, and a DAO whose table does not exist yet
 * gets no copy and so nothing to restore. Columns are matched by exact name, so a renamed column
 * counts as removed and added. dropTables and createTables are expected to cover every table
 * listed.
 */
package info.quanovan.superdownload.util;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rows of the given DAOs' tables across a schema change: each table is copied into a
 * temporary table, the schema is dropped and created again through the callbacks, and the columns
 * that the old and the new table share are copied back.
 */
public class SchemaMigrator {

    public interface MigrationCallbacks {
        void createTables(Database db, boolean ifNotExists);

        void dropTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, MigrationCallbacks callbacks, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig reads the table name from the DAO class.
            String table = new DaoConfig(db, daoClass).tablename;
            if (tableExists(db, table)) {
                // Removes any earlier table with the temp name, so the CREATE below cannot fail on
                // it.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "_TEMP\"");
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + "_TEMP\" AS SELECT * FROM \"" + table + "\"");
                tables.add(table);
            }
        }
        callbacks.dropTables(db, true);
        // ifNotExists is false because dropTables has just removed the tables.
        callbacks.createTables(db, false);
        for (String table : tables) {
            List<String> columns = columns(db, table);
            // Keeps only the shared names. With old columns A,B,C and new A,B,D, only A and B are
            // copied, C's values are lost and D gets its default.
            columns.retainAll(columns(db, table + "_TEMP"));
            // With no shared column, no rows come back, but the temp table is still dropped.
            if (!columns.isEmpty()) {
                String names = "\"" + TextUtils.join("\",\"", columns) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + names + " FROM \"" + table + "_TEMP\"");
            }
            db.execSQL("DROP TABLE \"" + table + "_TEMP\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    private static List<String> columns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (cursor.moveToNext()) {
                // table_info returns one row per column, and its "name" field is the column name.
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return columns;
    }
}
