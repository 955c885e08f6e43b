/*
 * Holds one day's photo count and day label, taking the count as text and storing it as an int.
 */
package com.sohu.sonmi.phototime;

import java.io.Serializable;

/**
 * 照片时间轴-每日数据
 */
public class PhotoTimeDayBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int count;
	private String day;

	public PhotoTimeDayBean() {

	}

	public PhotoTimeDayBean(String count, String day) {
		setCount(count);
		this.day = day;
	}

	public int getCount() {
		return count;
	}

	/**
	 * For example, "12" stores 12, while "abc", " 12" or null store 0 instead of throwing.
	 */
	public void setCount(String count) {
		try {
			this.count = Integer.valueOf(count);
		} catch (NumberFormatException e) {
			this.count = 0;
		}
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

}
