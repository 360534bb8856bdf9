package com.ixtavex.hidisk.downloadprovider.bp.runner;

/**
 * A piece of background work that BpRunnerManager runs on a thread of its own. Subclasses put the
 * work in run(). Status: 0 waiting, 1 running, 2 done, 3 failed, 4 stopped.
 */
public class BpRunner {
	private volatile int mStatus = 0;

	public int getStatus() {
		return mStatus;
	}

	/** A runner that has not finished yet ends as stopped; its run() should return soon. */
	public synchronized void stop() {
		if (mStatus < 2) {
			mStatus = 4;
		}
	}

	/** The work itself; true when it succeeded. */
	protected boolean run() {
		return true;
	}

	void execute() {
		synchronized (this) {
			if (mStatus != 0) {
				return;
			}
			mStatus = 1;
		}
		boolean ok = false;
		try {
			ok = run();
		} finally {
			if (mStatus == 1) {
				mStatus = ok ? 2 : 3;
			}
		}
	}
}
