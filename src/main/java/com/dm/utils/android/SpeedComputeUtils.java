package com.dm.utils.android;

import com.dm.utils.common.ConvertUtil;

/**
 * 计算速度
 * 
 */
public class SpeedComputeUtils {
	long curTime = 0;
	long oldTime = 0;
	long oldSize = 0;
	long curSize = 0;

	/**
	 * 当前大小 时间间隔 速度
	 * 
	 * @param curSize
	 * @return
	 */
	public long getSpeed(long curSize) {
		long speed = 0;
		this.curSize = curSize;
		curTime = System.currentTimeMillis();
		// The first call, or a call in the same millisecond, only stores a baseline and returns 0.
		if (curTime > oldTime && oldTime > 0) {
			long time = curTime - oldTime;
			long size = this.curSize - oldSize;
			// The multiplication comes first: 1500 bytes over 1000 ms gives 1500.
			speed = (size * 1000) / time;
		}
		oldSize = this.curSize;
		oldTime = curTime;
		return speed;
	}
	
	/**
	 * 获得速度
	 * @param curSize
	 * @return  如：20k/s
	 */
	public String getSpeedString(long curSize){
		long speed=getSpeed(curSize);
		return ConvertUtil.byteConvertSize(speed)+"/s";
	}
}
