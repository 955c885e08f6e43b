/*
 * Decides when the password lock screen should appear and launches it at most once at a time. When
 * the app is paused, pauseCheck starts a timer. After the configured interval, the timer marks the
 * lock as due if the app's package is no longer the top task. resumeExcute cancels that timer and
 * launches the lock if it is enabled and due. Separately, the singleton's screen-on receiver
 * launches the lock directly when the app is already in front. The shared mKeyGuardShow flag
 * blocks duplicate launches until PwdKeyGuardActivity.finish clears it, and logout resets the
 * cached static state so the next call rereads the settings.
 */
package com.sohu.sonmi.keyguard;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.sohu.sonmi.ActivityHashMap;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SplashActivity;
import com.sohu.sonmi.settings.SettingsUtil;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.StringUtils;
import com.sohu.sonmi.upload.utils.TimerUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 管理锁屏解锁界面的弹出
 */
public class KeyGuardManager {
	/**
	 * Application context, so the singleton holds no reference to an activity.
	 */
	private Context mContext;
	private BroadcastReceiver mWakeLockReceiver;
	// 当前是否已经启动了解锁界面
	private AtomicBoolean mKeyGuardShow = new AtomicBoolean(false);
	public static final String TAG = "com.sohu.sonmi.KeyGuardManager";
	/**
	 * Built lazily by getInstance; building it registers the screen receiver.
	 */
	private static KeyGuardManager mKeyGuardManager;
	//标记是否屏锁在后台是否应该弹出
	private static boolean shouldShowKeyGuard = false;
	//是否可用，默认false
	private static boolean isKeyGuardEnable = false;
	/**
	 * Check still pending from pauseCheck; cancelled by resumeExcute, by
	 * setShouldShowKeyGuard(false) and by the task itself once it runs.
	 */
	private static Timer timer;
	//保存在本地，-1 表示尚未从本地设置读取
	private static int keyGuardInterval = -1;
	
	
	private KeyGuardManager(Context context) {
		mContext = context.getApplicationContext();
		mWakeLockReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					LogUtils.d(TAG, "Sceen is On...");
					// Reads the enabled flag from settings rather than the static cache, and
					// launches only when the device wakes with this app's task in front.
					if(isKeyGuardEnable() && isTopActivity(mContext)) {
						startKeyGuardInMainLooper();
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					LogUtils.d(TAG, "Sceen is Off...");
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Registered once per instance; shutdown removes it.
		mContext.registerReceiver(mWakeLockReceiver, filter);
	}
	
	/**
	 * Only the first call's context is used; later calls ignore their argument.
	 */
	public static KeyGuardManager getInstance(Context context) {
		if(mKeyGuardManager == null) {
			mKeyGuardManager = new KeyGuardManager(context);
		}
		return mKeyGuardManager;
	}
	
	public void shutdown() {
		LogUtils.d(TAG, "Method: shutdown");
		if(mWakeLockReceiver != null) {
			// Nulling the field makes a second shutdown call do nothing instead of unregistering
			// twice.
			mContext.unregisterReceiver(mWakeLockReceiver);
			mWakeLockReceiver = null;
		}
	}
	
	private boolean isKeyGuardEnable() {
		return SettingsUtil.isKeyGuardEnable(mContext);
	}
	
	/**
	 * Checks only the most recent task: true when its top activity belongs to this app's package,
	 * false when the list is empty or any part is missing.
	 */
	public static boolean isTopActivity(Context context) {
		boolean isTop = false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		String pkgName = context.getPackageName();
		List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(30);
		if(taskInfoList.size() > 0) {
			ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);
			if(taskInfo != null && taskInfo.topActivity != null) {
				String topPkgName = taskInfo.topActivity.getPackageName();
				if(StringUtils.isNotEmpty(topPkgName) && 
					StringUtils.isNotEmpty(pkgName) && topPkgName.equals(pkgName)) {
					isTop = true;
				}
			} 
		}
		return isTop;
	}
	
	public void startKeyGuard(Context context) {
		LogUtils.d(TAG, "Method: startKeyGuard");
		// Only the call that flips false to true launches, so a second request while the lock is
		// up does nothing; the flag returns to false only through setKeyGuardShow.
		if(mKeyGuardShow.compareAndSet(false, true)) {
			Intent intent = new Intent(context, PwdKeyGuardActivity.class);
			context.startActivity(intent);
			
		}
	}
	
