package com.sohu.sonmi.persistence.gen;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * One place of the places list, known by its province and location. Its photos point back to it
 * through Photo.photolocationsection_id.
 */
public class PhotoLocationSection {

    private Long id;
    private String location;
    private String province;
    private String start_time;
    private String end_time;
    private String cover_url;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<Photo> photolocationsectionToPhotos;

    public PhotoLocationSection() {
    }

    public PhotoLocationSection(Long id, String location, String province, String start_time, String end_time, String cover_url) {
        this.id = id;
        this.location = location;
        this.province = province;
        this.start_time = start_time;
        this.end_time = end_time;
        this.cover_url = cover_url;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Photo> getPhotolocationsectionToPhotos() {
        if (photolocationsectionToPhotos == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            List<Photo> photolocationsectionToPhotosNew = targetDao._queryPhotoLocationSection_PhotolocationsectionToPhotos(id);
            synchronized (this) {
                if(photolocationsectionToPhotos == null) {
                    photolocationsectionToPhotos = photolocationsectionToPhotosNew;
                }
            }
        }
        return photolocationsectionToPhotos;
    }

}
