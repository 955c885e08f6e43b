/*
 * Holds one photo row: its upload and capture times, size, URL and coordinates, plus three
 * required foreign keys to a time section, a location section and an album. Once a DAO session is
 * attached through __setDaoSession, the related objects load lazily through the session's DAOs and
 * are cached together with the key they were loaded for. With a session attached, delete, update
 * and refresh go through the photo DAO. A detached photo still works as a plain value holder, but
 * any relation lookup or active operation then throws DaoException.
 */
package com.sohu.sonmi.persistence.gen;

import de.greenrobot.dao.DaoException;

public class Photo {

    /**
     * Boxed columns may be null; the three primitive keys cannot be, which matches the not-null
     * checks in the to-one setters.
     */
    private Long id;
    private Boolean multi_frames;
    private Long taken_at;
    private Long upload_at;
    private String upload_at_desc;
    private Double originated_at;
    private Integer width;
    private Integer height;
    private String photo_url;
    private Double latitude;
    private Double longitude;
    private long phototimesection_id;
    private long photolocationsection_id;
    private long photoalbum_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PhotoDao myDao;

    /**
     * Each cached related object is paired with the key it was loaded for; a null key means it has
     * not been loaded yet.
     */
    private PhotoTimeSection photoTimeSection;
    private Long photoTimeSection__resolvedKey;

    private PhotoLocationSection photoLocationSection;
    private Long photoLocationSection__resolvedKey;

    private PhotoAlbum photoAlbum;
    private Long photoAlbum__resolvedKey;

    /**
     * Only this constructor marks the album key as -1; the other two keys start at 0, and
     * Photo(Long) leaves all three at 0.
     */
    public Photo() {
        photoalbum_id = -1;
    }

    public Photo(Long id) {
        this.id = id;
    }

