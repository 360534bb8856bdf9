/*
 * BpBox is a BpRunner that carries a Handler and user data; its static helpers start, cancel or
 * stop runners through the shared BpBoxManager.
 */
package com.ixtavex.hidisk.downloadprovider.bp;

import android.os.Handler;

import com.ixtavex.hidisk.downloadprovider.bp.runner.BpRunner;

public class BpBox extends BpRunner {
    protected Handler mListener;
    protected Object mUserData;

    protected BpBox(Handler listener, Object userData) {
        mListener = listener;
        mUserData = userData;
    }

    public static int runBox(BpBox box) {
        return BpBoxManager.getInstance().startRunner(box);
    }

    public static void cancel(int runnerId) {
        BpBoxManager.getInstance().stopRunner(runnerId);
    }

    public static void cancelAll() {
        BpBoxManager.getInstance().stopAll();
    }

    /**
     * Statuses 2, 3 and 4 count as finished; any other status returns false.
     */
    public boolean isFinish() {
        int status = getStatus();
        if (status == 3 || status == 4 || status == 2) {
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        // Clears the listener and user data before delegating, so a stopped box no longer
        // references them.
        mUserData = null;
        mListener = null;
        super.stop();
    }
}
