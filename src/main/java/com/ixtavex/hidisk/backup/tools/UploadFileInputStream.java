/*
 * Wraps an upload's source stream so that every successful read reports byte progress to a
 * BackupFileListener. progress counts this file's bytes from zero, while totalProgress starts at
 * the value passed in and so continues a running total across files. max, current, totalMax, total
 * and filePath go to the listener unchanged, and the other stream methods delegate directly.
 */
package com.ixtavex.hidisk.backup.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * 继承InputStream类, 在read函数接口回调,实现上传进度显示,自定义InputStream类
 */

public class UploadFileInputStream extends InputStream {
    private long max;
    private int current;
    private String filePath;
    private int total;
    private BackupFileListener backupFileListener;
    private long progress;
    private int mLen;
    private long totalProgress;
    private long totalMax;
    private InputStream inputStream;
    /**
     * Kept for callers; nothing in this class reads it.
     */
    public long lastModified;
    /**
     * The listener must be non-null because it is called after every read that returns data.
     */
    public  UploadFileInputStream(
            InputStream inputStream,
            BackupFileListener backupFileListener,
            long max,
            int current,
            long totalProgress,
            long totalMax,
            int total,
            String filePath,
            long lastModified
            ){
        this.inputStream=inputStream;
        this.backupFileListener=backupFileListener;
        this.max=max;
        this.current=current;
        this.totalProgress=totalProgress;
        this.totalMax=totalMax;
        this.total=total;
        this.filePath=filePath;
        this.lastModified=lastModified;
    }
    @Override
    public int read() throws IOException {
        mLen=inputStream.read();
        // The > -1 test lets a zero-byte read still notify the listener, while end of stream (-1)
        // does not.
        if(mLen>-1){
            ++progress;
            ++totalProgress;
            backupFileListener.onProgress(progress,max,current,totalProgress,totalMax,total,filePath);
        }
        return mLen;
    }
    @Override
    public int read(byte[] b) throws IOException {
        mLen=inputStream.read(b);
        if(mLen>-1){
            progress+=mLen;
            totalProgress+=mLen;
            backupFileListener.onProgress(progress,max,current,totalProgress,totalMax,total,filePath);
        }
        return mLen;
    }
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        mLen=inputStream.read(b, off, len);
        if(mLen>-1){
            progress+=mLen;
            totalProgress+=mLen;
            backupFileListener.onProgress(progress,max,current,totalProgress,totalMax,total,filePath);
        }
        return mLen;
    }
    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes are not added to progress, so afterwards the count is behind the stream
        // position.
        return inputStream.skip(n);
    }


    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }

    @Override
    public void mark(int readlimit) {
        inputStream.mark(readlimit);
    }

    /**
     * Counters are not rolled back, so bytes read again after reset are counted twice.
     */
    @Override
    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }
}
