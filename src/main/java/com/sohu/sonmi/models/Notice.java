package com.sohu.sonmi.models;

/**
 * One row of the messages page. The type tells the rows apart: 100 is the first-upload event, 200
 * an upload count, anything else a server notification.
 */
public class Notice {

    protected int type;
    protected String created_at;

    public Notice() {
        super();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

}
