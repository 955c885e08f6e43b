/*
 * Shows a grid of photos for one album or for the synced timeline. Photos come first from the
 * local store and otherwise from the server in pages of 90. A long press switches to a
 * multi-select mode where the user can share, move, download or delete photos. The listeners wired
 * in initViews drive the screen: pull-down reloads the first page and replaces the list, and
 * pull-up appends the next page. Each response updates the shared photos list, the local store and
 * the refresh flags that hideRefreshView clears. Selection lives in each photo's check flag, read
 * back by getSelects. Photos deleted here collect in deletes and go back to the caller when the
 * screen closes.
 */
package com.sohu.sonmi.photoalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.setnew.PhotoAlbumSetNewActivity;
import com.sohu.sonmi.photodownload.DownloadNotification;
import com.sohu.sonmi.photodownload.DownloadService;
import com.sohu.sonmi.photofinalshow.PhotoFinalShowActivity;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.DisplayUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This screen shows one album's photos, or the synced timeline when the album id is 0. The
 * adapter's MODE_NORMAL is normal browsing and MODE_SELECT is multi-selection.
 */
public class PhotoAlbumDetailActivity extends Activity {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the photo list and from which onCreate
	 * restores it.
	 */
	private final String PHOTOS = "PHOTOS";
	
	/**
	 * Bundle key for the album. It is saved beside the photos so a recreated screen does not need
	 * the launching intent.
	 */
	private final String ALBUM = "ALBUM";
	
	/**
	 * Intent extra key under which the caller passes the album to show.
	 */
	public static final String ALBUM_INFO = "ALBUM_INFO";
	
	/**
	 * Result extra key carrying the list of photos deleted while this screen was open.
	 */
	public static final String ALBUM_DETAIL_DELETE = "ALBUM_DETAIL_DELETE";
	
	/**
	 * Upper bound on checked photos. Select-all, a tap and a long press each refuse to exceed it
	 * and show a dialog instead.
	 */
	private final int SELECT_MAX = 100;
	
	/**
	 * Offset of the first page, used whenever a folder is loaded from the start.
	 */
	private final int PHOTOS_INIT = 0;
	
	/**
	 * Page size for both folder and timeline requests.
	 */
	private final int PHOTOS_STEP = 90;
	
	private ImageView back = null;
	
	private ImageView setting = null;
	
	private ImageView more = null;
	
	private TextView title = null;
	
	private LinearLayout toolbar = null;
	
	private Button share = null;
	
	private Button move = null;
	
	private Button download = null;
	
	private Button delete = null;
	
	private PopupWindow popup = null;
	
	private TextView allSelect = null;
	
	private TextView cancelSelect = null;
	
	private PullToRefreshGridView pullToRefreshGridView = null;
	
	private GridView gridView = null;
	
	private PhotoAlbumDetailAdapter adapter = null;
	
	private ProgressBar status = null;
	
	/**
	 * The list handed to the adapter in initViews. Code here changes it in place and then calls
	 * notifyDataSetChanged, so it is not reassigned after the adapter is built.
	 */
	private ArrayList<PhotoItemBean> photos = null;
	
	/**
	 * Size of the list just before the last successful page was added. After a load-more, the grid
	 * scrolls to the entry after it, for example to 91 when 90 photos were already shown.
	 */
	private int oldPosition = -1;
	
	/**
	 * Set when a pull-down starts. Until hideRefreshView clears it, a successful response replaces
	 * the list instead of appending to it.
	 */
	private boolean isPullToRefresh = false;
	
	/**
	 * Set when a pull-up starts. hideRefreshView uses it to show the "no more" toast or to scroll
	 * to the new page.
	 */
	private boolean isLoadToRefresh = false;
	
	private PhotoAlbumBean album = null;
	