    public Photo(Long id, Boolean multi_frames, Long taken_at, Long upload_at, String upload_at_desc, Double originated_at, Integer width, Integer height, String photo_url, Double latitude, Double longitude, long phototimesection_id, long photolocationsection_id, long photoalbum_id) {
        this.id = id;
        this.multi_frames = multi_frames;
        this.taken_at = taken_at;
        this.upload_at = upload_at;
        this.upload_at_desc = upload_at_desc;
        this.originated_at = originated_at;
        this.width = width;
        this.height = height;
        this.photo_url = photo_url;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phototimesection_id = phototimesection_id;
        this.photolocationsection_id = photolocationsection_id;
        this.photoalbum_id = photoalbum_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, clearing both the session and the DAO.
        myDao = daoSession != null ? daoSession.getPhotoDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getMulti_frames() {
        return multi_frames;
    }

    public void setMulti_frames(Boolean multi_frames) {
        this.multi_frames = multi_frames;
    }

    public Long getTaken_at() {
        return taken_at;
    }

    public void setTaken_at(Long taken_at) {
        this.taken_at = taken_at;
    }

    public Long getUpload_at() {
        return upload_at;
    }

    public void setUpload_at(Long upload_at) {
        this.upload_at = upload_at;
    }

    public String getUpload_at_desc() {
        return upload_at_desc;
    }

    public void setUpload_at_desc(String upload_at_desc) {
        this.upload_at_desc = upload_at_desc;
    }

    public Double getOriginated_at() {
        return originated_at;
    }

    public void setOriginated_at(Double originated_at) {
        this.originated_at = originated_at;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public long getPhototimesection_id() {
        return phototimesection_id;
    }

    public void setPhototimesection_id(long phototimesection_id) {
        this.phototimesection_id = phototimesection_id;
    }

    public long getPhotolocationsection_id() {
        return photolocationsection_id;
    }

    public void setPhotolocationsection_id(long photolocationsection_id) {
        this.photolocationsection_id = photolocationsection_id;
    }

    public long getPhotoalbum_id() {
        return photoalbum_id;
    }

    public void setPhotoalbum_id(long photoalbum_id) {
        this.photoalbum_id = photoalbum_id;
    }

    /** To-one relationship, resolved on first access. */
    public PhotoTimeSection getPhotoTimeSection() {
        // The related object is reloaded whenever the key has changed since the last load: with
        // phototimesection_id 5 and no resolved key, section 5 is loaded and cached; after
        // setPhototimesection_id(7), the next call sees 7 differ from 5 and loads section 7.
        long __key = this.phototimesection_id;
        if (photoTimeSection__resolvedKey == null || !photoTimeSection__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoTimeSectionDao targetDao = daoSession.getPhotoTimeSectionDao();
            // The load runs outside the lock; only the paired write of object and key is
            // synchronized, so the two are updated together.
            PhotoTimeSection photoTimeSectionNew = targetDao.load(__key);
            synchronized (this) {
                photoTimeSection = photoTimeSectionNew;
            	photoTimeSection__resolvedKey = __key;
            }
        }
        return photoTimeSection;
    }

    public void setPhotoTimeSection(PhotoTimeSection photoTimeSection) {
        // Null is rejected because the foreign key column is required.
        if (photoTimeSection == null) {
            throw new DaoException("To-one property 'phototimesection_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.photoTimeSection = photoTimeSection;
            // Copies the target's id into the foreign key and marks it resolved, so the next get
            // returns this object without a database load.
            phototimesection_id = photoTimeSection.getId();
            photoTimeSection__resolvedKey = phototimesection_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PhotoLocationSection getPhotoLocationSection() {
        // Same lazy, key-checked cache as the time section, read through the location section DAO.
        long __key = this.photolocationsection_id;
        if (photoLocationSection__resolvedKey == null || !photoLocationSection__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoLocationSectionDao targetDao = daoSession.getPhotoLocationSectionDao();
            PhotoLocationSection photoLocationSectionNew = targetDao.load(__key);
            synchronized (this) {
                photoLocationSection = photoLocationSectionNew;
          	    photoLocationSection__resolvedKey = __key;
            }
        }
        return photoLocationSection;
    }

    public void setPhotoLocationSection(PhotoLocationSection photoLocationSection) {
        if (photoLocationSection == null) {
            throw new DaoException("To-one property 'photolocationsection_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.photoLocationSection = photoLocationSection;
            photolocationsection_id = photoLocationSection.getId();
            photoLocationSection__resolvedKey = photolocationsection_id;
        }
    }

    /** To-one relationship, resolved on first access. */
    public PhotoAlbum getPhotoAlbum() {
        // Same pattern for the album; a key of -1 from the default constructor is passed to load
        // like any other key.
        long __key = this.photoalbum_id;
        if (photoAlbum__resolvedKey == null || !photoAlbum__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoAlbumDao targetDao = daoSession.getPhotoAlbumDao();
            PhotoAlbum photoAlbumNew = targetDao.load(__key);
            synchronized (this) {
                photoAlbum = photoAlbumNew;
          	    photoAlbum__resolvedKey = __key;
            }
        }
        return photoAlbum;
    }

    public void setPhotoAlbum(PhotoAlbum photoAlbum) {
        if (photoAlbum == null) {
            throw new DaoException("To-one property 'photoalbum_id' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.photoAlbum = photoAlbum;
            // Keeps the album key and the resolved key equal, so getPhotoAlbum returns this object
            // without a database load.
            photoalbum_id = photoAlbum.getId();
            photoAlbum__resolvedKey = photoalbum_id;
        }
    }

    /** Deletes this object from the database. */
    public void delete() {
        // Active operations need the DAO set by __setDaoSession; a photo built with new and never
        // attached has none.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this object in the database. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back through the DAO.
        myDao.update(this);
    }

    /** Refreshes this object from the database. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this instance's fields from the database through the DAO.
        myDao.refresh(this);
    }

}
