/*
 * A Notice fixed to type 100 that carries only a creation time, set through the inherited type and
 * created_at fields.
 */
package com.sohu.sonmi.models;

public class UploadEventNotice extends Notice {

    public static final int TYPE = 100;

    public UploadEventNotice(String created_at) {
        super();
        this.type = TYPE;
        this.created_at = created_at;
    }

    @Override
    public String toString() {
        return "UploadCountNotice type=" + type + ", created_at="
                + created_at + "]";
    }

}