	/**
	 * Photos deleted during this screen's life, either here or in the full-screen viewer. Both
	 * ways of leaving return it to the caller.
	 */
	private ArrayList<PhotoItemBean> deletes = null;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_photo_album_detail_cancel:
					// 如果是选择模式 返回正常模式 否则退出
					if (adapter.getMode() == PhotoAlbumDetailAdapter.MODE_NORMAL) {
						// Leaving returns DELETE_RETURN with every photo deleted here, so the caller
						// can update its own copy.
						Intent intent = new Intent();
						intent.putExtra(ALBUM_DETAIL_DELETE, deletes);
						setResult(PhotoAlbumSetNewActivity.DELETE_RETURN, intent);
						finish();
						overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
					} else {
						backNormalMode(false);
					}
					break;
				case R.id.btn_photo_album_detail_setting:
					Intent intent = new Intent();
					intent.putExtra("ACTIVITY_FROM_TAG", "ACTIVITY_FROM_SET");
					intent.putExtra("ACTIVITY_FROM_SET", album);
					intent.setClass(PhotoAlbumDetailActivity.this, PhotoAlbumSetNewActivity.class);
					startActivityForResult(intent, PhotoAlbumSetNewActivity.SET_REQUEST);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					break;
				case R.id.btn_photo_album_detail_more:
					showPopup(v);
					break;
				// Share opens the share screen with the checked photos. Selection mode ends only
				// when that screen answers PHOTO_SHARE_RETURN.
				case R.id.photo_album_detail_share:
					ArrayList<PhotoItemBean> shareSelects = getSelects();
					if (shareSelects.size() != 0) {
						Intent shareIntent = new Intent();
						shareIntent.setClass(PhotoAlbumDetailActivity.this, PhotoShareActivity.class);
						shareIntent.putExtra("PHOTO_SHARE_SELECT_RESULT", shareSelects);
						startActivityForResult(shareIntent, PhotoShareActivity.PHOTO_SHARE_REQUEST);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						// add umeng
						MobclickAgent.onEvent(PhotoAlbumDetailActivity.this, "pic_share");
					}
					break;
				case R.id.photo_album_detail_move:
					ArrayList<PhotoItemBean> moveSelects = getSelects();
					if (moveSelects.size() != 0) {
						Intent moveIntent = new Intent();
						// The source album id is sent only for a real folder; the timeline (id 0)
						// has no album to move from.
						if (album.getId() != 0) {
							moveIntent.putExtra("PHOTO_ALBUM_MOVE_FROM",
									album.getId());
						}
						moveIntent.setClass(PhotoAlbumDetailActivity.this, PhotoAlbumSelectActivity.class);
						moveIntent.putExtra("PHOTO_ALBUM_SELECT_FROM",
								"PHOTO_TIME_SELECTS_RESULT");
						moveIntent.putExtra("PHOTO_TIME_SELECTS_RESULT",
								moveSelects);
						startActivityForResult(moveIntent, PhotoAlbumSelectActivity.PHOTO_ALBUM_PHOTO_REQUEST);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
					break;
				case R.id.photo_album_detail_download:
					ArrayList<PhotoItemBean> downloadSelects = getSelects();
					if (downloadSelects.size() != 0) {
						// One service start per photo, followed by a single notification covering
						// the whole batch.
						for (PhotoItemBean item : downloadSelects) {
							Intent downloadIntent = new Intent();
							downloadIntent.setClass(PhotoAlbumDetailActivity.this, DownloadService.class);
							downloadIntent.putExtra("PHOTO_DOWNLOAD_ITEM_BEAN", item);
							startService(downloadIntent);
						}
						DownloadNotification.getInstance()
								.startDownloadNotification(downloadSelects);
						backNormalMode(false);
						// add umeng
						MobclickAgent.onEvent(PhotoAlbumDetailActivity.this,
								"pic_download");
					}
					break;
				case R.id.photo_album_detail_delete:
					ArrayList<PhotoItemBean> deleteSelects = getSelects();
					if (deleteSelects.size() != 0) {
						// The delete dialog gets a non-empty list, which it needs to build the id
						// string.
						showDeleteDialog(album.getId(), deleteSelects);
					}
					break;
				// POPWINDOW
				case R.id.photo_album_pop_arrow:
					if (popup != null) {
						popup.dismiss();
					}
					break;
				case R.id.photo_album_pop_all_select:
					// With more than SELECT_MAX photos loaded (for example 150), select-all checks
					// nothing and only shows the limit dialog.
					if (photos.size() > SELECT_MAX) {
						showSelectDialog();
					} else {
						for (int i = 0; i < photos.size(); i++) {
							photos.get(i).setCheck(true);
						}
						adapter.notifyDataSetChanged();
						if (popup != null) {
							popup.dismiss();
						}
						title.setText(getResources().getString(R.string.photo_time_select,
								getSelects().size()));
					}
					break;
				case R.id.photo_album_pop_cancel_select:
					for (int i = 0; i < photos.size(); i++) {
						photos.get(i).setCheck(false);
					}
					adapter.notifyDataSetChanged();
					if (popup != null) {
						popup.dismiss();
					}
					title.setText(getResources().getString(R.string.photo_time_select,
							getSelects().size()));
					break;
			}
		}
	};
	
	/**
	 * Drives server paging. The pull direction sets the flag that tells the shared success
	 * handlers whether to replace or append.
	 */
	private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			isPullToRefresh = true;
			if (adapter.getMode() == PhotoAlbumDetailAdapter.MODE_SELECT) {
				// A pull-down replaces the list, so the selection count shown while selecting is
				// reset to 0.
				title.setText(getResources().getString(R.string.photo_time_select, 0));
			}
			if (album.getId() != 0) {
				getFolderPhotos(String.valueOf(album.getId()), PHOTOS_INIT, PHOTOS_STEP);
			} else {
				getSyncPhotosTimeline(null, PHOTOS_STEP);
			}
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			isLoadToRefresh = true;
			if (album.getId() != 0) {
				if (photos.size() != 0) {
					// Folders page by offset. With 90 photos loaded, the next request starts at
					// 90.
					getFolderPhotos(String.valueOf(album.getId()), photos.size(), PHOTOS_STEP);
				} else {
					getFolderPhotos(String.valueOf(album.getId()), PHOTOS_INIT, PHOTOS_STEP);
				}
			} else {
				if (photos.size() != 0) {
					// The timeline pages by time instead of offset. The last loaded photo's
					// originated_at is sent as the upper bound for the next page.
					int photoLastIndex = photos.size() - 1;
					getSyncPhotosTimeline(
							String.valueOf(photos.get(photoLastIndex).getOriginated_at()),
							PHOTOS_STEP);
				} else {
					getSyncPhotosTimeline(null, PHOTOS_STEP);
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter.getMode() == PhotoAlbumDetailAdapter.MODE_SELECT) {
				// Selection is capped at SELECT_MAX. Only a tap that checks a photo is capped.
				if (!photos.get(position).isCheck() && getSelects().size() + 1 > SELECT_MAX) {
					showSelectDialog();
				} else {
					CheckBox choice = (CheckBox) view
							.findViewById(R.id.photo_time_item_choice_checkbox);
					// The photo's flag and the visible checkbox are both flipped from the
					// checkbox's current state, which keeps them in step without redrawing the
					// grid.
					photos.get(position).setCheck(!choice.isChecked());
					choice.setChecked(!choice.isChecked());
					title.setText(getResources().getString(R.string.photo_time_select,
							getSelects().size()));
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(PhotoAlbumDetailActivity.this, PhotoFinalShowActivity.class);
				intent.putExtra("PHOTO_FINAL_SHOW_FROM",
						"PHOTO_ALBUM_SELECTS_RESULT");
				// 给当前位置 进入相应位置
				intent.putExtra("PHOTO_POSITION", position);
				intent.putExtra("PHOTO_ALBUM_SELECTS_RESULT", photos);
				startActivityForResult(intent, PhotoFinalShowActivity.PHOTO_FINAL_REQUEST);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A long press only acts in normal mode. It enters selection mode with the pressed
			// photo already checked.
			if (adapter.getMode() == PhotoAlbumDetailAdapter.MODE_NORMAL) {
				if (getSelects().size() + 1 > SELECT_MAX) {
					showSelectDialog();
				} else {
					toolbar.setVisibility(View.VISIBLE);
					if (album.getId() != 0) {
						// Album settings are hidden while selecting and shown again by
						// backNormalMode. The timeline never shows them.
						setting.setVisibility(View.GONE);
					}
					more.setVisibility(View.VISIBLE);
					toolbar.setVisibility(View.VISIBLE);
					photos.get(position).setCheck(true);
					adapter.setMode(PhotoAlbumDetailAdapter.MODE_SELECT);
					adapter.notifyDataSetChanged();
					title.setText(getResources().getString(R.string.photo_time_select,
							getSelects().size()));
				}
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_album_detail_activity);
		// When the screen is recreated, the album comes from the bundle instead of the intent.
		// deletes starts empty because it is not saved.
		if (savedInstanceState != null) {
			photos = (ArrayList<PhotoItemBean>) savedInstanceState.getSerializable(PHOTOS);
			album = (PhotoAlbumBean) savedInstanceState.getSerializable(ALBUM);
			deletes = new ArrayList<PhotoItemBean>();
		} else {
			initData();
			album = (PhotoAlbumBean) getIntent().getSerializableExtra(ALBUM_INFO);
		}
		// initViews reads album for the title and photos for the adapter, so both must be set
		// before this call.
		initViews();
		if (album.getId() == 0) {
			setting.setVisibility(View.INVISIBLE);
		}
		// Photos are loaded only on a fresh start or when the restored list is empty; otherwise
		// the restored list is shown as it is.
		if (savedInstanceState == null || savedInstanceState != null && photos.isEmpty()) {
			status.setVisibility(View.VISIBLE);
			getPhotosDatabase();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoAlbumDetailActivity.class.getSimpleName()); // 友盟页面统计
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoAlbumDetailActivity.class.getSimpleName()); // 友盟结束统计
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(PHOTOS, photos);
		outState.putSerializable(ALBUM, album);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode, so every child activity shares these
		// codes. MODIFY_RETURN means album settings were saved, PHOTO_SHARE_RETURN leaves selection
		// mode, PHOTO_ALBUM_PHOTO_RETURN means the checked photos were moved, DELETE_RETURN passes
		// the result up and closes, and PHOTO_FINAL_RETURN means photos were deleted in the
		// full-screen viewer.
		switch (resultCode) {
			case PhotoAlbumSetNewActivity.MODIFY_RETURN:
				PhotoAlbumBean savedAlbum = (PhotoAlbumBean) data
						.getSerializableExtra("ACTIVITY_FROM_SET");
				title.setText(savedAlbum.getFolder_name());
				PersistenceData.addPhotoAlbum(savedAlbum);
				LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);
				break;
			case PhotoShareActivity.PHOTO_SHARE_RETURN:
				backNormalMode(false);
				break;
			case PhotoAlbumSelectActivity.PHOTO_ALBUM_PHOTO_RETURN:
				// Moved photos are still synced photos: they leave a folder's list only, and are
				// deleted nowhere.
				if (album.getId() != 0) {
					// Only the checked photos are removed here. backNormalMode below then clears
					// any checks that are left.
					photos.removeAll(getSelects());
				}
				backNormalMode(false);
				// If moving emptied the folder, the first page is fetched again so the grid is not
				// left blank.
				if (photos.size() == 0) {
					if (album.getId() != 0) {
						getFolderPhotos(String.valueOf(album.getId()), PHOTOS_INIT, PHOTOS_STEP);
					} else {
						getSyncPhotosTimeline(null, PHOTOS_STEP);
					}
				}
				break;
			case PhotoAlbumSetNewActivity.DELETE_RETURN:
				// The album deleted in settings is passed straight up and this screen closes,
				// since its album no longer exists.
				PhotoAlbumBean item = (PhotoAlbumBean) data.getSerializableExtra(
						"ACTIVITY_FROM_SET");
				Intent intent = new Intent();
				intent.putExtra("ACTIVITY_FROM_SET", item);
				setResult(PhotoAlbumSetNewActivity.DELETE_RETURN, intent);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				break;
			case PhotoFinalShowActivity.PHOTO_FINAL_RETURN:
				ArrayList<PhotoItemBean> deletes = (ArrayList<PhotoItemBean>) data
						.getSerializableExtra("PHOTO_ALBUM_SELECTS_RESULT");
				// Photos deleted in the viewer are removed from the grid, recorded for the result
				// and removed from the local store.
				photos.removeAll(deletes);
				this.deletes.addAll(deletes);
				PersistenceData.deletePhotoList(deletes);
				adapter.notifyDataSetChanged();
				break;
		}
	}
	
	private void initData() {
		photos = new ArrayList<PhotoItemBean>();
		deletes = new ArrayList<PhotoItemBean>();
	}
	
	private void initViews() {
		back = (ImageView) findViewById(R.id.btn_photo_album_detail_cancel);
		back.setOnClickListener(clickListener);
		setting = (ImageView) findViewById(R.id.btn_photo_album_detail_setting);
		setting.setOnClickListener(clickListener);
		more = (ImageView) findViewById(R.id.btn_photo_album_detail_more);
		more.setOnClickListener(clickListener);
		title = (TextView) findViewById(R.id.tv_photo_album_detail_title);
		title.setText(album.getFolder_name());
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photo_album_detail_gridview);
		pullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
		pullToRefreshGridView.setOnRefreshListener(onRefreshListener2);
		gridView = pullToRefreshGridView.getRefreshableView();
		gridView.setVerticalSpacing(DisplayUtils.getSuitableSpacing(this));
		gridView.setHorizontalSpacing(DisplayUtils.getSuitableSpacing(this));
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		toolbar = (LinearLayout) findViewById(R.id.photo_album_detail_toolbar);
		share = (Button) findViewById(R.id.photo_album_detail_share);
		share.setOnClickListener(clickListener);
		move = (Button) findViewById(R.id.photo_album_detail_move);
		move.setOnClickListener(clickListener);
		download = (Button) findViewById(R.id.photo_album_detail_download);
		download.setOnClickListener(clickListener);
		delete = (Button) findViewById(R.id.photo_album_detail_delete);
		delete.setOnClickListener(clickListener);
		status = (ProgressBar) findViewById(R.id.photo_album_detail_status);
		// The adapter is built over the same photos list that the loaders and selection code
		// change.
		adapter = new PhotoAlbumDetailAdapter(this, photos, R.layout.photo_time_item);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Hides the spinner and registers the empty-state view with the pull-to-refresh grid. It is
	 * called after an empty response or a failure.
	 */
	private boolean showEmptyView() {
		hideProgressView();
		pullToRefreshGridView.setEmptyView(findViewById(R.id.photo_album_detail_empty));
		return true;
	}
	
	private boolean hideProgressView() {
		status.setVisibility(View.GONE);
		return true;
	}
	
	/**
	 * Builds a new list of the photos whose check flag is set, in grid order. An empty list means
	 * nothing is selected.
	 */
	private ArrayList<PhotoItemBean> getSelects() {
		ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
		for (PhotoItemBean item : photos) {
			if (item.isCheck()) {
				selects.add(item);
			}
		}
		return selects;
	}
	
	/**
	 * With hasDelete, checked photos move to deletes and are removed from the list and the local
	 * store. Without it, only the checks are cleared. Either way the adapter returns to MODE_NORMAL.
	 */
	private void backNormalMode(boolean hasDelete) {
		// The album name replaces the selection count in the title.
		title.setText(album.getFolder_name());
		if (album.getId() != 0) {
			setting.setVisibility(View.VISIBLE);
		}
		more.setVisibility(View.GONE);
		toolbar.setVisibility(View.GONE);
		if (hasDelete) {
			// The iterator's remove is used so that checked items can be dropped while the loop is
			// still running.
			Iterator<PhotoItemBean> iterator = photos.iterator();
			while (iterator.hasNext()) {
				PhotoItemBean item = iterator.next();
				if (item.isCheck()) {
					deletes.add(item);
					PersistenceData.deletePhotoItem(item);
					iterator.remove();
				}
			}
		} else {
			for (int i = 0; i < photos.size(); i++) {
				photos.get(i).setCheck(false);
			}
		}
		adapter.setMode(PhotoAlbumDetailAdapter.MODE_NORMAL);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Flag 0 is a failed request, 1 an empty page and 2 a page that was added. Each case ends
	 * whichever refresh is running and clears its flag so the next pull starts clean.
	 */
	private void hideRefreshView(int flag) {
		switch (flag) {
		// request failed
			case 0:
				if (isPullToRefresh) {
					isPullToRefresh = false;
					pullToRefreshGridView.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
				if (isLoadToRefresh) {
					isLoadToRefresh = false;
					pullToRefreshGridView.onRefreshComplete();
				}
				break;
			// no.more
			case 1:
				if (isPullToRefresh) {
					isPullToRefresh = false;
					pullToRefreshGridView.onRefreshComplete();
					adapter.notifyDataSetChanged();
				}
				if (isLoadToRefresh) {
					isLoadToRefresh = false;
					pullToRefreshGridView.onRefreshComplete();
					// An empty page during pull-up means the end was reached, so the user is told
					// there are no more photos.
					Toast.makeText(this, R.string.photo_time_notice_no_photo, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// ok
			case 2:
				if (isPullToRefresh) {
					isPullToRefresh = false;
					pullToRefreshGridView.onRefreshComplete();
				}
				if (isLoadToRefresh) {
					isLoadToRefresh = false;
					pullToRefreshGridView.onRefreshComplete();
					// After load-more, the grid scrolls to the first new photo. For example,
					// oldPosition 90 scrolls to 91.
					gridView.smoothScrollToPosition(oldPosition + 1);
				}
				break;
		}
	}
	
	private void getFolderPhotos(String id, int start, int step) {
		// The request gets a start and start plus step. For example, start 90 and step 90 send
		// "90" and "180".
		int count = start + step;
		Sonmi.getFolderPhotos(id, String.valueOf(start), String.valueOf(count),
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						ArrayList<PhotoItemBean> datas = JsonAnalyzer.parsePhotos(content);
						if (datas.isEmpty()) {
							hideRefreshView(1);
							showEmptyView();
						} else {
							hideProgressView();
							oldPosition = photos.size();
							if (isPullToRefresh) {
								// A pull-down drops the old list only once a non-empty page has
								// arrived, so a failed or empty refresh keeps what was shown.
								photos.clear();
							}
							photos.addAll(datas);
							// The page is stored under this folder's id, which lets
							// getPhotosDatabase read it back next time.
							PersistenceData.updatePhotoAlbumKey(datas,
									Long.parseLong(id));
							adapter.notifyDataSetChanged();
							hideRefreshView(2);
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideRefreshView(0);
						showEmptyView();
					}
				});
	}
	
	/**
	 * Same handling as getFolderPhotos, except that paging uses a time bound and photos are stored
	 * under key 0. A null bound asks for the newest page.
	 */
	private void getSyncPhotosTimeline(String max_originated_at, int step) {
		Sonmi.getSyncPhotosTimeline(max_originated_at, String.valueOf(step),
				new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						ArrayList<PhotoItemBean> datas = JsonAnalyzer.parsePhotos(content);
						if (datas.isEmpty()) {
							hideRefreshView(1);
							showEmptyView();
						} else {
							hideProgressView();
							oldPosition = photos.size();
							if (isPullToRefresh) {
								photos.clear();
							}
							photos.addAll(datas);
							PersistenceData.updatePhotoAlbumKey(datas, 0L);
							adapter.notifyDataSetChanged();
							hideRefreshView(2);
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideRefreshView(0);
						showEmptyView();
					}
				});
	}
	
	/**
	 * Cached photos are shown without asking the server. The server is asked only when the store
	 * returns null for this album id, and after that only by a pull.
	 */
	private void getPhotosDatabase() {
		ArrayList<PhotoItemBean> temp = PersistenceData.readAlbumPhotos(album.getId());
		if (temp == null) {
			if (album.getId() != 0) {
				getFolderPhotos(String.valueOf(album.getId()), PHOTOS_INIT, PHOTOS_STEP);
			} else {
				getSyncPhotosTimeline(null, PHOTOS_STEP);
			}
		} else {
			photos.addAll(temp);
			hideProgressView();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends one request that deletes all the ids. Local removal waits for success and relies on
	 * the photos still being checked then.
	 */
	private void deletePhotos(String photo_ids) {
		Sonmi.destroyPhotosAll(photo_ids, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Toast.makeText(PhotoAlbumDetailActivity.this, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				// backNormalMode(true) removes the checked photos from the list and the store and
				// records them in deletes.
				backNormalMode(true);
				if (photos.size() == 0) {
					if (album.getId() != 0) {
						getFolderPhotos(String.valueOf(album.getId()), PHOTOS_INIT, PHOTOS_STEP);
					} else {
						getSyncPhotosTimeline(null, PHOTOS_STEP);
					}
				}
				// Marks the album data as changed after a delete.
				LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	private void showPopup(View parent) {
		int xPos;
		// The popup is built once and reused, so its listeners are attached only the first time.
		if (popup == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.photo_album_popwindow, null);
			popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			allSelect = (TextView) view.findViewById(R.id.photo_album_pop_all_select);
			allSelect.setOnClickListener(clickListener);
			cancelSelect = (TextView) view.findViewById(R.id.photo_album_pop_cancel_select);
			cancelSelect.setOnClickListener(clickListener);
			view.findViewById(R.id.photo_album_pop_arrow).setOnClickListener(clickListener);
		}
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		popup.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// xPos is half the display width minus half the popup's width.
		xPos = (windowManager.getDefaultDisplay().getWidth() / 2 - popup.getWidth() / 2);
		// The negative y offset of the anchor's height lifts the popup over the anchor instead of
		// below it.
		popup.showAsDropDown(parent, xPos, -parent.getHeight());
	}
	
	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.select_dialog_message);
		builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the limit dialog also closes the popup if it is open.
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
				dialog.dismiss();
			}
		});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	private void showDeleteDialog(long album_id, final ArrayList<PhotoItemBean> deleteSelects) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.delete_dialog_message);
		builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Builds a comma-separated id list with no trailing comma. For example, ids 5, 8
				// and 13 give "5,8,13"; one id gives just that id.
				StringBuffer ids = new StringBuffer();
				int lastIndex = deleteSelects.size() - 1;
				for (int i = 0; i < lastIndex; i++) {
					ids.append(deleteSelects.get(i).getId()).append(',');
				}
				ids.append(deleteSelects.get(lastIndex).getId());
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
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back button in normal mode. Unlike that
		// button, it leaves the screen even during selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra(ALBUM_DETAIL_DELETE, deletes);
			setResult(PhotoAlbumSetNewActivity.DELETE_RETURN, intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
