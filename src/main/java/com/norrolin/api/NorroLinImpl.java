/*
 * Bridges the device scan service to a listener. The constructor registers a receiver for the
 * device-change broadcast and prepares the intent that starts and stops DeviceScanService. Each
 * broadcast hands the listener the full device list read from the shared GlobalFiled.mDeviceScan,
 * so the scan must be started for updates to arrive. destroy must be called to unregister the
 * receiver.
 */
package com.norrolin.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norlerix.GlobalFiled;
import com.valdavio.raop.DeviceScanService;

public class NorroLinImpl implements IDMAutoDiscovery {

	private DMAutoDiscoverBroadcastReceiver receiver;
	private Context context;
	private Intent mIntent;
	private NorroLinListener NorroLinListener;
	
    public NorroLinImpl(Context context)
    {
    	this.context = context;
    	receiver = new DMAutoDiscoverBroadcastReceiver();
    	IntentFilter filter = new IntentFilter(
				"action.devicescansetvice.changedevice");
    	context.registerReceiver(receiver, filter);
    	mIntent = new Intent(context,
				DeviceScanService.class);
    }
    

	
	public NorroLinListener getNorroLinListener() {
		return NorroLinListener;
	}

	@Override
	public void setNorroLinListener(
			NorroLinListener norroLinListener) {
		NorroLinListener = norroLinListener;
	}

	@Override
	public void startScan() {
		context.startService(mIntent);
	}

	@Override
	public void stopScan() {
		context.stopService(mIntent);
	}

	@Override
	public void destroy() {
		
		NorroLinListener = null;
		// Android throws when a receiver is already unregistered, so a second destroy call is
		// swallowed here instead of failing.
		try
		{
			context.unregisterReceiver(receiver);
		}
		catch(Exception e)
		{
			
		}
		context.stopService(mIntent);
	}

	private class DMAutoDiscoverBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(
					"action.devicescansetvice.changedevice")) {
				// Nothing is sent while the shared scan object has not been created yet.
				if(GlobalFiled.mDeviceScan != null && GlobalFiled.mDeviceScan.getDeviceSelect().getDeviceList().size() >= 0)
				{
					if(getNorroLinListener() != null)
					getNorroLinListener().onDevicesChanaged(
							GlobalFiled.mDeviceScan.getDeviceSelect().getDeviceList());
				}
			}
		}
	}
}
