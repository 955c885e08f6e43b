/*
 * Carries a change of stored settings, with type choosing which payload fields matter: user data,
 * upload type, the Wi-Fi-only flag or upload quality. Each constructor fills type plus one group
 * of fields and leaves the rest at their defaults. The object can travel in a Parcel through
 * CREATOR.
 */
package com.sohu.sonmi.upload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This event is used to update sharepreference is changed for updating UI when sharepreference is changed.
 */

public class SpChangeEvent implements Parcelable {
    
    /**
     * UPDATE_UPLOAD_QULITY_TYPE has no matching constructor, so uploadQualityType stays 0 unless
     * the public field is assigned after construction.
     */
    public static final int UPDATE_USER_DATA = 0;
    public static final int UPDATE_UPLOAD_TYPE = 1;
    public static final int UPDATE_IS_ONLY_WIFI = 2;
    public static final int UPDATE_UPLOAD_QULITY_TYPE = 3;

    public int type;
    public String access_token = "";
    public String user_id = "";
    public String device_id = "";
    public int uploadType;
    public int uploadQualityType;
    public boolean isOnlyWifi;

    public SpChangeEvent(int type) {
        this.type = type;
    }

    /**
     * Nulls passed here replace the empty-string defaults; writeString and readString carry null
     * through a Parcel.
     */
    public SpChangeEvent(int type, String access_token, String user_id, String device_id) {
        this.type = type;
        this.access_token = access_token;
        this.user_id = user_id;
        this.device_id = device_id;
    }
    
    public SpChangeEvent(int type, int uploadType) {
        this.type = type;
        this.uploadType = uploadType;
    }

    public SpChangeEvent(int type, boolean isOnlyWifi) {
        this.type = type;
        this.isOnlyWifi = isOnlyWifi;
    }

    @Override
    public String toString() {
        return "SpChangeEvent [type=" + type + ", access_token=" + access_token + ", user_id=" + user_id + ", device_id=" + device_id + ", uploadType=" + uploadType + ", uploadQualityType=" + uploadQualityType + ", isOnlyWifi=" + isOnlyWifi + "]";
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    public SpChangeEvent(Parcel in) {
        this.type = in.readInt();
        this.access_token = in.readString();
        this.user_id = in.readString();
        this.device_id = in.readString();
        this.uploadType = in.readInt();
        this.uploadQualityType = in.readInt();
        // isOnlyWifi is written as a boxed Boolean with writeValue, so it is read back with
        // readValue and unboxed.
        this.isOnlyWifi = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.access_token);
        dest.writeString(this.user_id);
        dest.writeString(this.device_id);
        dest.writeInt(this.uploadType);
        dest.writeInt(this.uploadQualityType);
        dest.writeValue(isOnlyWifi);
    }
    
    /**
     * Creator of parcelable.
     */
    public static final Parcelable.Creator<SpChangeEvent> CREATOR = new Parcelable.Creator<SpChangeEvent>() {
        
        @Override
        public SpChangeEvent createFromParcel(Parcel in) {
            return new SpChangeEvent(in);
        }

        @Override
        public SpChangeEvent[] newArray(int size) {
            return new SpChangeEvent[size];
        }
    };
}
