/*
 * Callbacks for deleted, added and renamed files, each given the affected XLFile objects.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

public interface OnFileSystemChangeListener {

    public void onDelete(XLFile file);

    public void onAdd(XLFile file);

    public void onRename(XLFile oldFile, XLFile newFile);
}
