/*
 * Holds one photo in the time view as serializable fields, plus a selection flag set through
 * setCheck. Items are identified by id alone: equals and hashCode both use only that field, so
 * sets and list lookups treat two beans with the same id as one photo.
 */
package com.sohu.sonmi.phototime;

import java.io.Serializable;

public class PhotoTimeItemBean implements Serializable {

	/**
	 * Fixed at 1L; changing it makes objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	// isCheck 是否被选中
	private boolean check = false;
	/** 照片ID。 */
	private String id;
	/** 照片宽度。 */
	private int width;
	/** 照片高度。 */
	private int height;
	/** 是否为多帧。 */
	private boolean multi_frames;
	/** 照片链接。 */
	private String photo_url;
	/** 拍摄时间。 */
	private long taken_at;
	/** 上传到服务器的时间。 */
	private long upload_at;
	/** 上传到服务器时间描述。 */
	private String upload_at_desc;
	/** 照片来源的摄像机/设备。*/
	private String originated_at;

	public PhotoTimeItemBean() {

	}

	/**
	 * Leaves originated_at and upload_at_desc null and check false.
	 */
	public PhotoTimeItemBean(String id, int width, int height,
			boolean multi_frames, String photo_url, long taken_at,
			long upload_at) {

		this.id = id;
		this.width = width;
		this.height = height;
		this.multi_frames = multi_frames;
		this.photo_url = photo_url;
		this.taken_at = taken_at;
		this.upload_at = upload_at;
	}

	/**
	 * Matches the shorter constructor but also sets the device and the upload description.
	 */
	public PhotoTimeItemBean(String id, int width, int height,
			boolean multi_frames, String photo_url, long taken_at,
			long upload_at, String originated_at, String upload_at_desc) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.multi_frames = multi_frames;
		this.photo_url = photo_url;
		this.taken_at = taken_at;
		this.upload_at = upload_at;
		setOriginated_at(originated_at);
		this.upload_at_desc = upload_at_desc;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	/**
	 * Two items are equal when their ids match, whatever their other fields hold. The argument is
	 * cast without a type check, so it must be a PhotoTimeItemBean and this.id must be non-null,
	 * or the call throws.
	 */
	@Override
	public boolean equals(Object o) {
		return this.id.equals(((PhotoTimeItemBean) o).getId());
	}

	/**
	 * Uses only id, matching equals, and gives 0 when id is null.
	 */
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	public String getOriginated_at() {
		return originated_at;
	}

	public void setOriginated_at(String originated_at) {
		this.originated_at = originated_at;
	}

	
}
