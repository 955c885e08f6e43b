package com.sohu.sonmi.upload.utils.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.settings.SettingsUtil;

public class DialogUtils {

	/**
	 * Auto backup stopped because the network is not Wi-Fi: offer to back up over mobile data.
	 * @param context
	 */
	public static void showAutoBackupNetworkChangeDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.auto_backup_network_change_message);
		builder.setPositiveButton(R.string.auto_backup_network_change_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Saves the setting, restarts the service and tells it the new rule.
				SettingsUtil.setOnlyWifi(context, false);
			}
		});
		builder.setNegativeButton(R.string.auto_backup_network_change_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Forgotten lock PIN: the way back in is to log out and log in again.
	 * @param activity
	 */
	public static void showKeyGuardForgetPwdDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.key_guard_forget_pwd_message);
		builder.setPositiveButton(R.string.key_guard_forget_pwd_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				LoginUtils.logout(activity);
			}
		});
		builder.setNegativeButton(R.string.key_guard_forget_pwd_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
