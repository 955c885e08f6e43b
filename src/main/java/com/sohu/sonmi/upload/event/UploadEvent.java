/*
 * Carries upload progress for the UI: a type code, the photo involved, and counts of uploaded and
 * not-yet-uploaded items. It can travel in a Parcel, with the photo nested as a Parcelable.
 */
package com.sohu.sonmi.upload.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.sohu.sonmi.greendao.Photo;

/**
 * This event is used to send the information which UI needs when upload the image.
 */

public class UploadEvent implements Parcelable {

    /**
     * These are the values for type, from 0 to 7; the constructor accepts any int without checking
     * it against them.
     */
    public static final int UPLOAD_SUCCESS = 0;
    public static final int UPLOAD_OVER = 1;
    public static final int UPLOAD_START = 2;
    public static final int UPLOAD_DELETE = 3;
    public static final int UPLOAD_ADD = 4;
    public static final int UPLOAD_STOP = 5;
    public static final int UPLOAD_FAIL = 6;
    public static final int UPLOAD_AUTO_NON_WIFI_DIALOG = 7;
    
    public Photo photo;
    public int type;
    public int uploadedCount;
    public int unUploadCount;

    public UploadEvent(Photo photo, int type, int uploadedCount, int unUploadCount) {
        this.photo = photo;
        this.type = type;
        this.uploadedCount = uploadedCount;
        this.unUploadCount = unUploadCount;
    }

    @Override
    public String toString() {
        return "UploadEvent [photo=" + photo + ", type=" + type + ", uploadedCount=" + uploadedCount + ", unUploadCount=" + unUploadCount + "]";
    }
    
    /**
     * Fields are read in the order writeToParcel writes them, ints first and the photo last, so
     * both sides must change together.
     */
    public UploadEvent(Parcel in) {
        this.type = in.readInt();
        this.uploadedCount = in.readInt();
        this.unUploadCount = in.readInt();
        // Photo's own class loader is passed so the nested Parcelable can be rebuilt, and a null
        // photo written by writeParcelable reads back as null.
        this.photo = in.readParcelable(Photo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.uploadedCount);
        dest.writeInt(this.unUploadCount);
        dest.writeParcelable(this.photo, flags);
    }
    
    /**
     * Creator of parcelable.
     */
    public static final Parcelable.Creator<UploadEvent> CREATOR = new Parcelable.Creator<UploadEvent>() {
        
        @Override
        public UploadEvent createFromParcel(Parcel in) {
            return new UploadEvent(in);
        }

        @Override
        public UploadEvent[] newArray(int size) {
            return new UploadEvent[size];
        }
    };
}
