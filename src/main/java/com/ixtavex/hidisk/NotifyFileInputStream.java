/*
 * A FileInputStream that, after each read, passes the stream and that read's return value to an
 * optional listener. With no listener set, reads behave as plain FileInputStream reads.
 */
package com.ixtavex.hidisk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

// 构建此类的目的是为了触发FileInputStream.read()后通知调用者
public class NotifyFileInputStream extends FileInputStream{
	
	/**
	 * readBytes is the read call's own return value.
	 */
	interface OnReadListener {
		void onRead(NotifyFileInputStream fis, int readBytes); 
	}
	
	private OnReadListener mListener;

	public NotifyFileInputStream(File file) throws FileNotFoundException {
		super(file);
	}

	public NotifyFileInputStream(String path) throws FileNotFoundException {
		super(path);
	}

	@Override
	public int read() throws IOException {
		int ret = super.read();
		
		// ret is the byte value 0 to 255, or -1 at end of file.
		if (mListener != null) {mListener.onRead(this,ret);}
		
		return ret;
	}

	/**
	 * Goes through read(buffer, 0, length), as on Android, so the array read is reported on any
	 * runtime.
	 */
	@Override
	public int read(byte buffer[]) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte buffer[], int byteOffset, int byteCount) throws IOException {
		int ret = super.read(buffer, byteOffset, byteCount);
		
		// ret is the count read, 0 when byteCount is 0, or -1 at end of file.
		if (mListener != null) {mListener.onRead(this,ret);}
		
		return ret;
	}
	
	/**
	 * Holds one listener at a time; passing null turns reporting off.
	 */
	public void setOnReadListener(OnReadListener listener) {
		mListener = listener;
	}
}
