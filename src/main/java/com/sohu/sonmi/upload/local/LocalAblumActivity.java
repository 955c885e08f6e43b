/*
 * Shows the photos of one local media bucket in a grid, lets the user select some within a quota,
 * pick a remote folder, and queue the selection for upload. onCreate reads the bucket id and name
 * from the intent, builds the views, registers on EventBus and submits a ReadLocalPhotosThread.
 * Its ReadLocalPhotosEvent fills two parallel lists: Photo objects and LocalPhotoStatus flags,
 * paired by index. Selection and backup flags live only in the status list, and every selection
 * path checks remainCount first. upload() gives the selected photos the chosen folder id, hands
 * them to UploadTasks, starts the upload service and returns to SonmiActivity.
 */
package com.sohu.sonmi.upload.local;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.SonmiActivity;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.photoalbum.PhotoAlbumBean;
import com.sohu.sonmi.photoalbum.PhotoAlbumSelectActivity;
import com.sohu.sonmi.photofinalshow.PhotoFinalShowActivity;
import com.sohu.sonmi.upload.adapter.LocalPhotoAdapter;
import com.sohu.sonmi.upload.event.SelectUploadAlbumFinishEvent;
import com.sohu.sonmi.upload.event.UploadEvent;
import com.sohu.sonmi.upload.modal.LocalPhotoStatus;
import com.sohu.sonmi.upload.service.UploadTasks;
import com.sohu.sonmi.upload.thread.ReadLocalPhotosThread;
import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.service.ServiceUtils;
import com.sohu.sonmi.utils.DisplayUtils;
import com.sohu.sonmi.utils.RunnerUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LocalAblumActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Context mContext;

    private LocalPhotoAdapter adapter = null;
    private String bucket_id = null;
    private String albumName = null;
    private String uploadedFolderName = null;
    private String uploadedFolderId = null;
    /**
     * No cap until the folder picker returns; after that it holds the picker's
     * PHOTO_LOCAL_REMAIN_NUMBER, or 0 if that extra is missing, which blocks every new selection.
     */
    private int remainCount = Integer.MAX_VALUE;
    /**
     * photos.get(i) and photoStatusList.get(i) describe the same picture; both are replaced
     * together when the load event arrives, and the code relies on them staying the same length.
     */
    private ArrayList<Photo> photos = new ArrayList<Photo>();
    private ArrayList<LocalPhotoStatus> photoStatusList = new ArrayList<LocalPhotoStatus>();

    private TextView titleView = null;
    private GridView gridView = null;
    private ImageView backView = null;
    private ImageView selectMoreView = null;
    private View selectAlbumLayoutView = null;

    private TextView localAlbumSelectTextView = null;

    private View selectAlbumConfirmView = null;

    private PopupWindow popupWindow;
    private int popupWindowXpos;
    private int popupWindowYpos;

    private ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.local_album);
        initAdapter();
        initParamsFromIntent();
        initView();
        initEvent();
        doBackgroundWork();
    }

    private void initAdapter() {
        adapter = new LocalPhotoAdapter(mContext);
    }

    private void initParamsFromIntent() {
        // The caller must pass a Bundle under "bundle"; without it, bundle is null and the next
        // line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        bucket_id = bundle.getString("bucket_id");
        albumName = bundle.getString("bucket_name");
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.local_album_gridview);
        backView = (ImageView) findViewById(R.id.local_album_back);
        selectMoreView = (ImageView) findViewById(R.id.local_album_select_more);
        titleView = (TextView) findViewById(R.id.local_album_title);
        selectAlbumLayoutView = findViewById(R.id.local_album_bottom_bar_select_album_layout);
        localAlbumSelectTextView = (TextView) findViewById(R.id.local_album_bottom_bar_album_select_textview);
        selectAlbumConfirmView = findViewById(R.id.local_album_bottom_bar_confirm_btn);
        titleView.setText(albumName);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // One spacing value from DisplayUtils is used for rows and columns alike.
        gridView.setVerticalSpacing(DisplayUtils.getSuitableSpacing(mContext));
        gridView.setHorizontalSpacing(DisplayUtils.getSuitableSpacing(mContext));
    }

    private void initEvent() {
        backView.setOnClickListener(this);
        selectMoreView.setOnClickListener(this);
        selectAlbumLayoutView.setOnClickListener(this);
        selectAlbumConfirmView.setOnClickListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        disableTouchEvent();
        EventBus.getDefault().register(this);
    }

    // The bottom bar swallows touches so they don't reach the grid below it.
    private void disableTouchEvent() {
        findViewById(R.id.local_album_bottom_layout).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void doBackgroundWork() {
        // Reading runs on RunnerUtils' executor, not the UI thread; the lists are filled later in
        // onEventMainThread.
        RunnerUtils.submit(new ReadLocalPhotosThread(mContext, bucket_id));
    }

    /**
     * EventBus delivers this on the UI thread, so the lists and the adapter change only where the
     * grid reads them.
     */
    public void onEventMainThread(ReadLocalPhotosThread.ReadLocalPhotosEvent event) {
        // Both lists are swapped for the event's lists at once, keeping their pairing, and the
        // adapter gets the same instances, so later flag changes show without copying.
        photos = event.photoList;
        photoStatusList = event.photoStatusList;
        adapter.addItems(photos, photoStatusList);
        // This handler already runs on the UI thread, so runOnUiThread executes the Runnable
        // immediately. It hides the spinner after the first load and redraws the grid.
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only UPLOAD_SUCCESS events change anything; other upload event types are ignored here.
     */
    public void onEvent(final UploadEvent uploadEvent) {
        if (uploadEvent.type == UploadEvent.UPLOAD_SUCCESS) {
            updatePhotoStatus(uploadEvent.photo);
        }
    }

    /**
     * Matches by media store id, not by position, so every entry with that id takes the new
     * status. The paired status is marked backuped, which selectUnUploaded later reads. The title
     * is not refreshed because selection is unchanged.
     */
    private void updatePhotoStatus(Photo updatedPhoto) {
        int len = photos.size();
        for (int i = 0; i < len; i ++) {
            Photo photo = photos.get(i);
            if (photo.getMedia_store_id().equals(updatedPhoto.getMedia_store_id())) {
                photo.setStatus(updatedPhoto.getStatus());
                photoStatusList.get(i).backuped = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Bulk selection changes go through here so the title's selected count is redrawn along with
     * the grid.
     */
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * One listener serves the top bar, the bottom bar and the popup rows. Popup ids only arrive
     * after registerPopupWindowClickEvent has run, and each popup action dismisses the popup
     * afterwards.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_album_back:
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
            case R.id.local_album_select_more:
                showPopup(v);
                break;
            case R.id.local_album_bottom_bar_select_album_layout:
                select_upload_album();
                break;
            case R.id.local_album_bottom_bar_confirm_btn:
                upload();
                break;
            case R.id.popup_list_up_arrow:
                popupWindow.dismiss();
                break;
            case R.id.popup_list_select_all:
                selectAll();
                popupWindow.dismiss();
                break;
            case R.id.popup_list_cancle_all:
                cancleSelect();
                popupWindow.dismiss();
                break;
            case R.id.popup_list_select_un_backup:
                selectUnUploaded();
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The current selected count is sent to the folder picker; its answer comes back in
     * onActivityResult.
     */
    private void select_upload_album() {
        Intent moveIntent = new Intent();
        moveIntent.setClass(this, PhotoAlbumSelectActivity.class);
        moveIntent.putExtra("PHOTO_ALBUM_SELECT_FROM",
                "PHOTO_LOCAL_SELECTS_RESULT");
        moveIntent.putExtra("PHOTO_LOCAL_SELECTS_NUMBER",
                getSelectedCount());
        startActivityForResult(moveIntent, PhotoAlbumSelectActivity.PHOTO_ALBUM_LOCAL_REQUEST);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the resultCode is checked, not the requestCode. Until this branch runs,
        // uploadedFolderId stays null and upload() copies that null into every selected photo.
        if (resultCode == PhotoAlbumSelectActivity.PHOTO_ALBUM_LOCAL_RETURN) {
            PhotoAlbumBean resultData = (PhotoAlbumBean) data.getSerializableExtra("PHOTO_LOCAL_SELECTS_RESULT");
            remainCount = data.getIntExtra("PHOTO_LOCAL_REMAIN_NUMBER", 0);
            uploadedFolderName = resultData.getFolder_name();
            // The folder id is kept as a String because that is what Photo.setRemote_folder_id
            // receives in upload().
            uploadedFolderId = String.valueOf(resultData.getId());
            localAlbumSelectTextView.setText(String.format(
                    getString(R.string.local_album_bootom_bar_album_select_text_format),
                    uploadedFolderName));
        }
    }

    private void showPopup(View v) {
        // The popup is built once and reused, and its offsets are computed only on that first
        // call, from the first anchor's height.
        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_list, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            // Setting a background drawable lets the popup dismiss on outside touches together
            // with setOutsideTouchable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // getWidth() returns the width given to the constructor, here WRAP_CONTENT (-2). On a
            // 1080-px screen x = 540 - (-1) = 541.
            popupWindowXpos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
            // A negative y offset of the anchor's height moves the drop-down up so it covers the
            // anchor instead of opening below it.
            popupWindowYpos = -v.getHeight();
            registerPopupWindowClickEvent(view);
        }
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v, popupWindowXpos, popupWindowYpos);
    }

    private void registerPopupWindowClickEvent(View view) {
        view.findViewById(R.id.popup_list_up_arrow).setOnClickListener(this);
        view.findViewById(R.id.popup_list_select_all).setOnClickListener(this);
        view.findViewById(R.id.popup_list_cancle_all).setOnClickListener(this);
        view.findViewById(R.id.popup_list_select_un_backup).setOnClickListener(this);
    }

    /**
     * All-or-nothing: backed-up photos count too. With remainCount 5 and 8 photos, nothing is
     * selected and the dialog is shown instead.
     */
    private void selectAll() {
        if (remainCount >= photoStatusList.size()) {
            for (LocalPhotoStatus photo : photoStatusList) {
                photo.selected = true;
            }
            notifyDataSetChanged();
        } else {
            showSelectDialog();
        }
    }

    /**
     * The dialog only informs; its single button just dismisses it and changes no selection.
     */
    private void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.select_dialog_message);
        builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clearing needs no quota check, since it can only lower the selected count.
     */
    private void cancleSelect() {
        for (LocalPhotoStatus photo : photoStatusList) {
            photo.selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Only photos not yet backed up count against the quota. With remainCount 3 and 4 such photos,
     * the dialog is shown and selection is unchanged.
     */
    private void selectUnUploaded() {
        int unBackupedCount = 0;
        for (LocalPhotoStatus photo : photoStatusList) {
            if (!photo.backuped) {
                unBackupedCount++;
            }
        }
        if (remainCount >= unBackupedCount) {
            for (LocalPhotoStatus photo : photoStatusList) {
                // Assigns rather than adds, so photos that are already backed up are deselected.
                photo.selected = !photo.backuped;
            }
            notifyDataSetChanged();
        } else {
            showSelectDialog();
        }
    }

    private void upload() {
        // The Runnable is invoked with run(), not start(), so the body executes synchronously on
        // the click's UI thread. The Toast and the activity calls below depend on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Photo> uploadPhotos = new ArrayList<Photo>();
                int len = photoStatusList.size();
                for (int i = 0; i < len; i++) {
                    LocalPhotoStatus photoStatus = photoStatusList.get(i);
                    if (photoStatus.selected) {
                        // Index i of the status list picks the photo at the same index; the folder
                        // id is written into the shared Photo object itself, not a copy.
                        Photo photo = photos.get(i);
                        photo.setRemote_folder_id(uploadedFolderId);
                        uploadPhotos.add(photo);
                    }
                }
                // With nothing selected, only a Toast is shown and the screen stays open.
                if (uploadPhotos.size() > 0) {
                    LogUtils.w("com.sohu.sonmi.service", "------------ 手动添加 <" + uploadPhotos.size() + "> 任务 ---------");
                    // Queue first, then start the service so it finds the new tasks. Then open
                    // SonmiActivity as a new task, tell subscribers the selection is done, and
                    // close this screen.
                    UploadTasks.add(mContext, uploadPhotos);
                    ServiceUtils.startService(mContext);
                    Intent intent = new Intent(mContext, SonmiActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    EventBus.getDefault().post(new SelectUploadAlbumFinishEvent());
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.select_one_more_to_upload, Toast.LENGTH_SHORT).show();
                }
            }
        }).run();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The new state is taken from the row's CheckBox, not the status list. Deselecting is
        // always allowed; selecting needs room: with remainCount 2 and 2 already selected, 2 < 3
        // shows the dialog.
        CheckBox box = (CheckBox) view.findViewById(R.id.local_photo_checkbox);
        Boolean selected = !box.isChecked();
        if (selected && remainCount < getSelectedCount() + 1) {
            showSelectDialog();
        } else {
            // The CheckBox is updated directly instead of through the adapter, so only this row
            // and the title are redrawn.
            box.setChecked(selected);
            photoStatusList.get(position).selected = selected;
            updateTitle();
        }
    }

    /**
     * Recounted by a full pass on every call; the count is never cached, so it cannot drift from
     * the flags.
     */
    private int getSelectedCount() {
        int selectedCount = 0;
        for (LocalPhotoStatus photo : photoStatusList) {
            if (photo.selected) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * The title shows the selected count when any photo is selected, and the album name when none
     * is.
     */
    private void updateTitle() {
        int selectedCount = getSelectedCount();
        if (selectedCount > 0) {
            TextView view = (TextView) findViewById(R.id.local_album_title);
            view.setText(String.format(getString(R.string.local_album_topbar_text_view_format), selectedCount));
        } else {
            TextView view = (TextView) findViewById(R.id.local_album_title);
            view.setText(albumName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering load and upload events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        adapter.ternimate();
    }

    /**
     * Returning true consumes the long press so onItemClick does not also toggle the photo. The
     * whole photo list goes to the viewer as a Serializable extra, with the tapped position.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, PhotoFinalShowActivity.class);
        intent.putExtra("PHOTO_FINAL_SHOW_FROM",
                "PHOTO_LOCAL_SELECTS_RESULT");
        intent.putExtra("PHOTO_POSITION", position);
        intent.putExtra("PHOTO_LOCAL_SELECTS_RESULT", photos);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing and ActivityLifeManager are started here and ended in onPause, so
        // the two must stay paired.
        MobclickAgent.onPageStart(LocalAblumActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
        ActivityLifeManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LocalAblumActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
        ActivityLifeManager.onPause(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up with the same reverse slide as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
