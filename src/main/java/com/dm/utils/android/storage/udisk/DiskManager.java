/*
 * Finds storage volumes and the device each one is backed by, mainly USB disks and MMC cards. The
 * constructor looks up getVolumeList, getPath and isRemovable by reflection and builds the volume
 * list once. That list holds entries parsed from /system/etc/vold.fstab plus a fixed "manual" Disk
 * volume, merged with the paths the StorageManager reports. Each getVolumeInfo call reuses the
 * list: for mounted volumes it matches lines of the mount command's output to find the device
 * file, and for unmounted ones it globs the volume's sysfs paths for block devices. createDevInfo
 * picks the DevInfo subclass from the device path or the label.
 */
package com.dm.utils.android.storage.udisk;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

/*
 * 描述：用于管理应用程序以及用户所感兴趣的设备，在本程序中，DiskManager 主要用来管理u盘，MMC**/


// 搜索 USB 大容量设备

public class DiskManager {
	// 用户设备管理类
	private Context context; // 上下文
	StorageManager sm;

	/**
	 * These stay null if reflection fails; ProcessVolume then catches the resulting exception and
	 * keeps only the fstab volumes.
	 */
	private Method getVolumeList;
	private Method getPath;
	private Method isRemovable;
	
	DirectVolume[] directVolumes;//记录磁盘及手机内存的所有分区，不只是u盘

	public DiskManager(Context context) {
		this.context = context;

		sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			Class<?> smClass = sm.getClass();
			getVolumeList = smClass.getMethod("getVolumeList");

			Class<?> svClass = Class.forName("android.os.storage.StorageVolume");
			getPath = svClass.getMethod("getPath");
			isRemovable = svClass.getMethod("isRemovable");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		directVolumes = ProcessVolume();
	}

