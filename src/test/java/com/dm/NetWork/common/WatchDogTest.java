/*
 * Checks WatchDog.start. A task that returns true in time makes start return true. A task that
 * keeps looping is cut off after at least 10 s: start returns false, the task's run flag is
 * cleared, and the reserve it set is handed to handleReserve.
 */
package com.dm.NetWork.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WatchDogTest {
	/** A task done in time gives its result; one still running after 10 s is stopped and hands on its reserve. */
	@Test
	public void taskInTimeSucceedsAndHungTaskIsStopped() {
		assertTrue(new WatchDog(new WatchDog.Runnable() {
			@Override
			public boolean run() {
				return true;
			}
		}).start());

		final Object[] handed = new Object[1];
		WatchDog.Runnable hung = new WatchDog.Runnable() {
			{
				reserve = "timeout";
			}

			@Override
			public boolean run() {
				// Spins until the watchdog clears the run flag, so the worker ends after the
				// timeout.
				while (isRun()) {
					Thread.yield();
				}
				return true;
			}

			@Override
			protected void handleReserve(Object reserve) {
				handed[0] = reserve;
			}
		};
		long begin = System.currentTimeMillis();
		assertFalse(new WatchDog(hung).start());
		assertTrue(System.currentTimeMillis() - begin >= 10000);
		assertFalse(hung.isRun());
		assertEquals("timeout", handed[0]);
	}
}
