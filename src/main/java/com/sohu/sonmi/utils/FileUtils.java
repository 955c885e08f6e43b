/*
 * Static file helpers: an external-storage cache directory, hex MD5 digests of strings and files,
 * whole-file reads and writes, and JPEG re-encoding with optional rotation. The MD5 helpers and
 * compressFile report failure by their return value, an empty string or null, while the read and
 * write helpers throw IOException.
 */
package com.sohu.sonmi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

	/**
	 * SD卡上的缓存目录, 不存在时创建
	 */
	public static String getSdcardDataCacheDir(String subPath) {
		File dir = new File(Environment.getExternalStorageDirectory(), subPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String md5(String str) {
		try {
			// The string is hashed as UTF-8 bytes; any exception yields an empty string.
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 文件的MD5, 出错时返回空串
	 */
	public static String getMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB blocks, so large files are hashed without loading them whole.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
			return toHex(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes the byte unsigned and %02x pads it, so -1 becomes "ff" and
			// 10 becomes "0a"; a 16-byte MD5 gives 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String readTextFile(File file) throws IOException {
		return new String(readBytes(file), "UTF-8");
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	public static void writeByteFile(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// FileOutputStream truncates an existing file, so the bytes replace its contents.
		out.write(bytes);
		out.close();
	}

	/**
	 * 按EXIF方向旋转后的临时JPEG文件, 失败时返回null
	 */
	public static File getRotateFile(File file, int orientation) {
		return compressFile(file, orientation, 100);
	}

	/**
	 * 旋转并按quality压缩的临时JPEG文件, 失败时返回null
	 */
	public static File compressFile(File file, int orientation, int quality) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) {
				return null;
			}
			// An orientation of 0 keeps the decoded bitmap. Other values are degrees passed to
			// postRotate, and filtering smooths the rotated pixels.
			if (orientation != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			// Each successful call makes a new file in the default temp directory, and nothing
			// here deletes it.
			File out = File.createTempFile("upload", ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
			return out;
		} catch (Exception e) {
			return null;
		}
	}
}
