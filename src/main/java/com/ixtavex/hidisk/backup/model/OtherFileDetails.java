package com.ixtavex.hidisk.backup.model;

/**
 * 非媒体文件没有详情
 */
public class OtherFileDetails implements IFileDetails {
}
