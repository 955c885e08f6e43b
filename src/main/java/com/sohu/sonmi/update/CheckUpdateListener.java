package com.sohu.sonmi.update;

/**
 * @ClassName: CheckUpdateListener
 * @FileName: CheckUpdateListener.java
 * @Description: 更新监听器
 */
public interface CheckUpdateListener {
    /**
     * 更新检查结束
     * @param apkUrl
     */
	void onCheckFinished(String apkUrl);
}
