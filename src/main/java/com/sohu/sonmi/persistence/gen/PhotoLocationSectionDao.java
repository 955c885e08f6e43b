/*
 * Maps PhotoLocationSection objects to rows of the PHOTO_LOCATION_SECTION table for greenDAO's
 * AbstractDao, using the same hooks as PhotoDao. bindValues writes the six fields in column order,
 * updateKeyAfterInsert stores the new id back, and readKey and readEntity rebuild sections from
 * cursor columns starting at an offset. attachEntity gives each section the session that its
 * getPhotolocationsectionToPhotos needs to ask PhotoDao for the section's photos.
 */
package com.sohu.sonmi.persistence.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PHOTO_LOCATION_SECTION".
*/
public class PhotoLocationSectionDao extends AbstractDao<PhotoLocationSection, Long> {

    public static final String TABLENAME = "PHOTO_LOCATION_SECTION";

    /**
     * Properties of entity PhotoLocationSection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the column order in createTable and the offsets used in
         * readEntity. start_time and end_time are plain strings, stored as TEXT.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Location = new Property(1, String.class, "location", false, "LOCATION");
        public final static Property Province = new Property(2, String.class, "province", false, "PROVINCE");
        public final static Property Start_time = new Property(3, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(4, String.class, "end_time", false, "END_TIME");
        public final static Property Cover_url = new Property(5, String.class, "cover_url", false, "COVER_URL");
    };

    /**
     * Handed to attached sections. With the one-argument constructor it stays null, and a
     * section's getPhotolocationsectionToPhotos then throws DaoException because it is detached.
     */
    private DaoSession daoSession;


    public PhotoLocationSectionDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoLocationSectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted section, so a photo still
        // holding an old PHOTOLOCATIONSECTION_ID never matches a newer section.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO_LOCATION_SECTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LOCATION' TEXT," + // 1: location
                "'PROVINCE' TEXT," + // 2: province
                "'START_TIME' TEXT," + // 3: start_time
                "'END_TIME' TEXT," + // 4: end_time
                "'COVER_URL' TEXT);"); // 5: cover_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO_LOCATION_SECTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PhotoLocationSection entity) {
        // Clears the previous bindings so that null fields skipped below go in as NULL. Every
        // field here is nullable, id included, and binds at ordinal plus one; cover_url, ordinal
        // 5, binds at 6.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(2, location);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(3, province);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(4, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(5, end_time);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(6, cover_url);
        }
    }

    @Override
    protected void attachEntity(PhotoLocationSection entity) {
        super.attachEntity(entity);
        // Without this session, the section's to-many getter cannot load its photos.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PhotoLocationSection readEntity(Cursor cursor, int offset) {
        // With offset 0, location comes from column 1 and cover_url from column 5. Each column is
        // checked with isNull, so NULL stays null.
        PhotoLocationSection entity = new PhotoLocationSection( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // location
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // province
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // start_time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // end_time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // cover_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PhotoLocationSection entity, int offset) {
        // Refills an existing section and must keep the same column order as the readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocation(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvince(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStart_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnd_time(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PhotoLocationSection entity, long rowId) {
        // Writes the id SQLite assigned on insert into the section, so getKey and the section's
        // photo lookup use the real key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PhotoLocationSection entity) {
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
