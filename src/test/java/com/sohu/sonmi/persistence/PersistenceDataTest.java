/*
 * Stores a page of six time-line photos in two days, one place holding two of them, a local album
 * and a server album through PersistenceData. It then waits until the rows show in the DAO tables
 * and simulates a restart with newSession. Each section is read back and checked, and finally the
 * test shows that clearDatabase leaves every read empty. The helper photo builds each item with a
 * URL derived from its id.
 */
package com.sohu.sonmi.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.sonmi.Waits;
import com.sohu.sonmi.persistence.gen.DaoSession;
import com.sohu.sonmi.persistence.gen.PhotoDao;
import com.sohu.sonmi.persistence.utils.PersistenceDao;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumBean;
import com.sohu.sonmi.photolocation.PhotoLocationBean;
import com.sohu.sonmi.phototime.PhotoTimeSectionBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.StubRunner;

@RunWith(StubRunner.class)
public class PersistenceDataTest {

	/** The cache of server photos: time line, a place and an album survive a new session, and logout's clear empties them (an album read then gives null). */
	@Test
	public void cachesTimeLinePlaceAndAlbumUntilCleared() throws Exception {
		// One session serves the whole test; newSession clears its entity cache, so later reads
		// come from the tables rather than from objects still held in memory.
		final DaoSession session = PersistenceDao.getDaoSession(RuntimeEnvironment.getApplication());
		// Tables and in-memory lists start empty, so every count below comes from this test alone.
		PersistenceData.clearDatabase();
		newSession(session);

		// A time-line page, stored as PhotoTimeFragment.updateSections does: each new day, then each photo's link.
		ArrayList<PhotoItemBean> page = new ArrayList<PhotoItemBean>();
		PhotoTimeSectionBean day = null;
		for (int i = 1; i <= 6; i++) {
			// Ids 101 to 104 fall on "2014-05-02" and 105 to 106 on "2014-05-01", with
			// originated_at from 1399000001 to 1399000006.
			PhotoItemBean photo = photo(100 + i, i <= 4 ? "2014-05-02" : "2014-05-01", 1399000000 + i);
			page.add(photo);
			// A section starts only when the day changes, so photos must arrive grouped by day;
			// here that gives two sections of 4 and 2 photos.
			if (day == null || !day.getDay().equals(photo.getUpload_at_desc())) {
				day = new PhotoTimeSectionBean(photo.getUpload_at_desc(), new ArrayList<PhotoItemBean>());
				PersistenceData.addPhotoTimeSection(day);
			}
			day.addPhoto(photo);
			// The link is written after the section has been added, so the photo can point at it.
			PersistenceData.updatePhotoTimeSectionKey(photo, day);
		}
		// A place, as PhotoLocationFragment stores it after reverse geocoding.
		ArrayList<PhotoItemBean> placePhotos = new ArrayList<PhotoItemBean>(page.subList(0, 2));
		PhotoLocationBean place = new PhotoLocationBean("West Lake", "Hangzhou", "2014-05-02", "2014-05-02",
				placePhotos.get(0).getPhoto_url(), placePhotos);
		PersistenceData.addPhotoLocation(place);
		// Links photos 101 and 102 to the place.
		PersistenceData.updatePhotoLocationSectionKey(placePhotos, place);
		// The local album and a server album with one photo moved into it.
		PhotoAlbumBean local = new PhotoAlbumBean(0, 0, Long.MAX_VALUE, 0, null, false, "Backed up", null, 6, null, null, 0);
		PhotoAlbumBean trip = new PhotoAlbumBean(7, 42, 1399000000, 1399000100, "2014-05-02", true, "Trip", "spring", 1,
				"http://photos.example/c.jpg", "c", 3);
		PersistenceData.addPhotoAlbum(local);
		PersistenceData.addPhotoAlbumList(new ArrayList<PhotoAlbumBean>(Arrays.asList(trip)));
		// The photo is named by its id as a string, "106", and moved into album 7, the Trip album.
		PersistenceData.updatePhotoAlbumKey("106", 7);

		// Passes only once all six photos carry a time section, two carry a place, one sits in
		// album 7, and both album rows exist.
		Waits.until(() -> session.getPhotoDao().queryBuilder()
				.where(PhotoDao.Properties.Phototimesection_id.gt(0)).count() == 6
				&& session.getPhotoDao().queryBuilder().where(PhotoDao.Properties.Photolocationsection_id.gt(0)).count() == 2
				&& session.getPhotoDao().queryBuilder().where(PhotoDao.Properties.Photoalbum_id.eq(7)).count() == 1
				&& session.getPhotoAlbumDao().count() == 2);

		newSession(session);
		assertTrue(PersistenceData.readPhotoTimeSection());
		assertEquals(2, PersistenceData.timeSections.size());
		assertEquals("2014-05-02", PersistenceData.timeSections.get(0).getDay());
		assertEquals(4, PersistenceData.timeSections.get(0).getCount());
		// The read does not keep insertion order: 104, the latest originated_at of that day, comes
		// first.
		assertEquals(104, PersistenceData.timeSections.get(0).getPhotos().get(0).getId());
		assertEquals("http://photos.example/p104.jpg", PersistenceData.timeSections.get(0).getPhotos().get(0).getPhoto_url());
		assertEquals(2, PersistenceData.timeSections.get(1).getCount());

		assertTrue(PersistenceData.readPhotoLocationSection());
		assertEquals(1, PersistenceData.locationSections.size());
		PhotoLocationBean readPlace = PersistenceData.locationSections.get(0);
		assertEquals("West Lake", readPlace.getLocation());
		assertEquals("Hangzhou", readPlace.getProvince());
		assertEquals(2, readPlace.getNumber());

		assertTrue(PersistenceData.readAlbumSection());
		// Two stored albums, local first and Trip second, plus the trailing tile that newSession
		// put in the list.
		assertEquals(3, PersistenceData.albumSections.size());
		assertEquals(0, PersistenceData.albumSections.get(0).getId());
		PhotoAlbumBean readTrip = PersistenceData.albumSections.get(1);
		assertEquals("Trip", readTrip.getFolder_name());
		assertTrue(readTrip.isIs_public());
		assertEquals(3, readTrip.getView_count());
		assertEquals(106, PersistenceData.readAlbumPhotos(7).get(0).getId());

		PersistenceData.clearDatabase();
		newSession(session);
		// After the clear, each read reports that nothing was found.
		assertFalse(PersistenceData.readPhotoTimeSection());
		assertFalse(PersistenceData.readPhotoLocationSection());
		assertFalse(PersistenceData.readAlbumSection());
		assertNull(PersistenceData.readAlbumPhotos(7));
	}

	/** What a restart leaves: nothing cached in memory, the trailing "new album" tile of the album page. */
	private static void newSession(DaoSession session) {
		session.clear();
		PersistenceData.timeSections.clear();
		PersistenceData.locationSections.clear();
		PersistenceData.albumSections.clear();
		// The list restarts holding exactly this one entry, which is why the album read above
		// counts three.
		PersistenceData.albumSections.add(new PhotoAlbumBean());
	}

	private static PhotoItemBean photo(long id, String day, double originatedAt) {
		PhotoItemBean photo = new PhotoItemBean();
		photo.setId(id);
		photo.setUpload_at_desc(day);
		photo.setOriginated_at(originatedAt);
		// The URL follows from the id, for example 104 gives p104.jpg, the value checked after the
		// restart.
		photo.setPhoto_url("http://photos.example/p" + id + ".jpg");
		photo.setWidth(640);
		photo.setHeight(480);
		return photo;
	}
}
