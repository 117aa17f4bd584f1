/*
 * Maps KeyIntegerValue entities to a two-column table whose KEY column is an INTEGER PRIMARY KEY.
 * bindValues writes key at position 1 and value at position 2, leaving null fields unbound.
 * readKey and both readEntity methods read those columns back from offset and offset plus 1. After
 * an insert, updateKeyAfterInsert copies the new row id into the entity, so an entity inserted
 * with a null key receives its id from SQLite.
 */
package net.caltarix.senior;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.caltarix.senior.database.model.KeyIntegerValue;

/**
 * DAO for table "KEY_INTEGER_VALUE".
 */
public class KeyIntegerValueDao extends AbstractDao<KeyIntegerValue, Long> {

    public static final String TABLENAME = "KEY_INTEGER_VALUE";

    /**
     * Properties of entity KeyIntegerValue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks KEY as the primary key; the ordinals must match the
         * column order used by bindValues and readEntity.
         */
        public final static Property key = new Property(0, Long.class, "key", true, "KEY");
        public final static Property value = new Property(1, Integer.class, "value", false, "VALUE");
    }

    public KeyIntegerValueDao(DaoConfig config) {
        super(config);
    }

    public KeyIntegerValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS "KEY_INTEGER_VALUE"
        // (...), which does nothing when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"KEY_INTEGER_VALUE\" (" + //
                "\"KEY\" INTEGER PRIMARY KEY ," + // 0: key
                "\"VALUE\" INTEGER);"); // 1: value
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyIntegerValue entity) {
        // Statements are reused, and null fields are never bound, so without this clear a null
        // field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long key = entity.key;
        if (key != null) {
            stmt.bindLong(1, key);
        }
        Integer value = entity.value;
        if (value != null) {
            // The Integer is widened to long for binding; the VALUE column is INTEGER.
            stmt.bindLong(2, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyIntegerValue entity) {
        stmt.clearBindings();
        Long key = entity.key;
        if (key != null) {
            stmt.bindLong(1, key);
        }
        Integer value = entity.value;
        if (value != null) {
            stmt.bindLong(2, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, which lets a query read the
        // entity from the middle of a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KeyIntegerValue readEntity(Cursor cursor, int offset) {
        return new KeyIntegerValue( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // value
        );
    }

    @Override
    public void readEntity(Cursor cursor, KeyIntegerValue entity, int offset) {
        // Overwrites the fields of an existing instance instead of creating one; a NULL column
        // sets the field to null.
        entity.key = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.value = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(KeyIntegerValue entity, long rowId) {
        // An INTEGER PRIMARY KEY column is SQLite's row id, so rowId is the key. For example,
        // inserting with a null key into an empty table sets key to 1.
        entity.key = rowId;
        return rowId;
    }

    @Override
    public Long getKey(KeyIntegerValue entity) {
        if (entity != null) {
            return entity.key;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyIntegerValue entity) {
        // Throws NullPointerException for a null entity, whereas getKey returns null.
        return entity.key != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
