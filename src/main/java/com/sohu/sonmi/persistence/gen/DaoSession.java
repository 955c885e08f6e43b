/*
 * Opens one greenDAO session over a database and gives each of the four photo entity types its own
 * DAO. The constructor clones each DAO's shared config from the map, so this session gets a
 * private identity scope of the requested type. It then builds the DAOs against the session and
 * registers each one under its entity class. clear() empties those scopes, so entities loaded
 * afterwards are new instances rather than cached ones.
 */
package com.sohu.sonmi.persistence.gen;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig photoDaoConfig;
    private final DaoConfig photoTimeSectionDaoConfig;
    private final DaoConfig photoLocationSectionDaoConfig;
    private final DaoConfig photoAlbumDaoConfig;

    private final PhotoDao photoDao;
    private final PhotoTimeSectionDao photoTimeSectionDao;
    private final PhotoLocationSectionDao photoLocationSectionDao;
    private final PhotoAlbumDao photoAlbumDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map.
        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        photoTimeSectionDaoConfig = daoConfigMap.get(PhotoTimeSectionDao.class).clone();
        photoTimeSectionDaoConfig.initIdentityScope(type);

        photoLocationSectionDaoConfig = daoConfigMap.get(PhotoLocationSectionDao.class).clone();
        photoLocationSectionDaoConfig.initIdentityScope(type);

        photoAlbumDaoConfig = daoConfigMap.get(PhotoAlbumDao.class).clone();
        photoAlbumDaoConfig.initIdentityScope(type);

        // DAOs are built after all configs, and each receives this session so the entities they
        // load can resolve their relations.
        photoDao = new PhotoDao(photoDaoConfig, this);
        photoTimeSectionDao = new PhotoTimeSectionDao(photoTimeSectionDaoConfig, this);
        photoLocationSectionDao = new PhotoLocationSectionDao(photoLocationSectionDaoConfig, this);
        photoAlbumDao = new PhotoAlbumDao(photoAlbumDaoConfig, this);

        // Registration lets the base session route generic entity calls to the DAO for the
        // entity's class.
        registerDao(Photo.class, photoDao);
        registerDao(PhotoTimeSection.class, photoTimeSectionDao);
        registerDao(PhotoLocationSection.class, photoLocationSectionDao);
        registerDao(PhotoAlbum.class, photoAlbumDao);
    }
    
    public void clear() {
        photoDaoConfig.getIdentityScope().clear();
        photoTimeSectionDaoConfig.getIdentityScope().clear();
        photoLocationSectionDaoConfig.getIdentityScope().clear();
        photoAlbumDaoConfig.getIdentityScope().clear();
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public PhotoTimeSectionDao getPhotoTimeSectionDao() {
        return photoTimeSectionDao;
    }

    public PhotoLocationSectionDao getPhotoLocationSectionDao() {
        return photoLocationSectionDao;
    }

    public PhotoAlbumDao getPhotoAlbumDao() {
        return photoAlbumDao;
    }

}
