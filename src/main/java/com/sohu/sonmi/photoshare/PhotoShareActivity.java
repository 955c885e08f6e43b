/*
 * Shows the photos passed in the PHOTO_SHARE_SELECT_RESULT extra in a Gallery and shares them.
 * share(View) dispatches on the clicked view's id. The QQ, WeChat and moments ids call ShareUtils
 * directly with the first photo's URL and the photo ids. The other ids map to a provider name.
 * With a stored bind token the share starts at once. Without one, BindShareActivity is launched,
 * and onActivityResult resumes with the returned provider and token. One photo is uploaded from
 * the image loader's disc cache; more go through ShareUtils.doMultiShare.
 */
package com.sohu.sonmi.photoshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class PhotoShareActivity extends Activity {
	private ProgressBar progressBar;

	/**
	 * Intent extra key under which the caller passes a serialized ArrayList of PhotoItemBean.
	 */
	public static final String PHOTO_SHARE_SELECT_RESULT = "PHOTO_SHARE_SELECT_RESULT";
	/**
	 * Key read from the result intent of the bind flow in onActivityResult; THIRD_PART_TOKEN below
	 * is read the same way.
	 */
	public static final String THIRD_PART_PROVIDER = "THIRD_PART_PROVIDER";
	public static final String THIRD_PART_TOKEN = "THIRD_PART_TOKEN";
	/**
	 * Request code for BindShareActivity, matched in onActivityResult.
	 */
	public static final int THIRD_PART_SHARE = 300;
	public static final int PHOTO_SHARE_REQUEST = 0;
	/**
	 * Result code set when the cancel button closes the screen.
	 */
	public static final int PHOTO_SHARE_RETURN = 1;

	/**
	 * Suffix appended to every photo URL the gallery loads.
	 */
	private String IMAGE_SIZE_ORIGIN = "";

	/**
	 * The selection from the intent; the share paths read index 0, so at least one item is needed.
	 */
	private ArrayList<PhotoItemBean> selects;

	private GalleryAdapter adapter;

	private Gallery gallery;

	private ImageView back;
	private TextView title;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Stub, empty and error drawables cover loading and failure; disc caching is what lets
	 * singleShare find the image file later.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()//
			.showStubImage(R.drawable.ic_stub)//
			.showImageForEmptyUri(R.drawable.ic_empty)//
			.showImageOnFail(R.drawable.ic_error)//
			.cacheInMemory(true)//
			.cacheOnDisc(true)//
			.bitmapConfig(Bitmap.Config.ARGB_8888)//
			.build();

	private IWXAPI WXApi;
	/**
	 * Ids sent with every share; left empty when more than 100 photos are selected.
	 */
	private ArrayList<String> photoIds;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_share_activity);

		// The extra is required, since selects.size() is read below with no null check.
		selects = (ArrayList<PhotoItemBean>) getIntent().getSerializableExtra(PhotoShareActivity.PHOTO_SHARE_SELECT_RESULT);

		gallery = (Gallery) findViewById(R.id.photo_share_scroll);
		adapter = new GalleryAdapter(this, selects);
		gallery.setAdapter(adapter);

		back = (ImageView) findViewById(R.id.btn_photo_share_cancel);
		back.setOnClickListener(clickListener);

		title = (TextView) findViewById(R.id.tv_photo_share_number);
		// The title string is formatted with the photo count, for example 3 for three selected
		// photos.
		title.setText(String.format(getResources().getString(R.string.photo_share_title), selects.size()));

		Resources r = getResources();
		int width = (int) r.getDimension(R.dimen.photo_share_gallery_item_width);
		int height = (int) r.getDimension(R.dimen.photo_share_gallery_item_height);
		// Shared cell size, read by GalleryAdapter.getView for each item view.
		params = new Gallery.LayoutParams(width, height);
		initShare();
	}

	/**
	 * Sets up the share SDK handles and fills photoIds from the selection.
	 */
	private void initShare() {
		progressBar = (ProgressBar) findViewById(R.id.share_pb);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		WXApi.registerApp("YOUR_WECHAT_APP_ID");
		photoIds = new ArrayList<String>();
		// Above 100 photos only a toast is shown; photoIds stays empty, and thirdPartShare then
		// takes the multi-share path because the size is not 1.
		if (selects.size() > 100) {
			Toast.makeText(getApplicationContext(), R.string.excessive_photos, Toast.LENGTH_SHORT).show();
		} else {
			for (int i = 0; i < selects.size(); i++) {
				photoIds.add(String.valueOf(selects.get(i).getId()));
			}
		}
	}

	/**
	 * The QQ, WeChat and moments cases share without a bind token; any other id goes to bindShare.
	 */
	public void share(View view) {
		switch (view.getId()) {
		case R.id.qq_share:
			// Only the first photo's URL is sent as the picture, with the full id list.
			ShareUtils.shareToQQ(mTencent, PhotoShareActivity.this, selects.get(0).getPhoto_url(), photoIds);
			MobclickAgent.onEvent(this, "share_qq");
			break;
		case R.id.wechat_share:
			ShareUtils.shareToWX(WXApi, PhotoShareActivity.this, imageLoader, selects.get(0).getPhoto_url(), photoIds, false);
			MobclickAgent.onEvent(this, "share_wechat");
			break;
		case R.id.moments_share:
			// The last argument true targets moments instead of a WeChat chat.
			ShareUtils.shareToWX(WXApi, PhotoShareActivity.this, imageLoader, selects.get(0).getPhoto_url(), photoIds, true);
			MobclickAgent.onEvent(this, "share_moments");
			break;
		default:
			bindShare(view.getId());
			break;
		}
	}

	/**
	 * Maps the qzone, weibo and renren ids to provider names. An unknown id leaves provider null,
	 * so nothing is shared or launched.
	 */
	private void bindShare(int id) {
		String provider = null;
		switch (id) {
		case R.id.qzone_share:
			provider = "qq";
			MobclickAgent.onEvent(this, "share_qzone");
			break;
		case R.id.weibo_share:
			provider = "weibo";
			MobclickAgent.onEvent(this, "share_weibo");
			break;
		case R.id.renren_share:
			provider = "renren";
			MobclickAgent.onEvent(this, "share_renren");
			break;
		}
		String token = ShareUtils.getBindToken(getApplicationContext(), provider);

		if (provider != null) {
			// A null or empty token counts as unbound and starts the web bind flow.
			if (token != null && !token.equals("")) {
				thirdPartShare(provider, token);
			} else {
				// start third part activity
				Intent intent = new Intent(getApplicationContext(), BindShareActivity.class);
				// put extras
				intent.putExtra("PROVIDER", provider);
				// The bind result comes back to onActivityResult under THIRD_PART_SHARE.
				startActivityForResult(intent, THIRD_PART_SHARE);
			}
		}
	}

	/**
	 * Shows progress, then branches on the id count: exactly one id uploads a single file, while
	 * zero or several go to doMultiShare.
	 */
	private void thirdPartShare(String provider, String shareToken) {
		progressBar.setVisibility(View.VISIBLE);
		if (photoIds.size() == 1) {
			singleShare(provider, shareToken);
		} else {
			ShareUtils.doMultiShare(this, provider, shareToken, photoIds);
		}
	}

	public void closeShareProgress() {
		progressBar.setVisibility(View.GONE);
	}

	private void singleShare(String provider, String shareToken) {
		// The upload needs the first photo already in the loader's disc cache (the gallery caches
		// on disc). On a cache miss, fileNotFound reports it instead of uploading.
		File file = DiscCacheUtil.findInCache(selects.get(0).getPhoto_url(), imageLoader.getDiscCache());
		if (file != null) {
			try {
				// Only the weibo branch keeps the "@" in the description; see getSingleDescr.
				if (provider.equals("renren")) {
					singleRenRenShare(shareToken, getSingleDescr(false), file);
				} else if (provider.equals("weibo")) {
					singleWeiboShare(shareToken, getSingleDescr(true), file);
				} else if (provider.equals("qq")) {
					singleQzoneShare(shareToken, getSingleDescr(false), file);
				}
			} catch (FileNotFoundException e) {
				Utils.printLog(e.toString());
				fileNotFound();
				e.printStackTrace();
			}
		} else {
			fileNotFound();
		}
	}

	private String getSingleDescr(boolean isWeibo) {
		String descr = getResources().getString(R.string.share_descr_single) + "http://pp.photo.example" + "/u/" + CurrentUser.getId();
		if (!isWeibo) {
			descr = descr.replaceFirst("@", "").replaceFirst(" ", "");
		}
		return descr;
	}

	/**
	 * Hides progress and picks the message. With no network it shows network_unavailable;
	 * otherwise it shows share_image_loading, since the image is not cached yet.
	 */
	private void fileNotFound() {
		closeShareProgress();
		int hindId;
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
			hindId = R.string.network_unavailable;
		} else {
			hindId = R.string.share_image_loading;
		}
		Toast.makeText(getApplicationContext(), hindId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * On either outcome the handler hides progress and shows a success or failure toast;
	 * singleWeiboShare and doSingleQzone follow the same pattern.
	 */
	private void singleRenRenShare(String shareToken, String descr, File file) throws FileNotFoundException {
		ShareUtils.renrenSingleShare(shareToken, descr, file, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(statusCode + content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_succeed, Toast.LENGTH_SHORT).show();
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.printLog(content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void singleWeiboShare(String shareToken, String descr, File file) throws FileNotFoundException {
		ShareUtils.weiboSingleShare(shareToken, descr, file, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_succeed, Toast.LENGTH_SHORT).show();
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.printLog(content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Qzone takes two requests: this one fetches the openid for the token, and doSingleQzone then
	 * uploads with it.
	 */
	private void singleQzoneShare(final String shareToken, final String descr, final File file) throws FileNotFoundException {
		ShareUtils.getOpenId(shareToken, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(statusCode + content);
				// Turns a callback( {...} ); reply into JSON. For example, callback(
				// {"client_id":"A","openid":"B"} ); becomes {"callback":
				// {"client_id":"A","openid":"B"} }, which is then read under "callback".
				content = "{\"" + content.replace("(", "\":").replace(");", "}");
				JSONObject callbackJsonObject = JSON.parseObject(content).getJSONObject("callback");
				String appId = callbackJsonObject.getString("client_id");
				String openId = callbackJsonObject.getString("openid");
				try {
					// A reply without openid ends as a failed share; client_id is passed on as
					// read.
					if (openId != null) {
						Utils.printLog(appId + " " + openId);
						doSingleQzone(shareToken, descr, file, appId, openId);
					} else {
						closeShareProgress();
						Toast.makeText(getApplicationContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (FileNotFoundException e) {
					// A FileNotFoundException raised while starting the upload is reported the
					// same way as a cache miss.
					fileNotFound();
					e.printStackTrace();
				}
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.printLog(content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void doSingleQzone(String shareToken, String descr, File file, String appId, String openId) throws FileNotFoundException {
		ShareUtils.qzoneSingleShare(shareToken, descr, file, appId, openId, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(statusCode + content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_succeed, Toast.LENGTH_SHORT).show();
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.printLog(content);
				closeShareProgress();
				Toast.makeText(getApplicationContext(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share runs whenever data is non-null, whatever resultCode is; the provider and token
		// come from its extras.
		if (requestCode == THIRD_PART_SHARE && data != null) {
			String provider = data.getStringExtra(THIRD_PART_PROVIDER);
			String token = data.getStringExtra(THIRD_PART_TOKEN);
			thirdPartShare(provider, token);
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also forwarded to the QQ SDK handle so it can complete flows it started.
		if (mTencent != null)
			mTencent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoShareActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoShareActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	/**
	 * 相册照片的适配器
	 * 
	 */
	private class GalleryAdapter extends BaseAdapter {
		/**
		 * Backs the gallery with the same list as selects; getItem returns the position, not the
		 * bean.
		 */
		private ArrayList<PhotoItemBean> items;
		private Context context;

		public GalleryAdapter(Context context, ArrayList<PhotoItemBean> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on each call (convertView is not reused), and the loader
			// fills it asynchronously.
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(items.get(position).getPhoto_url() + IMAGE_SIZE_ORIGIN, imageView, options);
			imageView.setLayoutParams(params);
			return imageView;
		}
	}

	/**
	 * Set in onCreate before the gallery asks for views.
	 */
	private Gallery.LayoutParams params;

	/**
	 * Handles only the cancel button: it returns PHOTO_SHARE_RETURN with an empty intent, then
	 * plays the slide-out animation.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo_share_cancel:
				Intent intent = new Intent();
				PhotoShareActivity.this.setResult(PHOTO_SHARE_RETURN, intent);
				PhotoShareActivity.this.finish();
				PhotoShareActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				break;
			}
		}
	};

	/**
	 * Back finishes without setResult, so the caller gets RESULT_CANCELED rather than
	 * PHOTO_SHARE_RETURN; the animation matches the cancel button.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}
