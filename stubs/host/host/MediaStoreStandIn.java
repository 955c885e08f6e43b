package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device's MediaStore (the "media" authority), which is a part of the host: one
 * images table in an in-memory SQLite database over image files that the start or a test writes.
 * An insert names the file (_data); the rest is filled in from the file the way the media scanner
 * does, so a file written just now is a new shot.
 * Queries go through a non-strict SQLiteQueryBuilder, which puts the selection in parentheses, so
 * the callers' ") GROUP BY (" selections, COUNT(*) columns and "limit" in the sort order work as
 * on the devices of the app's time. Inserts notify observers of exactly the images URI.
 */
public class MediaStoreStandIn extends ContentProvider {

	private static final String TABLE = "images";
	private SQLiteDatabase db;

	/** Registers a new, empty stand-in for the "media" authority in this test's application. */
	public static MediaStoreStandIn install() {
		return Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
	}

	/**
	 * The camera's part: writes an image file taken at the given time of the device's clock (the
	 * sandbox's), and adds it to the MediaStore.
	 */
	public static File shoot(File dir, String name, byte[] jpeg, long takenAt) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), jpeg);
		file.setLastModified(takenAt);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " bucket_id INTEGER, bucket_display_name TEXT, _size INTEGER, datetaken INTEGER,"
				+ " orientation INTEGER, date_modified INTEGER)");
		return true;
	}

	private static boolean isImages(Uri uri) {
		return uri.getPath() != null
				&& uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!isImages(uri)) {
			return null;
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		qb.setDistinct("true".equals(uri.getQueryParameter("DISTINCT")));
		// An item URI (.../media/N) is the row with that _id, as on the device.
		if (uri.getPathSegments().size() > MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPathSegments().size()) {
			qb.appendWhere("_id = ?");
			String[] id = { uri.getLastPathSegment() };
			selectionArgs = selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** Only _data is needed: size, folder (bucket) and times come from the file, as the scanner does. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isImages(uri) || values == null || values.getAsString("_data") == null) {
			return null;
		}
		ContentValues row = new ContentValues(values);
		File file = new File(values.getAsString("_data"));
		File folder = file.getParentFile();
		long modified = file.lastModified();
		row.put("_size", file.length());
		row.put("bucket_display_name", folder.getName());
		row.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
		if (!row.containsKey("datetaken")) {
			row.put("datetaken", modified);
		}
		if (!row.containsKey("orientation")) {
			row.put("orientation", 0);
		}
		row.put("date_modified", modified / 1000);
		long id = db.insert(TABLE, null, row);
		getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	@Override
	public String getType(Uri uri) {
		return isImages(uri) ? "image/jpeg" : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
