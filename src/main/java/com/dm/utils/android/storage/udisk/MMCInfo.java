/*
 * Device info for an MMC card that also reads and carries the card's CID. The first constructor
 * climbs from the block device's sysfs path to the card directory and parses its cid file. The
 * second, used by CREATOR, takes a CID read from a Parcel after the base fields.
 */
package com.dm.utils.android.storage.udisk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MMCInfo extends DevInfo implements Parcelable {
	private CID mCID; // MMC 的CID 信息
	public MMCInfo(DirectVolume vol, String path) {
		super(vol, path);
		File f = new File(path + "/partition");
		// Example: ".../card/block/mmcblk0" climbs two slashes to ".../card"; the partition
		// ".../card/block/mmcblk0/mmcblk0p1" has a partition file and needs three.
		int levelsToBase = 2; // 设备目录在 path 之上还有2个目录层级
		if (f.exists()) { // 分区节点
			levelsToBase = 3;
		}

		int st = path.length();
		for (int i = 0; i < levelsToBase; i++) {
			// 获取设备目录的path
			st = path.lastIndexOf('/', st - 1);
		}

		// 获取CID信息
		path = path.substring(0, st);
		mCID = new CID(getLine(path, "cid"));
	}

	public MMCInfo(DevInfo di, CID cid) {
		super(di);

		mCID = cid;
	}

	// 读取文件的第一行
	String getLine(String dir, String name) {
		String result = null;

		try {
			FileReader fstab = new FileReader(dir + "/" + name);
			BufferedReader br = new BufferedReader(fstab);
			result = br.readLine();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A missing or empty file gives "", which the CID constructor rejects, leaving its fields
		// at 0 or null.
		if (result == null) {
			result = "";
		}

		return result;
	}

	public DevType getType() {
		return DevType.DT_MMC;
	}

	public CID getCID() {
		return mCID;
	}

	@Override
	public String toString() {
		return "MMCInfo[mVolume=" + mVolume + ",mPath=" + mPath + ",mCID=" +
				mCID + "]";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first because CREATOR reads them back through DevInfo.CREATOR before the
		// CID.
		super.writeToParcel(dest, flags);
		mCID.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<MMCInfo> CREATOR = new Parcelable.Creator() {
		public MMCInfo createFromParcel(Parcel in) {
			DevInfo di = DevInfo.CREATOR.createFromParcel(in);
			CID cid = CID.CREATOR.createFromParcel(in);
			return new MMCInfo(di, cid);
		}

		public MMCInfo[] newArray(int size) {
			return new MMCInfo[size];
		}
	};
}