	private void startKeyGuardInMainLooper() {
		LogUtils.d(TAG, "Method: startKeyGuardInMainLooper");
		// Broadcasts may arrive off the UI thread, so the launch is posted to the main looper. The
		// lock opens from the registered SplashActivity, once, as in startKeyGuard; if none is
		// registered, nothing is shown.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				SplashActivity activity = (SplashActivity)ActivityHashMap.getInstance().get(SplashActivity.class);
				if(activity != null && mKeyGuardShow.compareAndSet(false, true)) {
					LogUtils.d(TAG, "start keyguard...");
					Intent intent = new Intent(activity, PwdKeyGuardActivity.class);
					activity.startActivity(intent);
			        // Must follow startActivity so the slide animation applies to that launch.
			        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});
	}
	
	public boolean getmKeyGuardShow() {
		return mKeyGuardShow.get();
	}

	public void setKeyGuardShow(boolean keyGuardShow) {
		LogUtils.d(TAG, "Method: setKeyGuardShow: " + keyGuardShow);
		mKeyGuardShow.set(keyGuardShow);
	}
	
	
	public static void resumeExcute(Context context) {
		// The value -1 means the settings are not loaded yet; both values load together on the
		// first pause or resume after startup or logout.
		if(keyGuardInterval == -1) {
			keyGuardInterval = SettingsUtil.getKeyGuardInterval(context);
			isKeyGuardEnable = SettingsUtil.isKeyGuardEnable(context);
		}
		// Returning before the interval ends cancels the check, so a short absence never marks the
		// lock.
		TimerUtils.clearTimeout(timer);
		if(isKeyGuardEnable && shouldShowKeyGuard) {
			KeyGuardManager.getInstance(context.getApplicationContext()).startKeyGuard(context);
			// Cleared after launching so the next resume shows nothing unless another background
			// check marks it again.
			shouldShowKeyGuard = false;
		}
	}
	
	public static void pauseCheck(final Context context) {
		if(keyGuardInterval == -1) {
			keyGuardInterval = SettingsUtil.getKeyGuardInterval(context);
			isKeyGuardEnable = SettingsUtil.isKeyGuardEnable(context);
		}
		if(isKeyGuardEnable){
			// After keyGuardInterval ms the task checks whether the app is still in front. For
			// example, with 30000, leaving the app for over 30 s marks the lock, and the next
			// resumeExcute shows it. A check still pending is replaced.
			TimerUtils.clearTimeout(timer);
			timer = TimerUtils.setTimeout(new TimerTask() {
				@Override
				public void run() {
					// pauseCheck runs on every pause, including switches between this app's own
					// activities; the top-task test keeps those from marking the lock.
					if(isTopActivity(context.getApplicationContext()) == false) {
						shouldShowKeyGuard = true;
						LogUtils.d("KeyGuardManager pauseCheck: " + context.toString());
					}
					TimerUtils.clearTimeout(timer);
				}
			}, keyGuardInterval);
		}
	}
	
	/**
	 * Takes effect at the next pauseCheck; a timer already pending keeps its old delay.
	 */
	public static void setKeyGuardInterval(int ms) {
		keyGuardInterval = ms;
	}
	
	public static void setKeyGuardEnable(boolean enable) {
		isKeyGuardEnable = enable;
	}
	
	public static void setShouldShowKeyGuard(boolean should) {
		shouldShowKeyGuard = should;
		// Cancelling the pending check stops it from setting the flag back to true afterwards.
		if(!should) {
			TimerUtils.clearTimeout(timer);
		}
	}
	
	/**
	 * 重置锁屏的静态状态，下次使用时重新从本地设置读取
	 */
	public static void logout() {
		isKeyGuardEnable = false;
		// Going back to -1 makes the next pauseCheck or resumeExcute reread the settings; dropping
		// the singleton makes getInstance build and register a fresh one.
		keyGuardInterval = -1;
		shouldShowKeyGuard = false;
		mKeyGuardManager = null;
	}
}
