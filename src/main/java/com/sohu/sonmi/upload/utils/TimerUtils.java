package com.sohu.sonmi.upload.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {

    /**
     * set a timeout timer 扼要介绍: 设置定时器，每隔timeOut执行一次task
     * 
     * @param runTask
     *            定时任务
     * @param timeOut
     *            timeOut 超时时间，单位是毫秒
     * @return timer 定时器
     */
    public static Timer setTimeout(TimerTask runTask, int timeOut) {
        Timer timer = new Timer();
        // Delay and period are both timeOut, so the task repeats. With 3000 it first runs after 3
        // s, then every 3 s, and each Timer runs on its own thread.
        timer.schedule(runTask, timeOut, timeOut);
        return timer;

    }

    /**
     * clear a timeout timer 扼要介绍: 清除掉定时器 timer
     * 
     * @param timer
     *            定时器
     */

    public static void clearTimeout(Timer timer) {
        if (timer != null) {
            // A cancelled Timer cannot schedule again. A null timer is ignored.
            timer.cancel();
            timer.purge();
        }
    }
}
