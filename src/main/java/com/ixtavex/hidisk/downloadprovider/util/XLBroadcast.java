/*
 * Fans out system broadcasts to a static set of XLBroadcastListener objects: connectivity changes,
 * battery changes and external-media events. The first registerBroadcastListener call registers
 * one shared BasicXLReceiver with the application context under two filters. Adds and removals are
 * sent as messages and applied later in mHandlerListener, not inside the register or unregister
 * call. The receiver keeps a copy of the latest battery intent and replays it to each listener as
 * it is added. When a removal leaves the set empty with no adds still queued, the receiver is
 * unregistered, and the next registration registers it again.
 */
package com.ixtavex.hidisk.downloadprovider.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Message;

import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;

import java.util.HashSet;
import java.util.Set;

/** 
 * 提供网络变化、电池状态、SDCARD等广播信息。
 */

public class XLBroadcast {
	@SuppressWarnings("unused")
	private static final String TAG = XLBroadcast.class.getSimpleName();
	
	private static final int MSG_ADDLISTENER = 5001; 
	private static final int MSG_REMOVELISTENER = 5002;
	
	/**
	 * Every callback has an empty body, so a subclass overrides only the events it needs.
	 * onSDcardRemoved serves both plain and bad removal, and onSDcardReady is called when the
	 * media scanner finishes.
	 */
	public static abstract class XLBroadcastListener {
		// OUT_IN_NETWORK_STATE_CHANGE
		public void onNetworkStateChange(Intent intent) {}
		
		// FOR_BATTERY
		public void onBetrryStateChanged(Intent intent) {}
		
		// FOR_SDCARD
		public void onSDcardMounted(Intent intent) {} //接入SDcard
		public void onSDcardUnmounted(Intent intent) {} //SDcard未挂载
		public void onSDcardRemoved(Intent intent) {} //移除SDcard、坏的SDcard移除
		public void onSDcardReady(Intent intent) {} //SDcard准备完毕，可以读写
		public void onSDcardShared(Intent intent) {} //作为USB设备，连接PC
		
	}
	
	/**
	 * Being a set, adding the same listener twice keeps one entry. Equality comes from the
	 * listener's own equals and hashCode.
	 */
	private static final Set<XLBroadcastListener> mListenerList = new HashSet<XLBroadcastListener>();
	private static final BasicXLReceiver mRecerver = new BasicXLReceiver();
	/**
	 * Stays null until the first battery broadcast arrives.
	 */
	private static Intent mLastBatteryIntent = null;
	/**
	 * Keeps the receiver from being registered twice. It is cleared when the receiver is
	 * unregistered.
	 */
	private static boolean mReceiverRegistered = false;
	/**
	 * Counts add messages that were sent but not yet handled, so a removal cannot unregister the
	 * receiver while an add is still queued. For example, register A and then unregister B before
	 * A's message runs: the count is 1, so the receiver stays.
	 */
	private static int mPendingAdds = 0;
		
	public static boolean registerBroadcastListener(XLBroadcastListener lis) {
		if(!mReceiverRegistered) {
			mReceiverRegistered = true;
			// Battery and connectivity intents carry no data, so they need a filter without a data
			// scheme. The media intents carry a file URI and need the "file" scheme, because a
			// filter with no data spec matches only intents without data.
			IntentFilter recFilter_A = new IntentFilter();
			// Battery-changed is a sticky broadcast, so registering for it delivers the current
			// state at once, which fills mLastBatteryIntent.
			recFilter_A.addAction(Intent.ACTION_BATTERY_CHANGED); //FOR_BATTERY
			recFilter_A.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //OUT_IN_NETWORK_STATE_CHANGE
			BrothersApplication.getInstance().getApplicationContext().registerReceiver(mRecerver, recFilter_A);

			IntentFilter recFilter_B = new IntentFilter(); //FOR_SDCARD
			recFilter_B.addAction(Intent.ACTION_MEDIA_MOUNTED);
			recFilter_B.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			recFilter_B.addAction(Intent.ACTION_MEDIA_REMOVED);
			recFilter_B.addAction(Intent.ACTION_MEDIA_SHARED);
			recFilter_B.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			// Scanner-started passes this filter, but onReceive has no branch for it, so no
			// listener is called.
			recFilter_B.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			recFilter_B.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			recFilter_B.addDataScheme("file");
			BrothersApplication.getInstance().getApplicationContext().registerReceiver(mRecerver, recFilter_B);
		}
		
		// The counter goes up before the message is sent; handleMessage decrements it for every
		// add message, which keeps the pair balanced. Both public methods always return true.
		HandlerUtil.StaticHandler handler = new HandlerUtil.StaticHandler(mHandlerListener);
        Message msg = handler.obtainMessage(MSG_ADDLISTENER);
        msg.obj = lis;
        mPendingAdds++;
        msg.sendToTarget();
		
		return true;
	}
	
	public static boolean unregisterBroadcastListener(XLBroadcastListener lis) {

        HandlerUtil.StaticHandler handler = new HandlerUtil.StaticHandler(mHandlerListener);
        Message msg = handler.obtainMessage(MSG_REMOVELISTENER);
        msg.obj = lis;
        msg.sendToTarget();
		
		return true;
	}
	
	private static final HandlerUtil.MessageListener mHandlerListener = new HandlerUtil.MessageListener() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDLISTENER:
				// Decremented even when msg.obj is not a listener, so the count still matches the
				// messages sent.
				mPendingAdds--;
				if(msg.obj != null && msg.obj instanceof XLBroadcastListener) {
					XLBroadcastListener lis = (XLBroadcastListener)msg.obj;
					mListenerList.add(lis);
					if(mLastBatteryIntent != null) {
						lis.onBetrryStateChanged(mLastBatteryIntent);
					}
				}
				break;
				
			case MSG_REMOVELISTENER:
				if(msg.obj != null && msg.obj instanceof XLBroadcastListener) {
					XLBroadcastListener lis = (XLBroadcastListener)msg.obj;
					mListenerList.remove(lis);
				}
				// One unregisterReceiver call drops both filters. The flag is cleared before the
				// call, so a later registration registers again even if this call throws.
				if(mListenerList.isEmpty() && mPendingAdds == 0 && mReceiverRegistered) {
					mReceiverRegistered = false;
					try{
						BrothersApplication.getInstance().getApplicationContext().unregisterReceiver(mRecerver);
					}catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	
	private static class BasicXLReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				for(XLBroadcastListener lis : mListenerList) {
					lis.onNetworkStateChange(intent);
				}
			}else if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// A copy is kept so it can be replayed to listeners added later.
				mLastBatteryIntent = new Intent(intent);
				for(XLBroadcastListener lis : mListenerList) {
					lis.onBetrryStateChanged(intent);
				}
			}else if(Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				for(XLBroadcastListener lis : mListenerList) {
					lis.onSDcardMounted(intent);
				}
			}else if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				for(XLBroadcastListener lis : mListenerList) {
					lis.onSDcardUnmounted(intent);
				}
			}else if(Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				for(XLBroadcastListener lis : mListenerList) {
					lis.onSDcardRemoved(intent);
				}
			}else if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				for(XLBroadcastListener lis : mListenerList) {
					lis.onSDcardReady(intent);
				}
			}else if(Intent.ACTION_MEDIA_SHARED.equals(action)) {
				for(XLBroadcastListener lis : mListenerList) {
					lis.onSDcardShared(intent);
				}
			}
		}
	}


}
