/*
 * Combines a per-instance profile parsed by fastjson (avatar, nick, sname, quota, usage) with
 * three process-wide static values: user id, device id and auth token. Each static getter loads
 * its value from UILApplication the first time the field is null. Each setter writes both the
 * static field and UILApplication, so the two stay in step. Deserializing a user_id through the
 * instance setter setId therefore also changes the static id for the whole app.
 */
package com.sohu.sonmi.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.sohu.sonmi.UILApplication;

public class CurrentUser {

    private String avatar;
    private static String Id;
    private String sname;
    private String nick;
    private static String DeviceId;

    private static String AuthToken;
    private float quota;
    private float usage;

    public String getAvatar() {
        return avatar;
    }

    @JSONField(name = "user_icon")
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    @JSONField(name = "user_nick")
    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public static String getId() {
        // A null from UILApplication leaves Id null, so the lookup repeats on the next call.
        if (Id == null) {
            Id = UILApplication.getCurrentUserId();
        }
        return Id;
    }

    @JSONField(name = "user_id")
    public void setId(String id) {
        Id = id;
        UILApplication.setUserId(Id);
    }

    /**
     * Static form of setId for callers without a parsed instance; both paths update the same
     * static field and UILApplication.
     */
    public static void setUserId(String userId) {
        Id = userId;
        UILApplication.setUserId(Id);
    }

    public static String getAuthToken() {
        if (AuthToken == null) {
            AuthToken = UILApplication.getAuthToken();
        }
        return AuthToken;
    }

    public static void setAuthToken(String authToken) {
        AuthToken = authToken;
        UILApplication.setAuthToken(authToken);
    }

    public static String getDeviceId() {
        if (DeviceId == null) {
            DeviceId = UILApplication.getCurrentDeviceId();
        }
        return DeviceId;
    }

    public static void setDeviceId(String deviceId) {
        DeviceId = deviceId;
        UILApplication.setDeviceId(DeviceId);
    }

    public float getUsage() {
        return usage;
    }

    public void setUsage(float usage) {
        this.usage = usage;
    }

    public float getQuota() {
        return quota;
    }

    public void setQuota(float quota) {
        this.quota = quota;
    }

    @Override
    public String toString() {
        return "CurrentUser [getAvatar()=" + getAvatar() + ", getId()="
                + getId() + ", getSname()=" + getSname() + ", getNick()="
                + getNick()
                + " access token " + getAuthToken();
    }


}
