/*
 * Lists local albums in a grid so the user can change which albums are backed up automatically.
 * Tapping the item with a null image_url requests more albums with this screen's read type, and
 * tapping any other item flips its checkbox and its isSelect flag. Confirm switches the upload
 * type to automatic, stores the selected bucket_ids, starts the upload service and closes the
 * screen. The back button and the back key close it without saving.
 */
package com.sohu.sonmi.upload.auto;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.upload.activity.LocalAlbumsBaseActivity;
import com.sohu.sonmi.upload.adapter.LocalAlbumsAdapter;
import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.thread.ReadLocalAlbumsThread;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.sohu.sonmi.utils.RunnerUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 批量选择同步相册列表的页面
 * 
 */
public class SelectBackupAlbumActivity extends LocalAlbumsBaseActivity {

	private GridView gridView = null;
	private ImageView backView = null;
	private View confirmView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_backup_album);

		initAdapter();
		initView();
		initEvent();

		// This is set after the listeners are wired, but clicks are delivered only after onCreate
		// returns, so load-more requests see this value.
		readThreadType = ReadLocalAlbumsThread.SELECT_BACKUP_ALBUM;
	}

	@Override
	protected void initAdapter() {
		localAlbumsAdapter = new LocalAlbumsAdapter(mContext);
	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.select_backup_album_gridview);
		// The adapter is attached here, so initAdapter must run before initView, as it does in
		// onCreate.
		gridView.setAdapter(localAlbumsAdapter);
		backView = (ImageView) findViewById(R.id.select_backup_album_back);
		confirmView = findViewById(R.id.select_backup_album_confirm);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(this);
		backView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final LocalAlbum item = (LocalAlbum) parent.getItemAtPosition(position);
		if (item.image_url == null) {// 定义“加载更多”为image_url为null。
			hasLoadMore = true;
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			RunnerUtils.submit(new ReadLocalAlbumsThread(mContext,
					false, readThreadType));
		} else {
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.local_album_checkbox);
			Boolean isChecked = !(checkBox.isChecked());
			checkBox.setChecked(isChecked);
			// setBackupFolders reads isSelect on the item, not the checkbox, when saving.
			item.isSelect = isChecked;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.select_backup_album_back:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			break;
		case R.id.select_backup_album_confirm:
			// Confirm closes the screen inside setBackupFolders, unlike back, which closes without
			// storing anything.
			setBackupFolders();
			break;
		default:
			break;
		}
	}

	/**
	 * Only items with an image_url and isSelect set contribute, and a set makes repeated
	 * bucket_ids count once. With nothing ticked, an empty set is stored and the service still
	 * starts.
	 */
	private void setBackupFolders() {
		ArrayList<LocalAlbum> list = localAlbumsAdapter.getItems();
		Set<String> customBackupAlbumIDs = new HashSet<String>();
		for (LocalAlbum a : list) {
			// a.image_url为null时，为“加载更多”
			if (a.image_url != null && a.isSelect) {
				customBackupAlbumIDs.add(a.bucket_id);
			}
		}
		// The upload type is set before the albums are stored and the service started, and the
		// screen closes only after all three.
		LocalSPUtils.setUploadType(mContext, UploadConstants.AUTO_UPLOAD);
		LocalSPUtils.setCustomBackupAlbums(mContext, customBackupAlbumIDs);
		ServiceUtils.startService(mContext);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent
				.onPageStart(SelectBackupAlbumActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent
				.onPageEnd(SelectBackupAlbumActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen with the same slide animation as the back button,
		// without saving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
