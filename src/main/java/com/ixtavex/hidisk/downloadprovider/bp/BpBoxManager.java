/*
 * Singleton BpRunnerManager behind BpBox's static helpers; it is created on the first getInstance
 * call and reused afterwards.
 */
package com.ixtavex.hidisk.downloadprovider.bp;

import com.ixtavex.hidisk.downloadprovider.bp.runner.BpRunnerManager;

public class BpBoxManager extends BpRunnerManager {
    private static BpBoxManager mInstance = null;

    private BpBoxManager() {
    }

    public static BpBoxManager getInstance() {
        if (mInstance == null) {
            mInstance = new BpBoxManager();
        }
        return mInstance;
    }
}
