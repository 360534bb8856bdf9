/*
 * Reports storage sizes in bytes through StatFs, as block count times block size, for the data
 * directory, external storage or any given path. getStorageList builds the full device list in two
 * steps. getDeviceList first gathers DiskManager volumes: mounted non-USB ones, plus USB ones
 * accepted by the "pvid" setting, with the latter split by the "disableap" setting.
 * convertStorageDevice then turns each volume path into a StorageDevice through
 * getStorageDeviceFromPath, which drops missing or zero-size paths and classifies the rest by path
 * text in getStorageType.
 */
package com.dm.utils.android.storage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.dm.utils.android.storage.storage.Strings;
import com.dm.utils.android.storage.udisk.DevInfo;
import com.dm.utils.android.storage.udisk.DiskManager;
import com.dm.utils.android.storage.udisk.USBInfo;

import java.io.File;
import java.util.ArrayList;

public class StorageUtils {
	private static final String EXTERNAL_SD_ID = "sd";
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The product is taken in long, so 1000 free blocks of 4096 bytes give 4,096,000.
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableExternalMemorySize() {
		// Returns -1 when the external state is anything other than mounted, while the path-based
		// queries below return 0 for a missing directory.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	public static long getTotalExternalMemorySize() {
		
		
		if( externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		}
		else{
			return -1;
		}
	}

