/*
 * Turns each App into one row through its toString and, as the click listener, only logs the
 * clicked app.
 */
package com.sohu.sonmi.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.sonmi.models.App;
import com.sohu.sonmi.utils.Utils;

import java.util.List;

/**
 * Rows of the recommended-apps list, one text line per app. The list is held by reference, so the
 * activity's additions show after notifyDataSetChanged.
 */
public class AppAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private List<App> apps;
	private LayoutInflater inflater;

	public AppAdapter(Context context, List<App> apps) {
		this.apps = apps;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public App getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the cast to TextView below relies on simple_list_item_1
		// having a TextView as its root.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1,
					parent, false);
		}
		((TextView) convertView).setText(String.valueOf(getItem(position)));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Utils.printLog("app " + getItem(position));
	}
}
