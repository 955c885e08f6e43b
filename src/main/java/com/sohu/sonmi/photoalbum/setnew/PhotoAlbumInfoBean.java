/*
 * Holds the details of one album as plain serializable fields, each with a getter and setter and
 * no checks. Of the two identifiers, user_id is an int and id is a String. The no-argument
 * constructor leaves strings and is_public null and numbers 0.
 */
package com.sohu.sonmi.photoalbum.setnew;

import java.io.Serializable;

/**
 * 新建相册时获取的相册相关信息
 */
public class PhotoAlbumInfoBean implements Serializable {

	/**
	 * Fixed at 1L; changing it makes objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 浏览次数。 */
	private int view_count;
	/** 相册创建者ID。 */
	private int user_id;
	/** 相册内容最后更新时间描述。 */
	private String update_at_desc;
	/** 相册封面。 */
	private String cover;
	/** 相册描述。 */
	private String folder_desc;
	/** 相册名称。 */
	private String folder_name;
	/** 是否公开。 */
	private Boolean is_public;
	/** 照片数量。 */
	private int photo_num;
	/** 相册ID。 */
	private String id;
	
	public PhotoAlbumInfoBean() {
	}

	/**
	 * Each field is set from the argument of the same name, and null strings or a null is_public
	 * are stored as given.
	 */
	public PhotoAlbumInfoBean(int view_count, int user_id,
			String update_at_desc, String cover, String folder_desc,
			String folder_name, Boolean is_public, int photo_num, String id) {
		super();
		this.view_count = view_count;
		this.user_id = user_id;
		this.update_at_desc = update_at_desc;
		this.cover = cover;
		this.folder_desc = folder_desc;
		this.folder_name = folder_name;
		this.is_public = is_public;
		this.photo_num = photo_num;
		this.id = id;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	/**
	 * The creator id is an int while the album id is a String, so the two cannot be compared
	 * without conversion.
	 */
	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUpdate_at_desc() {
		return update_at_desc;
	}

	public void setUpdate_at_desc(String update_at_desc) {
		this.update_at_desc = update_at_desc;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getFolder_desc() {
		return folder_desc;
	}

	public void setFolder_desc(String folder_desc) {
		this.folder_desc = folder_desc;
	}

	public String getFolder_name() {
		return folder_name;
	}

	public void setFolder_name(String folder_name) {
		this.folder_name = folder_name;
	}

	/**
	 * May return null, and unboxing a null result into a boolean throws NullPointerException.
	 */
	public Boolean getIs_public() {
		return is_public;
	}

	public void setIs_public(Boolean is_public) {
		this.is_public = is_public;
	}

	public int getPhoto_num() {
		return photo_num;
	}

	public void setPhoto_num(int photo_num) {
		this.photo_num = photo_num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
