/*
 * Produces square, center-cropped thumbnails of local photos and keeps generated ones in a
 * thumbnail directory on the SD card. getPicThumb first looks for a cached file. If none exists,
 * it decodes small sources directly (getThumbNailIfSmall) or goes through getThumbNail, which
 * prefers the EXIF thumbnail and otherwise falls back to a sampled decode. Both routes end in
 * cropThumbNail. Only the getThumbNail result is written back as JPEG quality 90. All file decodes
 * go through getBitmap, and clearDiscCache empties the same directory that getPicThumb reads and
 * writes.
 */
package com.sohu.sonmi.upload.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.utils.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * bitmap工具类
 * 
 * 
 */
public class BitmapUtils {
	public final static String TAG = "BitmapUtils";

	public static Bitmap getPicThumb(final String url, int rotate, int width, int height) {
		// The cache file name is url.hashCode() plus ".jpg", so a hash of -42 gives "-42.jpg". Two
		// paths with the same hash share one file.
		String path = FileUtils.getSdcardDataCacheDir("/Sohu/\u641c\u72d0\u76f8\u518c/.thumbnails") + "/" + url.hashCode() + ".jpg";
		File thumbFile = new File(path);
		if (thumbFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			// Cached thumbnails are decoded as RGB_565, two bytes per pixel, because they were
			// saved without alpha anyway.
			Bitmap thumbBitmap = BitmapUtils.getBitmap(path, options);
			if (thumbBitmap == null) {
				// An unreadable cached file is deleted so the next call regenerates it; this call
				// still returns null.
				thumbFile.delete();
			}
			return thumbBitmap;
		} else {
			//首先拿到一个比直接decode小一些的bitmap
			Bitmap thumbBitmap = getThumbNailIfSmall(url, width, height);
			if (thumbBitmap != null) {
				// 裁切处理
				thumbBitmap = cropThumbNail(thumbBitmap, rotate, width, height);
			} else {
				thumbBitmap = getThumbNail(url, rotate, width, height);
				if (thumbBitmap == null) {
					LogUtils.e(TAG, "----------- Thumb Bitmap Is Null : " + url + " ---------");
					return null;
				}
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(thumbFile);
					thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return thumbBitmap;
		}
	}

	/**
	 * Returns a full-size RGB_565 decode only when both source dimensions are below
	 * MIN_THUMB_GENERATE_RATIO times the target; otherwise it returns null and the caller takes
	 * the getThumbNail route.
	 */
	public static Bitmap getThumbNailIfSmall(String filePath, int width, int height) {
		Bitmap dest = null;
		BitmapFactory.Options options = null;
		options = getPhotoSize(filePath);
		if (options.outHeight < (UploadConstants.MIN_THUMB_GENERATE_RATIO * height) && options.outWidth < (UploadConstants.MIN_THUMB_GENERATE_RATIO * width)) {
			// The bounds-only options from getPhotoSize are reused; clearing inJustDecodeBounds
			// turns the same object into a real pixel decode.
			options.inJustDecodeBounds = false;
			//设为565试试
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			dest = getBitmap(filePath, options);
		}
		return dest;
	}

	/**
	 * No pixels are allocated, only outWidth and outHeight are filled. After a decode error they
	 * are -1, which passes the size test in getThumbNailIfSmall, so a full decode is still
	 * attempted.
	 */
	public static BitmapFactory.Options getPhotoSize(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options); // 只读取尺寸，不解码像素
		return options;
	}

	/**
	 * 从原始文件创建缩略图
	 * 
	 * 
	 * @param filePath 文件的绝对路径
	 * @param width 指定缩略图的宽度
	 * @param height 指定缩略图的高度
	 */
	public static Bitmap getThumbNail(String filePath, int rotate, int width, int height) {
		// The embedded EXIF thumbnail is tried first because it is much smaller than the full
		// image.
		Bitmap dest = null;
		// 首先试图在原始文件中寻找thumb

		 dest = createThumbnailFromEXIF(filePath, width, height);

		BitmapFactory.Options options = new BitmapFactory.Options();
		if (dest == null) { // decode the file

			// First decode with inJustDecodeBounds=true to check dimensions
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Sample size from computeScale; for example, a 4000x3000 file with a 200x200 target
			// gives 16, which decodes to about 250x187.
			options.inSampleSize = computeScale(options, width, height);

			options.inJustDecodeBounds = false;
			options.inScaled = true;
			options.inPurgeable = true;
			options.inInputShareable = true;
			dest = BitmapUtils.getBitmap(filePath, options);
		}
		if (dest != null) {
			dest = cropThumbNail(dest, rotate, width, height);
		}

		return dest;
	}


