/*
 * Keeps the upload settings in SharedPreferences: upload type, upload quality, the custom backup
 * album list, an uploading flag and the first auto upload time. Every read and write opens its
 * preference file with the mode from getMutilProcessFlag, which is worked out once and cached. The
 * type and quality setters commit the value and then post an SpChangeEvent through MainRpcUtils.
 * The album list is stored as one comma-joined string; getString writes that form and getArrayList
 * reads it back.
 */
package com.sohu.sonmi.upload.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.lib.WhiteListProvider;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.rpc.MainRpcUtils;
import com.sohu.sonmi.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LocalSPUtils {
	public static final String SPLIT_DELIMETER = ",";
	/**
	 * Public and mutable; the static block below fills it once with four folder names.
	 */
	public static Set<String> DEFAULT_ALBUM_NAMES = new HashSet<String>();
	/**
	 * -1 means the mode has not been chosen yet; getMutilProcessFlag sets it on first use.
	 */
	private static int mutilProcessFlag = -1;
	/**
	 * Holds the last value found by getFirstAutoUploadTime; -1 means none.
	 */
	private static long firstAutoUploadTime = -1;
	static{
		DEFAULT_ALBUM_NAMES.add("Camera");
		DEFAULT_ALBUM_NAMES.add("100MEDIA");
		DEFAULT_ALBUM_NAMES.add("100ANDRO");
		DEFAULT_ALBUM_NAMES.add("DCIM");
	}
	
	public static void setUploadType(Context context,int uploadType) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiUPLOAD_INFO",getMutilProcessFlag());
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("com.sohu.sonmiUPLOAD_TYPE", uploadType);
		// commit writes synchronously, so the new value is stored before the change event below is
		// posted.
		editor.commit();
		
		MainRpcUtils.postRpcSpChangeEvent(context, new SpChangeEvent(SpChangeEvent.UPDATE_UPLOAD_TYPE, uploadType));
	}

	public static int getUploadType(Context context) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiUPLOAD_INFO",getMutilProcessFlag());
		// Falls back to MANUAL_UPLOAD when no type has ever been saved.
		int uploadType = sp.getInt("com.sohu.sonmiUPLOAD_TYPE", UploadConstants.MANUAL_UPLOAD);
		return uploadType;
	}
	
	public static ArrayList<String> getBackupAlbums(Context context) {
		ArrayList<String> backupAlbums = new ArrayList<String>();
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiFAVORITE_ALBUMS",getMutilProcessFlag());
		String albumstr = sp.getString("com.sohu.sonmiFAVORITE_ALBUMS", "");
		backupAlbums = getArrayList(albumstr, SPLIT_DELIMETER);
		// Default white-list ids are appended after the custom albums, with no check for
		// duplicates.
		backupAlbums.addAll(new WhiteListProvider(context,null).getDefaultWhiteIdList());
		return backupAlbums;
	}
	
	public static ArrayList<String> getDefaultWhiteIdList(Context context) {
		return new WhiteListProvider(context,null).getDefaultWhiteIdList();
	}
	
	public static ArrayList<String> getCustomWhiteIdList(Context context) {
		return new WhiteListProvider(context,null).getCustomWhiteIdList();
	}
	
	public static ArrayList<String> getAllWhiteIdList(Context context) {
		return new WhiteListProvider(context,null).getAllWhiteIdList();
	}
	
	
	public static ArrayList<String> getCustomBackupAlbums(Context context) {
		ArrayList<String> backupAlbums = new ArrayList<String>();
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiFAVORITE_ALBUMS",getMutilProcessFlag());
		String albumstr = sp.getString("com.sohu.sonmiFAVORITE_ALBUMS", "");
		backupAlbums = getArrayList(albumstr, SPLIT_DELIMETER);
		return backupAlbums;
	}
	public static void setCustomBackupAlbums(Context context,Collection<String> AlbumNames) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiFAVORITE_ALBUMS",getMutilProcessFlag());
		
		SharedPreferences.Editor editor = sp.edit();
		// Names are joined with commas, so a name that itself holds a comma comes back as two
		// entries on read.
		editor.putString("com.sohu.sonmiFAVORITE_ALBUMS", getString(AlbumNames,SPLIT_DELIMETER));
		editor.commit();
	}
	
	/**
	 * The delimiter goes only between items, so ["Camera","DCIM"] gives "Camera,DCIM" and an empty
	 * collection gives "". A leading empty item adds no delimiter.
	 */
	public static String getString(Collection<String> array,String delimeter) {
		StringBuilder sb = new StringBuilder();
		for(String s : array) {
			if(sb.length() > 0) {
				sb.append(delimeter);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public static ArrayList<String> getArrayList(String strArray,String delimeter) {
		ArrayList<String> sets = new ArrayList<String>();
		// split takes the delimiter as a regular expression, and a null strArray throws here.
		String[] array = strArray.split(delimeter);
		for(String s : array) {
			// Empty pieces are dropped, so "" gives an empty list and "a,,b" gives [a, b].
			if(s != null && s.length() > 0 ) {
				sets.add(s);
			}
		}
		return sets;
	}
	
	public static void setUploadQualityType(Context context,int uploadType) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiUPLOAD_INFO",getMutilProcessFlag());
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("com.sohu.sonmiUPLOAD_QUALITY_TYPE", uploadType);
		editor.commit();
		
		// This event is built from its code alone, and the quality is then set on its field.
		SpChangeEvent spChangeEvent = new SpChangeEvent(SpChangeEvent.UPDATE_UPLOAD_QULITY_TYPE);
		spChangeEvent.uploadQualityType = uploadType;
		MainRpcUtils.postRpcSpChangeEvent(context, spChangeEvent);
	}

	public static int getUploadQualityType(Context context) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiUPLOAD_INFO",getMutilProcessFlag());
		// Falls back to ORIGINAL_UPLOAD when no quality has ever been saved.
		int uploadType = sp.getInt("com.sohu.sonmiUPLOAD_QUALITY_TYPE", UploadConstants.ORIGINAL_UPLOAD);
		return uploadType;
	}
	
	public static void setUploading(Context context,boolean isUploading) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiIS_UPLOADING",getMutilProcessFlag());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("com.sohu.sonmiIS_UPLOADING", isUploading);
		editor.commit();
	}

	public static boolean isUploading(Context context) {
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiIS_UPLOADING",getMutilProcessFlag());
		boolean isUploading;
		isUploading = sp.getBoolean("com.sohu.sonmiIS_UPLOADING", false);
		return isUploading;
	}
	
	/**
	 * 将第一次自动上传时间更新为当前时间
	 * **/
	public static void updateFirstAutoUploadTime(Context context){
		SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiFRIST_UPLOAD_TIME",getMutilProcessFlag());
		SharedPreferences.Editor editor = sp.edit();
		// Overwrites any earlier value with the current time in milliseconds.
		editor.putLong("com.sohu.sonmiFRIST_UPLOAD_TIME", Calendar.getInstance().getTimeInMillis());
		editor.commit();
	}
	
	public static long getFirstAutoUploadTime(Context context){
		long time = -1;
		// With a null context nothing is read, the cache is left alone and -1 is returned.
		if(context!=null){
			SharedPreferences sp =  context.getSharedPreferences("com.sohu.sonmiFRIST_UPLOAD_TIME",getMutilProcessFlag());
			firstAutoUploadTime = sp.getLong("com.sohu.sonmiFRIST_UPLOAD_TIME", -1);
			/**
			 * 先检查更新时间是否为空 为空在去获取最早的 task的时间  
			 * */
			if(firstAutoUploadTime<0){
				// This fallback comes from the oldest auto-upload task and is not written back to
				// the preferences. The result stays -1 when there is no task or its uploaded_at is
				// not positive.
				Photo photo = UploadTaskHelper.getFirstAutoUploadTask(context);
				if(photo!=null&&photo.getUploaded_at()>0){
					firstAutoUploadTime = photo.getUploaded_at();
					Utils.printLog("--------- First Auto Upload Time : "+photo.getUploaded_at());
					
				}
			}
			time = firstAutoUploadTime;
		}
		return time;
	}

	/* 
	 * SharedPreferences.MODE_MULTI_PROCESS
	 *                  
	 * API>8 时使用跨进程访问SP的模式
	 */
	
	public static int getMutilProcessFlag(){
		// Checked once per process; later calls return the cached mode.
		if(mutilProcessFlag<0){
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO){
				// Context.MODE_MULTI_PROCESS makes getSharedPreferences
				// reload the file when another process has changed it.
				mutilProcessFlag = Context.MODE_MULTI_PROCESS;
			}else{
				mutilProcessFlag = Context.MODE_PRIVATE;
			}
		}
		return mutilProcessFlag;
	}
}
