package com.sohu.sonmi.photo;

import java.io.Serializable;

/**
 * One cloud photo as the photo lists of the server return it. fastjson fills it through the
 * setters, so the property names are the JSON keys. check holds only the list selection state.
 */
public class PhotoItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// isCheck 是否被选中
	private boolean check = false;
	/** 照片ID。 */
	private long id;
	/** 照片宽度。 */
	private int width;
	/** 照片高度。 */
	private int height;
	/** 是否为多帧。 */
	private boolean multi_frames;
	/** 照片链接。 */
	private String photo_url;
	/** 拍摄时间, in milliseconds. */
	private long taken_at;
	/** 上传到服务器的时间。 */
	private long upload_at;
	/** 上传到服务器时间描述。 */
	private String upload_at_desc;
	/** Time the photo was made, in seconds since the epoch; the time line groups and pages by it. */
	private double originated_at;
	/** 拍摄地点--纬度; 0 means no location. */
	private double latitude;
	/** 拍摄地点--经度。 */
	private double longitude;

	public PhotoItemBean() {

	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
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

	public long getTaken_at() {
		return taken_at;
	}

	public void setTaken_at(long taken_at) {
		this.taken_at = taken_at;
	}

	public long getUpload_at() {
		return upload_at;
	}

	public void setUpload_at(long upload_at) {
		this.upload_at = upload_at;
	}

	public String getUpload_at_desc() {
		return upload_at_desc;
	}

	public void setUpload_at_desc(String upload_at_desc) {
		this.upload_at_desc = upload_at_desc;
	}

	public double getOriginated_at() {
		return originated_at;
	}

	public void setOriginated_at(double originated_at) {
		this.originated_at = originated_at;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Two photos are equal when their ids match, so copies that come back through an Intent
	 * still find their originals in removeAll and remove.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PhotoItemBean)) {
			return false;
		}
		return id == ((PhotoItemBean) o).getId();
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

}
