/*
 * Holds one place shown on the location page: its display strings and its photo list, stored as
 * given with no parsing or checks. The bean is Serializable and keeps its photos in an ArrayList
 * of Serializable PhotoItemBean objects, so the place serializes together with its photos.
 */
package com.sohu.sonmi.photolocation;

import com.sohu.sonmi.photo.PhotoItemBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One place on the location page: its name, city and district, first and last day
 * ("yyyy-MM-dd"), cover and photos.
 */
public class PhotoLocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String location;
	private String province;
	private String strat_time;
	private String end_time;
	private String cover_url;
	private ArrayList<PhotoItemBean> photos;

	public PhotoLocationBean() {
		super();
	}

	/**
	 * The start_time argument is stored in strat_time and read back through getStrat_time. The
	 * photos list is kept by reference, not copied, so later changes to it show in getNumber.
	 */
	public PhotoLocationBean(String location, String province,
			String start_time, String end_time, String cover_url,
			ArrayList<PhotoItemBean> photos) {
		super();
		this.location = location;
		this.province = province;
		this.strat_time = start_time;
		this.end_time = end_time;
		this.cover_url = cover_url;
		this.photos = photos;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStrat_time() {
		return strat_time;
	}

	public void setStrat_time(String strat_time) {
		this.strat_time = strat_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public ArrayList<PhotoItemBean> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<PhotoItemBean> photos) {
		this.photos = photos;
	}

	/**
	 * The number of photos the place holds now.
	 */
	public int getNumber() {
		// A null list counts as 0 photos, as happens after the no-argument constructor until
		// setPhotos runs.
		return photos == null ? 0 : photos.size();
	}
}
