/*
 * Shows a list of recommended apps. onCreate binds an adapter to an initially empty list and
 * requests recommendations. A successful response is parsed with fastjson into Apps, and its
 * entries are appended to that same list before the adapter is notified. Resume and pause report
 * the page to the analytics agent and to ActivityLifeManager, and finish plays a slide-out
 * animation.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.models.App;
import com.sohu.sonmi.models.Apps;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends Activity {

	private ListView listView;
	/**
	 * The adapter holds this same list object, so it must be changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<App> apps = new ArrayList<App>();
	private AppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_recommend_layout);

		listView = (ListView) findViewById(R.id.app_rec_lv);

		((TextView) findViewById(R.id.info_title_tv))
				.setText(R.string.app_recommend);
		findViewById(R.id.step_btn).setVisibility(View.GONE);

		adapter = new AppAdapter(this, apps);
		// The adapter also handles item clicks.
		listView.setOnItemClickListener(adapter);
		listView.setAdapter(adapter);
		Sonmi.getAppRecommend(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Each successful response appends, and nothing clears the list.
				apps.addAll(JSON.parseObject(content, Apps.class).getApps());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failure is only logged, so the list stays empty on screen.
				Utils.printLog(content);
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AppActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		ActivityLifeManager.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AppActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		ActivityLifeManager.onPause(this);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Overriding finish gives the slide animation both to back() and to any other call that closes
	 * the screen.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

}
