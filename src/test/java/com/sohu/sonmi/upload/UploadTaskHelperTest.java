package com.sohu.sonmi.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sohu.sonmi.greendao.Photo;
import com.sohu.sonmi.models.CurrentUser;
import com.sohu.sonmi.upload.utils.db.UploadTaskHelper;
import com.sohu.sonmi.upload.utils.service.UploadUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.StubRunner;

@RunWith(StubRunner.class)
public class UploadTaskHelperTest {

	/** Tasks queued for the current user come back by status until they are done or fail too often. */
	@Test
	public void queuedTasksComeBackByStatus() {
		Context context = RuntimeEnvironment.getApplication();
		CurrentUser.setUserId("tasks" + System.nanoTime());

		UploadTaskHelper.addTask(context, task(11, 0));
		ArrayList<Photo> manual = new ArrayList<Photo>();
		manual.add(task(12, 2));
		manual.add(task(13, 2));
		UploadTaskHelper.addTasks(context, manual);
		assertTrue(UploadTaskHelper.isDbExist(context));

		ArrayList<Photo> auto = UploadTaskHelper.getTasks(context, new int[]{0}, 10);
		assertEquals(1, auto.size());
		assertEquals(11L, (long) auto.get(0).getMedia_store_id());
		assertEquals("/sdcard/DCIM/11.jpg", auto.get(0).getImage_url());
		assertEquals(2, UploadTaskHelper.getTasks(context, new int[]{2}, 10).size());
		assertEquals(2, UploadTaskHelper.getTaskCount(context, 2));

		// The service marks an upload done, and gives up a task that failed more than three times.
		long before = System.currentTimeMillis();
		UploadUtils.updatePhotoStatus(context, auto.get(0));
		UploadUtils.updatePhotoRetryCount(context, manual.get(0), 4);
		assertEquals(0, UploadTaskHelper.getTaskCount(context, 0));
		assertEquals(1, UploadTaskHelper.getTaskCount(context, 1));
		assertEquals(1, UploadTaskHelper.getTaskCount(context, 2));
		assertEquals(13L, (long) UploadTaskHelper.getTasks(context, new int[]{2}, 10).get(0).getMedia_store_id());
		assertEquals(11L, (long) UploadTaskHelper.getFirstAutoUploadTask(context).getMedia_store_id());
		// asked by several albums, the given-up task stays out too
		assertEquals(2, UploadTaskHelper.getDbPhotosByBucketIds(context, Arrays.asList("5", "6")).size());
		assertEquals(1, UploadTaskHelper.getTaskCount(context, before, System.currentTimeMillis() + 1));

		// Each user has a task table of their own.
		CurrentUser.setUserId("other" + System.nanoTime());
		assertEquals(0, UploadTaskHelper.getTasks(context, new int[]{0, 1, 2, 3}, 0).size());
	}

	private static Photo task(long mediaId, int status) {
		Photo photo = new Photo();
		photo.setMedia_store_id(mediaId);
		photo.setBucket_id(5L);
		photo.setImage_url("/sdcard/DCIM/" + mediaId + ".jpg");
		photo.setStatus(status);
		return photo;
	}
}
