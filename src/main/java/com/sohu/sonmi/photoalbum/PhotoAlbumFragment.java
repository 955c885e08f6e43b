/*
 * Shows the user's photo albums in a pull-to-refresh grid backed by the shared list
 * PersistenceData.albumSections. The first entry of that list carries the total synced photo
 * count, and the last grid position opens album creation. On a fresh start the fragment either
 * shows the cached list or, when the cache read returns false, adds a local backup entry and asks
 * the server for both the photo count and the first page of folders. Pull-down, the stored update
 * flag checked in onResume, and the PHOTO_ALBUM_UPDATE event all re-run both requests, and the
 * isSyncPhotosCountAll flag lets the second response redraw the grid. Results from the detail and
 * set/new screens patch the list and the persisted data, and tell other views to update through
 * EventBus events.
 */
package com.sohu.sonmi.photoalbum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.setnew.PhotoAlbumSetNewActivity;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.auto.SelectBackupAlbumActivity;
import com.sohu.sonmi.upload.manual.SelectUploadAlbumActivity;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.widgets.ProgressWheel;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;

public class PhotoAlbumFragment extends Fragment {

    /**
     * Key read from the photo-count response; its integer value becomes the photo number of the
     * first entry.
     */
    private static final String KEY_RESPONSE_DATA = "count";

    /**
     * Bundle key under which onSaveInstanceState stores the album list and onCreate reads it back.
     */
    private final String ALBUMS = "ALBUMS";
    /**
     * Page size for folder requests; it is also the smallest count that updatePhotoAlbums reloads.
     */
    private final int FOLDER_STEP = 20;
    private final int FOLDER_INIT = 0;

    private LinearLayout notice = null;
    private ProgressWheel progressWheel = null;
    private Button autoUpload = null;
    private Button manualUpload = null;

    private PullToRefreshGridView pullRefreshGridView = null;
    private GridView gridView = null;
    private PhotoAlbumAdapter adapter = null;
    private ProgressBar status = null;

    /**
     * Shared with PersistenceData, so any other reader of albumSections sees edits made here.
     * Entries between the first and the last are server folders, which is why pull-up paging takes
     * its offset from size minus two.
     */
    private ArrayList<PhotoAlbumBean> albums = PersistenceData.albumSections;
    private boolean isPullToRefresh = false;
    private boolean isLoadToRefresh = false;
    /**
     * Set right after two requests are fired together. The first of the two responses to reach
     * notifyAdapter clears it without redrawing, and the second hides the spinner and redraws, so
     * the grid never shows a half-finished update.
     */
    private boolean isSyncPhotosCountAll = false;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every position except the last opens the album detail, and the last opens the
            // creation screen. For example, with 5 entries positions 0 to 3 open details and
            // position 4 creates an album.
            if (position < albums.size() - 1) {
                Intent intent = new Intent();
                intent.putExtra("ALBUM_INFO", albums.get(position));
                intent.setClass(getActivity(), PhotoAlbumDetailActivity.class);
                startActivityForResult(intent, 3);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } else {
                Intent intent = new Intent();
                intent.putExtra("ACTIVITY_FROM_TAG", "ACTIVITY_FROM_NEW");
                intent.setClass(getActivity(), PhotoAlbumSetNewActivity.class);
                startActivityForResult(intent, PhotoAlbumSetNewActivity.NEW_REQUEST);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The first and last entries cannot be edited. A long press on position 0 does
            // nothing, but returning true still consumes it, so no normal click follows.
            if ((position < albums.size() - 1) && (position > 0)) {
                Intent intent = new Intent();
                intent.putExtra("ACTIVITY_FROM_TAG", "ACTIVITY_FROM_SET");
                intent.putExtra("ACTIVITY_FROM_SET", albums.get(position));
                intent.setClass(getActivity(), PhotoAlbumSetNewActivity.class);
                startActivityForResult(intent, PhotoAlbumSetNewActivity.SET_REQUEST);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
            else if (position == albums.size() - 1) {
                Intent intent = new Intent();
                intent.putExtra("ACTIVITY_FROM_TAG", "ACTIVITY_FROM_NEW");
                intent.setClass(getActivity(), PhotoAlbumSetNewActivity.class);
                startActivityForResult(intent, PhotoAlbumSetNewActivity.NEW_REQUEST);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }

            return true;
        }
    };

