package com.ixtavex.hidisk.backup.model;

/**
 * 恢复方式：REPLACE 先清空手机联系人再恢复；COVER 同名联系人被备份覆盖，其余保留
 */
public enum RecoverMode {
	REPLACE, COVER
}
