/*
 * Polls the device's web settings on a background thread for the remote AP state and the list of
 * visible access points, and hands each cleaned-up list to an IScanApListService listener. The
 * constructor only builds the thread; execute() starts it and destory() stops it by clearing
 * isRun, aborting the current request and interrupting any sleep. Each successful round reports
 * onResult and waits 15 s before the next. Each failed round reports onError with a running count,
 * and the loop ends once that count reaches maxScanCount or scanOnce has had its one result.
 */
package com.dm.NetWork.airdevice.ScanApList;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.util.APListUtil;
import com.dm.baselib.BaseValue;

import java.util.List;

public class ScanApListService {
    Context context;
    IScanApListService mIScanDeviceService;
    private ProgressBar progressbar;
    /**
     * When true, the loop stops after the first round that delivers a result.
     */
    private boolean scanOnce;
    private Thread myThread;
    /**
     * Counts failed rounds only, because successes leave it unchanged; with maxScanCount 1 and a
     * listener set, the first failure ends the loop.
     */
    private int scanCount;
    /**
     * Volatile because destory() clears it from the caller's thread while the scan thread reads it
     * between steps.
     */
    private volatile boolean isRun;
    private boolean isFilter;
    private int delayTime = 500;
    private int maxScanCount = 1;
    private WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
    private Handler handler;

    public ScanApListService(final Context context,
                             IScanApListService mIScanDeviceService,
                             boolean isFilter,
                             boolean scanOnce,
                             Handler handler,
                             ProgressBar progressbar) {
        this.context = context;
        this.mIScanDeviceService = mIScanDeviceService;
        this.isFilter = isFilter;
        this.scanOnce = scanOnce;
        this.progressbar = progressbar;
        this.handler = handler;
        // A Thread can be started only once, so execute() works once per instance; a second call
        // would throw IllegalThreadStateException.
        myThread = new Thread(myRunnable);
    }

    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRun) {
                showProgressBar();
            }
            scanCount = 0;
            int index = 0;
            while (scanCount < maxScanCount && isRun) {
                // index counts rounds started; on the second pass with scanOnce set, this ends the
                // loop before another request goes out.
                if (scanOnce && index > 0)
                    break;
                index++;
                boolean ret = mWebParameterManage.getParameterFromWeb("RemoteAP");
                if (ret) {
                    RemoteAP tmp = mWebParameterManage.getRemoteAP();
                    // When the remote AP reports add_network "1", the list is fetched with the
                    // hidden-AP request built from that RemoteAP; otherwise, including a null
                    // RemoteAP, the plain APList request is sent.
                    if (tmp != null && tmp.add_network.equals("1")) {
                        ret = mWebParameterManage.getHideAPListParameterFromWeb(tmp, "APList");
                    } else {
                        ret = mWebParameterManage.getParameterFromWeb("APList", 20);
                    }
                    if (ret) {
                        List<AP> apList = mWebParameterManage.getAPList();
                        RemoteAP remoteAP = mWebParameterManage.getRemoteAP();
                        if (apList != null && remoteAP != null) {
                            // Validates the raw list, orders it against the current remote AP,
                            // then drops entries with blank SSIDs before it reaches the listener.
                            apList = APListUtil.getSequenceAPList(APListUtil.checkAPListData(apList), remoteAP);
                            apList = APListUtil.removeBlankSsid(apList);
                            if (isRun) {
                                if (mIScanDeviceService != null) {
                                    mIScanDeviceService.onResult(apList, remoteAP);
                                }
                                if (scanOnce && index > 0) {
                                    break;
                                }
                                try {
                                    // An interrupt from destory() cuts this wait short; the
                                    // exception is swallowed and the loop test on isRun then ends
                                    // the scan.
                                    Thread.sleep(15 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            } else {
                                // Stopped while the round was in flight: leaves without calling
                                // onDestory or hiding the progress bar, since destory() has
                                // already hidden it.
                                return;
                            }


                        }
                    }
                }
                // Reached when any request fails or either parsed object is null; the listener
                // receives the total failures so far, e.g. 1 on the first.
                if (mIScanDeviceService != null) {
                    scanCount++;
                    mIScanDeviceService.onError(scanCount);
                }

            }
            if (mIScanDeviceService != null) {
                mIScanDeviceService.onDestory();
            }
            // Hides the bar only if the scan ended on its own, because after destory() isRun is
            // already false and the bar was hidden there.
            if (isRun) {
                hideProgressBar();
            }
            isRun = false;
        }
    };

    public void execute() {
        if (myThread != null) {
            isRun = true;
            myThread.start();
        }
    }

    private void showProgressBar() {
        if (progressbar != null && progressbar.getVisibility() != View.VISIBLE) {
            // Visibility is changed through the supplied handler so the view is touched on that
            // handler's thread, not on the scan thread.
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
                    if (progressbar.getVisibility() == View.VISIBLE) {
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public void destory() {
        if (mWebParameterManage != null) {
            mWebParameterManage.abort();
        }
        // Checked before isRun is cleared so the bar is hidden once here and the scan thread skips
        // its own hide.
        if (isRun) {
            hideProgressBar();
        }
        isRun = false;
        try {
            if (myThread.isAlive()) {
                myThread.interrupt();
            }
        } catch (Exception e) {

        }
    }

    public interface IScanApListService {
        void onResult(List<AP> apList, RemoteAP remoteAP);

        void onDestory();

        void onError(int errorCount);
    }
}
