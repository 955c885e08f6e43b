/*
 * Holds the state of one local photo: its thumbnail path, selected, uploaded and backed-up flags
 * set at construction, and displayed, which starts false.
 */
package com.sohu.sonmi.upload.modal;

// 本地相册该图片状态数据对象
public class LocalPhotoStatus {
	public String thumb_image_url;

	public Boolean displayed = false; // is in display

	public Boolean selected;
	public Boolean uploaded;
	public Boolean backuped;

	public LocalPhotoStatus(Boolean selected, Boolean uploaded, Boolean backuped) {
		this.selected = selected;
		this.uploaded = uploaded;
		this.backuped = backuped;
	}
}
