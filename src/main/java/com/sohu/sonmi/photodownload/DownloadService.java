/*
 * Downloads photos one intent at a time on the IntentService worker thread and saves them to the
 * shared album folder. For each intent carrying PHOTO_DOWNLOAD_ITEM_BEAN, it fetches the bytes
 * over HTTP, reads the image type from them, writes them under an md5-of-URL file name and tells
 * the media scanner. Every handled download posts PHOTO_DOWNLOAD_OVER so DownloadNotification can
 * advance. An intent carrying PHOTO_CANCEL_ITEM_BEAN is recorded in onStartCommand before it is
 * queued, so a queued download with the same URL is skipped when its turn comes.
 */
package com.sohu.sonmi.photodownload;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.utils.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

public class DownloadService extends IntentService {

	private final static String TYPE_JPEG = "jpeg";
	private final static String TYPE_PNG = "png";
	private final static String TYPE_GIF = "gif";

	private HttpClient client;
	public static final String PHOTO_DOWNLOAD_ITEM_BEAN = "PHOTO_DOWNLOAD_ITEM_BEAN";
	public static final String PHOTO_CANCEL_ITEM_BEAN = "PHOTO_CANCEL_ITEM_BEAN";

	/**
	 * Photos to skip; a copy-on-write list because it is written on the main thread and read on
	 * the worker thread.
	 */
	private List<PhotoItemBean> cancel;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for every start, before the intent waits in the queue, which
		// lets a cancel overtake downloads already queued.
		PhotoItemBean bean = (PhotoItemBean) intent.getSerializableExtra(PHOTO_CANCEL_ITEM_BEAN);
		if (bean != null) {
			cancel.add(bean);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PhotoItemBean bean = (PhotoItemBean) intent.getSerializableExtra(PHOTO_DOWNLOAD_ITEM_BEAN);
		// Intents without a download bean, such as cancel-only ones, do nothing here.
		if (bean!=null) {
			if (isCancelDownloadService(bean)) {
				// A cancelled photo still ends its count in the notification.
				EventBus.getDefault().post(new AppEventAction("PHOTO_DOWNLOAD_OVER"));
				return;
			}
		} else {
			return;
		}

		String url = modifyUrl(bean.getPhoto_url());
		HttpGet getMethod = new HttpGet(url);
		AppEventAction over = new AppEventAction("PHOTO_DOWNLOAD_OVER");
		try {
			ResponseHandler<byte[]> handler = new ByteArrayResponseHandler();
			// Status codes of 300 or more throw, and a response without a body gives null, which
			// then fails at bytes.length; both are recorded as failures.
			byte[] bytes = client.execute(getMethod, handler);
			// Decode only the bounds to learn the image's MIME type
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
			String type = opt.outMimeType;
			// "image/jpeg" becomes "jpeg"; bytes that are not a decodable image leave outMimeType
			// null, and the resulting exception counts as a failure.
			type = type.substring(type.indexOf('/')+1);
			String path = FileUtils.getSdcardDataCacheDir("/Acme/Acme相册");
			// Named by the md5 of the unmodified URL, so downloading the same photo again
			// overwrites the same file.
			path = path+"/"+ FileUtils.md5(bean.getPhoto_url())+"."+type;
			File file = new File(path);
			FileUtils.writeByteFile(file,bytes);
			fileScan(path);
		} catch (Exception e) {
			// A photo that was not saved carries its error, so the batch end does not call it saved.
			over.setEventData(e);
		} finally {
			// Posted once the photo is saved or has failed, so the notification counts every item.
			EventBus.getDefault().post(over);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The client and cancel list live only as long as this service instance; onDestroy
		// discards both, so cancellations do not outlive the service.
		client = new DefaultHttpClient();
		cancel = new CopyOnWriteArrayList<PhotoItemBean>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		client.getConnectionManager().shutdown();
		cancel.clear();
		cancel = null;
	}

	private Boolean isCancelDownloadService(PhotoItemBean bean) {
		for (PhotoItemBean temp : cancel) {
			// Matches by photo URL alone, so a cancel bean only needs the same URL.
			if (temp.getPhoto_url().equals(bean.getPhoto_url())) {
				return true;
			}
		}
		return false;
	}

	private void fileScan(String filepath) {
		Uri uri = Uri.parse("file://" + filepath);
		// Lets the gallery index the new file without waiting for a full media scan.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
	}

	// Replaces the first character of the last path segment with 'o'
	private String modifyUrl(String url) {
		StringBuilder builder = new StringBuilder(url);
		int index = url.lastIndexOf('/');
		// For example, ".../p/sabc.jpg" becomes ".../p/oabc.jpg".
		builder.setCharAt(index+1, 'o');
		return builder.toString();
	}

	private class ByteArrayResponseHandler implements ResponseHandler<byte[]> {

		@Override
		public byte[] handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			StatusLine statusLine = response.getStatusLine();
			// An HttpResponseException thrown here leaves client.execute and is caught in
			// onHandleIntent as a failed download.
			if (statusLine.getStatusCode() >= 300) {
				throw new HttpResponseException(statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}

			HttpEntity entity = null;
			byte[] bytes = null;
			entity = response.getEntity();
			if (entity != null) {
				bytes = EntityUtils.toByteArray(entity);
			}
			return bytes;
		}
	}
}
