/*
 * Chooses the remote disk and the per-phone folder that media backups go to, keeping both in the
 * backup-settings row that BakSetDBManager holds for StaticVariate.mac. getBakDiskName keeps the
 * stored disk while it still appears in BrothersApplication.bakStorageList. Otherwise it switches
 * to the disk from getMaxBakStorageInfo and reports the switch through its MyBoolean. That flag is
 * what getBakMediaFolderName takes: it reuses the stored folder or allocates a new one via
 * getNewMediaBakFolder, which numbers a name from StaticVariate.PHONE_MODEL. Every database
 * manager opened here is closed on every return path.
 */
package com.ixtavex.hidisk.backup.tools;

import com.norvinia.util.FileInfoUtils;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.model.BakStorageInfo;
import com.ixtavex.hidisk.backup.model.MyBoolean;
import com.ixtavex.hidisk.backup.trans.TransTools;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetBakLocationTools {

	/**
	 * 得到可用云盘名
	 * @param return_usedNewDisk 是否指定新的备份盘
	 * @return =null未查询到网盘信息
	 * @return =云盘名 获取到备份盘
	 */
	public static String getBakDiskName(MyBoolean return_usedNewDisk){
		// Returns null before any database work while the storage list has not been filled in.
		if(BrothersApplication.bakStorageList == null){
			return null;
		}
		BakSetBean bsb;
		BakSetDBManager dbm;
		try {
			dbm = new BakSetDBManager(BrothersApplication.sApplication);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// A null row means no backup disk has been recorded for this device yet.
		bsb = dbm.getDiskBakSetting(StaticVariate.mac);
		if(bsb == null){
			dbm.closeDB();
			return null;
		}
		
		// The two loops are independent: the stored disk counts as present when some entry matches
		// bsb.allStorage and some entry, not necessarily the same one, matches bsb.diskName. For
		// example, with {A, 1TB} and {B, 2TB} listed, a stored disk A with size 2TB is kept.
		boolean storageAll_isExist = false;
		if(BrothersApplication.hasStorageByte && BrothersApplication.bakStorageList != null){
			for(int i=0; i<BrothersApplication.bakStorageList.size(); i++){
				if(BrothersApplication.bakStorageList.get(i).storageByte.equals(bsb.allStorage)){
					storageAll_isExist = true;
					break;
				}
			}
			
			boolean storageName_isExist = false;
			if(storageAll_isExist){
				for(int i=0; i<BrothersApplication.bakStorageList.size(); i++){
					if(BrothersApplication.bakStorageList.get(i).storageName.equals(bsb.diskName)){
						storageAll_isExist = true;
						storageName_isExist = true;
						break;
					}
				}
				if(!storageName_isExist){
					storageAll_isExist = false;
				}
			}
		}
		else{
			// Without storage sizes the stored disk cannot be checked, so no disk is returned.
			dbm.closeDB();
			return null;
		}
		
		if(storageAll_isExist){
			// The stored disk is kept, so the database is left unchanged.
			return_usedNewDisk.value = false;
			dbm.closeDB();
			return bsb.diskName;
		}
		else{
			return_usedNewDisk.value = true;
			// The switch is reported even when no replacement is found and null is returned. When
			// one is found, the new name and size are written back so that the next call sees them
			// as the stored disk.
			BakStorageInfo tmp = BrothersApplication.getMaxBakStorageInfo();
			if(tmp != null){
				bsb.diskName = tmp.storageName;
				bsb.allStorage = tmp.storageByte;
				dbm.updateDiskMac(bsb);
				dbm.closeDB();
				return bsb.diskName;
			}
			dbm.closeDB();
			return null;
		}
		
	}
	
	/**
	 * 根据可用云盘名 获取备份目录下的本机照片目录名
	 * @param usedNewDisk boolean 是否更换了新的备份盘
	 */
	public static String getBakMediaFolderName(boolean usedNewDisk){
		// Returns null before opening the database while no remote disk is known.
		if(TransTools.first_remote_disk == null){
			return null;
		}
		if(usedNewDisk){//更换了云盘，=新分配的照片目录名
			BakSetDBManager dm;
			try {
				dm = new BakSetDBManager(BrothersApplication.sApplication);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			BakSetBean bsb = dm.getDiskBakSetting(StaticVariate.mac);
			if(bsb == null){
				dm.closeDB();
				return null;
			}
			else{
				// On a new disk a fresh folder is always allocated and saved before the remote
				// directory is created. If that creation throws, null is returned although the
				// database already holds the new name.
				bsb.media_bak_folder = getNewMediaBakFolder(bsb.diskName);
				if(bsb.media_bak_folder != null){
					dm.updateDiskMac(bsb);
					dm.closeDB();
					String newFolderUrl = TransTools.DeviceRootUrl + bsb.diskName + "/Backup Folder/" + bsb.media_bak_folder;
					
					try {
						TransTools.ensureRemoteDirStruct(newFolderUrl);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
					return bsb.media_bak_folder;
				}
				// Allocation failed; control falls through to the final null return.
				dm.closeDB();
			}
		}
		else{//未更换云盘
			BakSetDBManager dm;
			try {
				dm = new BakSetDBManager(BrothersApplication.sApplication);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			BakSetBean bsb = dm.getDiskBakSetting(StaticVariate.mac);
			if(bsb == null){
				dm.closeDB();
				return null;
			}
			String remoteFolderUrl = null;//获取远程此目录url路径
			remoteFolderUrl = TransTools.DeviceRootUrl + bsb.diskName + "/Backup Folder/" + bsb.media_bak_folder;
			boolean existRemoteFile;
			try {
				// The existence check gets the URL-encoded path, while ensureRemoteDirStruct below
				// gets the plain one.
				existRemoteFile = TransTools.existRemoteFile(FileInfoUtils.encodeUri(remoteFolderUrl));
			} catch (IOException e) {
				e.printStackTrace();
				dm.closeDB();
				return null;
			}
			if(existRemoteFile){
				dm.closeDB();
				return bsb.media_bak_folder;
			}
			else{
				// The stored folder is gone from the disk, so a new one is allocated, saved and
				// created as in the new-disk branch.
				bsb.media_bak_folder = getNewMediaBakFolder(bsb.diskName);
				if(bsb.media_bak_folder != null){
					dm.updateDiskMac(bsb);
					dm.closeDB();
					String newFolderUrl = TransTools.DeviceRootUrl + bsb.diskName + "/Backup Folder/" + bsb.media_bak_folder;
					
					try {
						TransTools.ensureRemoteDirStruct(newFolderUrl);
					} catch (IOException e1) {
						e1.printStackTrace();
						return null;
					}
					return bsb.media_bak_folder;
				}
				dm.closeDB();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * 为指定备份盘分配新的media备份目录名
	 * @param diskName 备份盘名
	 * @return media备份目录，如MyXT8 备份目录名为：MyXT8(1)
	 */
	public static String getNewMediaBakFolder(String diskName){
		// The same location appears in two forms: a full URL for creating the directory and a
		// host-less "/webdav/" path for listing it.
		String dbMFolderUrl = TransTools.DeviceRootUrl + diskName + "/Backup Folder";
		String dbMFolderUrl_nohost = "/webdav/" + diskName + "/Backup Folder/";
		try {
			TransTools.ensureRemoteDirStruct(dbMFolderUrl);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		List<XLFile> xlfiles = null;
		try {
			// A listing failure is only printed; xlfiles stays null and is treated as an empty
			// listing, so the bare model name is returned.
			xlfiles = FileOperationHelper.listUdiskDirByWiFi(dbMFolderUrl_nohost, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<String> myNameList = getMyFolderNamesList(xlfiles, StaticVariate.PHONE_MODEL);
		return buildMyFolderName(myNameList);
	}
	//...getNewMediaBakFolder 使用的一个方法；获取远程已有的MyBackupFolder目录列表（不包含无匹配的）
	private static List<String> getMyFolderNamesList(List<XLFile> xlfiles, String myName){
		List<String> res = new ArrayList<String>();
		if(xlfiles != null){
			for(int i=0; i<xlfiles.size(); i++){
				// This is a substring match, so a model "X8" also collects "MyX8(2)" and "X8 old".
				if(xlfiles.get(i).getName().contains(myName)){
					res.add(xlfiles.get(i).getName());
				}
			}
		}
		return res;
	}
	//...getNewMediaBakFolder 使用的一个方法；根据远程已有的MyBackupFolder(2)目录名列表，构造一个新MyBackupFolder(2)备份目录名
	private static String buildMyFolderName(List<String> remoteNames){
		// With no matching folder on the disk, the bare model name is free to use.
		if(remoteNames == null || remoteNames.size() == 0){
			return StaticVariate.PHONE_MODEL;
		}
		boolean isWithNum = false;
		for(int i=0; i<remoteNames.size(); i++){
			// Only the last character of each name is checked. If no name ends in ')', only
			// unnumbered names exist, so "(1)" is used.
			if(remoteNames.get(i).charAt(remoteNames.get(i).length()-1) == ')'){
				isWithNum = true;
				break;
			}
		}
		if(!isWithNum){
			return StaticVariate.PHONE_MODEL + "(1)";
		}
		
		// Starting at 1 makes the result at least "(2)". For ["X8", "X8(1)"] this gives "X8(2)",
		// and for ["X8", "X8(1)", "X8(3)"] the maximum 3 gives "X8(4)".
		int maxNum = 1;
		for(int i=0; i<remoteNames.size(); i++){
			int num = getTailNum(remoteNames.get(i));
			if(num > maxNum){
				maxNum = num;
			}
		}
		maxNum++;
		return StaticVariate.PHONE_MODEL + "(" +maxNum+ ")";
	}
	/**
	 * Returns 0 when there is no ')'. Otherwise the text between the last '(' and the last ')'
	 * is read as an integer (0 when it is not one), so "X8(12)" gives 12.
	 */
	private static int getTailNum(String remoteName){
		int leftB = remoteName.lastIndexOf('(');
		int rightB = remoteName.lastIndexOf(')');
		if(rightB == -1){
			return 0;
		}
		else{
			try {
				return Integer.valueOf((String) remoteName.subSequence(leftB+1, rightB));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
