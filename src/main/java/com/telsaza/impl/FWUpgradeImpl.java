/*
 * Runs a firmware upgrade for one device in two stages. getUpgradeInfo reads the device's
 * GetOTAInfo node, sends it to an update server and reports SUPPORT, UNSUPPORT, LATESTVERSION or
 * FAIL, keeping the result in mOTAupgrade. upgradeTask downloads the firmware named by that
 * result's fwurl, checks the device's Power node, uploads the file to the device's SysUpgrade CGI,
 * and then runs a timer that steps progress from 66 to 100 over the device-reported delay. Every
 * task except the upload runs on one shared cached thread pool, and stopTask tears them all down
 * on a separate thread.
 */
package com.telsaza.impl;

import android.content.Context;

import com.telsaza.api.IFWUpgrade;
import com.telsaza.cgi.CommonAsync;
import com.telsaza.cgi.FWDownloadTask;
import com.telsaza.cgi.FWUploadTask;
import com.telsaza.cgi.GetOTAInfo;
import com.telsaza.cgi.GetOTAupgradeTask;
import com.telsaza.cgi.GetWebSettingTask;
import com.telsaza.cgi.OTAupgrade;
import com.telsaza.cgi.Power;
import com.telsaza.cgi.RemoteAP;
import com.telsaza.cgi.WebParameterManage;
import com.telsaza.tools.MD5;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 
 * @Description: 固件升级实现：检测更新、下载固件并上传到设备
 */
public class FWUpgradeImpl implements IFWUpgrade{
	
	/**
	 * Seconds to wait after upload when delayTime is "0" or not numeric.
	 */
	private static final long DEFAULT_DELAY_TIME = 90L;
	
	/**
	 * Wait in seconds, taken from the device's GetOTAInfo "time" attribute; "0" selects
	 * DEFAULT_DELAY_TIME.
	 */
	private String delayTime = "0";
	
	public String getDelayTime(){
		return delayTime;
	}
	
	public void setDelayTime(String delayTime){
		this.delayTime = delayTime;
	}

	private Context mContext;
    private String ip;
    
    private GetWebSettingTask mGetWebSettingTask;
    private OTAupgrade mOTAupgrade;


    private GetOTAupgradeTask mGetOTAupgradeTask;
    private RemoteAP mRemoteAP;

    private FWUploadTask mFWUploadTask;
    private FWDownloadTask mFWDownloadTask;
    
    /**
     * The callbacks call these directly, so getUpgradeInfo and upgradeTask must be given listeners
     * that are not null.
     */
    private IFWGetUpgradeInfoListener onGetUpgradeInfoListener;
    private IFWUpgradeListener onUpgradeListener;
    
    private Timer delatyTimer;
    private TimerTask delayTimerTask;
    
    private CommonAsync mCommonAsync;

    /**
     * Shared pool passed to every executeOnExecutor call here, so the device query, server lookup,
     * download and power check run on its threads.
     */
    ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    
    public FWUpgradeImpl(Context context,String ip) {
    	this.ip = ip;
        mContext = context;
    }


	@Override
	public void getUpgradeInfo(IFWGetUpgradeInfoListener onGetUpgradeInfoListener) {
		this.onGetUpgradeInfoListener = onGetUpgradeInfoListener;
		getOTAInfo();
	}
	

	@Override
	public void upgradeTask(IFWUpgradeListener onUpgradeListener) {
		this.onUpgradeListener = onUpgradeListener;
    	
		// Needs an earlier getUpgradeInfo that produced a server URL; otherwise it returns without
		// calling the listener.
		if (mOTAupgrade != null && mOTAupgrade.fwurl != null){
			FWDownload(mOTAupgrade.fwurl);
		}
	}
	
	public IFWUpgradeListener getOnUpgradeListener() {
		return onUpgradeListener;
	}

	public void setOnUpgradeListener(IFWUpgradeListener onUpgradeListener) {
		this.onUpgradeListener = onUpgradeListener;
	}
	

