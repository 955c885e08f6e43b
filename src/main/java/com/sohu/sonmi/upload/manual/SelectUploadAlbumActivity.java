/*
 * Lists local albums in a grid so the user can pick one to upload from. Tapping a real album opens
 * LocalAblumActivity with its bucket id and name, while an entry without an image_url shows the
 * progress bar and submits a ReadLocalAlbumsThread to read more albums. The back button, the back
 * key and SelectUploadAlbumFinishEvent all close the screen through the overridden finish(), which
 * reopens SonmiActivity when the launch intent carried PROGRESS_ACTIVITY. onResume and onPause
 * pair the Umeng page and session calls with ActivityLifeManager.
 */
package com.sohu.sonmi.upload.manual;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.upload.activity.LocalAlbumsBaseActivity;
import com.sohu.sonmi.upload.adapter.LocalAlbumsWithoutCheckboxAdapter;
import com.sohu.sonmi.upload.event.SelectUploadAlbumFinishEvent;
import com.sohu.sonmi.upload.local.LocalAblumActivity;
import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.thread.ReadLocalAlbumsThread;
import com.sohu.sonmi.utils.RunnerUtils;
import com.umeng.analytics.MobclickAgent;

public class SelectUploadAlbumActivity extends LocalAlbumsBaseActivity {
	public static final String PROGRESS_ACTIVITY = "progress_activity";
	public static final String ACTIVITY_FROM = "activity_from";

	private String from;
	private GridView gridView = null;
	private ImageView backView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_upload_album);

		// The adapter must exist before initView hands it to the grid; swapping these calls would
		// attach a null adapter.
		initAdapter();

		initView();

		initEvent();

		// Set after the views because it is only read in onItemClick, where it is passed to each
		// ReadLocalAlbumsThread.
		readThreadType = ReadLocalAlbumsThread.SELECT_UPLOAD_ALBUM;
	}

	// init
	@Override
	protected void initAdapter() {
		localAlbumsAdapter = new LocalAlbumsWithoutCheckboxAdapter(mContext);
	}

	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.select_upload_album_gridview);
		gridView.setAdapter(localAlbumsAdapter);

		backView = (ImageView) findViewById(R.id.select_upload_album_back);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// Null when the launcher sent no ACTIVITY_FROM extra; finish() checks for that.
		from = getIntent().getStringExtra(ACTIVITY_FROM);
	}

	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(this);

		backView.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LocalAlbum album = (LocalAlbum) parent.getItemAtPosition(position);
		// An entry with no cover image is treated as the load-more item, not as an album.
		if (album.image_url == null) {
			hasLoadMore = true;
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			RunnerUtils.submit(new ReadLocalAlbumsThread(mContext,
					false, readThreadType));
		} else {
			Intent intent = new Intent(this, LocalAblumActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("bucket_id", album.bucket_id);
			bundle.putString("bucket_name", album.bucket_name);
			// The extras are nested under the "bundle" key, so the receiving activity must read
			// them from there.
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_upload_album_back:
			finish(); // the overridePendingTransition(...) method is called in finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SelectUploadAlbumActivity.class
				.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent
				.onPageEnd(SelectUploadAlbumActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	public void onEvent(SelectUploadAlbumFinishEvent event) {
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Only a launch marked PROGRESS_ACTIVITY brings SonmiActivity back on close; a null from
		// skips it.
		if (from != null && from.equals(PROGRESS_ACTIVITY)) {
			Intent intent = new Intent(this, SonmiActivity.class);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	// 监听back事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key so closing goes through the overridden finish() and its slide-out
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
