/*
 * Shows the user's photos as a day-grouped sticky-header grid and handles browsing,
 * multi-selection and bulk actions on them. Data comes first from local persistence through
 * getPhotosTimelineDatabase, or else in pages of PHOTO_STEP from the server through
 * getPhotosTimeline; updateSections buckets each page into PhotoTimeSectionBean days on the
 * timeSections list, which the adapter also holds. After any structural change to that list,
 * clearAndNotifyAdapter must run so the adapter's count and header-id state are reset. Selection
 * state lives in the check flags of sections and photos, and toolbar actions read it back through
 * getSelects. Other screens talk to this one through EventBus AppEventAction names handled in
 * onEventMainThread.
 */
package com.sohu.sonmi.phototime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.R;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.AppEventAction;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumSelectActivity;
import com.sohu.sonmi.photodownload.DownloadNotification;
import com.sohu.sonmi.photodownload.DownloadService;
import com.sohu.sonmi.photofinalshow.PhotoFinalShowActivity;
import com.sohu.sonmi.photoshare.PhotoShareActivity;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.upload.auto.SelectBackupAlbumActivity;
import com.sohu.sonmi.upload.manual.SelectUploadAlbumActivity;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;
import com.sohu.sonmi.utils.DisplayUtils;
import com.sohu.sonmi.widgets.ProgressWheel;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Suppresses the lint warning about building SimpleDateFormat without an explicit Locale; sdf
 * itself is created in initLocalParam.
 */
@SuppressLint("SimpleDateFormat")
public class PhotoTimeFragment extends Fragment {

    /**
     * Bundle keys under which onSaveInstanceState stores sectionIndex and timeSections for
     * onCreate to read back.
     */
    private final String SECTIONINDEX = "SECTIONINDEX";
    private final String TIMESECTIONS = "TIMESECTIONS";

    /**
     * Upper bound on checked photos across all sections; item click, long click and header click
     * each test it before adding checks and show showSelectDialog instead of going past it.
     */
    private final int SELECT_MAX = 100;
    /**
     * Page size sent as the step argument of every timeline request, for first load, pull-down and
     * load-more alike.
     */
    private final int PHOTO_STEP = 90;

    /**
     * Upload notice banner; its ProgressWheel shows the count of photos not yet backed up.
     */
    private LinearLayout notice = null;
    private ProgressWheel progressWheel = null;
    private Button autoUpload = null;
    private Button manualUpload = null;

    private PullToRefreshStickyGridHeadersGridView pullRefreshGridView = null;
    private StickyGridHeadersGridView gridView = null;

    private PhotoTimeAdapter adapter = null;

    private ImageView emptyView = null;
    private ImageView uploadView = null;

    /**
     * X coordinate from which a header touch counts as hitting the header's checkbox, set in
     * initLocalParam; touchPositionX holds the last touch x on the grid and is compared with it in
     * headerClickListener.
     */
    private int checkBoxLeftWidth = -1;
    private int touchPositionX = -1;

    private LinearLayout toolbar = null;
    private Button share = null;
    private Button move = null;
    private Button download = null;
    private Button delete = null;

    private ProgressBar status = null;

    /**
     * Starts as the very list object held in PersistenceData.timeSections, so this fragment reads
     * and edits that shared list; the adapter is given the same reference in initView. After a
     * state restore it is replaced by the list taken from the bundle.
     */
    private ArrayList<PhotoTimeSectionBean> timeSections = PersistenceData.timeSections;

    /**
     * sectionOldPosition is the grid position total before a page is appended, used to scroll
     * after load-more; sectionIndex is the section whose photos were opened in the final-show
     * screen.
     */
    private int sectionOldPosition = -1;
    private int sectionIndex = -1;

    /**
     * Tell hideRefreshView which gesture the pending request came from; each is cleared once its
     * refresh animation is stopped.
     */
    private boolean isPullToRefresh = false;
    private boolean isLoadToRefresh = false;

    /**
     * Set when share or move returns, and consumed in onResume so the toolbar-over event is posted
     * once the fragment is visible again.
     */
    private Boolean isShareAndMoveReturn = false;

    /**
     * One event object reused for every selection-count broadcast; its count is overwritten before
     * each post.
     */
    private AppEventAction.SelectPhotoEvent selectPhotoEvent = null;

