/*
 * Holds one upload task row of table PHOTO, as mapped by PhotoDao. The class is Serializable and
 * Parcelable, so a task can be handed between components. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order and with matching types. CREATOR rebuilds a
 * Photo from a Parcel through that constructor.
 */
package com.sohu.sonmi.greendao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity mapped to table PHOTO.
 */
public class Photo implements java.io.Serializable, Parcelable {

    private Long id;
    private Long media_store_id;
    private Long bucket_id;
    private String image_url;
    private Integer status;
    private String md5;
    private String photo_id;
    private Long ctime;
    private Integer orientation;
    private Long uploaded_at;
    private String remote_folder_id;
    private Integer retry_count;
    private Integer upload_quality;
    private Integer int1;
    private Long long1;
    private String string1;
    private String string2;

    /**
     * Keeping this fixed lets serialized Photo objects still be read after fields are added;
     * changing it makes earlier serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** File size in bytes from MediaStore; not stored in the table. */
    private int size;

    /**
     * A new task has failed no upload yet. The task queries select RETRY_COUNT<=3, which a NULL
     * count never matches.
     */
    public Photo() {
        retry_count = 0;
    }

    /**
     * Sets every stored column as passed. Unlike the no-argument constructor, it keeps a null
     * retry_count, and size stays 0.
     */
    public Photo(Long id, Long media_store_id, Long bucket_id, String image_url, Integer status, String md5, String photo_id, Long ctime, Integer orientation, Long uploaded_at, String remote_folder_id, Integer retry_count, Integer upload_quality, Integer int1, Long long1, String string1, String string2) {
        this.id = id;
        this.media_store_id = media_store_id;
        this.bucket_id = bucket_id;
        this.image_url = image_url;
        this.status = status;
        this.md5 = md5;
        this.photo_id = photo_id;
        this.ctime = ctime;
        this.orientation = orientation;
        this.uploaded_at = uploaded_at;
        this.remote_folder_id = remote_folder_id;
        this.retry_count = retry_count;
        this.upload_quality = upload_quality;
        this.int1 = int1;
        this.long1 = long1;
        this.string1 = string1;
        this.string2 = string2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMedia_store_id() {
        return media_store_id;
    }

    public void setMedia_store_id(Long media_store_id) {
        this.media_store_id = media_store_id;
    }

    public Long getBucket_id() {
        return bucket_id;
    }

    public void setBucket_id(Long bucket_id) {
        this.bucket_id = bucket_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public Long getUploaded_at() {
        return uploaded_at;
    }

    public void setUploaded_at(Long uploaded_at) {
        this.uploaded_at = uploaded_at;
    }

    public String getRemote_folder_id() {
        return remote_folder_id;
    }

    public void setRemote_folder_id(String remote_folder_id) {
        this.remote_folder_id = remote_folder_id;
    }

    public Integer getRetry_count() {
        return retry_count;
    }

    public void setRetry_count(Integer retry_count) {
        this.retry_count = retry_count;
    }

    public Integer getInt1() {
        return int1;
    }

    public void setInt1(Integer int1) {
        this.int1 = int1;
    }

    public Long getLong1() {
        return long1;
    }

    public void setLong1(Long long1) {
        this.long1 = long1;
    }

    public String getString1() {
        return string1;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public String getString2() {
        return string2;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    /** Property upload_quality: 0 the original file was sent, 1 a rotated or compressed copy. */
    public Integer getUploadQuality() {
        return upload_quality;
    }

    public void setUploadQuality(Integer upload_quality) {
        this.upload_quality = upload_quality;
    }

    /**
     * Stays 0 until setSize is called; both the Parcel and Java serialization carry the value
     * along.
     */
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    /** Writes every column, then the size; the Parcel constructor reads them in the same order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed columns use writeValue, because it records a type tag and can carry null; only the
        // primitive size uses writeInt.
        dest.writeValue(id);
        dest.writeValue(media_store_id);
        dest.writeValue(bucket_id);
        // writeString accepts null, and readString gives it back as null.
        dest.writeString(image_url);
        dest.writeValue(status);
        dest.writeString(md5);
        dest.writeString(photo_id);
        dest.writeValue(ctime);
        dest.writeValue(orientation);
        dest.writeValue(uploaded_at);
        dest.writeString(remote_folder_id);
        dest.writeValue(retry_count);
        dest.writeValue(upload_quality);
        dest.writeValue(int1);
        dest.writeValue(long1);
        dest.writeString(string1);
        dest.writeString(string2);
        // Size is written last, so the Parcel constructor must also read it last.
        dest.writeInt(size);
    }

    private Photo(Parcel in) {
        // readValue takes a class loader to resolve the tagged values; every value read here is a
        // boxed Long or Integer.
        ClassLoader loader = Photo.class.getClassLoader();
        // Each cast must match the type written at the same position; reading out of order throws
        // ClassCastException or shifts values into the wrong columns.
        id = (Long) in.readValue(loader);
        media_store_id = (Long) in.readValue(loader);
        bucket_id = (Long) in.readValue(loader);
        image_url = in.readString();
        status = (Integer) in.readValue(loader);
        md5 = in.readString();
        photo_id = in.readString();
        ctime = (Long) in.readValue(loader);
        orientation = (Integer) in.readValue(loader);
        uploaded_at = (Long) in.readValue(loader);
        remote_folder_id = in.readString();
        retry_count = (Integer) in.readValue(loader);
        upload_quality = (Integer) in.readValue(loader);
        int1 = (Integer) in.readValue(loader);
        long1 = (Long) in.readValue(loader);
        string1 = in.readString();
        string2 = in.readString();
        size = in.readInt();
    }

    /**
     * Android finds this static field by its name when it rebuilds Photo objects from a Parcel.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            // Returns an array of nulls of the requested length, which Parcel fills for typed
            // arrays.
            return new Photo[size];
        }
    };

}
