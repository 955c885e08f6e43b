/*
 * Forwards each broadcast it receives, whatever its action, to the default EventBus as a new
 * ConnectionChangeEvent that carries no data.
 */
package com.sohu.sonmi.upload.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.sonmi.upload.event.ConnectionChangeEvent;

import de.greenrobot.event.EventBus;

public class ConnectionChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBus.getDefault().post(new ConnectionChangeEvent());
	}

}
