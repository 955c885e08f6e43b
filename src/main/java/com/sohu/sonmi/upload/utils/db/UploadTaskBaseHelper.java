/*
 * Runs operations on the Photo task table in the current user's greenDAO database. Each public
 * method hands an operation code and its arguments to doTask, which opens the database and runs
 * one insert, delete, update, batch insert or query through PhotoDao. It then closes everything
 * again under a class-wide lock, so calls from different threads run one at a time. Queries add a
 * retry-count ceiling to the caller's selection, and the getters turn a missing database or a
 * failure into null, an empty list or zero instead of throwing.
 */
package com.sohu.sonmi.upload.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.sonmi.greendao.DaoMaster;
import com.sohu.sonmi.greendao.DaoSession;
import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.greendao.PhotoDao;
import com.sohu.sonmi.upload.utils.UploadConstants;
import com.sohu.sonmi.upload.utils.service.UploadUtils;

import java.util.ArrayList;

public class UploadTaskBaseHelper {

    /**
     * Operation codes that doTask switches on; each public method passes one of them.
     */
    private static final int ADD_TASK = 0;
    private static final int DELETE_TASK = 1;
    private static final int UPDATE_TASK = 2;
    private static final int ADD_TASKS = 3;
    private static final int GET_TASK_COUNT = 4;
    private static final int GET_TASK = 5;
    private static final int GET_TASKS = 6;

    protected UploadTaskBaseHelper() {
    }

    /**
     * 新增任务
     * one
     */
    public static void addTask(final Context context, final Photo task) {
        doTask(context, ADD_TASK, task, null);
    }

    /**
     * 删除任务
     * one
     */
    public static void deleteTask(final Context context, final Photo task) {
        doTask(context, DELETE_TASK, task, null);
    }

    /**
     * 更新任务
     * one
     */
    public static void updateTask(final Context context, final Photo task) {
        doTask(context, UPDATE_TASK, task, null);
    }

    /**
     * 新增多条任务
     * multi
     */
    public static void addTasks(final Context context, final ArrayList<Photo> tasks) {
        doTask(context, ADD_TASKS, tasks, null);
    }

