/*
 * Maps VideoPlayRecord entities to a table keyed by a text RECORD_ID that the caller supplies.
 * bindValues writes recordId at position 1 and recordValue at position 2. readKey and both
 * readEntity methods read them back from offset and offset plus 1. Unlike the two integer-keyed
 * DAOs, no key is ever generated: updateKeyAfterInsert ignores SQLite's row id and keeps the
 * entity's own recordId.
 */
package net.caltarix.senior;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import net.caltarix.senior.database.model.VideoPlayRecord;

/**
 * DAO for table "VIDEO_PLAY_RECORD".
 */
public class VideoPlayRecordDao extends AbstractDao<VideoPlayRecord, String> {

    public static final String TABLENAME = "VIDEO_PLAY_RECORD";

    /**
     * Properties of entity VideoPlayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java field is named productIdProperty but maps the property "recordId" to RECORD_ID;
         * ordinal 0 with the true flag makes that column the primary key.
         */
        public final static Property productIdProperty = new Property(0, String.class, "recordId", true, "RECORD_ID");
        public final static Property recordValue = new Property(1, String.class, "recordValue", false, "RECORD_VALUE");
    }

    public VideoPlayRecordDao(DaoConfig config) {
        super(config);
    }

    public VideoPlayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RECORD_ID is NOT NULL, so an entity with a null recordId leaves position 1 unbound and
        // its insert fails that constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_PLAY_RECORD\" (" + //
                "\"RECORD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: recordId
                "\"RECORD_VALUE\" TEXT);"); // 1: recordValue
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoPlayRecord entity) {
        // Clearing keeps a reused statement from carrying the previous record's id or value into
        // this one.
        stmt.clearBindings();
        String recordId = entity.recordId;
        if (recordId != null) {
            stmt.bindString(1, recordId);
        }
        String recordValue = entity.recordValue;
        if (recordValue != null) {
            stmt.bindString(2, recordValue);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoPlayRecord entity) {
        stmt.clearBindings();
        String recordId = entity.recordId;
        if (recordId != null) {
            stmt.bindString(1, recordId);
        }
        String recordValue = entity.recordValue;
        if (recordValue != null) {
            stmt.bindString(2, recordValue);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from the first column of this entity's block; a NULL column yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public VideoPlayRecord readEntity(Cursor cursor, int offset) {
        return new VideoPlayRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // recordId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // recordValue
        );
    }

    @Override
    public void readEntity(Cursor cursor, VideoPlayRecord entity, int offset) {
        // Overwrites both fields of an existing instance; NULL columns set them to null.
        entity.recordId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.recordValue = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final String updateKeyAfterInsert(VideoPlayRecord entity, long rowId) {
        // A text primary key is not the row id, so the rowId argument is discarded and the
        // caller's recordId remains the key.
        return entity.recordId;
    }

    @Override
    public String getKey(VideoPlayRecord entity) {
        if (entity != null) {
            return entity.recordId;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoPlayRecord entity) {
        // Throws NullPointerException for a null entity, whereas getKey returns null.
        return entity.recordId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
