/*
 * Drives the login chain and keeps login and UI state in shared preferences. getRemoteAccessToken
 * starts a chain of asynchronous requests. A non-empty token goes into CurrentUser and
 * preferences. Then the user id is fetched and saved, and the bound phone is looked up before
 * BindActivity opens, while a device id request runs alongside. A failed token or user id step
 * hides the LoginActivity progress bar and shows a toast. logout clears most preference files,
 * CurrentUser's login fields, the upload and push services and the local database, then returns to
 * LoginActivity.
 */
package com.sohu.sonmi.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SplashActivity;
import com.sohu.sonmi.keyguard.KeyGuardManager;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.push.PushUtil;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.event.SpChangeEvent;
import com.sohu.sonmi.upload.service.UploadService;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.rpc.MainRpcUtils;
import com.sohu.sonmi.upload.utils.service.PollingUtils;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.sohu.sonmi.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; the login state lives in CurrentUser's static fields and in the
 * preference files named below.
 */
public class LoginUtils {
	/**
	 * JSON key read from the bound-phone reply in handleUserId.
	 */
	private static final String TAG_PHOE = "phone";

	/**
	 * Requests an access token. A non-empty token continues the login in handleAcessToken. A
	 * missing or unparseable token shows login_failed and hides the progress bar.
	 */
	public static void getRemoteAccessToken(final Context context,
	        String identify, String password, String grantType,
	        String clientId, String clientSecret) {
		// Results arrive on the handler callbacks, so this method returns before the token is
		// known; the captured context is reused for toasts and for every later step of the chain.
		Sonmi.getAuthTokenRemote(identify, password, grantType, clientId,
		        clientSecret, new JsonHttpResponseHandler() {
			        @Override
			        public void onSuccess(int statusCode, JSONObject response) {
			                super.onSuccess(statusCode, response);
			                Utils.printLog("get access token : " + statusCode);
			                // Stays null if parsing throws, which then falls into the failure
			                // branch below.
			                String acceesToken = null;
			                try {
				                acceesToken = JsonAnalyzer
				                        .parseAccessToken(response);
			                } catch (JSONException e) {
				                e.printStackTrace();
			                }
			                // An empty string is treated the same as null.
			                if (acceesToken != null && acceesToken.length() > 0) {
				                handleAcessToken(context, acceesToken);
			                } else {
				                hideProgress(context);
				                Toast.makeText(context, R.string.login_failed,
				                        Toast.LENGTH_SHORT).show();
			                }
			        }

			        @Override
			        public void onFailure(Throwable e, JSONObject errorResponse) {
			                super.onFailure(e, errorResponse);
			                Utils.printLog(errorResponse.toString());
			                hideProgress(context);
			                // A 403 gets its own auth_failed toast; other statuses only reach the
			                // log from this callback.
			                if (((HttpResponseException) e).getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				                Toast.makeText(context, R.string.auth_failed,
				                        Toast.LENGTH_SHORT).show();
			                }
			                try {
				                Utils.printLog("get access token : "
				                        + ((HttpResponseException) e)
				                                .getStatusCode() + " "
				                        + errorResponse.toString(4));
			                } catch (JSONException e1) {
				                e1.printStackTrace();
			                }
			        }

			        @Override
			        public void onFailure(Throwable e, String content) {
			                // No reply (network error) or a body that is no JSON object
			                super.onFailure(e, content);
			                hideProgress(context);
			                Toast.makeText(context, R.string.login_failed,
			                        Toast.LENGTH_SHORT).show();
			        }

		        });
	}

	/**
	 * Sets the token in memory, persists it through the application context, then starts the user
	 * id and device id requests together, so their callbacks may arrive in either order. Passing
	 * true keeps getDeviceId from starting the upload service during login.
	 */
	private static void handleAcessToken(final Context context,
	        String accessToken) {
		CurrentUser.setAuthToken(accessToken);
		saveUserAuth(context.getApplicationContext(), accessToken);
		getRemoteUserId(context);
		getDeviceId(context, true);
	}

