package com.sohu.sonmi;

import com.loopj.android.http.AsyncHttpClient;
import com.sohu.sonmi.persistence.utils.PersistenceData;
import com.sohu.sonmi.restful.SonmiClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.DefaultTestLifecycle;

import de.greenrobot.event.EventBus;

/**
 * After each test, a new default EventBus, as a new process of the app would have: screens that a
 * test left open must not receive the next test's events. Requests still running finish first,
 * and then the cache writes queued before them, so that none of them lands in the next test's
 * cleared database; their replies stay unhandled, as in a process that has ended.
 */
public class FreshBusLifecycle extends DefaultTestLifecycle {

	@Override
	public void afterTest(Method method) {
		super.afterTest(method);
		try {
			field(EventBus.class, "defaultInstance").set(null, null);
			ThreadPoolExecutor requests = (ThreadPoolExecutor) field(AsyncHttpClient.class, "threadPool")
					.get(field(SonmiClient.class, "client").get(null));
			long end = System.currentTimeMillis() + 15000;
			while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty())
					&& System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			((ExecutorService) field(PersistenceData.class, "writer").get(null)).submit(() -> {}).get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
