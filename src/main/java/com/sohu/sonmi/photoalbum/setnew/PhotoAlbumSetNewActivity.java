/*
 * Screen that either creates a new photo album or edits and deletes an existing one, chosen by the
 * mode string in the launching intent. onCreate sets up the views for that mode; in edit mode it
 * fills them from the passed bean and then refreshes them from the server. The ok button leads to
 * createFolder or modifyFolderInfos, and the delete button leads through a confirmation dialog to
 * deleteFolder. Each success handler sets a result code with the album bean and finishes with a
 * slide animation, while failure handlers only call super, so the screen stays open. The fields
 * show_tag, item and info are shared by the listeners and the asynchronous callbacks.
 */
package com.sohu.sonmi.photoalbum.setnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.photoalbum.PhotoAlbumBean;
import com.sohu.sonmi.restful.JsonAnalyzer;
import com.sohu.sonmi.restful.Sonmi;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoAlbumSetNewActivity extends Activity {

    /**
     * Key of the mode extra; its value is ACTIVITY_FROM_SET or ACTIVITY_FROM_NEW, and those two
     * strings are also used as the keys for the album bean in the launch intent and in the
     * returned results.
     */
    public static final String ACTIVITY_FROM_TAG = "ACTIVITY_FROM_TAG";

    public static final String ACTIVITY_FROM_SET = "ACTIVITY_FROM_SET";
    public static final String ACTIVITY_FROM_NEW = "ACTIVITY_FROM_NEW";

    public static final int SET_REQUEST = 0;

    public static final int NEW_REQUEST = 1;

    /**
     * Result codes handed to setResult by the delete, create and modify success handlers
     * respectively.
     */
    public static final int DELETE_RETURN = 3;
    public static final int NEW_RETURN = 4;
    public static final int MODIFY_RETURN = 5;

    /**
     * Mode read in onCreate and compared with equals against ACTIVITY_FROM_NEW, so any other value
     * is treated as edit mode.
     */
    private String show_tag = null;

    private ImageView back = null;
    private Button ok = null;
    private TextView title = null;

    private EditText name = null;

    private CheckBox private_checkbox = null;
    private CheckBox public_checkbox = null;

    private Button delete = null;

    /**
     * In edit mode item is the album passed in, and onClick updates it before the modify request.
     * In new mode createFolder builds it from the server response. Results always carry item,
     * while info holds the last bean parsed from a server response.
     */
    private PhotoAlbumBean item = null;
    private PhotoAlbumBean info = null;

    /**
     * The annotation covers the SimpleDateFormat built inside onClick with the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_photo_album_cancel:
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    break;
                case R.id.btn_photo_album_ok:
                    // With an empty name in new mode, the album is named after today's date in
                    // yyyy-MM-dd form, the same text onCreate shows as the hint. Visibility is
                    // sent as "1" for public and "0" for private.
                    if (show_tag.equals(ACTIVITY_FROM_NEW)) {

                        String folername = null;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        if (name.length() == 0) {
                            folername = sdf.format(new Date());
                        }
                        else {
                            folername = name.getText().toString();
                        }

                        createFolder(folername, public_checkbox.isChecked() ? "1" : "0");
                    }
                    else {

                        // item is changed before the request is sent, so the modify result carries
                        // the new name and visibility; the change stays on item even if the
                        // request fails.
                        item.setFolder_name(name.getText().toString());
                        item.setIs_public(public_checkbox.isChecked());

                        modifyFolderInfos(String.valueOf(item.getId()), name.getText().toString(), public_checkbox.isChecked() ? "1" : "0");

                    }

                    break;
                // The two checkboxes act as a radio pair, and either click also enables ok.
                // Clicking the box that is already checked keeps it checked instead of toggling it
                // off, because both boxes are set explicitly.
                case R.id.photo_album_set_new_private_choice:
                    ok.setEnabled(true);
                    ok.setTextColor(getResources().getColor(R.color.photo_album_set_new_ok_text_color));

                    private_checkbox.setChecked(true);
                    public_checkbox.setChecked(false);
                    break;
                case R.id.photo_album_set_new_public_choice:
                    ok.setEnabled(true);
                    ok.setTextColor(getResources().getColor(R.color.photo_album_set_new_ok_text_color));

                    private_checkbox.setChecked(false);
                    public_checkbox.setChecked(true);
                    break;
                case R.id.photo_album_set_new_delete:

                    showDeleteDialog();
                    break;
            }
        }
    };

    /**
     * Any key event on the name field enables ok. It returns false so the EditText still handles
     * the key.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            ok.setEnabled(true);
            ok.setTextColor(getResources().getColor(R.color.photo_album_set_new_ok_text_color));
            return false;
        }
    };

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*隐藏标题栏*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set after requestWindowFeature, since window features have to be requested before the
        // content view is set.
        setContentView(R.layout.photo_album_set_new_activity);

        back = (ImageView) findViewById(R.id.btn_photo_album_cancel);
        back.setOnClickListener(clickListener);

        ok = (Button) findViewById(R.id.btn_photo_album_ok);
        ok.setOnClickListener(clickListener);

        title = (TextView) findViewById(R.id.tv_photo_album_title);

        name = (EditText) findViewById(R.id.photo_album_set_new_name);
        name.setOnKeyListener(onKeyListener);
        private_checkbox = (CheckBox) findViewById(R.id.photo_album_set_new_private_choice);
        private_checkbox.setOnClickListener(clickListener);
        public_checkbox = (CheckBox) findViewById(R.id.photo_album_set_new_public_choice);
        public_checkbox.setOnClickListener(clickListener);

        delete = (Button) findViewById(R.id.photo_album_set_new_delete);
        delete.setOnClickListener(clickListener);

        Intent intent = getIntent();
        show_tag = intent.getStringExtra(ACTIVITY_FROM_TAG);
        // In edit mode ok is not enabled here. It becomes enabled only after the name changes or
        // a visibility click.
        if (show_tag.equals(ACTIVITY_FROM_NEW)) {
            ok.setEnabled(true);
            ok.setTextColor(getResources().getColor(R.color.photo_album_set_new_ok_text_color));

            title.setText(R.string.photo_album_set_new_title_new);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(new Date());
            name.setHint(date);
            private_checkbox.setChecked(true);
            public_checkbox.setChecked(false);

            delete.setVisibility(View.GONE);
        }
        else {
            title.setText(R.string.photo_album_set_new_title_set);

            delete.setVisibility(View.VISIBLE);

            // The bean is read from the extra keyed ACTIVITY_FROM_SET, shown at once by updateUI,
            // and then refreshed by getFolderInfos.
            item = (PhotoAlbumBean) intent.getSerializableExtra(ACTIVITY_FROM_SET);

            updateUI(item);
            // Soft keyboards send no key events, so a rename is seen by its text.
            name.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // The text is compared with item's stored name, so typing the original name
                    // back does not enable ok, but once enabled ok stays enabled. The watcher is
                    // added after the first updateUI, so that fill does not enable ok. A later
                    // refresh whose server name differs from item's will enable it.
                    if (!s.toString().equals(item.getFolder_name())) {
                        onKeyListener.onKey(name, KeyEvent.KEYCODE_UNKNOWN, null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // Asynchronous fetch whose result overwrites the name and checkboxes, including
            // anything typed before the response arrives.
            getFolderInfos(String.valueOf(item.getId()));

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end bracket onResume and onPause, together with
        // ActivityLifeManager.
        MobclickAgent.onPageStart(PhotoAlbumSetNewActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
        ActivityLifeManager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PhotoAlbumSetNewActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
        ActivityLifeManager.onPause(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*点击屏幕时收起键盘*/
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hides the soft keyboard on a touch that reaches the activity itself; touches
            // consumed by child views never arrive here.
            if (PhotoAlbumSetNewActivity.this.getCurrentFocus() != null && PhotoAlbumSetNewActivity.this.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(PhotoAlbumSetNewActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }
        return super.onTouchEvent(event);
    }

    /**
     * The private box is always the inverse of the public flag, and only the public flag is sent
     * to the server.
     */
    private void updateUI(PhotoAlbumBean data) {
        name.setText(data.getFolder_name());
        private_checkbox.setChecked(!data.isIs_public());
        public_checkbox.setChecked(data.isIs_public());
    }

    private void getFolderInfos(String folder_id) {

        Sonmi.getFolderInfos(folder_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                // When parsing fails, info is null and the screen keeps the values from the
                // intent. item itself is not updated from info here.
                info = JsonAnalyzer.parseFolderInfos(content);
                if (info != null) {
                    updateUI(info);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

            }

        });
    }

    private void modifyFolderInfos(String folder_id, String folder_name, String is_public) {

        Sonmi.putFolderInfos(folder_id, folder_name, is_public, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                // On success the toast is shown, then item, already updated in onClick, is
                // returned with MODIFY_RETURN.
                String text = getResources().getString(R.string.photo_album_set_new_modify_ok);
                Toast.makeText(PhotoAlbumSetNewActivity.this, text, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.putExtra(ACTIVITY_FROM_SET, item);
                PhotoAlbumSetNewActivity.this.setResult(MODIFY_RETURN, intent);
                PhotoAlbumSetNewActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

        });
    }

    private void createFolder(String folder_name, String is_public) {

        Sonmi.createFolder(folder_name, is_public, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                // If the response cannot be parsed, the handler returns early: no result is set
                // and the screen stays open.
                info = JsonAnalyzer.parseFolderInfos(content);
                // As in getFolderInfos, an unparsable response is skipped: no bean is returned.
                if (info == null) {
                    return;
                }

                // A fresh bean is filled from info field by field; the cover field of info goes
                // into cover_url.
                item = new PhotoAlbumBean();

                item.setCover_url(info.getCover());
                item.setFolder_name(info.getFolder_name());
                item.setId(info.getId());
                item.setIs_public(info.isIs_public());
                item.setPhoto_num(info.getPhoto_num());
                item.setUpdate_at_desc(info.getUpdate_at_desc());
                item.setView_count(info.getView_count());    

                String text = getResources().getString(R.string.photo_album_set_new_create_ok);
                Toast.makeText(PhotoAlbumSetNewActivity.this, text, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                // Created albums are keyed by ACTIVITY_FROM_NEW, whereas modify and delete results
                // use ACTIVITY_FROM_SET.
                intent.putExtra(ACTIVITY_FROM_NEW, item);
                PhotoAlbumSetNewActivity.this.setResult(NEW_RETURN, intent);
                PhotoAlbumSetNewActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

            }

        });
    }

    private void deleteFolder(String folder_id) {

        Sonmi.deleteFolder(folder_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // Records through LoginUtils that the album list changed; only the delete path
                // sets this flag here.
                LoginUtils.savePhotoAlbumUpdate(getApplicationContext(), true);

                Intent intent = new Intent();
                intent.putExtra(ACTIVITY_FROM_SET, item);
                PhotoAlbumSetNewActivity.this.setResult(DELETE_RETURN, intent);
                PhotoAlbumSetNewActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

            }

        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean done = false;
        // The back key is handled on key up and finishes with the same slide animation as the
        // other exits. No result is set, so the caller receives Android's default cancelled
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

            done = true;
        }
        else {
            done = super.onKeyUp(keyCode, event);
        }
        return done;
    }

    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_dialog_message);
        builder.setPositiveButton(R.string.dialog_confrim, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletion starts only after confirmation. The dialog is dismissed right away,
                // while the request is still pending.
                deleteFolder(String.valueOf(item.getId()));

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
}
