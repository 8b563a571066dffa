package info.quanovan.superdownload.util;

import android.content.Context;

import info.quanovan.superdownload.db.DaoMaster;
import info.quanovan.superdownload.db.DaoSession;
import info.quanovan.superdownload.db.MigrationOpenHelper;

/**
 * Holds the application context and the one DaoSession of the app. init runs first in
 * SdApplication, postInit opens the database.
 */
public class AppContextHolder {

    private static Context context;
    private static DaoSession daoSession;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void postInit(Context ctx) {
        MigrationOpenHelper helper = new MigrationOpenHelper(ctx, "super_download.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static Context getContext() {
        return context;
    }

    public static DaoSession getInstance() {
        return daoSession;
    }

    /**
     * Caller context handed to Fresco's image requests.
     */
    public static Object getCallerContext() {
        return context;
    }
}
