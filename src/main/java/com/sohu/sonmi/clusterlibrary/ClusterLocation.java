/*
 * Groups photos by where they were taken and returns one ClusterLocationBean per group. Photos
 * with nonzero longitude and latitude become points, cluster() gives each point a cluster id, and
 * clusterLocationsFrom() builds one bean per id. Each bean holds its photos, their earliest and
 * latest taken_at, and a centre that findCenter() picks as the member nearest the mean position.
 * The beans are returned newest end time first. All distances come from dist(), a straight-line
 * distance in the raw coordinate units, so eps is in those units too.
 */
package com.sohu.sonmi.clusterlibrary;

import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photolocation.ClusterLocationBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClusterLocation {
	/**
	 * Density clustering (DBSCAN) with the plain distance of dist(): a point with at least minPts
	 * points within eps (itself included) is a core point, and clusters grow from core points in
	 * index order. Returns one 1-based cluster id per point, in order, then the cluster count. A
	 * point that no cluster reaches gets a cluster of its own, so no photo is lost.
	 */
	public static int[] cluster(ArrayList<JNIPoint> data, double eps,
			int minPts) {
		int n = data.size();
		// One slot longer than the point count, because labels[n] carries the cluster count back
		// to the caller; 0 marks a point not yet in any cluster.
		int[] labels = new int[n + 1];
		boolean[] visited = new boolean[n];
		// Marks points already in the current seed list, so a point reached from several core
		// points is appended only once.
		boolean[] queued = new boolean[n];
		int count = 0;

		for (int i = 0; i < n; i++) {
			if (visited[i])
				continue;
			visited[i] = true;
			ArrayList<Integer> seeds = neighbours(data, i, eps);
			// A non-core point is skipped here but stays unlabelled, so a later cluster can still
			// take it as a border point.
			if (seeds.size() < minPts)
				continue;

			count++;
			for (int s : seeds)
				queued[s] = true;
			// The loop is indexed because seeds grows while it is walked; a for-each loop would
			// throw ConcurrentModificationException.
			for (int j = 0; j < seeds.size(); j++) {
				int q = seeds.get(j);
				if (!visited[q]) {
					visited[q] = true;
					ArrayList<Integer> more = neighbours(data, q, eps);
					if (more.size() >= minPts) {
						for (int m : more) {
							if (!queued[m]) {
								queued[m] = true;
								seeds.add(m);
							}
						}
					}
				}
				// A border point keeps the first cluster that reaches it.
				if (labels[q] == 0)
					labels[q] = count;
			}
			// Clearing queued lets a later cluster queue these points again, while points that
			// already have a label keep their first id.
			for (int s : seeds)
				queued[s] = false;
		}

		// Example: A(0,0), B(0,1) and C(5,5) with eps 1.5 and minPts 2 put A and B in cluster 1; C
		// is still 0 here and gets cluster 2, giving [1,1,2,2].
		for (int i = 0; i < n; i++) {
			if (labels[i] == 0)
				labels[i] = ++count;
		}
		labels[n] = count;
		return labels;
	}

	private static ArrayList<Integer> neighbours(ArrayList<JNIPoint> data,
			int index, double eps) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		JNIPoint p = data.get(index);
		// A linear scan over all points, so cluster() makes n² distance checks in total.
		for (int i = 0; i < data.size(); i++) {
			JNIPoint q = data.get(i);
			if (dist(p.getLongitude(), p.getLatitude(), q.getLongitude(),
					q.getLatitude()) <= eps)
				result.add(i);
		}
		return result;
	}

	public static ArrayList<ClusterLocationBean> clusterLocationsFrom(
			ArrayList<PhotoItemBean> photos, double eps, int minPts) {
		if (photos == null || photos.size() == 0)
			return null;

		ArrayList<PhotoItemBean> locatedPhotos = new ArrayList<PhotoItemBean>();
		ArrayList<PhotoItemBean> unlocatedPhotos = new ArrayList<PhotoItemBean>();

		for (PhotoItemBean pi : photos) {
			// A zero longitude or latitude counts as no location, and such photos appear in no
			// returned cluster.
			if (pi.getLongitude() == 0 || pi.getLatitude() == 0) {
				unlocatedPhotos.add(pi);
			} else {
				locatedPhotos.add(pi);
			}
		}

		// Returns null rather than an empty list when no photo has a location.
		if (locatedPhotos.size() == 0)
			return null;

		ArrayList<JNIPoint> gpsData = new ArrayList<JNIPoint>();
		for (PhotoItemBean pi : locatedPhotos) {
			JNIPoint gd = new JNIPoint(pi.getLongitude(), pi.getLatitude());
			gpsData.add(gd);
		}

		// The result holds one 1-based cluster id per entry of locatedPhotos, in the same order,
		// and then the cluster count as its last element.
		int[] clusterInfo = cluster(gpsData, eps, minPts);

		if (clusterInfo == null)
			return null;

		ArrayList<ClusterLocationBean> clusterLocations = new ArrayList<ClusterLocationBean>();

		// Creates one empty bean per cluster id; the ids are 1-based, which is why the next loop
		// subtracts 1.
		for (int i = 0; i < clusterInfo[clusterInfo.length - 1]; i++) {
			ClusterLocationBean cl = new ClusterLocationBean();
			cl.setPhotos(new ArrayList<PhotoItemBean>());
			cl.setLongitude(0);
			cl.setLatitude(0);
			cl.setStartMillis(0);
			cl.setEndMillis(0);
			clusterLocations.add(cl);
		}

		for (int i = 0; i < clusterInfo.length - 1; i++) {
			int id = clusterInfo[i] - 1;
			clusterLocations.get(id).getPhotos().add(locatedPhotos.get(i));
			// A value of 0 means not yet set, so a cluster's first photo sets both bounds and
			// later photos only widen them.
			if (clusterLocations.get(id).getStartMillis() == 0
					|| clusterLocations.get(id).getStartMillis() > locatedPhotos
							.get(i).getTaken_at())
				clusterLocations.get(id).setStartMillis(
						locatedPhotos.get(i).getTaken_at());
			if (clusterLocations.get(id).getEndMillis() == 0
					|| clusterLocations.get(id).getEndMillis() < locatedPhotos
							.get(i).getTaken_at())
				clusterLocations.get(id).setEndMillis(
						locatedPhotos.get(i).getTaken_at());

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

	/**
	 * The arguments are compared in swapped order, so clusters with a later end time sort first.
	 */
	private static Comparator<ClusterLocationBean> comparator = new Comparator<ClusterLocationBean>() {
		@Override
		public int compare(ClusterLocationBean g1, ClusterLocationBean g2) {
			return Long.compare(g2.getEndMillis(), g1.getEndMillis());
		}
	};

	/**
	 * Example: members at (0,0), (2,0) and (10,0) have mean (4,0), and (2,0) is the nearest, so
	 * the centre is always a real photo position; on a tie the earliest member wins because of the
	 * strict <.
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

	private static double dist(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

}
