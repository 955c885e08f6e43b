/*
 * Defines an event object that carries either a name string or an arbitrary payload, along with
 * named string constants for photo-wall events. A nested event type carries a count of selected
 * photos. Each instance built through a constructor starts with just one of its two fields set.
 */
package com.sohu.sonmi.photo;

public class AppEventAction {

	// 照片墙事件
	public static final String PHOTO_DOWNLOAD_OVER = "PHOTO_DOWNLOAD_OVER";
	public static final String PHOTO_ALBUM_UPDATE = "PHOTO_ALBUM_UPDATE";
	public static final String PHOTO_LOCATION_UPDATE = "PHOTO_LOCATION_UPDATE";
	public static final String PHOTO_TIME_UPDATE = "PHOTO_TIME_UPDATE";
	public static final String PHOTO_NOTICE_UPLOAD = "PHOTO_NOTICE_UPLOAD";
	public static final String PHOTO_NOT_SHOW_TIME = "PHOTO_NOT_SHOW_TIME"; // 不显示时间栏
	public static final String PHOTO_SHOW_TIME = "PHOTO_SHOW_TIME"; // 显示时间栏

	public static final String PHOTO_TIME_NORMAL_MODE = "PHOTO_TIME_NORMAL_MODE"; // 普通模式
	public static final String PHOTO_TIME_SELECT_MODE = "PHOTO_TIME_SELECT_MODE"; // 选择模式
	public static final String PHOTO_TIME_TOOL_BAR_OVER = "PHOTO_TIME_TOOL_BAR_OVER"; // 工具栏动画结束
	public static final String PHOTO_TIME_CANCEL_SELECT = "PHOTO_TIME_CANCEL_SELECT"; // 选择模式取消
	public static final String PHOTO_NOTICE_UPLOAD_SHOW = "PHOTO_NOTICE_UPLOAD_SHOW"; // 显示上传提示
	public static final String PHOTO_NOTICE_UPLOAD_HIDE = "PHOTO_NOTICE_UPLOAD_HIDE"; // 隐藏上传提示
	public static final String PHOTO_UESR_GUIDE_OVER = "PHOTO_UESR_GUIDE_OVER"; // 引导结束
	public static final String PHOTO_FINAL_HIDE_TITLE = "PHOTO_FINAL_HIDE_TITLE"; // 照片向上滚动时候最后保留的title

	private String eventName;

	/**
	 * The argument's static type picks the constructor, so any String argument, including a
	 * literal null, lands here as the name; passing a String as data needs a cast to Object.
	 */
	public AppEventAction(String eventName) {
		super();
		this.eventName = eventName;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	private Object eventData;

	/**
	 * Only eventData is set here, and eventName stays null until setEventName is called, so
	 * receivers must check which field is filled.
	 */
	public AppEventAction(Object eventData) {
		super();
		this.eventData = eventData;
	}

	public Object getEventData() {
		return eventData;
	}

	public void setEventData(Object eventData) {
		this.eventData = eventData;
	}

	// 选择照片
	public static class SelectPhotoEvent {
		/**
		 * This holds the same string as PHOTO_TIME_SELECT_MODE, so comparing names treats both as
		 * one event.
		 */
		public static final String EVENT_NAME = "PHOTO_TIME_SELECT_MODE";
		/**
		 * The count of selected photos is stored as given, with no range check.
		 */
		private int selects;

		public SelectPhotoEvent(int selects) {
			super();
			this.selects = selects;
		}

		public int getSelects() {
			return selects;
		}

		public void setSelects(int selects) {
			this.selects = selects;
		}

	}

}
