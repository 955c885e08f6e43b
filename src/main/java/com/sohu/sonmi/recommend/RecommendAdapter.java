/*
 * Binds an array of recommended users to list rows, each showing an avatar loaded through the
 * inherited imageLoader and options plus two text fields. Rows are recycled: a ViewHolder kept in
 * the view's tag holds the three child views, so they are looked up only when a row is first
 * inflated.
 */
package com.sohu.sonmi.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.ImageLoaderAdapter;
import com.sohu.sonmi.R;
import com.sohu.sonmi.models.RecommnedUser;

public class RecommendAdapter extends ImageLoaderAdapter{
	private RecommnedUser[] users;
	private LayoutInflater inflater;
	public RecommendAdapter(Context context,RecommnedUser[] users){
		this.users = users;	
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The array must be non-null, since its length is the row count; the adapter reads it in
		// place and never changes it.
		return users.length;
	}

	@Override
	public RecommnedUser getItem(int position) {
		return users[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means the list has no recycled row to offer; only then is a layout
		// inflated and its holder built.
		if (converView == null) {
			converView = inflater.inflate(R.layout.item_recommend, null);
			holder = new ViewHolder();
			holder.avatarIV = (ImageView) converView.findViewById(R.id.avatar_iv);
			holder.snameTV = (TextView) converView.findViewById(R.id.recommend_sname_tv);
			holder.nickTV = (TextView) converView.findViewById(R.id.recommend_nick_tv);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Every field is rebound on each call, because a recycled row still shows the values of
		// the user it last displayed.
		imageLoader.displayImage(getItem(position).getAvatar(), holder.avatarIV, options);
		holder.snameTV.setText(getItem(position).getSname());
		holder.nickTV.setText(getItem(position).getNick());
		return converView;
	}
	static class ViewHolder{
		ImageView avatarIV;
		TextView snameTV;
		TextView nickTV;
	}
}