	public static void getRemoteUserId(final Context context) {
		Sonmi.getCurrentUserInfo(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Utils.printLog(content);
				JSON.parseObject(content, CurrentUser.class);
				// The id is read from CurrentUser's static getter, not from the value returned by
				// parseObject.
				String id = CurrentUser.getId();
				// A missing or empty id ends the chain with login_failed and no screen change.
				if (id != null && id.length() > 0) {
					handleUserId(context, id);
				} else {
					hideProgress(context);
					Toast.makeText(context, R.string.login_failed,
					        Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideProgress(context);
				Toast.makeText(context, R.string.login_failed,
				        Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only a LoginActivity has a progress bar to hide; any other context is left as it is.
	 */
	private static void hideProgress(Context context) {
		if (context instanceof LoginActivity)
			((LoginActivity) context).setPBVisible(View.GONE);
	}

	/**
	 * Pass-through so callers can fetch the profile with their own handler.
	 */
	public static void getRemoteUserInfo(AsyncHttpResponseHandler arHandler) {
		Sonmi.getCurrentUserInfo(arHandler);
	}

	/**
	 * Saves the id first, then asks for the bound phone; a JSON success and a JSON failure both
	 * lead to BindActivity, with or without the number.
	 */
	private static void handleUserId(final Context context,
	        final String userId) {
		saveUserId(context.getApplicationContext(), userId);
		Sonmi.getBoundTel(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// If the reply has no phone key, getString throws, the exception is only
					// logged and no screen opens.
					String tel = response.getString(TAG_PHOE);
					handleBoundTel(context, tel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				handleBoundTel(context, null);
			}

		});
	}

	/**
	 * Casts the context to Activity, so the login chain has to start from an Activity. The
	 * PHONE_BOUND extra is absent when the lookup failed.
	 */
	private static void handleBoundTel(Context context, String tel) {
		Intent intent = new Intent(context, BindActivity.class);
		if (tel != null) {
			intent.putExtra("PHONE_BOUND", tel);
		}
		((Activity) context).startActivity(intent);
		((Activity) context).overridePendingTransition(
		        R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Stores the device id both in preferences and in CurrentUser. With isLogin false the upload
	 * service is started once the id is saved; during login it is left alone. A failure is only
	 * logged.
	 */
	public static void getDeviceId(final Context context,
	        final boolean isLogin) {
		Sonmi.getRemoteDeviceId(context, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					String deviceId = JsonAnalyzer.parseDeviceId(response);
					// If parseDeviceId yields null, saveLocalDeviceId writes nothing and keeps any
					// earlier id, while CurrentUser still receives null.
					saveLocalDeviceId(context, deviceId);
					CurrentUser.setDeviceId(deviceId);
					Utils.printLog("remote deivce : " + deviceId);
					if (!isLogin)
						ServiceUtils.startService(context);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				try {
					Utils.printLog("Get Device Id "
							+ errorResponse.toString(4));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		});
	}

	public static void initPushService(Context context) {
		// 0: log in to the push service with the API key
		PushManager.startWork(context, 0,
		        PushUtil.getMetaValue(context, "bd_api_key"));
		// Every call also reports the visit time through Sonmi.
		Sonmi.updateVisitTime();
	}

	/**
	 * A null token leaves any stored token untouched, since only the empty commit runs. commit
	 * writes synchronously before returning.
	 */
	public static void saveUserAuth(Context context, String accessToken) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiPRIMARY_AUTHENTICATION", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (accessToken != null) {
			editor.putString("com.sohu.sonmiACCESS_TOKEN", accessToken);
		}
		editor.commit();
	}

	/**
	 * Shares the PRIMARY_AUTHENTICATION file with the token; a null id writes nothing.
	 */
	public static void saveLocalDeviceId(Context context, String deviceId) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiPRIMARY_AUTHENTICATION", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (deviceId != null) {
			editor.putString("com.sohu.sonmiDEVICE_ID", deviceId);
		}
		editor.commit();
	}

	/**
	 * Loads the stored token, or an empty string when none exists, into CurrentUser. Returns true
	 * whether or not a token was stored.
	 */
	public static boolean getLocalUserAuth(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiPRIMARY_AUTHENTICATION", Context.MODE_PRIVATE);
		String accessToken = sp.getString("com.sohu.sonmiACCESS_TOKEN", "");
		CurrentUser.setAuthToken(accessToken);
		return true;
	}

	/**
	 * Yields an empty string when nothing is stored; the value goes only to CurrentUser.
	 */
	public static void getLocalDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiPRIMARY_AUTHENTICATION", Context.MODE_PRIVATE);
		String deivceId = sp.getString("com.sohu.sonmiDEVICE_ID", "");
		CurrentUser.setDeviceId(deivceId);
	}

	/**
	 * Uses its own file; unlike saveUserAuth there is no null check, so the value goes straight to
	 * putString.
	 */
	public static void saveUserId(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiUSER_ID", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("com.sohu.sonmiUSER_ID", userId);
		editor.commit();
	}

	public static void getLocalUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiUSER_ID", Context.MODE_PRIVATE);
		String userId = sp.getString("com.sohu.sonmiUSER_ID", "");
		CurrentUser.setUserId(userId);
	}

