/*
 * Declares what a file-browsing view offers its host: switching between the two mode constants
 * below, handling and reading the file selection, reloading, and scrolling to a position.
 */
package com.ixtavex.hidisk.ui;

import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.util.List;

public interface IFileExplorer {
    public static final int MODE_EDIT = 0;
    public static final int MODE_NORMAL = 1;


    public void switchMode(int mode);

    public void reloadItems(boolean force);

    public void setLocation(int location);

    public List<XLFile> getSelectedFiles();

    public void selectAll();

    public void unselectAll();

    public void resetUiMode();

    public void clearDate();

    public void smoothScrollToPosition(int position);
}
