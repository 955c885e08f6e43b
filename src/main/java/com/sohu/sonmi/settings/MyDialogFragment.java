/*
 * Shows a yes/no dialog whose title string id, passed in through newInstance, also picks the
 * action run on confirm: quit, logout or clearing the image caches.
 */
package com.sohu.sonmi.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.upload.utils.image.BitmapUtils;
import com.sohu.sonmi.upload.utils.image.MemCacheUtils;

/**
 * 确认对话框: 退出应用, 注销, 清除缓存. 标题的字符串id决定确认后的动作
 */
public class MyDialogFragment extends DialogFragment {

	private static final String TITLE = "title";

	/**
	 * The title goes into the arguments Bundle, so a fragment the system recreates still finds it
	 * in onCreateDialog.
	 */
	public static MyDialogFragment newInstance(int titleRes) {
		MyDialogFragment frag = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleRes);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int titleRes = getArguments().getInt(TITLE);
		return new AlertDialog.Builder(getActivity())
				.setTitle(titleRes)
				.setPositiveButton(R.string.dialog_confrim,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirm(titleRes);
							}
						})
				.setNegativeButton(R.string.dialog_cancel, null).create();
	}

	private void confirm(int titleRes) {
		FragmentActivity activity = getActivity();
		// Only the three listed titles act; any other title id closes the dialog and does nothing.
		switch (titleRes) {
		case R.string.app_quit:
			LoginUtils.exitApplication(activity);
			break;
		case R.string.logout:
			LoginUtils.logout(activity);
			break;
		case R.string.clear_cache:
			clearCache();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除图片的内存与磁盘缓存
	 */
	private void clearCache() {
		// Clears the image loader's two caches first, then MemCacheUtils and the BitmapUtils disk
		// cache.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		MemCacheUtils.getInstance().clear();
		BitmapUtils.clearDiscCache();
	}
}
