/*
 * Base for content fragments that SonmiActivity refreshes when showing them again.
 */
package com.sohu.sonmi;

import android.content.Context;
import android.support.v4.app.Fragment;

public abstract class SonmiFragment extends Fragment {
	
	/** 通知Fragment刷新页面 */
	protected abstract void refreshContent(Context context);

}
