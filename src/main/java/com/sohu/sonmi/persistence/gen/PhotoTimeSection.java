package com.sohu.sonmi.persistence.gen;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * One day of the time line. Its photos point back to it through Photo.phototimesection_id.
 */
public class PhotoTimeSection {

    private Long id;
    private String day;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Photo> phototimesectionToPhotos;

    public PhotoTimeSection() {
    }

    public PhotoTimeSection(Long id, String day) {
        this.id = id;
        this.day = day;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Photo> getPhototimesectionToPhotos() {
        if (phototimesectionToPhotos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            List<Photo> phototimesectionToPhotosNew = targetDao._queryPhotoTimeSection_PhototimesectionToPhotos(id);
            synchronized (this) {
                if(phototimesectionToPhotos == null) {
                    phototimesectionToPhotos = phototimesectionToPhotosNew;
                }
            }
        }
        return phototimesectionToPhotos;
    }

}
