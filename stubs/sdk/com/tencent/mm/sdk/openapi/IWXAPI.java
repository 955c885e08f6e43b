package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK, which no registry serves: the app's handle on WeChat.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
