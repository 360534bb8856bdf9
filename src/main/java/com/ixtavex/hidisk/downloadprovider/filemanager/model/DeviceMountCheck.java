/*
 * Polls the storage device over its web settings interface and reduces the reply to one
 * ConnectState, also recording how many storage sections are present. Each Checking call builds a
 * fresh WebParameterManage against BaseValue.Host, fetches the "Storage" parameter and publishes
 * the section list to UDiskConfig. The repair state and the section count then pick the result.
 * The fields carry state between polls: isNormal makes the first abnormal reply report Fail once,
 * and mCurStorageCount with firstOpenApp decides whether toNotPCRefreshFlag signals a changed
 * section count.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.content.Context;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Repair;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.baselib.BaseValue;
import com.ixtavex.hidisk.UDiskConfig;

import java.util.List;

public class DeviceMountCheck {
    /**
     * Section count from the last poll that saw storage; the next poll compares against it to set
     * toNotPCRefreshFlag, and Repairing or an empty list resets it to 0.
     */
    public int mCurStorageCount;
    String mAvailable;
    String mTotal;
    String tmp_Available;
    /**
     * Overwritten with the value each Checking call returns, so callers can read the latest state
     * without polling again.
     */
    public ConnectState mCurState = ConnectState.NotToPC;
    public ConnectState mOldState = ConnectState.NotToPC;
    /**
     * True from construction until the first time the section count changes, so the jump from the
     * initial count of 0 to the first real count does not raise the refresh flag.
     */
    private boolean firstOpenApp = false;
    private int nullMountCount = 0;
    Context mContext;
    /**
     * True only when the latest NotToPC poll saw a section count different from the previous one
     * after that first change; any poll with an unchanged count clears it.
     */
    public boolean toNotPCRefreshFlag;

    public DeviceMountCheck(Context context) {
        mContext = context;
        toNotPCRefreshFlag = false;
        mCurStorageCount = 0;
        firstOpenApp = true;
        nullMountCount = 0;
    }

    /**
     * True while the device reports no repair problem. A non-normal, non-repairing state is
     * reported as Fail only on the first such poll, when this is still true.
     */
    private boolean isNormal = true;
    public enum ConnectState {
        ToPC, NotToPC, TimeOut, Repairing,Fail}

    /**
     * Blocking network call, so it should not run on the UI thread. Only MOUNT_WIFI is handled:
     * any other mount mode, a failed fetch, a null StorageInfo or any exception ends in TimeOut.
     */
    public ConnectState Checking() {
        try {
            UDiskConfig config = UDiskConfig.getInstance();
            int mode = config.getMountMode();
            switch (mode) {
                case UDiskConfig.MOUNT_WIFI:
                    WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
                    boolean ret = mWebParameterManage.getParameterFromWeb("Storage");
                    StorageInfo mStorageInfo = mWebParameterManage.getStorageInfo();

                    // The section list is published even when the fetch reported failure, as long
                    // as some StorageInfo object was returned.
                    if (mStorageInfo != null) {
                        UDiskConfig.getInstance().storageList = mStorageInfo.getmStorageSectionList();
                    }
                    if (ret && mStorageInfo != null) {
                        Repair mRepair = mStorageInfo.getRepair(); // 硬盘TF卡 芯片

                        // A missing Repair object is treated the same as "normal".
                        if (mRepair != null && !mRepair.getRepair_state().equals("normal")) {
                            if (mRepair.getRepair_state().equals("repairing")) {       //硬盘修复中
                                isNormal = true;  //芯片修复断开后，重新加载一次
                                nullMountCount = 0;
                                mCurStorageCount = 0;
                                mCurState = ConnectState.Repairing;
                                return ConnectState.Repairing;
                            } else {                                                  //硬盘异常
                                // Example: two polls in a row report a non-normal state other than
                                // repairing. The first returns Fail and sets the count to the
                                // section count. The second skips this branch and is decided by
                                // the section list like a normal reply.
                                if (isNormal) {
                                    isNormal = false;
                                    mCurStorageCount = mStorageInfo.mStorageSectionList.size();  //发现 有一次异常的TF设备就同样认为还是有TF设备的
                                    mCurState = ConnectState.Fail;
                                    return ConnectState.Fail;
                                } else {
                                    isNormal = false;             // 硬盘就一直是不正常
                                    // An empty section list maps to ToPC and zeroes the count.
                                    // This matches the normal-state path further down.
                                    if (mStorageInfo.getmStorageSectionList().size() <= 0) {
                                        nullMountCount = 0;
                                        mCurStorageCount = 0;
                                        mCurState = ConnectState.ToPC;
                                        return ConnectState.ToPC;
                                    } else {
                                        nullMountCount = 0;
                                        List<StorageSection> storageList = mStorageInfo.mStorageSectionList;
                                        // Example: the count was 1 and the list now has 2. If this
                                        // is the first change since construction, the flag stays
                                        // false; otherwise it becomes true. In both cases the
                                        // count is then set to 2.
                                        if (mCurStorageCount != storageList.size()) {
                                            if (firstOpenApp) {
                                                firstOpenApp = false;
                                                toNotPCRefreshFlag = false;
                                            } else {
                                                toNotPCRefreshFlag = true;

                                            }
                                        } else {
                                            toNotPCRefreshFlag = false;
                                        }
                                        mCurStorageCount = storageList.size();
                                        mCurState = ConnectState.NotToPC;
                                        return ConnectState.NotToPC;

                                    }
                                }

                            }
                        } else {

                            // Leaving the repairing or abnormal state re-arms the one-time Fail
                            // report for the next fault.
                            isNormal = true;  //芯片修复断开后，重新加载一次
                            if (mStorageInfo.getmStorageSectionList().size() <= 0) {
                                nullMountCount = 0;
                                mCurStorageCount = 0;
                                mCurState = ConnectState.ToPC;
                                return ConnectState.ToPC;
                            } else {
                                nullMountCount = 0;
                                List<StorageSection> storageList = mStorageInfo.mStorageSectionList;
                                if (mCurStorageCount != storageList.size()) {
                                    if (firstOpenApp) {
                                        firstOpenApp = false;
                                        toNotPCRefreshFlag = false;
                                    } else {
                                        toNotPCRefreshFlag = true;
                                    }
                                } else {
                                    toNotPCRefreshFlag = false;
                                }
                                mCurStorageCount = storageList.size();
                                mCurState = ConnectState.NotToPC;
                                return ConnectState.NotToPC;

                            }
                        }
                    }
                    // Reached when the fetch failed or StorageInfo was null; it resets the Fail
                    // latch before the TimeOut result.
                    isNormal = true;
            }
        } catch (Exception ex) {

        }
        // The catch above swallows every exception, so failures of any kind surface only as
        // TimeOut.
        mCurState = ConnectState.TimeOut;
        return ConnectState.TimeOut;
    }
}
