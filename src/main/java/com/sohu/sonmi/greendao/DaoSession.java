/*
 * Holds the PhotoDao for one greenDAO session over the upload task database. The constructor
 * clones the master's config, so this session gets an identity scope of its own.
 */
package com.sohu.sonmi.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * The upload task schema has one entity type, so the session holds one DAO.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig photoDaoConfig;

    private final PhotoDao photoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that initIdentityScope does not change the config every session
        // shares; if PhotoDao is missing from the map, get returns null and clone throws
        // NullPointerException.
        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        photoDao = new PhotoDao(photoDaoConfig, this);

        registerDao(Photo.class, photoDao);
    }

    public void clear() {
        // Drops the cached Photo objects, so later loads build them again from the rows.
        photoDaoConfig.getIdentityScope().clear();
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

}
