package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.util.ArrayList;
import java.util.List;

/**
 * The Storage element: its volumes (Section) and the repair state.
 */
public class StorageInfo {
	public List<StorageSection> mStorageSectionList = new ArrayList<StorageSection>();
	public Repair repair = null;

	public List<StorageSection> getmStorageSectionList() {
		return mStorageSectionList;
	}

	public Repair getRepair() {
		return repair;
	}
}
