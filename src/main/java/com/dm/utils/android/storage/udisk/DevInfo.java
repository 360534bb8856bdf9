/*
 * Pairs a storage volume with the device path found for it and passes both through a Parcel.
 * getType reports unknown here, and subclasses such as MMCInfo override it. writeToParcel writes
 * the volume before the path, and CREATOR reads them back in that order.
 */
package com.dm.utils.android.storage.udisk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于保存设备的相关信息
 */
public class DevInfo implements Parcelable {
	public enum DevType { // 设备类型
		DT_MMC, DT_USB, DT_UNKNOWN
	}

	public DirectVolume mVolume; // DirectVolume 对象
	public String mPath; // 设备路径

	public DevInfo(DirectVolume vol, String path) {
		mVolume = vol;
		mPath = path;
	}

	public DevInfo(DevInfo di) {
		mVolume = di.getVolume();
		mPath = di.getPath();
	}

	public DevType getType() {
		return DevType.DT_UNKNOWN;
	}

	public DirectVolume getVolume() {
		return mVolume;
	}

	String getPath() {
		return mPath;
	}

	@Override
	public String toString() {
		return "DevInfo[mVolume=" + mVolume + ",mPath=" + mPath + "]";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		mVolume.writeToParcel(dest, flags);
		dest.writeString(mPath);
	}

	public static final Parcelable.Creator<DevInfo> CREATOR = new Parcelable.Creator() {
		public DevInfo createFromParcel(Parcel in) {
			// CREATOR builds a plain DevInfo, so a subclass reads its own extra data after calling
			// it.
			DirectVolume dv = DirectVolume.CREATOR.createFromParcel(in);
			String path = in.readString();
			return new DevInfo(dv, path);
		}

		public DevInfo[] newArray(int size) {
			return new DevInfo[size];
		}
	};
}