	/**
	 * Takes the centered square of the input: 400x300 gives length 300, x = 50, y = 0. That square
	 * is rotated by rotate degrees unless rotate is -1, then drawn stretched into a new width x
	 * height RGB_565 bitmap. The input bitmap is recycled either way, directly or as t1 when
	 * createBitmap returns it unchanged, so callers must not use it afterwards.
	 */
	public static Bitmap cropThumbNail(Bitmap bitmap, int rotate, int width, int height) {
		Bitmap dest = null;

		// 从bitmap中缩放bitmap为需要的尺寸
		int w0 = bitmap.getWidth();
		int h0 = bitmap.getHeight();
		int w1;
		int h1;
		int x = 0;
		int y = 0;
		int length = Math.min(w0, h0);
		if (length < w0) {
			w1 = length;
			x = (w0 - length) / 2;
		} else {
			w1 = w0;
		}
		if (length < h0) {
			h1 = length;
			y = (h0 - length) / 2;
		} else {
			h1 = h0;
		}

		try {
			Matrix m = new Matrix();
			if (rotate != -1) {
				m.postRotate(rotate);
			}

			Bitmap t1 = Bitmap.createBitmap(bitmap, x, y, w1, h1, m, true);

			// createBitmap may return the same object when nothing changes; recycling it here
			// would destroy t1 before drawing.
			if (t1 != bitmap) {
				// 回收原始bitmap
				bitmap.recycle();
			}

			Bitmap.Config config = Bitmap.Config.RGB_565;
			// If this allocation throws OutOfMemoryError, dest stays null and null is returned.
			dest = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(dest);
			Rect r1 = new Rect(0, 0, t1.getWidth(), t1.getHeight());
			Rect r2 = new Rect(0, 0, width, height);
			// The source rect covers all of t1 and the target rect covers all of dest, so the
			// square is scaled to fit, and any width/height ratio other than 1 distorts it.
			canvas.drawBitmap(t1, r1, r2, new Paint());
			t1.recycle();
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
		}
		return dest;

	}

	/**
	 * Returns null when the file cannot be opened as EXIF or has no embedded thumbnail. Otherwise
	 * the thumbnail bytes are decoded twice: first for bounds, then sampled with computeScale.
	 */
	public static Bitmap createThumbnailFromEXIF(String filePath, int width, int height) {
		ExifInterface exif = null;
		byte[] thumbData = null;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		thumbData = exif.getThumbnail();

		BitmapFactory.Options bfoptions = new BitmapFactory.Options();
		if (thumbData != null) {
			bfoptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(thumbData, 0,
					thumbData.length, bfoptions);

			bfoptions.inSampleSize = computeScale(bfoptions, width, height);
			bfoptions.inJustDecodeBounds = false;
			bfoptions.inPurgeable = true;
			bfoptions.inInputShareable = true;
			return BitmapFactory.decodeByteArray(thumbData, 0,
					thumbData.length, bfoptions);
		}
		return null;

	}

	/**
	 * Halves both dimensions until either one reaches the target or falls below it, doubling the
	 * factor each time. The result is always a power of two and is 1 when either side is already
	 * at or below the target.
	 */
	public static int computeScale(BitmapFactory.Options options, int width,
			int height) {
		int inSampleSize = 1;

		int w0 = options.outWidth;
		int h0 = options.outHeight;

		while (w0 > width && h0 > height) {
			w0 = w0 / 2;
			h0 = h0 / 2;
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 获取Bitmap
	 * @param imagePath 图片本地路径
	 * @return
	 */
	public static Bitmap getBitmap(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return getBitmap(imagePath, options);
	}

	/**
	 * 获取 Bitmap
	 * @param imagePath 图片本地路径
	 * @param options 解析参数
	 * @return
	 */
	public static Bitmap getBitmap(String imagePath, BitmapFactory.Options options) {
		Bitmap bmp = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(imagePath, "r");
			FileDescriptor fd = raf.getFD();
			bmp = BitmapFactory.decodeFileDescriptor(fd, null, options);
			
		} catch (IOException e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (null != raf) {
				try {
					raf.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage(), e);
				}
			}
		}
		return bmp;
	}

	// 清空图片磁盘缓存
	public static void clearDiscCache() {
		// listFiles returns null when the directory is missing, hence the check; only plain
		// entries directly inside it are deleted.
		File cacheDir = new File(FileUtils.getSdcardDataCacheDir("/Sohu/\u641c\u72d0\u76f8\u518c/.thumbnails"));
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
