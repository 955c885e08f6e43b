/*
 * Runs the client half of the Messenger link to UploadService. bind starts and binds the service,
 * and on connection sends MSG_SAY_HELLO with this side's Messenger as replyTo so the service can
 * push UploadEvents back. IncomingHandler unpacks each UploadEvent and reposts it on the default
 * EventBus. getInstance keeps one MainRpcHandler for the process, and postRpcSpChangeEvent sends
 * settings changes through that handler's service Messenger.
 */
package com.sohu.sonmi.upload.utils.rpc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.event.UploadEvent;
import com.sohu.sonmi.upload.service.UploadService;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;

import de.greenrobot.event.EventBus;

public class MainRpcUtils {
	public static final String TAG = "mainRpcUtils";
	public static class MainRpcHandler {
		/** Messenger for communicating with the service. */
		Messenger mService = null;
		/** Flag indicating whether we have called bind on the service. */
		boolean mBound = false;
		/** Messenger for receiving events from the service. */
		Messenger mMessenger = null;

		private Context mContext;
		private ServiceConnection mConnection = null;

		public MainRpcHandler(Context context) {
			mContext = context;
		}

		/**
		 * Skipped once connected; a call before the connection completes runs initService and
		 * bindService again.
		 */
		public void bind() {
			if (!mBound) {
				LogUtils.d(TAG, "--- Init Service ---");
				initService();
				LogUtils.d(TAG, "--- Start Service ---");
				startUploadService();
			}
		}

		private void initService() {
			// A no-argument Handler attaches to the calling thread's Looper, so bind must run on a
			// thread that has one, such as the main thread.
			mMessenger = new Messenger(new IncomingHandler());

			mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					mService = new Messenger(service);
					try {
						Message msg = Message.obtain(null,
								RpcUtils.MSG_SAY_HELLO);
						// replyTo carries this process's Messenger; the service stores it and uses
						// it as the target for every later UploadEvent.
						msg.replyTo = mMessenger;
						mService.send(msg);
					} catch (RemoteException e) {
						// service 在send之后崩溃的话，会收不到的消息
						e.printStackTrace();
					}
					mBound = true;
				}

				public void onServiceDisconnected(ComponentName className) {
					// Clearing mService makes getService return null, so postRpcSpChangeEvent
					// silently drops messages until the service reconnects.
					mService = null;
					mBound = false;
				}
			};
		}

		private void startUploadService() {
			// ServiceUtils.startService is called before bindService with BIND_AUTO_CREATE, and
			// both use the stored context.
			ServiceUtils.startService(mContext);
			mContext.bindService(new Intent(mContext, UploadService.class),
					mConnection, Context.BIND_AUTO_CREATE);
		}

		/**
		 * Does nothing unless onServiceConnected has run; afterwards mBound is false, so bind can
		 * connect again.
		 */
		public void unBind() {
			if (mBound) {
				LogUtils.d(TAG, "--- UnBind Service ---");
				mContext.unbindService(mConnection);
				mBound = false;
			}
		}
		
		public Messenger getService() {
			return mService;
		}
	}

	private static class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RpcUtils.MSG_SAY_HELLO:
				// The bundle's class loader must know UploadEvent before getParcelable can
				// unmarshal it; any failure, including a missing event, is caught and printed.
				msg.getData().setClassLoader(
						UploadEvent.class.getClassLoader());
				try {
					UploadEvent uploadEvent = msg
							.getData()
							.getParcelable(
									RpcUtils.UPLOAD_EVENT);
					LogUtils.d(TAG, "--- Receive Event ---");
					LogUtils.d(TAG, uploadEvent.toString());
					EventBus.getDefault().post(uploadEvent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	public static MainRpcHandler mainHandler = null;

	/**
	 * The first context passed is kept for the life of the process; later contexts are ignored.
	 */
	public static MainRpcHandler getInstance(Context context) {
		if (mainHandler == null) {
			mainHandler = new MainRpcHandler(context);
		}
		return mainHandler;
	}

	public static void postRpcSpChangeEvent(Context context, SpChangeEvent spChangeEvent) {
		// The application context is passed so that, when this call creates the singleton, it
		// holds no Activity.
		Messenger messager = MainRpcUtils.getInstance(context.getApplicationContext()).getService();
		RpcUtils.postRpcSpChangeEvent(messager, spChangeEvent);
	}
}
