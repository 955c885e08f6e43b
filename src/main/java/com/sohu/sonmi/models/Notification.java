package com.sohu.sonmi.models;

/**
 * A server notice: the sender's avatar, the text in payload.desc and the time. Its type stays 0.
 */
public class Notification extends Notice {

    private String avatar;
    private Payload payload;

    public Notification() {
        super();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public static class Payload {

        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

    }

}
