/*
 * Puts streams to WebDAV URLs and returns lock-holding streams from them, using a new Sardine
 * client on each call.
 */
package com.ixtavex.hidisk.backup.trans;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;
import de.ralrenor.sardine.impl.SardineException;

import java.io.IOException;
import java.io.InputStream;

/**
 * 使用webdav上传流和获得流的工具类
 */
public class WebdavStreamTool {
	
	private static String TAG = "WebdavStreamTool";
	
	/**
	 * Returns true after a successful put and false after any other IOException. Only a
	 * SardineException with status 500 becomes NasUpLoadInternalServeException.
	 */
	public static boolean putInputStream(InputStream mInputStream, String urlFile) throws NasUpLoadInternalServeException{
		boolean flag = false;
		Sardine sardine = SardineFactory.begin();
		try {
			sardine.put(urlFile, mInputStream);
			flag = true;
			
		} catch (SardineException se){
			se.printStackTrace();
			if(se.getStatusCode() == 500)
				throw new NasUpLoadInternalServeException();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns null when the lock fails, or after unlocking when the get fails. Otherwise the
	 * caller must close the returned WebInputStream to release the lock.
	 */
	public static InputStream getInputStream(String urlFile){
		WebInputStream mInputStream = null;
		String mToken = null;
		Sardine mSardine = SardineFactory.begin();
		String mUrlFile = urlFile;
		try {
			mToken = mSardine.lock(mUrlFile);
		} catch (IOException e) {
			e.printStackTrace();
			return mInputStream;
		}
		try{
			mInputStream = new WebInputStream(mSardine.get(mUrlFile), mSardine, mUrlFile, mToken);
		}catch (IOException e){
			e.printStackTrace();
			try {
				mSardine.unlock(mUrlFile, mToken);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return mInputStream;
	}

}
