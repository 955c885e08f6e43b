/*
 * Shows the user's profile and the state of the upload, network, quality and key guard settings,
 * and sends each settings row to its own screen or dialog. The stored user is loaded in
 * onActivityCreated and drawn at once, then redrawn on every onResume so changes made in child
 * screens show on return. Each onResume also fetches the user from the server, and only when a
 * shown field differs is localUser replaced, the screen redrawn and the new copy saved locally.
 * Every row click goes through onClick, which starts an activity, shows a dialog or opens the
 * store page.
 */
package com.sohu.sonmi.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.SonmiFragment;
import com.sohu.sonmi.keyguard.PwdKeyGuardCreateActivity;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class SettingsFragment extends SonmiFragment implements
		View.OnClickListener {

	/**
	 * Root inflated in onCreateView. displayUserInfo and the network callback find their views
	 * through it, so both depend on onCreateView having run first.
	 */
	private View contentView;
	private TextView autoStatusTV;
	private TextView keyGuardStatusTV;
	private TextView qualityStatusTV;
	private TextView uploadNetworkStatusTV;
	private ImageView avatarIV;
	private ImageView keyGuardNewFeature;
	/**
	 * Last known user, read from local storage in onActivityCreated. It is swapped for the server
	 * copy only when a shown field changed, and displayUserInfo and getRemoteUserInfo read its
	 * fields without a null check.
	 */
	private CurrentUser localUser;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar display: the default avatar stands in while loading and for an empty or failed URI.
	 * Corners are rounded with radius 5, and bitmaps are cached in memory and on disk as RGB_565,
	 * which uses 2 bytes per pixel and has no alpha.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_default_avatar)
			.showImageForEmptyUri(R.drawable.ic_default_avatar)
			.showImageOnFail(R.drawable.ic_default_avatar)
			.cacheInMemory(true).displayer(new RoundedBitmapDisplayer(5))
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the returned view is attached by the fragment manager.
		contentView = inflater.inflate(R.layout.settings_layout, null);
		// Eleven rows and buttons share this fragment as their click listener, and onClick tells
		// them apart by view id.
		contentView.findViewById(R.id.user_info_layout).setOnClickListener(this);
		contentView.findViewById(R.id.autoupload_tv).setOnClickListener(this);
		contentView.findViewById(R.id.upload_network_tv).setOnClickListener(this);
		contentView.findViewById(R.id.keyguard_iv_layout).setOnClickListener(this);
		contentView.findViewById(R.id.clear_cache_tv).setOnClickListener(this);
		contentView.findViewById(R.id.image_quality_tv).setOnClickListener(this);
		contentView.findViewById(R.id.bind_share_tv).setOnClickListener(this);
		contentView.findViewById(R.id.feedback_tv).setOnClickListener(this);
		contentView.findViewById(R.id.rate_tv).setOnClickListener(this);
		contentView.findViewById(R.id.about_tv).setOnClickListener(this);
		contentView.findViewById(R.id.logout_btn).setOnClickListener(this);
		autoStatusTV = (TextView) contentView.findViewById(R.id.auto_status_tv);
		keyGuardStatusTV = (TextView) contentView
				.findViewById(R.id.keyguard_status_tv);
		qualityStatusTV = (TextView) contentView
				.findViewById(R.id.quality_status_tv);
		uploadNetworkStatusTV = (TextView) contentView
				.findViewById(R.id.upload_network_status_tv);
		avatarIV = (ImageView) contentView.findViewById(R.id.avatar_iv);
		keyGuardNewFeature = (ImageView) contentView
				.findViewById(R.id.keyguard_iv_new_feature);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before onResume, whose displayUserInfo call needs localUser to be loaded.
		localUser = LoginUtils.getLocalUserInfo(getActivity(), localUser);
		displayUserInfo(localUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.printLog("settings onresume");
		// Redraws from the cached user so that settings changed in child activities show their new
		// status.
		displayUserInfo(localUser);
		// Starts the asynchronous server fetch; the result arrives later in getRemoteUserInfo's
		// callback.
		refreshContent(getActivity());
		MobclickAgent.onPageStart(SettingsFragment.class.getSimpleName());
		LogUtils.d("SettingsUtil.isKeyGuardNewFeatureShow(getActivity()): " + SettingsUtil.isKeyGuardNewFeatureShow(getActivity()));
    	// The badge stays visible while the stored flag is true, which is its default. onClick
    	// clears the flag when the key guard row is tapped, so the badge is hidden from the next
    	// resume on.
    	keyGuardNewFeature.setVisibility(SettingsUtil.isKeyGuardNewFeatureShow(getActivity())?View.VISIBLE:View.INVISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SettingsFragment.class.getSimpleName());
	}

	@Override
	protected void refreshContent(Context context) {
		getRemoteUserInfo(context);
	}

	/**
	 * Assumes the host activity is a SonmiActivity; any other host throws ClassCastException here.
	 */
	public void toggle(View v) {
		((SonmiActivity) getActivity()).toggle();
	}

	public void setTitle(String title) {
	}

	private void displayUserInfo(CurrentUser user) {
		if (user.getAvatar() != imageLoader.getLoadingUriForView(avatarIV)) {
			imageLoader.displayImage(user.getAvatar(), avatarIV, options);
		}
		((TextView) contentView.findViewById(R.id.user_nick_tv)).setText(user
				.getNick());
		((TextView) contentView.findViewById(R.id.user_sname_tv))
				.setText("@" + user.getSname());
		// The formatted size is parsed as HTML, so any markup that Utils.formatSize returns is
		// rendered rather than shown as text.
		float usage = user.getUsage();
		((TextView) contentView.findViewById(R.id.usage_tv)).setText(Html
				.fromHtml(Utils.formatSize(usage)));
		// The four status labels are read from SettingsUtil on each call, so they always match
		// what is stored.
		autoStatusTV.setText(SettingsUtil.isAutoUploadEnable(getActivity()) ? R.string.open
				: R.string.close);
		qualityStatusTV
				.setText(SettingsUtil.isOriginUpload(getActivity()) ? R.string.origin
						: R.string.compress);
		keyGuardStatusTV
				.setText(SettingsUtil.isKeyGuardEnable(getActivity()) ? R.string.open
						: R.string.close);
		uploadNetworkStatusTV.setText(SettingsUtil.isOnlyWifi(getActivity()) ? R.string.upload_network_only_wifi_status
				: R.string.upload_network_not_only_wifi_status);
	}

	private void getRemoteUserInfo(final Context context) {
		// Only the success path changes state. Each field is compared with localUser and its view
		// is updated only when it differs, and flag records whether any field did.
		Sonmi.getCurrentUserInfo(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CurrentUser user = JSON.parseObject(content, CurrentUser.class);
				Utils.printLog(user.toString());
				boolean flag = false;
				if (!user.getAvatar().equals(localUser.getAvatar())) {
					imageLoader
							.displayImage(
									user.getAvatar(),
									(ImageView) contentView
											.findViewById(R.id.avatar_iv),
									options);
					flag = true;
				}
				// A null nick or sname from the server leaves the shown value and the flag
				// unchanged.
				if (user.getNick() != null && !user.getNick().equals(localUser.getNick())) {
					((TextView) contentView.findViewById(R.id.user_nick_tv))
							.setText(user.getNick());
					flag = true;
				}
				if (user.getSname() != null && !user.getSname().equals(localUser.getSname())) {
					((TextView) contentView.findViewById(R.id.user_sname_tv))
							.setText("@" + user.getSname());
					flag = true;
				}

				// Float.compare works on exact bit values: a stored usage of 1024.0 against a
				// server usage of 2048.0 gives a non-zero result, so the label is redrawn and flag
				// is set.
				if (Float.compare(user.getUsage(), localUser.getUsage()) != 0) {
					float usage = user.getUsage();
					((TextView) contentView.findViewById(R.id.usage_tv))
							.setText(Html.fromHtml(Utils.formatSize(usage)));
					flag = true;
				}

				// When any field changed, the whole server object becomes localUser, every view is
				// redrawn and the object is saved, so the next onActivityCreated starts from it.
				if (flag) {
					localUser = user;
					displayUserInfo(localUser);
					// With no context the user is shown but not persisted.
					if (context != null) {
						LoginUtils.saveLocalUserInfo(context, user);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Utils.printLog("User Info " + error.toString() + " content : "
						+ content);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_layout:
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;
			
		case R.id.autoupload_tv:
			startActivity(new Intent(getActivity(),
					AutoUploadToggleActivity.class));
			break;
		case R.id.upload_network_tv:
			startActivity(new Intent(getActivity(), UploadNetworkActivity.class));
			break;
		case R.id.image_quality_tv:
			startActivity(new Intent(getActivity(),
					UploadQualityActivity.class));
			break;
		case R.id.clear_cache_tv:
			showDialog(R.string.clear_cache);
			break;
		case R.id.keyguard_iv_layout:
			// Clears the new-feature flag before navigating, so the badge is gone when this
			// fragment resumes.
			SettingsUtil.setKeyGuardNewFeatureShow(getActivity(), false);
			// A missing password reads as an empty string, which sends the user to create one;
			// otherwise the key guard settings open.
			if (SettingsUtil.getKeyGuardPwd(getActivity()).length() == 0) {
				startActivity(new Intent(getActivity(),
						PwdKeyGuardCreateActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						KeyGuardSettingsActivity.class));
			}
			break;
		case R.id.bind_share_tv:
			startActivity(new Intent(getActivity(), BindShareActivity.class));
			break;
		case R.id.feedback_tv:
			startActivity(new Intent(getActivity(), ComplainActivity.class));
			break;
		case R.id.rate_tv:
			rate();
			break;
			

		case R.id.about_tv:
			about();
			break;
		case R.id.logout_btn:
			showDialog(R.string.logout);
			break;
		default:
			break;
		}
		// Applies the slide-in transition after every click except rate, including the two dialog
		// rows and unknown ids.
		if (v.getId() != R.id.rate_tv) {
			getActivity().overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

	private void showDialog(int resId) {
		// MyDialogFragment receives the string resource id of the action, either clear cache or
		// logout, and is shown under the tag "dialog".
		DialogFragment newFragment = MyDialogFragment.newInstance(resId);
		newFragment.show(getFragmentManager(), "dialog");
	}
	
	private void rate() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Builds a market: URI for this app's own package name. Starting it fails when no
			// installed app handles that scheme.
			intent.setData(Uri.parse("market://details?id="
					+ getActivity().getPackageName()));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.no_market, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void about() {
		startActivity(new Intent(getActivity(),
				AboutActivity.class));
	}

}
