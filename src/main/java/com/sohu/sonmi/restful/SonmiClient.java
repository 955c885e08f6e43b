/*
 * Static helpers send GET, POST, PUT and DELETE requests through one shared AsyncHttpClient. They
 * build absolute URLs from BASE_URL or DOMAIN, and some variants add CurrentUser's access token
 * when asked. Every method passes the caller's handler through getWrapHandler before sending. JSON
 * handlers get 401-aware JSON dispatch, and all other handlers get a wrapper that shows a toast
 * for each error category.
 */
package com.sohu.sonmi.restful;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sohu.sonmi.R;
import com.sohu.sonmi.UILApplication;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.utils.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class SonmiClient {
	
	/**
	 * DOMAIN alone prefixes the cookie-based calls, while getAbsUrl adds BASE_URL, so
	 * "/selection/cover/newest" becomes DOMAIN + "/api/v1/selection/cover/newest".
	 */
	public static final String  DOMAIN = "https://photos.example";
	public static final String  BASE_URL_OLD = DOMAIN;
	public static final String  BASE_URL = DOMAIN + "/api/v1";
    /**
     * A single client instance is shared by every static call in this class.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * The accept header is sent only by the GET variants that pass this array and by getCover;
     * POST, PUT and DELETE send no explicit headers.
     */
    private static Header[] headers = new Header[] { new BasicHeader("accept",
            "application/json") };
    
    /**
     * Only whether a token exists is logged, never its value; this overload does not add the token
     * to params.
     */
    protected static void get(String relativeUrl, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	Utils.printLog("------------access_token present: " + (CurrentUser.getAuthToken() != null));
        client.get(null, getAbsUrl(relativeUrl), headers, params,
        		getWrapHandler(responseHandler));
    }
    
    /**
     * The url is used as given, with no base prefix, so callers pass a full address.
     */
    protected static void getSogou(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.get(null, url, headers, params,
        		getWrapHandler(responseHandler));
    }

    /**
     * The path is appended to DOMAIN, not BASE_URL, so relativeUrl must carry its own API prefix;
     * the accept header is not sent here.
     */
    protected static void get(String relativeUrl, String cookie, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	// Per-request headers, so the cookie does not replace the shared accept header
    	Header[] cookieHeaders = new Header[] { new BasicHeader("Cookie", cookie) };
        client.get(null, DOMAIN + relativeUrl, cookieHeaders, params,
        		getWrapHandler(responseHandler));
    }
    
    /**
     * When authorize is true, params must be non-null because the token is put into it; when
     * false, this behaves like the plain GET.
     */
    protected static void get(String relativeUrl, boolean authorize, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	if (authorize) {
    		params.put("access_token", CurrentUser.getAuthToken());
    	}
        client.get(null, getAbsUrl(relativeUrl), headers, params,
        		getWrapHandler(responseHandler));
    }

    protected static void post(String relativeUrl, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	Utils.printLog("------------access_token present: " + (CurrentUser.getAuthToken() != null));
        client.post(null, getAbsUrl(relativeUrl), params,
        		getWrapHandler(responseHandler));
    }
    
    /**
     * Same token rule as the GET overload: a null params with authorize true cannot be used.
     */
    protected static void post(String relativeUrl, boolean authorize, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	if (authorize) {
    		params.put("access_token", CurrentUser.getAuthToken());
    	}
        client.post(null, getAbsUrl(relativeUrl), params,
        		getWrapHandler(responseHandler));
    }

    protected static void put(String relativeUrl, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.put(null, getAbsUrl(relativeUrl), params,
        		getWrapHandler(responseHandler));
    }

    protected static void put(String relativeUrl, boolean authorize, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	if (authorize) {
    		params.put("access_token", CurrentUser.getAuthToken());
    	}
        client.put(null, getAbsUrl(relativeUrl), params,
        		getWrapHandler(responseHandler));
    }

	/**
	 * The POST goes to DOMAIN + relativeUrl with a Cookie header and a null content type, leaving
	 * encoding to RequestParams.
	 */
	protected static void tokenPost(String relativeUrl, String cookie, RequestParams params,
                                    AsyncHttpResponseHandler responseHandler) {
		// This local array hides the static headers field, so only the Cookie header is sent.
		Header[] headers = new Header[1];
        headers[0] = new BasicHeader("Cookie", cookie);
		client.post(null, SonmiClient.DOMAIN  + relativeUrl, headers, params,null,
				getWrapHandler(responseHandler));
	}

    /**
     * The query string is fixed text and does not include CurrentUser's token; compare the
     * overload below.
     */
    protected static void delete(String relativeUrl,
            AsyncHttpResponseHandler responseHandler) {
        client.delete(getAbsUrl(relativeUrl) + "?access_token=xxx",
        		getWrapHandler(responseHandler));
    }

    /**
     * The authorize flag is not read: the token is always appended, and relativeUrl must not
     * already contain "?" because a new query string is started here.
     */
    protected static void delete(String relativeUrl, boolean authorize,
            AsyncHttpResponseHandler responseHandler) {
    	client.delete(null, getAbsUrl(relativeUrl)+ "?access_token=" + CurrentUser.getAuthToken(),
        		getWrapHandler(responseHandler));
    }

    public static void getCover(AsyncHttpResponseHandler responseHandler) {
        client.get(null, getAbsUrl("/selection/cover/newest"),headers,
        		null, getWrapHandler(responseHandler));
    }
    
    private static  String getAbsUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
    
    /**
     * The instanceof test must come first: a JsonHttpResponseHandler is also an
     * AsyncHttpResponseHandler, so reversing the order would send JSON handlers to the toast
     * wrapper.
     */
    private static AsyncHttpResponseHandler getWrapHandler(AsyncHttpResponseHandler rawHandler){
    	if (rawHandler instanceof JsonHttpResponseHandler  )
            return new AuthJsonResponseHandler((JsonHttpResponseHandler)rawHandler);
    	return new SonmiResponseHandler(rawHandler);
    }
    
    /**
     * Returning true from onAuthFailure means a 401 still reaches the caller's onFailure with the
     * parsed JSON body.
     */
    private static  class  AuthJsonResponseHandler extends WrapAsyncJsonHttpHandler{
        public AuthJsonResponseHandler(JsonHttpResponseHandler rawHandler) {
			super(rawHandler);
		}

    	@Override
    	protected  boolean onAuthFailure(Throwable  e,JSONObject errorResponse){
    		return  true;
    	}
    }
    
    /**
     * Maps each error hook to one of three toasts: unknown host for parameter, method, host and
     * cache errors; a generic exception message for missing resources and server errors; and
     * unauthorized for auth errors.
     */
    private static  class  SonmiResponseHandler extends SonmiAsyncHttpHandler{
        public SonmiResponseHandler(AsyncHttpResponseHandler rawHandler) {
			super(rawHandler);
		}
		@Override
		protected void parameterError() {
			// The application context is used, so a toast can be shown without any activity
			// reference.
			Toast.makeText(UILApplication.getContext(), R.string.network_unknownhost, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void unAuthorized() {
			Toast.makeText(UILApplication.getContext(), R.string.network_unauthorized, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void noResource() {
			Toast.makeText(UILApplication.getContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void noMethod() {
			Toast.makeText(UILApplication.getContext(), R.string.network_unknownhost, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void serverError() {
			Toast.makeText(UILApplication.getContext(), R.string.network_exception, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void unknownHost() {
			Toast.makeText(UILApplication.getContext(), R.string.network_unknownhost, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void cacheIOError() {
			Toast.makeText(UILApplication.getContext(), R.string.network_unknownhost, Toast.LENGTH_SHORT).show();
		}
    }
}
