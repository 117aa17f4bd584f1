/*
 * Key-value store on the user database. String and integer values live in two greenDAO tables
 * keyed by a Long and are read, written and deleted through the session from UserDbHelper. Every
 * method is static synchronized, so calls lock on the AppData class and run one at a time within
 * the process. A missing key reads as an empty string or 0.
 */
package net.caltarix.senior.main;

import android.content.Context;

import net.caltarix.senior.KeyIntegerValueDao;
import net.caltarix.senior.KeyStringValueDao;
import net.caltarix.senior.database.UserDbHelper;
import net.caltarix.senior.database.model.KeyIntegerValue;
import net.caltarix.senior.database.model.KeyStringValue;

/**
 * 存放appData
 */

public class AppData {

    public static final synchronized String getStringValue(Context context, Long key) {
        // unique() gives null when no row matches and throws if more than one does.
        KeyStringValue keyValue = UserDbHelper.getInstance(context).getDaoSession()
                .getKeyStringValueDao().queryBuilder().where(KeyStringValueDao.Properties.key.eq(key)).unique();

        // A missing key and a stored empty string read the same here.
        String value = "";
        if (keyValue != null)
            value = keyValue.value;
        return value;
    }

    public static final synchronized boolean putStringValue(Context context, Long key, String value) {
        // insertOrReplace overwrites a row with the same key; true means the returned row id is
        // positive.
        return UserDbHelper.getInstance(context)
                .getDaoSession().getKeyStringValueDao().insertOrReplace(new KeyStringValue(key, value)) > 0;
    }

    public static final synchronized void removeStringValue(Context context, Long key) {
        // Deletes by query and leaves any entities already loaded in the session attached.
        UserDbHelper.getInstance(context).getDaoSession().getKeyStringValueDao().queryBuilder().where(
                KeyStringValueDao.Properties.key.eq(key)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static final synchronized Integer getIntegerValue(Context context, Long key) {
        KeyIntegerValue keyValue = UserDbHelper.getInstance(context).getDaoSession()
                .getKeyIntegerValueDao().queryBuilder().where(KeyIntegerValueDao.Properties.key.eq(key)).unique();

        // A missing key gives 0, and the int is boxed on return, so the result is never null.
        int value = 0;
        if (keyValue != null)
            value = keyValue.value;
        return value;
    }

    public static final synchronized boolean putIntegerValue(Context context, Long key, Integer value) {
        return UserDbHelper.getInstance(context)
                .getDaoSession().getKeyIntegerValueDao().insertOrReplace(new KeyIntegerValue(key, value)) > 0;
    }

    public static final synchronized void removeIntegerValue(Context context, Long key) {
        UserDbHelper.getInstance(context).getDaoSession().getKeyIntegerValueDao().queryBuilder().where(
                KeyIntegerValueDao.Properties.key.eq(key)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
