package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK, which no registry serves: a request sent to WeChat.
 */
public abstract class BaseReq {

	public String transaction;

	public abstract boolean checkArgs();
}
