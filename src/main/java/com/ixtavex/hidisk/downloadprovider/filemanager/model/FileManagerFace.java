/*
 * Runs file scans on background threads and relays their progress to registered listeners through
 * one message handler. It holds one scan thread for phone storage and one for the U disk, and
 * starts neither while the existing one still reports running. Each ScanThread either reuses the
 * FileDB cache or clears its location's cache rows and runs an SDCardScanner. It then reads the
 * grouped file types from FileDB and posts them, tagged 0 for phone or 1 for U disk. The handler's
 * listener fans every message out to the listener list.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.os.Message;
import android.util.Log;

import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.XLLog;

import java.util.ArrayList;
import java.util.List;

public class FileManagerFace {


    /**
     * Message codes come from HandlerUtil.generateId(); the handler below tells them apart by
     * comparing msg.what.
     */
    public final static int MSG_GROUP_FILE_BY_TYPE_COMLETE = HandlerUtil.generateId();

    public final static int MSG_SCANING = HandlerUtil.generateId();
    public final static int MSG_SCAN_START = HandlerUtil.generateId();
    public final static int MSG_SCAN_CANCEL = HandlerUtil.generateId();
    public final static int MSG_CACHE_TO_DB = HandlerUtil.generateId();

    private static FileManagerFace mInstance = new FileManagerFace();
    private final String TAG = this.getClass().getSimpleName();
    private ScanThread mScanThread;
    private ScanThread mUdiskScanThread;
    private List<ScannerStatusChangeListener> mStatusListeners = new ArrayList<ScannerStatusChangeListener>();
    /**
     * Every posted message lands here, and each known code is forwarded to every registered
     * listener in list order. Unknown codes are ignored.
     */
    private HandlerUtil.MessageListener mMessageListener = new HandlerUtil.MessageListener() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCANING) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener lis = mStatusListeners.get(i);
                    lis.onScanning(0);
                }
            } else if (msg.what == MSG_GROUP_FILE_BY_TYPE_COMLETE) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener lis = mStatusListeners.get(i);
                    // arg1 carries the scan location set by ScanThread.run: 0 for phone storage, 1
                    // for U disk, -1 if the thread name matched neither.
                    lis.onStop((List) msg.obj, msg.arg1);
                }
            } else if (msg.what == SDCardScanner.MSG_FIND_FILE) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener lis = mStatusListeners.get(i);
                    // Passes arg2 as the first argument and arg1 as the second, in the order
                    // SDCardScanner packs them into MSG_FIND_FILE.
                    lis.onFileFound(msg.arg2, msg.arg1);
                }
            } else if (msg.what == FileManagerFace.MSG_SCAN_START) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener lis = mStatusListeners.get(i);
                    lis.onStart(0);
                }
            } else if (msg.what == FileManagerFace.MSG_SCAN_CANCEL) {
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener lis = mStatusListeners.get(i);
                    lis.onCanceled();
                }
            } else if (msg.what == MSG_CACHE_TO_DB) {
                int type = msg.arg1;
                int location = msg.arg2;
                // arg1, arg2 and the file list are forwarded unchanged, in that order.
                List<XLFile> list = (List<XLFile>) msg.obj;
                for (int i = 0; i < mStatusListeners.size(); i++) {
                    ScannerStatusChangeListener lis = mStatusListeners.get(i);
                    lis.onCacheToDB(type, location, list);
                }
            }
        }
    };
    private HandlerUtil.StaticHandler mHandler = new HandlerUtil.StaticHandler(mMessageListener);

    private FileManagerFace() {

    }

    public static FileManagerFace getInstance() {
        return mInstance;
    }

    public void scan(List<String> scanPaths, boolean manualScan, boolean ignoreHideFiles) {
        // A new thread is created only when none exists or the old one has been marked not
        // running, so repeated calls during a scan are ignored.
        if (mScanThread == null || !mScanThread.isRunning()) {
            Log.d("ra_sstart", "scan phone");
            mScanThread = new ScanThread(scanPaths, manualScan, ignoreHideFiles);
            // The name must be set before start(): run() reads it to pick which cache location to
            // clear and which scan type to report.
            mScanThread.setName("Thread-Scan-SDCard");
            mScanThread.start();
        }
    }

    public void scanUdisk(boolean manualScan, boolean ignoreHideFiles) {
        if (mUdiskScanThread == null || !mUdiskScanThread.isRunning()) {

            Log.d(TAG,"52 go");
            Log.d("ra_sstart", "scan Udisk");
            // A null path list marks the U disk scan; SDCardScanner receives it as is.
            mUdiskScanThread = new ScanThread(null, manualScan, ignoreHideFiles); //扫描U盘时路径为null
            mUdiskScanThread.setName("Thread-Scan-Udisk");
            mUdiskScanThread.start();
        }
        else
        {
            Log.d(TAG,"52 else");
        }
    }

    public void cancelScanSDcard() {
        if (mScanThread != null) {
            // The running flag is cleared here because run() returns without clearing it when it
            // sees the cancel.
            mScanThread.setRunning(false);
            mScanThread.cancel();
        }
    }

    public void cancelScanUdisk() {
        if (mUdiskScanThread != null) {
            mUdiskScanThread.setRunning(false);
            mUdiskScanThread.cancel();
            // Dropping the reference lets the next scanUdisk call create a thread at once. The
            // phone thread is kept and is blocked only by its running flag.
            mUdiskScanThread=null;
        }
    }

    /**
     * 扫描器是否还在工作中
     */
    public boolean isRunning() {
        // && binds tighter than ||, so this is true if either thread exists and is marked running.
        return mScanThread != null && mScanThread.isRunning() || mUdiskScanThread != null && mUdiskScanThread.isRunning();
    }

    public synchronized void registerStatusListener(ScannerStatusChangeListener l) {
        mStatusListeners.add(l);
        XLLog.log(TAG, "registerListener-scanning." + this.isRunning());
        // A listener that joins mid-scan gets onScanning immediately. Every listener already
        // registered gets it again as well.
        if (this.isRunning()) {
            for (int i = 0; i < mStatusListeners.size(); i++) {
                ScannerStatusChangeListener lis = mStatusListeners.get(i);
                lis.onScanning(0);
            }
        }
    }

    public synchronized void unregisterStatusListener(ScannerStatusChangeListener l) {
        mStatusListeners.remove(l);
    }


    public boolean isLocalScanRunning() {
        return mScanThread != null && mScanThread.isRunning();
    }

    public boolean isUDiskScanRunning() {
        return mUdiskScanThread != null && mUdiskScanThread.isRunning();
    }

    public interface ScannerStatusChangeListener {

        public int SCAN_TYPE_DB_CACHE = 1;
        public int SCAN_TYPE_FILESYSTEM = 2;

        public void onFileFound(int count, int localType);

        public void onStart(int localType);

        public void onStop(List<FileTypeGroup> filetypes, int localType);

        /**
         * 正在扫描中
         */
        public void onScanning(int localType);

        public void onCanceled();

        public void onCacheToDB(int localType, int count, List<XLFile> fileList);

    }

    /**
     * Runs one scan, either phone or U disk. The running flag is set in the constructor, not in
     * run(), so the thread counts as running from the moment scan() stores it.
     */
    private class ScanThread extends Thread {
        private boolean isScanning;
        /**
         * Volatile so that run() sees a cancel issued from another thread between its steps.
         */
        private volatile boolean canceled = false;
        private SDCardScanner mSDCardScanner;
        private boolean manualScan = false;
        private boolean ignoreHideFiles = true;
        private List<String> scanPaths;

        public ScanThread(List<String> paths, boolean manualScan,
                          boolean ignoreHideFiles) {
            this.setRunning(true);
            this.scanPaths = paths;
            this.manualScan = manualScan;
            this.ignoreHideFiles = ignoreHideFiles;
        }

        public synchronized boolean isRunning() {
            return isScanning;
        }

        public synchronized void setRunning(boolean running) {
            XLLog.log(TAG, "setRunning." + running);
            isScanning = running;
        }

        public synchronized void cancel() {
            // The cancel message is posted only if a scanner has already been created. A cancel
            // before that point just makes run() return early, with no callback.
            canceled = true;
            if (mSDCardScanner != null) {
                mSDCardScanner.cancel();
                mHandler.obtainMessage(MSG_SCAN_CANCEL).sendToTarget();
            }

        }

        @Override
        public void run() {


            // Listeners always get onStart, even when the scan is cancelled straight after.
            mHandler.obtainMessage(MSG_SCAN_START).sendToTarget(); // 发送通知扫描开始
            FileDB mFildDB = FileDB.getInstance();
            List<FileTypeGroup> fileTypes = null;
            // A scan runs only when FileDB has no cache or the caller asked for a manual scan.
            // Otherwise the cached file types are read directly.
            if (!mFildDB.anyCacheExist() || this.manualScan) {
                if (canceled)
                    return;


                String threadName = this.getName();
                // Only this thread's location is cleared: 0 for the phone scan, 1 for the U disk
                // scan.
                if ("Thread-Scan-SDCard".equals(threadName)) {
                    List<Integer> list = new ArrayList<Integer>();
                    list.add(0);
                    mFildDB.deleteCache(list);
                } else if ("Thread-Scan-Udisk".equals(threadName)) {
                    List<Integer> list = new ArrayList<Integer>();
                    list.add(1);
                    mFildDB.deleteCache(list);
                }

                // The scanner is created under the same lock as cancel(), so a cancel either
                // happens before this check or finds the scanner and stops it.
                synchronized (this) {
                    if (canceled)
                        return;
                    mSDCardScanner = new SDCardScanner(mHandler, this.scanPaths,
                            this.ignoreHideFiles, mFildDB);
                }

                // Runs on this thread and, judging by the use of fileTypes right after, completes
                // before the grouped results are read.
                mSDCardScanner.startScan();

            }
            if (!canceled) {
                fileTypes = mFildDB.getFileTypeItems();

            }
            // A cancelled scan returns here without posting a completion message.
            if (canceled)
                return;
            mSDCardScanner = null;
            String threadName = this.getName();
            int scanType = -1;
            if ("Thread-Scan-SDCard".equals(threadName)) {
                scanType = 0;
            } else if ("Thread-Scan-Udisk".equals(threadName)) {
                scanType = 1;
            }


            // The running flag is cleared before posting completion, so a listener reacting to
            // onStop can start a new scan immediately.
            this.setRunning(false);
            mHandler.obtainMessage(MSG_GROUP_FILE_BY_TYPE_COMLETE, scanType, 0,
                    fileTypes).sendToTarget();

        }
    }

}
