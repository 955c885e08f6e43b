/*
 * Shows recommended users fetched from the server and reports a tapped user to the host activity.
 * onAttach keeps the activity both as context and as the selection listener. onActivityCreated
 * starts the request, and its success callback parses the JSON body and installs a
 * RecommendAdapter, so the list stays empty until the reply arrives. A tap looks the user up
 * through that adapter and passes its id and nick to the listener.
 */
package com.sohu.sonmi.recommend;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.models.RecommnedUser;
import com.sohu.sonmi.models.Users;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;

public class RecommendFragment extends ListFragment{
	private Context context;
	private OnRecommendSelectListener listener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		// The host activity must implement OnRecommendSelectListener, or this cast throws
		// ClassCastException during attach.
		listener = (OnRecommendSelectListener) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Sonmi.getRecommend(new AsyncHttpResponseHandler(){

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The body is parsed as a Users wrapper, and its user array becomes the adapter's
				// data; the application context is what the adapter gets.
				setListAdapter(new RecommendAdapter(context.getApplicationContext(), 
						JSON.parseObject(content, Users.class).getUsers()));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed request is only logged, so the list keeps no adapter and shows nothing.
				Utils.printLog("Recommend " + content);
			}
			
		});	
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Clicks can only come from rows the adapter created, so getListAdapter is set by the time
		// this runs.
		RecommnedUser user = (RecommnedUser) getListAdapter().getItem(position);
		listener.onRecommendSelected(user.getId(), user.getNick());
	}
	public interface OnRecommendSelectListener{
		public void onRecommendSelected(String id,String nick);
	}
}
