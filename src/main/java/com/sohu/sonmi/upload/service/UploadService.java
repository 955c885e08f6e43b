/*
 * Runs the photo upload loop as a sticky Android service, started by a start command once the user
 * data check succeeds, by a polling action that first adds pending auto-upload tasks, or by a
 * network change to wifi. Every start goes through startExecute, where the isExecuted flag lets
 * only one loop run at a time. The loop runs execute, uploadTask, doRealUpload, then
 * CheckMD5Handler or uploadByQualityType and UploadUtils.upload, and each http handler calls
 * execute or stopUpload again, so one photo is in flight at a time. The queue is the static
 * UploadTasks, refilled ten at a time by checkIfHasMore. beginUpload makes the start event and
 * uploading flag go out once per run, before the first photo is sent or found on the server.
 */
package com.sohu.sonmi.upload.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.sohu.sonmi.R;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.restful.WrapAsyncJsonHttpHandler;
import com.sohu.sonmi.settings.SettingsUtil;
import com.sohu.sonmi.upload.event.ConnectionChangeEvent;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.StringUtils;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.rpc.RpcUtils;
import com.sohu.sonmi.upload.utils.rpc.ServiceRpcUtils;
import com.sohu.sonmi.upload.utils.service.CheckUtils;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.upload.utils.service.UploadUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.sohu.sonmi.utils.FileUtils;
import com.sohu.sonmi.utils.NetworkUtils;
import com.sohu.sonmi.utils.RunnerUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {

    public static final String TAG = "com.sohu.sonmi.service";

    /**
     * Intent action that makes onStartCommand add pending auto-upload tasks before starting; any
     * other or missing action starts the run directly.
     */
    public static final String POLLING_SYNC_ACTION = "com.sohu.sonmi.action.polling_sync_action";

    // 当前上传任务是否在运行
    private AtomicBoolean isExecuted = new AtomicBoolean(false);

    private Context mContext;
    // 上传类型
    private static int uploadType;
    // 上传的图片质量
    private static int uploadQualityType;
    // 是否仅WIFI下上传
    private static boolean isOnlyWifi;
    // 已上传的个数
    private int uploadedCount = 0;
    // 未上传的个数
    private int unUploadCount = 0;
    // 开始上传标志
    private boolean beginUpload;
    // 上一次上传开始时间
    private long lastUploadStartTime = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.w(TAG, "=== SERVICE ON CREATE ===");
        // The handlers and helpers below use mContext, so nothing here works before onCreate has
        // run.
        mContext = this;
        beginUpload = false;
        // 注册ContentObserver
        ServiceUtils.registerContentObserver(mContext);
        // 注册ConnectionReceiver
        ServiceUtils.registerConnectionReceiver(mContext);
        // 初始化Rpc服务
        ServiceRpcUtils.getInstance().init();

        // Registering makes onEvent(ConnectionChangeEvent) receive network changes; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 启动服务的Action
        final String action = intent != null ? intent.getAction() : "";
        // Neither path starts unless onSuccess is called.
        CheckUtils.checkUserData(mContext, new CheckUtils.CheckUserDataCallback() {
            @Override
            public void onSuccess() {
                if (StringUtils.isNotEmpty(action) && action.equals(POLLING_SYNC_ACTION)) {
                    // 后台轮询执行
                    LogUtils.w(TAG, "--- POLLING SERVICE ---");
                    doBackgroundSync();
                } else {
                    // 手动主动执行
                    LogUtils.w(TAG, "--- STARTING SERVICE ---");
                    LogUtils.d(TAG, "--- (On Start)>>>>>>>> " + isExecuted);
                    startExecute();
                }
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which the action check above treats as a manual start.
        return START_STICKY;
    }

    // 后端同步操作
    private void doBackgroundSync() {
        // The work is handed to RunnerUtils, and startExecute is called there only after the
        // insert, so the new tasks are in the database before startExecute counts them.
        RunnerUtils.submit(new Runnable() {
            public void run() {
                ArrayList<Photo> tasks = new ArrayList<Photo>();
                ArrayList<Photo> autoTasks = UploadTaskHelper.getAutoUnBackupTasks(mContext);
                // null when there are no backup albums yet
                if (autoTasks == null) autoTasks = tasks;
                if (autoTasks.size() > 0) UploadTasks.add(mContext, autoTasks);
                LogUtils.d(TAG, "--- (On Sync)>>>>>>>>  --- " + autoTasks.size());
                LogUtils.w(TAG, "--- Try To Start The Auto Upload Service ---");
                startExecute();
            }
        });
    }

    // 开始执行上传任务
    private void startExecute() {
        // 当前时间
        long now = System.currentTimeMillis();
        // 最近5分钟无上传操作, 重置isExecuted
        if (lastUploadStartTime != -1 && now - lastUploadStartTime > UploadConstants.UPLOAD_SERVICE_UPLOAD_TIME_THRESHOLD) {
            // The threshold is 300000 ms. lastUploadStartTime is set only when a request is sent,
            // so -1 leaves the flag alone; otherwise a run with no new request for 5 minutes no
            // longer blocks a new start.
            isExecuted.set(false);
        }
        // 如果为false, 则将其设置为true, 启动上传
        // 否则表示服务已在运行
        if (isExecuted.compareAndSet(false, true)) {
            // 读取上传类型
            uploadType = LocalSPUtils.getUploadType(mContext);
            // 读取仅wifi上传
            isOnlyWifi = SettingsUtil.isOnlyWifi(mContext);
            // 读取上传压缩类型
            uploadQualityType = LocalSPUtils.getUploadQualityType(mContext);
            // 复位已上传个数
            uploadedCount = 0;
            // 查询未上传的个数
            unUploadCount = UploadTaskHelper.getTaskCount(mContext, (uploadType == UploadConstants.AUTO_UPLOAD) ? 0 : 2);
            // 初始日志信息
            LogUtils.w(TAG, "--- UnUploadCount <" + unUploadCount + "> ---");
            // 如果未上传个数大于0, 开始执行
            if (unUploadCount > 0) {
                // 是否需要触发RPC事件
                beginUpload = true;
                // 执行上传
                execute();
            } else {
                // 重置执行状态为可上传
                isExecuted.set(false);
            }
        } else {
            // A second start during a run only logs; the running loop still picks up new database
            // tasks when its queue empties, through checkIfHasMore.
            LogUtils.w(TAG, "--- Service Is Already Running! ---");
        }
    }

    // 执行上传操作
    private void execute() {
        // 队列是否为空
        if (UploadTasks.size() == 0) {
            // 查询是否还有未上传的任务
            checkIfHasMore();
        } else {
            // 从队列中取出任务
            final Photo task = UploadTasks.poll();
            // poll() removes the task, so each early return below leaves it out of the queue; it
            // can come back only through a later load from the database.
            LogUtils.d(TAG, "<" + task.getId() + "> " + task.toString());
            // 检查上传类型是否有更改
            if (!CheckUtils.checkUploadType(mContext, task)) {
                // stopUpload clears isExecuted, so the startExecute call below succeeds, rereads
                // the upload type and loads tasks with the matching status.
                LogUtils.w(TAG, "--- Upload status and upload types do not match, to terminate the current upload task ---");
                stopUpload();
                LogUtils.w(TAG, "--- Try to restart the upload task, matching the current upload task type ---");
                startExecute();
                return;
            }
            // Network and token failures stop the run without touching retry counts; a later wifi
            // event or start command begins a new run.
            if (!CheckUtils.checkNetwork(mContext)) {
                LogUtils.w(TAG, "--- The current network should not be uploaded ---");
                stopUpload();
                return;
            }
            if (!CheckUtils.checkUserData(mContext)) {
                LogUtils.w(TAG, "--- User AccessToken Is Not Available ---");
                stopUpload();
                return;
            }
            // 当失败次数超过限定次数时, 跳过任务
            if (!CheckUtils.checkRetryCount(mContext, task)) {
                // jumpOverTask moves on to the next queued task or stops the run.
                LogUtils.w(TAG, "--- More than retries <3> Delete task ---");
                jumpOverTask();
                return;
            }
            // From here the result comes back through the exceptions caught in uploadTask or
            // through the http handlers, each of which calls execute or stopUpload to keep the
            // loop going or end it.
            uploadTask(task);
        }
    }

    // 结束上传任务
    private void stopUpload() {
        // 禁止任务上传
        isExecuted.set(false);
        // 记录上传中状态
        LocalSPUtils.setUploading(mContext, false);
        // 清空任务队列
        UploadTasks.clear();
        // 发送上传结束事件
        if (!beginUpload) RpcUtils.postRpcUploadStopEvent();
        // beginUpload is still true when the run stops before any photo was sent, so no stop event
        // follows a run that posted no start event.
        LogUtils.w(TAG, "--- Now The Upload Tasks Is Going To Shut Down ---");
    }

    // 检查是否还有任务
    private void checkIfHasMore() {
        // 查询数据库状态类型参数值
        final int status = (uploadType == UploadConstants.AUTO_UPLOAD) ? 0 : 2;
        // 手动/自动上传描述
        if (uploadType == UploadConstants.AUTO_UPLOAD) {
            LogUtils.w(TAG, "--- For automatic upload task ---");
        } else {
            LogUtils.w(TAG, "--- For manual upload task ---");
        }
        // load appends up to ten tasks and returns the queue size; this is reached only with an
        // empty queue, so zero means no task of this status is left in the database.
        if (UploadTasks.load(mContext, status) == 0) {
            // 禁止任务上传
            isExecuted.set(false);
            // 记录上传中状态
            LocalSPUtils.setUploading(mContext, false);
            // 发送上传结束事件
            if (!beginUpload) RpcUtils.postRpcUploadOverEvent();
            // As in stopUpload, the over event is posted only if the start event was posted.
            LogUtils.w(TAG, "--- The task list is empty ---");
        } else {
            // 继续执行
            LogUtils.w(TAG, "--- The newly added detected <" + UploadTasks.size() + "> ---");
            // execute and checkIfHasMore call each other until a task is sent, a check stops the
            // run, or the database has no more tasks.
            execute();
        }
    }

    // 上传单个任务
    private void uploadTask(final Photo task) {
        // A missing file skips only this photo, with its retry count set to 4; any other exception
        // stops the whole run.
        try {
            doRealUpload(task);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // 文件不存在, 将该图的失败次数标记为4
            UploadUtils.updatePhotoRetryCount(mContext, task, 4);
            // 跳过任务
            jumpOverTask();
        } catch (Exception e) {
            e.printStackTrace();
            // 结束上传
            stopUpload();
        }
    }

    /**
     * Missing or empty files only get their retry count raised and are skipped; a missing MD5 is
     * computed once and set on the task before either path below uses it.
     */
    private void doRealUpload(final Photo task) throws FileNotFoundException, IOException {
        // 获取文件
        File file = new File(task.getImage_url());
        // 输出该图片信息
        LogUtils.d(TAG, "<" + task.getId() + "> Name : " + file.getName() + " Size : " + (file.length() / 1024) + "K");
        // 查看文件是否存在 && 其byte数值大于0
        if (file.isFile() && file.length() > 0) {
            // 判断MD5是否为空
            if (task.getMd5() == null || task.getMd5().length() == 0) {
                String md5 = FileUtils.getMD5(file);
                LogUtils.d(TAG, "<" + task.getId() + "> MD5 : " + md5);
                // An empty MD5 is handled like an unreadable file: retry count plus one, then the
                // next task.
                if (md5.length() <= 0) {
                    LogUtils.e(TAG, "<" + task.getId() + "> File MD5 appear problem, skip！");
                    UploadUtils.updatePhotoRetryCount(mContext, task, task.getRetry_count() + 1);
                    jumpOverTask();
                    return;
                }
                task.setMd5(md5);
            }
            // 状态为2时直接上传, 否则先检查服务端是否已有该MD5
            if (task.getStatus() == 2) {
                // Status 2, the status loaded for manual uploads, skips the server MD5 check.
                uploadByQualityType(task, file);
            } else {
                UploadUtils.checkRemoteMd5(task.getMd5(), new CheckMD5Handler(task, file));
            }
        } else {
            LogUtils.e(TAG, "<" + task.getId() + "> File appear problem, skip！");
            UploadUtils.updatePhotoRetryCount(mContext, task, task.getRetry_count() + 1);
            jumpOverTask();
        }
    }

    private void uploadByQualityType(Photo task, File file) throws FileNotFoundException {
        int orientation = task.getOrientation();
        // compressFile stays null for any quality type other than the two handled below, so the
        // original file is sent.
        File compressFile = null;
        // 根据上传图片选项
        // 0-原图
        // 1-压缩图
        if (uploadQualityType == UploadConstants.ORIGINAL_UPLOAD) {
            if (orientation != 0) {
                LogUtils.w(TAG, "<" + task.getId() + "> --- Rotate Original Image File Uploading... ---");
                // An oversized rotated copy is deleted and the
                // original is used, which must then pass the same limit below.
                compressFile = FileUtils.getRotateFile(file, orientation);
                // 检查图片不得大于15M
                if (compressFile != null && compressFile.length() > UploadConstants.MAX_UPLOAD_SIZE_LIMIT) {
                    LogUtils.w(TAG, "<" + task.getId() + "> --- Rotate Image Is Too Big, Upload Origin ---");
                    // 删除该临时图片文件
                    compressFile.delete();
                    // 压缩文件清空
                    compressFile = null;
                }
            } else {
                LogUtils.w(TAG, "<" + task.getId() + "> --- Original Image File Uploading... ---");
            }
        } else if (uploadQualityType == UploadConstants.COMPRESS_UPLOAD) {
            LogUtils.w(TAG, "<" + task.getId() + "> --- Compress Image File Uploading... ---");
            // The orientation is passed along so the compressed copy is also rotated.
            compressFile = FileUtils.compressFile(file, orientation, UploadConstants.COMPRESSED_FILE_QUALITY);
            if (compressFile == null) {
                LogUtils.e(TAG, "<" + task.getId() + "> File compression appear problem, upload the source file！");
            }
        }
        // 如果打开旋转/压缩图片, 则用压缩后的文件来上传
        File upFile = null;
        // Example: original quality, orientation 90, rotated copy over the limit; the copy was
        // deleted and set to null above, so the original is checked against the limit and sent.
        if (compressFile == null) {
            upFile = file;
        } else {
            upFile = compressFile;
        }
        // 检查图片不得大于15M
        if (upFile.length() > UploadConstants.MAX_UPLOAD_SIZE_LIMIT) {
            // Too large to upload: retry count 4 and the loop moves on. The toast goes to the main
            // thread, since this may run on a worker or an http thread.
            final String upPath = upFile.getAbsolutePath();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, String.format(getString(R.string.photo_over_limit_toast_text), upPath), Toast.LENGTH_SHORT).show();
                }
            });
            LogUtils.e(TAG, "<" + task.getId() + "> File Size Over Max Limit！");
            UploadUtils.updatePhotoRetryCount(mContext, task, 4);
            jumpOverTask();
        } else {
            // Cleared at the first photo actually sent in a run, so the uploading flag and start
            // event are set once; unUploadCount here is the count taken in startExecute.
            if (beginUpload) {
                // 复位开始上传标记
                beginUpload = false;
                // 记录上传中状态
                LocalSPUtils.setUploading(mContext, true);
                // 发送上传开始事件
                RpcUtils.postRpcUploadStartEvent(uploadedCount, unUploadCount);
            }
            // 记录最后一次上传时间
            lastUploadStartTime = System.currentTimeMillis();
            // The server gets the original file name even when a rotated or compressed copy is
            // sent; compressFile goes to the handler so the copy can be deleted afterwards.
            UploadUtils.upload(file.getName(), upFile, task, new UploadHandler(task, compressFile));
        }
    }

    // 跳过该任务,继续上传队列中的任务
    private void jumpOverTask() {
        // Stops only when the queue is empty and the last load returned fewer than ten rows;
        // otherwise execute takes the next task or, on an empty queue, loads another batch.
        if (UploadTasks.size() <= 0 && !UploadTasks.hasMore()) {
            stopUpload();
        } else {
            execute();
        }
    }

    // 监测到网络状态变更事件
    public void onEvent(ConnectionChangeEvent ev) {
        // 获取网络变更 当前状态
        Boolean isWIFI = NetworkUtils.checkWifi(mContext);
        // Only a change to wifi starts a run; losing wifi does nothing here, and the running loop
        // stops at its next task through checkNetwork.
        LogUtils.w(TAG, "--- Network Connection Changed --- " + isWIFI);
        // 如果是wifi, 尝试开始上传
        if (isWIFI) {
            // 提示开始上传任务
            LogUtils.w(TAG, "--- Try To Start The Upload Service ---");
            startExecute();
        }
    }

    /**
     * These setters and the getters below act on static fields; startExecute rereads all three
     * settings at the start of each new run, replacing what was set here.
     */
    public static void setUploadType(int type) {
        uploadType = type;
    }

    public static void setUploadQualityType(int type) {
        uploadQualityType = type;
    }

    public static void setOnlyWifi(boolean type) {
        isOnlyWifi = type;
    }

    public static int getUploadType() {
        return uploadType;
    }

    public static int getUploadQualityType() {
        return uploadQualityType;
    }

    public static boolean isOnlyWifi() {
        return isOnlyWifi;
    }

    /**
     * Receives the result of one file upload; file is the rotated or compressed copy, or null when
     * the original was sent.
     */
    private class UploadHandler extends WrapAsyncJsonHttpHandler {

        private Photo photo;
        private File file;

        public UploadHandler(Photo photo, File file) {
            this.photo = photo;
            this.file = file;
        }

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            LogUtils.d(TAG, "<" + photo.getId() + "> " + response.toString());
            // A sent copy marks the photo as compressed, so a rotated original counts as
            // COMPRESS_UPLOAD too; the status is read before updatePhotoStatus so the remaining
            // count uses this run's status.
            photo.setUploadQuality(file == null ? UploadConstants.ORIGINAL_UPLOAD : UploadConstants.COMPRESS_UPLOAD);
            // 获取数据库状态类型参数值
            final int status = photo.getStatus();
            // 更新为上传成功
            UploadUtils.updatePhotoStatus(mContext, photo);
            // 查询未上传的个数
            unUploadCount = UploadTaskHelper.getTaskCount(mContext, status);
            // 发送图片上传成功事件
            RpcUtils.postRpcUploadSuccessEvent(photo, ++uploadedCount, unUploadCount);
            // 继续上传操作
            execute();
        }

        @Override
        public void onFinish() {
            // Only the temporary copy is deleted; with a null file the original is left alone.
            super.onFinish();
            // 删除压缩文件
            if (file != null) {
                LogUtils.w(TAG, "--- Delete The Compressed File ---" + file.getAbsolutePath());
                file.delete();
            }
        }

        @Override
        public void onFailure(Throwable error, JSONObject errorResponse) {
            // A failure with a JSON body counts as one failed attempt for this photo and the loop
            // goes on.
            LogUtils.e(TAG, "[Upload Fail] < " + photo.getId() + " - " + photo.getMedia_store_id() + "> " + error.getMessage());
            // 更新失败次数+1
            UploadUtils.updatePhotoRetryCount(mContext, photo, photo.getRetry_count() + 1);
            // 继续上传操作
            execute();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A failure with a text body ends the whole run and leaves the retry count as it was.
            LogUtils.e(TAG, "[Upload Fail] < " + photo.getId() + " - " + photo.getMedia_store_id() + "> " + error.getMessage() + " -- " + content);
            // 停止上传
            stopUpload();
        }

        @Override
        protected boolean onAuthFailure(Throwable error, JSONObject errorResponse) {
            // Auth failures stop the run; false is returned to the base handler.
            LogUtils.e(TAG, "--- From Auth Failure ---");
            stopUpload();
            return false;
        }

    }

    /**
     * If the server lacks the MD5 the file goes through uploadByQualityType; otherwise the photo
     * is marked uploaded without being sent and counted as a success.
     */
    private class CheckMD5Handler extends WrapAsyncJsonHttpHandler {

        private final Photo photo;
        private final File file;

        public CheckMD5Handler(Photo photo, File file) {
            this.photo = photo;
            this.file = file;
        }

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            LogUtils.d(TAG, "<" + photo.getId() + "> " + response.toString());
            try {
                // Any status other than MD5_NOT_EXIST counts as already on the server.
                if (response.getInt("status") == UploadConstants.MD5_NOT_EXIST) {
                    uploadByQualityType(photo, file);
                } else {
                    // 获取数据库状态类型参数值
                    final int status = photo.getStatus();

                    // 更新为上传成功
                    UploadUtils.updatePhotoStatus(mContext, photo);
                    // 发送上传开始事件
                    if (beginUpload) {
                        // 复位开始上传标记
                        beginUpload = false;
                        // 记录上传中状态
                        LocalSPUtils.setUploading(mContext, true);
                        // 发送上传开始事件
                        RpcUtils.postRpcUploadStartEvent(uploadedCount, unUploadCount);
                    }

                    // 查询未上传的个数
                    unUploadCount = UploadTaskHelper.getTaskCount(mContext, status);
                    // 发送图片上传成功事件
                    RpcUtils.postRpcUploadSuccessEvent(photo, ++uploadedCount, unUploadCount);

                    // 继续上传操作
                    execute();
                }
            } catch (IOException e) {
                // A missing file from uploadByQualityType or unreadable JSON skips this photo
                // without changing its retry count.
                e.printStackTrace();
                execute();
            } catch (JSONException e) {
                e.printStackTrace();
                execute();
            }
        }

        @Override
        public void onFailure(Throwable error, JSONObject errorResponse) {
            // Unlike UploadHandler, a JSON failure here leaves the retry count unchanged.
            LogUtils.e(TAG, "[Get MD5 Fail] < " + photo.getId() + " - " + photo.getMedia_store_id() + "> " + error.getMessage());
            // 继续上传操作
            execute();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // A text-body failure ends the whole run.
            LogUtils.e(TAG, "[Get MD5 Fail] < " + photo.getId() + " - " + photo.getMedia_store_id() + "> " + error.getMessage() + " -- " + content);
            // 停止上传
            stopUpload();
        }

        @Override
        protected boolean onAuthFailure(Throwable error, JSONObject errorResponse) {
            LogUtils.e(TAG, "--- From Auth Failure ---");
            stopUpload();
            return false;
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "--- Service Has Been Binded! ---");
        // Clients that bind get the messenger binder of the RPC singleton set up in onCreate.
        return ServiceRpcUtils.getInstance().getMessager().getBinder();
    }


    @Override
    public void onDestroy() {
        // Undoes the receiver, observer and event bus registrations made in onCreate.
        ServiceUtils.unregisterContentObserver(mContext);
        ServiceUtils.unregisterConnectionReceiver(mContext);

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


}
