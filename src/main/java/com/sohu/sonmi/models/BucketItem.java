/*
 * Describes one image bucket for display: its name, item count, thumbnail path, thumbnail id and
 * bucket id. It also carries an auto-upload flag that starts false and can be set or toggled.
 */
package com.sohu.sonmi.models;

public class BucketItem {
    private String bucketName;
    private String bucketThumbPath;
    private int bucketCount;
    private long bucketThumbId;
    private boolean isAutoUpload;
    private String bucketId;

    public BucketItem(String bucketName, String bucketThumbPath,
            int count, long bucketThumbId, String bucketId) {
        this.bucketName = bucketName;
        this.bucketThumbPath = bucketThumbPath;
        this.bucketCount = count;
        this.bucketThumbId = bucketThumbId;
        this.bucketId = bucketId;
    }

    public long getBucketThumbId() {
        return bucketThumbId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketThumbPath() {
        return bucketThumbPath;
    }

    public void setBucketThumbPath(String bucketThumbPath) {
        this.bucketThumbPath = bucketThumbPath;
    }

    public int getBucketCount() {
        return bucketCount;
    }

    public boolean isAutoUpload() {
        return isAutoUpload;
    }

    public void setAutoUpload(boolean isAutoUpload) {
        this.isAutoUpload = isAutoUpload;
    }

    /**
     * Flips the auto-upload flag, so two calls restore the original value.
     */
    public void toggleChecked() {
        isAutoUpload = !isAutoUpload;
    }

    public String getBucketId() {
        return bucketId;
    }

    @Override
    public String toString() {
        // Name and thumbnail id are joined with no separator; for example, Camera and 42 give
        // Camera42.
        return bucketName + bucketThumbId;
    }

}
