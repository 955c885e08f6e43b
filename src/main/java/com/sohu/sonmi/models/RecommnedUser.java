/*
 * Maps one recommended user from JSON with fastjson. The setter annotations bind the keys user_id,
 * user_icon and user_nick to id, avatar and nick, while sname is read under its own name.
 */
package com.sohu.sonmi.models;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One recommended user in the {"users":[...]} reply, with the same JSON names as CurrentUser.
 */
public class RecommnedUser {

    private String id;
    private String avatar;
    private String sname;
    private String nick;

    public String getId() {
        return id;
    }

    /**
     * The name is set on the setter, so when parsing, the key user_id fills id.
     */
    @JSONField(name = "user_id")
    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    @JSONField(name = "user_icon")
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getNick() {
        return nick;
    }

    @JSONField(name = "user_nick")
    public void setNick(String nick) {
        this.nick = nick;
    }

}
