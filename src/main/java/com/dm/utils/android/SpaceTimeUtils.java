/*
 * Rate limiter: isOverTime returns true at most once per spaceTime milliseconds and moves oldTime
 * only on success. oldTime starts at zero, so the first call passes.
 */
package com.dm.utils.android;

public class SpaceTimeUtils {
	private long spaceTime;
	private long curTime;
	private long oldTime;

	public SpaceTimeUtils(long spaceTime) {
		this.spaceTime = spaceTime;
		this.curTime = 0;
		this.oldTime = 0;
	}

	public boolean isOverTime() {

		curTime = System.currentTimeMillis();
		if (curTime - oldTime > spaceTime) {
			oldTime = curTime;
			return true;
		} else {
			return false;
		}
	}

	public long getSpaceTime() {
		return spaceTime;
	}

	public void setSpaceTime(long spaceTime) {
		this.spaceTime = spaceTime;
	}
}
