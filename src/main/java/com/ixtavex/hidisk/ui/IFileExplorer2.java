/*
 * Extends the file explorer contract with selecting one file by its path.
 */
package com.ixtavex.hidisk.ui;

interface IFileExplorer2 extends IFileExplorer {
    public void selFile(String path);
}
