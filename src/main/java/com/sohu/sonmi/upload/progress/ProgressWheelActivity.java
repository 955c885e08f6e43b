/*
 * Shows a startup screen that counts the photos in the default album list and their total byte
 * size on a worker thread. It then spins a ProgressWheel to an end angle derived from that count.
 * As the wheel advances, the ProgressWheelEvent callbacks scale the shown count and size in step
 * with it. When the wheel finishes, a tip is chosen, the option panel slides into view and its two
 * buttons appear. Tapping either button stores the upload type, opens the matching next screen and
 * finishes this one.
 */
package com.sohu.sonmi.upload.progress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.upload.auto.BackupMoreAlbumActivity;
import com.sohu.sonmi.upload.manual.SelectUploadAlbumActivity;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.db.MediaStoreHelper;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.sohu.sonmi.utils.DisplayUtils;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ProgressWheelActivity extends Activity implements ProgressWheel.ProgressWheelEvent, View.OnClickListener {

	/**
	 * Photo byte total and count of the scanned albums. The worker thread fills them in once,
	 * before the wheel listener is registered, and the wheel callbacks read them afterwards.
	 */
	private float totalSize = 0;
	private int totalLen = 0;
	/**
	 * Angle the wheel stops at, derived from totalLen in doBackGroundTask. It is also the divisor
	 * that turns wheel progress back into a fraction of the totals.
	 */
	private int endProgress = 0;
	
	private TextView countView = null;
	private TextView tipsView = null;
	private View scrollMaskView = null;
	private TextView capacityView = null;
	private View tableLayout = null;
	private View autoBackupView = null;
	private View manualBackupView = null;
	private ProgressWheel progressWheel = null;
	//屏幕处理
	double hightWidthRatio;
	/**
	 * Sizes in dp, applied by initView only when the screen's height/width ratio lies between 1.5
	 * and 1.6 inclusive.
	 */
	int progress_wheel_size = 180;
	int progress_wheel_margin_top = 20;
	int progress_wheel_tips_margin_top = 20;
	int progress_table_height = 80;
	int progress_table_autobackup_height = 45;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_wheel);
		//屏幕适配处理
		DisplayMetrics dm  = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Example: 1280x800 pixels gives 1.6 and gets the adjusted sizes; 1920x1080 gives about
		// 1.78 and keeps the layout's own sizes.
		hightWidthRatio = (double) dm.heightPixels / (double) dm.widthPixels;
		// Must run before initEvent and doBackGroundTask, which use the views it looks up; it also
		// needs hightWidthRatio from the line above.
		initView();
		initEvent();
		
		doBackGroundTask();
		// The tip stays until onProgressOver replaces it.
		tipsView.setText(getString(R.string.detecting_album_data));
	}
	
	private void initView(){
		countView = (TextView) findViewById(R.id.progress_wheel_count_view);
		tipsView = (TextView) findViewById(R.id.progress_wheel_tips);
		scrollMaskView = findViewById(R.id.progress_wheel_scroll_mask);
		capacityView = (TextView) findViewById(R.id.progress_wheel_capacity_view);
		tableLayout = findViewById(R.id.progress_wheel_table_layout);
		autoBackupView = findViewById(R.id.progress_wheel_auto_backup);
		manualBackupView = findViewById(R.id.progress_wheel_manaul_backup);
		progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		
		//屏幕高宽比在1.5到1.6之间时调整布局尺寸
		if ((hightWidthRatio >= 1.5) && (hightWidthRatio <= 1.6)) {
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)progressWheel.getLayoutParams();
			// dip2px converts the dp sizes to pixels for this screen's density.
			layout.width = DisplayUtils.dip2px(this, progress_wheel_size);
			layout.height = DisplayUtils.dip2px(this, progress_wheel_size);
			layout.topMargin = DisplayUtils.dip2px(this, progress_wheel_margin_top);
			progressWheel.setLayoutParams(layout);
			RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams)tipsView.getLayoutParams();
			layout1.topMargin = DisplayUtils.dip2px(this, progress_wheel_tips_margin_top);
			tipsView.setLayoutParams(layout1);
			RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams)tableLayout.getLayoutParams();
			layout2.height = DisplayUtils.dip2px(this, progress_table_height);
			tableLayout.setLayoutParams(layout2);
			RelativeLayout.LayoutParams layout3 = (RelativeLayout.LayoutParams)autoBackupView.getLayoutParams();
			layout3.height = DisplayUtils.dip2px(this, progress_table_autobackup_height);
			autoBackupView.setLayoutParams(layout3);
		}
	}
	private void initEvent(){
		autoBackupView.setOnClickListener(this);
		manualBackupView.setOnClickListener(this);
	}
	/**
	 * The media store is read on a new thread; the view calls then go back to the UI thread.
	 */
	private void doBackGroundTask(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				caculateLocalPhotoSpaceUsage(ProgressWheelActivity.this);
				
				// Piecewise-linear map from photo count to end angle, with each band flatter than
				// the one before, in integer math. 50 photos gives 135 + 60*20/50 = 159, and 400
				// gives 320 + 30*80/400 = 326. The last band stays below 350 for any count, and
				// zero photos gives 0.
				if (totalLen < 30) {
					endProgress = totalLen * 135 / 30;
				} else if (totalLen < 80) {
					endProgress = 135 + 60 * (totalLen - 30) / 50;
				} else if (totalLen < 200) {
					endProgress = 195 + 75 * (totalLen - 80) / 120;
				} else if (totalLen < 320) {
					endProgress = 270 + 50 * (totalLen - 200) / 120;
				} else {
					endProgress = 320 + 30 * (totalLen - 320) / totalLen;
				}
				
				// View and wheel calls have to run on the UI thread. The listener is registered
				// only here, after the totals are final.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						countView.setText("0");

						progressWheel.setEndProgress(endProgress);
						progressWheel.setStickSpeed(5);
						progressWheel.setHighSpeedPercent(.5f);
						progressWheel.setSpinSpeed(0);
						progressWheel.setSpinVelocity(.08f);
						progressWheel.spin();
						progressWheel.registerProgressWheelEventListener(ProgressWheelActivity.this);
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onProgressing(float progress) {
		// Scales the count and size by progress/endProgress, the size in double math so that totals
		// past 2 GB are not capped. With no photos this is 0/0, which is NaN, and Math.round(NaN)
		// shows 0.
		countView.setText(String.valueOf(Math.round(totalLen * progress / endProgress)));
		capacityView.setText(Html.fromHtml(Utils.formatSize(Math.round((double) totalSize * progress / endProgress))));
	}
	/**
	 * 计算图片空间占用
	 * @param context
	 */
	private void caculateLocalPhotoSpaceUsage(Context context) {
		getSpaceUsageByAlbumId(context, LocalSPUtils.getDefaultWhiteIdList(context));
	}
	
	private void getSpaceUsageByAlbumId(Context context, ArrayList<String> bucket_ids) {
		ArrayList<Photo> mediaPhotos = MediaStoreHelper.getPhotosByBucketIds(context, bucket_ids);
		// Adds to the existing totals instead of resetting them, so each call accumulates.
		for(Photo photo : mediaPhotos){
			totalSize += photo.getSize();
		}
		totalLen += mediaPhotos.size();
	}

	@Override
	public void onProgressOver() {
		// Uses the same 30-photo boundary as the first band in doBackGroundTask to pick which tip
		// to show.
		if (totalLen < 30) {
			tipsView.setText(getString(R.string.not_start_auto_backup));
		} else {
			tipsView.setText(getString(R.string.not_start_auto_backup_risk));
		}
		// Moves the panel down by the gap between its top and the mask's bottom, so its top ends
		// level with the mask's bottom edge.
		ObjectAnimator animator = ObjectAnimator.ofFloat(tableLayout, "translationY", scrollMaskView.getBottom() - tableLayout.getTop());
		animator.setDuration(1000);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// The buttons are made visible only once the one-second slide has ended.
				autoBackupView.setVisibility(View.VISIBLE);
				manualBackupView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//自动备份
		case R.id.progress_wheel_auto_backup:
			// Saves automatic mode, starts the upload service and opens BackupMoreAlbumActivity.
			// finish() then drops this screen so it cannot be returned to.
			LocalSPUtils.setUploadType(this, UploadConstants.AUTO_UPLOAD);
			ServiceUtils.startService(this);
			Intent autoBackupIntent = new Intent(this, BackupMoreAlbumActivity.class);
			startActivity(autoBackupIntent);
			finish();
			MobclickAgent.onEvent(this, "welcome_backup_on");
			break;
		//不备份 手动备份
		case R.id.progress_wheel_manaul_backup:
			LocalSPUtils.setUploadType(this, UploadConstants.MANUAL_UPLOAD);
			Intent manualBackupIntent = new Intent(this, SelectUploadAlbumActivity.class);
			// Tags the intent with its source screen under the key activity_from.
			manualBackupIntent.putExtra("activity_from", "progress_activity");
			startActivity(manualBackupIntent);
			finish();
			MobclickAgent.onEvent(this, "welcome_backup_off");
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ProgressWheelActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ProgressWheelActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handledKeyevent = false;
		// Back exits the whole application through LoginUtils instead of just closing this screen,
		// and the key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginUtils.exitApplication(this);
			handledKeyevent = true;
		} else {
			handledKeyevent = super.onKeyUp(keyCode, event);
		}
		return handledKeyevent;
	}

}
