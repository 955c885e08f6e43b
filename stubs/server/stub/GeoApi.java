package stub;

/** Photos with places, and the reverse geocoder on api.go2map.com. */
public class GeoApi {

	public static void register(StubServer s) {
	}
}
