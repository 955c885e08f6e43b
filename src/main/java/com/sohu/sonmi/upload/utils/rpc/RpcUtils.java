/*
 * Shared message codes and bundle keys for the upload Messenger link, plus service-side helpers
 * that send events to the client. Each postRpcUpload*Event method wraps a type and the counts in
 * an UploadEvent, using a null photo and zero counts where none apply. postRpcUploadEvent sends
 * that event to the reply Messenger that ServiceRpcUtils recorded from the client's hello.
 * postRpcSpChangeEvent goes the other way, to whatever Messenger the caller supplies.
 */
package com.sohu.sonmi.upload.utils.rpc;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.event.UploadEvent;

public class RpcUtils {
	public static final String TAG = "UploadRpcUtils";
	/**
	 * Used in both directions: the client's handshake, and the service's envelope for every
	 * UploadEvent, which the client's IncomingHandler recognises by this value.
	 */
	public static final int MSG_SAY_HELLO = 0;
	public static final int MSG_SP_CHANGE_EVENT = 1;
	/**
	 * Bundle keys must match on both sides: the senders here put values under them, and both
	 * IncomingHandlers read them back.
	 */
	public static final String UPLOAD_EVENT = "upload_event";
	public static final String SP_CHANGE_EVENT = "sp_change_event";
	
	/**
	 * 上传结束事件
	 */
	public static void postRpcUploadOverEvent() {
		// Over and stop events carry no photo and zero counts.
		UploadEvent event = new UploadEvent(null, UploadEvent.UPLOAD_OVER, 0, 0);
		postRpcUploadEvent(event);
	}
	
	/**
	 * 上传停止事件
	 */
	public static void postRpcUploadStopEvent() {
		UploadEvent event = new UploadEvent(null, UploadEvent.UPLOAD_STOP, 0, 0);
		postRpcUploadEvent(event);
	}
	
	/**
	 * 删除上传
	 * 
	 * @param photo
	 * @param uploadedCount
	 * @param unUploadCount
	 */
	public static void postRpcUploadDeleteEvent(Photo photo,int uploadedCount, int unUploadCount) {
		UploadEvent event = new UploadEvent(photo, UploadEvent.UPLOAD_DELETE, uploadedCount, unUploadCount);
		postRpcUploadEvent(event);
	}

	/**
	 * 添加新的上传
	 * 
	 * @param photo
	 * @param uploadedCount
	 * @param unUploadCount
	 */
	public static void postRpcUploadAddEvent(Photo photo, int uploadedCount, int unUploadCount) {
		UploadEvent event = new UploadEvent(photo, UploadEvent.UPLOAD_ADD, uploadedCount, unUploadCount);
		postRpcUploadEvent(event);
	}

	/**
	 * 上传成功
	 * 
	 * @param photo
	 * @param uploadedCount
	 * @param unUploadCount
	 */
	public static void postRpcUploadSuccessEvent(Photo photo, int uploadedCount, int unUploadCount) {
		UploadEvent event = new UploadEvent(photo, UploadEvent.UPLOAD_SUCCESS, uploadedCount, unUploadCount);
		postRpcUploadEvent(event);
	}
	
	/**
	 * 上传失败
	 * 
	 * @param photo
	 * @param uploadedCount
	 * @param unUploadCount
	 */
	public static void postRpcUploadFailEvent(Photo photo, int uploadedCount, int unUploadCount ) {
		UploadEvent event = new UploadEvent(photo, UploadEvent.UPLOAD_FAIL, uploadedCount, unUploadCount);
		postRpcUploadEvent(event);
	}
	
	public static void postRpcUploadStartEvent(int uploadedCount, int unUploadCount) {
		// Start events carry counts but no photo.
		UploadEvent event = new UploadEvent(null, UploadEvent.UPLOAD_START, uploadedCount, unUploadCount);
		postRpcUploadEvent(event);
	}
	
	public static void postRpcUploadAutoDialogEvent() {
		UploadEvent event = new UploadEvent(null, UploadEvent.UPLOAD_AUTO_NON_WIFI_DIALOG, 0, 0);
		postRpcUploadEvent(event);
	}
	
	public static void postRpcUploadEvent(UploadEvent uploadEvent) {
		// The event is dropped when no client has said hello yet or uploadEvent is null. A
		// RemoteException, for example when the client process has died, is printed and the event
		// is lost.
		if (ServiceRpcUtils.getInstance().getRelayMessager() != null && uploadEvent != null) {
			Message msg = Message.obtain(null, MSG_SAY_HELLO);
			msg.getData().putParcelable(UPLOAD_EVENT, uploadEvent);
			try {
				ServiceRpcUtils.getInstance().getRelayMessager().send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * MainRpcUtils passes the service Messenger here, which is null before the connection is made,
	 * so the event is then dropped.
	 */
	public static void postRpcSpChangeEvent(Messenger messager, SpChangeEvent spChangeEvent) {
		if (messager != null && spChangeEvent != null) {
			Message msg = Message.obtain(null, MSG_SP_CHANGE_EVENT);
			msg.getData().putParcelable(SP_CHANGE_EVENT, spChangeEvent);
			try {
				messager.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
