/*
 * Static hooks for activities to call from their own onResume and onPause: each logs the context,
 * then hands it to KeyGuardManager, resume to resumeExcute and pause to pauseCheck.
 */
package com.sohu.sonmi;

import android.content.Context;

import com.sohu.sonmi.keyguard.KeyGuardManager;
import com.sohu.sonmi.upload.utils.LogUtils;

public class ActivityLifeManager {

    public static void onResume(Context context){
        LogUtils.d("ActivityLifeManager onResume: " + context.toString());
        KeyGuardManager.resumeExcute(context);
    }

    public static void onPause(Context context){
        LogUtils.d("ActivityLifeManager onPause: " + context.toString());
        KeyGuardManager.pauseCheck(context);
    }

}
