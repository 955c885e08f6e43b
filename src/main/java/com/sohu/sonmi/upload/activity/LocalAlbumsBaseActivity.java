/*
 * Base for screens that list local photo albums. On the first resume it submits a
 * ReadLocalAlbumsThread tagged with the subclass's readThreadType and receives the results through
 * EventBus in onEventMainThread. Subclasses fill in the empty hooks and must create
 * localAlbumsAdapter before the first matching event arrives. A first batch is followed by an
 * empty LocalAlbum placeholder, which a later batch read with hasLoadMore set removes before
 * appending its albums.
 */
package com.sohu.sonmi.upload.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.sohu.sonmi.upload.adapter.LocalAlbumsBaseAdapter;
import com.sohu.sonmi.upload.modal.LocalAlbum;
import com.sohu.sonmi.upload.thread.ReadLocalAlbumsThread;
import com.sohu.sonmi.utils.RunnerUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @ClassName: LocalAlbumsBaseActivity
 * @FileName: LocalAlbumsBaseActivity.java
 * @Description:本地相册（备份和自动选图）基础Activity
 */
public class LocalAlbumsBaseActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * When true, the next matching event is treated as a continuation, so the trailing placeholder
     * is removed before the albums are appended.
     */
    protected Boolean hasLoadMore = false;
    protected Boolean hasLoaded = false;
    protected Context mContext;
    protected LocalAlbumsBaseAdapter localAlbumsAdapter;

    protected int localAlbumsCount = 0;// 本地相册的总数，包含没有照片的相册
    /**
     * Tags the read request; events whose type differs are ignored, so several album screens can
     * share the same event class.
     */
    protected int readThreadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with unregister in onDestroy; without that pairing a destroyed activity would
        // keep receiving album events.
        EventBus.getDefault().register(this);// 注册监听
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {

    }

    protected void initAdapter() {

    }

    protected void initView() {

    }

    protected void initEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // hasLoaded makes the read run only on the first resume, not every time the screen returns
        // to the foreground.
        if (!hasLoaded) {
            doBackgroundWork();
            hasLoaded = true;
        }
    }

    /**
     * @Description:完成数据初始化，包括【读取数据】
     */
    protected void doBackgroundWork() {
        RunnerUtils.submit(new ReadLocalAlbumsThread(getApplicationContext(), true, readThreadType));
    }

    protected ProgressBar progressBar = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ReadLocalAlbumsThread.ReadLocalFoldersEvent event) {
        if (event.getType() == readThreadType) {
            ArrayList<LocalAlbum> albums = event.getAlbums();
            localAlbumsCount = event.getLocalAlbumsCount();
            if (hasLoadMore) {
                // Removing first drops the placeholder left by the previous batch; done after
                // addItems it would remove the last new album instead.
                localAlbumsAdapter.removeLastItem();// 这个要放在addItems(albums)前面
                localAlbumsAdapter.addItems(albums);
            } else {
                localAlbumsAdapter.addItems(albums);
                localAlbumsAdapter.addItem(new LocalAlbum());
            }
            // Hides the progress bar, if a subclass set one, and refreshes the list after the
            // adapter holds the new items.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    localAlbumsAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
