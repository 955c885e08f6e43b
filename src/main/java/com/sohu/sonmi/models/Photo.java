/*
 * Holds one photo record parsed with fastjson. The setter annotations map multi_frames, upload_at,
 * take_at, photo_url and show_id onto the properties, while id, height and width use their own
 * names. Upload and taken times, height and width are kept as the strings that arrive, with no
 * parsing or number conversion.
 */
package com.sohu.sonmi.models;

import com.alibaba.fastjson.annotation.JSONField;

public class Photo {

    private String id;
    /**
     * True when the JSON field multi_frames marks the photo as having several frames.
     */
    private boolean isMulti;
    private String uploadTime;
    private String takenTime;
    private String photoUrl;
    private String showId;
    private String height;
    private String width;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The getter is named getIsMulti, so bean-based tools derive the property name isMulti from it
     * rather than multi.
     */
    public boolean getIsMulti() {
        return isMulti;
    }

    @JSONField(name = "multi_frames")
    public void setIsMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    @JSONField(name = "upload_at")
    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getTakenTime() {
        return takenTime;
    }

    @JSONField(name = "take_at")
    public void setTakenTime(String takenTime) {
        this.takenTime = takenTime;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @JSONField(name = "photo_url")
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getShowId() {
        return showId;
    }

    @JSONField(name = "show_id")
    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "Photo [id=" + id + ", isMulti=" + isMulti + ", uploadTime="
                + uploadTime + ", takenTime=" + takenTime + ", photoUrl="
                + photoUrl + ", showId=" + showId + ", height=" + height
                + ", width=" + width + "]";
    }

}
