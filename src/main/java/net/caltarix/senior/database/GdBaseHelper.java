/*
 * Holds the greenDAO database, master and session that subclasses open, and exposes only the
 * session through getDaoSession.
 */
package net.caltarix.senior.database;

import net.caltarix.senior.DaoMaster;
import net.caltarix.senior.DaoSession;

import org.greenrobot.greendao.database.Database;

/**
 * 具有gd数据库功能的基类
 */
public class GdBaseHelper {
    protected Database database;
    protected DaoMaster daoMaster;
    protected DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