	@Override
	public void stopTask() {
		// The stop calls run on their own thread so the caller is not held up while network tasks
		// shut down. Each reference is nulled so that a later run starts from fresh tasks.
		new Thread(){
			public void run(){
	    		if (mGetWebSettingTask != null) {
	    			mGetWebSettingTask.stop();
	    			mGetWebSettingTask = null;
	            }

	            if (mGetOTAupgradeTask != null) {
	            	mGetOTAupgradeTask.destory();
	            	mGetOTAupgradeTask = null;
	            }

	            
	            if (mCommonAsync != null) {
	            	mCommonAsync.destory();
	            	mCommonAsync = null;
	            }

	            if (mFWDownloadTask != null) {
	            	mFWDownloadTask.stopTask();
	            	mFWDownloadTask = null;
	            }

	            if (mFWUploadTask != null) {
	            	mFWUploadTask.stopTask();
	            	mFWUploadTask = null;
	            }
	            
	            cancelDelayTimer();
			}
		}.start();

	}
	
	/** 
	 * 检测更新
	 */
	private void getOTAInfo() {

        GetWebSettingTask.OnGetCompleteListener getOTAUpgrade = new GetWebSettingTask.OnGetCompleteListener() {

            @Override
            public void getComplete(GetWebSettingTask mGetWebSettingTadk, boolean ret, WebParameterManage mWebParameterManage) {

                // A failed device query gives FAIL, and a reply without a GetOTAInfo node gives
                // UNSUPPORT.
                if (ret) {
                    if (mWebParameterManage.getOTAInfo() == null) {
                        onGetUpgradeInfoListener.getInfo(UpgradeInfo.UNSUPPORT, null);
                        return;
                    }
                    final GetOTAInfo m = mWebParameterManage.getOTAInfo();

                    
                    // The device locale's language code, e.g. "en", is attached to the info sent
                    // to the server.
                    String loc = mContext.getResources()
        					.getConfiguration().locale
        					.getLanguage();
                    m.setLanguage(loc);
                    
                    // The device's "time" becomes the post-upload wait that initDelayTimer uses.
                    if (m.time != null){
                    	setDelayTime(m.time);
                    }

                    // Destroys any earlier server lookup before starting a new one.
                    if (mGetOTAupgradeTask != null) {
                    	mGetOTAupgradeTask.destory();
                    	mGetOTAupgradeTask = null;
                    }
                    
                    GetOTAupgradeTask.onGetOTAupgradeCompleteListener l = new GetOTAupgradeTask.onGetOTAupgradeCompleteListener() {
                		public void getOTAupgrade(Object ret) {
                			
                			// Base result carrying the device's current version and flag, so FAIL
                			// and LATESTVERSION reports still include them; a non-numeric
                			// versionflag becomes 0.
                			mOTAupgrade = new OTAupgrade();
                			mOTAupgrade.curVersion = m.versionCode;
                			try{
                				mOTAupgrade.versionFlag = Integer.parseInt(m.versionflag);
                			}catch(NumberFormatException e){
                				mOTAupgrade.versionFlag = 0;
                			}
                			
                			if (ret != null && (ret instanceof OTAupgrade)) {
	                			OTAupgrade o = (OTAupgrade)ret;
	                			// Server status "success_fwUpgrade" gives SUPPORT, "error_project"
	                			// gives UNSUPPORT, "error_version" gives LATESTVERSION with
	                			// newVersion set to the current version, and anything else gives
	                			// FAIL.
	                			if (o.status.equals("success_fwUpgrade")){ //可升级
	                				
	                				// The server's object replaces the base one so that
	                				// upgradeTask later finds its fwurl; the device's version and
	                				// flag are written onto it.
	                				mOTAupgrade = o;
	                				mOTAupgrade.curVersion = m.versionCode;
	                    			try{
	                    				mOTAupgrade.versionFlag = Integer.parseInt(m.versionflag);
	                    			}catch(NumberFormatException e){
	                    				mOTAupgrade.versionFlag = 0;
	                    			}
	                    			
	                				onGetUpgradeInfoListener.getInfo(UpgradeInfo.SUPPORT, mOTAupgrade);
	                			}else if (o.status.equals("error_project")){
	                				
	                				onGetUpgradeInfoListener.getInfo(UpgradeInfo.UNSUPPORT, null);
	                			}else if (o.status.equals("error_version")){
	                				mOTAupgrade.newVersion = mOTAupgrade.curVersion;
	                				onGetUpgradeInfoListener.getInfo(UpgradeInfo.LATESTVERSION, mOTAupgrade);
	                			}else{
	                				onGetUpgradeInfoListener.getInfo(UpgradeInfo.FAIL, mOTAupgrade); //获取版本失败提示升级失败
	                			}
                			}else{
                				onGetUpgradeInfoListener.getInfo(UpgradeInfo.FAIL, mOTAupgrade); //获取版本失败提示升级失败
                			}
                		}
            		};
                    // The server address comes from the system property "hidisk.ota", with a
                    // built-in default, and the device info m is the task's argument.
                    mGetOTAupgradeTask = new GetOTAupgradeTask(System.getProperty("hidisk.ota", "https://ota.example/GetXml?"), l);
                    mGetOTAupgradeTask.executeOnExecutor(FULL_TASK_EXECUTOR,m);
                } else {
                	onGetUpgradeInfoListener.getInfo(UpgradeInfo.FAIL, null);
                }

            }
        };

        mGetWebSettingTask = new GetWebSettingTask(getOTAUpgrade, ip);
        // First step of the check: ask the device for its GetOTAInfo node.
        mGetWebSettingTask.executeOnExecutor(FULL_TASK_EXECUTOR,new String[]{"GetOTAInfo"});
    }


