/*
 * Loads square thumbnails on one background thread from a queue of requests, each bound to an
 * ImageView. enQueue starts the worker lazily, keeps only the latest request per view and drops a
 * request whose tag is already queued, then wakes the worker. The worker waits on the queue's
 * monitor, takes items from the head, reads the orientation from the Photo or from the media
 * store, decodes a thumbnail of thumbSize by thumbSize and hands it to the item's callback on the
 * worker thread. ternimate clears the queue and stops the worker, and the next enQueue starts a
 * fresh one.
 */
package com.sohu.sonmi.upload.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.db.MediaStoreHelper;
import com.sohu.sonmi.upload.utils.image.BitmapUtils;
import com.sohu.sonmi.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {
    /**
     * Passed to Thread.setPriority, one below Thread.NORM_PRIORITY (5).
     */
    private final static int THREAD_PRIORITY = 4;

    public static class WorkItem {
        public ImageView iv;
        public Callback cb;
        public Photo photo;
        public String filePath;
        public int tag;

        public WorkItem(Callback cb, ImageView iv, Photo photo, int tag) {
            this.cb = cb;
            this.iv = iv;
            this.tag = tag;
            this.photo = photo;
            // The path comes from the view's tag at construction, so the caller must set a String
            // tag on iv first; a non-String tag throws ClassCastException and a null iv throws
            // NullPointerException.
            this.filePath = (String) iv.getTag();
        }
    }

    public interface Callback {
        /**
         * Runs on the worker thread, not the UI thread; an exception thrown here is caught and
         * printed so the loop keeps going.
         */
        void onFinished(String filePath, Bitmap bmp);
    }

    private ArrayList<WorkItem> mQueue = new ArrayList<>();
    /**
     * Holds each view's most recent item so a newer request for that view can find and remove the
     * older one from mQueue; it is only touched under mQueue's lock.
     */
    private HashMap<ImageView, WorkItem> mMap = new HashMap<>();
    private Context mContext;
    private WorkThread workThread;
    private int thumbSize;

    public ImageLoader(Context context) {
        this(context, 0);
    }

    public ImageLoader(Context context, int thumbSize) {
        mContext = context;
        // A size of zero or less falls back to the default thumbnail size converted from dp to
        // pixels; the one value is used for both width and height.
        if (thumbSize > 0) {
            this.thumbSize = thumbSize;
        } else {
            this.thumbSize = DisplayUtils.dip2px(context, UploadConstants.DEFAULT_THUMBNAIL_SIZE);
        }
    }

    private class WorkThread extends Thread {
        boolean stop = false;

        @Override
        public void run() {

            while (!stop) {
                // The thread sleeps only while the queue is empty, checked again under the lock so
                // no notifyAll is missed; enQueue's or ternimate's notifyAll wakes it, and it exits
                // at once if stop was set meanwhile.
                if (mQueue.isEmpty()) {
                    synchronized (mQueue) {
                        try {
                            if (mQueue.isEmpty() && !stop)
                                mQueue.wait();
                            if (stop)
                                return;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Can still be null when the wait ended through an interrupt or the queue was
                // cleared meanwhile, so the loop just goes round again.
                WorkItem workItem = deQueue();
                if (workItem != null) {
                    int orientation = 0;
                    if (workItem.photo != null) {
                        orientation = workItem.photo.getOrientation();
                    } else {
                        orientation = MediaStoreHelper.getOrientation(mContext, workItem.filePath);
                    }
                    Bitmap bmp = BitmapUtils.getPicThumb(workItem.filePath, orientation, thumbSize, thumbSize);
                    try {
                        workItem.cb.onFinished(workItem.filePath, bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void enQueue(WorkItem item) {
        if (item == null)
            return;
        if (workThread == null) {
            workThread = new WorkThread();
            workThread.setPriority(THREAD_PRIORITY);
            workThread.start();
        }
        if (workThread.stop)
            workThread.stop = false;

        synchronized (mQueue) {
            // With a queued A(view 1, tag 5), B(view 2, tag 5) is dropped by the tag check, while
            // C(view 1, tag 7) removes A and goes to the tail.
            WorkItem curItem = mMap.get(item.iv);
            if (curItem != null) {
                mQueue.remove(curItem);
            } else {
                for (WorkItem tmpItem : mQueue) {
                    if (tmpItem.tag == item.tag) {
                        return;
                    }
                }
            }

            mQueue.add(item);
            mMap.put(item.iv, item);
            mQueue.notifyAll();
        }

    }

    public WorkItem deQueue() {
        synchronized (mQueue) {
            WorkItem item = null;
            if (mQueue.size() > 0)
                item = mQueue.remove(0);
            return item;
        }
    }

    /**
     * Ends the thread, waking it if it waits, and drops its reference, so the next enQueue starts
     * a new thread.
     */
    public void ternimate() {
        synchronized (mQueue) {
            mQueue.clear();
            mMap.clear();
        }
        if (workThread != null) {
            workThread.stop = true;
            workThread = null;
        }
        synchronized (mQueue) {
            mQueue.notifyAll();
        }
    }
}