    private SimpleDateFormat sdf = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved index and list are reused; on a first start initData empties the
        // shared list so loading starts from nothing.
        if (savedInstanceState != null) {
            sectionIndex = savedInstanceState.getInt(SECTIONINDEX);
            timeSections = (ArrayList<PhotoTimeSectionBean>) savedInstanceState.getSerializable(TIMESECTIONS);
        } else {
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration follows the view's life: it is undone in onDestroyView, so events are only
        // handled while the views used by the handlers exist.
        EventBus.getDefault().register(this);
        // Must run before any page is parsed, since updateSections formats days with sdf and
        // header clicks compare against checkBoxLeftWidth.
        initLocalParam();
        View view = inflater.inflate(R.layout.photo_time_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads data unless the fragment is restored with a non-empty list; a restored but empty
        // list is loaded again.
        if (savedInstanceState == null || savedInstanceState != null && timeSections.isEmpty()) {
            // Loading spinner; every loading path ends by hiding it through hideProgressView.
            status.setVisibility(View.VISIBLE);
            getPhotosTimelineDatabase();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PhotoTimeFragment.class.getSimpleName());
        // Reset before posting so the event fires only once per returning share or move.
        if (isShareAndMoveReturn) {
            isShareAndMoveReturn = false;
            EventBus.getDefault().post(new AppEventAction("PHOTO_TIME_TOOL_BAR_OVER"));
        }
        // With nothing to show while an upload is running, the uploading image replaces the
        // empty-state image.
        if (timeSections.isEmpty() && LocalSPUtils.isUploading(getActivity().getApplicationContext())) {
            emptyView.setVisibility(View.GONE);
            uploadView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PhotoTimeFragment.class.getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SECTIONINDEX, sectionIndex);
        // The list is stored whole so a recreated fragment can redraw without asking the server
        // again.
        outState.putSerializable(TIMESECTIONS, timeSections);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on resultCode, not requestCode. PHOTO_SHARE_RETURN and
        // PHOTO_ALBUM_PHOTO_RETURN leave select mode and defer the toolbar-over event to onResume.
        switch (resultCode) {
            case PhotoShareActivity.PHOTO_SHARE_RETURN:
            case PhotoAlbumSelectActivity.PHOTO_ALBUM_PHOTO_RETURN:
                isShareAndMoveReturn = true;
                backNormalMode(false);
                break;
            case PhotoFinalShowActivity.PHOTO_FINAL_RETURN:
                ArrayList<PhotoItemBean> finalShowDeletes = (ArrayList<PhotoItemBean>) data
                        .getSerializableExtra("PHOTO_ALBUM_SELECTS_RESULT");
                // PHOTO_FINAL_RETURN returns the photos deleted in the final-show screen. sectionIndex
                // is still the section set by the item click that opened that screen. A section
                // left with a count of 0 is removed from persistence and from the list, and the
                // adapter caches are then rebuilt.
                timeSections.get(sectionIndex).getPhotos().removeAll(finalShowDeletes);
                PersistenceData.deletePhotoList(finalShowDeletes);
                PersistenceData.updatePhotoLocations(finalShowDeletes);
                EventBus.getDefault().post(new AppEventAction("PHOTO_LOCATION_UPDATE"));
                // getCount is checked after the removal, so a section that lost all its photos is
                // dropped from persistence and from the list.
                if (timeSections.get(sectionIndex).getCount() == 0) {
                    PersistenceData.deletePhotoTimeSection(timeSections.get(sectionIndex));
                    timeSections.remove(sectionIndex);
                }
                clearAndNotifyAdapter();
                if (timeSections.isEmpty()) {
                    // Removing the last section leaves nothing to show, so the empty-state image
                    // appears.
                    showEmptyView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by EventBus on the main thread for each posted AppEventAction; events are told apart
     * by their name string, and a null event or name is ignored.
     */
    public void onEventMainThread(AppEventAction event) {
        if (event == null || event.getEventName() == null) {
            return;
        }
        if (event.getEventName().equals("PHOTO_TIME_NORMAL_MODE")) {
            backNormalMode(false);
        } else if (event.getEventName().equals("PHOTO_TIME_CANCEL_SELECT")) {
            backNormalMode(false);
        } else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD")) {
            // The upload-notice event toggles the banner, using isShown, which is false when the
            // banner or any parent is hidden.
            if (!notice.isShown()) {
                showNotice();
            } else {
                hideNotice();
            }
        } else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD_SHOW")) {
            showNotice();
        } else if (event.getEventName().equals("PHOTO_NOTICE_UPLOAD_HIDE")) {
            hideNotice();
        } else if (event.getEventName().equals("PHOTO_TIME_UPDATE")) {
            // Another screen has changed the shared list, so the adapter state is reset and
            // redrawn.
            clearAndNotifyAdapter();
            if (timeSections.isEmpty()) {
                showEmptyView();
            }
        }
    }

    private void initData() {
        // Clearing empties the shared PersistenceData list too, since timeSections refers to it.
        timeSections.clear();
    }

    @SuppressLint("SimpleDateFormat")
    private void initLocalParam() {
        FragmentActivity context = getActivity();
        // Screen width in pixels, taken from the default display.
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int checkBoxWidth = context.getResources().getDrawable(R.drawable.checkbox_pressed).getIntrinsicWidth();
        int marginWidth = (int) context.getResources().getDimension(
                R.dimen.photo_time_section_horizontal_margin_right);
        // The checkbox zone is the right edge of the header: for example a 720 px screen, a 40 px
        // checkbox and a 16 px margin give 720 - 40 - 32 = 648, so touches at x 648 or more count.
        checkBoxLeftWidth = screenWidth - checkBoxWidth - marginWidth * 2;
        // Selection count starts at 0; only setSelects changes it afterwards.
        selectPhotoEvent = new AppEventAction.SelectPhotoEvent(0);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Days are cut at midnight in UTC+8, so a photo taken at 16:30 UTC is filed under the next
        // calendar day.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8")); // UTC+8
    }

    private void initView(View view) {
        pullRefreshGridView = (PullToRefreshStickyGridHeadersGridView) view.findViewById(R.id.photo_time_gridview);
        // Lets the user keep scrolling while a pull-down or load-more request is pending.
        pullRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        pullRefreshGridView.setEmptyView(view.findViewById(R.id.photo_time_empty));
        pullRefreshGridView.setOnRefreshListener(onRefreshListener2);

        gridView = pullRefreshGridView.getRefreshableView();
        gridView.setVerticalSpacing(DisplayUtils.getSuitableSpacing(getActivity()));
        gridView.setHorizontalSpacing(DisplayUtils.getSuitableSpacing(getActivity()));
        // The touch listener sees each touch before the click or header-click callback fires, so
        // touchPositionX is already current when headerClickListener reads it.
        gridView.setOnTouchListener(onTouchListener);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnItemLongClickListener(itemLongClickListener);
        gridView.setOnHeaderClickListener(headerClickListener);

        emptyView = (ImageView) view.findViewById(R.id.photo_time_empty_bg);
        uploadView = (ImageView) view.findViewById(R.id.photo_time_uploading_bg);

        notice = (LinearLayout) view.findViewById(R.id.photo_time_notice);
        // Touching the banner itself posts the hide event instead of recording a position.
        notice.setOnTouchListener(onTouchListener);

        progressWheel = (ProgressWheel) view.findViewById(R.id.photo_time_notice_progress);

        autoUpload = (Button) view.findViewById(R.id.photo_time_notice_auto_upload);
        autoUpload.setOnClickListener(clickListener);

        manualUpload = (Button) view.findViewById(R.id.photo_time_notice_manual_upload);
        manualUpload.setOnClickListener(clickListener);

        toolbar = (LinearLayout) view.findViewById(R.id.photo_time_toolbar);

        share = (Button) view.findViewById(R.id.photo_time_share);
        share.setOnClickListener(clickListener);

        move = (Button) view.findViewById(R.id.photo_time_move);
        move.setOnClickListener(clickListener);

        download = (Button) view.findViewById(R.id.photo_time_download);
        download.setOnClickListener(clickListener);

        delete = (Button) view.findViewById(R.id.photo_time_delete);
        delete.setOnClickListener(clickListener);

        status = (ProgressBar) view.findViewById(R.id.photo_time_status);

        // The adapter gets the same timeSections reference, so list edits here are what it draws
        // once notified.
        adapter = new PhotoTimeAdapter(getActivity(), timeSections, R.layout.photo_time_section,
                R.layout.photo_time_item);
        gridView.setAdapter(adapter);
    }

    /**
     * Counts grid positions for the loaded photos, assuming three columns: three per header row
     * plus each section's photos padded to a multiple of three. Example: a section with 7 loaded
     * photos counts 3 + 7 + 2 = 12.
     */
    private int getActualRows() {
        int actualRows = 0;
        for (int i = 0; i < timeSections.size(); i++) {
            actualRows += 3;
            actualRows += timeSections.get(i).getPhotos().size();
            int delta = timeSections.get(i).getPhotos().size() % 3;
            actualRows += delta > 0 ? 3 - delta : 0;
        }
        return actualRows;
    }

    /**
     * Like getActualRows but sized by each section's getCount; padding is only added when the
     * count equals the loaded photo list size. Example: count 10 with 10 loaded gives 3 + 10 + 2 =
     * 15, while count 10 with 8 loaded gives 13.
     */
    private int getObjectiveRows() {
        int objectiveRows = 0;
        for (int i = 0; i < timeSections.size(); i++) {
            objectiveRows += 3;
            objectiveRows += timeSections.get(i).getCount();
            if (timeSections.get(i).getCount() == timeSections.get(i).getPhotos().size()) {
                int delta = timeSections.get(i).getCount() % 3;
                objectiveRows += delta > 0 ? 3 - delta : 0;
            }
        }
        return objectiveRows;
    }

    /**
     * Collects checked photos in section then photo order into a new list, empty when none are
     * checked. Only sections flagged hasCheck are scanned, so a checked photo inside a section
     * without that flag is not returned.
     */
    private ArrayList<PhotoItemBean> getSelects() {
        ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
        PhotoItemBean item = null;
        for (int i = 0; i < timeSections.size(); i++) {
            if (timeSections.get(i).isHasCheck()) {
                for (int j = 0; j < timeSections.get(i).getPhotos().size(); j++) {
                    item = timeSections.get(i).getPhotos().get(j);
                    if (item.isCheck()) {
                        selects.add(item);
                    }
                }
            }
        }
        return selects;
    }

    /**
     * Same collection limited to the section at index; the index must be within timeSections.
     */
    private ArrayList<PhotoItemBean> getSelects(int index) {
        ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
        if (timeSections.get(index).isHasCheck()) {
            PhotoItemBean item = null;
            for (int j = 0; j < timeSections.get(index).getPhotos().size(); j++) {
                item = timeSections.get(index).getPhotos().get(j);
                if (item.isCheck()) {
                    selects.add(item);
                }
            }
        }
        return selects;
    }

    /**
     * Each of these view helpers also hides the loading spinner, so callers need not do it
     * separately.
     */
    private boolean showEmptyView() {
        hideProgressView();
        emptyView.setVisibility(View.VISIBLE);
        uploadView.setVisibility(View.GONE);
        return true;
    }

    private boolean showUploadView() {
        hideProgressView();
        emptyView.setVisibility(View.GONE);
        uploadView.setVisibility(View.VISIBLE);
        return true;
    }

    private boolean hideProgressView() {
        status.setVisibility(View.GONE);
        return true;
    }

    /**
     * With hasDelete false, every section and photo check flag is reset. In both cases the toolbar
     * is hidden and the adapter returns to MODE_NORMAL.
     */
    private void backNormalMode(boolean hasDelete) {
        // With hasDelete true the check flags are left as they are, since deletePhotos has already
        // removed the checked photos; instead the adapter state is reset because the list shrank.
        toolbar.setVisibility(View.GONE);
        if (!hasDelete) {
            for (int i = 0; i < timeSections.size(); i++) {
                timeSections.get(i).setAllCheck(false);
                timeSections.get(i).setHasCheck(false);
                for (int j = 0; j < timeSections.get(i).getPhotos().size(); j++) {
                    timeSections.get(i).getPhotos().get(j).setCheck(false);
                }
            }
        } else {
            adapter.clearCount();
            adapter.clearHeaderId();
        }
        adapter.setMode(PhotoTimeAdapter.MODE_NORMAL);
        adapter.notifyDataSetChanged();
    }

    /**
     * Required after any change to the number or grouping of sections or photos, so positions and
     * header ids match the list again.
     */
    private void clearAndNotifyAdapter() {
        adapter.clearCount();
        adapter.clearHeaderId();
        adapter.notifyDataSetChanged();
    }

    private void showNotice() {
        // The banner shows the current not-yet-backed-up count read from UploadTaskHelper each
        // time it is shown.
        progressWheel.setText(String.valueOf(UploadTaskHelper
                .getUnBackupCount(getActivity().getApplicationContext())));
        autoUpload.setVisibility(View.VISIBLE);
        notice.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    private void hideNotice() {
        autoUpload.setVisibility(View.GONE);
        notice.setVisibility(View.GONE);
        progressWheel.stopSpinning();
    }

    public boolean isSelectMode() {
        // Before the view is built there is no adapter, so this reports false.
        return adapter != null ? adapter.getMode() == PhotoTimeAdapter.MODE_SELECT : false;
    }

    /**
     * @param what
     *            0: 请求失败, 1: 没有新的照片, 2: 请求结束
     */
    private void hideRefreshView(int what) {
        // Case 0 ends a failed request, case 1 a request that found no photos, and case 2 a
        // completed one; each case only acts for the gesture whose flag is set.
        switch (what) {
            case 0:
                if (isPullToRefresh) {
                    isPullToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    // A failed or empty pull-down leaves the existing list in place and just
                    // redraws it.
                    adapter.notifyDataSetChanged();
                }
                if (isLoadToRefresh) {
                    isLoadToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                }
                break;
            case 1:
                if (isPullToRefresh) {
                    isPullToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
                if (isLoadToRefresh) {
                    isLoadToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    // The "no more photos" toast is shown only for load-more, not for pull-down, and
                    // not once the user has left.
                    if (getActivity() != null) {
                        // Toast is only shown while the fragment is still attached, since
                        // getActivity() is null after detaching.
                        Toast.makeText(getActivity(), R.string.photo_time_notice_no_photo, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 2:
                if (isPullToRefresh) {
                    isPullToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    adapter.clearCount();
                    adapter.clearHeaderId();
                    // Pull-down clears the list and adapter state right before updateSections adds
                    // the new first page, so a reload replaces the photos instead of appending to
                    // them.
                    timeSections.clear();
                }
                if (isLoadToRefresh) {
                    isLoadToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    // Scrolls three positions past the old total, which sectionOldPosition
                    // recorded before the new page was added.
                    gridView.smoothScrollToPosition(sectionOldPosition + 3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends photos in the given order, starting a new section whenever the formatted day differs
     * from the last section's day, and persists each new section and each photo's section key.
     * Photos must come ordered by time: days A, A, B, A would give three sections, with two for A.
     */
    private void updateSections(ArrayList<PhotoItemBean> photos) {
        if (photos == null) {
            return;
        }
        String day = null;
        Date date = null;
        for (PhotoItemBean item : photos) {
            // originated_at is in seconds; the cast to long before multiplying by 1000 keeps large
            // values from overflowing int.
            long originated_at = (long) item.getOriginated_at() * 1000L;
            date = new Date(originated_at);
            day = sdf.format(date);
            // The first photo into an empty list creates a section for its own day, so the
            // equality test below always matches it.
            if (timeSections.isEmpty()) {
                PhotoTimeSectionBean section = new PhotoTimeSectionBean(day, new ArrayList<PhotoItemBean>());
                timeSections.add(section);
                PersistenceData.addPhotoTimeSection(section);
            }
            int last = timeSections.size() - 1;
            if (day.equals(timeSections.get(last).getDay())) {
                timeSections.get(last).addPhoto(item);
                PersistenceData.updatePhotoTimeSectionKey(item, timeSections.get(last));
            } else {
                PhotoTimeSectionBean section = new PhotoTimeSectionBean(day, new ArrayList<PhotoItemBean>());
                timeSections.add(section);
                PersistenceData.addPhotoTimeSection(section);
                last++;
                timeSections.get(last).addPhoto(item);
                PersistenceData.updatePhotoTimeSectionKey(item, timeSections.get(last));
            }
        }
    }

    /**
     * A null max_originated_at asks for the newest page; load-more passes the last loaded photo's
     * time to get older ones.
     */
    private void getPhotosTimeline(String max_originated_at, int step) {
        Sonmi.getPhotosTimeline(max_originated_at, String.valueOf(step), new AsyncHttpResponseHandler() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                ArrayList<PhotoItemBean> photos = JsonAnalyzer.parsePhotos(content);
                if (photos == null || photos.isEmpty()) {
                    // The empty or uploading image is only shown when nothing is loaded at all and
                    // the request was not load-more.
                    if (timeSections.isEmpty() && !isLoadToRefresh) {
                        // After the user has left, the fragment is detached and getActivity() is null.
                        Context context = getActivity();
                        if (context != null && LocalSPUtils.isUploading(context.getApplicationContext())) {
                            showUploadView();
                        } else {
                            showEmptyView();
                        }
                    }
                    hideRefreshView(1);
                }
                // Recorded before the page is added, so load-more can scroll to where the new
                // photos begin.
                sectionOldPosition = getActualRows();
                hideProgressView();
                // After an empty result hideRefreshView(1) has already cleared both flags, so this
                // call then changes nothing.
                hideRefreshView(2);
                // An unparsed or empty page adds nothing here, while the adapter is still reset
                // and redrawn below.
                updateSections(photos);
                clearAndNotifyAdapter();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Any failure shows the empty-state image and stops whichever refresh animation is
                // running.
                showEmptyView();
                hideRefreshView(0);
            }
        });
    }

    private void getPhotosTimelineDatabase() {
        // A false result from readPhotoTimeSection means nothing persisted could be shown, so the
        // first page is requested from the server.
        if (!PersistenceData.readPhotoTimeSection()) {
            getPhotosTimeline(null, PHOTO_STEP);
        } else {
            hideProgressView();
            clearAndNotifyAdapter();
        }
    }

    /**
     * Sends the comma-separated ids to the server; on success the checked photos and the sections
     * they emptied are removed locally and from persistence, and select mode ends. A failed
     * request changes nothing.
     */
    private void deletePhotos(String photo_ids) {
        Sonmi.destroyPhotosAll(photo_ids, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                ArrayList<PhotoItemBean> deletes = new ArrayList<PhotoItemBean>();
                for (int i = 0; i < timeSections.size(); i++) {
                    if (timeSections.get(i).isHasCheck()) {
                        // Iterator.remove is used so photos can be dropped while the section list
                        // is still being walked without a ConcurrentModificationException.
                        Iterator<PhotoItemBean> iterator = timeSections.get(i).getPhotos().iterator();
                        while (iterator.hasNext()) {
                            PhotoItemBean item = iterator.next();
                            if (item.isCheck()) {
                                deletes.add(item);
                                PersistenceData.deletePhotoItem(item);
                                iterator.remove();
                            }
                        }
                    }
                }
                // Photo locations and albums are told about the removals so their views can
                // refresh.
                PersistenceData.updatePhotoLocations(deletes);
                EventBus.getDefault().post(new AppEventAction("PHOTO_LOCATION_UPDATE"));
                EventBus.getDefault().post(new AppEventAction("PHOTO_ALBUM_UPDATE"));
                // Second pass drops every section whose count fell to zero, whether or not it had
                // checks.
                Iterator<PhotoTimeSectionBean> iterator = timeSections.iterator();
                while (iterator.hasNext()) {
                    PhotoTimeSectionBean item = iterator.next();
                    if (item.getCount() == 0) {
                        PersistenceData.deletePhotoTimeSection(item);
                        iterator.remove();
                    }
                }
                backNormalMode(true);
                EventBus.getDefault().post(new AppEventAction("PHOTO_TIME_TOOL_BAR_OVER"));
                // When every photo was deleted, the first page is fetched again with the spinner
                // shown.
                if (timeSections.size() == 0) {
                    status.setVisibility(View.VISIBLE);
                    getPhotosTimeline(null, PHOTO_STEP);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    private void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.select_dialog_message);
        builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation before deleting; the list must be non-empty, which the toolbar handler
     * ensures by returning early on an empty selection.
     */
    private void showDeleteDialog(final ArrayList<PhotoItemBean> deleteSelects) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_dialog_message);
        builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer ids = new StringBuffer();
                // Joins ids without a trailing comma: ids 5, 8 and 9 give "5,8,9", and a single id
                // 5 gives "5".
                int lastIndex = deleteSelects.size() - 1;
                for (int i = 0; i < lastIndex; i++) {
                    ids.append(deleteSelects.get(i).getId()).append(',');
                }
                ids.append(deleteSelects.get(lastIndex).getId());
                deletePhotos(ids.toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Notice buttons hide the banner and open an upload screen; toolbar buttons act on getSelects
     * and do nothing when no photo is checked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_time_notice_manual_upload:
                    EventBus.getDefault().post(new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
                    startActivity(new Intent(getActivity(), SelectUploadAlbumActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    // 友盟：收到通知，手动选择照片
                    MobclickAgent.onEvent(getActivity(), "manual_auto_choose_picture");
                    break;
                case R.id.photo_time_notice_auto_upload:
                    EventBus.getDefault().post(new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
                    startActivity(new Intent(getActivity(), SelectBackupAlbumActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    // 友盟：收到通知，自动备份
                    MobclickAgent.onEvent(getActivity(), "manual_auto_backup");
                    break;
                case R.id.photo_time_share:
                    ArrayList<PhotoItemBean> shareSelects = getSelects();
                    if (shareSelects.size() == 0) {
                        return;
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(getActivity(), PhotoShareActivity.class);
                    shareIntent.putExtra("PHOTO_SHARE_SELECT_RESULT", shareSelects);
                    // The returned result code, not this request code, decides what
                    // onActivityResult does.
                    startActivityForResult(shareIntent, PhotoShareActivity.PHOTO_SHARE_REQUEST);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    // 友盟：图片分享
                    MobclickAgent.onEvent(getActivity(), "pic_share");
                    break;
                case R.id.photo_time_move:
                    ArrayList<PhotoItemBean> moveSelects = getSelects();
                    if (moveSelects.size() == 0) {
                        return;
                    }
                    Intent moveIntent = new Intent();
                    moveIntent.setClass(getActivity(), PhotoAlbumSelectActivity.class);
                    moveIntent.putExtra("PHOTO_ALBUM_SELECT_FROM", "PHOTO_TIME_SELECTS_RESULT");
                    moveIntent.putExtra("PHOTO_TIME_SELECTS_RESULT", moveSelects);
                    startActivityForResult(moveIntent, PhotoAlbumSelectActivity.PHOTO_ALBUM_PHOTO_REQUEST);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    break;
                case R.id.photo_time_download:
                    ArrayList<PhotoItemBean> downloadSelects = getSelects();
                    if (downloadSelects.size() == 0) {
                        return;
                    }
                    // One DownloadService start per photo, each carrying that photo in the intent.
                    for (PhotoItemBean item : downloadSelects) {
                        Intent downloadIntent = new Intent();
                        downloadIntent.setClass(getActivity(), DownloadService.class);
                        downloadIntent.putExtra("PHOTO_DOWNLOAD_ITEM_BEAN", item);
                        getActivity().startService(downloadIntent);
                    }
                    DownloadNotification.getInstance().startDownloadNotification(downloadSelects);
                    // Download leaves select mode at once, without waiting for any result.
                    backNormalMode(false);
                    EventBus.getDefault().post(new AppEventAction("PHOTO_TIME_TOOL_BAR_OVER"));
                    // 友盟：图片下载到本地
                    MobclickAgent.onEvent(getActivity(), "pic_download");
                    break;
                case R.id.photo_time_delete:
                    ArrayList<PhotoItemBean> deleteSelects = getSelects();
                    if (deleteSelects.size() == 0) {
                        return;
                    }
                    showDeleteDialog(deleteSelects);
                    break;
            }
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.photo_time_notice:
                    EventBus.getDefault().post(new AppEventAction("PHOTO_NOTICE_UPLOAD_HIDE"));
                    break;
                default:
                    touchPositionX = (int) event.getX();
                    break;
            }
            // Returns false so the grid and banner still process the touch normally.
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In normal mode a tap opens the final-show screen with every photo of the tapped
            // section and the tapped photo's index within it.
            if (adapter.getMode() != PhotoTimeAdapter.MODE_SELECT) {
                ArrayList<PhotoItemBean> selects = new ArrayList<PhotoItemBean>();
                // The header id is the section index. It is kept in sectionIndex for the
                // PHOTO_FINAL_RETURN handling in onActivityResult.
                sectionIndex = (int) adapter.getHeaderId(position);
                // Copies the first getCount photos of the section, so the loaded photo list must
                // hold at least that many.
                for (int j = 0; j < timeSections.get(sectionIndex).getCount(); j++) {
                    PhotoItemBean item = timeSections.get(sectionIndex).getPhotos().get(j);
                    selects.add(item);
                }
                // Index is the position minus the counts of all earlier sections: position 12 with
                // earlier counts 4 and 5 gives 3.
                int index = position;
                for (int i = 0; i < sectionIndex; i++) {
                    index -= timeSections.get(i).getCount();
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), PhotoFinalShowActivity.class);
                intent.putExtra("PHOTO_FINAL_SHOW_FROM", "PHOTO_TIME_SELECTS_RESULT");
                intent.putExtra("PHOTO_POSITION", index);
                intent.putExtra("PHOTO_TIME_SELECTS_RESULT", selects);
                startActivityForResult(intent, PhotoFinalShowActivity.PHOTO_FINAL_REQUEST);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            } else {
                // 点击Item，多选数据大于100时的dialog处理（取消选择不受限）
                if (!adapter.getItem(position).isCheck() && getSelects().size() + 1 > SELECT_MAX) {
                    showSelectDialog();
                } else {
                    // Header id is bounds-checked against the list before the section is flagged.
                    if ((int) adapter.getHeaderId(position) < timeSections.size()) {
                        timeSections.get((int) adapter.getHeaderId(position)).setHasCheck(true);
                    }
                    CheckBox choice = (CheckBox) view.findViewById(R.id.photo_time_item_choice_checkbox);
                    // Model and checkbox both flip from the checkbox's current state, so the
                    // photo's flag follows what is drawn.
                    adapter.getItem(position).setCheck(!choice.isChecked());
                    choice.setChecked(!choice.isChecked());
                    selectPhotoEvent.setSelects(getSelects().size());
                    EventBus.getDefault().post(new AppEventAction(selectPhotoEvent));
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press only enters select mode from normal mode, with the pressed photo as the
            // first check; it returns true in every case so no ordinary click follows.
            if (adapter.getMode() == PhotoTimeAdapter.MODE_NORMAL) {
                int selects = getSelects().size() + 1;
                // 长按Item，多选数据大于100时的dialog处理
                if (selects > SELECT_MAX) {
                    showSelectDialog();
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    timeSections.get((int) adapter.getHeaderId(position)).setHasCheck(true);
                    adapter.getItem(position).setCheck(true);
                    adapter.setMode(PhotoTimeAdapter.MODE_SELECT);
                    adapter.notifyDataSetChanged();
                    selectPhotoEvent.setSelects(selects);
                    EventBus.getDefault().post(new AppEventAction(selectPhotoEvent));
                }
            }
            return true;
        }
    };

    private StickyGridHeadersGridView.OnHeaderClickListener headerClickListener = new StickyGridHeadersGridView.OnHeaderClickListener() {
        @Override
        public void onHeaderClick(AdapterView<?> parent, View view, long headerId) {
            // Header taps left of the checkbox zone are ignored entirely.
            if (touchPositionX >= checkBoxLeftWidth) { // 点击Header背景不响应
                if (adapter.getMode() == PhotoTimeAdapter.MODE_NORMAL) {
                    // 点击Header多选处理，超出100做dialog
                    int selects = getSelects().size() + timeSections.get((int) headerId).getPhotos().size();
                    if (selects > SELECT_MAX) {
                        showSelectDialog();
                        return;
                    }
                    toolbar.setVisibility(View.VISIBLE);
                    timeSections.get((int) headerId).setAllCheck(true);
                    timeSections.get((int) headerId).setHasCheck(true);
                    for (int i = 0; i < timeSections.get((int) headerId).getPhotos().size(); i++) {
                        timeSections.get((int) headerId).getPhotos().get(i).setCheck(true);
                    }
                    // The redraw for this switch happens in the notifyDataSetChanged after the
                    // mode branches.
                    adapter.setMode(PhotoTimeAdapter.MODE_SELECT);
                    selectPhotoEvent.setSelects(selects);
                    EventBus.getDefault().post(new AppEventAction(selectPhotoEvent));
                } else if (adapter.getMode() == PhotoTimeAdapter.MODE_SELECT) {
                    // 点击Header状态切换
                    if (timeSections.get((int) headerId).isAllCheck()) {
                        timeSections.get((int) headerId).setAllCheck(false);
                        timeSections.get((int) headerId).setHasCheck(false);
                        for (int i = 0; i < timeSections.get((int) headerId).getPhotos().size(); i++) {
                            timeSections.get((int) headerId).getPhotos().get(i).setCheck(false);
                        }
                    } else {
                        int size = getSelects().size();
                        // 全选时，超过100，做dialog处理
                        int selects = size + timeSections.get((int) headerId).getPhotos().size()
                                - getSelects((int) headerId).size();
                        if (selects > SELECT_MAX) {
                            showSelectDialog();
                            return;
                        }
                        timeSections.get((int) headerId).setAllCheck(true);
                        timeSections.get((int) headerId).setHasCheck(true);
                        for (int i = 0; i < timeSections.get((int) headerId).getPhotos().size(); i++) {
                            timeSections.get((int) headerId).getPhotos().get(i).setCheck(true);
                        }

                    }
                    selectPhotoEvent.setSelects(getSelects().size());
                    EventBus.getDefault().post(new AppEventAction(selectPhotoEvent));
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<StickyGridHeadersGridView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<StickyGridHeadersGridView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
            isPullToRefresh = true;
            // A pull-down in select mode broadcasts a zero selection count; the adapter mode and
            // check flags are not changed here.
            if (adapter.getMode() == PhotoTimeAdapter.MODE_SELECT) {
                selectPhotoEvent.setSelects(0);
                EventBus.getDefault().post(new AppEventAction(selectPhotoEvent));
            }
            getPhotosTimeline(null, PHOTO_STEP);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<StickyGridHeadersGridView> refreshView) {
            isLoadToRefresh = true;
            // Load-more asks for photos older than the last loaded one; with an empty list it
            // falls back to the newest page.
            if (timeSections.size() != 0) {
                int sectionLast = timeSections.size() - 1;
                int photoLast = timeSections.get(sectionLast).getPhotos().size() - 1;
                getPhotosTimeline(String.valueOf(timeSections.get(sectionLast).getPhotos().get(photoLast)
                        .getOriginated_at()), PHOTO_STEP);
            } else {
                getPhotosTimeline(null, PHOTO_STEP);
            }
        }
    };
}
