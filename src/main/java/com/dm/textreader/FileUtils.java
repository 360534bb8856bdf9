/*
 * Provides file helpers for the text reader: creating files and directories, checking whether they
 * exist, and saving a downloaded stream to disk. The constructor fixes SDPATH to the external
 * storage root, and createSDDir and isFileExist prefix their names with it. writeToSDFromInput
 * copies the stream into the name built by appendTEMP, reports byte progress and completion
 * through the activity's sendMsg, and then renames the file. appendTEMP and appendSize both insert
 * a suffix before the last dot of a path.
 */
package com.dm.textreader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.example.textreader.SimpleTextReaderActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils { 
	
	private static final String TAG = "FileUtils"; 
	/**
	 * External storage root with a trailing slash, set once in the constructor.
	 */
	private String SDPATH; 
	
	public FileUtils() { 
		//得到当前外部存储设备的目录
		// /SDCARD
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	} 
	
/************************************************************/
/**									*
* 在SD卡上创建文件 							*
/************************************************************/	
	public File createSdFile(String fileName) { 
		// The name is used as given, without SDPATH. If creation throws, the error is only printed
		// and the File is still returned, so the file may not exist.
		File file = new File(fileName); 
		try { 
			file.createNewFile(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
		return file; 
	} 
	
/************************************************************/
/**									*
* 在SD卡上创建目录 							*
/************************************************************/	
	public File createSDDir(String dirName) { 
		File dir = new File(SDPATH + dirName); 
		// mkdir creates only the last level, and its result is ignored, so the returned directory
		// may not exist when a parent is missing.
		dir.mkdir(); 
		return dir; 
	} 
/************************************************************/
/**									*
* 判断SD卡上的文件夹是否存在 						*
/************************************************************/	
	public boolean isFileExist(String fileName){ 
		File file = new File(SDPATH + fileName); 
		return file.exists(); 
	} 
	
/************************************************************/
/**									*
* 将一个InputStream里面的数据写入到SD卡中 				*
/************************************************************/	
	public File writeToSDFromInput(Context c, String path, InputStream input) { 
		// The data is written to a temp path and renamed to path only after the whole stream is
		// copied, so a partial download never sits under the final name. c must be a
		// SimpleTextReaderActivity. Returns null when input is null or the copy fails; otherwise
		// the returned File still names the temp path, not the renamed one.
		File file = null; 
		OutputStream output = null; 
		boolean ret = true;
		if( input == null ) return file;
		try { 
			String tempPath = appendTEMP( path);
			file = new File( tempPath);
			if (file.exists()) {
				file.delete();
			}
			
			try {
				file.createNewFile(); 
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d(TAG, ">>file" + file);
	
			output = new FileOutputStream(file); 
			
			byte[] buffer = new byte[4096];
			int a=0;
			int total=0;
			
			// total counts all bytes written so far; for example, reads of 4096 and then 100 bytes
			// send progress 4096 and then 4196. If sendMsg returns false, the thrown IOException
			// lands in the catch below, which clears ret and deletes the temp file.
			while ((a= input.read(buffer)) != -1) { 
				 
				total=total+a;
				output.write(buffer,0,a); 
				// 1: 下载进度
				ret = ((SimpleTextReaderActivity)c).sendMsg(1, total);
				if( !ret )
				{
					throw new IOException();
				}
				
			} 
			output.flush(); 
			File newFile = new File(path);
			// The boolean from renameTo is not checked, so ret stays true and message 2 is still
			// sent even if the rename fails.
			file.renameTo(newFile);
		}catch (FileNotFoundException e) { 
			e.printStackTrace();
		}catch (IOException e) { 
			e.printStackTrace(); 
			ret = false;
		}finally { 
			try { 
				// The input is closed here in every outcome, so the caller must not reuse it.
				input.close(); 
				if (output != null) {
					output.close(); 
				}
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		} 
		if( !ret )
		{
			if (file != null) {
				file.delete();
			}
			file = null;
		}
		if( ret )
		{
			// 2: 下载完成
			((SimpleTextReaderActivity)c).sendMsg(2, 0);
		}
		return file; 
	} 
	
/************************************************************/
/**									*
* 创建路径								*
/************************************************************/	
	public static boolean createPath(String pathString){
		boolean ret;
		File file= new File(pathString);
		// mkdirs also creates missing parents; it returns false when the directory already exists
		// or cannot be created.
		ret = file.mkdirs();
		return ret;
	}
	
/************************************************************/
/**									*
* path路径指向的文件是否存在							*
/************************************************************/	
	public static boolean fileExists(String pathString){
		boolean ret;
		File file= new File(pathString);
		ret = file.exists();
		return ret;
	}
/************************************************************/
/**									*
* 在路径字符串中添加"_temp"							*
/************************************************************/	
	public static String appendTEMP(String pathString){
		String newPath;
		String str = pathString;
		// Splitting on dots and appending to the second-last piece turns "/sdcard/book.txt" into
		// "/sdcard/book_temp.txt". A dot in a directory name moves the suffix: "/a.b/book" becomes
		// "/a_temp.b/book". A path with no dot makes the index -1 and throws
		// ArrayIndexOutOfBoundsException.
		String[] arrayStr = str.split("\\.");
		arrayStr[arrayStr.length-2] = arrayStr[arrayStr.length-2] + "_temp";
		
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<arrayStr.length; ++i){
			sb.append(arrayStr[i]);
			if( i != arrayStr.length-1) {
				sb.append(".");
			}
		}
		newPath = sb.toString();
		return newPath;
	}
/************************************************************/
/**									*
* 在路径字符串中添加"_fileSize"						*
/************************************************************/	
	public static String appendSize(String pathString, long fileSize){
		String newPath;
		String str = pathString;
		String[] arrayStr = str.split("\\.");
		// Same split-and-rejoin as appendTEMP, with "_" and the size as the suffix; "book.txt"
		// with size 1024 becomes "book_1024.txt".
		arrayStr[arrayStr.length-2] = arrayStr[arrayStr.length-2] + "_" + fileSize;
		StringBuffer sb = new StringBuffer();
		for( int i=0; i<arrayStr.length; ++i){
			sb.append(arrayStr[i]);
			if( i != arrayStr.length-1) {
				sb.append(".");
			}
		}
		newPath = sb.toString();
		return newPath;
	}
}
