package com.dm.utils.android.storage;

import java.io.Serializable;

/**
 * When built by StorageUtils.getStorageDeviceFromPath, sizes are in bytes and total is above zero.
 * Nothing here keeps available at or below total.
 */
public class StorageDevice implements Serializable{
	/**
	 * 
	 *  Storage 存储器类型:<br>
	 *  LocalStorage --> 手机自带存储大小<br>
	 *  SDCardStorage --> 手机SD卡<br>
	 *  USBStorage --> 手机USB盘<br>
	 */
	public enum StorageType{
		/**
		 * StorageUtils.getStorageType never returns this value.
		 */
		Storage,
		LocalStorage,
		SDCardStorage,
		USBStorage,
	};
	
	private StorageType storageType;	//存储器类型
	private String storagePath;			//路径 
	private long totalMemory;			//总空间 
	private long availableMemory;		//可用剩余空间
	
	public StorageDevice(){
		super();
	}
	
	public StorageDevice(StorageType type, String path, long total, long available){
		this.storageType = type;
		this.storagePath = path;
		this.totalMemory = total;
		this.availableMemory = available; 
	}
	
	/**
	 * Set Storage Type
	 * @param type
	 */
	public void setStorageType( StorageType type){
		storageType = type;
	}
	
	/**
	 * Get Storage Type
	 * @return
	 */
	public StorageType getStorageType(){
		return storageType;
	}
	
	/**
	 * Set the storage path
	 * @param path
	 */
	public void setStoragePath(String path){
		storagePath = path;
	}
	
	/**
	 * Get the storage path
	 * @return
	 */
	public String getStoragePath(){
		return storagePath;
	}
	
	/**
	 * Set the total size
	 * @param totalSize
	 */
	public void setTotalMemory(long totalSize){
		totalMemory = totalSize;
	}
	
	/**
	 * Get the total size
	 * @return
	 */
	public long getTotalMemory(){
		return totalMemory;
	}
	
	/**
	 * Set available size
	 * @param availableSize
	 */
	public void setAvailableMemory( long availableSize){
		availableMemory = availableSize;
	}
	
	/**
	 * Get available size
	 * @return
	 */
	public long getAvailableMemory(){
		return availableMemory;
	}
	
	public static String getDisplayPath(String label, String removeString, String replaceString) {
		
		String displayPath;
		// removeString is a regular expression, and '$' and '\' in replaceString are special. For
		// example, "." matches the first character of any label. Only the first match is replaced.
		displayPath = label.replaceFirst(removeString, replaceString);
		
		return displayPath;
		
	}
	
	@Override
	public String toString() {
		return "StorageDevice [storageType=" + storageType + ", storagePath="
				+ storagePath + ", totalMemory=" + totalMemory
				+ ", availableMemory=" + availableMemory + "]";
	}
}
