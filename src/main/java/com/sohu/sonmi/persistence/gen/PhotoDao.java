/*
 * Maps Photo objects to rows of the PHOTO table for greenDAO's AbstractDao, which runs inserts,
 * updates and loads through the hooks below. Writes go through bindValues, which fills the
 * statement's parameters in column order; after an insert, updateKeyAfterInsert copies the new row
 * id back into the entity. Reads go through readKey and the two readEntity methods, which take
 * cursor columns from a given offset in Properties order. Three lazily built queries list the
 * photos of one time section, location section or album, and PhotoTimeSection and
 * PhotoLocationSection call two of them from their to-many getters.
 */
package com.sohu.sonmi.persistence.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, Long> {

    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must equal the column's position in createTable, because readEntity reads
         * column offset plus ordinal and bindValues binds at ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Multi_frames = new Property(1, Boolean.class, "multi_frames", false, "MULTI_FRAMES");
        public final static Property Taken_at = new Property(2, Long.class, "taken_at", false, "TAKEN_AT");
        public final static Property Upload_at = new Property(3, Long.class, "upload_at", false, "UPLOAD_AT");
        public final static Property Upload_at_desc = new Property(4, String.class, "upload_at_desc", false, "UPLOAD_AT_DESC");
        public final static Property Originated_at = new Property(5, Double.class, "originated_at", false, "ORIGINATED_AT");
        public final static Property Width = new Property(6, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(7, Integer.class, "height", false, "HEIGHT");
        public final static Property Photo_url = new Property(8, String.class, "photo_url", false, "PHOTO_URL");
        public final static Property Latitude = new Property(9, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(10, Double.class, "longitude", false, "LONGITUDE");
        /**
         * The three parent ids use primitive long to match the NOT NULL columns, so bindValues
         * always binds them and readEntity reads them with no null check.
         */
        public final static Property Phototimesection_id = new Property(11, long.class, "phototimesection_id", false, "PHOTOTIMESECTION_ID");
        public final static Property Photolocationsection_id = new Property(12, long.class, "photolocationsection_id", false, "PHOTOLOCATIONSECTION_ID");
        public final static Property Photoalbum_id = new Property(13, long.class, "photoalbum_id", false, "PHOTOALBUM_ID");
    };

    /**
     * Session handed to each attached Photo; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * Each is built on first use by its _query method and then reused, and the build runs under
     * this DAO's lock.
     */
    private Query<Photo> photoTimeSection_PhototimesectionToPhotosQuery;
    private Query<Photo> photoLocationSection_PhotolocationsectionToPhotosQuery;
    private Query<Photo> photoAlbum_PhotoalbumToPhotosQuery;

    public PhotoDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS 'PHOTO' (...), so a
        // database that already has the table is left as it is instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the ordinal order of Properties. _id is INTEGER PRIMARY KEY without
        // AUTOINCREMENT, so SQLite fills a null id with a new rowid and may reuse the rowid of a
        // deleted row, unlike the two section tables.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MULTI_FRAMES' INTEGER," + // 1: multi_frames
                "'TAKEN_AT' INTEGER," + // 2: taken_at
                "'UPLOAD_AT' INTEGER," + // 3: upload_at
                "'UPLOAD_AT_DESC' TEXT," + // 4: upload_at_desc
                "'ORIGINATED_AT' REAL," + // 5: originated_at
                "'WIDTH' INTEGER," + // 6: width
                "'HEIGHT' INTEGER," + // 7: height
                "'PHOTO_URL' TEXT," + // 8: photo_url
                "'LATITUDE' REAL," + // 9: latitude
                "'LONGITUDE' REAL," + // 10: longitude
                "'PHOTOTIMESECTION_ID' INTEGER NOT NULL ," + // 11: phototimesection_id
                "'PHOTOLOCATIONSECTION_ID' INTEGER NOT NULL ," + // 12: photolocationsection_id
                "'PHOTOALBUM_ID' INTEGER NOT NULL );"); // 13: photoalbum_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS so that dropping a missing table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Photo entity) {
        // Clearing first means any parameter skipped below for a null field is bound as NULL
        // rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters start at 1, so each field binds at its ordinal plus one; id,
            // ordinal 0, binds at 1. A null id stays unbound, so the insert stores NULL and SQLite
            // assigns the rowid.
            stmt.bindLong(1, id);
        }
 
        Boolean multi_frames = entity.getMulti_frames();
        if (multi_frames != null) {
            // Stored as an integer: true binds 1 and false binds 0, and readEntity turns it back
            // with getShort != 0.
            stmt.bindLong(2, multi_frames ? 1l: 0l);
        }
 
        Long taken_at = entity.getTaken_at();
        if (taken_at != null) {
            stmt.bindLong(3, taken_at);
        }
 
        Long upload_at = entity.getUpload_at();
        if (upload_at != null) {
            stmt.bindLong(4, upload_at);
        }
 
        String upload_at_desc = entity.getUpload_at_desc();
        if (upload_at_desc != null) {
            stmt.bindString(5, upload_at_desc);
        }
 
        Double originated_at = entity.getOriginated_at();
        if (originated_at != null) {
            stmt.bindDouble(6, originated_at);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(7, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(8, height);
        }
 
        String photo_url = entity.getPhoto_url();
        if (photo_url != null) {
            stmt.bindString(9, photo_url);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(10, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(11, longitude);
        }
        // Properties declares these three as long and their columns NOT NULL, so they are bound
        // unconditionally at parameters 12, 13 and 14 (ordinals 11 to 13, plus one).
        stmt.bindLong(12, entity.getPhototimesection_id());
        stmt.bindLong(13, entity.getPhotolocationsection_id());
        stmt.bindLong(14, entity.getPhotoalbum_id());
    }

    @Override
    protected void attachEntity(Photo entity) {
        // Runs the base attach step, then hands the Photo this DAO's session, which is null if the
        // DAO was built without one.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the given offset; NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so with offset 0 photo_url comes from column 8,
        // and with offset 14 it comes from column 22. Each nullable column is checked with isNull
        // first, so NULL becomes a null field rather than 0 or false.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // multi_frames
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // taken_at
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // upload_at
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // upload_at_desc
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // originated_at
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // width
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // height
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photo_url
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // longitude
            cursor.getLong(offset + 11), // phototimesection_id
            cursor.getLong(offset + 12), // photolocationsection_id
            cursor.getLong(offset + 13) // photoalbum_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refills an existing Photo using the same column mapping as the readEntity above; the two
        // must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMulti_frames(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setTaken_at(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUpload_at(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUpload_at_desc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOriginated_at(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setWidth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPhoto_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLatitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setLongitude(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setPhototimesection_id(cursor.getLong(offset + 11));
        entity.setPhotolocationsection_id(cursor.getLong(offset + 12));
        entity.setPhotoalbum_id(cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Photo entity, long rowId) {
        // Receives the row id SQLite returned for the insert. Writing it into the entity lets
        // getKey find the row later, and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // A null entity, or one inserted without an id yet, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells AbstractDao that Photo rows may be updated in place.
        return true;
    }
    
    /** Internal query to resolve the "phototimesectionToPhotos" to-many relationship of PhotoTimeSection. */
    public List<Photo> _queryPhotoTimeSection_PhototimesectionToPhotos(long phototimesection_id) {
        // The check and the build sit under this DAO's lock, so concurrent first calls create only
        // one query.
        synchronized (this) {
            if (photoTimeSection_PhototimesectionToPhotosQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                // eq(null) only sets a placeholder. Each call replaces it through setParameter(0,
                // ...), and parameter 0 is this first and only where condition.
                queryBuilder.where(Properties.Phototimesection_id.eq(null));
                photoTimeSection_PhototimesectionToPhotosQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the query, so setting the parameter
        // here does not race with callers on other threads.
        Query<Photo> query = photoTimeSection_PhototimesectionToPhotosQuery.forCurrentThread();
        // For example, phototimesection_id 5 lists every Photo whose PHOTOTIMESECTION_ID is 5;
        // when no row matches, the list is empty.
        query.setParameter(0, phototimesection_id);
        return query.list();
    }

    /** Internal query to resolve the "photolocationsectionToPhotos" to-many relationship of PhotoLocationSection. */
    public List<Photo> _queryPhotoLocationSection_PhotolocationsectionToPhotos(long photolocationsection_id) {
        // Same lazy, per-thread pattern filtered on PHOTOLOCATIONSECTION_ID;
        // PhotoLocationSection.getPhotolocationsectionToPhotos calls it with the section's own id.
        synchronized (this) {
            if (photoLocationSection_PhotolocationsectionToPhotosQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Photolocationsection_id.eq(null));
                photoLocationSection_PhotolocationsectionToPhotosQuery = queryBuilder.build();
            }
        }
        Query<Photo> query = photoLocationSection_PhotolocationsectionToPhotosQuery.forCurrentThread();
        query.setParameter(0, photolocationsection_id);
        return query.list();
    }

    /** Internal query to resolve the "photoalbumToPhotos" to-many relationship of PhotoAlbum. */
    public List<Photo> _queryPhotoAlbum_PhotoalbumToPhotos(long photoalbum_id) {
        // Same pattern filtered on PHOTOALBUM_ID; it lists the photos of one album.
        synchronized (this) {
            if (photoAlbum_PhotoalbumToPhotosQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Photoalbum_id.eq(null));
                photoAlbum_PhotoalbumToPhotosQuery = queryBuilder.build();
            }
        }
        Query<Photo> query = photoAlbum_PhotoalbumToPhotosQuery.forCurrentThread();
        query.setParameter(0, photoalbum_id);
        return query.list();
    }

}
