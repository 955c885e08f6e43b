package com.sohu.sonmi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.DefaultTestLifecycle;

import de.greenrobot.event.EventBus;

/**
 * After each test, a new default EventBus, as a new process of the app would have: screens that a
 * test left open must not receive the next test's events.
 */
public class FreshBusLifecycle extends DefaultTestLifecycle {

	@Override
	public void afterTest(Method method) {
		super.afterTest(method);
		try {
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
