/*
 * Entry screen whose click handlers open the Wi-Fi connect, U-disk Wi-Fi settings and remote
 * download binding screens, or run a device request. Each request builds a WebParameterManage for
 * BaseValue.Host, calls it on a new background thread, and posts its result toast back through
 * handler.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.baselib.BaseValue;

import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Created with the activity on the main thread, so the toasts posted from worker threads run
	 * there.
	 */
	Handler handler = new Handler();
	/**
	 * Not used by WiFiUDiskAPITest, which builds its own local buffer per run for the posted
	 * toast.
	 */
	StringBuffer sb = new StringBuffer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm_lib_wifi_activity_main);
       
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Opens WiFiConnectActivity with the boolean extra ScanFlag set to false.
     */
    public void StartWiFiConnect(View v){
    	Intent it = new Intent();
    	it.putExtra("ScanFlag", false);
    	it.setClass(MainActivity.this, WiFiConnectActivity.class);
    	startActivity(it);
    }
    public void StartUDiskWiFiConnect(View v){
    	Intent it = new Intent();
    	it.setClass(MainActivity.this, UDiskWiFiSettingsActivity.class);
    	startActivity(it);
    	
    }
    public void StartRemoteDownload(View v){
    	Intent it = new Intent();
    	it.setClass(MainActivity.this, XunleiBindingActivity.class);
    	startActivity(it);
    }
    //获取磁盘信息
    public void WiFiUDiskAPITest(View v){
    	// The device request runs on this thread; only the Toast calls are posted to the main
    	// thread.
    	Thread mThread = new Thread(){
    		@Override
    		public void run() {
    			WebParameterManage mWebParameterManage =new WebParameterManage(BaseValue.Host);
    			boolean ret = mWebParameterManage.getParameterFromWeb("Storage");
    			// Final so the posted Runnable can read it; each volume adds one CRLF-ended line
    			// with its label, total, free, used and file system type.
    			final StringBuffer sb = new StringBuffer();
    			if(ret){
    				List<StorageSection> l = mWebParameterManage.getStorageInfo().mStorageSectionList;
    				// A null list after a successful fetch shows no toast at all; an empty list
    				// shows an empty toast.
    				if(l!=null){
    					for(StorageSection mStorageSection:l){
    						sb.append(
    								"卷标名:"+mStorageSection.volume+
    								" 总容量:"+mStorageSection.total+
    								" 剩余容量:"+mStorageSection.free+
    								" 使用容量:"+mStorageSection.used+
    								" 文件系统类型:"+mStorageSection.fstype+"\r\n"
    								);
    						
    					}
    					handler.post(new Runnable() {
							@Override
							public void run() {
    					Toast.makeText(MainActivity.this, sb.toString(), Toast.LENGTH_LONG).show();
							}
						});
    				}
    				
    			}else{
    				// A failed fetch shows a fixed failure message instead.
    				handler.post(new Runnable() {
						@Override
						public void run() {
				    	Toast.makeText(MainActivity.this, "获取失败", Toast.LENGTH_LONG).show();
						}
					});
    				
    			}
    			super.run();
    		}
    	};
    	mThread.start();
    }
    //校正系统时间
    public void SystemSync(View v){
    	// Sends a SyncSystem setting to the device on a background thread and shows the outcome in
    	// a toast.
    	new Thread(){
    		@Override
    		public void run() {
    	WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
		// Final so the posted Runnable can read it; the toast reports whether the device accepted
		// the time sync.
		final boolean ret = mWebParameterManage.setParameterToWeb( new SyncSystem());
		handler.post(new Runnable() {
			@Override
			public void run() {
		if(ret){
	    	Toast.makeText(MainActivity.this, "时间同步成功", Toast.LENGTH_SHORT).show();
			
		}else{
	    	Toast.makeText(MainActivity.this, "时间同步失败", Toast.LENGTH_SHORT).show();
			
		}
			}
		});
    		}
    	}.start();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }
}
