package com.ixtavex.hidisk.backup.tools;

import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;

/**
 * The backup's name for the file browser's type table: the same categories and lookups.
 */
public class FileTypeUtil extends XLFileTypeUtil {
}