	/** 
	  * @Title: FWDownload 
	  * @Description:      固件下载
	  * @param @param fwUrl    
	  * @return void    返回类型 
	 */
	private void FWDownload(String fwUrl) {
		FWDownloadTask.OnFWDownloadTaskListener mOnFWDownloadTaskListener = new FWDownloadTask.OnFWDownloadTaskListener() {
			
			@Override
			public void onProgresschanaged(UpgradeState mUpgradeState, int progresses,
					ErrorCode e) {
				// A finished download is reported as INPROGRESS rather than SUCCESS because the
				// power check, upload and wait still follow.
				if(mUpgradeState==UpgradeState.SUCCESS){//下载成功后检查电量，再将更新包上传到设备
					onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, progresses, e);
					
					final WebParameterManage manager = new WebParameterManage(ip);
					CommonAsync.Runnable mRunnable = new CommonAsync.Runnable() {  //调用web接口
						@Override
						public void stop() {
							manager.stop();
						}
						
						public Object run() {
							return manager.getParameterFromWeb(WebParameterManage.WEB_PARA_API_POWER);
						}
					};
					
					CommonAsync.CommonAsyncListener mCommonAsyncListener = new CommonAsync.CommonAsyncListener() {
						@Override
						public void onResult(Object ret) {
							// The upload starts if the Power query fails, if there is no Power
							// node or percent is empty, or if status is "1" or percent is 40 or
							// more. For example, percent "35" with status "0" fails with
							// LOW_POWER. A non-numeric percent counts as 0.
							if((Boolean)ret){ //获取电量节点成功
								Power mPower = manager.getPower();
								if(mPower == null || mPower.percent.equals("")){ //没电量节点,直接升级
									 FWUpload();
									 return;
								}else{ //有电量节点
									int pertcent = 0;
									try{
										pertcent = Integer.parseInt(mPower.percent);
									}catch(Exception e){
										
									}
									//没在充电且电量<40%:低电量，提示充电，升级失败
									if("1".equals(mPower.status) || pertcent >= 40){
										FWUpload();
									}else{
										onUpgradeListener.onProgresschanaged(UpgradeState.FAIL, -1, ErrorCode.LOW_POWER);
									}
								}
							}else{ //调用Power节点失败直接升级
								 FWUpload();
							}
								
						}
						
						@Override
						public void onError() {}
						
						@Override
						public void onDestory() {}
					};
					
					// Destroys an earlier power check before starting this one.
					if (mCommonAsync != null) {
                    	mCommonAsync.destory();
                    }
					mCommonAsync = new CommonAsync(mRunnable, mCommonAsyncListener); 
					mCommonAsync.executeOnExecutor(FULL_TASK_EXECUTOR, new String[]{});
				}else{
					onUpgradeListener.onProgresschanaged(mUpgradeState, progresses, e);
				}
			}

		};
		
