/*
 * Holds one PHOTO_ALBUM row, read and written by PhotoAlbumDao, with every column as a nullable
 * boxed value. When the DAO attaches an album, it stores the DaoSession. getPhotoalbumToPhotos
 * then uses that session to load the album's photos once and keep them. An album created with new
 * has no session, so that call throws on it.
 */
package com.sohu.sonmi.persistence.gen;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * A cloud album. The id is the server's folder id; id 0 is the album of backed-up photos. Its
 * photos point back to it through Photo.photoalbum_id.
 */
public class PhotoAlbum {

    private Long id;
    private Long user_id;
    private Long created_at;
    private Long update_at;
    private String update_at_desc;
    /**
     * PhotoAlbumDao stores true as 1 and false as 0, and null is kept as NULL.
     */
    private Boolean is_public;
    private String folder_name;
    private String folder_desc;
    private Integer photo_num;
    private String cover_url;
    private String cover;
    private Integer view_count;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Holds the result of getPhotoalbumToPhotos; null means the photos have not been loaded yet.
     */
    private List<Photo> photoalbumToPhotos;

    public PhotoAlbum() {
    }

    /**
     * The arguments follow column order 0 to 11, the same order in which PhotoAlbumDao.readEntity
     * passes them.
     */
    public PhotoAlbum(Long id, Long user_id, Long created_at, Long update_at, String update_at_desc, Boolean is_public, String folder_name, String folder_desc, Integer photo_num, String cover_url, String cover, Integer view_count) {
        this.id = id;
        this.user_id = user_id;
        this.created_at = created_at;
        this.update_at = update_at;
        this.update_at_desc = update_at_desc;
        this.is_public = is_public;
        this.folder_name = folder_name;
        this.folder_desc = folder_desc;
        this.photo_num = photo_num;
        this.cover_url = cover_url;
        this.cover = cover;
        this.view_count = view_count;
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

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public Long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(Long update_at) {
        this.update_at = update_at;
    }

    public String getUpdate_at_desc() {
        return update_at_desc;
    }

    public void setUpdate_at_desc(String update_at_desc) {
        this.update_at_desc = update_at_desc;
    }

    public Boolean getIs_public() {
        return is_public;
    }

    public void setIs_public(Boolean is_public) {
        this.is_public = is_public;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getFolder_desc() {
        return folder_desc;
    }

    public void setFolder_desc(String folder_desc) {
        this.folder_desc = folder_desc;
    }

    public Integer getPhoto_num() {
        return photo_num;
    }

    public void setPhoto_num(Integer photo_num) {
        this.photo_num = photo_num;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getView_count() {
        return view_count;
    }

    public void setView_count(Integer view_count) {
        this.view_count = view_count;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Photo> getPhotoalbumToPhotos() {
        // Once a list is loaded, even an empty one, it is not queried again.
        if (photoalbumToPhotos == null) {
            if (daoSession == null) {
                // Thrown for an album that no DAO has attached, because its session is still null.
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            // The query runs outside the lock, so two threads can both query. The synchronized
            // check keeps whichever list is stored first, so every caller gets the same list.
            List<Photo> photoalbumToPhotosNew = targetDao._queryPhotoAlbum_PhotoalbumToPhotos(id);
            synchronized (this) {
                if(photoalbumToPhotos == null) {
                    photoalbumToPhotos = photoalbumToPhotosNew;
                }
            }
        }
        return photoalbumToPhotos;
    }

}
