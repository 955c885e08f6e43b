/*
 * Slide-menu panel that switches SonmiActivity between its sections, shows the user's avatar and
 * nickname, and shows backup progress. Clicks on the radio entries go through switchFragment,
 * which maps the clicked button to a position, asks SonmiActivity to show that section and saves
 * the position; onCreateView restores it, or shows the user guide on first start. Upload progress
 * arrives as UploadEvent over EventBus, registered once the progress views are bound and
 * unregistered in onDestroy. updateProgress and uploadStop share the rotateHandler,
 * rotateAnimation and isRotate state to keep the icon spinning during a backup and to hide the
 * panel one second after it stops.
 */
package com.sohu.sonmi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.upload.event.UploadEvent;
import com.sohu.sonmi.upload.utils.image.AnimateUtils;
import com.sohu.sonmi.upload.utils.service.DialogUtils;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {

	private View view;
	private RadioGroup radioGroup;
	/**
	 * Section titles indexed by menu position, passed to switchContent.
	 */
	private String[] fragStrArr;
	/**
	 * Built by AnimateUtils.hideProgressBar for the progress layout; uploadStop starts it after a
	 * delay and updateProgress cancels it.
	 */
	private AnimatorSet backupRotateAnimSet;
	/**
	 * rotateHandler and rotateAnimation are non-null only while a delayed start of
	 * backupRotateAnimSet is pending, from uploadStop until it is cancelled by updateProgress.
	 */
	private Handler rotateHandler = null;
	private Runnable rotateAnimation = null;
	/**
	 * True while the backup icon spins, so updateProgress starts the spin only once per run.
	 */
	private boolean isRotate = false;

	/**
	 * 数据备份界面旋转图标
	 */
	private ImageView backupRotateView;
	/**
	 * 数据备份界面数据数目
	 */
	private TextView backupCountTextView;
	/**
	 * 数据备份界面进度条
	 */
	private ProgressBar backupProgressBar;
	/**
	 * 数据备份进度条布局
	 */
	private View backupProgressLayout;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Default avatar for loading, empty URI and failure; memory and disc cached, decoded as
	 * RGB_565.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_default_avatar)
			.showImageForEmptyUri(R.drawable.ic_default_avatar)
			.showImageOnFail(R.drawable.ic_default_avatar).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_menu, null);
		radioGroup = (RadioGroup) view.findViewById(R.id.menu_rg);
		// Each child gets a click listener, so clicking the entry that is already checked still
		// switches content.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setOnClickListener(this);
		}
		fragStrArr = getResources().getStringArray(R.array.catagory_names);

		// Restores the saved position 0 to 2; any other value checks nothing. Then
		// getCheckedRadioButtonId is -1, findViewById gives null, indexOfChild gives -1, and -1 /
		// 2 truncates to 0, so the first section opens.
		switch (LoginUtils.getSldingMenuPosition(getActivity())) {
		case 0:
			radioGroup.check(R.id.album_rb);
			break;
		case 1:
			radioGroup.check(R.id.notification_rb);
			break;
		case 2:
			radioGroup.check(R.id.settings_rb);
			break;
		default:
			break;
		}

		// 首次启动时直接显示用户引导
		if (LoginUtils.getFirstStartFlag(getActivity())) {
			// On first start the guide is shown instead of a section, and the flag is cleared so
			// later starts switch normally.
			userGuideContent(0);
			LoginUtils.saveFirstStartFlag(getActivity(), false);
		} else {
			switchFragment(radioGroup.getCheckedRadioButtonId());
		}
		
		// Must run before any UploadEvent arrives, because onEvent writes to the views bound here.
		initBackupProgressView();

		return view;
	}
	
	private void initBackupProgressView() {
		backupProgressLayout = view.findViewById(R.id.backup_progress_layout);
		backupRotateView = (ImageView) view
				.findViewById(R.id.backup_rotate_view);
		backupCountTextView = (TextView) view
				.findViewById(R.id.backup_count_text);
		backupProgressBar = (ProgressBar) view
				.findViewById(R.id.backup_progress_bar);
		backupRotateAnimSet = AnimateUtils.hideProgressBar(backupProgressLayout);
		// Paired with unregister in onDestroy; registering elsewhere too would deliver each event
		// more than once or fail.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * 备份状态更新事件响应方法
	 * 
	 * @param event
	 *            消息
	 */
	public void onEvent(UploadEvent event) {
		// Count changes and START refresh the bar, START also toasts; OVER fills the bar and STOP
		// only changes the text, both then schedule the hide; the non-WiFi event only opens a
		// dialog.
		switch (event.type) {
		case UploadEvent.UPLOAD_SUCCESS:
		case UploadEvent.UPLOAD_DELETE:
		case UploadEvent.UPLOAD_ADD:
		case UploadEvent.UPLOAD_FAIL:
			updateProgress(event.unUploadCount, event.uploadedCount);
			break;
			
		case UploadEvent.UPLOAD_START:
			updateProgress(event.unUploadCount, event.uploadedCount);
			Toast.makeText(getActivity(), getString(R.string.backup_start_toast_text), Toast.LENGTH_SHORT).show();
			break;
			
		case UploadEvent.UPLOAD_OVER:
			backupCountTextView.setText(getString(R.string.backup_over_text));
			uploadOver();
			Toast.makeText(getActivity(), getString(R.string.backup_over_toast_text), Toast.LENGTH_SHORT).show();
			break;

		case UploadEvent.UPLOAD_STOP:
			backupCountTextView.setText(getString(R.string.backup_stop_text));
			uploadStop();
			break;

		case UploadEvent.UPLOAD_AUTO_NON_WIFI_DIALOG:
			DialogUtils.showAutoBackupNetworkChangeDialog(getActivity());
			break;
		default:
			break;
		}

	}

	/**
	 * 更新备份进度
	 * 
	 * @param unUploadCount
	 *            未备份数目
	 * @param uploadedCount
	 *            已备份数目
	 */
	private void updateProgress(int unUploadCount, int uploadedCount) {
		// 取消待执行的隐藏动画
		if (rotateHandler != null && rotateAnimation != null) {
			rotateHandler.removeCallbacks(rotateAnimation);
			rotateHandler = null;
			rotateAnimation = null;
		} else {
			backupRotateAnimSet.cancel();
		}
		backupProgressLayout.setVisibility(View.VISIBLE);
		if (!isRotate) {
			Animation rotateAnim = AnimationUtils.loadAnimation(
					getActivity(), R.anim.backup_rotate);
			rotateAnim.setRepeatCount(Animation.INFINITE);
			backupRotateView.startAnimation(rotateAnim);
			isRotate = true;
		}

		// Maximum is the total; e.g. 3 left and 7 done gives max 10, progress 7, and the text
		// shows 3.
		backupProgressBar.setMax(unUploadCount + uploadedCount);
		backupProgressBar.setProgress(uploadedCount);
		backupCountTextView.setText(String.format(
				getString(R.string.backup_count_text), unUploadCount));
	}

	/**
	 * 停止备份
	 */
	private void uploadStop() {
		// Clears the spin and resets isRotate so the next update starts it again.
		backupRotateView.setAnimation(null);
		isRotate = false;
		rotateHandler = new Handler();
		rotateAnimation = new Runnable() {
			@Override
			public void run() {
				backupRotateAnimSet.start();
			}
		};
		// The hide starts 1000 ms later; any progress update within that second cancels it and
		// keeps the panel shown.
		rotateHandler.postDelayed(rotateAnimation, 1000);
	}

	/**
	 * 备份完成
	 */
	private void uploadOver() {
		// Forces a full bar, since max 1 and progress 1 is 100%, whatever the last counts were.
		backupProgressBar.setMax(1);
		backupProgressBar.setProgress(1);
		uploadStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.printLog("onresume");
		// User data is reloaded from local storage on every resume, so a changed nickname or
		// avatar shows when the menu returns.
		final CurrentUser user = new CurrentUser();
		LoginUtils.getLocalUserInfo(getActivity(), user);

		displayUserInfo(user);

		// Page timing starts here and ends in onPause, so the two must stay paired.
		MobclickAgent.onPageStart(LeftMenuFragment.class.getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LeftMenuFragment.class.getSimpleName());
	}

	/**
	 * 显示用户信息
	 * 
	 * @param user
	 */
	protected void displayUserInfo(final CurrentUser user) {
		Utils.printLog(user.toString());
		imageLoader.displayImage(user.getAvatar(),
				((ImageView) view.findViewById(R.id.avatar_iv)), options);
		TextView userNick = (TextView) view.findViewById(R.id.user_nick_tv);
		userNick.setText(user.getNick());
		// The listener is replaced on each resume and captures the user loaded then, so the zoom
		// screen gets the current avatar URL.
		view.findViewById(R.id.avatar_iv).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(),
								ZoomActivity.class);
						i.putExtra("AVATAR", user.getAvatar());
						getActivity().startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.scale_from_corner, R.anim.hold);
					}
				});

	}

	/**
	 * Does nothing unless hosted by SonmiActivity. The child index is halved to get the position,
	 * e.g. index 4 gives position 2; the saved position is read back by onCreateView on the next
	 * start.
	 */
	private void switchFragment(int resId) {
		if (getActivity() != null
				&& getActivity() instanceof SonmiActivity) {
			SonmiActivity fca = (SonmiActivity) getActivity();
			int position = radioGroup.indexOfChild(radioGroup
					.findViewById(resId)) / 2;
			fca.switchContent(position, fragStrArr[position]);
			LoginUtils.saveSldingMenuPosition(getActivity(), position);
		}
	}

	private void userGuideContent(int flag) {
		if (getActivity() != null
				&& getActivity() instanceof SonmiActivity) {
			SonmiActivity fca = (SonmiActivity) getActivity();
			fca.showUserGuideContent(flag);
		}
	}

	@Override
	public void onClick(View v) {
		switchFragment(v.getId());
	}

	/**
	 * Lets the host sync the checked entry to a position chosen elsewhere; check() does not call
	 * onClick, so no content switch or save happens here.
	 */
	public void fixCheckState(int position) {
		switch (position) {
		case 0:
			radioGroup.check(R.id.album_rb);
			break;
		case 1:
			radioGroup.check(R.id.notification_rb);
			break;
		case 2:
			radioGroup.check(R.id.settings_rb);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in initBackupProgressView so events stop reaching this destroyed
		// fragment's views.
		EventBus.getDefault().unregister(this);
	}
}
