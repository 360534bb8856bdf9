package cn.dm.longsys.library.imageloader.cache.disc;

import android.graphics.Bitmap;

import cn.dm.longsys.library.imageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {
	/** Returns root directory of disk cache */
	File getDirectory();
	
	/**
	 * Returns file of cached image
	 * @param imageUri image uri
	 * @return File object
	 */
	File get(String imageUri);
	
	/**
	 * Saves image stream in disk cache
	 */
	boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;
	
	/**
	 * Saves bitmap in disk cache
	 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;
	
	/**
	 * Removes image file associated with incoming uri
	 */
	boolean remove(String imageUri);
	
	void close();
	
	void clear();
}
