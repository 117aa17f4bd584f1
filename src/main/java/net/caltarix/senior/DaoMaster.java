/*
 * Ties the three DAOs into one greenDAO schema at version 110. createAllTables issues each table's
 * CREATE statement, and the constructor registers each DAO class so sessions can later find its
 * config. OpenHelper builds every table in onCreate, which runs only when the database file is
 * new.
 */
package net.caltarix.senior;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 110): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and OpenHelper; raising it makes an existing database with the
     * older version count as needing an upgrade when it is opened.
     */
    public static final int SCHEMA_VERSION = 110;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes its CREATE statement fail.
        KeyIntegerValueDao.createTable(db, ifNotExists);
        KeyStringValueDao.createTable(db, ifNotExists);
        VideoPlayRecordDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(KeyIntegerValueDao.class);
        registerDaoClass(KeyStringValueDao.class);
        registerDaoClass(VideoPlayRecordDao.class);
    }

    /**
     * The default session uses the Session identity scope, so entities loaded through it are
     * cached per session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
