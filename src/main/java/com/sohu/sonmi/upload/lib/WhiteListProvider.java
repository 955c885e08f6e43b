/*
 * Builds and stores the media-store bucket ids whose images count as whitelisted. On the first
 * construction it takes the DCIM subfolder names (plus DCIM itself if it directly holds a .jpg or
 * .png file) as default names, appends a fixed list of album names, queries the media store for
 * buckets with any of those display names and splits their ids into a default and a custom list.
 * Both lists are stored as comma-joined strings in SharedPreferences, where the getters read them
 * back and setCustomWhiteList rewrites the custom one. The Callback tells the owner the lists can
 * be read.
 */
package com.sohu.sonmi.upload.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sohu.sonmi.upload.utils.LogUtils;
import com.sohu.sonmi.upload.utils.sp.LocalSPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class WhiteListProvider {
    private final static String TAG = "WhiteListProvider";

    /**
     * Matched exactly against bucket display names by the query's equality tests; a name here that
     * also appears in the DCIM listing can land in either list, depending on where the bucket's
     * files sit.
     */
    private final static String[] CUSTOM_WHITE_LIST_ALBUM_NAME = new String[] { "MTTT", "MTXX", "DECOPIC",
            "DECOPIC_ORIGINAL", "FotolrPS", "Cymera", "SpyPhoto", "Photaf", "instagram", "LINEcamera", "vida", "flickr",
            "myphotos", "Download", "相机相册", "weibo_filter", "photo", "Path", "百度相册", "photowonder", "163photo",
            "Screenshots", "截屏", "screen_cap", "BaiduCamera", "100ANDRO", "100AVIARY", "100LGDSC", "100MEDIA",
            "100VIGNE", "BaiduNetdisk", "Camera", "DCIM", "downloads", "Facebook", "NaverCamera", "Pictures",
            "PowerCam", "PuddingCamera", "QQ_Images", "QQ_Screenshot", "QQfile_recv", "QzonePic", "ScreenCapture",
            "Snapseed", "tieba", "UCam", "百度魔拍", "图片", "照片" };

    private Callback cb;
    private Context mContext;
    private SharedPreferences sp;
    private String externalPath;
    /**
     * Created by initDefaultWhiteList and used by the build to test, ignoring case, whether an
     * image path contains the DCIM path; it stays null until that method has run.
     */
    private Pattern externalPathPattern;

    public interface Callback {
        public void onFinished(WhiteListProvider provider);
    }

    public WhiteListProvider(Context context, Callback cb) {
        mContext = context;
        this.cb = cb;
        init();
    }

    private void init() {
        sp = getSp();
        // The flag is set only after the id lists commit, so a failed or interrupted build is
        // retried on the next construction. The build runs on the caller's thread, so the lists
        // are there when the constructor returns; the callback fires on that thread too.
        if (!sp.getBoolean("com.sohu.sonmiINIT_WHITE_LIST_TABLE", false)) {
            Thread thread = new Thread(new InitWhiteListThread(sp));
            thread.run();
        } else if (cb != null) {
            cb.onFinished(WhiteListProvider.this);
        }
    }

    /**
     * 初始化默认白名单
     */
    private ArrayList<String> initDefaultWhiteList() {
        ArrayList<String> list = new ArrayList<>();
        File externalFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        externalPath = externalFile.getAbsolutePath();
        externalPathPattern = Pattern.compile(Pattern.quote(externalPath), Pattern.CASE_INSENSITIVE);

        LogUtils.d(TAG, "ExternalPath: " + externalPath);
        if (externalFile.exists()) {
            boolean dcimHasImg = false;
            File[] files = externalFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Folders with a dot in the name, such as ".thumbnails", are left out.
                    if (file.isDirectory() && !file.getName().contains(".")) {
                        list.add(file.getName());
                    } else if (file.isFile() && !dcimHasImg
                            && (file.getName().endsWith(".jpg") || file.getName().endsWith(".png"))) {
                        dcimHasImg = true;
                    }
                }
            }
            if (dcimHasImg) {
                // Adds the name of the DCIM folder itself, so images lying directly in DCIM form a
                // default bucket too.
                list.add(externalFile.getName());
            }
        }

        LogUtils.d(TAG, "Init Default: " + list.toString());

        return list;
    }

    private ArrayList<String> initCustomWhiteList() {
        ArrayList<String> list = new ArrayList<>();

        // 初始化自定义白名单
        for (String str : CUSTOM_WHITE_LIST_ALBUM_NAME) {
            list.add(str);
        }
        return list;
    }

    public ArrayList<String> getDefaultWhiteIdList() {
        String defaultWhiteList = getSp().getString("com.sohu.sonmiDEFAULT_WHITE_LIST", "");
        // Reads the ids stored by the build; the key is absent until then, so the empty default is
        // parsed.
        return LocalSPUtils.getArrayList(defaultWhiteList, ",");
    }

    public ArrayList<String> getCustomWhiteIdList() {
        String customWhiteList = getSp().getString("com.sohu.sonmiCUSTOM_WHITE_LIST", "");
        return LocalSPUtils.getArrayList(customWhiteList, ",");
    }

    public ArrayList<String> getAllWhiteIdList() {
        ArrayList<String> list = getDefaultWhiteIdList();
        // Plain concatenation with no removal of duplicates.
        list.addAll(getCustomWhiteIdList());
        return list;
    }

    /**
     * The passed list is changed in place: any default id in it is removed before saving, so
     * custom ids never repeat a default one.
     */
    public void setCustomWhiteList(ArrayList<String> list) {
        if (null != list) {
            ArrayList<String> defaultList = getDefaultWhiteIdList();
            if (null != defaultList && defaultList.size() > 0) {
                for (String item : defaultList) {
                    if (list.contains(item)) {
                        // remove(Object) drops only the first copy of each default id.
                        list.remove(item);
                    }
                }
            }
            getSp().edit().putString("com.sohu.sonmiCUSTOM_WHITE_LIST", LocalSPUtils.getString(list, ",")).commit();
        }
    }

    private class InitWhiteListThread implements Runnable {
        private SharedPreferences sp;

        public InitWhiteListThread(SharedPreferences sp) {
            this.sp = sp;
        }

        @Override
        public void run() {
            ArrayList<String> defaultList = initDefaultWhiteList();
            ArrayList<String> customList = initCustomWhiteList();
            ArrayList<String> list = new ArrayList<>(defaultList);
            list.addAll(customList);

            if (list.size() == 0) {
                if (cb != null) {
                    cb.onFinished(WhiteListProvider.this);
                }
                return;
            }
            StringBuilder sb = new StringBuilder();
            ArrayList<String> selectionArgs = new ArrayList<>();
            // One "=?" test per name, joined by OR, with the arguments in the same order; for
            // names A, B, C the text reads bucket_display_name=? OR bucket_display_name=? OR
            // bucket_display_name=? with args [A, B, C].
            String tmpBucketName = list.remove(0);
            sb.append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("=?");
            selectionArgs.add(tmpBucketName);
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                tmpBucketName = it.next();
                sb.append(" OR ").append(MediaStore.Images.Media.BUCKET_DISPLAY_NAME).append("=?");
                selectionArgs.add(tmpBucketName);
            }

            try {
                final String bucketId = MediaStore.Images.Media.BUCKET_ID;
                final String bucketName = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
                final String _data = MediaStore.Images.Media.DATA;

                // Asks the provider for distinct rows through a query parameter on the images URI.
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("DISTINCT", "true").build();
                // closes the WHERE clause to group the results by bucket
                String selection = sb.append(") GROUP BY (").append(bucketId).toString();

                // The projection fixes the cursor columns used below: 0 is the bucket id, 1 the
                // display name, 2 the file path.
                Cursor mCursor = MediaStore.Images.Media.query(mContext.getContentResolver(), uri, new String[] {
                        bucketId, bucketName, _data }, selection, selectionArgs.toArray(new String[0]), null);

                if (null != mCursor && !mCursor.isClosed()) {
                    ArrayList<String> defaultIdList = new ArrayList<>();
                    ArrayList<String> customIdList = new ArrayList<>();
                    // 遍历记录分类默认白名单和自定义白名单
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(2);
                        LogUtils.d(TAG, "Path: " + path);

                        // A bucket counts as default only if its name came from the DCIM listing
                        // and its path contains the DCIM path; a "Camera" bucket under Pictures,
                        // for example, goes to the custom list.
                        if (!defaultList.contains(mCursor.getString(1))
                                || !externalPathPattern.matcher(path).find()) {
                            customIdList.add(mCursor.getString(0));
                        } else {
                            defaultIdList.add(mCursor.getString(0));
                        }
                    }
                    if (null != mCursor && !mCursor.isClosed()) {
                        mCursor.close();
                    }

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("com.sohu.sonmiDEFAULT_WHITE_LIST",
                            LocalSPUtils.getString(defaultIdList, ","));
                    editor.putString("com.sohu.sonmiCUSTOM_WHITE_LIST",
                            LocalSPUtils.getString(customIdList, ","));
                    // The two lists are saved in one commit and the init flag in a second one, so
                    // a failed first commit leaves the flag unset.
                    boolean result = editor.commit();
                    if (result) {
                        sp.edit().putBoolean("com.sohu.sonmiINIT_WHITE_LIST_TABLE", true).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.d(TAG, "DEFAULT_WHITE_LIST: " + sp.getString("com.sohu.sonmiDEFAULT_WHITE_LIST", ""));
            LogUtils.d(TAG, "CUSTOM_WHITE_LIST: " + sp.getString("com.sohu.sonmiCUSTOM_WHITE_LIST", ""));
            LogUtils.d(TAG, "INIT_WHITE_LIST_TABLE : "
                    + sp.getBoolean("com.sohu.sonmiINIT_WHITE_LIST_TABLE", false));

            // The callback runs also when the query failed or returned no cursor.
            if (cb != null) {
                cb.onFinished(WhiteListProvider.this);
            }
        }

    }

    private SharedPreferences getSp() {
        if (sp == null) {
            // Created on first use and kept in the field, so init, the build and the getters all
            // share one instance opened with the mode from LocalSPUtils.getMutilProcessFlag.
            sp = mContext.getSharedPreferences("com.sohu.sonmiWHITE_LIST_TABLE", LocalSPUtils.getMutilProcessFlag());
        }
        return sp;
    }
}
