/*
 * Shows the photos of one location group as day sections in a sticky-header grid, and lets the
 * user select up to SELECT_MAX photos to share, move, download or delete. onCreate reads the
 * location bean from the intent. It then either restores the sections, the opened section index
 * and the deleted list from saved state, or builds the sections by grouping photos by day and
 * sorting them newest first. The handlers change timeSections and the check flags on its beans,
 * then ask the adapter to redraw. Photos deleted here pile up in photoDeletes, which goes back to
 * the caller with PHOTO_LOCATION_DETAIL_RETURN whenever the screen is left through back or becomes
 * empty.
 */
package com.sohu.sonmi.photolocation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumSelectActivity;
import com.sohu.sonmi.photodownload.DownloadNotification;
import com.sohu.sonmi.photodownload.DownloadService;
import com.sohu.sonmi.photofinalshow.PhotoFinalShowActivity;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.sohu.sonmi.phototime.PhotoTimeSectionBean;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.DisplayUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class PhotoLocationDetailActivity extends Activity {

	/**
	 * One intent extra key with two uses: it brings the PhotoLocationBean in, and it carries the
	 * list of deleted photos out in the result.
	 */
	public static final String DETAIL_LOCATION_DATA = "DETAIL_LOCATION_DATA";
	public static final int PHOTO_LOCATION_DETAIL_REQUEST = 48;
	/**
	 * Result code set on each exit path in this class, always together with photoDeletes under
	 * DETAIL_LOCATION_DATA.
	 */
	public static final int PHOTO_LOCATION_DETAIL_RETURN = 49;
	
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate.
	 */
	private final String SECTIONINDEX = "SECTIONINDEX";
	private final String TIMESECTIONS = "TIMESECTIONS";
	private final String PHOTODELETES = "PHOTODELETES";
	
	//定义可选照片数量的最大值
	private final int SELECT_MAX = 100;
	
	//ActionBar上的控件
	private ImageView back = null;
	/**
	 * Shows the location name in normal mode and the count of selected photos in select mode.
	 */
	private TextView title = null;
	/**
	 * Shown when select mode starts, by a long click or a header checkbox tap, and hidden again by
	 * backNormalMode.
	 */
	private LinearLayout toolbar = null;
	private Button share = null;
	private Button move = null;
	private Button download = null;
	private Button delete = null;
	
	//照片的瀑布流容器
	private StickyGridHeadersGridView gridView = null;
	/**
	 * Built over timeSections in initViews; every handler that changes the sections or their check
	 * flags follows up with notifyDataSetChanged so the grid matches.
	 */
	private PhotoLocationDetailAdapter adapter = null;
		
	//checkbox控件距屏幕左边的长度
	private int checkBoxLeftWidth = -1;
	//touch事件触摸的x值
	private int touchPositionX = -1;
	
	//将照片按照时间展示出来，每天中是一个集合
	private ArrayList<PhotoTimeSectionBean> timeSections = null;
	//删除照片前在timeSections集合中头像体的位置
	private int sectionIndex = -1;
	//派生页面中图片被删除集合，结果返回父页面中
	private ArrayList<PhotoItemBean> photoDeletes = null;
	
	//地点回忆页面中的每一个対象，具体的字段参考PhotoLocationBean
	private PhotoLocationBean locationGroup = null;

	/**
	 * The order of steps matters. locationGroup must be read before initData groups its photos and
	 * before initViews sets the title. The adapter in initViews needs timeSections to exist
	 * already. On restore, initData is skipped, so removals and deletions made before the restart
	 * survive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_location_detail_activity);
		
		// Read again on every creation, restore included. After a restore it is only used for the
		// location title, so the photos it still lists do not matter there.
		locationGroup = (PhotoLocationBean) this.getIntent().getSerializableExtra(DETAIL_LOCATION_DATA);
		if (null != savedInstanceState) {
			sectionIndex = savedInstanceState.getInt(SECTIONINDEX);
			timeSections = (ArrayList<PhotoTimeSectionBean>) savedInstanceState.getSerializable(TIMESECTIONS);
			photoDeletes = (ArrayList<PhotoItemBean>) savedInstanceState.getSerializable(PHOTODELETES);
		} else {
			initData();
		}
	
		initLocalParam();
		initViews();
	}

	/**
	 * The page-start and resume calls here pair with the page-end and pause calls in onPause, so
	 * the two methods must stay in step.
	 */
	@Override
	public void onResume() {
		super.onResume();
			
		MobclickAgent.onPageStart(PhotoLocationDetailActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(PhotoLocationDetailActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}
	
	/**
	 * timeSections is saved whole, so the per-photo check flags on its beans travel with it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(SECTIONINDEX, sectionIndex);
		outState.putSerializable(TIMESECTIONS, timeSections);
		outState.putSerializable(PHOTODELETES, photoDeletes);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This switches on the result code, not the request code. PHOTO_SHARE_RETURN and
		// PHOTO_ALBUM_PHOTO_RETURN only leave selection mode, and PHOTO_FINAL_RETURN carries
		// photos that were deleted in the full-screen viewer.
		switch(resultCode) {
		//从其他页面返回时仍处于选择模式，需要返回到非选择的模式
		case PhotoShareActivity.PHOTO_SHARE_RETURN:
		case PhotoAlbumSelectActivity.PHOTO_ALBUM_PHOTO_RETURN:
			backNormalMode(false);
			break;
		// The viewer was given only the photos of the section recorded in sectionIndex by
		// onItemClick, so every returned photo is removed from that one section, added to
		// photoDeletes and deleted from local storage.
		case PhotoFinalShowActivity.PHOTO_FINAL_RETURN:
			ArrayList<PhotoItemBean> finalDeletes = 
				(ArrayList<PhotoItemBean>) data.getSerializableExtra("PHOTO_ALBUM_SELECTS_RESULT");
			
			//照片移动进相簿后，从当前列表和本地数据中删除这些照片
			timeSections.get(sectionIndex).getPhotos().removeAll(finalDeletes);
			photoDeletes.addAll(finalDeletes);
			PersistenceData.deletePhotoList(finalDeletes);
			
			// A day left with no photos is dropped from the list, so no empty header is drawn for
			// it.
			if (timeSections.get(sectionIndex).getCount() == 0) {
				timeSections.remove(sectionIndex);
			}
			
			clearAndNotifyAdapter();
			
			// When the last day is gone there is nothing left to show, so the screen closes and
			// hands the deletions to the caller.
			if (timeSections.isEmpty()) {		
				Intent intent = new Intent();
				intent.putExtra(DETAIL_LOCATION_DATA, photoDeletes);
				setResult(PHOTO_LOCATION_DETAIL_RETURN, intent);
				finish();
				this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
			
			break;
		}
	}

	/**
	 * 初始化本地数据，将PhotoLocationBean中的照片按日期分类
	 */
	@SuppressLint("SimpleDateFormat")
	private void initData() {	
		// Groups photos into days. Each taken_at is turned into a Date and formatted as a
		// yyyy-MM-dd key. Photos sharing a key land in the same list, and each list becomes one
		// PhotoTimeSectionBean.
		timeSections = new ArrayList<PhotoTimeSectionBean>();
		photoDeletes = new ArrayList<PhotoItemBean>();

		//对照片的日期进行分类
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Day keys are cut at midnight GMT+8 whatever the device zone is. For example, photos
		// taken at 23:30 and 00:30 GMT+8 land in two sections.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));//时区设置为东8区
        HashMap<String, ArrayList<PhotoItemBean>> groupMap = new HashMap<String, ArrayList<PhotoItemBean>>();
		for (PhotoItemBean photo : locationGroup.getPhotos()) {
			Date date = new Date(photo.getTaken_at());
			String key = sdf.format(date);
			
			//当HashMap中有这样一组日期的集合，那么将照片放入该集合中，没有的话新建一个
			ArrayList<PhotoItemBean> list;
			// The first photo of a day creates that day's list; later photos of the same day are
			// added to it.
			if (!(groupMap.containsKey(key))) {
				list = new ArrayList<PhotoItemBean>();
				groupMap.put(key, list);
			} else {
				list = groupMap.get(key);
			}
			
			list.add(photo);
		}

		//将按时间分类好的放入展示列表中
		Set<Map.Entry<String, ArrayList<PhotoItemBean>>> set = groupMap.entrySet();
		Iterator<Map.Entry<String, ArrayList<PhotoItemBean>>> it = set.iterator();
		// HashMap iteration order is undefined, so the sections are sorted by comparator
		// afterwards. The keys are zero-padded yyyy-MM-dd strings, so string order is date order.
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<PhotoItemBean>> entry = it.next(); 
			
			PhotoTimeSectionBean section = new PhotoTimeSectionBean();
			section.setDay(entry.getKey());
			
			// Each section gets a fresh ArrayList holding the same photo objects as the map's
			// list.
			ArrayList<PhotoItemBean> photos = new ArrayList<PhotoItemBean>();
			for (PhotoItemBean item : entry.getValue()) {
				photos.add(item);
			}
			
			section.setPhotos(photos);
			
			timeSections.add(section);
		}
		
		//对时间集合按照日期从新到旧进行排序
		Collections.sort(timeSections, comparator);
	}

	/**
	 * 初始化本地的参数
	 */
	private void initLocalParam() { 
		// Works out the x position from which a tap on a section header counts as hitting its
		// checkbox: screen width, minus the checkbox drawable width, minus twice the right margin.
		// For example, with a 720 px screen, a 48 px checkbox and a 16 px margin, 720 − 48 − 32 =
		// 640, so only header taps at x ≥ 640 act.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int checkBoxWidth = this.getResources().getDrawable(R.drawable.checkbox_pressed).getIntrinsicWidth();
		int marginWidth = DisplayUtils.dip2px(this, 
			this.getResources().getDimension(R.dimen.photo_time_section_horizontal_margin_right));
		checkBoxLeftWidth = screenWidth - checkBoxWidth - 2 * marginWidth;
	}
	
	/**
	 * 初始化页面中的控件
	 */
	private void initViews() {
		// The listener fields are set by instance initializers, which run before onCreate, so they
		// are already non-null when they are attached here.
		back = (ImageView)findViewById(R.id.btn_photo_location_detail_cancel);
		back.setOnClickListener(clickListener);
		
		title = (TextView) findViewById(R.id.tv_photo_location_detail_title);
		title.setText(locationGroup.getLocation());
		
		gridView = (StickyGridHeadersGridView)findViewById(R.id.photo_location_detail_gridview);
		gridView.setVerticalSpacing(DisplayUtils.getSuitableSpacing(this));
		gridView.setHorizontalSpacing(DisplayUtils.getSuitableSpacing(this));
		gridView.setOnTouchListener(onTouchListener);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setOnHeaderClickListener(headerClickListener);
		
		toolbar = (LinearLayout) findViewById(R.id.photo_location_detail_toolbar);
		share = (Button) findViewById(R.id.photo_location_detail_share);
		share.setOnClickListener(clickListener);
		move = (Button) findViewById(R.id.photo_location_detail_move);
		move.setOnClickListener(clickListener);
		download = (Button) findViewById(R.id.photo_location_detail_download);
		download.setOnClickListener(clickListener);
		delete = (Button) findViewById(R.id.photo_location_detail_delete);
		delete.setOnClickListener(clickListener);
		
		adapter = new PhotoLocationDetailAdapter(this, 
				timeSections, R.layout.photo_time_section, R.layout.photo_time_item);
		gridView.setAdapter(adapter);
	}
	

	/**
	 * 获得所有被选择的照片
	 */
	private ArrayList<PhotoItemBean> getSelects() {
		// Collects checked photos, newest day first and in photo order within a day. Sections
		// whose hasCheck is false are skipped, so the handlers set hasCheck whenever they check a
		// photo in a section.
		ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
		
		for (int i = 0; i < timeSections.size(); i++) {
			if (timeSections.get(i).isHasCheck()) {
				for (int j = 0; j < timeSections.get(i).getPhotos().size(); j++) {
					PhotoItemBean item = timeSections.get(i).getPhotos().get(j);
					if (item.isCheck()) {
						selects.add(item);
					}
				}
			}
		}
		
		return selects;
	}
	
	/**
	 * 获得一个时间段中被选择的照片
	 * @param index TimeSection的位置
	 */
	private ArrayList<PhotoItemBean> getSelects(int index) {
		// Same as getSelects() but for one section. The header handler uses it to count how many
		// photos a select-all would add.
		ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
		
		if (timeSections.get(index).isHasCheck()) {
			for (int j = 0; j < timeSections.get(index).getPhotos().size(); j++) {
				PhotoItemBean item = timeSections.get(index).getPhotos().get(j);
				if (item.isCheck()) {
					selects.add(item);
				}
			}
		}
		
		return selects;
	}
	
	/**
	 * 回到非选择模式
	 * @param hasDelete 为true时照片已被删除，只需清空adapter的计数；否则还原所有选择状态
	 */
	private void backNormalMode(boolean hasDelete) {
		title.setText(locationGroup.getLocation());
		toolbar.setVisibility(View.GONE);
		
		// With hasDelete false, every section and photo flag is cleared. With true, deletePhotos
		// has already removed the checked photos, so only the adapter's counters and header ids
		// are reset.
		if (!hasDelete) {
			//还原所有的选择状态
			for (int i = 0; i < timeSections.size(); i++) {
				timeSections.get(i).setAllCheck(false);
				timeSections.get(i).setHasCheck(false);
				
				for (int j = 0; j < timeSections.get(i).getPhotos().size(); j++) {
					PhotoItemBean item = timeSections.get(i).getPhotos().get(j);
					item.setCheck(false);
				}
			}
		} else {
			//被选中的照片已删除，状态可以不进行还原
			adapter.clearCount();
			adapter.clearHeaderId();
		}
	
		adapter.setMode(PhotoLocationDetailAdapter.MODE_NORMAL);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 清空adapter中的一些参数并且重新设置adapter
	 */
	private void clearAndNotifyAdapter() {
		// Used after photos or whole sections are removed, so the adapter's counts and header ids
		// are reset before it redraws.
		adapter.clearCount();
		adapter.clearHeaderId();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除服务器中的照片，如果删除了应该处于非选择的正常模式
	 * @param photo_ids 要删除的照片的id
	 */
	private void deletePhotos(String photo_ids) {
		// The ids are the comma-joined list built in showDeleteDialog. Local state changes only in
		// onSuccess; on failure nothing else happens, so select mode and the checks stay as they
		// were.
		Sonmi.destroyPhotosAll(photo_ids, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				
				Toast.makeText(PhotoLocationDetailActivity.this, 
						R.string.delete_success, Toast.LENGTH_SHORT).show();
				
				// Iterator.remove is used because removing through the list while iterating would
				// throw ConcurrentModificationException. remove(i--) keeps the index aligned. For
				// example, with sections [A,B,C], if B empties at i=1 it is removed, i drops to 0,
				// and the loop's ++ moves to C at index 1.
				for (int i = 0; i < timeSections.size(); i++) {
					if (timeSections.get(i).isHasCheck()) {
						Iterator<PhotoItemBean> iterator = timeSections.get(i).getPhotos().iterator();
						while (iterator.hasNext()) {
							PhotoItemBean item = iterator.next();
							if (item.isCheck()) {
								photoDeletes.add(item);
								
								//删除本地数据库中的照片
								PersistenceData.deletePhotoItem(item);
								
								iterator.remove();
							}
						}
						if (timeSections.get(i).getCount() == 0) {
							timeSections.remove(i--);
						}
					}
				}
				
				// Runs after the removals, so the grid redraws in normal mode without the deleted
				// photos.
				backNormalMode(true);
                //删除了服务器上的照片，相簿需要更新
                LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);
				
				if (timeSections.isEmpty()) {
					Intent intent = new Intent();
					intent.putExtra(DETAIL_LOCATION_DATA, photoDeletes);
					setResult(PHOTO_LOCATION_DETAIL_RETURN, intent);
					finish();
					PhotoLocationDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * 选择的照片数量超过上限时的提示框
	 */
	private void showSelectDialog() {
		// Shown when a check would push the selection past SELECT_MAX; the OK button only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoLocationDetailActivity.this);
		builder.setMessage(R.string.select_dialog_message);
		builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 删除照片之前的提示框
	 * @param deleteSelects 被删除的集合
	 */
	private void showDeleteDialog(final ArrayList<PhotoItemBean> deleteSelects) {
		AlertDialog.Builder builder = new AlertDialog.Builder(PhotoLocationDetailActivity.this);
		builder.setMessage(R.string.delete_dialog_message);
		
		builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/*拼接的id格式为"1,2,3"*/
				StringBuffer ids = new StringBuffer();
				// Every id except the last gets a trailing comma, then the last is appended. For
				// example, ids a, b, c give "a,b,c". The list must not be empty; the delete button
				// only calls this when getSelects returned something.
				for (int i = 0; i < deleteSelects.size()-1; i++) {
					ids.append(deleteSelects.get(i).getId()).append(',');
				}
				ids.append(deleteSelects.get(deleteSelects.size()-1).getId());
				
				deletePhotos(ids.toString());
				
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back mirrors the title-bar back button: in select mode it only clears the selection; in
		// normal mode it finishes with the deleted photos as the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 选择模式下返回键与标题栏的返回一样，只还原状态
			if (adapter.getMode() == PhotoLocationDetailAdapter.MODE_SELECT) {
				backNormalMode(false);
				return true;
			}
			setResult(PHOTO_LOCATION_DETAIL_RETURN, new Intent().putExtra(DETAIL_LOCATION_DATA, photoDeletes));
			finish();
			this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/*------------------------------- Event -----------------------------------*/
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// In select mode the toolbar buttons act on getSelects(); each one does nothing when
			// no photo is checked.
			switch(v.getId()) {	
			//返回
			case R.id.btn_photo_location_detail_cancel:
				//非选择模式下点击返回，将删除的照片返回给父页面
				//选择模式下点击返回，不做任何事仅仅还原状态
				if (adapter.getMode() == PhotoLocationDetailAdapter.MODE_NORMAL) {
					Intent intent = new Intent();
					intent.putExtra(DETAIL_LOCATION_DATA, photoDeletes);
					setResult(PHOTO_LOCATION_DETAIL_RETURN, intent);

					finish();
					
					PhotoLocationDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
					
				} else {
					backNormalMode(false);
				}
				break;
				
			//操作栏中的图标
			case R.id.photo_location_detail_share:
				// Select mode is left later, in onActivityResult, when the share screen returns
				// PHOTO_SHARE_RETURN.
				ArrayList<PhotoItemBean> shareSelects = getSelects();
				
				if (shareSelects.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(PhotoLocationDetailActivity.this, PhotoShareActivity.class);
					intent.putExtra("PHOTO_SHARE_SELECT_RESULT", shareSelects);
					PhotoLocationDetailActivity.this.startActivityForResult(intent,
							PhotoShareActivity.PHOTO_SHARE_REQUEST);
					PhotoLocationDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					
					MobclickAgent.onEvent(PhotoLocationDetailActivity.this, "pic_share");
				}
				
				break;
					
			case R.id.photo_location_detail_move:
				// The album picker gets the selection plus a PHOTO_ALBUM_SELECT_FROM extra naming
				// the key that holds it; select mode ends on PHOTO_ALBUM_PHOTO_RETURN.
				ArrayList<PhotoItemBean> moveSelects = getSelects();	
				
				if (moveSelects.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(PhotoLocationDetailActivity.this, PhotoAlbumSelectActivity.class);
					intent.putExtra("PHOTO_ALBUM_SELECT_FROM", "PHOTO_TIME_SELECTS_RESULT");
					intent.putExtra("PHOTO_TIME_SELECTS_RESULT", moveSelects);
					PhotoLocationDetailActivity.this.startActivityForResult(intent,
							PhotoAlbumSelectActivity.PHOTO_ALBUM_PHOTO_REQUEST);
					PhotoLocationDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
				
				break;
		
			case R.id.photo_location_detail_download:
				ArrayList<PhotoItemBean> downloadSelects = getSelects();

				if (downloadSelects.size() != 0) {
					// One DownloadService start per photo, each carrying its own bean.
					for (PhotoItemBean item : downloadSelects) {
						Intent intent = new Intent();
			        	intent.setClass(PhotoLocationDetailActivity.this, DownloadService.class);
			        	intent.putExtra("PHOTO_DOWNLOAD_ITEM_BEAN", item);
			        	startService(intent);
					}
					
					DownloadNotification.getInstance().startDownloadNotification(downloadSelects);
					// No other screen opens for downloads, so select mode is left here instead of
					// in onActivityResult.
					backNormalMode(false);
					
					MobclickAgent.onEvent(PhotoLocationDetailActivity.this, "pic_download");
				}
				
				break;
			
			case R.id.photo_location_detail_delete:
				// Nothing is deleted until the user confirms in showDeleteDialog.
				ArrayList<PhotoItemBean> deleteSelects = getSelects();
				
				if (deleteSelects.size() != 0) {
					showDeleteDialog(deleteSelects);
				}
				
				break;			
			}
		}
	};
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The x where each gesture starts is kept for the header click test. Returning false
			// lets the grid still process the touch and fire its click listeners.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only the x of ACTION_DOWN is kept, so the header handler tests where the gesture
				// began.
				touchPositionX = (int) event.getX();
			}
			
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			//非选择模式下item的点击监听，进入全屏浏览
			if (adapter.getMode() != PhotoLocationDetailAdapter.MODE_SELECT) {
				// In normal mode a tap opens the full-screen viewer with only the tapped photo's
				// day. sectionIndex is saved so that deletions reported back in onActivityResult
				// can be applied to that day.
				ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();

				//记录下sectionIndex记录下在哪一个时间段中，全屏浏览后进行删除操作时需要用到
				sectionIndex = (int) adapter.getHeaderId(position);

				//将该时间段中的所有照片找出
				for (int j = 0; j < timeSections.get(sectionIndex).getCount(); j++) {
					PhotoItemBean item = timeSections.get(sectionIndex).getPhotos().get(j);
					selects.add(item);
				}

				// Turns the grid position into an index within the day by subtracting the photo
				// counts of all earlier days. For example, with day counts [5,3] and position 6 in
				// header 1, index = 6 − 5 = 1, the second photo of that day.
				int index = position;
				//将整个列表中的position位置转换到时间段中的index位置
				for (int i = 0; i < sectionIndex; i++) {
					index -= timeSections.get(i).getCount();
				}

				Intent intent = new Intent();
				intent.setClass(PhotoLocationDetailActivity.this, PhotoFinalShowActivity.class);
				intent.putExtra("PHOTO_FINAL_SHOW_FROM", "PHOTO_LOCATION_SELECTS_RESULT");
				intent.putExtra("PHOTO_POSITION", index);
				
				intent.putExtra("PHOTO_LOCATION_SELECTS_RESULT", selects);
				PhotoLocationDetailActivity.this.startActivityForResult(intent,
						PhotoFinalShowActivity.PHOTO_FINAL_REQUEST);
				PhotoLocationDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			} else 
			//选择模式下Item的点击监听，监听处理为点击CheckBox
			{
				// Selections are capped at SELECT_MAX (100) photos in all; unchecking is always allowed.
				if (!adapter.getItem(position).isCheck() && getSelects().size() + 1 > SELECT_MAX) {
					showSelectDialog();
				} else {
					//设置总的CheckBox为Checked
					timeSections.get((int) adapter.getHeaderId(position)).setHasCheck(true);
					
					// The bean and the view checkbox are both flipped from the checkbox's current
					// state. hasCheck is set to true even on an uncheck; getSelects then visits
					// the section and simply finds fewer checked photos.
					CheckBox check = (CheckBox) view.findViewById(R.id.photo_time_item_choice_checkbox);
					adapter.getItem(position).setCheck(!check.isChecked());
					check.setChecked(!check.isChecked());
					
					//设置title显示选择的数量
					title.setText(getResources().getString(R.string.photo_time_select, getSelects().size()));
				}
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			//非选择模式下时item的长点击监听
			if (adapter.getMode() == PhotoLocationDetailAdapter.MODE_NORMAL) {
				// In normal mode a long click checks the pressed photo and switches to select
				// mode. In select mode it still returns true, so the long press is consumed and
				// has no further effect.
				if (getSelects().size() + 1 > SELECT_MAX) {
					showSelectDialog();
				} else {
					toolbar.setVisibility(View.VISIBLE);
					
					//设置总的CheckBox为Checked
					timeSections.get((int) adapter.getHeaderId(position)).setHasCheck(true);
					adapter.getItem(position).setCheck(true);
					// Setting MODE_SELECT and notifying redraws the grid with checkboxes.
					adapter.setMode(PhotoLocationDetailAdapter.MODE_SELECT);
					adapter.notifyDataSetChanged();
					
					//设置title显示选择的数量
					title.setText(getResources().getString(R.string.photo_time_select, getSelects().size()));
				}
			}
			return true;
		}
	};
	
	private StickyGridHeadersGridView.OnHeaderClickListener headerClickListener = new StickyGridHeadersGridView.OnHeaderClickListener() {
		
		@Override
		public void onHeaderClick(AdapterView<?> parent, View view, long headerId) {
			//只有点击到CheckBox控件才能引起改变
			if (touchPositionX < checkBoxLeftWidth) {
				// touchPositionX is reset to -1 on every header click so a stale x is never
				// reused. A tap left of checkBoxLeftWidth changes nothing.
				touchPositionX = -1;
			} else {
				touchPositionX = -1;
				
				//非选择模式下为全选
				if (adapter.getMode() == PhotoLocationDetailAdapter.MODE_NORMAL) {
					// In normal mode a checkbox tap selects the whole day, unless the current
					// selection plus the day's photo count would go over SELECT_MAX.
					int allCount = getSelects().size() + timeSections.get((int) headerId).getPhotos().size();
					
					if (allCount > SELECT_MAX) {
						showSelectDialog();
						return;
					}
					
					toolbar.setVisibility(View.VISIBLE);
					
					timeSections.get((int) headerId).setAllCheck(true);
					//设置总的CheckBox为Checked
					timeSections.get((int) headerId).setHasCheck(true);
					
					for (int i = 0; i < timeSections.get((int) headerId).getPhotos().size(); i++) {
						timeSections.get((int) headerId).getPhotos().get(i).setCheck(true);
					}

					adapter.setMode(PhotoLocationDetailAdapter.MODE_SELECT);
					
					//设置title显示选择的数量
					title.setText(getResources().getString(R.string.photo_time_select, getSelects().size()));
				//选择模式下为全选或者全非选
				} else if (adapter.getMode() == PhotoLocationDetailAdapter.MODE_SELECT) {
					// In select mode the tap toggles the day: fully checked becomes fully
					// unchecked, and anything else becomes fully checked.
					if (timeSections.get((int) headerId).isAllCheck()) {
						timeSections.get((int) headerId).setAllCheck(false);
						//设置总的CheckBox为非Checked
						timeSections.get((int) headerId).setHasCheck(false);
						
						for (int i = 0; i < timeSections.get((int) headerId).getPhotos().size(); i++) {
							timeSections.get((int) headerId).getPhotos().get(i).setCheck(false);
						}
					} else {
						int selectNum = getSelects().size();
						// Only the unchecked photos of the day count toward the limit. For
						// example, with 95 selected and a day of 10 photos of which 4 are checked,
						// 95 + 6 = 101 > 100, so the dialog shows and nothing changes.
						int selectAdd = timeSections.get((int) headerId).getPhotos().size() - getSelects((int) headerId).size();
						int allCount = selectNum + selectAdd;
						
						if (allCount > SELECT_MAX) {
							showSelectDialog();
							return;
						}
						
						timeSections.get((int) headerId).setAllCheck(true);
						//设置总的CheckBox为Checked
						timeSections.get((int) headerId).setHasCheck(true);
						
						for (int i = 0; i < timeSections.get((int) headerId).getPhotos().size(); i++) {
							timeSections.get((int) headerId).getPhotos().get(i).setCheck(true);
						}
					}
					
					//设置title显示选择的数量
					title.setText(getResources().getString(R.string.photo_time_select, getSelects().size()));
				}
				
				// A single redraw covers both branches, including the switch to MODE_SELECT made
				// in the normal-mode branch.
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/*------------------------------- Sort ------------------------------------*/
	private final Comparator<PhotoTimeSectionBean> comparator = new Comparator<PhotoTimeSectionBean>() {
		@Override
		public int compare(PhotoTimeSectionBean lhs,
				PhotoTimeSectionBean rhs) {
			// Negating the string comparison sorts the zero-padded day keys newest first.
			return -(lhs.getDay().compareTo(rhs.getDay()));
		}
	};

}
