/*
 * Builds each server call the app makes as a static method: it collects its arguments into
 * RequestParams, usually adds the signed-in user's access token from CurrentUser, and hands a
 * path, the parameters and the caller's handler to SonmiClient. Nothing is returned; results reach
 * the caller only through the handler. Methods that read CurrentUser.getAuthToken() therefore need
 * a token stored before they are called. The folder and photo-library calls pass an extra true
 * argument to SonmiClient, and the reverse-geocoding call goes to an absolute external URL through
 * a separate client method.
 */
package com.sohu.sonmi.restful;

import android.content.Context;
import android.os.Build;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * @description 应用业务相关接口
 */
public class Sonmi {

	/**
	 * 获取access_token，第三方授权和用户名密码登录使用同一接口
	 * 
	 * @param user_name
	 *            第三方授权时为提供商，否则为用户名
	 * @param password_code
	 *            第三方授权时为授权码，否则为密码
	 * @param state
	 *            第三方授权的state
	 * @param access_token
	 *            提供商的access_token
	 * @param cookie
	 *            请求使用的cookie
	 * @param handler
	 *            回调处理
	 */
	public static void getAuthTokenRemote(String user_name,
			String password_code, String state, String access_token,
			String cookie, JsonHttpResponseHandler handler) {
		// Both login styles post to the same token path; the branch below decides which grant_type
		// and field names the server sees.
		RequestParams params = new RequestParams();
		params.put("client_id", "YOUR_CLIENT_ID");
		// The third-party branch is taken only when both state and access_token are non-null. If
		// either is null, the call becomes a password login: state set but access_token null still
		// sends grant_type password, with user_name as username.
		if (state != null && access_token != null) {
			params.put("grant_type", "third_party_code");
			params.put("provider", user_name);
			params.put("code", password_code);
			params.put("state", state);
			params.put("token", access_token);
		} else {
			params.put("username", user_name);
			params.put("password", password_code);
			params.put("grant_type", "password");
		}
		// The cookie goes to tokenPost as given, beside the form parameters.
		SonmiClient.tokenPost("/oauth2/access_token", cookie, params, handler);
	}

	public static void bindThirdPart(String provider, String state,
			String code, String cookie, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("state", state);
		params.put("code", code);
		params.put("display", "mobile");
		// The provider string is spliced into the path, e.g. a provider p gives
		// /bind/mobile/p/callback, and display is always sent as mobile.
		SonmiClient.get("/bind/mobile/" + provider + "/callback", cookie, params,
				handler);
	}

	public static void sharePhotos(String token, ArrayList<String> photoIds,
			String provider, String shareConent,
			JsonHttpResponseHandler handler) {
		StringBuilder stb = new StringBuilder();
		// Joins the ids by prefixing each one with a comma and then dropping the first character,
		// e.g. [a, b] gives ",a,b" and then "a,b".
		for (String s : photoIds) {
			stb.append("," + s);
		}
		// photoIds must hold at least one id: for an empty list the builder is empty, and
		// deleteCharAt(0) throws StringIndexOutOfBoundsException before any request is made.
		stb.deleteCharAt(0);
		RequestParams params = new RequestParams();
		params.put("share_access_token", token);
		params.put("photo_ids", stb.toString());
		// One provider name is swapped for the server's name for it, and every other value is sent
		// unchanged; provider must be non-null, since equals is called on it.
		params.put("share_to", provider.equals("weibo") ? "sina" : provider);
		// Two tokens go out: the share target's token from the caller and the app's own token from
		// CurrentUser.
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("description", shareConent);
		SonmiClient.post("/photos/share", params, handler);
	}

	public static void getAppRecommend(AsyncHttpResponseHandler handler) {
		// Sends no parameters, so the request carries no access token.
		SonmiClient.get("/recommend_apps/android", null, handler);
	}

	public static void getRemoteDeviceId(Context context,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Describes the hardware with Build fields and a serial number from Utils; device_type is
		// a fixed value, and the user's token is attached.
		params.put("device_name", Build.PRODUCT);
		params.put("device_model", Build.MODEL);
		params.put("device_serial_number", Utils.getSerialNum(context));
		params.put("device_type", "2");
		params.put("access_token", CurrentUser.getAuthToken());
		SonmiClient.post("/devices", params, handler);
	}

	public static void getCurrentUserInfo(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		SonmiClient.get("/user", params, handler);
	}

	public static void getUserInfo(String id, AsyncHttpResponseHandler handler) {
		// The id is appended to the path and no token is sent, unlike getCurrentUserInfo.
		SonmiClient.get("/users/" + id, null, handler);
	}

	public static void changeNickName(String nick,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("name", nick);
		// Changes the name with PUT on /user, the same path getCurrentUserInfo reads with GET.
		SonmiClient.put("/user", params, handler);
	}

