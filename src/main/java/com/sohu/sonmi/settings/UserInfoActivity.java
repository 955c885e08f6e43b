/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sname and bound phone number. On
 * creation it fills the screen from locally stored user info. On every resume it asks the server
 * for the current user and the bound phone, updates only the labels that changed, and stores the
 * results locally. Tapping a field opens ModifyActivity with that field's view id and current
 * value. The avatar row opens a context menu for camera capture or gallery pick; the result goes
 * through onActivityResult and uploadAvatar to changeAvatar, which uploads the file while the
 * progress bar shows and then displays the returned URL.
 */
package com.sohu.sonmi.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sohu.sonmi.ActivityLifeManager;
import com.sohu.sonmi.R;
import com.sohu.sonmi.login.LoginUtils;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.restful.Sonmi;
import com.sohu.sonmi.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int CAPTURE_AVATAR_CODE = 100;
    private static final int CHOOSE_AVATAR_CODE = 200;

    /**
     * Filled from local storage once in onCreate and never reassigned, so the remote comparisons
     * always run against the values loaded at creation.
     */
    private CurrentUser localUser;
    private TextView nickTV;
    private TextView snameTV;
    private TextView telTV;
    /**
     * Made visible just before an avatar upload and hidden again in both the success and failure
     * callbacks.
     */
    private ProgressBar userInfoPb;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every avatar load uses these options: the default avatar shows while loading, for an empty
     * URI and on failure, corners are rounded with radius 5, and images are cached in memory and
     * on disc. RGB_565 stores each pixel in 2 bytes instead of the 4 used by ARGB_8888.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_default_avatar) // resource
            .showImageForEmptyUri(R.drawable.ic_default_avatar).showImageOnFail(R.drawable.ic_default_avatar).cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(5)).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_layout);

        ((TextView) findViewById(R.id.info_title_tv)).setText(R.string.user_info_title);
        // This layout is shared with another screen, so its step button is hidden here.
        findViewById(R.id.step_btn).setVisibility(View.GONE);

        userInfoPb = (ProgressBar) findViewById(R.id.user_info_pb);

        View contextMenView = findViewById(R.id.avatar_layout);
        // Registering the avatar row is what lets openContextMenu in the click listener below show
        // the capture/choose menu on a plain tap.
        registerForContextMenu(contextMenView);

        findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(v);
            }
        });

        findViewById(R.id.nick_layout).setOnClickListener(this);
        findViewById(R.id.sname_layout).setOnClickListener(this);
        findViewById(R.id.tel_layout).setOnClickListener(this);

        nickTV = (TextView) findViewById(R.id.nickname_content_tv);
        snameTV = (TextView) findViewById(R.id.sname_content_tv);
        telTV = (TextView) findViewById(R.id.tel_content_tv);

        localUser = new CurrentUser();

        // Fills localUser in place, and the screen is drawn from it before any network reply
        // arrives.
        LoginUtils.getLocalUserInfo(getApplicationContext(), localUser);

        displayUserInfo(localUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from ModifyActivity or the camera refetches the
        // profile and the bound phone.
        getRemoteUserInfo();

        MobclickAgent.onPageStart(UserInfoActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
        ActivityLifeManager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(UserInfoActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
        ActivityLifeManager.onPause(this);
    }

    /**
     * Gets the current user info and the bound phone number from the server.
     */
    private void getRemoteUserInfo() {
        // The two requests below are independent, and either may finish first; each one updates
        // only its own views.
        Sonmi.getCurrentUserInfo(new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Utils.printLog(content);

                CurrentUser user = JSON.parseObject(content, CurrentUser.class);

                // The avatar is reloaded only when the server URL differs from the one loaded in
                // onCreate.
                if (!user.getAvatar().equals(localUser.getAvatar())) {
                    imageLoader.displayImage(user.getAvatar(), (ImageView) findViewById(R.id.avatar_iv), options);
                }

                // A null nick from the server leaves the current label untouched.
                if (user.getNick() != null && !user.getNick().equals(localUser.getNick())) {
                    ((TextView) findViewById(R.id.nickname_content_tv)).setText(user.getNick());
                }

                if (user.getSname() != null && !user.getSname().equals(localUser.getSname())) {
                    ((TextView) findViewById(R.id.sname_content_tv)).setText(user.getSname());
                }

                // The parsed server user is stored locally, so it is what the next onCreate will
                // display.
                LoginUtils.saveLocalUserInfo(getApplicationContext(), user);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Utils.printLog("User Info " + error.toString() + " content : " + content);

            }
        });

        Sonmi.getBoundTel(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                Utils.printLog(response.toString());

                try {
                    // getString throws JSONException when "phone" is missing; the catch below then
                    // leaves the phone label as it was.
                    String tel = response.getString("phone");

                    // A non-empty number is cached only if it differs from the stored one. An
                    // empty number shows the placeholder and leaves the stored number as it is.
                    if (tel != null && tel.length() > 0) {
                        String oldTel = LoginUtils.getPhoneNum(UserInfoActivity.this);
                        if (!tel.equals(oldTel)) {
                            LoginUtils.savePhoneNum(UserInfoActivity.this, tel);
                        }
                    } else {
                        tel = getResources().getString(R.string.no_bind_tel);
                    }
                    ((TextView) findViewById(R.id.tel_content_tv)).setText(tel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Utils.printLog(errorResponse.toString());
            }
        });
    }

    /**
     * Shows the locally stored user info.
     * @param user
     */
    private void displayUserInfo(CurrentUser user) {
        // avatar
        imageLoader.displayImage(user.getAvatar(), (ImageView) findViewById(R.id.avatar_iv), options);

        // nick name
        String nick = user.getNick();
        // A null or empty nick shows the placeholder string. onClick later maps that placeholder
        // back to null.
        if (nick == null || nick.length() == 0) {
            nick = getResources().getString(R.string.no_nickname);
        }
        ((TextView) findViewById(R.id.nickname_content_tv)).setText(nick);

        // son mi name
        String sname = user.getSname();
        if (sname == null || sname.length() == 0) {
            sname = getResources().getString(R.string.no_sname);
        }
        snameTV.setText(sname);

        // tel
        String tel = LoginUtils.getPhoneNum(this);

        TextView telView = (TextView) findViewById(R.id.tel_content_tv);

        // An empty stored number counts as unbound. For example, "" becomes the no_bind_tel text.
        if (tel.equals("")) {
            tel = getResources().getString(R.string.no_bind_tel);
        }

        telView.setText(tel);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // ModifyActivity gets the clicked row's view id under MODIFY_CONTENT, and that row's
        // current value under CONTENT_TEL_NUM for all three fields.
        Intent intent = new Intent(this, ModifyActivity.class);
        intent.putExtra("MODIFY_CONTENT", v.getId());
        switch (v.getId()) {
        case R.id.nick_layout:
            String nickName = nickTV.getText().toString().trim();

            // A label showing the placeholder is sent as null. For example, if the nick row reads
            // the no_nickname string, the extra is null, so the placeholder is not passed on as a
            // real value.
            if (nickName.equals(getResources().getString(R.string.no_nickname))) {
                nickName = null;
            }

            intent.putExtra("CONTENT_TEL_NUM", nickName);

            break;
        case R.id.sname_layout:
            String sname = snameTV.getText().toString().trim();

            if (sname.equals(getResources().getString(R.string.no_sname))) {
                sname = null;
            }

            intent.putExtra("CONTENT_TEL_NUM", sname);

            break;
        case R.id.tel_layout:
            String tel = telTV.getText().toString().trim();

            if (tel.equals(getResources().getString(R.string.no_bind_tel))) {
                tel = null;
            }

            intent.putExtra("CONTENT_TEL_NUM", tel);

            break;
        default:
            break;
        }

        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // These item ids are the ones onContextItemSelected switches on.
        menu.add(Menu.NONE, R.id.capture_item, Menu.NONE, R.string.capture_avatar);
        menu.add(Menu.NONE, R.id.choose_item, Menu.NONE, R.string.choose_avatar);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.capture_item:
            captureAvatar();
            break;
        case R.id.choose_item:
            chooseAvatar();
            break;
        default:
            // Items this screen did not add are passed to the default handling, whose return value
            // is used.
            result = super.onContextItemSelected(item);
            break;
        }
        return result;
    }

    private void captureAvatar() {
        // On a device without a camera nothing happens and no message is shown.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app is told to write the photo to the content provider's URI instead of
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyFileContentProvider.CONTENT_URI);
            startActivityForResult(intent, CAPTURE_AVATAR_CODE);
        }
    }

    private void chooseAvatar() {
        Intent intent = new Intent();
        intent.setType("image/*");// 设置Intent，只显示手机上的图片
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, CHOOSE_AVATAR_CODE);
    }
    
    /**
     * 上传头像文件
     * @param file
     * @throws FileNotFoundException
     */
    private void changeAvatar(File file) throws FileNotFoundException {
        Utils.printLog("------------- avatar start---------");

        // The response's "avatar" field holds the new image URL. It is saved locally and shown at
        // once.
        Sonmi.changeAvatar(file, new JsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Utils.printLog("------------- avatar success---------");

                try {
                    String url = response.getString("avatar");

                    // A fresh CurrentUser is filled with only the new avatar URL before it is
                    // saved.
                    CurrentUser user = new CurrentUser();
                    user.setAvatar(url);

                    LoginUtils.saveLocalUserInfo(getApplicationContext(), user);
                    imageLoader.displayImage(url, (ImageView) findViewById(R.id.avatar_iv), options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The progress bar is hidden and the success toast shown even when the "avatar"
                // field could not be read.
                userInfoPb.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.avatar_succeed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                userInfoPb.setVisibility(View.GONE);
                Utils.printLog(errorResponse.toString());
                Utils.printLog("------------- avatar failed---------");
                Toast.makeText(getApplicationContext(), R.string.avatar_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two result checks are independent, and results that are not RESULT_OK, such as a
        // cancelled pick, are ignored.
        if (requestCode == CHOOSE_AVATAR_CODE && resultCode == Activity.RESULT_OK) {
            Uri photoUri = data.getData();
            String filePath = null;
            if (photoUri != null) {
                // The picked image URI is resolved to a file path through the MediaStore DATA
                // column; a provider without that column leaves filePath null.
                Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    if (column_index >= 0) {
                        Uri fileUri = Uri.parse(cursor.getString(column_index));
                        filePath = fileUri.getPath();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A path that could not be resolved becomes null, which uploadAvatar reports as an
            // image failure.
            uploadAvatar(filePath != null ? new File(filePath) : null);
        }

        if (requestCode == CAPTURE_AVATAR_CODE && resultCode == Activity.RESULT_OK) {
            // After a capture, the photo is looked for under the fixed name sonmi_avatar.jpg in
            // the app's files directory. If it is missing, the failure toast is shown.
            File file = new File(getFilesDir(), "sonmi_avatar.jpg");

            if (file.exists()) {
                uploadAvatar(file);
            } else {
                Toast.makeText(getApplicationContext(), R.string.avatar_image_failed, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(File file) {
        Utils.printLog("-----------------upload Avatar");
        // Both a null file and a file that does not exist end in the same failure toast, and no
        // request is made.
        if (file != null && file.exists()) {
            // The bar is shown before the request starts and is hidden only by changeAvatar's
            // callbacks.
            userInfoPb.setVisibility(View.VISIBLE);
            try {
                changeAvatar(file);
            } catch (FileNotFoundException e) {
                Utils.printLog("-----------file not found " + e.toString());
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.avatar_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close of this screen, including back(), uses the slide-to-right transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
