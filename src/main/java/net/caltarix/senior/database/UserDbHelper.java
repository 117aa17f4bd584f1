/*
 * Opens the user.db greenDAO database and hands out its session through the base class.
 * getInstance keeps the helper behind a weak reference under a lock, so once the previous helper
 * has been garbage-collected, the next call builds a new helper and a new connection.
 */
package net.caltarix.senior.database;

import android.content.Context;

import java.lang.ref.WeakReference;

import net.caltarix.senior.DaoMaster;
import net.caltarix.senior.VideoPlayRecordDao;

import org.greenrobot.greendao.database.Database;

/**
 * 用户信息数据库操作辅助类
 */

public class UserDbHelper extends GdBaseHelper {
    private static final Object LOCK = new Object();
    private static WeakReference<UserDbHelper> instance;

    public static UserDbHelper getInstance(Context context) {
        synchronized (LOCK){
            // instance.get() returns null after collection, which sends control into the rebuild
            // branch.
            UserDbHelper dbHelper = instance == null ? null : instance.get();
            if (dbHelper == null){
                dbHelper = new UserDbHelper(context);
                instance = new WeakReference<>(dbHelper);
            }
            return dbHelper;
        }
    }

    private UserDbHelper(Context context) {
        // getWritableDb opens or creates the file, running the create or upgrade callbacks first,
        // before the DaoMaster is built on it.
        this.database = new GdOpenHelper(context,"user.db").getWritableDb();
        this.daoMaster = new DaoMaster(database);
        this.daoSession = daoMaster.newSession();
    }

    public static class GdOpenHelper extends DaoMaster.OpenHelper {
        public GdOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database sqLiteDatabase, int oldVersion, int newVersion) {
            // Any upgrade from a schema version below 110 creates the video play record table, and
            // the true flag skips creation if it already exists; versions 110 and above get no
            // migration here.
            if (oldVersion <110){
                VideoPlayRecordDao.createTable(sqLiteDatabase, true);
            }
        }
    }
}
