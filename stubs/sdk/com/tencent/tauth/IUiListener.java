package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK, which no registry serves: the callback a QQ request
 * reports its outcome to.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
