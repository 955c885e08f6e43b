/*
 * Serves one fixed file to other apps through a content URI. Query, insert, update and delete do
 * nothing, so only openFile and getType carry behavior.
 */
package com.sohu.sonmi.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the camera app the file it writes the new avatar to: sonmi_avatar.jpg in the app's files
 * directory, which UserInfoActivity reads back after the capture.
 */
public class MyFileContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.sohu.sonmi.avatar";
	private static final String FILE_NAME = "sonmi_avatar.jpg";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + FILE_NAME);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// The URI is ignored: any path under the authority opens the same sonmi_avatar.jpg.
		File file = new File(getContext().getFilesDir(), FILE_NAME);
		// parseMode turns the mode string into flags. "w" also creates and truncates the file,
		// while "r" on a file not yet written throws FileNotFoundException.
		return ParcelFileDescriptor.open(file,
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Returning null here and 0 below makes every table operation a no-op.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