	/**
	 * Sent as the "sname" field, to a different endpoint and method than changeNickName.
	 */
	public static void changeSname(String sname,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("sname", sname);
		SonmiClient.post("/user/sname", params, handler);
	}

	public static void getBoundTel(JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		// Same path as bindPhone, but read with GET and with only the token as a parameter.
		SonmiClient.get("/register/bind_mobile", params, handler);
	}

	public static void sendBindCode(String phone, AsyncHttpResponseHandler handler) {
	    
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("phone", phone);
		// Unlike sendRegisterCode, which sends only the phone, this request also carries the
		// signed-in user's token.
		SonmiClient.post("/register/send_bind_code", params, handler);
	}

	public static void sendRegisterCode(String phone,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		SonmiClient.post("/register/send_register_code", params, handler);
	}

	public static void checkTelNum(String phone,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		SonmiClient.get("/register/check_mobile", params, handler);
	}

	public static void checkVerifyCode(String phone, String code, String type,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", code);
		// type is passed through unchanged; this method does not check its value.
		params.put("type", type);
		SonmiClient.get("/register/check_code", params, handler);
	}

	public static void registerByTel(String phone, String code, String password,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		// Sent without a token: phone, code and password are all the server receives.
		SonmiClient.post("/register/register_mobile", params, handler);

	}

	public static void bindPhone(String phone, String code,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("phone", phone);
		params.put("code", code);
		SonmiClient.post("/register/bind_mobile", params, handler);
	}

