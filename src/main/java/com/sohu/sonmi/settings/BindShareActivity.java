/*
 * Lists three share providers, qq, weibo and renren, with a button and checkbox for each. onResume
 * recomputes each bound state from ShareUtils tokens and restyles the controls. Tapping an unbound
 * provider opens the photo-share binding screen with a PROVIDER extra. Tapping a bound one shows a
 * confirmation dialog whose positive button restyles the controls as unbound and calls
 * ShareUtils.unBound.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.photoshare.ShareUtils;
import com.umeng.analytics.MobclickAgent;

public class BindShareActivity extends Activity {

	private CheckBox qzoneCb, weiboCb, renrenCb;
	private Button qzoneBtn, weiboBtn, renrenBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_share_layout);
		((TextView) findViewById(R.id.info_title_tv))
				.setText(R.string.share_account);
		findViewById(R.id.step_btn).setVisibility(View.GONE);
		qzoneBtn = (Button) findViewById(R.id.qzone_share_btn);
		weiboBtn = (Button) findViewById(R.id.weibo_share_btn);
		renrenBtn = (Button) findViewById(R.id.renren_share_btn);
		qzoneCb = (CheckBox) findViewById(R.id.qzone_bind_cb);
		weiboCb = (CheckBox) findViewById(R.id.weibo_bind_cb);
		renrenCb = (CheckBox) findViewById(R.id.renren_bind_cb);
	}

	@Override
	public void onResume() {
		// The refresh runs on every resume, so returning from the binding screen shows a newly
		// bound provider.
		super.onResume();
		setStyle(qzoneCb, qzoneBtn, isBound("qq"));
		setStyle(weiboCb, weiboBtn, isBound("weibo"));
		setStyle(renrenCb, renrenBtn, isBound("renren"));
		MobclickAgent.onPageStart(BindShareActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(BindShareActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	/**
	 * A provider counts as bound when its token is non-empty; getBindToken must return non-null
	 * here, since equals is called on the result.
	 */
	private boolean isBound(String provider) {
		return !ShareUtils.getBindToken(this, provider).equals("");
	}

	/**
	 * The button colours, the text and the checkbox all follow the single isBound flag.
	 */
	private void setStyle(CheckBox checkBox, Button btn, boolean isBound) {
		if (isBound) {
			btn.setBackgroundResource(R.color.right_top);
			btn.setText(R.string.bound);
			btn.setTextColor(getResources().getColor(R.color.et_tc));
		} else {
			btn.setBackgroundResource(R.color.menu_checked);
			btn.setText(R.string.unbound);
			btn.setTextColor(getResources().getColor(R.color.title_tc));

		}
		checkBox.setChecked(isBound);
	}

	/**
	 * Ids other than the three share buttons leave provider null, and nothing happens.
	 */
	public void share(View view) {
		String provider = null;
		switch (view.getId()) {
		case R.id.qzone_share_btn:
			provider = "qq";
			break;
		case R.id.weibo_share_btn:
			provider = "weibo";
			break;
		case R.id.renren_share_btn:
			provider = "renren";
			break;
		}

		if (provider != null) {
			if (isBound(provider)) {
				// The button id is the dialog id, so onCreateDialog can tell which provider to
				// unbind.
				showDialog(view.getId());
			} else {
				Intent intent = new Intent(this.getApplicationContext(),
						com.sohu.sonmi.photoshare.BindShareActivity.class);
				intent.putExtra("PROVIDER", provider);
				startActivity(intent);
			}
		}
	}

	/**
	 * The controls are restyled before the token is removed; this is reached only from the dialog,
	 * with one of the three button ids that share() accepts.
	 */
	private void unBound(int btnId) {
		String provider = null;
		CheckBox checkBox = null;
		switch (btnId) {
		case R.id.qzone_share_btn:
			provider = "qq";
			checkBox = (CheckBox) findViewById(R.id.qzone_bind_cb);
			break;
		case R.id.weibo_share_btn:
			provider = "weibo";
			checkBox = (CheckBox) findViewById(R.id.weibo_bind_cb);
			break;
		case R.id.renren_share_btn:
			provider = "renren";
			checkBox = (CheckBox) findViewById(R.id.renren_bind_cb);
			break;
		}

		setStyle(checkBox, (Button) findViewById(btnId), false);
		ShareUtils.unBound(this, provider);
	}

	/**
	 * Android creates and caches one dialog per id, so each captured id matches its button; the
	 * negative button only dismisses.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(final int id) {
		return new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.bind_alert)
				.setPositiveButton(R.string.only_wifi_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								unBound(id);
							}
						})
				.setNegativeButton(R.string.only_wifi_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
