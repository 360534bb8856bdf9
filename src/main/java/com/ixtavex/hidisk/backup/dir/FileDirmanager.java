/*
 * Builds AllFileInfo lists from the local file system. getFileDirList lists the visible
 * subdirectories directly under a path, each sized recursively by getFileSize. getFilesList walks
 * a whole tree and returns one flat list of files, or a single entry when the path is not a
 * directory. BackupMediaImpl uses getFilesList to turn directories into upload candidates.
 */
package com.ixtavex.hidisk.backup.dir;

import android.text.TextUtils;

import com.dm.utils.old.FileInfoUtils;
import com.ixtavex.hidisk.backup.tools.AllFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FileDirmanager 
{
	public static boolean isDirectory(String dirPath)
	{
		File file = new File(dirPath);
		
		return file.isDirectory();
	}
	
	/**
	 * Plain files and hidden directories are skipped; an empty path, a missing directory or an
	 * empty one gives an empty list.
	 */
	public static ArrayList<AllFileInfo> getFileDirList(String filePath) {
		ArrayList<AllFileInfo> list = new ArrayList<AllFileInfo>();
		if (!TextUtils.isEmpty(filePath)) {
			File mFile = new File(filePath);
			File files[] = mFile.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					AllFileInfo fileInfo = new AllFileInfo();
					if (file.isDirectory() && !file.isHidden()) {
						fileInfo.setIsFolder(true);
						fileInfo.setMimeType("");
						try {
							// A size failure is recorded as 0 so one folder does not drop the
							// whole listing.
							fileInfo.setSize(getFileSize(file));
						} catch (Exception e) {
							e.printStackTrace();
							fileInfo.setSize(0);
						}
						fileInfo.setName(file.getName());
						fileInfo.setPath(file.getPath());
						fileInfo.setUrl(file.getPath());
						fileInfo.setDate(new Date(file.lastModified()));
						list.add(fileInfo);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Hidden files and folders are included, unlike getFileDirList. A path that is not a
	 * directory, including one that does not exist, yields one entry for itself, and a missing
	 * file gets size 0 from File.length.
	 */
	public static ArrayList<AllFileInfo> getFilesList(String filePath) {
		ArrayList<AllFileInfo> list = new ArrayList<AllFileInfo>();
		if (!TextUtils.isEmpty(filePath)) {
			File mFile = new File(filePath);
			//如果是文件
			if(!mFile.isDirectory())
			{
				AllFileInfo fileInfo = new AllFileInfo();
					fileInfo.setIsFolder(false);
					fileInfo.setMimeType(FileInfoUtils.mimeType(mFile.getName()));
					fileInfo.setSize(mFile.length());
					fileInfo.setName(mFile.getName());
					fileInfo.setPath(mFile.getPath());
					fileInfo.setUrl(mFile.getPath());
					fileInfo.setDate(new Date(mFile.lastModified()));
					list.add(fileInfo);
					return list;
			}
			File files[] = mFile.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					AllFileInfo fileInfo = new AllFileInfo();

					if(file.isDirectory())
					{
						// Recursing here means folders never appear in the result, only the files
						// inside them.
						list.addAll(getFilesList(file.getAbsolutePath()));
					}
					else
					{
						fileInfo.setIsFolder(false);
						fileInfo.setMimeType(FileInfoUtils.mimeType(file.getName()));
						fileInfo.setSize(file.length());
						fileInfo.setName(file.getName());
						fileInfo.setPath(file.getPath());
						fileInfo.setUrl(file.getPath());
						fileInfo.setDate(new Date(file.lastModified()));
						list.add(fileInfo);
					}
				}
			}
		}
		return list;
	}
	/**
	 * 取得文件大小，文件不存在时返回 -1
	 */
	public static long getFileSize(File f) throws Exception
	{
	    long size = 0;
	    if (f.exists()){
	        File flist[] = f.listFiles();
	        if (flist == null)
	        {
	            return f.isDirectory() ? 0 : f.length();
	        }
	        for (int i = 0; i < flist.length; i++)
	        {
	            if (flist[i].isDirectory())
	            {
	                size = size + getFileSize(flist[i]);
	            }
	            else
	            {
	                size = size + flist[i].length();
	            }
	        }
	    }else{
	         size = -1;
	    }
	     return size;
	} 
	
	public static String getFileParentPath(String filePath)
	{
	    File file = new File(filePath);
	    return file.getParent();
	}
}
