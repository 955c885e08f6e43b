/*
 * Holds one album's fields plus a selection flag used only by the UI, and is Serializable with a
 * fixed serialVersionUID. PhotoAlbumAdapter reads id, is_public, cover_url, photo_num and
 * folder_name to draw a cell, and treats id 0 as the phone-backup entry. Equality is by id alone.
 */
package com.sohu.sonmi.photoalbum;

import java.io.Serializable;

public class PhotoAlbumBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private long user_id;
	private long created_at;
	private long update_at;
	private String update_at_desc;
	private boolean is_public;
	private String folder_name;
	private String folder_desc;
	private int photo_num;
	private String cover_url;
	private String cover;
	private int view_count;
	/**
	 * Transient, so a deserialized bean always has false here whatever it held before; the
	 * selection lives only in memory.
	 */
	private transient boolean is_select = false;

	public PhotoAlbumBean() {
		super();
	}

	/**
	 * Sets every persisted field; is_select keeps its false default.
	 */
	public PhotoAlbumBean(long id, long user_id, long created_at, long update_at, String update_at_desc, boolean is_public, String folder_name, String folder_desc,
			int photo_num, String cover_url, String cover, int view_count) {
		super();
		this.id = id;
		this.user_id = user_id;
		this.created_at = created_at;
		this.update_at = update_at;
		this.update_at_desc = update_at_desc;
		this.is_public = is_public;
		this.folder_name = folder_name;
		this.folder_desc = folder_desc;
		this.photo_num = photo_num;
		this.cover_url = cover_url;
		this.cover = cover;
		this.view_count = view_count;
	}

	public boolean isIs_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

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

	public String getUpdate_at_desc() {
		return update_at_desc;
	}

	public void setUpdate_at_desc(String update_at_desc) {
		this.update_at_desc = update_at_desc;
	}

	public boolean isIs_public() {
		return is_public;
	}

	public void setIs_public(boolean is_public) {
		this.is_public = is_public;
	}

	public String getFolder_name() {
		return folder_name;
	}

	public void setFolder_name(String folder_name) {
		this.folder_name = folder_name;
	}

	public String getFolder_desc() {
		return folder_desc;
	}

	public void setFolder_desc(String folder_desc) {
		this.folder_desc = folder_desc;
	}

	/**
	 * Zero, together with a null cover_url, makes PhotoAlbumAdapter draw the empty-album
	 * placeholder.
	 */
	public int getPhoto_num() {
		return photo_num;
	}

	public void setPhoto_num(int photo_num) {
		this.photo_num = photo_num;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	/**
	 * Two beans match when their ids match, regardless of name, cover or count, so ArrayList
	 * contains, indexOf and remove find an album by its id.
	 */
	@Override
	public boolean equals(Object o) {
		PhotoAlbumBean item = (PhotoAlbumBean) o;
		return this.id == item.getId();
	}

}
