package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * cleancache is a size in megabytes, held as a string. "0" clears all cache, and the no-arg form
 * leaves it empty.
 */
public class SyncSystem {
	
	/**
	 * cleancache file size (M)  0 = clean all cache
	 */
	public String cleancache;
	
	public SyncSystem(){
		cleancache = "";
	}
	
	public SyncSystem(String cleanCache){
		this.cleancache = cleanCache;
	}

}
