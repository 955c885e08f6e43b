package com.sohu.sonmi.clusterlibrary;

/**
 * One point handed to ClusterLocation.cluster(): longitude first, then latitude.
 */
public class JNIPoint {

	private double longitude;
	private double latitude;

	public JNIPoint(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
