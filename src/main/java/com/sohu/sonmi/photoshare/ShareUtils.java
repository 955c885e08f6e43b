/*
 * Shares photos to third-party services and keeps one bind token per provider in the "PROVIDER"
 * preference file, under the key "PROVIDER" followed by the provider id. bindThirdPart gets a
 * token from the Sonmi server and stores it, getBindToken reads it and unBound deletes it. The
 * three single-photo methods post a multipart upload with a caller-supplied token straight to the
 * provider's API, while doMultiShare asks the Sonmi server to do the sharing. QQ shares and WeChat
 * multi-photo shares first create a portfolio with Sonmi.createPortfolos and build a page URL from
 * the returned show_id. They then hand that URL to the Tencent or WeChat SDK, with WeChat
 * thumbnails taken from the image loader's disc cache or loaded at 150x150 first.
 */
package com.sohu.sonmi.photoshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.phototime.PhotoTimeAdapter;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ShareUtils {

	/**
	 * Provider ids are appended to PREFERENCE_PROVIDER to form preference keys, so binding "weibo"
	 * is stored under "PROVIDERweibo".
	 */
	public static final String WEIBO_PROVIDER = "weibo";
	public static final String QZONE_PROVIDER = "qq";
	public static final String RENREN_PROVIDER = "renren";
	/**
	 * Used both as the preference file name and as the key prefix.
	 */
	public static final String PREFERENCE_PROVIDER = "PROVIDER";

	/**
	 * Field of the bind response JSON that holds the provider token saved by bindThirdPart.
	 */
	private static final String TAG_BIND_TOKEN = "third_access_token";

	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Sent as the "site" value in doQQShare's share bundle.
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * 获取绑定时申请的token
	 * 
	 * @param context
	 * @param provider
	 *            第三方标识
	 */
	public static String getBindToken(Context context, String provider) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PROVIDER,
				Context.MODE_PRIVATE);
		// Returns an empty string when the provider was never bound or has been unbound, so
		// callers can test for emptiness instead of null.
		return sp.getString(PREFERENCE_PROVIDER + provider, "");
	}

	/**
	 * 保存token到preference，用于分享照片流程。
	 * 
	 * @param context
	 * @param provider
	 *            第三方标识
	 * @param token
	 */
	private static void saveBindToken(Context context, String provider,
			String token) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PROVIDER,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString(PREFERENCE_PROVIDER + provider, token);
		// commit writes synchronously, so a getBindToken call right after binding already sees the
		// new token.
		edit.commit();
	}

	/**
	 * 取消第三方绑定，实质是删除存储在preference里的token，在分享时做为判断标识。
	 * 
	 * @param context
	 * @param provider
	 *            第三方标识
	 */
	public static void unBound(Context context, String provider) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_PROVIDER,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Removing the key, rather than storing a blank value, makes getBindToken fall back to its
		// empty default.
		edit.remove(PREFERENCE_PROVIDER + provider);
		edit.commit();
		Toast.makeText(context, R.string.unbound_succeed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The file is opened before the request is queued, so a missing file throws
	 * FileNotFoundException to the caller and no request is sent. The server's answer arrives
	 * later on responseHandler. Every upload is named "sonmi.jpg" with type image/jpg, whatever
	 * the source file is called.
	 */
	public static void renrenSingleShare(String shareToken, String descr,
			File path, AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", shareToken);
		params.put("description", descr);
		params.put("file", new FileInputStream(path), "sonmi.jpg", "image/jpg");
		client.post(null, "https://api.renren.com/v2/photo/upload", params,
				responseHandler);
	}

	public static void weiboSingleShare(String shareToken, String descr,
			File path, AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", shareToken);
		params.put("status", descr);
		params.put("visible", "0");
		params.put("pic", new FileInputStream(path), "sonmi.jpg", "image/jpg");
		client.post(null, "https://upload.api.weibo.com/2/statuses/upload.json",
				params, responseHandler);
	}

	/**
	 * Besides the token, this upload needs the app id as oauth_consumer_key and the user's openid.
	 */
	public static void qzoneSingleShare(String shareToken, String descr,
			File path, String app_id, String openId,
			AsyncHttpResponseHandler responseHandler)
			throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("access_token", shareToken);
		params.put("oauth_consumer_key", app_id);
		params.put("openid", openId);
		params.put("mobile", "1");
		params.put("photodesc", descr);
		params.put("picture", new FileInputStream(path), "sonmi.jpg",
				"image/jpg");
		client.post(null, "https://graph.qq.com/photo/upload_pic", params,
				responseHandler);
	}

	/**
	 * Sends the token as a query parameter, and the provider's reply goes to responseHandler. It
	 * is a separate request from the upload, which takes an openId of its own.
	 */
	public static void getOpenId(String shareToken,
			AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("https://graph.qq.com/oauth2.0/me?access_token="
				+ shareToken, responseHandler);
	}

	/**
	 * 图片分享
	 * 
	 * @param context
	 * @param provider
	 *            第三方标识
	 * @param token
	 *            第三方token
	 * @param photoIds
	 *            搜蜜图片id
	 */
	public static void doMultiShare(final Context context, String provider,
			String token, ArrayList<String> photoIds) {
		// The token and photo ids go to the Sonmi server, which does the sharing. The description
		// is chosen per provider by getMultiDescr.
		Sonmi.sharePhotos(token, photoIds, provider,
				getMultiDescr(context, provider),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						Utils.printLog(response.toString());
						// The progress dialog is closed only when the caller is a
						// PhotoShareActivity; other contexts just get the toast.
						if (context instanceof PhotoShareActivity) {
							PhotoShareActivity activity = (PhotoShareActivity) context;
							activity.closeShareProgress();
						}
						Toast.makeText(context, R.string.share_succeed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						Utils.printLog(errorResponse.toString());
						if (context instanceof PhotoShareActivity) {
							PhotoShareActivity activity = (PhotoShareActivity) context;
							activity.closeShareProgress();
						}
						Toast.makeText(context, R.string.share_failed,
								Toast.LENGTH_SHORT).show();
					}

					// This second failure overload handles error bodies that are not JSON, so the
					// progress dialog is closed on either kind of failure.
					@Override
					public void onFailure(Throwable e, String content) {
						super.onFailure(e, content);
						Utils.printLog(content);
						if (context instanceof PhotoShareActivity) {
							PhotoShareActivity activity = (PhotoShareActivity) context;
							activity.closeShareProgress();
						}
						Toast.makeText(context, R.string.share_failed,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取不同第三方对应的分享描述
	 * 
	 * @param context
	 * @param provider
	 *            第三方标识
	 */
	private static String getMultiDescr(Context context, String provider) {
		String descr = context.getResources().getString(
				R.string.share_descr_multi);
		// Only weibo keeps the description unchanged. For the others, the first "@" and then the
		// first space are removed, so "hi @x y" becomes "hix y".
		if (!provider.equals(ShareUtils.WEIBO_PROVIDER)) {
			descr = descr.replaceFirst("@", "").replaceFirst(" ", "");
		}
		return descr;
	}

	/**
	 * 第三方绑定
	 * 
	 * @param context
	 * @param provider
	 *            第三方标识
	 * @param state
	 * @param code
	 * @param cookie
	 */
	public static void bindThirdPart(final Context context,
			final String provider, String state, String code, String cookie) {
		// The context must be an Activity, since both callbacks cast it and finish it.
		Utils.printLog(provider + " " + state);
		Sonmi.bindThirdPart(provider, state, code, cookie,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// The token is read from the TAG_BIND_TOKEN field of the response body,
						// saved for later shares and also returned to the calling activity in the
						// result intent.
						String token = JSON.parseObject(content).getString(
								TAG_BIND_TOKEN);
						saveBindToken(context, provider, token);
						Toast.makeText(context, R.string.bind_succeed,
								Toast.LENGTH_SHORT).show();
						Activity activity = (Activity) context;
						Intent intent = new Intent();
						intent.putExtra("THIRD_PART_PROVIDER", provider);
						intent.putExtra("THIRD_PART_TOKEN", token);
						activity.setResult(Activity.RESULT_OK, intent);
						activity.finish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Utils.printLog(content);
						// The application context is used because the activity is finished
						// straight after the toast.
						Toast.makeText(context.getApplicationContext(),
								R.string.bound_failed, Toast.LENGTH_SHORT)
								.show();
						((Activity) context).finish();
					}
				});
	}

	/**
	 * QQ分享
	 * 
	 * @param mTencent
	 * @param context
	 * @param imageUrl
	 * @param photoIds
	 *            搜蜜图片id列表
	 */
	public static void shareToQQ(final Tencent mTencent, final Context context,
			final String imageUrl, final ArrayList<String> photoIds) {
		// A null list returns silently. A list of more than 100 ids only shows a toast and makes
		// no request.
		if (photoIds == null)
			return;
		if (photoIds.size() > 100) { // 最多100张
			Toast.makeText(context.getApplicationContext(),
					R.string.excessive_photos, Toast.LENGTH_SHORT).show();
		} else {
			Sonmi.createPortfolos(photoIds, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Utils.printLog(content);
					// A response without show_id gives a null URL, and the user sees the
					// share-failed toast instead of the QQ dialog.
					String portUrl = getPortUrl(content);
					if (portUrl != null) {
						int descrId = R.string.share_descr_multi;
						// The single-photo description is used only when exactly one id was
						// passed.
						if (photoIds.size() == 1) {
							descrId = R.string.share_descr_single;
						}
						doQQShare(mTencent, context, imageUrl, portUrl, context
								.getResources().getString(descrId));
					} else {
						Toast.makeText(context, R.string.share_failed,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Utils.printLog(content);
					Toast.makeText(context.getApplicationContext(),
							R.string.network_unavailable, Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	public static void doQQShare(final Tencent mTencent, final Context context,
			final String imageUrl, String portUrl, String descr) {
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", portUrl);
		// The title is the local user's nickname followed by the portfolio suffix string;
		// startMultiWXShare builds the same title for WeChat.
		bundle.putString(
				"title",
				LoginUtils.getLocalUserInfo(context, null).getNick()
						+ context.getResources().getString(
								R.string.share_portfolio));
		bundle.putString("imageUrl", imageUrl);
		bundle.putString("summary", descr);
		bundle.putString("appName", context.getResources()
				.getString(R.string.app_name));
		bundle.putString("site", QQ_APP_ID);
		// The context is cast to Activity for the SDK call. The listener only logs the outcome, so
		// errors and cancels show nothing to the user.
		mTencent.shareToQQ((Activity) context, bundle, new IUiListener() {
			@Override
			public void onError(UiError error) {
				Utils.printLog("onError");
			}

			@Override
			public void onComplete(JSONObject response) {
				Utils.printLog("onComplete");
			}

			@Override
			public void onCancel() {
				Utils.printLog("onCancel");
			}
		});
	}

	public static void shareToWX(final IWXAPI api, final Context context,
			final ImageLoader imageLoader, final String imageUri,
			ArrayList<String> photoIds, final boolean isTimeline) {
		if (photoIds == null)
			return;
		// Exactly one id sends the image itself. Any other count, including an empty list, goes
		// through the portfolio webpage path.
		if (photoIds.size() == 1) {
			singleWXShare(api, context, imageLoader, imageUri, isTimeline);
		} else {
			startMultiWXShare(api, context, imageLoader, imageUri, photoIds,
					isTimeline);
		}
	}

	/**
	 * 微信多图
	 * 
	 * @param api
	 * @param context
	 * @param imageLoader
	 * @param imageUri
	 * @param photoIds
	 * @param isTimeline
	 */
	private static void startMultiWXShare(final IWXAPI api,
			final Context context, final ImageLoader imageLoader,
			final String imageUri, final ArrayList<String> photoIds,
			final boolean isTimeline) {
		// The portfolio is created on the server first, because the WeChat message links to its
		// page rather than carrying the images.
		Sonmi.createPortfolos(photoIds, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(content);
				String portUrl = getPortUrl(content);
				if (portUrl != null) {
					String title = LoginUtils.getLocalUserInfo(context, null)
							.getNick()
							+ context.getResources().getString(
									R.string.share_portfolio);
					multiWXShare(api, imageLoader, title, imageUri, portUrl,
							context.getResources().getString(
									R.string.share_descr_multi), isTimeline);
				} else {
					Toast.makeText(context, R.string.share_failed,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.printLog(content);
				Toast.makeText(context.getApplicationContext(),
						R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 微信单图
	 * 
	 * @param api
	 * @param context
	 * @param imageLoader
	 * @param imageUri
	 * @param isTimeline
	 */
	private static void singleWXShare(final IWXAPI api, final Context context,
			final ImageLoader imageLoader, final String imageUri,
			final boolean isTimeline) {
		WXImageObject imgObj = new WXImageObject();
		// The full image must already be in the disc cache, since WeChat is given its local path.
		File file = getCachedFile(imageLoader, imageUri);
		// If the full image is not in the disc cache yet, nothing is sent and the user is told
		// that it is still loading.
		if (file != null) {
			imgObj.setImagePath(file.getPath()); // 设置图片的本地路径
		} else {
			Toast.makeText(context.getApplicationContext(),
					R.string.share_image_loading, Toast.LENGTH_SHORT).show();
			return;
		}
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is looked up under the cache key imageUri plus IMAGE_SIZE_150. If it is
		// absent, sendBitmap loads imageUri at 150x150 and sends once loading finishes.
		file = getCachedFile(imageLoader, imageUri + PhotoTimeAdapter.IMAGE_SIZE_150);
		if (file != null) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			sendWXShare(api, msg, bmp, isTimeline, true);
		} else {
			sendBitmap(api, msg, isTimeline, true, imageLoader, imageUri);
		}
	}

	private static void multiWXShare(final IWXAPI api,
			final ImageLoader imageLoader, final String title,
			final String imageUri, String portUrl, String descr,
			final boolean isTimeline) {
		// A multi-photo share is a webpage message pointing at the portfolio URL, with the title
		// and description shown by WeChat.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = portUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = descr;
		File file = getCachedFile(imageLoader, imageUri + PhotoTimeAdapter.IMAGE_SIZE_150);
		if (file != null) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			sendWXShare(api, msg, bmp, isTimeline, false);
		} else {
			sendBitmap(api, msg, isTimeline, false, imageLoader, imageUri);
		}
	}

	private static void sendWXShare(final IWXAPI api, final WXMediaMessage msg,
			Bitmap bmp, final boolean isTimeline, final boolean isSingle) {
		// The bitmap is recycled only after setThumbImage has been called with it.
		msg.setThumbImage(bmp);
		bmp.recycle();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "img" or "webpage" followed by the current millisecond clock
		// value, so requests sent in different milliseconds get different ids.
		req.transaction = buildTransaction(isSingle ? "img" : "webpage");
		req.message = msg;
		// isTimeline picks the timeline scene; otherwise the message goes to a chat session.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	private static String buildTransaction(final String type) {
		// A null type gives just the millisecond value.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private static File getCachedFile(final ImageLoader imageLoader,
			String imageUri) {
		// Returns null when the URI has no entry in the image loader's disc cache; both WeChat
		// paths rely on that to choose between the cache and a fresh load.
		return DiscCacheUtil.findInCache(imageUri, imageLoader.getDiscCache());
	}

	private static Bitmap sendBitmap(final IWXAPI api, final WXMediaMessage msg,
			final boolean isTimeline, final boolean isSingle,
			final ImageLoader imageLoader, String imageUri) {
		// The load is asynchronous, and the message is sent from onLoadingComplete. Only
		// completion is overridden, so a failed or cancelled load sends nothing and tells no one.
		ImageSize targetSize = new ImageSize(150, 150); // result Bitmap will be
														// fit to this size
		imageLoader.loadImage(imageUri, targetSize, DisplayImageOptions
				.createSimple(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				sendWXShare(api, msg, loadedImage, isTimeline, isSingle);
			}
		});
		// The method always returns null; the loaded bitmap reaches sendWXShare only through the
		// callback.
		return null;
	}

	private static String getPortUrl(String content) {
		// The response must be JSON. A missing show_id yields null, which callers treat as a
		// failed share.
		String portUrl = JSON.parseObject(content).getString("show_id");
		if (portUrl != null) {
			// The URL is built from the current user's id and the show id with a "w" prefix, so
			// user 7 and show_id "42" give a path ending in /u/7/w42.
			portUrl = "http://photos.example/u/" + CurrentUser.getId() + "/w"
					+ portUrl;
		}
		return portUrl;
	}
}
