package com.dm.utils.common;

/**
 * 大小转换
 */
public class ConvertUtil {
	/** Bytes to the size text the file screens show, e.g. 1536 gives "1.50KB". */
	public static String byteConvertSize(long size) {
		return com.ixtavex.hidisk.downloadprovider.commonutil.ConvertUtil.convertFileSize(size, 2);
	}
}
