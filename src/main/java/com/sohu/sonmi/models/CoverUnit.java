/*
 * Holds one cover entry parsed with fastjson: a title, an author, large and small image URLs, and
 * effective and expiry times stored as raw longs. The JSONField annotations on the setters map the
 * JSON keys big, small, effective_at and expired_at onto the camelCase properties. Changing those
 * names changes which server fields are read, while title and author match by their own names.
 */
package com.sohu.sonmi.models;

import com.alibaba.fastjson.annotation.JSONField;

public class CoverUnit {
    private String title;
    private String bigUrl;
    private String smallUrl;
    private String author;
    private long effectiveAt;
    private long expiredAt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    @JSONField(name = "big")
    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    @JSONField(name = "small")
    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }



    public long getEffectiveAt() {
        return effectiveAt;
    }

    @JSONField(name = "effective_at")
    public void setEffectiveAt(long effectiveAt) {
        this.effectiveAt = effectiveAt;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    @JSONField(name = "expired_at")
    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    @Override
    public String toString() {
        return "CoverUnit [title=" + title + ", bigUrl=" + bigUrl
                + ", smallUrl=" + smallUrl + ", author=" + author
                + ", effectiveAt=" + effectiveAt + ", expiredAt=" + expiredAt
                + "]";
    }



}