	/**
	 * Writes only fields that carry data: non-empty strings and a usage above zero, so a sparse
	 * reply never overwrites cached values. Example: usage 0.0 or -1.5 fails the compare and the
	 * stored usage stays.
	 */
	public static void saveLocalUserInfo(Context context, CurrentUser user) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiUSER_INFO", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		String avatar = user.getAvatar();
		String nick = user.getNick();
		String sname = user.getSname();
		float usage = user.getUsage();
		if (avatar != null && avatar.length() > 0) {
			editor.putString("com.sohu.sonmiAVATAR", avatar);
		}
		if (nick != null && nick.length() > 0) {
			editor.putString("com.sohu.sonmiNICK", nick);
		}
		if (sname != null && sname.length() > 0) {
			editor.putString("com.sohu.sonmiSNAME", sname);
		}
		if (Float.compare(usage, 0) > 0) {
			editor.putFloat("com.sohu.sonmiUSAGE", usage);
		}
		editor.commit();
	}

	/**
	 * Fills the given user, or a new one when null. Missing entries come back as empty strings and
	 * usage 0, so the four fields read here are never null.
	 */
	public static CurrentUser getLocalUserInfo(Context context, CurrentUser user) {
		if (user == null)
			user = new CurrentUser();
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiUSER_INFO", Context.MODE_PRIVATE);
		user.setAvatar(sp.getString("com.sohu.sonmiAVATAR", ""));
		user.setNick(sp.getString("com.sohu.sonmiNICK", ""));
		user.setSname(sp.getString("com.sohu.sonmiSNAME", ""));
		user.setUsage(sp.getFloat("com.sohu.sonmiUSAGE", 0));
		return user;
	}

	public static void savePhoneNum(Context context, String phone) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiPHONE_NUM", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("com.sohu.sonmiPHONE_NUM", phone);
		editor.commit();
	}

	/**
	 * Returns an empty string when no number has been saved.
	 */
	public static String getPhoneNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiPHONE_NUM", Context.MODE_PRIVATE);
		return sp.getString("com.sohu.sonmiPHONE_NUM", "");
	}

	/**
	 * Writes the current time only once. A stored value of 0 or less, including getInitialTime's
	 * -1 default, counts as unset. Later calls keep the first timestamp until logout clears this
	 * file.
	 */
	public static void saveInitialTime(Context context) {
		if (getInitialTime(context) <= 0) {
			SharedPreferences sp = context.getSharedPreferences(
			        "com.sohu.sonmiINITIAL_TIME",
			        LocalSPUtils.getMutilProcessFlag());
			Editor editor = sp.edit();
			editor.putLong("com.sohu.sonmiINITIAL_TIME", System.currentTimeMillis());
			editor.commit();
		}
	}

	public static long getInitialTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiINITIAL_TIME",
		        LocalSPUtils.getMutilProcessFlag());
		return sp.getLong("com.sohu.sonmiINITIAL_TIME", -1);
	}

	/**
	 * Splits on '?', reads only the part between the first and second '?', then splits on '&' and
	 * URL-decodes each key and value at the first '='. Example: "a?x=1&y=%20b&k=p=q" gives x="1",
	 * y=" b", k="p=q". A URL without '?' gives an empty map; a repeated key keeps its last value.
	 */
	public static Map<String, String> getQueryParams(String url) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			String[] urlParts = url.split("\\?");
			if (urlParts.length > 1) {
				String query = urlParts[1];
				for (String param : query.split("&")) {
					String key = param.substring(0, param.indexOf("="));
					String value = param.substring(param.indexOf("=") + 1);
					params.put(URLDecoder.decode(key, "UTF-8"),
					        URLDecoder.decode(value, "UTF-8"));
				}
			}
			return params;
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is a charset every Java platform must support, so this catch only keeps the
			// checked exception out of the signature.
			throw new AssertionError(ex);
		}
	}

	public static void logout(Context context) {
		clearSharedPrefenrences(context);
		// The in-memory login state too: the getters then read the cleared preferences.
		CurrentUser.setAuthToken(null);
		CurrentUser.setUserId(null);
		CurrentUser.setDeviceId(null);
		stopUploadService(context);
		PushManager.stopWork(context);
		// Starts LoginActivity in a new task and finishes the caller, so the context must be an
		// Activity.
		logoutIntent(context);
		// Posts an UPDATE_USER_DATA event with three empty strings so listeners reached through
		// MainRpcUtils learn that the user data changed.
		MainRpcUtils.postRpcSpChangeEvent(context, new SpChangeEvent(
		        SpChangeEvent.UPDATE_USER_DATA, "", "", ""));

		KeyGuardManager.getInstance(context).shutdown();
		KeyGuardManager.logout();
		PersistenceData.clearDatabase();
	}

	/**
	 * CLEAR_TOP brings SplashActivity to the front and removes the activities above it in the
	 * task. The exit_app action marks the intent for it. The caller must be an Activity, since it
	 * is finished here.
	 */
	public static void exitApplication(Context context) {
		Intent i = new Intent(context, SplashActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setAction("exit_app");
		context.startActivity(i);
		((Activity) context).finish();
	}

	public static void logoutIntent(Context context) {
		Intent logIntent = new Intent(context, LoginActivity.class);
		logIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(logIntent);
		((Activity) context).finish();
	}

	/**
	 * Files passed true were written in MODE_PRIVATE by this class; AUTHENTICATION and
	 * INITIAL_TIME were written with LocalSPUtils' multi-process flag and are opened the same way
	 * here. Each file's entries are emptied; the files themselves remain.
	 */
	private static void clearSharedPrefenrences(Context context) {
		clearSharedPrefenrence(context,
		        "com.sohu.sonmiPRIMARY_AUTHENTICATION", true);
		clearSharedPrefenrence(context, "com.sohu.sonmiUSER_ID", true);
		clearSharedPrefenrence(context, "com.sohu.sonmiAUTHENTICATION");
		clearSharedPrefenrence(context, "com.sohu.sonmiINITIAL_TIME");
		clearSharedPrefenrence(context, "com.sohu.sonmiUSER_INFO", true);
		clearSharedPrefenrence(context, "com.sohu.sonmiPHONE_NUM", true);
		clearSharedPrefenrence(context, "PROVIDER", true);
		clearSharedPrefenrence(context, "com.sohu.sonmiSETTING");
		clearSharedPrefenrence(context, "com.sohu.sonmiUPLOAD_INFO");
		clearSharedPrefenrence(context, "com.sohu.sonmiFAVORITE_ALBUMS");
		clearSharedPrefenrence(context, "com.sohu.sonmiFRIST_UPLOAD_TIME");
		clearSharedPrefenrence(context, "com.sohu.sonmiIS_UPLOADING");

	}

	private static void clearSharedPrefenrence(Context context, String name) {
		clearSharedPrefenrence(context, name, false);
	}

	/**
	 * Removes every key in the named file and commits synchronously; true opens the file in
	 * MODE_PRIVATE, false with the multi-process flag.
	 */
	private static void clearSharedPrefenrence(Context context, String name,
	        Boolean privateFlag) {
		SharedPreferences sp = context.getSharedPreferences(name,
		        privateFlag ? Context.MODE_PRIVATE : LocalSPUtils
		                .getMutilProcessFlag());
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * The polling service is stopped only for auto upload. UploadService itself is stopped for
	 * every type.
	 */
	private static void stopUploadService(Context context) {
		int uploadType = LocalSPUtils.getUploadType(context);
		// auto upload: timed upload driven by the polling service
		if (uploadType == UploadConstants.AUTO_UPLOAD) {
			PollingUtils.stopPollingService(context, UploadService.class,
			        "com.sohu.sonmi.action.polling_sync_action");
		}
		Intent uploadIntent = new Intent(context, UploadService.class);
		context.stopService(uploadIntent);
	}

	/**
	 * The flags below share the AUTHENTICATION file, which logout clears. After logout the update
	 * and menu-close flags read false, the menu position reads 0 and the first-start flag reads
	 * true again.
	 */
	public static void savePhotoAlbumUpdate(Context context, boolean isUpdate) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		Editor editor = sp.edit();
		editor.putBoolean("PHOTO_ALBUM_UPDATE", isUpdate);
		editor.commit();
	}

	public static boolean getPhotoAlbumUpdate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		return sp.getBoolean("PHOTO_ALBUM_UPDATE", false);
	}

	public static void saveSldingMenuClose(Context context, boolean close) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		Editor editor = sp.edit();
		editor.putBoolean("SLING_MENU_CLOSE", close);
		editor.commit();
	}

	public static boolean getSldingMenuClose(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		return sp.getBoolean("SLING_MENU_CLOSE", false);
	}

	public static void saveSldingMenuPosition(Context context, int position) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		Editor editor = sp.edit();
		editor.putInt("SLING_MENU_POSITION", position);
		editor.commit();
	}

	public static int getSldingMenuPosition(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		return sp.getInt("SLING_MENU_POSITION", 0);
	}

	public static void saveFirstStartFlag(Context context, Boolean mFlag) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		Editor editor = sp.edit();
		editor.putBoolean("FIRST_START_FLAG", mFlag);
		editor.commit();
	}

	/**
	 * Defaults to true, so a fresh install or a logged-out user counts as a first start until
	 * false is saved.
	 */
	public static Boolean getFirstStartFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
		        "com.sohu.sonmiAUTHENTICATION",
		        LocalSPUtils.getMutilProcessFlag());
		return sp.getBoolean("FIRST_START_FLAG", true);
	}
}
