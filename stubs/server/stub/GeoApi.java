package stub;

import static stub.StubServer.json;
import static stub.StubServer.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Replacement server: Photos with places, and the reverse geocoder on api.go2map.com. */
public class GeoApi {

	/** The geocoder's table: longitude, latitude, address, city, district. */
	static final Object[][] PLACES = {
			{ 116.3975, 39.9087, "Tiananmen Square", "Beijing", "Dongcheng" },
			{ 116.2755, 39.9999, "Summer Palace", "Beijing", "Haidian" },
			{ 121.4903, 31.2400, "The Bund", "Shanghai", "Huangpu" },
			{ 120.1485, 30.2420, "West Lake", "Hangzhou", "Xihu" },
			{ 113.3245, 23.1064, "Canton Tower", "Guangzhou", "Haizhu" },
			{ 104.1465, 30.7332, "Panda Base", "Chengdu", "Chenghua" },
			{ 109.2785, 34.3841, "Terracotta Army", "Xi'an", "Lintong" } };

	public static void register(StubServer s) {
		// The user's photos that have a place (not 0, 0), newest first.
		s.route("photos.example", "GET", "/api/v1/photos/geo", req -> {
			Store.User user = req.user();
			if (user == null) {
				return StubServer.unauthorized();
			}
			List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
			for (Store.Photo p : Store.get().photosOf(user)) {
				if (p.latitude != 0 || p.longitude != 0) {
					photos.add(p.json());
				}
			}
			return json(map("photos", photos));
		});

		// points = "lon,lat;lon,lat;..." gives one entry of data per point, in order: the nearest
		// place of the table.
		s.route("api.go2map.com", "GET", "/engine/api/regeocoder/json", req -> {
			String points = req.param("points");
			if (points == null || points.length() == 0) {
				return json(400, map("status", "error", "response", map("data", new ArrayList<Object>())));
			}
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (String point : points.split(";")) {
				if (point.trim().length() == 0) {
					continue;
				}
				String[] lonLat = point.split(",");
				Object[] place = nearest(Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]));
				data.add(map("address", place[2], "city", place[3], "district", place[4]));
			}
			return json(map("status", "ok", "response", map("data", data)));
		});
	}

	/**
	 * Unlike a real reverse geocoder, which gives the address at the point, this picks the closest
	 * of the seven table rows by squared degree difference, so a point anywhere, even abroad, gets
	 * one of those places.
	 */
	static Object[] nearest(double lon, double lat) {
		Object[] best = null;
		double bestDist = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double dx = (Double) place[0] - lon;
			double dy = (Double) place[1] - lat;
			double d = dx * dx + dy * dy;
			if (d < bestDist) {
				bestDist = d;
				best = place;
			}
		}
		return best;
	}
}
