package com.telsaza.impl;

import android.os.Environment;

import java.io.File;

/** 
 * @Description: 固件升级用到的公共字段
 */
public class GlobalFiled {
	//下载的固件存放目录
	public static final String OTAUPGRADE_FILEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "damai";
}
