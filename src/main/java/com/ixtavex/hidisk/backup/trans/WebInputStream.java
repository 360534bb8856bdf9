/*
 * Wraps the stream from a Sardine get so that the WebDAV lock taken before the get is released
 * when the stream closes. WebdavStreamTool.getInputStream builds it with the client, URL and lock
 * token it used. Every read, skip, mark and reset call goes straight to the wrapped
 * ConsumingInputStream. getContentLength exposes that stream's length for progress in
 * TransTools.downLoadWithPro.
 */
package com.ixtavex.hidisk.backup.trans;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.impl.io.ConsumingInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包装WebDAV下载得到的流，关闭时释放文件锁
 */
public class WebInputStream extends InputStream {
	private ConsumingInputStream conInputStream = null;
	private Sardine mSardine = null;
	private String mUrlFile = null;
	private String mToken = null;
	
	public WebInputStream(ConsumingInputStream conInputStream, Sardine sardine, String Url, String Token){
		this.conInputStream = conInputStream;
		mSardine = sardine;
		mUrlFile = Url;
		mToken = Token;
	}
	
	/**
	 * 得到InputStream的流的长度
	 */
	public long getContentLength(){
		return conInputStream.getContentLength();
	}
	
	@Override
	public int read() throws IOException {
		return conInputStream.read();
	}
	
	@Override
    public void close() throws IOException {
        try {
            conInputStream.close();
            super.close();
        } finally {
            mSardine.unlock(mUrlFile, mToken);
        }
    }
	
	@Override
    public int read(byte[] buffer) throws IOException {
		return conInputStream.read(buffer);
	}
	
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return conInputStream.read(buffer, offset, length);
	}
	
	@Override
    public long skip(long byteCount) throws IOException {
		return conInputStream.skip(byteCount);
	}
	
	@Override
	public int available() throws IOException {
		return conInputStream.available();
	}
	
	@Override
	public void mark(int readlimit){
		conInputStream.mark(readlimit);
	}
	
	@Override
	public synchronized void reset() throws IOException{
		conInputStream.reset();
	}
	
	@Override
    public boolean markSupported() {
        return conInputStream.markSupported();
    }

}
