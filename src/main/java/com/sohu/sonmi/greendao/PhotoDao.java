/*
 * Maps Photo entities to the PHOTO SQLite table for greenDAO's AbstractDao, which calls these
 * overrides when inserting, loading and updating rows. Properties gives each column an ordinal, a
 * Java type, a field name and a column name. Those ordinals match the column order in
 * createTable(), the bind positions in bindValues() (ordinal plus one) and the cursor offsets in
 * both readEntity() methods. A column that is added or moved must change in all of these places
 * together. The key is the autoincrement _id column, which updateKeyAfterInsert() copies into the
 * entity after an insert.
 */
package com.sohu.sonmi.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PHOTO".
*/
public class PhotoDao extends AbstractDao<Photo, Long> {

    /**
     * Must match the quoted table name used in createTable() and dropTable().
     */
    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key, and only Id sets it to true; every property
         * uses a boxed type, so any column can hold null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Media_store_id = new Property(1, Long.class, "media_store_id", false, "MEDIA_STORE_ID");
        public final static Property Bucket_id = new Property(2, Long.class, "bucket_id", false, "BUCKET_ID");
        public final static Property Image_url = new Property(3, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property Md5 = new Property(5, String.class, "md5", false, "MD5");
        public final static Property Photo_id = new Property(6, String.class, "photo_id", false, "PHOTO_ID");
        public final static Property Ctime = new Property(7, Long.class, "ctime", false, "CTIME");
        public final static Property Orientation = new Property(8, Integer.class, "orientation", false, "ORIENTATION");
        public final static Property Uploaded_at = new Property(9, Long.class, "uploaded_at", false, "UPLOADED_AT");
        public final static Property Remote_folder_id = new Property(10, String.class, "remote_folder_id", false, "REMOTE_FOLDER_ID");
        public final static Property Retry_count = new Property(11, Integer.class, "retry_count", false, "RETRY_COUNT");
        public final static Property Upload_quality = new Property(12, Integer.class, "upload_quality", false, "UPLOAD_QUALITY");
        public final static Property Int1 = new Property(13, Integer.class, "int1", false, "INT1");
        public final static Property Long1 = new Property(14, Long.class, "long1", false, "LONG1");
        public final static Property String1 = new Property(15, String.class, "string1", false, "STRING1");
        public final static Property String2 = new Property(16, String.class, "string2", false, "STRING2");
    };


    public PhotoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao along with the config; the single-argument constructor
     * supplies only the config.
     */
    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, an existing table is left as it is; with false, SQLite reports an error when
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows; every other column
        // has no NOT NULL constraint, which fits the boxed types in Properties.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MEDIA_STORE_ID' INTEGER," + // 1: media_store_id
                "'BUCKET_ID' INTEGER," + // 2: bucket_id
                "'IMAGE_URL' TEXT," + // 3: image_url
                "'STATUS' INTEGER," + // 4: status
                "'MD5' TEXT," + // 5: md5
                "'PHOTO_ID' TEXT," + // 6: photo_id
                "'CTIME' INTEGER," + // 7: ctime
                "'ORIENTATION' INTEGER," + // 8: orientation
                "'UPLOADED_AT' INTEGER," + // 9: uploaded_at
                "'REMOTE_FOLDER_ID' TEXT," + // 10: remote_folder_id
                "'RETRY_COUNT' INTEGER," + // 11: retry_count
                "'UPLOAD_QUALITY' INTEGER," + // 12: upload_quality
                "'INT1' INTEGER," + // 13: int1
                "'LONG1' INTEGER," + // 14: long1
                "'STRING1' TEXT," + // 15: string1
                "'STRING2' TEXT);"); // 16: string2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table deletes all stored photo rows; with ifExists false, a missing table
        // is an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Photo entity) {
        // The statement is reused across entities, and a null field skips its bind. Without this
        // clear, that position would keep the previous entity's value instead of binding SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, so each is the Properties ordinal plus one; a null id
            // binds NULL, and SQLite then picks the next key.
            stmt.bindLong(1, id);
        }
 
        Long media_store_id = entity.getMedia_store_id();
        if (media_store_id != null) {
            stmt.bindLong(2, media_store_id);
        }
 
        Long bucket_id = entity.getBucket_id();
        if (bucket_id != null) {
            stmt.bindLong(3, bucket_id);
        }
 
        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(4, image_url);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields go through bindLong because SQLiteStatement has no int binder, and
            // widening keeps the value unchanged.
            stmt.bindLong(5, status);
        }
 
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(6, md5);
        }
 
        String photo_id = entity.getPhoto_id();
        if (photo_id != null) {
            stmt.bindString(7, photo_id);
        }
 
        Long ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindLong(8, ctime);
        }
 
        Integer orientation = entity.getOrientation();
        if (orientation != null) {
            stmt.bindLong(9, orientation);
        }
 
        Long uploaded_at = entity.getUploaded_at();
        if (uploaded_at != null) {
            stmt.bindLong(10, uploaded_at);
        }
 
        String remote_folder_id = entity.getRemote_folder_id();
        if (remote_folder_id != null) {
            stmt.bindString(11, remote_folder_id);
        }
 
        Integer retry_count = entity.getRetry_count();
        if (retry_count != null) {
            stmt.bindLong(12, retry_count);
        }
 
        // This column's accessors are getUploadQuality and setUploadQuality, unlike the underscore
        // style used for the other columns.
        Integer upload_quality = entity.getUploadQuality();
        if (upload_quality != null) {
            stmt.bindLong(13, upload_quality);
        }
 
        Integer int1 = entity.getInt1();
        if (int1 != null) {
            stmt.bindLong(14, int1);
        }
 
        Long long1 = entity.getLong1();
        if (long1 != null) {
            stmt.bindLong(15, long1);
        }
 
        String string1 = entity.getString1();
        if (string1 != null) {
            stmt.bindString(16, string1);
        }
 
        String string2 = entity.getString2();
        if (string2 != null) {
            stmt.bindString(17, string2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. isNull is checked first
        // so that a NULL key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 16. Swapping two columns of the same type, such as two
        // String columns, would still compile but would put the data in the wrong fields.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // media_store_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // bucket_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image_url
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // md5
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photo_id
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // ctime
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // orientation
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // uploaded_at
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // remote_folder_id
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // retry_count
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // upload_quality
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // int1
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // long1
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // string1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // string2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refreshes an existing instance in place, column by column, so callers holding this
        // object see the row's current values without a new object being created.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMedia_store_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBucket_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setImage_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoto_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCtime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setOrientation(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setUploaded_at(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setRemote_folder_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRetry_count(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setUploadQuality(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setInt1(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLong1(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setString1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setString2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Photo entity, long rowId) {
        // rowId is the id SQLite assigned to the new row; writing it back lets later update and
        // delete calls find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows this DAO to update existing PHOTO rows.
        return true;
    }
    
}
