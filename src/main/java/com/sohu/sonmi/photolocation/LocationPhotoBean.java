/*
 * Holds one photo's size, link, frame flag, times and coordinates as plain serializable fields,
 * each with a getter and setter. Longitude and latitude are doubles stored as given, with no range
 * check.
 */
package com.sohu.sonmi.photolocation;

import java.io.Serializable;

public class LocationPhotoBean implements Serializable {
	
	/**
	 * Fixed at 1L; changing it makes objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/** 照片ID。 */
	private String id;
	/** 照片高度。 */
	private int height; 
	/** 照片宽度。 */
	private int width;
	/** 是否为多帧。 */
	private boolean multi_frames;
	/** 照片链接。 */
	private String photo_url;
	/** 上传到服务器的时间。 */
	private long upload_at;
	/** 拍摄地点--经度。 */
	private double longitude;
	/** 拍摄地点--纬度。 */
	private double latitude;
	/** 拍摄时间。 */
	private long taken_at;
	/**
	 * A double here, while PhotoTimeItemBean declares a field of the same name as a String, so
	 * values cannot move between the two beans without conversion.
	 */
	private double originated_at;
	
	/**
	 * Leaves strings null, numbers 0 and multi_frames false.
	 */
	public LocationPhotoBean() {
		super();
	}
	
	/**
	 * Longitude comes before latitude in the argument list, so callers must pass them in that
	 * order or the two coordinates end up swapped.
	 */
	public LocationPhotoBean(String id, int height, int width,
			boolean multi_frames, String photo_url, long upload_at,
			double longitude, double latitude, long taken_at,
			double originated_at) {
		super();
		this.id = id;
		this.height = height;
		this.width = width;
		this.multi_frames = multi_frames;
		this.photo_url = photo_url;
		this.upload_at = upload_at;
		this.longitude = longitude;
		this.latitude = latitude;
		this.taken_at = taken_at;
		this.originated_at = originated_at;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isMulti_frames() {
		return multi_frames;
	}

	public void setMulti_frames(boolean multi_frames) {
		this.multi_frames = multi_frames;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public long getUpload_at() {
		return upload_at;
	}

	public void setUpload_at(long upload_at) {
		this.upload_at = upload_at;
	}

	/**
	 * Returns 0.0 when the coordinate was never set, which cannot be told apart from a real zero
	 * value.
	 */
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

	public long getTaken_at() {
		return taken_at;
	}

	public void setTaken_at(long taken_at) {
		this.taken_at = taken_at;
	}

	public double getOriginated_at() {
		return originated_at;
	}

	public void setOriginated_at(double originated_at) {
		this.originated_at = originated_at;
	}
}
