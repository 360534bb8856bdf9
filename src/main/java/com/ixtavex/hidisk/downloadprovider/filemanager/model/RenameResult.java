/*
 * Rename outcome: result stays false unless set; paths before and after.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

public class RenameResult {
	public boolean result = false;
	public String oldPathName;
	public String newPathName;
	public XLFile xlfile;
}