	// 处理挂载设备信息
	// 该函数主要完成vold.fstab文件的解析,每一个精确到设备文件的磁盘分区都需要存入
	//directVolumes中
	private DirectVolume[] ProcessVolume() {
		ArrayList<DirectVolume> temp = new ArrayList<DirectVolume>();
		
		/* Process /system/etc/vold.fstab. */
		try {
			FileReader fstab = new FileReader("/system/etc/vold.fstab");
			BufferedReader br = new BufferedReader(fstab);
			int i;

			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				// 配置文件为空行或者注释行
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}

				// vold.fstab 每行以空格或制表符分隔：类型 名称 挂载点 [分区] sysfs路径...
				String[] mts = line.trim().split("[ \\t]+");
				if (mts.length < 4) {
					continue;
				}
				
				String lable = mts[1];
				String mount_point = mts[2];
				String part = "auto";
				int start = 0;

				if (mts[0].equals("dev_mount")) {
					part = mts[3];
					start = 4;
				} else if (mts[0].equals("dynamic_dev_mount")) {
					start = 3;
				} else {
					// 其他类型跳过
					continue;
				}

				DirectVolume dv = new DirectVolume(lable, mount_point, part);
				for (i = start; i < mts.length; i++) {
					String sysfs_path = mts[i];
					// Collection stops at the first token not starting with '/', so any options
					// after the paths are dropped.
					if (sysfs_path.charAt(0) != '/') {
						break; // 说明不是 path,直接跳出
					}
					String path = "/sys" + sysfs_path;
					dv.add(path);
				}
				
				temp.add(dv);
			}
			br.close();
			// Added only when the fstab file was read, since an IOException skips this step. Its
			// "manual" part makes isMounted and getVolumeInfo match by mount-point prefix.
			DirectVolume sys = new DirectVolume("Disk", "/data/system/scsi/Disk", "manual");
			sys.setRemovable(true);
			sys.add("/data/system/scsi/Disk");
			temp.add(sys);
		} catch (IOException e) {
		}


		try {
			Object[] objList = (Object[]) getVolumeList.invoke(sm);//调用内部方法
			for (Object obj : objList) {
				String storagePath = (String) getPath.invoke(obj);
				Boolean removable = (Boolean) isRemovable.invoke(obj);
				//list中已有每个盘的分区（不一定是全部），一一更新，主要更新挂载点
				boolean insert = false;
				int i = 0;
				for (i = 0; i < temp.size(); i++) {
					DirectVolume dv = temp.get(i);
					// The first volume whose mount point is a prefix of the reported path takes
					// that path and its removable flag.
					if (storagePath.startsWith(dv.getPath())) {
						dv.setRemovable(removable);
						dv.setMountPoint(storagePath);
						insert = true;
						break;
					}
				}

				if (!insert) {
					DirectVolume dv = new DirectVolume("", storagePath, "auto");
					dv.setRemovable(removable);
					// Unmatched paths go to the front, ahead of the fstab volumes; later
					// iterations also compare against these new entries.
					temp.add(0, dv); // 在最前面添加
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 拷贝回去
		int size = temp.size();
		DirectVolume[] result = new DirectVolume[size];
		for (int i = 0; i < size; i++) {
			result[i] = temp.get(i);
		}

		return result;
	}

	// 获取设备挂载信息
	// TODO 对设备的挂载进行监听
	public DevInfo[] getVolumeInfo() {
		ArrayList<DevInfo> temp = new ArrayList<DevInfo>();//保存DevInfo信息
		// The mount output is read once and shared by every volume in the loop.
		String[] lines = exec("mount").split("\n");		

		// 逐一分析mount 节点信息，
		for (DirectVolume dv : directVolumes) {
			DevInfo devInfo = null;
			String path = null;
			
			if (dv.isMounted()) {
				// 通过 mount 输出定位设备文件
				for(int i=0;i<lines.length;i++){
					Log.d("mount", lines[i]+"");
					String args[] = lines[i].split(" ");
				
					if (args[0].charAt(0) != '/') {
						continue;// 不是设备文件路径
					}
					String p = args[1];
					
					// Handles both "device mountpoint type" and "device on mountpoint type"
					// layouts; in the second, column 1 is "on".
					if (p.charAt(0) != '/') {
						p = args[2];// 挂载点在第三列
					}
				
					// Manual volumes match any mount point under their configured path and adopt
					// the actual one; other volumes need an exact match.
					if (dv.getPart().equals("manual")) {
						String mount_point = dv.getPath();
						int len = mount_point.length();
						if (p.length() < len
								|| !(p.substring(0, len).equals(mount_point))) {
							continue;
						}
				
						dv.setMountPoint(p);
						path = args[0];	//	for those mounted, we need these info
					} else {
						if (!dv.getPath().equals(p)) {
							continue;
						}
						path = args[0];//mount每一行的第一个
					}
					break;
				}
			
				if (path == null) {
					continue;
				}
				
				//得到设备文件的真实路径
				int start = path.lastIndexOf('/');
				if (start == -1) {
					continue;
				}
				
				// 形如 主:次 的设备号，转换为 sysfs 路径
				if (path.indexOf(':', start) != -1) {
					//	strange file type
					File f = new File("/sys/dev/block" + path.substring(start));
					try {
						path = f.getCanonicalPath();
					} catch (IOException e) {
						continue;
					}
				}
				
				// 记录挂载信息
				devInfo = createDevInfo(dv, path);
			} else {
				// 未挂载时设备，需要搜索可能设备
				int size = dv.mPaths.size();
				for (int i = 0; i < size; i++) {
					String devPath = dv.mPaths.get(i);
					path = devPath;
					int st = devPath.lastIndexOf('/') + 1;
					// A last path segment without "mmc" is treated as a USB host and searched for
					// sd block devices; otherwise mmcblk devices are searched.
					if (devPath.indexOf("mmc", st) == -1) {//非MMC设备？
						/* usb device, search usb */
						path = "for i in " + devPath
								+ "%s*/*/*:*/host*/target*:*:*/*:*:*:*/block/sd*;do echo $i;done";
						ArrayList<String> sps = searchPath(path, 3);
						// 匹配已挂载过了的
						for (int k = 0; k < sps.size(); k++) {
							String subpath = sps.get(k);
							boolean ext = false;
							// A candidate is skipped when a device path already collected starts
							// with it, so two volumes do not claim the same disk.
							for (int j = 0; j < temp.size(); j++) {// 判断是否已经有了
								String cmp = temp.get(j).getPath();//得到挂载设备文件的路径
								if (cmp.length() < subpath.length()
										|| !(cmp.substring(0, subpath.length())
												.equals(subpath))) {
									continue;
								}
								ext = true;
								break;
							}
							
							if (ext) {
								continue;
							}
							
							path = subpath;
							devInfo = createDevInfo(dv, path);
							break;
						}
					} else {// mmc
						path = "for i in " + devPath
								+ "%s*/*:*/block/mmcblk*;do echo $i;done";
						ArrayList<String> sps = searchPath(path, 3);
						for (int k = 0; k < sps.size(); k++) {
							String subpath = sps.get(k);
							// Canonical paths can leave the configured sysfs path, so only
							// candidates still under it are kept.
							if (!(subpath.substring(0, devPath.length())
									.equals(devPath))) {
								continue;
							}
							boolean ext = false;
							for (int j = 0; j < temp.size(); j++) {// 判断是否已经有了
								String cmp = temp.get(j).getPath();
								if (cmp.length() < subpath.length()
										|| !(cmp.substring(0, subpath.length())
												.equals(subpath))) {
									continue;
								}
								ext = true;
								break;
							}
							if (ext)
								continue;
							path = subpath;
							devInfo = createDevInfo(dv, path);
							break;
						}
					}

					if (devInfo != null) {
						break;
					}
				}
			}

			if (devInfo != null) {
				temp.add(devInfo);
			}
		}

	
		// 拷贝回去
		int size = temp.size();
		DevInfo[] result = new DevInfo[size];
		for (int i = 0; i < size; i++) {
			result[i] = temp.get(i);
		}

		return result;
	}

	/**
	 * Returns null when construction throws; getVolumeInfo then drops that volume.
	 */
	private DevInfo createDevInfo(DirectVolume dv, String path) {
		DevInfo devInfo = null;
		try {
			int st;
			if (dv.mPaths.size() > 0) {
				st = path.lastIndexOf('/');
				// The last path segment decides the type: "mmc" gives MMCInfo, "fuse" a plain
				// DevInfo, anything else USBInfo.
				if (path.indexOf("mmc", st + 1) != -1) {
					devInfo = new MMCInfo(dv, path);
				}else if(path.indexOf("fuse", st + 1) != -1){
					devInfo = new DevInfo(dv, path);
				} else {
					devInfo = new USBInfo(context, dv, path);
				}
			}else {
				// Volumes with no sysfs paths, such as those added from the StorageManager list,
				// are typed by label alone.
				if(dv.mLable.toUpperCase(Locale.getDefault()).indexOf("USB") != -1){
					devInfo = new USBInfo(context, dv, path);
				}else {
					devInfo = new DevInfo(dv, path);
				}
			}
		} catch (Exception e) {

		}

		return devInfo;
	}

	/**
	 * Works like DirectVolume.exec: it sends one command then exit through stdin and adds "\n"
	 * after each output line. On failure it returns "" or partial output.
	 */
	public String exec(String cmd) {
		String str = "";
		Process p = null;

		try {
			p = Runtime.getRuntime().exec("sh");
			DataInputStream dis = new DataInputStream(p.getInputStream());
			DataOutputStream dos = new DataOutputStream(p.getOutputStream());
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
				p.destroy();
			}
		}

		return str;
	}

	private ArrayList<String> searchPath(String path, int depth) {
		ArrayList<String> result = new ArrayList<String>();
		String append = "";

		for (int i = 0; i < depth; i++) {
			String cmd = String.format(path, append);
			String output = exec(cmd);
			String[] lines = output.split("\\n");
			for (int j = 0; j < lines.length; j++) {
				String sysPath = lines[j];
				int index = sysPath.lastIndexOf('*');
				// A '*' line is the shell echoing an unmatched glob, which is then the only line
				// at that level.
				if (index != -1) {
					break;
				}
				// 进一步判断sysPath的合法性
				File f = new File(sysPath);
				try {
					// The canonical form makes one device reached through different links compare
					// equal in the duplicate check below.
					sysPath = f.getCanonicalPath();
					lines[j] = sysPath;
				} catch (IOException e) {
					continue;
				}

				boolean insert = false;
				int size = result.size();
				for (int k = 0; k < size; k++) {
					if (result.get(k).equals(sysPath)) {
						insert = true;
						break;
					}
				}

				if (insert) // 已经有该设备文件了
					continue;

				result.add(sysPath);
			}

			append += "*/";
		}

		return result;
	}
}
