/*
 * Lists local albums in a grid so the user can tick albums for automatic backup before moving on
 * to SonmiActivity. Tapping the item with a null image_url requests more albums, and tapping any
 * other item flips its checkbox and its isSelect flag. The one-key button stores the selected
 * bucket_ids and starts the upload service. Skipping and the back key only navigate. onDestroy
 * sets the upload type to automatic whenever the screen closes.
 */
package com.sohu.sonmi.upload.auto;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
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
public class BackupMoreAlbumActivity extends LocalAlbumsBaseActivity {

	private GridView gridView = null;
	private TextView oneKeyBackup = null;
	private TextView jumpOver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backup_more_album);

		initAdapter();
		initView();
		initEvent();

		// This is set after the listeners are wired, but clicks are delivered only after onCreate
		// returns, so every load-more request sees this value.
		readThreadType = ReadLocalAlbumsThread.BACKUP_MORE_ALBUM;
	}

	@Override
	protected void initAdapter() {
		localAlbumsAdapter = new LocalAlbumsAdapter(mContext);
	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.backup_more_folder_gridView);
		oneKeyBackup = (TextView) findViewById(R.id.backup_more_folder_one_key_backup);
		jumpOver = (TextView) findViewById(R.id.backup_more_folder_jump_over);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	@Override
	protected void initEvent() {
		// This needs the adapter built by initAdapter, which is why onCreate calls initAdapter
		// before initEvent.
		gridView.setAdapter(localAlbumsAdapter);
		gridView.setOnItemClickListener(this);
		oneKeyBackup.setOnClickListener(this);
		jumpOver.setOnClickListener(this);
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
			// The new state is taken from the checkbox and written back to both the view and the
			// item, because setBackupFolders reads isSelect from the adapter's items and never
			// looks at the checkboxes.
			Boolean isChecked = !(checkBox.isChecked());
			checkBox.setChecked(isChecked);
			item.isSelect = isChecked;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backup_more_folder_one_key_backup:
			setBackupFolders();
			Intent intent = new Intent(mContext, SonmiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;
		case R.id.backup_more_folder_jump_over:
			intent = new Intent(mContext, SonmiActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only real albums with isSelect set contribute, and a set makes repeated bucket_ids count
	 * once. For items A ticked, B unticked and the load-more entry, the stored set is {A's
	 * bucket_id}. With nothing ticked, an empty set is still stored and the service still starts.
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
		LocalSPUtils.setCustomBackupAlbums(mContext, customBackupAlbumIDs);
		ServiceUtils.startService(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(BackupMoreAlbumActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent
				.onPageEnd(BackupMoreAlbumActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// This runs on every exit path, including skip and the back key, so the upload type
		// becomes automatic even when no albums were saved.
		LocalSPUtils.setUploadType(this, UploadConstants.AUTO_UPLOAD);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed: this screen finishes and SonmiActivity starts, here without
		// FLAG_ACTIVITY_NEW_TASK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(this, SonmiActivity.class));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
