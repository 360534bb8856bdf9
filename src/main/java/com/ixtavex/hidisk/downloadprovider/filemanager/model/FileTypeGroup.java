/*
 * Holds one file category for display: an icon resource, a display name, an item count and the
 * category type, and can be serialized.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;

import java.io.Serializable;

public class FileTypeGroup implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 until the constructor sets it.
     */
    public int                mIcon            = -1;
    public String             mName;
    public int                mCount           = 0;
    public EFileCategoryType  mType;

    public FileTypeGroup(int icon, String name, int count, EFileCategoryType type) {
        this.mIcon = icon;
        this.mName = name;
        this.mCount = count;
        this.mType = type;
    }

}