	public static void changeAvatar(File file, AsyncHttpResponseHandler handler)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		// Putting a File makes loopj's RequestParams send a multipart upload; the
		// FileNotFoundException comes from this put when the file cannot be opened.
		params.put("avatar", file);
		SonmiClient.post("/user/avatar", params, handler);
	}

	public static void addPushToken(String token,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		// The device id is read from CurrentUser along with the token, so it must already be
		// stored there for the server to receive a real value.
		params.put("device_id", CurrentUser.getDeviceId());
		params.put("push_token", token);
		SonmiClient.post("/push_tokens", params, handler);
	}

	public static void updateVisitTime() {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("device_id", CurrentUser.getDeviceId());
		// The null handler makes this fire-and-forget: no caller learns of success or failure.
		SonmiClient.post("/devices/update_time", params, null);
	}

	public static void getTimelinePhotos(String before,
			JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		// When before is null, the parameter is left out entirely rather than sent empty.
		if (before != null) {
			params.put("before", before);
		}
		SonmiClient.get("/photo_timeline", params, handler);
	}

	public static void getRecommend(AsyncHttpResponseHandler handler) {
		// No parameters or token; RecommendFragment parses this reply into its list.
		SonmiClient.get("/users/recommend", null, handler);
	}

	public static void createPortfolos(ArrayList<String> ids,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		StringBuilder ps = new StringBuilder();
		for (String id : ids) {
			ps.append("," + id);
		}
		// For ids [a, b] the builder holds ",a,b", and removing the first comma gives "a,b". An
		// empty list sends an empty string instead of throwing, unlike sharePhotos.
		params.put("photo_ids", ps.toString().replaceFirst(",", ""));
		SonmiClient.post("/portfolios", params, handler);
	}

	public static void getPortfolios(String owner, int start, int size,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("owner_id", owner);
		// start and size are sent as decimal strings, e.g. start 20 and size 10 become "20" and
		// "10", with size sent under the name count.
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(size));
		Utils.printLog(params.toString());
		SonmiClient.get("/portfolios", params, handler);
	}

	public static void getSinglePortfolio(String user, String portfolioId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("owner_id", user);
		// The portfolio id goes into the path, while the owner is sent as a query parameter.
		SonmiClient.get("/portfolios/" + portfolioId + "/photos", params, handler);
	}

	public static void getNotifications(int page, int count,
			AsyncHttpResponseHandler handler) {
		Utils.printLog("start " + page);
		RequestParams params = new RequestParams();
		params.put("access_token", CurrentUser.getAuthToken());
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		// Always filters on the fixed type site_notice; page and count are converted to strings as
		// in getPortfolios.
		params.put("type", "site_notice");
		SonmiClient.get("/notifications", params, handler);
	}

	public static void checkUpdate(JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("app", "android");
		// Only the platform name is sent, and the JSON handler receives the reply.
		SonmiClient.get("/version", params, handler);
	}

	/**
	 * 手机相册
	 * 
	 * @param max_originated_at
	 *            null 获取第一个摄影集 摄影集id 获取摄影集id之后的摄影集
	 * @param count
	 * @param handler
	 */
	public static void getPhotosTimeline(String max_originated_at,
			String count, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// Leaving max_originated_at out asks for the first batch, as the parameter note says;
		// count arrives as a string and is sent as is.
		if (max_originated_at != null) {
			params.put("max_originated_at", max_originated_at);
		}
		params.put("count", count);
		SonmiClient.get("/photos/timeline", true, params, handler);
	}

	/**
	 * 获取相册列表
	 * 
	 * @param start
	 *            起始位置
	 * @param count
	 *            需要多少相册
	 * @param handler
	 */
	public static void getFolders(String start, String count,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("count", count);
		// start and count come in as strings and are not checked here.
		SonmiClient.get("/folders", true, params, handler);
	}

	/**
	 * 获取相册里照片总数
	 * 
	 * @param handler
	 */
	public static void getSyncPhotosCountAll(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// An empty RequestParams object is passed rather than null.
		SonmiClient.get("/sync_photos/count/all", true, params, handler);
	}

	/**
	 * 相册详情
	 * 
	 * @param id
	 * @param handler
	 */
	public static void getFolderInfos(String id, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		SonmiClient.get("/folders/" + id, true, params, handler);
	}
	
	/**
     * 更新相册
     * 
     * @param id
     * @param handler
     */
    public static void putFolderInfos(String id, String name, String is_public,
            AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("is_public", is_public);
        // name and is_public are sent as the caller's strings; nothing here converts or validates
        // them.
        SonmiClient.put("/folders/" + id, true, params, handler);
    }

	/**
	 * 相册里照片列表
	 * 
	 * @param folder_id
	 * @param start
	 * @param count
	 * @param handler
	 */
	public static void getFolderPhotos(String folder_id, String start,
			String count, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("folder_id", folder_id);
		params.put("start", start);
		params.put("count", count);
		// folder_id selects the album, and start and count page through it as in getFolders.
		SonmiClient.get("/photos", true, params, handler);
	}

	/**
	 * 相机照片
	 * 
	 * @param max_originated_at
	 *            null 获取第一个相机快照 摄影集 获取摄影集之后的相机快照
	 * @param count
	 * @param handler
	 */
	public static void getSyncPhotosTimeline(String max_originated_at,
			String count, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		if (max_originated_at != null) {
			// Same optional cursor as getPhotosTimeline: a null max_originated_at is omitted,
			// aimed here at the sync_photos path.
			params.put("max_originated_at", max_originated_at);
		}
		params.put("count", count);
		SonmiClient.get("/sync_photos/timeline", true, params, handler);
	}

	public static void createFolder(String name, String is_public,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("is_public", is_public);
		SonmiClient.post("/folders", true, params, handler);
	}

	public static void deleteFolder(String id, AsyncHttpResponseHandler handler) {
		// No parameters are sent: the folder id in the path is the whole request.
		SonmiClient.delete("/folders/" + id, true, handler);
	}

	/**
	 * @param photo_ids
	 *            要移动的照片
	 * @param to_folder_id
	 *            目标相册
	 * @param handler
	 */
	public static void movePhotos(String photo_ids, String to_folder_id,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// photo_ids arrives already joined by the caller, unlike sharePhotos and createPortfolos,
		// which join a list themselves.
		params.put("photo_ids", photo_ids);
		params.put("to_folder_id", to_folder_id);
		SonmiClient.post("/photos/move", true, params, handler);
	}

	/**
	 * 
	 * @param photo_ids
	 *            要删除的照片
	 * @param handler
	 */
	public static void destroyPhotosAll(String photo_ids,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("photo_ids", photo_ids);
		SonmiClient.post("/photos/destroy/all", true, params, handler);
	}

	/**
	 * 获取照片地理位置
	 * 
	 * @param handler
	 */
	public static void getGeoPhotos(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		SonmiClient.get("/photos/geo", true, params, handler);
	}

	/**
	 * 逆地理编码，根据坐标，获取位置信息
	 * 
	 * @param clientid
	 *            string 搜狗分配给开发者的 key
	 * @param type
	 *            string 请求数据的类型(json|xml)
	 * @param contenttype
	 *            string 返回坐标的类型(gcj|wgs|bd)，默认为gcj
	 * @param points
	 *            string 需要逆地理编码的经纬度，用英文逗号隔开
	 * @param handler
	 */
	public static void regeocoder(String clientid, String type,
			String contenttype, String points, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("clientid", clientid);
		params.put("type", type);
		params.put("contenttype", contenttype);
		params.put("points", points);
		// Uses a separate client method with a full external URL instead of a path on the app's
		// server, and attaches no app token; the caller supplies the key in clientid.
		SonmiClient.getSogou("http://api.go2map.com/engine/api/regeocoder/json", params,
		        handler);
	}
}
