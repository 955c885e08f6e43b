/*
 * Downloads an update APK in the background and can then launch the system installer on it.
 * doInBackground fetches the URL passed as the first execute argument into a fixed file under the
 * SD card cache directory, but only while Wi-Fi is connected, and sets the downloaded flag on
 * success. onPostExecute calls install when the constructor asked for it; install rebuilds the
 * same path and needs both the flag and the file. The context must be a SonmiActivity, because
 * install casts it to start the installer.
 */
package com.sohu.sonmi.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @ClassName: DownloadManager
 * @FileName: DownloadManager.java
 * @Description: 下载器
 */
public class DownloadManager extends AsyncTask<String, Integer, String> {

	private String TAG = "UpdateDownloadManager";

	private Context mContext;
	private boolean installAfterDownload = true;
	private boolean downloaded = false;

	public DownloadManager(Context context, boolean installAfterDownload) {
		mContext = context;
		this.installAfterDownload = installAfterDownload;
	}

	public DownloadManager(Context context) {
		this(context, true);
	}

	/**
	 * Any exception, such as a missing service or no Wi-Fi network info, yields false, which makes
	 * doInBackground skip the download entirely.
	 */
	private boolean isWifiConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected String doInBackground(String... sUrl) {
		boolean isWifiConnected = isWifiConnected();
		try {
			if (isWifiConnected) {
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				// This path must match the one rebuilt in install, or the installer step would not
				// find the file.
				OutputStream output = new FileOutputStream(
						FileUtils.getSdcardDataCacheDir("/ExampleCo/ExampleAlbum") + "/" + "SonmiProject.apk");

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				// Set only after the whole stream was written and closed, so an IOException or no
				// Wi-Fi leaves install doing nothing.
				downloaded = true;
			}
		} catch (IOException e) {
			Log.e(TAG, "There was an IOException when downloading the update file");
		}
		// The result is always null; success is signalled through the downloaded flag instead.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(String result) {
		// 此处表示下载结束
		if (installAfterDownload) {
			install();
		}
	}

	public void install() {
		if (downloaded) {
			String filepath = FileUtils.getSdcardDataCacheDir("/ExampleCo/ExampleAlbum") + "/" + "SonmiProject.apk";
			File apkfile = new File(filepath);
			if (apkfile.exists()) {
				Uri fileLoc = Uri.fromFile(apkfile.getAbsoluteFile());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The package-archive MIME type makes the system route this view intent to the
				// package installer.
				intent.setDataAndType(fileLoc, "application/vnd.android.package-archive");
				((SonmiActivity) mContext).startActivityForResult(intent, 1);
			}
		}
	}
}
