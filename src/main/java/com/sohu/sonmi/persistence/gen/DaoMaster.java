/*
 * Sets up the cache database with greenDAO. createAllTables and dropAllTables handle the photo,
 * time section, location section and album tables in the same order. OpenHelper creates all four
 * tables when a file is first opened at SCHEMA_VERSION. DaoMaster registers the four DAOs, so that
 * newSession can build DaoSession objects over one shared database and its configs.
 */
package com.sohu.sonmi.persistence.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the cache schema: photos, time sections, location sections and albums, all in one
 * database file.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes Android call onUpgrade, which OpenHelper leaves
     * to its subclasses.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PhotoDao.createTable(db, ifNotExists);
        PhotoTimeSectionDao.createTable(db, ifNotExists);
        PhotoLocationSectionDao.createTable(db, ifNotExists);
        PhotoAlbumDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PhotoDao.dropTable(db, ifExists);
        PhotoTimeSectionDao.dropTable(db, ifExists);
        PhotoLocationSectionDao.dropTable(db, ifExists);
        PhotoAlbumDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because a new file has no tables yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Every DAO the session uses must be registered here, because newSession hands
        // daoConfigMap on as the source of each DAO's config.
        registerDaoClass(PhotoDao.class);
        registerDaoClass(PhotoTimeSectionDao.class);
        registerDaoClass(PhotoLocationSectionDao.class);
        registerDaoClass(PhotoAlbumDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Other identity scopes, such as None, leave out the per-session object cache.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
