/*
 * Renders a list of notices as rows with an icon, a message and a time, filling each row according
 * to the notice's type. getView reuses recycled rows through a ViewHolder kept in the row's tag,
 * so the three child views are looked up once per inflated row. Upload-count and upload-event
 * notices get a fixed drawable and a string resource. Any other notice is drawn as a remote
 * Notification, whose avatar loads through the inherited image loader and options.
 */
package com.sohu.sonmi.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.sonmi.ImageLoaderAdapter;
import com.sohu.sonmi.R;
import com.sohu.sonmi.models.Notice;
import com.sohu.sonmi.models.Notification;
import com.sohu.sonmi.models.UploadCountNotice;
import com.sohu.sonmi.models.UploadEventNotice;

import java.util.List;

public class NotificationAdapter extends ImageLoaderAdapter {
	private List<Notice> notifications;
	private LayoutInflater inflater;
	private Context context;

	public NotificationAdapter(Context context, List<Notice> notifications) {
		this.context = context;
		this.notifications = notifications;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Notice getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so a notice's id changes when another notice is inserted
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertVIew, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated without
		// a parent and its child views are cached in a holder.
		if (convertVIew == null) {
			convertVIew = inflater.inflate(R.layout.item_notification, null);
			holder = new ViewHolder();
			holder.avatarIV = (ImageView) convertVIew.findViewById(R.id.avatar_iv);
			holder.msgTV = (TextView) convertVIew.findViewById(R.id.notif_msg_tv);
			holder.timeTV = (TextView) convertVIew.findViewById(R.id.notif_time_tv);
			convertVIew.setTag(holder);
		} else {
			holder = (ViewHolder) convertVIew.getTag();
		}
		// 200: upload counts, 100: first upload event, otherwise remote notification
		if (getItem(position).getType() == UploadCountNotice.TYPE) {
			UploadCountNotice notice = (UploadCountNotice) getItem(position);
			holder.avatarIV.setImageResource(R.drawable.ic_message);
			int countId;
			int count = notice.getCount();
			// Picks a wording by the size of the count and formats the count into it: 0 uses
			// zero_upload, 1 to 9 below_ten_upload, 10 to 99 below_hundred_upload, and 100 or more
			// hundreds_upload; a count of 42 gets below_hundred_upload with 42 as its argument.
			if(count == 0) {
				countId = R.string.zero_upload;
			} else if(count < 10) {
				countId = R.string.below_ten_upload;
			} else if(count < 100) {
				countId = R.string.below_hundred_upload;
			} else {
				countId = R.string.hundreds_upload;
			}
			holder.msgTV.setText(context.getResources().getString(countId, notice.getCount()));
			// Any double-quote characters in the creation time are removed before display, as in
			// the other two branches.
			holder.timeTV.setText(notice.getCreated_at().replace("\"", ""));
		} else if (getItem(position).getType() == UploadEventNotice.TYPE) {
			holder.avatarIV.setImageResource(R.drawable.ic_message);
			holder.msgTV.setText(R.string.first_upload_event);
			holder.timeTV.setText(getItem(position).getCreated_at().replace("\"", ""));
		} else {
			// Any type other than the two local ones must be a Notification, or this cast fails.
			Notification notice = (Notification) getItem(position);
			imageLoader.displayImage(notice.getAvatar(), holder.avatarIV, options);
			holder.msgTV.setText(notice.getPayload().getDesc());
			holder.timeTV.setText(notice.getCreated_at().replace("\"", ""));
		}
		return convertVIew;
	}

	static class ViewHolder {
		ImageView avatarIV;
		TextView msgTV;
		TextView timeTV;
	}

}
