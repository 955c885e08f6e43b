/*
 * Startup cover screen that shows a cached cover image, fetches fresh cover data and then moves on
 * to the login or main screen. onCreate shows the image recorded in CoverFile.txt if the record's
 * time window covers now; each onResume asks the server for cover data, rewrites that record and,
 * when the URL is new or its image is missing, downloads the image on a worker thread and swaps it
 * in through the ViewSwitcher. The record file and the image cache, whose file names are the md5
 * of the image URL, are the state that links one launch to the next. Leaving happens after
 * TIME_OUT or on a tap, and both go through finish(), which picks the next screen from the saved
 * auth token.
 */
package com.sohu.sonmi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sohu.sonmi.login.LoginActivity;
import com.sohu.sonmi.models.CoverUnit;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.SonmiClient;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.StringUtils;
import com.sohu.sonmi.upload.utils.image.BitmapUtils;
import com.sohu.sonmi.utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CoverActivity extends Activity implements View.OnClickListener {

	/**
	 * Milliseconds the cover stays before finishRun calls finish() by itself.
	 */
	public final static int TIME_OUT = 5000;
	/**
	 * JSON cover record under the DataStr cache directory: storeCoverFile writes it,
	 * getLocalCoverUrl reads it.
	 */
	public final static String COVER_RECORD_FILE = "CoverFile.txt";
	public final static String START_LOGIN = "start_login";
	public final static String START_KEYGURAD = "start_keyguard";

	private ImageView startupCover;
	private ImageView startupCoverReplace;
	/**
	 * showNext in getCover switches this to the freshly downloaded image set on
	 * startupCoverReplace.
	 */
	private ViewSwitcher viewSwitcher;
	private Handler handler = new Handler();
	private Runnable finishRun;
	/**
	 * Kept so the download thread can post the view update back with runOnUiThread.
	 */
	private Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cover_layout);
		startupCover = (ImageView) findViewById(R.id.startup_cover);
		startupCoverReplace = (ImageView) findViewById(R.id.startup_cover_replace);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		viewSwitcher.setOnClickListener(this);

		finishRun = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		mContext = this;

		showLocalCover();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCover();
		// Auto-leave timer; an earlier resume's timer and onClick cancel it so finish() does not
		// run twice.
		handler.removeCallbacks(finishRun);
		handler.postDelayed(finishRun, TIME_OUT);
	}

	@Override
	public void onClick(View view) {
		LogUtils.d("Cover OnClick.");
		// The pending timer is cancelled and the listener removed, so neither the timer nor a
		// second tap calls finish() again.
		handler.removeCallbacks(finishRun);
		finish();
		viewSwitcher.setOnClickListener(null);
	}

	@Override
	public void finish() {
		// Every way out of this screen, timer or tap, ends here: a null or empty token opens
		// LoginActivity, any other token opens SonmiActivity.
		String accessToken = CurrentUser.getAuthToken();
		if (accessToken == null || accessToken.length() == 0) {
			// 如果没有上次成功登陆的用户，进入登陆界面。
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, SonmiActivity.class));
		}
		// The next activity is started before this one finishes, and the fade transition is set
		// after both so it applies to that switch.
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the cover can only be left by a tap or the timeout.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 显示本地图片
	private Bitmap showLocalCover() {
		// The image path is the cache directory plus the md5 of the URL, the same path
		// downloadFile writes, so an image fetched on an earlier run shows here; if the record or
		// file is missing, null is returned and the layout's own cover stays.
		Bitmap bm = null;
		String url = getLocalCoverUrl();
		if (!StringUtils.isEmpty(url)) {
			String file = FileUtils.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c")
					+ "/" + FileUtils.md5(url);
			bm = BitmapUtils.getBitmap(file);
			if (bm != null) {
				startupCover.setImageBitmap(bm);
			}
		}
		return bm;
	}

	/**
	 * Returns the recorded smallUrl only while effectiveAt <= now <= expiredAt, both bounds
	 * inclusive and in epoch milliseconds; e.g. with a window of 1000 to 2000, now 1500 gives the
	 * URL and now 2500 gives null. A read error or unparsable JSON also gives null.
	 */
	private String getLocalCoverUrl() {
		String recordFile = FileUtils
				.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c/DataStr")
				+ "/"
				+ COVER_RECORD_FILE;
		String strConfigFile = "";
		try {
			strConfigFile = FileUtils.readTextFile(new File(recordFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		String localUrl = null;
		if (!StringUtils.isEmpty(strConfigFile)) {
			CoverUnit config = null;
			try {
				config = JSON.parseObject(strConfigFile, CoverUnit.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (config != null && !StringUtils.isEmpty(config.getSmallUrl())) {
				long now = System.currentTimeMillis();
				if (config.getEffectiveAt() <= now
						&& now <= config.getExpiredAt()) {
					localUrl = config.getSmallUrl();
				}
			}
		}
		return localUrl;
	}

	private void getCover() {
		SonmiClient.getCover(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Read before storeCoverFile overwrites the record, so this is the previous
				// launch's URL.
				String localCoverUrl = getLocalCoverUrl();
				// storeCoverFile中会检查封面数据的有效性
				final CoverUnit coverUnit = storeCoverFile(response);
				if (coverUnit == null
						|| StringUtils.isEmpty(coverUnit.getSmallUrl())) {
					return;
				}
				// Same URL as the cached cover and its image already on disk: skip the download.
				if (StringUtils.isNotEmpty(localCoverUrl)
						&& localCoverUrl.equals(coverUnit.getSmallUrl())
						&& new File(FileUtils.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c")
								+ "/" + FileUtils.md5(localCoverUrl)).exists()) {
					return;
				}
				// A record whose window has not started yet is still stored above but not
				// downloaded; a later launch finds no image file for it and fetches it then.
				long now = System.currentTimeMillis();
				if (coverUnit.getEffectiveAt() <= now
						&& now <= coverUnit.getExpiredAt()) {
					// Network I/O runs on a plain thread; the bitmap goes back through
					// runOnUiThread because views may only be touched on the UI thread.
					final Thread downloadImgThread = new Thread(
							new Runnable() {
								public void run() {
									final Bitmap bm = downloadFile(coverUnit
											.getSmallUrl());

									mContext.runOnUiThread(new Runnable() {
										public void run() {
											// A failed download keeps the cover shown.
											if (bm != null) {
												startupCoverReplace
														.setImageBitmap(bm);
												viewSwitcher.showNext();
											}
										}
									});
								}
							});
					downloadImgThread.start();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				// On failure only the error is logged; the current cover and the stored record
				// stay as they were.
				LogUtils.d(String.valueOf(errorResponse));
			}
		});
	}

	/**
	 * Parses the response's "cover" string into a CoverUnit; a missing field, bad JSON or empty
	 * smallUrl returns null and leaves the record file untouched. Otherwise the raw JSON text
	 * overwrites the record, and the parsed config is returned even if that write fails.
	 */
	private CoverUnit storeCoverFile(JSONObject response) {
		String strConfigFile = "";
		CoverUnit config = null;
		try {
			strConfigFile = response.getString("cover");
			config = JSON.parseObject(strConfigFile, CoverUnit.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (config == null || StringUtils.isEmpty(config.getSmallUrl())) {
			return null;
		}
		String recordFile = FileUtils
				.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c/DataStr")
				+ "/"
				+ COVER_RECORD_FILE;
		try {
			FileWriter fw = new FileWriter(recordFile);
			fw.write(strConfigFile);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Fetches the URL as bytes, decodes them and caches them at the md5 path; any exception is
	 * logged and leaves null. A response without a body leaves bytes null, so bytes.length throws
	 * and is caught the same way.
	 */
	private Bitmap downloadFile(String url) {
		Bitmap bitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		byte[] bytes;
		try {
			ResponseHandler<byte[]> responseHandler = new ByteArrayResponseHandler();
			bytes = httpClient.execute(httpGet, responseHandler);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// These Android decode options let the bitmap's pixel memory be purged and rebuilt
			// from the byte array, which the bitmap may keep a reference to.
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					options);

			String file = FileUtils
					.getSdcardDataCacheDir("/Acme/Acme\u76f8\u518c")
					+ "/" + FileUtils.md5(url);
			FileUtils.writeByteFile(new File(file), bytes);
		} catch (Exception e) {
			LogUtils.d(e.toString());
		}

		return bitmap;
	}

	/**
	 * Turns a response into its body bytes: a status of 300 or above throws HttpResponseException,
	 * which downloadFile catches, e.g. 404 gives a null bitmap.
	 */
	private class ByteArrayResponseHandler implements
			ResponseHandler<byte[]> {

		public byte[] handleResponse(HttpResponse httpResponse)
				throws ClientProtocolException, IOException {
			// First, we check the response's status code and throw an
			// Exception if
			// it doesn't indicate "OK".
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() >= 300) {
				throw new HttpResponseException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}

			// Obtain the response entity.
			HttpEntity httpEntity = httpResponse.getEntity();

			// We check the response entity
			byte[] responseBody = null;
			if (httpEntity != null) {
				responseBody = EntityUtils.toByteArray(httpEntity);
			}

			return responseBody;
		}
	}
}