    private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Marks the pull so that the folder response rebuilds the list from scratch and
            // hideRefreshView ends the pull animation.
            isPullToRefresh = true;
            // 更新照片数目

            getSyncPhotosCountAll();
            // The response handlers run later on the main thread, so setting the flag after the
            // count request is fired still comes before either response.
            isSyncPhotosCountAll = true;
            getFolders(FOLDER_INIT, FOLDER_STEP, false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            isLoadToRefresh = true;
            // 加载更多

            getFolders(albums.size() - 2, FOLDER_STEP, false);
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.photo_time_notice_auto_upload:
                // Both buttons first hide the notice panel by posting an event that this
                // fragment's own onEventMainThread handles, then open the chosen upload screen.
                EventBus.getDefault().post(new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
                startActivity(new Intent(getActivity(), SelectBackupAlbumActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                MobclickAgent.onEvent(getActivity(), "manual_auto_backup");
                break;

            case R.id.photo_time_notice_manual_upload:
                EventBus.getDefault().post(new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
                startActivity(new Intent(getActivity(), SelectUploadAlbumActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                MobclickAgent.onEvent(getActivity(), "manual_auto_choose_picture");
                break;
            }

        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (view.getId()) {
            case R.id.photo_time_notice:
                // A touch on the notice panel hides it; returning false does not consume the
                // event, so the view's normal touch handling still runs.
                EventBus.getDefault().post(new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
                break;
            }

            return false;
        }

    };

    private final Comparator<PhotoAlbumBean> comparator = new Comparator<PhotoAlbumBean>() {

        @Override
        public int compare(PhotoAlbumBean lhs, PhotoAlbumBean rhs) {
            return (int) (lhs.getCreated_at() - rhs.getCreated_at());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With saved state, the field is replaced by the list saved in onSaveInstanceState.
        // Without it, the shared list is reset so it holds only the entry added by
        // addNewAlbumData.
        if (savedInstanceState != null) {
            albums = (ArrayList<PhotoAlbumBean>) savedInstanceState.getSerializable(ALBUMS);
        } else {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView, so events arrive only while the views that the
        // handlers touch exist.
        EventBus.getDefault().register(this);

        final View view = inflater.inflate(R.layout.photo_album_fragment, null);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading runs on a fresh start, or when a restored list holds only the single entry that
        // initData creates. A restored list with more entries is shown as it is.
        if (savedInstanceState == null) {
            status.setVisibility(View.VISIBLE);

            getFoldersDatabase();
        } else if ((savedInstanceState != null) && (albums.size() == 1)) {
            status.setVisibility(View.VISIBLE);

            getFoldersDatabase();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == PhotoAlbumSetNewActivity.MODIFY_RETURN) {
            PhotoAlbumBean album = (PhotoAlbumBean) data.getSerializableExtra("ACTIVITY_FROM_SET");
            long albumId = album.getId();

            int albumCurrent = 0;
            // Searches for the entry with the returned id, stopping before the last position,
            // which the grid uses for creation. The match is then replaced in place and persisted.
            while (albumCurrent < albums.size() - 1) {
                if (albumId == albums.get(albumCurrent).getId()) {
                    break;
                } else {
                    albumCurrent++;
                }
            }

            albums.set(albumCurrent, album);
            PersistenceData.addPhotoAlbum(album);
            adapter.notifyDataSetChanged();
        } else if (resultCode == PhotoAlbumSetNewActivity.DELETE_RETURN) {
            final PhotoAlbumBean album = (PhotoAlbumBean) data.getSerializableExtra("ACTIVITY_FROM_SET");
            if (album != null) {
                // The album leaves both this list and the persisted data, and the time and
                // location views are told to refresh because they may show its photos.
                albums.remove(album);
                PersistenceData.deletePhotoAlbum(album);
                EventBus.getDefault().post(new AppEventAction("PHOTO_TIME_UPDATE"));
                EventBus.getDefault().post(new AppEventAction("PHOTO_LOCATION_UPDATE"));
                adapter.notifyDataSetChanged();
            }

            // Photos deleted inside the detail screen come back in this extra. They are removed
            // from the photo list, the time sections and the locations, and each step is followed
            // by the event for the view that shows that data.
            final ArrayList<PhotoItemBean> deletes = (ArrayList<PhotoItemBean>) data
                    .getSerializableExtra("ALBUM_DETAIL_DELETE");
            if ((deletes != null) && !deletes.isEmpty()) {
                PersistenceData.deletePhotoList(deletes);
                PersistenceData.updatePhotoTimeSections(deletes);
                EventBus.getDefault().post(new AppEventAction("PHOTO_TIME_UPDATE"));
                PersistenceData.updatePhotoLocations(deletes);
                EventBus.getDefault().post(new AppEventAction("PHOTO_LOCATION_UPDATE"));
            }
        } else if (resultCode == PhotoAlbumSetNewActivity.NEW_RETURN) {
            PhotoAlbumBean album = (PhotoAlbumBean) data.getSerializableExtra("ACTIVITY_FROM_NEW");
            // A new album goes in at index 1, just after the first entry, and the grid scrolls to
            // the top so the new album is visible.
            albums.add(1, album);
            PersistenceData.addPhotoAlbum(album);
            gridView.smoothScrollToPosition(0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 相册是否有更新
        if (LoginUtils.getPhotoAlbumUpdate(getActivity().getApplicationContext())) {
            // The stored flag is cleared before reloading, so each update triggers only one
            // reload.
            LoginUtils.savePhotoAlbumUpdate(getActivity().getApplicationContext(), false);
            updatePhotoAlbums();
        }

        MobclickAgent.onPageStart(PhotoAlbumFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(PhotoAlbumFragment.class.getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list for onCreate to restore; onActivityCreated reloads only if the list comes
        // back with a single entry.
        outState.putSerializable(ALBUMS, albums);
    }

    /**
     * EventBus calls this method on the main thread because of its name, so it may touch views
     * directly. PHOTO_NOTICE_UPLOAD toggles the panel according to whether it is currently shown.
     */
    public void onEventMainThread(final AppEventAction event) {
        if ((event != null) && (event.getEventName() != null)) {
            if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD")) {
                if (!notice.isShown()) {
                    showNotice();
                } else {
                    hideNotice();
                }

            } else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD_SHOW")) {
                showNotice();

            } else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD_HIDE")) {
                hideNotice();
            } else if (event.getEventName().equals("PHOTO_ALBUM_UPDATE")) {
                updatePhotoAlbums();
            }
        }
    }

    private void initData() {
        albums.clear();
        addNewAlbumData();
    }

    private void addNewAlbumData() {
        final PhotoAlbumBean newAlbum = new PhotoAlbumBean();
        newAlbum.setCreated_at(Long.MIN_VALUE);
        albums.add(newAlbum);
    }

    private void addPhotoBackupData() {

        final PhotoAlbumBean localAlbum = new PhotoAlbumBean();

        // The local backup entry is built entirely on the device and persisted at once, so the
        // cached section list contains it.
        localAlbum.setId(0L);
        localAlbum.setCover_url(null);
        localAlbum.setIs_public(false);
        localAlbum.setCreated_at(Long.MAX_VALUE);
        localAlbum.setFolder_name(getActivity().getResources().getString(R.string.photo_album_local_item));
        albums.add(localAlbum);
        PersistenceData.addPhotoAlbum(localAlbum);
    }

    private void initView(final View view) {

        notice = (LinearLayout) view.findViewById(R.id.photo_time_notice);
        notice.setOnTouchListener(onTouchListener);

        progressWheel = (ProgressWheel) view.findViewById(R.id.photo_time_notice_progress);

        autoUpload = (Button) view.findViewById(R.id.photo_time_notice_auto_upload);
        autoUpload.setOnClickListener(clickListener);

        manualUpload = (Button) view.findViewById(R.id.photo_time_notice_manual_upload);
        manualUpload.setOnClickListener(clickListener);

        pullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.photo_album_gridview);
        // Lets the grid keep scrolling while a refresh runs.
        pullRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        pullRefreshGridView.setOnRefreshListener(onRefreshListener2);

        gridView = pullRefreshGridView.getRefreshableView();
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(onItemLongClickListener);

        status = (ProgressBar) view.findViewById(R.id.photo_album_status);

        // The adapter is given the albums list itself, and later edits call notifyDataSetChanged
        // instead of building a new adapter.
        adapter = new PhotoAlbumAdapter(getActivity().getApplicationContext(), albums, R.layout.photo_album_item,
                PhotoAlbumAdapter.MODE_NORMAL);
        gridView.setAdapter(adapter);
    }

    /**
     * Example: with 32 entries the reload asks for 30 folders from offset 0, and with 5 entries it
     * asks for a full page of 20.
     */
    private void updatePhotoAlbums() {
        // 1、更新照片数目；2、更新相册列表，除了默认的相册
        updateSyncPhotosCountAll();
        // 防止更新照片数目在更新相册列表之前发生，相册列表更新优先更新照片数目
        isSyncPhotosCountAll = true;
        // Reloads as many folders as are shown now (all entries but the first and last), and at
        // least a page, from offset 0, with isUpdate replacing the list, so albums made elsewhere
        // show too.
        updateFolders(FOLDER_INIT, Math.max(albums.size() - 2, FOLDER_STEP), true);

    }

    private boolean hideProgressView() {

        status.setVisibility(View.GONE);

        return true;
    }

    private void showNotice() {

        // The wheel shows the number of photos not yet backed up, read from the upload task
        // database each time the panel opens. Only the auto-upload button's visibility changes
        // together with the panel.
        progressWheel.setText(String.valueOf(UploadTaskHelper.getUnBackupCount(getActivity()
                .getApplicationContext())));
        autoUpload.setVisibility(View.VISIBLE);
        notice.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    private void hideNotice() {

        autoUpload.setVisibility(View.GONE);
        notice.setVisibility(View.GONE);
        progressWheel.stopSpinning();
    }

    private void hideRefreshView(final int flag) {
        // Ends whichever gesture started the request and clears its flag. Both flags are checked,
        // so a pull-down and a load-more running together both end here. An empty load-more shows
        // a toast, and a successful pull-down scrolls back to the top.
        switch (flag) {
        case 0: // 获取数据失败
            if (isPullToRefresh) {
                isPullToRefresh = false;
                pullRefreshGridView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
            if (isLoadToRefresh) {
                isLoadToRefresh = false;
                pullRefreshGridView.onRefreshComplete();
            }
            break;

        case 1: // 获取数据为空
            if (isPullToRefresh) {
                isPullToRefresh = false;
                pullRefreshGridView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }
            if (isLoadToRefresh) {
                isLoadToRefresh = false;
                pullRefreshGridView.onRefreshComplete();
                Toast.makeText(getActivity(), R.string.photo_time_notice_no_photo, Toast.LENGTH_SHORT).show();
            }
            break;

        case 2: // 获取数据成功
            if (isPullToRefresh) {
                isPullToRefresh = false;
                pullRefreshGridView.onRefreshComplete();
                gridView.smoothScrollToPosition(0);
            }
            if (isLoadToRefresh) {
                isLoadToRefresh = false;
                pullRefreshGridView.onRefreshComplete();
            }
            break;
        }
    }

    private void notifyAdapter() {
        // Each response calls this once. While isSyncPhotosCountAll is set, the first caller only
        // clears it, and any later call hides the spinner and redraws.
        if (!isSyncPhotosCountAll) {
            hideProgressView();
            adapter.notifyDataSetChanged();
        } else {
            isSyncPhotosCountAll = false;
        }
    }

    /**
     * Fetches count folders starting at offset start. When isUpdate is true or a pull-down is
     * active, the page replaces all folders instead of being appended.
     */
    private void getFolders(final int start, final int count, final boolean isUpdate) {
        Sonmi.getFolders(String.valueOf(start), String.valueOf(count), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final String content) {
                super.onSuccess(statusCode, content);

                final ArrayList<PhotoAlbumBean> folders = JsonAnalyzer.parseFolders(content);
                // An empty page leaves the list untouched; only the gesture state and the pairing
                // step are updated.
                if (folders.isEmpty()) {
                    hideRefreshView(1);
                    notifyAdapter();
                } else {
                    // Keeps only the first and last entries, then inserts the page before the last
                    // one. Example: [A, f1..f20, N] after a pull-down becomes [A, N] and then [A,
                    // g1..g20, N], while a load-more gives [A, f1..f20, g1..g20, N].
                    if (isPullToRefresh || isUpdate) {
                        final ArrayList<PhotoAlbumBean> temp = new ArrayList<PhotoAlbumBean>();
                        final PhotoAlbumBean localAlbum = albums.get(0);
                        final PhotoAlbumBean newAlbum = albums.get(albums.size() - 1);
                        temp.add(localAlbum);
                        temp.add(newAlbum);
                        albums.clear();
                        albums.addAll(temp);
                    }
                    albums.addAll(albums.size() - 1, folders);
                    PersistenceData.addPhotoAlbumList(folders);
                    hideRefreshView(2);
                    notifyAdapter();
                }
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                // On failure the spinner is hidden at once, and the failure still counts as one of
                // the paired responses for notifyAdapter.
                super.onFailure(error, content);

                // Ends the gesture the same way for any failure, with no toast, leaving the list
                // as it was.
                hideRefreshView(0);
                hideProgressView();
                notifyAdapter();
            }

        });
    }

    private void updateFolders(final int start, final int count, final boolean isUpdate) {
        getFolders(start, count, isUpdate);
    }

    private void getSyncPhotosCountAll() {

        Sonmi.getSyncPhotosCountAll(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final String content) {
                super.onSuccess(statusCode, content);

                // The body is parsed as a map from string to integer, and only the count key is
                // used, written into the first entry.
                final Map<String, Integer> count = JSON.parseObject(content, new TypeReference<Map<String, Integer>>() {
                });
                albums.get(0).setPhoto_num(count.get(KEY_RESPONSE_DATA));
                // After the user has left, the fragment is detached and getActivity() is null.
                if (getActivity() != null) {
                    albums.get(0).setFolder_name(getActivity().getResources().getString(R.string.photo_album_local_item));
                }
                // Persists the updated first entry so the cached list keeps the new count.
                PersistenceData.addPhotoAlbum(albums.get(0));
                notifyAdapter();
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                super.onFailure(error, content);

                hideProgressView();
                // Still one of the paired responses, so the folder page is shown either way.
                notifyAdapter();
            }

        });
    }

    private void updateSyncPhotosCountAll() {
        getSyncPhotosCountAll();
    }

    private void getFoldersDatabase() {

        // When readAlbumSection returns true, the cached list is shown at once with no server
        // request. Otherwise the backup entry is added and both requests are fired with the
        // pairing flag set, just as for a pull-down.
        if (!PersistenceData.readAlbumSection()) {
            addPhotoBackupData();
            getSyncPhotosCountAll();
            isSyncPhotosCountAll = true;
            getFolders(FOLDER_INIT, FOLDER_STEP, false);
        } else {
            hideProgressView();
            adapter.notifyDataSetChanged();
        }
    }
}