    /**
     * 根据条件查询任务
     * one
     */
    public static Photo getTask(final Context context, String selection, String orderBY) {
        // Returns null when no row matches, the user database name is missing, or the query fails.
        // orderBY goes straight into the ORDER BY argument, so it may also carry a LIMIT.
        Photo task = null;
        try {
            Object data = doTask(context, GET_TASK, selection, orderBY);
            if (data != null) {
                task = (Photo) data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * 查询多条任务
     * multi
     */
    public static ArrayList<Photo> getTasks(final Context context, String selection, String limit, String... selectionArgs) {
        // Falls back to an empty list at the end, so callers never receive null from this method.
        ArrayList<Photo> tasks = null;
        try {
            // Rows with retry_count above 3 are always left out, whatever the selection's ORs, and a
            // null selection leaves only that filter. The limit is a plain number string such as "20".
            selection = (selection == null ? "" : "(" + selection + ") and ") + PhotoDao.Properties.Retry_count.columnName + "<=" + UploadConstants.UPLOAD_RETRY_LIMIT;
            Object data = doTask(context, GET_TASKS, selection, limit, selectionArgs);
            if (data != null) {
                tasks = (ArrayList<Photo>) data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tasks == null) {
            tasks = new ArrayList<Photo>();
        }
        return tasks;
    }

    /**
     * 查询任务数量
     * multi
     */
    public static int getTaskCount(final Context context, String selection) {
        // Stays 0 when there is no user database or the query fails, because it is replaced only
        // by a non-null result.
        Integer count = 0;
        try {
            selection += " and " + PhotoDao.Properties.Retry_count.columnName + "<=" + UploadConstants.UPLOAD_RETRY_LIMIT;
            Object data = doTask(context, GET_TASK_COUNT, selection, null);
            if (data != null) {
                count = (Integer) data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 数据库是否存在
     */
    public static boolean isDbExist(final Context context) {
        // Only checks that the file exists. It does not open or create the database, whereas any
        // call through doTask opens it writable, which creates the file if it is missing.
        String dbName = UploadUtils.getCurrentUserDbName();
        if (dbName == null) {
            return false;
        } else {
            return context.getDatabasePath(dbName).exists();
        }
    }

    /**
     * 构造status查询条件
     */
    protected static String build(int[] stauses) {
        // Needs at least one status, since element 0 is read without a length check. For example
        // {0, 2} gives " in (0, 2)", with a leading space so it can follow a column name.
        StringBuilder buider = new StringBuilder();
        buider.append(" in (");
        buider.append(stauses[0]);
        for (int i = 1, len = stauses.length; i < len; i++) {
            buider.append(", ").append(stauses[i]);
        }
        buider.append(")");
        return buider.toString();
    }

    protected static Object doTask(final Context context, final int type, final Object task, final Object orderBy, final String... selectionArgs) {
        // Without a current user database name nothing is opened and null comes back, which the
        // public getters map to their defaults.
        String dbName = UploadUtils.getCurrentUserDbName();
        if (dbName == null) {
            return null;
        }
        Object data = null;
        Cursor cursor = null;
        DaoMaster.DevOpenHelper helper = null;
        SQLiteDatabase db = null;
        // The lock is on the class, so doTask calls in the process run one at a time. Each call
        // opens a fresh helper and database and closes them in finally, so no connection is shared
        // between calls.
        synchronized (UploadTaskBaseHelper.class) {
            try {
                helper = new DaoMaster.DevOpenHelper(context, dbName, null);
                db = helper.getWritableDatabase();
                DaoMaster daoMaster = new DaoMaster(db);
                DaoSession daoSession = daoMaster.newSession();
                PhotoDao photoDao = daoSession.getPhotoDao();
                String selection;
                switch (type) {
                    case ADD_TASK:
                        photoDao.insert((Photo) task);
                        break;
                    case DELETE_TASK:
                        photoDao.delete((Photo) task);
                        break;
                    case UPDATE_TASK:
                        photoDao.update((Photo) task);
                        break;
                    case ADD_TASKS:
                        // insertInTx writes the whole list in one transaction, so a failure
                        // partway leaves none of it inserted.
                        photoDao.insertInTx((ArrayList<Photo>) task);
                        break;
                    case GET_TASK_COUNT:
                        selection = (String) task;
                        // Reads all columns of the matching rows only to take the cursor's row
                        // count.
                        cursor = db.query(photoDao.getTablename(), photoDao.getAllColumns(), selection, null, null, null, null);
                        if (cursor != null) {
                            data = cursor.getCount();
                        }
                        break;
                    case GET_TASK:
                        selection = (String) task;
                        cursor = db.query(photoDao.getTablename(), photoDao.getAllColumns(), selection, null, null, null, (String) orderBy);
                        if (cursor != null && cursor.moveToFirst()) {
                            // readEntity starts at offset 0 because the query's column list is
                            // getAllColumns, the order PhotoDao reads.
                            data = photoDao.readEntity(cursor, 0);
                        }
                        break;
                    case GET_TASKS:
                        // The list is created before the query, so a query matching nothing
                        // returns an empty list rather than null. An exception during reading
                        // still returns the rows read so far.
                        data = new ArrayList<Photo>();
                        selection = (String) task;
                        // 此处第四个参数用作limit
                        cursor = db.query(photoDao.getTablename(), photoDao.getAllColumns(), selection, selectionArgs, null, null, null, (String) orderBy);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                Photo t = photoDao.readEntity(cursor, 0);
                                ((ArrayList<Photo>) data).add(t);
                            } while (cursor.moveToNext());
                        }
                        break;
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed, leaving data null or partly filled.
                e.printStackTrace();
            } finally {
                if (helper != null) {
                    helper.close();
                }
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return data;
    }
}
