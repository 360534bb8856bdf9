package com.dm.dmsdk.model;

/**
 * Sync request; cleancache is the cache size (MB) to clean, "0" for all.
 */
public class FW_SyncSystem {
	public String cleancache = "";
}
