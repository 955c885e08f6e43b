package com.sohu.sonmi.photolocation;

import com.sohu.sonmi.photo.PhotoItemBean;

import java.util.ArrayList;

/**
 * One location cluster: its photos, the position of the photo nearest their mean, and the
 * earliest and latest taken_at of its photos (milliseconds).
 */
public class ClusterLocationBean {

	private ArrayList<PhotoItemBean> photos;
	private double longitude;
	private double latitude;
	private long startMillis;
	private long endMillis;

	public ClusterLocationBean() {
		super();
	}

	public ArrayList<PhotoItemBean> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoItemBean> photos) {
		this.photos = photos;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public void setStartMillis(long startMillis) {
		this.startMillis = startMillis;
	}

	public long getEndMillis() {
		return endMillis;
	}

	public void setEndMillis(long endMillis) {
		this.endMillis = endMillis;
	}
}
