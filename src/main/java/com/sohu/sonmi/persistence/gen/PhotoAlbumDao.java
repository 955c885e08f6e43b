/*
 * Maps PhotoAlbum to table PHOTO_ALBUM for greenDAO. Properties fixes each column's index, type
 * and name. createTable must declare the columns in that order, bindValues binds each column at
 * its index plus one, and both readEntity methods read it at offset plus its index, so all four
 * must change together. attachEntity gives each attached album this DAO's session so it can
 * resolve its photos, and updateKeyAfterInsert copies SQLite's row id into the entity.
 */
package com.sohu.sonmi.persistence.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PHOTO_ALBUM".
*/
public class PhotoAlbumDao extends AbstractDao<PhotoAlbum, Long> {

    public static final String TABLENAME = "PHOTO_ALBUM";

    /**
     * Properties of entity PhotoAlbum.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key column that the key methods read and write.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Long.class, "user_id", false, "USER_ID");
        public final static Property Created_at = new Property(2, Long.class, "created_at", false, "CREATED_AT");
        public final static Property Update_at = new Property(3, Long.class, "update_at", false, "UPDATE_AT");
        public final static Property Update_at_desc = new Property(4, String.class, "update_at_desc", false, "UPDATE_AT_DESC");
        /**
         * A Boolean in the entity, stored in the column as INTEGER 0 or 1.
         */
        public final static Property Is_public = new Property(5, Boolean.class, "is_public", false, "IS_PUBLIC");
        public final static Property Folder_name = new Property(6, String.class, "folder_name", false, "FOLDER_NAME");
        public final static Property Folder_desc = new Property(7, String.class, "folder_desc", false, "FOLDER_DESC");
        public final static Property Photo_num = new Property(8, Integer.class, "photo_num", false, "PHOTO_NUM");
        public final static Property Cover_url = new Property(9, String.class, "cover_url", false, "COVER_URL");
        public final static Property Cover = new Property(10, String.class, "cover", false, "COVER");
        public final static Property View_count = new Property(11, Integer.class, "view_count", false, "VIEW_COUNT");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor, attachEntity
     * hands albums a null session.
     */
    private DaoSession daoSession;


    public PhotoAlbumDao(DaoConfig config) {
        super(config);
    }
    
    public PhotoAlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, an existing table is left as it is instead of raising an
        // error, and its columns are not checked against the entity.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, so an insert with no bound id
        // gets a new row id.
        db.execSQL("CREATE TABLE " + constraint + "'PHOTO_ALBUM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'CREATED_AT' INTEGER," + // 2: created_at
                "'UPDATE_AT' INTEGER," + // 3: update_at
                "'UPDATE_AT_DESC' TEXT," + // 4: update_at_desc
                "'IS_PUBLIC' INTEGER," + // 5: is_public
                "'FOLDER_NAME' TEXT," + // 6: folder_name
                "'FOLDER_DESC' TEXT," + // 7: folder_desc
                "'PHOTO_NUM' INTEGER," + // 8: photo_num
                "'COVER_URL' TEXT," + // 9: cover_url
                "'COVER' TEXT," + // 10: cover
                "'VIEW_COUNT' INTEGER);"); // 11: view_count
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and the table is missing, execSQL throws SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHOTO_ALBUM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PhotoAlbum entity) {
        // Clears the bindings from the previous use of the statement; a null field is then left
        // unbound, and SQLite stores it as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind parameters start at 1, so column index 0 (id) is bound as parameter 1, and
            // every column is shifted by one.
            stmt.bindLong(1, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(3, created_at);
        }
 
        Long update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindLong(4, update_at);
        }
 
        String update_at_desc = entity.getUpdate_at_desc();
        if (update_at_desc != null) {
            stmt.bindString(5, update_at_desc);
        }
 
        Boolean is_public = entity.getIs_public();
        if (is_public != null) {
            // true is bound as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(6, is_public ? 1l: 0l);
        }
 
        String folder_name = entity.getFolder_name();
        if (folder_name != null) {
            stmt.bindString(7, folder_name);
        }
 
        String folder_desc = entity.getFolder_desc();
        if (folder_desc != null) {
            stmt.bindString(8, folder_desc);
        }
 
        Integer photo_num = entity.getPhoto_num();
        if (photo_num != null) {
            // The Integer widens to long for bindLong.
            stmt.bindLong(9, photo_num);
        }
 
        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(10, cover_url);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(11, cover);
        }
 
        Integer view_count = entity.getView_count();
        if (view_count != null) {
            stmt.bindLong(12, view_count);
        }
    }

    @Override
    protected void attachEntity(PhotoAlbum entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, the album gets this DAO's session so that
        // getPhotoalbumToPhotos can run its query.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a row where this entity's columns start later, as in a
        // join; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PhotoAlbum readEntity(Cursor cursor, int offset) {
        // Builds a new album from the row. Each NULL column becomes null rather than the 0 or
        // false a primitive getter on the cursor would give.
        PhotoAlbum entity = new PhotoAlbum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // created_at
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // update_at
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // update_at_desc
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // is_public
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // folder_name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // folder_desc
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // photo_num
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cover_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cover
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // view_count
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PhotoAlbum entity, int offset) {
        // Fills an existing entity in place and overwrites every field; NULL columns set the field
        // to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated_at(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUpdate_at(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUpdate_at_desc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero short counts as true: 1 gives true and 0 gives false.
        entity.setIs_public(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setFolder_name(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFolder_desc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhoto_num(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCover_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCover(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setView_count(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PhotoAlbum entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id is the _id value, so the entity gets the key
        // SQLite chose; for example, inserting with no id into a table whose largest _id is 41
        // usually gives 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PhotoAlbum entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows update() to write rows of this table.
        return true;
    }
    
}
