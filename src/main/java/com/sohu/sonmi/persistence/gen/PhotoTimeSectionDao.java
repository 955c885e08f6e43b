/*
 * Maps PhotoTimeSection objects, each an id and a day string, to rows of the PHOTO_TIME_SECTION
 * table for greenDAO's AbstractDao, in the same way as the other DAOs here. Writes bind id and
 * day, reads take them from cursor columns at an offset, and attachEntity gives each section the
 * session that its getPhototimesectionToPhotos needs to query PhotoDao.
 */
package com.sohu.sonmi.persistence.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PHOTO_TIME_SECTION".
*/
public class PhotoTimeSectionDao extends AbstractDao<PhotoTimeSection, Long> {

    public static final String TABLENAME = "PHOTO_TIME_SECTION";

    /**
     * Properties of entity PhotoTimeSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is at ordinal 0 and Day at 1, so bindValues binds them at 1 and 2 and readEntity
         * reads offset and offset plus 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Day = new Property(1, String.class, "day", false, "DAY");
    };

    /**
     * Stays null when built with the one-argument constructor; attached sections then throw
     * DaoException from getPhototimesectionToPhotos.
     */
    private DaoSession daoSession;


    public PhotoTimeSectionDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoTimeSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps the ids of deleted days from being reused, so photo rows still
        // holding an old PHOTOTIMESECTION_ID never match a new day.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO_TIME_SECTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DAY' TEXT);"); // 1: day
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO_TIME_SECTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PhotoTimeSection entity) {
        // Clearing first lets a null id or day, which is left unbound, go in as NULL; for a null
        // id SQLite then assigns one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(2, day);
        }
    }

    @Override
    protected void attachEntity(PhotoTimeSection entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PhotoTimeSection readEntity(Cursor cursor, int offset) {
        // With offset 0 the id is column 0 and the day is column 1; NULL in either gives null.
        PhotoTimeSection entity = new PhotoTimeSection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // day
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PhotoTimeSection entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDay(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PhotoTimeSection entity, long rowId) {
        // Stores the assigned id so that the section's photo query runs with the real key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PhotoTimeSection entity) {
        // A null entity or an unsaved section gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
