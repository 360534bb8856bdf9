package com.norrolin.api;

import com.valdavio.raop.DeviceInfo;

import java.util.List;

public interface IDMAutoDiscovery {
	
	
	public void startScan();

	public void stopScan();
	
	public void destroy();

	public void setNorroLinListener(NorroLinListener listener);
	
	/**
	 * NorroLinImpl calls this with the whole device list, not only the changed entries.
	 */
	interface NorroLinListener {
		public void onDevicesChanaged(List<DeviceInfo> list);
	}

}
