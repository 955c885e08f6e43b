/*
 * Hosts the main screen: a sliding side menu plus three content fragments (photos, notifications,
 * settings) stacked in one frame and switched by hide and show, each tagged with its position
 * constant as a string. onCreate sets both layouts, builds or recovers the fragments, fetches user
 * info and ids from the server, starts an update check, optionally starts the key guard, registers
 * with EventBus and binds the upload service; onDestroy undoes the last two. A user-guide overlay
 * can cover the content, freezing sliding and the back key until an EventBus event removes it.
 * Push message intents are shown in a dialog.
 */
package com.sohu.sonmi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.keyguard.KeyGuardManager;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.notification.NotificationFragment;
import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoFragment;
import com.sohu.sonmi.photouserguide.PhotoUserGuideFragment;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.settings.MyDialogFragment;
import com.sohu.sonmi.settings.SettingsFragment;
import com.sohu.sonmi.settings.SettingsUtil;
import com.sohu.sonmi.update.CheckUpdateListener;
import com.sohu.sonmi.update.UpdateChecker;
import com.sohu.sonmi.upload.utils.rpc.MainRpcUtils;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SonmiActivity extends SlidingBaseActivity implements CheckUpdateListener {
	public static final String ACTION_DISPLAY_FRAGMENT = "ACTION_DISPLAY_FRAGMENT";
	public static final String FRAGMENT_INDEX = "FRAGMENT_INDEX";

	/**
	 * Positions double as fragment tags through String.valueOf, so photos is tagged "0",
	 * notifications "1" and settings "2"; switchContent loops over 0..2 and relies on these three
	 * values being consecutive.
	 */
	public static final int CLOUD_POSIOTON = 0;
	public static final int NOTIFICATION_POSITION = 1;
	public static final int SETTINGS_POSITION = 2;
    /**
     * Tag of the side-menu fragment, kept outside the 0..2 range so switchContent never hides it.
     */
    public static final int SLIDING_MENU_POSITION = 3;

	/** 手势引导层 **/
	PhotoUserGuideFragment photoTimeUserGuideFragment;
	/**
	 * Touch mode saved by showUserGuideContent and restored by hideUserGuideContent; it stays -1
	 * until a guide has been shown.
	 */
	private int touchMode = -1;

	/**
	 * Kept so onCheckFinished can ask whether an update is available and start the download.
	 */
	private UpdateChecker checker;
	/** 侧滑菜单 **/
	private LeftMenuFragment leftMenuFragment;

	public SonmiActivity() {
		super(R.string.app_name);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		// Both layouts are set before init so the containers its fragment transaction targets
		// already exist.
		init(savedInstanceState);

		getIds(this);

		// Only records an analytics event when the Wi-Fi-only setting is on; nothing else changes.
		if (SettingsUtil.isOnlyWifi(this)) {
			MobclickAgent.onEvent(this, "setting_auto_backup_wifi");
		}

		if (SettingsUtil.isKeyGuardEnable(this)) {
			// 锁屏
			KeyGuardManager.setShouldShowKeyGuard(false);
			KeyGuardManager.getInstance(this).startKeyGuard(this);
		}

		// 注册事件监听
		EventBus.getDefault().register(this);
		// Binds the upload service: settings reach it and its progress reaches the side menu.
		MainRpcUtils.getInstance(getApplicationContext()).bind();
		// Handles the launching intent here; later intents arrive through onNewIntent.
		handleIntent(getIntent());
	}

	/**
	 * Fills in missing ids: a null or empty user id triggers a server lookup, a null or empty
	 * device id is requested through LoginUtils, and the push service is started here only when a
	 * device id already exists.
	 */
	private void getIds(Context context) {

		String userId = CurrentUser.getId();
		if (userId == null || userId.length() == 0) {
			getRemoteUserId(context);
		}

		String deviceId = CurrentUser.getDeviceId();
		if (deviceId == null || deviceId.length() == 0) {
			LoginUtils.getDeviceId(context, false);
		}else{
			Utils.printLog("local deivce : "+deviceId);
			LoginUtils.initPushService(getApplicationContext());
		}
	}

	/**
	 * On success the parsed object is not kept; the id is read back through the static
	 * CurrentUser.getId() and saved only if non-empty. Failures go to the base handler and are
	 * otherwise ignored.
	 */
	private void getRemoteUserId(Context context) {
		Sonmi.getCurrentUserInfo(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(content);
				JSON.parseObject(content, CurrentUser.class);
				String userId = CurrentUser.getId();
				if (userId != null && userId.length() > 0) {
					LoginUtils.saveUserId(context, userId);
				}

			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			};
		});
	}

	/**
	 * initFrags must run before getRemoteUserInfo because that request's success callback
	 * dereferences leftMenuFragment. This activity implements CheckUpdateListener, and
	 * onCheckFinished acts on the check's result.
	 */
	private void init(Bundle savedInstanceState) {
		initFrags(savedInstanceState);
		getRemoteUserInfo();
		LoginUtils.saveInitialTime(this);

		/** 自动检查版本更新 **/
		checker = new UpdateChecker(this, true);
		checker.checkForUpdateByVersionCode();
	}

	/**
	 * Fetches the user profile, stores it locally and shows it in the side menu; leftMenuFragment
	 * must be non-null by the time the response arrives.
	 */
	private void getRemoteUserInfo() {

		LoginUtils.getRemoteUserInfo(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(content);
				CurrentUser user = JSON.parseObject(content, CurrentUser.class);
				LoginUtils.saveLocalUserInfo(SonmiActivity.this, user);
                leftMenuFragment.displayUserInfo(user);
			}

			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			};
		});

	}

	/**
	 * On a fresh start, builds the menu and all three content fragments in one transaction, with
	 * PhotoFragment added last so it sits on top in content_frame. On restore the fragment manager
	 * has already re-created them, so only the menu reference is looked up by tag "3".
	 */
	private void initFrags(Bundle savedInstanceState) {
		if (savedInstanceState == null) {

			leftMenuFragment = new LeftMenuFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			ft.replace(R.id.menu_frame, leftMenuFragment, String.valueOf(SLIDING_MENU_POSITION))
					.add(R.id.content_frame, new NotificationFragment(),
							String.valueOf(NOTIFICATION_POSITION))
					.add(R.id.content_frame, new SettingsFragment(),
							String.valueOf(SETTINGS_POSITION))
                    .add(R.id.content_frame, new PhotoFragment(),
                            String.valueOf(CLOUD_POSIOTON));

			// Allowing state loss avoids the exception a plain commit throws after state has been
			// saved, at the cost of this transaction not being kept in that saved state.
			ft.commitAllowingStateLoss();

		} else {
			leftMenuFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(SLIDING_MENU_POSITION));
		}
	}

	/**
	 * View-taking form of toggle, so a view click can open or close the menu.
	 */
	public void toggle(View view) {
		toggle();
	}

	/**
	 * Adds the guide over the content, passing where through its arguments, and disables sliding
	 * while it shows; the current touch mode is saved first so hideUserGuideContent can restore
	 * it.
	 */
	public void showUserGuideContent(int where) {

		photoTimeUserGuideFragment = new PhotoUserGuideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PhotoUserGuideFragment.WHERE_USER_GUIDE, where);
		photoTimeUserGuideFragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.content_frame, photoTimeUserGuideFragment);

		ft.commitAllowingStateLoss();

		/** 引导用户时禁止滑动 **/
		touchMode = getSlidingMenu().getTouchModeAbove();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Removes the guide and restores the saved touch mode; clearing photoTimeUserGuideFragment
	 * re-enables the back key in onKeyDown. Expects showUserGuideContent to have run first.
	 */
	public void hideUserGuideContent() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(photoTimeUserGuideFragment);
		photoTimeUserGuideFragment = null;
		ft.commitAllowingStateLoss();
		getSlidingMenu().setTouchModeAbove(touchMode);
	}

	/**
	 * Shows the fragment at position and hides the other two in one transaction. For example,
	 * position 1 hides tags "0" and "2", then either shows tag "1" and asks it to refresh, or
	 * creates a NotificationFragment and adds it under that tag. title goes to the notification or
	 * settings fragment, and the menu is closed.
	 */
	public void switchContent(int position, String title) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment fragment = null;
		for (int i = 0; i <= 2; i++) {
			if (i != position) {

				Fragment fra = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
				ft.hide(fra);

			} else {
				fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(position));
				// A missing fragment is created fresh; an existing one is shown and refreshed, so
				// refreshContent runs only for fragments already present.
				if (fragment == null) {
					switch (position) {
					case CLOUD_POSIOTON:
						fragment = new PhotoFragment();
						break;
					case NOTIFICATION_POSITION:
						fragment = new NotificationFragment();
						break;
					case SETTINGS_POSITION:
						fragment = new SettingsFragment();
						break;
					}
					ft.add(R.id.content_frame, fragment, String.valueOf(position));
				} else {
					ft.show(fragment);
					if (fragment instanceof SonmiFragment) {
						((SonmiFragment) fragment).refreshContent(SonmiActivity.this);
					}
				}
			}
		}
		ft.commitAllowingStateLoss();
		// Looked up again by tag after the commit so the title setters below act on whichever
		// instance the manager holds.
		fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(position));

		// 通知显示内容
		switch (position) {
			case NOTIFICATION_POSITION:
				NotificationFragment notificationFragment = (NotificationFragment) fragment;
				notificationFragment.setTitle(title);
				break;

			case SETTINGS_POSITION:
				SettingsFragment settingsFragment = (SettingsFragment) fragment;
				settingsFragment.setTitle(title);
				break;

			default:
		}
		// Closes the side menu to reveal the chosen content.
		getSlidingMenu().showContent();

		// 触摸模式：2 禁止滑动，1 全屏滑动
		switch (position) {
			// On the photo screen sliding is disabled when the stored LoginUtils flag is set; the
			// other two screens allow full-screen sliding.
			case CLOUD_POSIOTON:
				if (LoginUtils.getSldingMenuClose(getApplicationContext())) {
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				}else{
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}
				break;
			case NOTIFICATION_POSITION:
			case SETTINGS_POSITION:
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			default:
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销事件监听
		EventBus.getDefault().unregister(this);
		// Undoes the bind made in onCreate, paired with the EventBus unregister above.
		MainRpcUtils.getInstance(getApplicationContext()).unBind();

	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with PushManager.activityStoped in onStop.
		PushManager.activityStarted(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs the stored push ids on every resume; keys never saved appear as empty strings.
		showChannelIds();

		// 友盟API
		MobclickAgent.onPageStart(SonmiActivity.class.getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);

		ActivityLifeManager.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		// 友盟API
		MobclickAgent.onPageEnd(SonmiActivity.class.getSimpleName()); // 在 onPause 之前调用
		MobclickAgent.onPause(this);

		ActivityLifeManager.onPause(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		// setIntent makes later getIntent calls return this newest intent rather than the
		// launching one.
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		PushManager.activityStoped(this);

	}

	/**
	 * Called by EventBus on the main thread for each posted AppEventAction; only the
	 * guide-finished event is acted on.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(AppEventAction event) {
		if (event != null && event.getEventName() != null &&
		// 完成引导，隐藏
		event.getEventName()
				.equals(AppEventAction.PHOTO_UESR_GUIDE_OVER)) {
			hideUserGuideContent();

		}

	}

	/**
	 * For the push message action, the message extra is shown in a cancellable dialog that also
	 * closes on an outside touch; any other action is only logged.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
			String message = intent
					.getStringExtra("message");
			String showMsg = "Receive message from server:\n\t";
			Utils.printLog(showMsg + message);

			// 用AlertDialog显示
			try {
				// toString(4) indents nested JSON by four spaces; a parse failure leaves message
				// as received.
				message = new JSONObject(message).toString(4);
			} catch (JSONException e) {
				Utils.printLog("Parse message json exception.");
			}
			showMsg += message;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(showMsg);
			builder.setCancelable(true);

			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else {
			Utils.printLog("Activity normally start!");
		}
	}

	private void showChannelIds() {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String APPID = pref.getString("appid", "");
		String CHANNELID = pref.getString("channel_id", "");
		String USERID = pref.getString("user_id", "");
		String showMessage = "\tApp ID: " + APPID + "\n\tChannel ID: "
				+ CHANNELID + "\n\tUser ID: " + USERID + "\n\t";
		Utils.printLog(showMessage);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true so back and menu presses are consumed here; only other keys reach the
		// superclass.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While the guide is shown, back is swallowed: nothing happens and true is returned.
			if (photoTimeUserGuideFragment != null) {
				// 如果是在引导层，返回键监听无效
			} else {

				if (getSlidingMenu().isMenuShowing()) {
					/** 隐藏侧滑菜单 **/
					getSlidingMenu().toggle();
				} else {

					// With the menu closed, back opens a dialog with the app_quit message rather
					// than leaving the activity here.
					DialogFragment newFragment = MyDialogFragment
							.newInstance(R.string.app_quit);
					newFragment.show(getSupportFragmentManager(), "dialog");

				}

			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the menu when it is closed and otherwise toggles it shut.
			if (!getSlidingMenu().isMenuShowing())
				getSlidingMenu().showMenu();
			else
				getSlidingMenu().toggle();

		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void onCheckFinished(String apkUrl) {
		// Downloads only when a checker exists and reports an update; otherwise apkUrl is just
		// ignored.
		if (checker != null && checker.isUpdateAvailable()) {
			Utils.printLog(apkUrl);
			checker.downloadAndInstall(apkUrl);
		}
	}

}
