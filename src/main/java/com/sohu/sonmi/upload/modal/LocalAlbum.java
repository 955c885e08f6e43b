/*
 * Holds one local album entry: its bucket name, count text, id and cover image path, where a null
 * image_url marks the load-more entry in SelectUploadAlbumActivity.
 */
package com.sohu.sonmi.upload.modal;

//本地相册item对象
public class LocalAlbum {
	public String bucket_name;
	public String bucket_number;
	public String bucket_id;
	public String image_url;
	public Boolean isSelect = false;

	public LocalAlbum() {
	}

	public LocalAlbum(String bucket_name, String bucket_number,
			String bucket_id, String image_url) {
		super();
		this.bucket_name = bucket_name;
		this.bucket_number = bucket_number;
		this.bucket_id = bucket_id;
		this.image_url = image_url;
	}

	@Override
	public String toString() {
		return "LocalAlbum [bucket_name=" + bucket_name + ", bucket_number="
				+ bucket_number + ", bucket_id=" + bucket_id + ", image_url="
				+ image_url + "]";
	}

}