	/***
	 * 根据给定的路径，查询可用容量大小。
	 * 
	 * @param path
	 * @return
	 */
	public static long getAvailableMemorySize(String path) {
		File dir = new File(path);
		long availableSize;
		if (dir.exists()) {
			StatFs stat = new StatFs(dir.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSize = availableBlocks * blockSize;
		} else {
			// A path that does not exist counts as 0 bytes rather than an error.
			availableSize = 0;
		}
		return availableSize;
	}

	/***
	 * 根据给定的路径，查询总容量大小。
	 * 
	 * @param path
	 * @return
	 */
	public static long getTotalMemorySize(String path) {
		File dir = new File(path);
		long totalSize;
		if (dir.exists()) {
			StatFs stat = new StatFs(dir.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			totalSize = totalBlocks * blockSize;
		} else {
			totalSize = 0;
		}
		return totalSize;
	}

	/***
	 * 得到SD卡根目录路径。
	 * 
	 * @return
	 */
	public static String getExternalStorageDirectoryPath() {
		String path = null;
		// Null is returned both when storage is not mounted and when its directory does not exist.
		if (externalMemoryAvailable()) {
			File f = Environment.getExternalStorageDirectory();
			if (f.exists()) {
				path = f.getPath();
			}
		}
		return path;
	}

	public static ArrayList<StorageDevice> getStorageList(Context context){
		// The result keeps getDeviceList's order, minus the entries that failed conversion.
		ArrayList<StorageDevice> temp = convertStorageDevice( getDeviceList( context));
		return temp;
	}
	
	// Remove later entries whose total size equals that of an earlier one.
	private static ArrayList<StorageDevice> FilterAlink(ArrayList<StorageDevice> inputList){
		
		if(inputList != null ){
			for(int j=0;j<inputList.size();j++){
				StorageDevice temp = inputList.get( j);
				
				// k only advances when nothing is removed, because a removal shifts the next entry
				// into k. For example, totals [8,16,8,8] become [8,16].
				for(int k=j+1; k < inputList.size();){	
					if ((temp.getTotalMemory() == inputList.get(k).getTotalMemory())){
						inputList.remove(k);							
					}else {
						k++;
					}
				}			
			}
		}
		return inputList;	
	}
		
	
	// Return the first column (after the first) that is an absolute path
	private static String cutOutPath(String[] outPutString){

		String result = new String();
		
		// At least three columns are required, and the search starts at index 1. For example,
		// ["tmpfs","/dev","tmpfs"] gives "/dev", and null is returned when no column starts with
		// "/".
		if( outPutString != null && outPutString.length > 2){		
			for(int i=1;i<outPutString.length;i++){	
				if(outPutString[i].startsWith("/")){
					result = outPutString[i];
					return result;
				}	
			}
		}
		return null;
	}
		
	// Get storage type
	private static StorageDevice.StorageType getStorageType(String inputPath){
		StorageDevice.StorageType type = null;

		if (inputPath != null) {
			String[] temp = inputPath.split("/");
			// Trailing empty parts are dropped by split, so "/mnt/sd/" gives "sd" as the name.
			String name = temp[temp.length - 1];

			if (inputPath.equals(Environment.getExternalStorageDirectory().getPath())) {
				type = StorageDevice.StorageType.LocalStorage;
			} else {
					// Examples: the external storage directory itself is LocalStorage.
					// "/mnt/sdcard2" has "sd" in its last segment and no "usb" or "udisk", so it
					// is SDCardStorage. "/mnt/usb_sda1" is USBStorage, and so is "/mnt/ext",
					// because its last segment lacks "sd".
					if (name.toLowerCase().contains(EXTERNAL_SD_ID)) {
						if (inputPath.toLowerCase().contains("usb")) {
							type = StorageDevice.StorageType.USBStorage;
						} else if (inputPath.toLowerCase().contains("udisk")) {
							type = StorageDevice.StorageType.USBStorage;
						} else {
							type = StorageDevice.StorageType.SDCardStorage;
						}
					} else {
						type = StorageDevice.StorageType.USBStorage;
					}
			}
		}

		return type;
	}
		
	public static StorageDevice getStorageDeviceFromPath(String path) {
		StorageDevice device = null;
		
		if (path != null) {
			File mFile = new File(path);
			if (mFile.exists()) {
				long totalMemory = getTotalMemorySize(path);
				// A zero total from an empty or missing volume drops the path, so the caller gets
				// null.
				if (totalMemory > 0) {
					long availableMemory = getAvailableMemorySize(path);
					StorageDevice.StorageType st = getStorageType(path);

					device = new StorageDevice(st, path, totalMemory, availableMemory);
				}
			}
		}
		return device;
	}
	        
	private static boolean isUeslessPath(String path){
		// The match is a plain substring test anywhere in the path, so "/mnt/firmware_x" also
		// counts.
		return ((path == null) || path.contains("secure")
				|| path.contains("asec") || path.contains("firmware"));
	}
	
	/***
	 * 把找到的设备，转换成List
	 * 					
	 * @return	
	 */
	private static ArrayList<StorageDevice> convertStorageDevice(ArrayList<DevInfo> deviceList){
		ArrayList<StorageDevice> storageDeviceList = new ArrayList<StorageDevice>();

		if (deviceList != null && deviceList.size() > 0) {
			StorageDevice mStorageDevice;

			for (DevInfo mDevInfo : deviceList) {

				// The loop visits the volumes in list order, so USB entries that getDeviceList
				// placed last stay last.
				mStorageDevice = getStorageDeviceFromPath(mDevInfo.getVolume().getPath());

				if (mStorageDevice != null) {
					storageDeviceList.add(mStorageDevice);
				}

			}
		}
		
		return storageDeviceList;
	}

	/***
	 * 返回已挂载的设备和可用的USB设备，USB设备排在最后
	 * 
	 * @param mContext
	 * @return
	 */
	private static ArrayList<DevInfo> getDeviceList(Context mContext) {
		ArrayList<DevInfo> devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> usbList = new ArrayList<DevInfo>();
		DiskManager dm = new DiskManager(mContext);
		UsbManager um = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

		DevInfo allDev[] = dm.getVolumeInfo();
		for (DevInfo devInfo : allDev) {

			// USB entries are kept without checking isMounted; only the pvid and disableap
			// settings decide their placement.
			if (devInfo.getType() == DevInfo.DevType.DT_USB) {// USB设备的判断
				boolean getBelieve = false;
				USBInfo usbInfo = (USBInfo) devInfo;
				String pvidInfo = Strings.FindValue("pvid");
				if (pvidInfo != "") {
					// The pvid value is read as "vid|pid" pairs separated by ";". Pairs without
					// exactly two non-blank halves are skipped.
					String pidArray[] = pvidInfo.split(";");
					for (int i = 0; i < pidArray.length; i++) {
						String pairs[] = pidArray[i].split("\\|");
						if (pairs.length != 2) {
							continue;
						}
						pairs[0] = pairs[0].trim();
						pairs[1] = pairs[1].trim();
						if (pairs[0].length() == 0 || pairs[1].length() == 0) {
							continue;
						}

						try {
							// A second half of "*" matches any device, whatever the first half.
							// Otherwise both halves are parsed as hex, so "12ab|34cd" matches
							// vendor 4779 and product 13517. Unparsable hex skips the pair.
							if (pairs[1].equals("*") || (Integer.parseInt(pairs[0], 16) == usbInfo.getVendorId() &&
								(pairs[1].equals("*") || Integer.parseInt(pairs[1], 16) == usbInfo.getProductId()))) {
								getBelieve = true;
								break;
							}
						} catch (NumberFormatException e) {
							continue;
						}
					}
				} else {
					// Not having set pvid mean all devices are ok.
					getBelieve = true;
				}
				if (getBelieve) {
					UsbDevice ud = null;
					String backup = Strings.FindValue("disableap");
					// When disableap is "1", ud stays null and the accepted USB volume goes to
					// devList instead of usbList.
					if (!backup.equals("1")) {
						ud = usbInfo.getDevice();
					}

					if (ud != null) {
						usbList.add(usbInfo);
					} else {
						devList.add(usbInfo);
					}
				}
			} else if (devInfo.getVolume().isMounted()) {// Only the device is
															// mounted can be
															// affected
				devList.add(devInfo);
			}
		}

		ArrayList<DevInfo> deviceInfoList = new ArrayList<DevInfo>();
		// devList entries come first and usbList entries after, which fixes the order seen by
		// convertStorageDevice.
		deviceInfoList.addAll(devList);
		deviceInfoList.addAll(usbList);
		
		Log.d("手机U盘", "devList.size() = " + devList.size());
		Log.d("手机U盘", "usbList.size() = " + usbList.size());
		
		for (DevInfo mDevInfo : deviceInfoList) {
			Log.d("手机U盘", "mDevInfo.getVolume() = " + mDevInfo.getVolume());
		}
		
		return deviceInfoList;
	}

}
