/*
 * Picks a power-of-1024 divisor that brings a byte count to at most 1048576.
 */
package com.dm.utils.android;

public class SizeUtils {

	/**
	 * 把字节计算为KB，MB或GB
	 * 
	 * @param src
	 * @return
	 */
	public static int getDivisor(long src) {
		int divisor = 1;
		while (src > 1024 * 1024) {
			src /= 1024;
			divisor *= 1024;
		}
		return divisor;
	}

}
