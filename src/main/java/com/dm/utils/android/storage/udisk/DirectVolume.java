/*
 * Describes one storage volume: a label, a mount point, the partition field from vold.fstab
 * ("auto", "manual" or a configured value) and a deduplicated list of sysfs paths. isMounted first
 * asks the platform mount service, through reflection, for the state of the mount point. For
 * "manual" volumes not reported as mounted, it falls back to a shell glob that checks whether
 * anything exists under the mount point. exec and findFile run that check, and the Parcelable
 * methods write and read the five fields in a fixed order.
 */
package com.dm.utils.android.storage.udisk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

// 存储卷信息：名称、挂载点、分区及 sysfs 路径
public class DirectVolume implements Parcelable {
	public String mLable; // 名称
	private String mMountPoint; // 挂载点
	private String mPart;
	// 卷对应的 sysfs 路径
	public ArrayList<String> mPaths = new ArrayList<String>();
	private boolean mRemovable; // 是否可移除

	public DirectVolume(String lable, String mountpoint, String part) {
		mLable = lable;
		mMountPoint = mountpoint;
		mPart = part;
	}

	public DirectVolume(String lable, String mountpoint, String part,
			ArrayList<String> loc, boolean removable) {
		mLable = lable;
		mMountPoint = mountpoint;
		mPart = part;
		// The caller's list is stored as is, so later add calls change that same list.
		mPaths = loc;
		mRemovable = removable;
	}

	/**
	 * A linear scan keeps each path once and ignores duplicates.
	 */
	public void add(String path) {
		int size = mPaths.size();
		for (int i = 0; i < size; i++) {
			if (mPaths.get(i).equals(path)) {
				return;
			}
		}

		mPaths.add(path);
	}

	public void setMountPoint(String mountPoint) {
		this.mMountPoint = mountPoint;
	}

	public void setRemovable(boolean removable) {
		mRemovable = removable;
	}

	public String getLabel() {
		return mLable;
	}

	public String getPath() {
		return mMountPoint;
	}

	public String getPart() {
		return mPart;
	}

	public boolean isMounted() {
		// Starts empty, so any reflection failure counts as not mounted unless the manual fallback
		// below finds files.
		String state = "";
		try {
			Class<?> ServiceManager = Class
					.forName("android.os.ServiceManager");
			// Get the getService method.
			Method getService = ServiceManager.getMethod("getService",
					String.class);
			// Invoke the method.
			Object oRemoteService = getService.invoke(null, "mount");
			// Get the Stub class.
			Class<?> stubClass = Class.forName("android.os.storage.IMountService$Stub");
			// Get the asInterface method.
			Method asInterface = stubClass.getMethod("asInterface",
					IBinder.class);
			// Invoke the method
			Object oIMountService = asInterface
					.invoke(null, oRemoteService);
			// Get the getVolumeState method and invoke it.
			Class<?> IMountService = Class.forName("android.os.storage.IMountService");
			Method mthGetVolumeState = IMountService.getMethod(
					"getVolumeState", String.class);
			state = (String) mthGetVolumeState.invoke(oIMountService,
					this.mMountPoint);
		} catch (Exception e) {
		}

		if (!state.equals("mounted") && mPart.equals("manual")) {
			/* Check whether the volume is ready to use. */
			String path = "for i in " + mMountPoint + "*;do echo $i;done";
			if (findFile(path)) {
				state = "mounted";
			}
		}

		return state.equals("mounted");
	}

	public boolean isRemovable() {
		return mRemovable;
	}

	private String exec(String cmd) {
		String str = "";
		Process p = null;

		try {
			p = Runtime.getRuntime().exec("sh");
			DataInputStream dis = new DataInputStream(p.getInputStream());
			DataOutputStream dos = new DataOutputStream(p.getOutputStream());
			// The command and exit go to the shell's stdin, and the stream is closed before
			// reading so the shell sees end of input and its stdout ends.
			dos.writeBytes(cmd + "\n");
			dos.writeBytes("exit\n");
			dos.flush();
			dos.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			String line;
			while ((line = br.readLine()) != null) {
				str = str + line + "\n";
			}
			p.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.getInputStream().close();
				} catch (IOException e) {
				}
				p.destroy();
			}
		}

		return str;
	}

	private boolean findFile(String path) {
		String str = exec(path);
		String[] lines = str.split("\\n");
		// Only the first output line is checked: a literal '*' means the glob matched nothing.
		return lines[0].lastIndexOf('*') == -1;
	}

	@Override
	public String toString() {
		return "DirectVolume[mLable=" + mLable + ",mMountPoint=" +
				mMountPoint + ",mPart=" + mPart +
				",mPaths=" + mPaths + ",mRemovable=" + mRemovable + "]";
	}

	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLable);
		dest.writeString(mMountPoint);
		dest.writeString(mPart);
		dest.writeList(mPaths);
		dest.writeInt(mRemovable ? 1 : 0);
	}

	public static final Parcelable.Creator<DirectVolume> CREATOR = new Parcelable.Creator() {
		@SuppressWarnings("unchecked")
		public DirectVolume createFromParcel(Parcel in) {
			String lable = in.readString();
			String mp = in.readString();
			String part = in.readString();
			ArrayList<String> loc = new ArrayList<String>();
			// Must mirror writeToParcel: three strings, the path list, then 1 or 0 for removable.
			in.readList(loc, ClassLoader.getSystemClassLoader());
			boolean remove = in.readInt() == 1;
			return new DirectVolume(lable, mp, part, loc, remove);
		}

		public DirectVolume[] newArray(int size) {
			return new DirectVolume[size];
		}
	};
}
