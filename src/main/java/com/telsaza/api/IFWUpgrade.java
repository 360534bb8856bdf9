/*
 * Contract for a firmware upgrade: upgradeTask starts the work and reports each step through
 * IFWUpgradeListener as a state, a progress value and an error code, and stopTask stops it.
 * getUpgradeInfo answers through its own listener with an UpgradeInfo status plus an untyped
 * object.
 */
package com.telsaza.api;

public interface IFWUpgrade {
    //启动任务
    void upgradeTask(IFWUpgradeListener iFWUpgradeListener);
    //停止升级
    void stopTask();
    //升级步骤监听
    interface IFWUpgradeListener{
        void onProgresschanaged(UpgradeState upgradeState, int progress, ErrorCode errorCode);
    }
    //升级步骤
    enum UpgradeState{
        INPROGRESS,FAIL,SUCCESS
    }
    //错误类型
    enum ErrorCode{
        DEVICE_DISCONNECT,NETWORK_DISCONNECT,LOW_POWER,ILLEGAL_FW
    }
    /**
     * 获取设备更新信息
     */
    void getUpgradeInfo(IFWGetUpgradeInfoListener iFWGetUpgradeInfoListener);

    interface IFWGetUpgradeInfoListener{
        void getInfo(UpgradeInfo upgradeInfo,Object object);
    }
    enum UpgradeInfo{
        UNSUPPORT,SUPPORT,LATESTVERSION,FAIL,DISCONNECTED
    }
}
