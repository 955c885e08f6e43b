/*
 * Keeps one greenDAO DaoMaster and DaoSession in static fields over a single SQLite database,
 * opened through UpgradeOpenHelper, and offers generic save, delete and raw-query calls on that
 * session. getInstance or init must run before any instance method, because those methods use the
 * static daoSession directly and it is only built there. List saves and list deletes of entities
 * run inside one transaction through runInTx. Deletes by id pick the entity's DAO by testing the
 * given class against the four photo entity types.
 */
package com.sohu.sonmi.persistence.utils;

import android.content.Context;

import com.sohu.sonmi.persistence.gen.DaoMaster;
import com.sohu.sonmi.persistence.gen.DaoSession;
import com.sohu.sonmi.persistence.gen.Photo;
import com.sohu.sonmi.persistence.gen.PhotoAlbum;
import com.sohu.sonmi.persistence.gen.PhotoAlbumDao;
import com.sohu.sonmi.persistence.gen.PhotoDao;
import com.sohu.sonmi.persistence.gen.PhotoLocationSection;
import com.sohu.sonmi.persistence.gen.PhotoLocationSectionDao;
import com.sohu.sonmi.persistence.gen.PhotoTimeSection;
import com.sohu.sonmi.persistence.gen.PhotoTimeSectionDao;
import com.sohu.sonmi.persistence.upgrade.UpgradeOpenHelper;

import java.util.List;

public class PersistenceDao {
    private final static String TAG = PersistenceDao.class.getSimpleName();

    private static final String DATABASE_NAME = "sonmi_persistence.db";

    private static PersistenceDao instance;
    /**
     * Holds whichever context first reached getInstance; later contexts are ignored.
     */
    private static Context context;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private PersistenceDao() {
    }

    public static synchronized PersistenceDao getInstance(Context con) {

        if (instance == null) {
            instance = new PersistenceDao();

            // Assigned only while null, so the first caller's context is the one that opens the
            // database.
            if (context == null) {
                context = con;
            }
            // The master is built before the session so the database is opened once; getDaoSession
            // would otherwise have to create the master itself.
            daoMaster = getDaoMaster(context);
            daoSession = getDaoSession(context);

        }
        return instance;
    }

    public static void init(Context con) {

        getInstance(con);
    }

    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // getWritableDatabase opens or creates the file and lets the helper run any schema
            // upgrade before the master wraps the connection.
            DaoMaster.OpenHelper helper = new UpgradeOpenHelper(context, DATABASE_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }

        return daoSession;
    }

    public <T> long saveItem(T t) {

        // Returns -1 for null input; otherwise it returns the row id from insertOrReplace, which
        // overwrites any existing row with the same key.
        return t == null ? -1 : daoSession.insertOrReplace(t);

    }

    public <T> void saveItemList(final List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The whole list shares one transaction, so if one insert throws, none of the list's rows
        // are committed.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    T item = list.get(i);
                    daoSession.insertOrReplace(item);
                }
            }
        });
    }

    public <T> void deleteItem(T item) {
        if (item != null) {
            daoSession.delete(item);
        }
    }


    public <T> void deleteItem(Long id, Class<T> clazz) {
        if (id == null) {
            return;
        }
        // A class that matches none of the four branches deletes nothing and raises no error.
        if (clazz.isAssignableFrom(Photo.class)) {
            PhotoDao dao = (PhotoDao) daoSession.getDao(clazz);
            dao.deleteByKey(id);
        } else if (clazz.isAssignableFrom(PhotoTimeSection.class)) {
            PhotoTimeSectionDao dao = (PhotoTimeSectionDao) daoSession.getDao(clazz);
            dao.deleteByKey(id);
        } else if (clazz.isAssignableFrom(PhotoLocationSection.class)) {
            PhotoLocationSectionDao dao = (PhotoLocationSectionDao) daoSession.getDao(clazz);
            dao.deleteByKey(id);
        } else if (clazz.isAssignableFrom(PhotoAlbum.class)) {
            PhotoAlbumDao dao = (PhotoAlbumDao) daoSession.getDao(clazz);
            dao.deleteByKey(id);
        }

    }

    public <T> void deleteItemList(final List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    T item = list.get(i);
                    daoSession.delete(item);
                }
            }
        });
    }


    /**
     * Unlike deleteItemList(List), this removes rows by primary key without loading the entities.
     */
    public <T> void deleteItemList(List<Long> idList, Class<T> clazz) {
        if (idList == null || idList.isEmpty()) {
            return;
        }

        if (clazz.isAssignableFrom(Photo.class)) {
            PhotoDao dao = (PhotoDao) daoSession.getDao(clazz);
            // deleteByKeyInTx removes every id in the list within a single transaction.
            dao.deleteByKeyInTx(idList);
        } else if (clazz.isAssignableFrom(PhotoTimeSection.class)) {
            PhotoTimeSectionDao dao = (PhotoTimeSectionDao) daoSession.getDao(clazz);
            dao.deleteByKeyInTx(idList);
        } else if (clazz.isAssignableFrom(PhotoLocationSection.class)) {
            PhotoLocationSectionDao dao = (PhotoLocationSectionDao) daoSession.getDao(clazz);
            dao.deleteByKeyInTx(idList);
        } else if (clazz.isAssignableFrom(PhotoAlbum.class)) {
            PhotoAlbumDao dao = (PhotoAlbumDao) daoSession.getDao(clazz);
            dao.deleteByKeyInTx(idList);
        }
    }


    /**
     * sql is the where part appended to the entity's own select, and whereStrings bind to its ?
     * marks in order. For example, "WHERE _id = ?" with "5" returns the rows whose key is 5.
     */
    public <T> List<T> queryItemList(Class<T> clazz, String sql, String... whereStrings) {
        return daoSession.queryRaw(clazz, sql, whereStrings);
    }

}
