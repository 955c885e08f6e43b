/*
 * Groups mobile photo items under one ImmutableDate. add inserts each new item at index 0, so the
 * list reads newest-added first.
 */
package com.sohu.sonmi.models;

import java.util.ArrayList;

public class RemoteTimelineItem {

    private ImmutableDate date;
    private ArrayList<MobilePhotoItem> mobilePhotoItems = new ArrayList<MobilePhotoItem>();

    public RemoteTimelineItem(ImmutableDate date) {
        this.date = date;
    }

    public void add(MobilePhotoItem mobilePhotoItem) {
        // 新项目放在顶端
        mobilePhotoItems.add(0, mobilePhotoItem);
    }

    /**
     * Returns the live list, so changes made by callers affect this item.
     */
    public ArrayList<MobilePhotoItem> getMobilePhotoItems() {
        return mobilePhotoItems;
    }

    public void setMobilePhotoItems(ArrayList<MobilePhotoItem> mobilePhotoItems) {
        this.mobilePhotoItems = mobilePhotoItems;
    }

    public ImmutableDate getDate() {
        return date;
    }

    public void setDate(ImmutableDate date) {
        this.date = date;
    }

}
