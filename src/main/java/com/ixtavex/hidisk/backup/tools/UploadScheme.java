/*
 * Three distinct int codes choosing how an upload handles files.
 */
package com.ixtavex.hidisk.backup.tools;

public class UploadScheme {

	// 为重命名文件
	public static final int rename = 0x02;
	// 为覆盖云端文件
	public static final int cover = 0x01;
	// 默认什么都没有做
	public static final int nothing = 0x00;
}
