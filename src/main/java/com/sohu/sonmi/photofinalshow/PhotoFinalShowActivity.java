/*
 * Shows a full-screen, swipeable viewer over a list of photos passed in the launching Intent, with
 * a current/total title and a bottom bar to share, download or delete the shown photo. onCreate
 * reads which source the list came from, then takes the list and the start index, and initView
 * binds the pager adapter to that same list. The shared position field moves with page swipes and
 * with deletions, and the share, download and delete buttons read from it. Deletions go through a
 * confirm dialog to a server call; each one that succeeds is removed from the list and collected
 * in deletes. The cancel button, the back key and deleting the last photo all return deletes as
 * the result, while taps on a photo travel over EventBus back to this activity to toggle the bars.
 */
package com.sohu.sonmi.photofinalshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photodownload.DownloadNotification;
import com.sohu.sonmi.photodownload.DownloadService;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.sohu.sonmi.restful.Sonmi;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFinalShowActivity extends Activity {

	/**
	 * Suffix appended to the photo URL on the first load and on the long-press reload in the
	 * adapter.
	 */
	private String IMAGE_SIZE_ORIGIN = "";
	public static final int PHOTO_FINAL_REQUEST = 0x20;
	/**
	 * Result code set by the cancel button, the back key and the deletion of the last photo, each
	 * time with deletes under the PHOTO_ALBUM_SELECTS_RESULT key.
	 */
	public static final int PHOTO_FINAL_RETURN = 0x21;
	/**
	 * Each of the four *_SELECTS_RESULT strings has two roles: it is a value of the
	 * PHOTO_FINAL_SHOW_FROM extra naming the source, and it is the extra key under which that
	 * source's list arrives.
	 */
	public static final String PHOTO_TIME_SELECTS_RESULT = "PHOTO_TIME_SELECTS_RESULT";
	public static final String PHOTO_LOCAL_SELECTS_RESULT = "PHOTO_LOCAL_SELECTS_RESULT";
	public static final String PHOTO_LOCATION_SELECTS_RESULT = "PHOTO_LOCATION_SELECTS_RESULT";
	public static final String PHOTO_ALBUM_SELECTS_RESULT = "PHOTO_ALBUM_SELECTS_RESULT";
	/**
	 * Extra holding the start index, read with a default of 0.
	 */
	public static final String PHOTO_POSITION = "PHOTO_POSITION";
	public static final String PHOTO_FINAL_SHOW_FROM = "PHOTO_FINAL_SHOW_FROM";

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disc. The loading listener below also sets its own error
	 * drawable when a load fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	private RelativeLayout top = null;
	private LinearLayout bottom = null;
	private ImageView back = null;
	private TextView title = null;
	private ViewPager viewPager = null;
	private SamplePagerAdapter adapter = null;

	/**
	 * Holds greendao Photo items for the local source and PhotoItemBean items otherwise. The
	 * adapter keeps this very list, so removing an item here changes the pager's count.
	 */
	private ArrayList<Object> selects = null;// 一个页面多种情况的照片选择
	private Button share = null;
	private Button download = null;
	private Button delete = null;
	private String from = null;// 用来判断是图像来源
	/**
	 * Index of the shown page. onPageSelected keeps it in step with the pager, and deletePhotos
	 * adjusts it.
	 */
	private int position = -1;// 当前显示的位置
	private ArrayList<PhotoItemBean> deletes = null;// 删除成功的照片，返回给调用方

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_final_show_activity);
		top = (RelativeLayout) findViewById(R.id.photo_final_top_layout);
		bottom = (LinearLayout) findViewById(R.id.photo_final_bottom_layout);
		// 页面功能与样式的统一处理
		from = getIntent().getStringExtra(PHOTO_FINAL_SHOW_FROM);
		if (from.equals(PHOTO_TIME_SELECTS_RESULT)) {
			selects = (ArrayList<Object>) getIntent().getSerializableExtra(
					PHOTO_TIME_SELECTS_RESULT);
			position = getIntent().getIntExtra(PHOTO_POSITION, 0);
		} else if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
			// The local source never gets the bottom bar. So the share, download and delete
			// handlers, which cast items to PhotoItemBean, are reached only for the other sources.
			bottom.setVisibility(View.GONE);
			selects = (ArrayList<Object>) getIntent().getSerializableExtra(
					PHOTO_LOCAL_SELECTS_RESULT);
			position = getIntent().getIntExtra(PHOTO_POSITION, 0);
		} else if (from.equals(PHOTO_LOCATION_SELECTS_RESULT)) {
			selects = (ArrayList<Object>) getIntent().getSerializableExtra(
					PHOTO_LOCATION_SELECTS_RESULT);
			position = getIntent().getIntExtra(PHOTO_POSITION, 0);
		} else if (from.equals(PHOTO_ALBUM_SELECTS_RESULT)) {
			selects = (ArrayList<Object>) getIntent().getSerializableExtra(
					PHOTO_ALBUM_SELECTS_RESULT);
			position = getIntent().getIntExtra(PHOTO_POSITION, 0);
		}
		// Runs after the branches above, because initView needs selects and position for the
		// title, the adapter and the start page.
		initData();
		initView();
	}

	/**
	 * The bus registration lasts only from onResume to onPause, so photo taps toggle the bars only
	 * while this screen is in front. The unregister in onPause keeps the bus from holding the
	 * activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册事件
		EventBus.getDefault().register(this);
		// Umeng Analytics
		MobclickAgent.onPageStart(PhotoFinalShowActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 注销事件
		EventBus.getDefault().unregister(this);
		// Umeng Analytics
		MobclickAgent.onPageEnd(PhotoFinalShowActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	/**
	 * 处理标题栏与底栏显示切换的事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(AppEventAction event) {
		// Sent by the photo tap listener in the adapter. Where a bottom bar exists, both bars
		// follow the top bar's current state. For the local source the bottom bar stays GONE and
		// only the top bar toggles.
		if (event.getEventName().equals("PHOTO_FINAL_HIDE_TITLE")) {
			if (!from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
				if (top.isShown()) {
					top.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);
				} else {
					top.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
				}
			} else {
				if (top.isShown()) {
					top.setVisibility(View.INVISIBLE);
				} else {
					top.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * 数据初始化
	 */
	private void initData() {
		deletes = new ArrayList<PhotoItemBean>();
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.btn_photo_final_cancel);
		back.setOnClickListener(clickListener);
		title = (TextView) findViewById(R.id.tv_photo_final_title);
		// The title shows a 1-based page number: start index 2 in a list of 7 fills the format
		// with 3 and 7.
		title.setText(String.format(getResources().getString(
				R.string.photo_final_title), position + 1, selects.size()));
		viewPager = (HackyViewPager) findViewById(R.id.photo_final_viewpager);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		share = (Button) findViewById(R.id.photo_final_share);
		share.setOnClickListener(clickListener);
		download = (Button) findViewById(R.id.photo_final_download);
		download.setOnClickListener(clickListener);
		delete = (Button) findViewById(R.id.photo_final_delete);
		delete.setOnClickListener(clickListener);
		adapter = new SamplePagerAdapter(selects);
		viewPager.setAdapter(adapter);
		// Must follow setAdapter, since the pager can only move to pages its adapter already
		// reports.
		viewPager.setCurrentItem(position);
	}
	/**
	 * 删除照片
	 */
	private void deletePhotos(String photo_ids) {
		// 记下要删除的照片，回复到来前用户可能已翻到别的照片
		final Object photo = selects.get(position);
		// On success the captured photo is found again with indexOf, removed, and the pager and
		// title are rebuilt around the adjusted position.
		Sonmi.destroyPhotosAll(photo_ids, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String responstr) {
				super.onSuccess(statusCode, responstr);
				Toast.makeText(PhotoFinalShowActivity.this,
						R.string.delete_success, Toast.LENGTH_SHORT).show();
				// 删除成功后
				int index = selects.indexOf(photo);
				deletes.add((PhotoItemBean) photo);
				// Removal shifts later items left. The next photo then takes this index; deleting
				// the last of 5 (index 4) leaves 4 items and moves position to 3, so the title
				// reads 4/4.
				selects.remove(photo);
				if (selects.size() > 0) {
					// 当前照片在删除的照片之后时，随之前移
					if (index < position) {
						position--;
					}
					// 删除的是最后一张时，位置前移
					if (position >= selects.size()) {
						position = selects.size() - 1;
					}
					// Because the adapter answers POSITION_NONE, this rebuilds every page. The
					// jump without animation then lands on the adjusted index.
					adapter.notifyDataSetChanged();
					viewPager.setCurrentItem(position, false);
					title.setText(String.format(getResources().getString(
							R.string.photo_final_title), position + 1,
							selects.size()));
				} else {
					// No photos remain, so the screen closes with the same result as the cancel
					// button.
					Intent intent = new Intent();
					intent.putExtra(
							PhotoFinalShowActivity.PHOTO_ALBUM_SELECTS_RESULT,
							deletes);
					setResult(PhotoFinalShowActivity.PHOTO_FINAL_RETURN,
							intent);
					finish();
					overridePendingTransition(R.anim.slide_in_from_left,
							R.anim.slide_out_to_right);
				}
				//删除照片后，设置属性
				LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);
			}

			@Override
			public void onFailure(Throwable error, String retrunStr) {
				// After a failed delete nothing else changes: the photo stays in selects and is
				// not added to deletes.
				super.onFailure(error, retrunStr);
			}
		});
	}
	/**
	 * 点击事件的分发事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo_final_cancel:
				Intent intent = new Intent();
				intent.putExtra(
						PhotoFinalShowActivity.PHOTO_ALBUM_SELECTS_RESULT,
						deletes);
				setResult(PhotoFinalShowActivity.PHOTO_FINAL_RETURN, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left,
						R.anim.slide_out_to_right);
				break;
			
			// Wraps only the shown photo in a one-item list, the form passed to the share screen
			// under PHOTO_SHARE_SELECT_RESULT.
			case R.id.photo_final_share:
				Intent shareIntent = new Intent();
				shareIntent.setClass(PhotoFinalShowActivity.this,
						PhotoShareActivity.class);
				ArrayList<PhotoItemBean> shareSelects = new ArrayList<PhotoItemBean>();
				shareSelects.add((PhotoItemBean) selects.get(position));
				shareIntent.putExtra("PHOTO_SHARE_SELECT_RESULT",
						shareSelects);
				startActivity(shareIntent);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
				// Umeng Analytics
				MobclickAgent.onEvent(PhotoFinalShowActivity.this, "pic_share");
				break;
			// Hands the shown photo to the download service. It also starts the download
			// notification for the same photo from here.
			case R.id.photo_final_download:
				Intent downloadIntent = new Intent();
				downloadIntent.setClass(PhotoFinalShowActivity.this,
						DownloadService.class);
				downloadIntent.putExtra("PHOTO_DOWNLOAD_ITEM_BEAN",
						(PhotoItemBean) selects.get(position));
				startService(downloadIntent);
				DownloadNotification.getInstance().startDownloadNotification((PhotoItemBean) selects.get(position));
				// Umeng Analytics
				MobclickAgent.onEvent(PhotoFinalShowActivity.this,
						"pic_download");
				break;
			// Only opens the confirm dialog. The id is taken now, while deletePhotos takes the
			// photo at position once the dialog is confirmed.
			case R.id.photo_final_delete:
				showDeleteDialog(String.valueOf(((PhotoItemBean) selects
						.get(position)).getId()));
				break;
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int page) {
			// Every swipe updates the shared position and the title together.
			position = page;
			title.setText(String.format(getResources().getString(
					R.string.photo_final_title), position + 1, selects.size()));
		}

		@Override
		public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * Builds one page per list item, each a PhotoView with its own spinner and loading listener.
	 */
	private class SamplePagerAdapter extends PagerAdapter {
		private ArrayList<Object> photos = null;
		private LayoutInflater inflater = null;

		public SamplePagerAdapter(ArrayList<Object> photos) {
			this.photos = photos;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page. This is how a
			// deleted photo's page disappears and the later pages shift into place.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.photo_final_show_item, view, false);
			final PhotoView photoView = (PhotoView) imageLayout
					.findViewById(R.id.photo_final_show_image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.photo_final_show_loading);
			final FinalShowImageLoadingListener finalShowImageLoadingListener = new FinalShowImageLoadingListener(
					photoView, spinner);
			Object photo = photos.get(position);
			final String photoUrl = from.equals(PHOTO_LOCAL_SELECTS_RESULT) ? "file://"
					+ ((Photo) photo).getImage_url()
					: ((PhotoItemBean) photo).getPhoto_url();
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageLoader.displayImage(photoUrl + IMAGE_SIZE_ORIGIN, photoView,
					options, finalShowImageLoadingListener);
			view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// A tap goes through EventBus to onEventMainThread, which shows or hides the bars.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					EventBus.getDefault().post(new AppEventAction("PHOTO_FINAL_HIDE_TITLE"));
				}
			});
			// A long press reloads the same URL into the view with the same listener. It returns
			// true so the press goes no further.
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					imageLoader.displayImage(photoUrl + IMAGE_SIZE_ORIGIN,
							photoView, options, finalShowImageLoadingListener);
					return true;
				}
			});
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Clears the whole memory cache each time a page leaves, so a revisited page is loaded
			// again from the disc cache or its source.
			imageLoader.getMemoryCache().clear();
			System.gc();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the inflated layout itself, as returned by instantiateItem.
			return view == object;
		}
	}

	private class FinalShowImageLoadingListener extends
			SimpleImageLoadingListener {
		private PhotoView photoView = null;
		private ProgressBar spinner = null;

		public FinalShowImageLoadingListener(PhotoView photoView,
				ProgressBar spinner) {
			this.photoView = photoView;
			this.spinner = spinner;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// The spinner shows while a load runs and is hidden on both completion and failure.
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			spinner.setVisibility(View.GONE);
			// Setting the error drawable can itself run out of memory, so that error is caught and
			// the page is left without an image.
			try {
				// maybe out of memory
				photoView.setImageResource(R.drawable.photo_final_show_error);
			} catch (OutOfMemoryError e) {

			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			spinner.setVisibility(View.GONE);
		}
	}
	/**
	 * 对于删除的dialog显示
	 */
	private void showDeleteDialog(final String photoId) {
		// Only the confirm button starts the delete. Both buttons dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_dialog_message);
		builder.setPositiveButton(R.string.dialog_confrim,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhotos(photoId);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is handled on key up and gives the same result as the cancel button. Every other
		// key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returns the deleted photos as the cancel button does.
			Intent intent = new Intent();
			intent.putExtra(PhotoFinalShowActivity.PHOTO_ALBUM_SELECTS_RESULT, deletes);
			setResult(PhotoFinalShowActivity.PHOTO_FINAL_RETURN, intent);
			this.finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			consumed = true;
			break;
		default:
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		return consumed;
	}
}
