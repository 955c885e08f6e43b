/*
 * Keeps the in-memory upload queue in static state shared by every caller, while add, delete and
 * update write straight to the database through UploadTaskHelper. load appends the next batch of
 * up to ten tasks and records in hasMore whether it was full; poll takes tasks from the head;
 * clear empties the queue and sets hasMore to false.
 */
package com.sohu.sonmi.upload.service;

import android.content.Context;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;

import java.util.ArrayList;

public class UploadTasks {

    // 任务队列
    private static ArrayList<Photo> photos = new ArrayList<Photo>();

    // 查询结果条数
    private static final int COUNT = 10;

    // 查询是否返回满额 COUNT 条
    private static Boolean hasMore = true;

    public static void add(Context context, Photo photo) {
        UploadTaskHelper.addTask(context, photo);
    }

    public static void add(Context context, ArrayList<Photo> photos) {
        UploadTaskHelper.addTasks(context, photos);
    }

    public static void delete(Context context, Photo photo) {
        UploadTaskHelper.deleteTask(context, photo);
    }

    public static void update(Context context, Photo photo) {
        UploadTaskHelper.updateTask(context, photo);
    }

    // 查询下一批任务
    public static int load(Context context, int status) {
        ArrayList<Photo> lst = UploadTaskHelper.getTasks(context, new int[]{status}, COUNT);
        photos.addAll(lst);
        // Example: a batch of 10 sets hasMore true and a batch of 7 sets it false, so another load
        // is worth trying only after a full batch.
        hasMore = (lst.size() == COUNT);
        return photos.size();
    }

    // 从队列中取出数据
    public static Photo poll() {
        Photo p = null;
        if (photos.size() > 0) {
            // Removing index 0 keeps tasks in load order; an empty queue returns null.
            p = photos.remove(0);
        }
        return p;
    }

    // 清空队列
    public static void clear() {
        photos.clear();
        hasMore = false;
    }

    // 队列的大小
    public static int size() {
        return photos.size();
    }

    // 查询的总数量
    public static int totalCount() {
        return 0;
    }

    // 判断是否还有更多数据
    public static Boolean hasMore() {
        return hasMore;
    }

}
