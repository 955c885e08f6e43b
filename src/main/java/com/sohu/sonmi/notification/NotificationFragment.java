/*
 * Shows one notification list built from three sources: an event for the first automatic upload,
 * one count notice for each completed four-week period since login, and remote notifications
 * fetched page by page. All three sources share the notifications list that NotificationAdapter
 * draws. The local sources are computed on worker threads and handed to the UI thread through the
 * handler, which first runs the posted list change and then handles message 1 so the adapter
 * refreshes afterwards. onActivityCreated binds the adapter and builds the counts. refreshContent
 * adds the first-upload event, shows progress and restarts fetching at page 1.
 */
package com.sohu.sonmi.notification;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.SonmiFragment;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.Notice;
import com.sohu.sonmi.models.Notification;
import com.sohu.sonmi.models.Notifications;
import com.sohu.sonmi.models.UploadCountNotice;
import com.sohu.sonmi.models.UploadEventNotice;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationFragment extends SonmiFragment {
    // PullToRefreshListView
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * This list is shared with the adapter and changed on the UI thread only: worker threads post
     * their changes to the handler, and the adapter learns of them through handler message 1.
     */
    private ArrayList<Notice> notifications = new ArrayList<Notice>();
    /**
     * Count notices from the latest build, kept so that a later build can remove exactly these
     * from the shared list.
     */
    private ArrayList<UploadCountNotice> uploadCounts = new ArrayList<UploadCountNotice>();
    /**
     * Set once the first-upload event has been queued, so later refreshes do not add it again.
     */
    private boolean firstUploadShown = false;

    private ProgressBar status;
    private View empty;

    private TextView title;
    /**
     * Next page to request; count is the page size sent with each request.
     */
    private int page = 1;
    private int count = 10;
    /**
     * Shared formatter for notice times; onCreate and the count loop set its zone to GMT+8 before
     * use.
     */
    public static SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd   HH:mm", Locale.CHINA);
    private static final int WEEK_COUNT = 4;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000).
     */
    private static final long DAY = 86400000;
    private static final long WEEK = DAY * 7;
    // 上传统计的时间段长度，四周
    private static final long DURATION = 4 * WEEK;
    // 登录的初始日期时间
    private static long INITIAL_TIME;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        INITIAL_TIME = LoginUtils.getInitialTime(getActivity());
        // Created on the main thread without a looper argument, so it runs there; posted runnables
        // and sent messages share its queue in order.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing here.
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.notification_layout, null);
        title = (TextView) contentView.findViewById(R.id.title_tv);
        pullToRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.notif_lv);
        listView = pullToRefreshListView.getRefreshableView();
        status = (ProgressBar) contentView.findViewById(R.id.notification_status);
        empty = contentView.findViewById(R.id.notification_empty);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once per fragment instance, over the same list the worker threads feed.
        if (adapter == null) {
            adapter = new NotificationAdapter(getActivity(), notifications);
            listView.setAdapter(adapter);
        }
        // build the upload counts for every period from the initial time until now
        getUploadCounts();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(NotificationFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(NotificationFragment.class.getSimpleName());
    }
    
    @Override
    protected void refreshContent(Context context) {
        // Entry point the base class calls; the context is not needed.
        refreshContent();
    }

    private void refreshContent() {
        // 获取第一次上传
        getFirstUpload();
        // Restarting at page 1 makes the first response drop the remote notices already shown.
        page = 1;
        showProgressView();
        fetchData(page);
    }

    public void toggle(View view) {
        ((SonmiActivity) getActivity()).toggle();
    }

    public void setTitle(String title) {

    }

    private void getFirstUpload() {
        Utils.printLog("getFirstUpload()" + firstUploadShown);
        if (!firstUploadShown) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // 获取第一次自动上传的时间
                    long firstTime = LocalSPUtils.getFirstAutoUploadTime(getActivity());
                    // Only a positive stored time produces an event notice.
                    if (firstTime > 0L) {
                        final Notice notice = new UploadEventNotice(dateFormatGmt.format(new Date(
                                firstTime)));
                        // The adapter's list changes on the UI thread only, before message 1.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Index 0 keeps the event first; getUploadCounts relies on this to
                                // insert its counts after it.
                                notifications.add(0, notice);
                            }
                        });
                        firstUploadShown = true;
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        Utils.printLog("negative");
                    }
                }
            });
            thread.start();
        }
    }

    private void getUploadCounts() {
        // A new view builds the counts again: the old ones leave the list first.
        notifications.removeAll(uploadCounts);
        uploadCounts.clear();
        Utils.printLog("init" + NotificationFragment.INITIAL_TIME);
        Thread thread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Covers only whole four-week periods that have already ended: with INITIAL_TIME
                // at t and now at t + 9 weeks, i = 0 gives [t, t + 4w) and i = 1 gives [t + 4w, t
                // + 8w), while i = 2 stops because t + 12w has not passed. Each notice is labelled
                // with its period's end time and numbered from 1.
                for (int i = 0; NotificationFragment.INITIAL_TIME + (i + 1) * DURATION < System
                        .currentTimeMillis(); i++) {
                    long startTime = NotificationFragment.INITIAL_TIME + i * DURATION;
                    long endTime = NotificationFragment.INITIAL_TIME + (i + 1) * DURATION;
                    int count = UploadTaskHelper.getTaskCount(getActivity(), startTime, endTime);
                    dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    uploadCounts.add(new UploadCountNotice(dateFormatGmt.format(new Date(
                            NotificationFragment.INITIAL_TIME + (i + 1) * DURATION)), i + 1, count));
                }
                // The adapter's list changes on the UI thread only, before message 1.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 上传统计
                        int position = 0;
                        // Counts go after the first-upload event if it is at the top, otherwise at
                        // the very top.
                        if(notifications.size() > 0 && notifications.get(0) instanceof UploadEventNotice) {
                            position = 1;
                        }
                        notifications.addAll(position, uploadCounts);
                    }
                });
                // Sent after the post, so the list change runs before the adapter is notified.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    private void fetchData(int page) {
        Sonmi.getNotifications(page, count, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // 来自网络的通知
                super.onSuccess(statusCode, content);
                ArrayList<Notification> notices = JSON.parseObject(content, Notifications.class)
                        .getNotifications();
                // A missing or empty page ends the chain of requests.
                if (notices != null && !notices.isEmpty()) {
                    // 避免重复出现相同的通知
                    Iterator<Notice> iterator = notifications.iterator();
                    // Only the first page clears earlier remote notices, so a refresh replaces
                    // them while later pages append; local notices stay. The loop tests the page
                    // argument, not the field.
                    while (page == 1 && iterator.hasNext()) {
                        if (iterator.next() instanceof Notification) {
                            iterator.remove();
                        }
                    }
                    notifications.addAll(notices);
                    adapter.notifyDataSetChanged();
                    // Each non-empty page requests the next one at once, so pages keep loading
                    // until one comes back empty or a request fails.
                    onLoadMore();
                } else {
                	// The progress bar is hidden only when loading stops, on an empty page or on
                	// failure.
                	hideProgressView();
                    if (notifications.isEmpty()) {
                        
                        showEmptyView();
                    } else {
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Utils.printLog("notif :" + content);
                hideProgressView();
                if (notifications.isEmpty()) {
                    showEmptyView();
                } else {
                    showEmptyView();
                }

            }
        });
    }

    public void onLoadMore() {
        // Advances the shared page field before fetching; the next refreshContent resets it to 1.
        page++;
        fetchData(page);
    }

    /**
     * These helpers do nothing and return false until onCreateView has found the views.
     */
    private boolean showEmptyView() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.setEmptyView(empty);
            return true;
        }
        return false;
    }

    private boolean hideProgressView() {
        if (status != null) {
            status.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
    
    private boolean showProgressView() {
        if(status != null) {
            status.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
