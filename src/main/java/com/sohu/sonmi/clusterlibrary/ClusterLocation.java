package com.sohu.sonmi.clusterlibrary;

import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photolocation.ClusterLocationBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClusterLocation {
	public static native int[] cluster(ArrayList<JNIPoint> data, double eps,
			int minPts);

	public static native String helloworld();

	static {
		System.loadLibrary("cluster");
	}

	public static ArrayList<ClusterLocationBean> clusterLocationsFrom(
			ArrayList<PhotoItemBean> photos, double eps, int minPts) {
		if (photos == null || photos.size() == 0)
			return null;

		ArrayList<PhotoItemBean> photolA = new ArrayList<PhotoItemBean>();
		ArrayList<PhotoItemBean> photolB = new ArrayList<PhotoItemBean>();

		for (PhotoItemBean pi : photos) {
			// A zero longitude or latitude counts as having no location, so that photo is left out
			// of clustering.
			if (pi.getLongitude() == 0 || pi.getLatitude() == 0) {
				photolB.add(pi);
			} else {
				photolA.add(pi);
			}
		}

		if (photolA.size() == 0)
			return null;

		ArrayList<JNIPoint> gpsData = new ArrayList<JNIPoint>();
		for (PhotoItemBean pi : photolA) {
			JNIPoint gd = new JNIPoint(pi.getLongitude(), pi.getLatitude());
			gpsData.add(gd);
		}

		// The result holds one 1-based cluster id per entry of photolA, in the same order, and
		// then the cluster count as its last element.
		int[] clusterInfo = cluster(gpsData, eps, minPts);

		if (clusterInfo == null)
			return null;

		ArrayList<ClusterLocationBean> clusterLocations = new ArrayList<ClusterLocationBean>();

		for (int i = 0; i < clusterInfo[clusterInfo.length - 1]; i++) {
			ClusterLocationBean cl = new ClusterLocationBean();
			cl.setPhotos(new ArrayList<PhotoItemBean>());
			cl.setLongitude(0);
			cl.setLatitude(0);
			cl.setStartSeconds(0);
			cl.setEndSeconds(0);
			clusterLocations.add(cl);
		}

		for (int i = 0; i < clusterInfo.length - 1; i++) {
			// The ids must fall in 1..count, because this index selects from the beans created
			// above.
			int id = clusterInfo[i] - 1;
			clusterLocations.get(id).getPhotos().add(photolA.get(i));
			// A value of 0 means the time is not set yet. A taken_at of exactly 0 is therefore
			// replaced by the next photo's time.
			if (clusterLocations.get(id).getStartSeconds() == 0
					|| clusterLocations.get(id).getStartSeconds() > photolA
							.get(i).getTaken_at())
				clusterLocations.get(id).setStartSeconds(
						photolA.get(i).getTaken_at());
			if (clusterLocations.get(id).getEndSeconds() == 0
					|| clusterLocations.get(id).getEndSeconds() < photolA
							.get(i).getTaken_at())
				clusterLocations.get(id).setEndSeconds(
						photolA.get(i).getTaken_at());

		}

		for (int i = 0; i < clusterInfo[clusterInfo.length - 1]; i++) {
			double[] cGPS = findCenter(clusterLocations.get(i).getPhotos());
			clusterLocations.get(i).setLongitude(cGPS[0]);
			clusterLocations.get(i).setLatitude(cGPS[1]);
		}

		/*
		 * * sort
		 */

		Collections.sort(clusterLocations, comparator);

		return clusterLocations;
	}

	private static Comparator<ClusterLocationBean> comparator = new Comparator<ClusterLocationBean>() {
		@Override
		public int compare(ClusterLocationBean g1, ClusterLocationBean g2) {
			// Sorts by end time, latest first.
			return (int) (-g1.getEndSeconds() + g2.getEndSeconds());
		}
	};

	/**
	 * Returns the member photo nearest the mean of the group, not the mean itself. For example,
	 * points (0,0), (1,0) and (5,0) have mean (2,0), so (1,0) is returned.
	 */
	private static double[] findCenter(ArrayList<PhotoItemBean> photos) {
		double xSum = 0;
		double ySum = 0;
		int size = photos.size();
		for (int i = 0; i < size; i++) {
			xSum += photos.get(i).getLongitude();
			ySum += photos.get(i).getLatitude();
		}

		double x = xSum / size;
		double y = ySum / size;

		double min_dist = Double.MAX_VALUE;
		int min_index = -1;
		for (int i = 0; i < size; i++) {
			double dist = dist(photos.get(i).getLongitude(), photos.get(i)
					.getLatitude(), x, y);
			if (dist < min_dist) {
				min_dist = dist;
				min_index = i;
			}
		}

		x = photos.get(min_index).getLongitude();
		y = photos.get(min_index).getLatitude();

		double[] center = new double[2];
		center[0] = x;
		center[1] = y;
		return center;
	}

	/**
	 * Plain Euclidean distance on raw degree values.
	 */
	private static double dist(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

}
