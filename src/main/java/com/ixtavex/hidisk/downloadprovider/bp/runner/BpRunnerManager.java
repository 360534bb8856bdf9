/*
 * Keeps each started runner in a map under an int id until its thread ends or the runner is
 * stopped. startRunner, the thread's own removal after execute, stopRunner and stopAll all lock
 * the manager, so the map only changes under that one lock.
 */
package com.ixtavex.hidisk.downloadprovider.bp.runner;

import java.util.HashMap;

/**
 * Starts runners on threads of their own and stops them by the id startRunner gave.
 */
public class BpRunnerManager {
	private final HashMap<Integer, BpRunner> mRunners = new HashMap<Integer, BpRunner>();
	private int mNextId = 1;

	protected BpRunnerManager() {
	}

	public synchronized int startRunner(final BpRunner runner) {
		// Ids start at 1 and go up by one for each start, so an id is not reused while the manager
		// lives.
		final int id = mNextId++;
		mRunners.put(id, runner);
		new Thread() {
			@Override
			public void run() {
				runner.execute();
				synchronized (BpRunnerManager.this) {
					mRunners.remove(id);
				}
			}
		}.start();
		return id;
	}

	public synchronized void stopRunner(int runnerId) {
		BpRunner runner = mRunners.remove(runnerId);
		if (runner != null) {
			runner.stop();
		}
	}

	public synchronized void stopAll() {
		for (BpRunner runner : mRunners.values()) {
			runner.stop();
		}
		mRunners.clear();
	}
}
