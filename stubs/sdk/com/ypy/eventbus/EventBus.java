/* Stand-in for the com.ypy.eventbus repackaging of EventBus (not served by any registry): hands on to the served de.greenrobot.event.EventBus 2.4.0, which finds the onEvent* subscriber methods by name. */
package com.ypy.eventbus;

public class EventBus {
	private static final EventBus defaultInstance = new EventBus();

	private final de.greenrobot.event.EventBus mBus = de.greenrobot.event.EventBus.getDefault();

	public static EventBus getDefault() {
		return defaultInstance;
	}

	public void register(Object subscriber) {
		mBus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		mBus.unregister(subscriber);
	}

	public void post(Object event) {
		mBus.post(event);
	}
}
