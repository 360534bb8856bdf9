package com.ixtavex.hidisk.backup.model;

/**
 * 上传文件的媒体详情(图片、音频、视频或其他)
 */
public interface IFileDetails {
}
