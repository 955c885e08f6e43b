/*
 * Lets the user pick a destination album, either to move photos already chosen on the time or
 * album screen or to back up gallery photos, with the mode set by the PHOTO_ALBUM_SELECT_FROM
 * extra. The albums list always ends with a placeholder that opens the new-album screen; in the
 * local mode it also starts with a local album whose photo count comes from a separate sync
 * request. Server folders are fetched in pages and inserted between these fixed entries.
 * albumIndex tracks the one selected entry and is kept across re-creation. OK either sends a move
 * request and closes on success, or returns the chosen album with the number of photos it can
 * still take.
 */
package com.sohu.sonmi.photoalbum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.photo.PhotoItemBean;
import com.sohu.sonmi.photoalbum.setnew.PhotoAlbumSetNewActivity;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class PhotoAlbumSelectActivity extends Activity {
    
    /**
     * Request and result codes: PHOTO_ALBUM_LOCAL_REQUEST is used when opening the new-album
     * screen, PHOTO_ALBUM_PHOTO_RETURN is returned after a successful move and
     * PHOTO_ALBUM_LOCAL_RETURN after choosing a backup album.
     */
    public static final int PHOTO_ALBUM_PHOTO_REQUEST = 0;
    public static final int PHOTO_ALBUM_LOCAL_REQUEST = 1;
    public static final int PHOTO_ALBUM_PHOTO_RETURN = 2;
    public static final int PHOTO_ALBUM_LOCAL_RETURN = 3;
    
    /**
     * Values of the PHOTO_ALBUM_SELECT_FROM extra that choose the mode; PHOTO_TIME_SELECTS_RESULT
     * and PHOTO_LOCAL_SELECTS_RESULT also serve as extra keys for the data passed in and out.
     */
    public static final String PHOTO_ALBUM_SELECTS_RESULT = "PHOTO_ALBUM_SELECTS_RESULT";
    public static final String PHOTO_TIME_SELECTS_RESULT = "PHOTO_TIME_SELECTS_RESULT";
    public static final String PHOTO_LOCAL_SELECTS_RESULT = "PHOTO_LOCAL_SELECTS_RESULT";
    public static final String PHOTO_LOCAL_SELECTS_NUMBER = "PHOTO_LOCAL_SELECTS_NUMBER";
    public static final String PHOTO_LOCAL_REMAIN_NUMBER = "PHOTO_LOCAL_REMAIN_NUMBER";

    /**
     * Bundle key under which albumIndex survives re-creation.
     */
    private final String ALBUMINDEX = "ALBUMINDEX";
    public static final String PHOTO_ALBUM_SELECT_FROM = "PHOTO_ALBUM_SELECT_FROM";
    public static final String PHOTO_ALBUM_MOVE_FROM = "PHOTO_ALBUM_MOVE_FROM";
    
    /**
     * Key of the photo count in the JSON object returned by the sync-count request.
     */
    private static final String KEY_RESPONSE_DATA = "count";

    /**
     * Upper bound on photos in one album: a pick is refused when the photos to add plus the
     * album's photos reach it, and the backup result reports what is left below it.
     */
    private final int MOVE_AND_ALBUM_MAX = 1000;
    /**
     * Page size and first offset for folder requests.
     */
    private final int FOLDER_STEP = 20;
    private final int FOLDER_INIT = 0;
    
    private ImageView cancel = null;
    private TextView title = null;


    private Button ok = null;
    
    private PullToRefreshGridView pullRefreshGridView = null;
    private GridView gridView = null;
    private PhotoAlbumAdapter adapter = null;
    private ProgressBar status = null;
    
    private ArrayList<PhotoAlbumBean> albums = null;
    /**
     * Position in albums of the selected entry, or -1 when nothing is selected; it is the only
     * entry meant to carry is_select.
     */
    private int albumIndex = -1;
    /**
     * Mark which refresh gesture is waiting for a response, so that hideRefreshView knows what to
     * finish.
     */
    private boolean isPullToRefresh = false;
    private boolean isLoadToRefresh = false;

    private String from = null;
    private String fromId = null;
    /**
     * Photos to move in the two move modes; it is not filled in the local mode.
     */
    private ArrayList<PhotoItemBean> moveSelects = null;
    /**
     * Count of gallery photos chosen for backup, only set in the local mode.
     */
    private int localSelectsNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.photo_album_select_activity);
        
        Intent intent = this.getIntent();
        from = intent.getStringExtra(PHOTO_ALBUM_SELECT_FROM);
        // The mode decides which extras are read: both move modes read the photo list from the
        // same extra key, while the local mode only needs a count.
        if (from.equals(PHOTO_TIME_SELECTS_RESULT)) {
            moveSelects = (ArrayList<PhotoItemBean>) intent.getSerializableExtra(PHOTO_TIME_SELECTS_RESULT);
        } else if (from.equals(PHOTO_ALBUM_SELECTS_RESULT)) {
            moveSelects = (ArrayList<PhotoItemBean>) intent.getSerializableExtra(PHOTO_TIME_SELECTS_RESULT);
            fromId = intent.getStringExtra(PHOTO_ALBUM_MOVE_FROM);
        } else if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
            localSelectsNumber = intent.getIntExtra(PHOTO_LOCAL_SELECTS_NUMBER, 0);
        } 

        if (savedInstanceState != null) {
            // The restored index is only applied to an entry once folders come back, in
            // getFolders.
            albumIndex = savedInstanceState.getInt(ALBUMINDEX);
        }
        // A re-created screen fetches its albums again, so it starts from the fixed items too.
        initData();
        
        initView();

        // The progress bar stays until the first folder response arrives, whether it succeeds or
        // fails; in the local mode the sync count is requested as well and selects the local album
        // when it answers.
        status.setVisibility(View.VISIBLE);
        if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
            this.getSyncPhotosCountAll();
        }
        // Loads the first page of folders, which are inserted before the placeholder.
        getFolders(FOLDER_INIT, FOLDER_STEP);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page timing and lifecycle tracking started here are paired with the calls in onPause.
        MobclickAgent.onPageStart(PhotoAlbumSelectActivity.class.getSimpleName()); 
        MobclickAgent.onResume(this);
        ActivityLifeManager.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PhotoAlbumSelectActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
        ActivityLifeManager.onPause(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(ALBUMINDEX, albumIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NEW_RETURN comes back from the new-album screen with the created album under
        // "ACTIVITY_FROM_NEW". It is inserted and selected.
        if (resultCode == PhotoAlbumSetNewActivity.NEW_RETURN) {

            PhotoAlbumBean album = (PhotoAlbumBean) data.getSerializableExtra("ACTIVITY_FROM_NEW");
            // The new album goes first among the real folders: index 0, or 1 in the local mode so
            // that the local album stays on top.
            int index = 0;
            if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
                index = 1;
            }
            albums.add(index, album);
            albums.get(index).setIs_select(true);
            if (albumIndex != -1) {
                // the previous selection moved one position up if it was at or after the insert position
                int previous = albumIndex >= index ? albumIndex + 1 : albumIndex;
                // For example, with albumIndex 3 and an insert at 1, the old pick is now at 4 and
                // is cleared there.
                albums.get(previous).setIs_select(false);
            }
            albumIndex = index;
            adapter.notifyDataSetChanged();

            // Scrolls back to the top, where the new album now sits, and records an album update
            // through LoginUtils.
            gridView.smoothScrollToPosition(0);
            LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);
        }
    }
    
    private void initData() {
        // Must run before initView, which hands this list to the adapter.
        albums = new ArrayList<PhotoAlbumBean>();
        addData();
    }
    
    /**
     * Adds the fixed entries: in the local mode a local album at index 0, then always the Setup
     * New placeholder, which every later insert keeps in the last position.
     */
    private void addData() {
        // only need to add a local album for backup from gallery;
        if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
            PhotoAlbumBean local_album = new PhotoAlbumBean();
            local_album.setId(0l);
            local_album.setCover_url(null);
            local_album.setIs_public(false);
            local_album.setCreated_at(Long.MAX_VALUE);
            local_album.setFolder_name(getResources().getString(R.string.photo_album_local_item));
            albums.add(local_album);
        }

        // placeholder item for setting up a new album
        PhotoAlbumBean album = new PhotoAlbumBean();
        album.setCreated_at(0l);
        albums.add(album);
    }
    
    private void initView() {
        cancel = (ImageView) findViewById(R.id.btn_photo_album_select_cancel);
        cancel.setOnClickListener(clickListener);
        
        title =  (TextView) findViewById(R.id.tv_photo_album_select_title);
        if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
            title.setText(this.getResources().getString(R.string.photo_album_backup_title));
        } else {
            title.setText(this.getResources().getString(R.string.photo_album_select_title));          
        }
        
        ok = (Button) findViewById(R.id.btn_photo_album_select_ok);
        ok.setOnClickListener(clickListener);

        pullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.photo_album_select_gridview);
        pullRefreshGridView.setOnRefreshListener(onRefreshListener2);
        gridView = pullRefreshGridView.getRefreshableView();
        gridView.setOnItemClickListener(itemClickListener);
        
        status = (ProgressBar) findViewById(R.id.photo_album_select_status);
        // Built only after initData, so the adapter starts with the list that already holds the
        // fixed entries.
        adapter = new PhotoAlbumAdapter(this, albums, R.layout.photo_album_item, PhotoAlbumAdapter.MODE_SELECT);
        gridView.setAdapter(adapter);
    }
    
    private boolean hideProgressView() {
        status.setVisibility(View.GONE);
        return true;
    }
    
    // state: 0 request failed, 1 no more data, 2 request succeeded
    private void hideRefreshView(int state) {
        // Each case ends whichever gesture is pending. A failed or empty pull-down redraws the
        // list, since it was already reset to the fixed entries, and an empty pull-up tells the
        // user there are no more albums.
        switch (state) {
            case 0:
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
            case 1:
                if (isPullToRefresh) {
                    isPullToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
                if (isLoadToRefresh) {
                    isLoadToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                    Toast.makeText(this, R.string.photo_album_notice_no_album, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (isPullToRefresh) {
                    isPullToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                }
                if (isLoadToRefresh) {
                    isLoadToRefresh = false;
                    pullRefreshGridView.onRefreshComplete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches number folders starting at offset start; the first load and both refresh gestures
     * all go through here.
     */
    private void getFolders(final int start, final int number) {
        Sonmi.getFolders(String.valueOf(start), String.valueOf(number), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                super.onSuccess(statusCode, response);
                hideProgressView();
                ArrayList<PhotoAlbumBean> albumList = JsonAnalyzer.parseFolders(response);
                // An empty page ends the gesture with state 1, which for a pull-up shows the
                // no-more-albums toast.
                if (!albumList.isEmpty()) {
                    // albums at least have one : "Setup New",so size>=1;
                    // new folders go before the "Setup New" item, so insert rather than set
                    albums.addAll(albums.size() - 1, albumList);
                    // a choice kept over a re-creation shows again once its album is back
                    if (albumIndex >= 0 && albumIndex < albums.size() - 1) {
                        // For example, an albumIndex of 2 restored in the local mode is applied
                        // once the list holds the local album, at least two folders and the
                        // placeholder.
                        albums.get(albumIndex).setIs_select(true);
                    }
                    adapter.notifyDataSetChanged();
                    hideRefreshView(2);
                } else {
                    hideRefreshView(1);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failure only closes the refresh and progress views; the list keeps what it
                // had.
                hideRefreshView(0);
                hideProgressView();
            }
        });
    }

    /**
     * Asks for the count of synced photos and stores it on the entry at index 0, which it also
     * selects; it is only called in the local mode, where index 0 is the local album.
     */
    private void getSyncPhotosCountAll() {
        Sonmi.getSyncPhotosCountAll(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                super.onSuccess(statusCode, response);
                // The response is read as a JSON object with integer values, and the count sits
                // under KEY_RESPONSE_DATA.
                Map<String, Integer> map = JSON.parseObject(response,  
                    new TypeReference<Map<String, Integer>>(){});
                albumIndex = 0;
                albums.get(albumIndex).setPhoto_num(map.get(KEY_RESPONSE_DATA));
                albums.get(albumIndex).setIs_select(true);
                adapter.notifyDataSetChanged();
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }           
        });
    }

    /**
     * Sends the comma-separated photo ids to the folder. On success it shows a toast, returns
     * PHOTO_ALBUM_PHOTO_RETURN and closes; on failure the screen just stays open with no message.
     */
    private void movePhotos(final String photo_ids, final String folder_id) {
        Sonmi.movePhotos(photo_ids, folder_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                String message = PhotoAlbumSelectActivity.this.getResources().getString(
                    R.string.photo_album_set_new_move_ok);
                Toast.makeText(PhotoAlbumSelectActivity.this, message, Toast.LENGTH_SHORT).show();
                
                Intent intent = new Intent();
                setResult(PHOTO_ALBUM_PHOTO_RETURN, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                //update local database
                PersistenceData.updatePhotoAlbumKey(photo_ids, Long.parseLong(folder_id));
                LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }           
        });
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Cancel closes without setting a result.
                case R.id.btn_photo_album_select_cancel:
                    PhotoAlbumSelectActivity.this.finish();
                    PhotoAlbumSelectActivity.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    break;
                case R.id.btn_photo_album_select_ok:
                    if (from.equals(PHOTO_TIME_SELECTS_RESULT) || from.equals(PHOTO_ALBUM_SELECTS_RESULT)) {
                        // A choice kept over a re-creation counts only once its album is back.
                        if (albumIndex != -1 && albumIndex < albums.size() - 1) {
                            StringBuffer ids = new StringBuffer();
                            // Joins the ids with commas and no trailing comma: ids 11, 12 and 13
                            // become "11,12,13".
                            int lastIndex = moveSelects.size() - 1;
                            for (int i=0; i<lastIndex; i++) {
                                ids.append(moveSelects.get(i).getId()).append(',');
                            }
                            ids.append(moveSelects.get(lastIndex).getId());
                            movePhotos(ids.toString(), String.valueOf(albums.get(albumIndex).getId()));
                        }    
                    } else if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
                        // OK does nothing until an album has been selected and is back in the list.
                        if (albumIndex != -1 && albumIndex < albums.size() - 1) {
                            Intent intent = new Intent();

                            intent.putExtra(PHOTO_LOCAL_SELECTS_RESULT, albums.get(albumIndex));
                            //so what is the photo's number? it is not the max number but the remain number!
                            int allPhotoNum = MOVE_AND_ALBUM_MAX - albums.get(albumIndex).getPhoto_num();
                            // For example, an album with 400 photos and 100 chosen gallery photos
                            // gives 600, and then a remaining 500.
                            intent.putExtra(PHOTO_LOCAL_REMAIN_NUMBER, allPhotoNum - localSelectsNumber);
                            setResult(PHOTO_ALBUM_LOCAL_RETURN, intent);
                            finish();
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        }
                    }
                    break;
            }
        }  
    };

    private PullToRefreshBase.OnRefreshListener2<GridView> onRefreshListener2 = 
        new PullToRefreshBase.OnRefreshListener2<GridView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            // The flag tells hideRefreshView to finish the pull-down once the folder request
            // answers.
            isPullToRefresh = true;
            // The list is rebuilt from the fixed items before fetching from offset 0, so folders
            // are never duplicated, and the choice made in the old list is dropped.
            albums.clear();
            addData();
            albumIndex = -1;
            if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
                getSyncPhotosCountAll();
                getFolders(FOLDER_INIT, FOLDER_STEP);
            } else {
                getFolders(FOLDER_INIT, FOLDER_STEP);
            }        
        } 

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            // Pull-up fetches the next page at an offset equal to the number of server folders
            // already held: the list size minus the placeholder, and minus the local album in the
            // local mode. With 20 folders in the local mode the list holds 22 and the offset is
            // 20.
            isLoadToRefresh = true;
            if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
                getFolders(albums.size() - 2, FOLDER_STEP);
            } else {
                getFolders(albums.size() - 1, FOLDER_STEP);
            } 
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The last position is the placeholder; every other position is a real album, and in
            // the local mode position 0 is the local album.
            if (position < albums.size() - 1) {
                //From_Tag is equals to PHOTO_LOCAL_SELECTS_RESULT;
                if (from.equals(PHOTO_LOCAL_SELECTS_RESULT)) {
                    // A pick is refused once the photos to add plus those already in the album
                    // reach MOVE_AND_ALBUM_MAX: 300 chosen and 700 held gives 1000, which shows
                    // the dialog.
                    if ((localSelectsNumber + albums.get(position).getPhoto_num()) >= MOVE_AND_ALBUM_MAX) {
                        showMoveDialog();
                        return;
                    }                 
                } else {
                    // In the move modes the number of photos to add is the size of the photo list.
                    int length = moveSelects.size();
                    if ((length + albums.get(position).getPhoto_num()) >= MOVE_AND_ALBUM_MAX) {
                        showMoveDialog();
                        return;
                    }
                }

                albums.get(position).setIs_select(true);
                // Clears the old pick so that only one entry stays selected; tapping the selected
                // album again keeps it selected.
                if (albumIndex != -1 && albumIndex != position) {
                    albums.get(albumIndex).setIs_select(false);
                }
                albumIndex = position;
                adapter.notifyDataSetChanged();  
            } else {
                // set up a new album
                Intent intent = new Intent();
                intent.putExtra("ACTIVITY_FROM_TAG", "ACTIVITY_FROM_NEW");
                intent.setClass(PhotoAlbumSelectActivity.this, PhotoAlbumSetNewActivity.class);
                // The new-album screen answers through onActivityResult with NEW_RETURN.
                PhotoAlbumSelectActivity.this.startActivityForResult(intent, PHOTO_ALBUM_LOCAL_REQUEST);
                PhotoAlbumSelectActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }   
    };
    
    /**
     * Only informs the user; the tap that led here left the selection unchanged.
     */
    private void showMoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.move_dialog_message);
        builder.setPositiveButton(R.string.dialog_confrim,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
  //back key closes with the slide animation
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed after finishing, and every other key goes to the default
        // handling.
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            PhotoAlbumSelectActivity.this.finish();
            this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
