/*
 * Scans for networks on one worker thread. Each pass turns Wi-Fi on, waiting up to 10 s, starts a
 * scan and polls the results. A pass that cannot start or that is cut short reports to onError.
 * Otherwise the results go to onResult; the loop stops there when scanOnce is set, or sleeps 15 s
 * and scans again. Every callback runs on the worker thread. The progress bar is only changed
 * through the handler.
 */
package com.dm.NetWork.WiFi.ScanDevice;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.Service.Connect.DeviceMatch;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the phone's Wi-Fi on a worker thread (turning Wi-Fi on first) and reports each scan to
 * IScanDeviceService; onlyDevice keeps only the disks' access points.
 */
public class ScanDeviceService {
    Context context;
    IScanDeviceService mIScanDeviceService;
    private ProgressBar progressbar;
    private boolean onlyDevice;
    /**
     * When true, the loop stops after the first scan that reports results.
     */
    private boolean scanOnce;
    private Thread myThread;
    /**
     * Volatile because destory writes it on the caller's thread while the worker reads it.
     */
    private volatile boolean isRun;
    /**
     * In milliseconds: the gap between result polls and after a failed pass.
     */
    private int delayTime = 500;
    /**
     * The loop stops after this many failed passes, even if onError keeps returning false.
     */
    private int maxScanCount = 3;
    /**
     * Ten polls of 500 ms each, so a scan waits up to 5 s for results.
     */
    private int maxWaitCount = 10;
    private Handler handler;

    public ScanDeviceService(final Context context,
                             IScanDeviceService mIScanDeviceService,
                             boolean onlyDevice,
                             boolean scanOnce,
                             Handler handler,
                             ProgressBar progressbar) {
        this.context = context;
        this.mIScanDeviceService = mIScanDeviceService;
        this.onlyDevice = onlyDevice;
        this.scanOnce = scanOnce;
        this.progressbar = progressbar;
        this.handler = handler;
        // A Thread can be started only once, so execute works once per instance. A second call
        // throws IllegalThreadStateException.
        myThread = new Thread(myRunnable);
    }

    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            showProgressBar();
            int scanCount = 0;
            WifiManager wifi = NetWorkUtils.getWifiManager(context);
            try {
                while (isRun) {
                    // A scan that cannot start (Wi-Fi stays off) counts as an error; a scan that
                    // finds nothing reports an empty list.
                    List<ScanResult> results = null;
                    // Both a failed openWiFi and a startScan that returns false leave results
                    // null.
                    if (new WiFiConnectManage(context).openWiFi(10 * 1000) && wifi.startScan()) {
                        results = waitResults(wifi);
                    }
                    // After destory, the loop stops without reporting what the pass found.
                    if (!isRun) {
                        break;
                    }
                    if (results == null) {
                        scanCount++;
                        // When onError always returns false, it is called with 1, 2 and then 3. On
                        // the third call, scanCount reaches maxScanCount and the loop stops.
                        if (mIScanDeviceService.onError(scanCount) || scanCount >= maxScanCount) {
                            break;
                        }
                        Thread.sleep(delayTime);
                        continue;
                    }
                    // The list may be empty if no matching network appeared within 5 s.
                    mIScanDeviceService.onResult(results);
                    if (scanOnce) {
                        break;
                    }
                    // destory interrupts this sleep, which exits through the catch below.
                    Thread.sleep(15 * 1000);
                }
            } catch (InterruptedException e) {
                // destory() cuts the wait short
            }
            // This runs whether the loop ends normally or is interrupted, so onDestory follows
            // destory.
            hideProgressBar();
            isRun = false;
            mIScanDeviceService.onDestory();
        }
    };

    /**
     * Polls every 500 ms and stops at the first poll that yields a match. For example, with
     * onlyDevice set, a poll that sees three networks of which one is a disk returns a list of
     * one. If nothing matches after ten polls, or destory clears isRun, the list comes back empty.
     */
    private List<ScanResult> waitResults(WifiManager wifi) throws InterruptedException {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (int i = 0; i < maxWaitCount && isRun && results.isEmpty(); i++) {
            Thread.sleep(delayTime);
            for (ScanResult result : wifi.getScanResults()) {
                if (!onlyDevice || DeviceMatch.isDevice(result.BSSID)) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    public void execute() {
        if (myThread != null) {
            // Set before start, so the loop's first check passes.
            isRun = true;
            myThread.start();
        }
    }

    private void showProgressBar() {
        if (progressbar != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideProgressBar() {
        if (progressbar != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressbar.setVisibility(View.GONE);
                }
            });
        }
    }

    /** Stops the scan; onDestory still comes, from the worker thread. */
    public void destory() {
        isRun = false;
        // There is no interrupt if the thread never started or has already ended. Clearing isRun
        // alone still stops a running loop at its next check.
        if (myThread.isAlive()) {
            myThread.interrupt();
        }
    }

    /**
     * Called on the worker thread, not the UI thread.
     */
    public interface IScanDeviceService {
        void onResult(List<ScanResult> scanResult);

        /** Returns true to give up scanning. */
        boolean onError(int count);

        void onDestory();
    }
}
