/*
 * Groups the photos taken on one day, keyed by its day string, and carries two selection flags
 * that a UI can set.
 */
package com.sohu.sonmi.phototime;

import com.sohu.sonmi.photo.PhotoItemBean;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoTimeSectionBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so both flags come back false after deserialization.
	 */
	private transient boolean mAllCheck = false;
	private transient boolean mHasCheck = false;
	
	private String day;
	private ArrayList<PhotoItemBean> photos;

	public PhotoTimeSectionBean() {
		
	}
	
	public PhotoTimeSectionBean(String day, ArrayList<PhotoItemBean> photos) {
		this.day = day;
		this.photos = photos;
	}

	public boolean isAllCheck() {
		return mAllCheck;
	}

	public void setAllCheck(boolean allCheck) {
		mAllCheck = allCheck;
	}

	public boolean isHasCheck() {
		return mHasCheck;
	}

	public void setHasCheck(boolean hasCheck) {
		mHasCheck = hasCheck;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public ArrayList<PhotoItemBean> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoItemBean> photos) {
		this.photos = photos;
	}

	/**
	 * The no-argument constructor leaves photos null, so setPhotos must run before either add
	 * method.
	 */
	public void addPhotos(ArrayList<PhotoItemBean> photos) {
		this.photos.addAll(photos);
	}
	
	public void addPhoto(PhotoItemBean photo) {
		photos.add(photo);
	}
	
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean equals(Object o) {
		PhotoTimeSectionBean other = (PhotoTimeSectionBean)o;
		return day.equals(other.getDay());
	}

	@Override
	public int hashCode() {
		return day != null ? day.hashCode() : 0;
	}


}