		mFWDownloadTask = new FWDownloadTask(mOnFWDownloadTaskListener);
		mFWDownloadTask.executeOnExecutor(FULL_TASK_EXECUTOR,fwUrl);
	}

	//固件上传
	private void FWUpload() {
		
        
		FWUploadTask.OnFWUpgradeTaskListener mOnFWUpgradeTaskListener = new FWUploadTask.OnFWUpgradeTaskListener() {
			
			@Override
			public void onProgresschanaged(UpgradeState mUpgradeState, int progresses,
					ErrorCode e) {
                
				// A finished upload is still INPROGRESS; the final SUCCESS comes from the delay
				// timer.
				if(mUpgradeState==UpgradeState.SUCCESS){//固件上传成功初始化计时器
					onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, progresses, e);
					initDelayTimer();
				}else{
					onUpgradeListener.onProgresschanaged(mUpgradeState, progresses, e);
				}
			}
		};
		
		// The local file name is the MD5 of fwurl plus fwurl's extension, e.g. a URL ending in
		// ".bin" gives "<md5>.bin" under OTAUPGRADE_FILEPATH. If MD5 is unavailable, nothing is
		// uploaded and no callback follows.
		String MD5FileName = null;
		try{
			MD5FileName = MD5.getMD5(mOTAupgrade.fwurl);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		if(MD5FileName != null){
			mFWUploadTask = new FWUploadTask(ip + "/cgi-bin/SysUpgrade", GlobalFiled.OTAUPGRADE_FILEPATH+File.separator+MD5FileName+mOTAupgrade.fwurl.substring(mOTAupgrade.fwurl.lastIndexOf(".")),mOnFWUpgradeTaskListener);
			mFWUploadTask.execute();
		}
	}
	
	
	private void initDelayTimer(){
		// Cancels any running timer first so only one progress sequence reports at a time.
		cancelDelayTimer();
		
		delayTimerTask = new TimerTask(){
			int times = 0;
			long tmp = 0;
			long oldTmp = 66;
			@Override
			public void run() {
				// Ticks 0 to 99 map to 66 + times/3, so 66 to 99, and a value is sent only when it
				// changes: tick 3 sends 67 first. Tick 100 sends SUCCESS with 100 and stops the
				// timer.
				if (times >= 100) {
					cancelDelayTimer();
					onUpgradeListener.onProgresschanaged(UpgradeState.SUCCESS, 100, null);
				}else{
					tmp = (times/3 + 66);
					if(tmp != oldTmp){
						oldTmp = tmp;
						onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, (int)oldTmp, null);	
					}	
				}
				
				times++;
			}
		};
		
		delatyTimer = new Timer();
		long period;
		try{
			// The wait is split into 100 ticks: the default 90 s gives a 900 ms period, and a
			// delayTime of "120" gives 1200 ms.
			period = delayTime.equals("0")?DEFAULT_DELAY_TIME:Long.parseLong(delayTime);
		}catch(NumberFormatException e){
			period = DEFAULT_DELAY_TIME;
		}
		period = period*1000/100;
		delatyTimer.schedule(delayTimerTask, 0, period);
	}
	
	/**
	 * Synchronized because both the timer thread and the stopTask thread call it.
	 */
	private synchronized void cancelDelayTimer(){
		if (delayTimerTask != null) {
			delayTimerTask.cancel();
			delayTimerTask = null;
		}
		
		if (delatyTimer != null) {
			delatyTimer.cancel();
			delatyTimer = null;
		}
	}
}
