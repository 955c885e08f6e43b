/*
 * Holds one album entry as plain serializable fields, each with its own getter and setter. Both
 * flags use the Boolean wrapper type. With the no-argument constructor, is_select starts at false
 * while is_public starts at null.
 */
package com.sohu.sonmi.photoalbum;

import java.io.Serializable;

/**
 * 照片墙-新建相册相关信息
 */
public class PhotoAlbumItemBean implements  Serializable{

	/**
	 * Fixed at 1L; changing it makes objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/** 相册列表中相册的封面图片链接。 */
	private String cover_url;
	/** 相册创建时间。 */
	private long created_at;
	/** 相册名。 */
	private String folder_name;
	/** 相册ID。 */
	private String id;
	/** 是否公开。 */
	private Boolean is_public;
	/** 相册中所照片的数量。 */
	private int photo_num; 
	/** 相册内容最后更新时间。 */
	private long update_at;
	/** 相册内容最后更新时间描述。 */
	private String update_at_desc;
	/** 相册的浏览次数。 */
	private int view_count;
	/** 新建相册，是否被选中。 */
	private Boolean is_select = false;

	/**
	 * Leaves strings null, numbers 0 and is_public null; is_select keeps its false default.
	 */
	public PhotoAlbumItemBean() {
	}

	/**
	 * Each field is set from the argument of the same name; passing null for is_select replaces
	 * the false default with null.
	 */
	public PhotoAlbumItemBean(String cover_url, long created_at,
			String folder_name, String id, Boolean is_public, int photo_num,
			long update_at, String update_at_desc, int view_count,
			Boolean is_select) {
		super();
		this.cover_url = cover_url;
		this.created_at = created_at;
		this.folder_name = folder_name;
		this.id = id;
		this.is_public = is_public;
		this.photo_num = photo_num;
		this.update_at = update_at;
		this.update_at_desc = update_at_desc;
		this.view_count = view_count;
		this.is_select = is_select;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getFolder_name() {
		return folder_name;
	}

	public void setFolder_name(String folder_name) {
		this.folder_name = folder_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUpdate_at_desc() {
		return update_at_desc;
	}

	public void setUpdate_at_desc(String update_at_desc) {
		this.update_at_desc = update_at_desc;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	/**
	 * Returns null if null was passed to the constructor or setter, so callers that unbox it must
	 * allow for that.
	 */
	public Boolean getIs_select() {
		return is_select;
	}

	public void setIs_select(Boolean is_select) {
		this.is_select = is_select;
	}

	/**
	 * A long value with no unit fixed by this class; the same holds for update_at.
	 */
	public long getCreated_at() {
		return created_at;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public long getUpdate_at() {
		return update_at;
	}

	public void setUpdate_at(long update_at) {
		this.update_at = update_at;
	}
}
