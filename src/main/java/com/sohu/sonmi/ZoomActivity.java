/*
 * Shows one avatar full screen. onCreate loads the URL from the "AVATAR" extra into the image
 * view, using the same default-avatar and cache options as ImageLoaderAdapter, and a tap on the
 * image closes the screen. onResume and onPause report the page to Umeng analytics and to
 * ActivityLifeManager, and finish replaces the exit transition.
 */
package com.sohu.sonmi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 全屏查看头像, 点击或返回键关闭
 */
public class ZoomActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_default_avatar)
			.showImageForEmptyUri(R.drawable.ic_default_avatar)
			.showImageOnFail(R.drawable.ic_default_avatar).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_layout);
		ImageView avatarIV = (ImageView) findViewById(R.id.zoom_iv);
		// If the extra is missing the URI is null, and these options then show the default avatar.
		imageLoader.displayImage(getIntent().getStringExtra("AVATAR"), avatarIV, options);
		avatarIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ZoomActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ZoomActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Must come after super.finish(), so the hold and fade_out animations take the place of
		// the default exit transition.
		overridePendingTransition(R.anim.hold, android.R.anim.fade_out);
	}
}
