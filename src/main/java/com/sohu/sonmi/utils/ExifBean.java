/*
 * Holds image EXIF values as plain strings. The constructor reads the date, flash, latitude and
 * latitude reference from an ExifInterface. The other fields are filled only through their
 * setters.
 */
package com.sohu.sonmi.utils;

import android.media.ExifInterface;

public class ExifBean {
	private String DateTime;
	private String Flash;
	private String GPSLatitude;
	private String GPSLatitudeRef;
	private String GPSLongitude;
	private String GPSLongitudeRef;
	private String ImageLength;
	private String ImageWidth;
	private String Make;
	private String Model;
	private String Orientation;
	private String WhiteBalance;
	private String FocalLength;
	private String GPSDateStamp;
	private String GPSProcessingMethod;
	private String GPSTimeStamp;
	private String GPSAltitude;
	private String GPSAltitudeRef;
	private String FNumber;
	private String ExposureTime;
	private String ISOSpeedRatings;
	
	/**
	 * The four fields read here are never null; all other fields stay null until set.
	 */
	public ExifBean(ExifInterface exifIntreface) {
		DateTime = getExifTag(exifIntreface, ExifInterface.TAG_DATETIME);
		Flash = getExifTag(exifIntreface, ExifInterface.TAG_FLASH);
		// The raw attribute string is kept unconverted; GPSLatitudeRef gives the hemisphere.
		GPSLatitude = getExifTag(exifIntreface, ExifInterface.TAG_GPS_LATITUDE);
		GPSLatitudeRef = getExifTag(exifIntreface, ExifInterface.TAG_GPS_LATITUDE_REF);
	}

	/**
	 * A tag that ExifInterface does not return, which comes back as null, is stored as "", so
	 * callers can use these fields without null checks.
	 */
	private String getExifTag(ExifInterface exifIntreface, String TAG) {
		String result;
		 result = exifIntreface.getAttribute(TAG);
		 if(result == null) result = "";
		 return result;
	}
	
	public String getDateTime() {
		return DateTime;
	}
	
	/**
	 * Setters store the value as given, null included, with no format check.
	 */
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public String getFlash() {
		return Flash;
	}

	public void setFlash(String flash) {
		Flash = flash;
	}

	public String getGPSLatitude() {
		return GPSLatitude;
	}

	public void setGPSLatitude(String gPSLatitude) {
		GPSLatitude = gPSLatitude;
	}

	public String getGPSLatitudeRef() {
		return GPSLatitudeRef;
	}

	public void setGPSLatitudeRef(String gPSLatitudeRef) {
		GPSLatitudeRef = gPSLatitudeRef;
	}

	/**
	 * The constructor does not read this field, so it is null unless setGPSLongitude was called.
	 */
	public String getGPSLongitude() {
		return GPSLongitude;
	}

	public void setGPSLongitude(String gPSLongitude) {
		GPSLongitude = gPSLongitude;
	}

	public String getGPSLongitudeRef() {
		return GPSLongitudeRef;
	}

	public void setGPSLongitudeRef(String gPSLongitudeRef) {
		GPSLongitudeRef = gPSLongitudeRef;
	}

	/**
	 * In EXIF, ImageLength names the image height.
	 */
	public String getImageLength() {
		return ImageLength;
	}

	public void setImageLength(String imageLength) {
		ImageLength = imageLength;
	}

	public String getImageWidth() {
		return ImageWidth;
	}

	public void setImageWidth(String imageWidth) {
		ImageWidth = imageWidth;
	}

	public String getMake() {
		return Make;
	}

	public void setMake(String make) {
		Make = make;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	/**
	 * This is the raw tag text, not a parsed number.
	 */
	public String getOrientation() {
		return Orientation;
	}

	public void setOrientation(String orientation) {
		Orientation = orientation;
	}

	public String getWhiteBalance() {
		return WhiteBalance;
	}

	public void setWhiteBalance(String whiteBalance) {
		WhiteBalance = whiteBalance;
	}

	public String getFocalLength() {
		return FocalLength;
	}

	public void setFocalLength(String focalLength) {
		FocalLength = focalLength;
	}

	public String getGPSDateStamp() {
		return GPSDateStamp;
	}

	public void setGPSDateStamp(String gPSDateStamp) {
		GPSDateStamp = gPSDateStamp;
	}

	public String getGPSProcessingMethod() {
		return GPSProcessingMethod;
	}

	public void setGPSProcessingMethod(String gPSProcessingMethod) {
		GPSProcessingMethod = gPSProcessingMethod;
	}

	public String getGPSTimeStamp() {
		return GPSTimeStamp;
	}

	public void setGPSTimeStamp(String gPSTimeStamp) {
		GPSTimeStamp = gPSTimeStamp;
	}

	/**
	 * Paired with GPSAltitudeRef, which says whether the altitude is above or below sea level.
	 */
	public String getGPSAltitude() {
		return GPSAltitude;
	}

	public void setGPSAltitude(String gPSAltitude) {
		GPSAltitude = gPSAltitude;
	}

	public String getGPSAltitudeRef() {
		return GPSAltitudeRef;
	}

	public void setGPSAltitudeRef(String gPSAltitudeRef) {
		GPSAltitudeRef = gPSAltitudeRef;
	}

	public String getFNumber() {
		return FNumber;
	}

	public void setFNumber(String fNumber) {
		FNumber = fNumber;
	}

	public String getExposureTime() {
		return ExposureTime;
	}

	public void setExposureTime(String exposureTime) {
		ExposureTime = exposureTime;
	}

	/**
	 * Also never filled by the constructor; null until setISOSpeedRatings is called.
	 */
	public String getISOSpeedRatings() {
		return ISOSpeedRatings;
	}

	public void setISOSpeedRatings(String iSOSpeedRatings) {
		ISOSpeedRatings = iSOSpeedRatings;
	}
	
	
}
