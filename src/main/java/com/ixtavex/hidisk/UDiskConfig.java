/*
 * A lazily created singleton that keeps the disk mount mode and builds local and WebDAV paths from
 * localized category folder names. It reads storage sizes from the device's "Storage" web
 * parameters, either blocking on the calling thread or through GetWebSettingTask_Scan on a cached
 * thread pool. It also wraps the private preferences profile. setContext must be called before
 * anything that reads resources or preferences or starts a task, and the mode must be MOUNT_WIFI
 * for any remote query to run. The async results are stored in shared fields (mUdiskStorageList,
 * storageList and the BrothersApplication backup list) before listeners are called.
 */
package com.ixtavex.hidisk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.ixtavex.hidisk.GetWebSettingTask_Scan.OnGetCompleteListener;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.model.BakStorageInfo;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.trans.TransTools;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.androidutil.SDCardUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileDB.FileTypeSpaceInfo;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDiskConfig {
	private static final String TAG = UDiskConfig.class.getSimpleName();
	/**
	 * Starts at MOUNT_NONE, so getUdiskRootPath returns "" and every remote query returns null,
	 * false or nothing until setMoundMode(MOUNT_WIFI) is called.
	 */
	private int mUdiskMountMode = MOUNT_NONE;
	private String mUdiskMountPath;

	public static final int MOUNT_NONE = 0;
	public static final int MOUNT_WIFI = 1;

	/**
	 * Written from a separate background thread in both async methods, so it can still hold its
	 * old value, or null, when those methods return.
	 */
	private String firstDiskNameFromWebdav;
	private static UDiskConfig mConfig = null;
	private Context mContext;
	private String mLocalRootPath;
	/**
	 * Null until the first successful asynGetUdiskStorageList callback, which replaces it with a
	 * new list each time.
	 */
	private List<UdiskStorageInfo> mUdiskStorageList;
	private HandlerUtil.StaticHandler mHandler;
	
	public static final String PROFILE_NAME = "UDiskConfig.Profile";
	
	
	public static final String SHOW_NOTIFY_CONFIG="ShowNotify_DMHiDisk";
	public static final String SHOW_FIFE_OPERATION_SUCCEED="ShowFileOperationSucceed_DMHiDisk";

	/**
	 * On first use this creates the instance and a handler bound to mListener; mListener is an
	 * instance field initializer, so it is already set when passed here.
	 */
	public static UDiskConfig getInstance() {
		if (mConfig == null) {
			mConfig = new UDiskConfig();
			mConfig.mHandler = new HandlerUtil.StaticHandler(mConfig.mListener);
		}
		return mConfig;
	}

	private UDiskConfig(){

	}

	public void setContext(Context ctx){
		this.mContext = ctx;
	}

	public void setMoundMode(int mode){
		this.mUdiskMountMode = mode;
	}

	public int getMountMode(){
		return this.mUdiskMountMode;
	}

	public void setUdiskMountPath(String path){
		this.mUdiskMountPath = path;
	}

	public String getFirstDiskNameFromWebdav() {
		return firstDiskNameFromWebdav;
	}

	public void setFirstDiskNameFromWebdav(String firstDiskNameFromWebdav) {
		this.firstDiskNameFromWebdav = firstDiskNameFromWebdav;
	}
	/**
	 * Video, music and picture get their own string resources; book and every other category share
	 * the document folder name.
	 */
	public String getLocalFolderName(EFileCategoryType type){
		String folderName = null;
		Resources res = this.mContext.getResources();
		switch (type) {
		case E_VIDEO_CATEGORY:
			folderName = res.getString(R.string.DM_File_Manager_Video);
			break;
		case E_MUSIC_CATEGORY:
			folderName = res.getString(R.string.DM_File_Manager_Music);
			break;
		case E_PICTURE_CATEGORY:
			folderName = res.getString(R.string.DM_File_Manager_Image);
			break;
		case E_BOOK_CATEGORY:
			folderName = res.getString(R.string.DM_File_Manager_Document);
			break;
		default:
			folderName = res.getString(R.string.DM_File_Manager_Document);
			break;
		}
		return folderName;
	}

	/**
	 * The device disk uses exactly the same folder names as local storage.
	 */
	public String getUdiskFolderName(EFileCategoryType type){
		return getLocalFolderName(type);
	}

	public void setLocalRootPath(String path){
		this.mLocalRootPath = path;
	}

	/**
	 * On API 19 and above the primary card is always used; below that the secondary card is
	 * preferred unless its path is empty.
	 */
	public String getLocalRootPath(){
		String localRoot = SDCardUtil.getSlaverSDCard();
		if( localRoot.length() <= 0 || Build.VERSION.SDK_INT >= 19){
			localRoot = SDCardUtil.getPrimarySDCard();
		}
		return localRoot;
	}

	/**
	 * Only MOUNT_WIFI gives the "/webdav/" root; in any other mode the empty root makes the paths
	 * built from it relative.
	 */
	public String getUdiskRootPath(){
		String udiskRoot = "";
		if(getInstance().getMountMode() == MOUNT_WIFI){
			udiskRoot = getWifiMountPath();
			}
		return udiskRoot;
	}

	public String getWifiMountPath() {
		return "/webdav/";
	}

	/**
	 * Opens the backup settings database, reads the entry for StaticVariate.mac and closes it
	 * again; returns null if the database cannot be opened or no entry exists. Example: diskName
	 * "sda1" and media_bak_folder "Photos" give "/webdav/sda1/Backup Folder/Photos".
	 */
	public String getBakMediaFolderPath(){
		String path = null;
		BakSetDBManager m=null;
		try {
			m = new BakSetDBManager(BrothersApplication.sApplication);
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
		BakSetBean bean= m.getDiskBakSetting(StaticVariate.mac);
		m.closeDB();
		StaticVariate.getSDCardPath();
		if(bean!=null){
			path="/webdav/"+bean.diskName+ "/Backup Folder/"+bean.media_bak_folder;
			Log.d("ra_looksdcl",path+"<<<<<<<<");
		}

		return path;
	}

	/**
	 * Root and folder name are joined with no separator added here, so the root string must supply
	 * any trailing slash.
	 */
	public String getLocalPath(EFileCategoryType type){
		String path = getLocalRootPath() + getLocalFolderName(type);
		return path;
	}
	/**
	 * Example in wifi mode: a disk named "sda1" and the video folder name give "/webdav/sda1/"
	 * followed by that name.
	 */
	public String getUdiskPath(UdiskStorageInfo udiskStorageInfo, EFileCategoryType type){
		String path = "";
		String folderName = getUdiskFolderName(type);
		if(folderName != null){
			path = getUdiskRootPath()+ udiskStorageInfo.name+"/" + folderName;
		}
		else{
			path = getUdiskRootPath();
		}
		return path;
	}

	/**
	 * Builds a path directly under the root with no disk name, so the root's own trailing slash
	 * and the added "/" both appear.
	 */
	public String getUdiskPath(EFileCategoryType type){
		String path = "";
		String folderName = getUdiskFolderName(type);
		if(folderName != null){
			path = getUdiskRootPath() + "/" + folderName;
		}
		else{
			path = getUdiskRootPath();
		}
		return path;
	}

	/**
	 * Same layout as the UdiskStorageInfo overload but takes the disk name as a string, e.g.
	 * "/webdav/" + uDiskName + "/" + folder.
	 */
	public String getUdiskPath(EFileCategoryType type,String uDiskName){
		String path = "";
		String folderName = getUdiskFolderName(type);
		if(folderName != null){
			path = getUdiskRootPath() + uDiskName  + "/" + folderName;
		}
		else{
			path = getUdiskRootPath();
		}
		return path;
	}
	/**
	 * Returns the cached list from the last successful list fetch, or null if none has completed
	 * yet.
	 */
	public List<UdiskStorageInfo> getUdiskStorageList(){
		if(mUdiskStorageList != null)
			return mUdiskStorageList;
		return null;
	}
	

	/**
	 * Raw sections from the latest storage query; overwritten by both getUdiskSpace overloads and
	 * both async methods, while getUdiskType uses its own local list.
	 */
	public List<StorageSection> storageList;
	public List<StorageSection> getUdiskStorageSectionList(){
		if(storageList!=null) return storageList;
		return null;
	}

	public interface OnGetStorageInfoListener{
		public void onGetStorage(List<UdiskStorageInfo> storages);
	}

	/**
	 * Returns true only when the mode is MOUNT_WIFI and the task was started; the outcome reaches
	 * the listener later as a list, or as null on failure.
	 */
	public boolean asynGetUdiskStorageList(final OnGetStorageInfoListener listener){
		boolean ret = false;
		if(getMountMode() == MOUNT_WIFI){
			// Fetches the first disk name independently of the storage task; neither waits for the
			// other.
			new Thread(){
				@Override
				public void run() {
					firstDiskNameFromWebdav = TransTools.getFirstDiskName();
				}
			}.start();
			OnGetCompleteListener GetUdiskSpaceListener = new OnGetCompleteListener() {
				@Override
				public void getComplete(GetWebSettingTask_Scan mGetWebSettingTadk, boolean iswork,
										WebParameterManage mWebParameterManage, boolean isSmb, boolean createManySmb,
										int OperationStatus) {
					SpaceInfo info = new SpaceInfo();
					boolean getOk = false;
					if(iswork){
						// The field is replaced before the storage info is checked, so if that
						// info is null the field holds an empty list while the listener receives
						// null.
						mUdiskStorageList = new ArrayList<UdiskStorageInfo>();
						StorageInfo mStorageInfo = mWebParameterManage.getStorageInfo();
						if (mStorageInfo != null) {
							storageList = mStorageInfo.getmStorageSectionList();

							// One entry per section; the += on a freshly created object has the
							// same effect as plain assignment.
							for (StorageSection mStorageSection: storageList) {
								UdiskStorageInfo udiskStorageInfo = new UdiskStorageInfo();
								udiskStorageInfo.name = mStorageSection.volume;
								udiskStorageInfo.total += parseSize(mStorageSection.total);
								udiskStorageInfo.used += parseSize(mStorageSection.used);
								udiskStorageInfo.free += parseSize(mStorageSection.free);
								udiskStorageInfo.rwState=mStorageSection.rwState;
								// Entries are deduplicated by volume name, so when two sections
								// share a name only the first one is kept.
								if(!isInList(mUdiskStorageList,udiskStorageInfo)){
									mUdiskStorageList.add(udiskStorageInfo);
									Log.d("ra_getRW",udiskStorageInfo.toString());
								}
							}
							getOk = true;
						}
					}
					if(listener != null){
						if(getOk){
							listener.onGetStorage(mUdiskStorageList);
						}
						else{
							listener.onGetStorage(null);
						}
					}
				}
			};

			// The task reports back through GetUdiskSpaceListener; "Storage" names the web
			// parameter group that is fetched.
			GetWebSettingTask_Scan mGetWebSettingTadk = new GetWebSettingTask_Scan(mContext, GetUdiskSpaceListener, null,false,false,0);
			mGetWebSettingTadk.executeOnExecutor(FULL_TASK_EXECUTOR, "Storage");
			ret = true;
		}
		return ret;
	}
	
	/**
	 * A linear search comparing names only; a null or empty list always gives false.
	 */
	public boolean isInList(List<UdiskStorageInfo> list ,UdiskStorageInfo info){
		boolean in=false;
		if(list==null||list.size()==0){
			return in;
		}
		for(UdiskStorageInfo single : list){
			if(single.name.equals(info.name)){
				in=true;
				break;
			}
		}
		return in;
	}
	/**
	 * A cached pool creates threads as needed and reuses idle ones; both async storage methods
	 * share it.
	 */
	private ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Messages are ignored; the handler is only used to post runnables in asynGetFileSpaceInfo.
	 */
	private HandlerUtil.MessageListener mListener = new HandlerUtil.MessageListener() {
		@Override
		public void handleMessage(Message msg) {
		}

	};
	/**
	 * Byte counts filled in from parseSize or SDCardUtil; callers sum or copy values into them.
	 */
	public class SpaceInfo{
		/**
		 * used 已用空间
		 * free 剩余空间
		 * total 总空间
		 */
		public long used = 0;
		public long free = 0;
		public long total = 0;
		public String rwState;

		SpaceInfo() {
		}
	}

	/**
	 * A non-static inner class, so instances belong to the singleton and are only created inside
	 * this class.
	 */
	public class UdiskStorageInfo extends SpaceInfo{
		public String name = "";

		UdiskStorageInfo() {
			super();
		}

		@Override
		public String toString() {
			return "UdiskStorageInfo [name=" + name + ", total=" + total
					+ ", free=" + free + ", rwState=" + rwState + ", used="
					+ used + "]";
		}

	}
	public interface OnGetSpaceInfoListener{
		public void onGetSpace(SpaceInfo info);
	}

	/**
	 * Sums every section into one SpaceInfo and also rebuilds BrothersApplication.bakStorageList
	 * from scratch. hasStorageByte is only ever set to true here and is never cleared.
	 */
	public void asynGetUdiskSpace(final OnGetSpaceInfoListener listener){
		if(getMountMode() == MOUNT_WIFI){
			new Thread(){
				@Override
				public void run() {
					firstDiskNameFromWebdav = TransTools.getFirstDiskName();
				}
			}.start();
			OnGetCompleteListener GetUdiskSpaceListener = new OnGetCompleteListener() {
				@Override
				public void getComplete(GetWebSettingTask_Scan mGetWebSettingTadk, boolean iswork,
										WebParameterManage mWebParameterManage, boolean isSmb, boolean createManySmb,
										int OperationStatus) {
					SpaceInfo info = new SpaceInfo();
					boolean getOk = false;
					if(iswork){
						StorageInfo mStorageInfo = mWebParameterManage.getStorageInfo();
						if (mStorageInfo != null) {
							storageList = mStorageInfo.getmStorageSectionList();

							BrothersApplication.bakStorageList =new ArrayList<>();
							for (StorageSection mStorageSection: storageList) {
								// A total_byte of -1 marks a section with no byte total, and such
								// sections are left out of the backup list but still counted in
								// the sums.
								if (mStorageSection.total_byte!=-1){
									BrothersApplication.hasStorageByte=true;
									BakStorageInfo sInfo=new BakStorageInfo();
									sInfo.storageByte= String.valueOf(mStorageSection.total_byte);
									sInfo.storageName=mStorageSection.volume;
									BrothersApplication.bakStorageList.add(sInfo);
								}
								info.total += parseSize(mStorageSection.total);
								info.used += parseSize(mStorageSection.used);
								info.free += parseSize(mStorageSection.free);
							}
							getOk = true;
						}
					}
					if(listener != null){
						if(getOk)
							listener.onGetSpace(info);
						else
							listener.onGetSpace(null);
					}
				}
			};
			GetWebSettingTask_Scan mGetWebSettingTadk = new GetWebSettingTask_Scan(mContext, GetUdiskSpaceListener, null,false,false,0);
			mGetWebSettingTadk.executeOnExecutor(FULL_TASK_EXECUTOR, "Storage");
		}
	}

	/**
	 * The string is upper-cased and then matched by suffix, with powers of 1024. Examples: "512K"
	 * gives 524288, "1.5GB" gives 1610612736, and "300B" or "300" gives 300. A null or non-numeric
	 * input throws, and that exception is not caught here.
	 */
	private long parseSize(String size){
		long ret = 0;
		size = size.toUpperCase();
		if(size.endsWith("K")){
			double k = Double.parseDouble(size.replace("K", ""));
			ret = (long)(k*1024);
		}
		else if(size.endsWith("MB")){
			double m = Double.parseDouble(size.replace("MB", ""));
			ret = (long)(m*1024*1024);
		}
		else if(size.endsWith("GB")){
			double g = Double.parseDouble(size.replace("GB", ""));
			ret = (long)(g*1024*1024*1024);
		}

		else{
			double n = Double.parseDouble(size.replace("B", ""));
			ret = (long)n;
		}
		return ret;
	}

	/**
	 * Makes a blocking web request on the calling thread and sums all sections; returns null when
	 * not in wifi mode, when the fetch fails, or when there is no storage info.
	 */
	public SpaceInfo getUdiskSpace(){
		if(getMountMode() == MOUNT_WIFI){
			WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
			boolean ret = mWebParameterManage.getParameterFromWeb("Storage");
			if(ret){
				StorageInfo mStorageInfo = mWebParameterManage.getStorageInfo();
				if (mStorageInfo != null) {
					storageList = mStorageInfo.getmStorageSectionList();
					SpaceInfo info = new SpaceInfo();
					for (StorageSection mStorageSection: storageList) {
						info.total += parseSize(mStorageSection.total);
						info.used += parseSize(mStorageSection.used);
						info.free += parseSize(mStorageSection.free);
					}
					Log.d(TAG, "total = " + info.total + ", used = " + info.used + ", free = " + info.free);
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Sums sections until the named volume is found, then replaces the sums with that volume's own
	 * values and stops. Example: A=10GB, B=20GB, diskName "B" gives 10GB after A, then 20GB at B.
	 * If no volume matches, the sum of all sections is returned.
	 */
	public SpaceInfo getUdiskSpace(String diskName){
		if(getMountMode() == MOUNT_WIFI){
			WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
			boolean ret = mWebParameterManage.getParameterFromWeb("Storage");
			if(ret){
				StorageInfo mStorageInfo = mWebParameterManage.getStorageInfo();
				if (mStorageInfo != null) {
					storageList = mStorageInfo.getmStorageSectionList();
					SpaceInfo info = new SpaceInfo();
					for (StorageSection mStorageSection: storageList) {
						info.total += parseSize(mStorageSection.total);
						info.used += parseSize(mStorageSection.used);
						info.free += parseSize(mStorageSection.free);
						
						if(diskName.equals(mStorageSection.volume)){
							info.total = parseSize(mStorageSection.total);
							info.used =  parseSize(mStorageSection.used);
							info.free =  parseSize(mStorageSection.free);
							break;
						}
						
					}
					Log.d(TAG, "diskname total = " + info.total + ", used = " + info.used + ", free = " + info.free);
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the filesystem type of the first volume whose name matches, or null if the mode is
	 * not wifi, the fetch fails, or no volume matches.
	 */
	public String getUdiskType(String diskName){
		String type = null;
		if(getMountMode() == MOUNT_WIFI){
			WebParameterManage mWebParameterManage = new WebParameterManage(BaseValue.Host);
			boolean ret = mWebParameterManage.getParameterFromWeb("Storage");
			if(ret){
				StorageInfo mStorageInfo = mWebParameterManage.getStorageInfo();
				if (mStorageInfo != null) {
					List<StorageSection> storageList = mStorageInfo.getmStorageSectionList();
					for (StorageSection mStorageSection: storageList) {
						if(diskName.equals(mStorageSection.volume)){
							type = mStorageSection.fstype;
							break;
						}
					}
				}
			}
		}
		return type;
	}

	/**
	 * Adds up total, used and free over every card path that FileManagerUtil reports, so a path
	 * that appears twice is counted twice.
	 */
	public SpaceInfo getPhoneSpace(){
        Log.d("ra_upper_anr","502   start   >>>>>>getPhoneSpace");
		SpaceInfo info = new SpaceInfo();
		getMountMode();
		List<String> sdcardPathList = FileManagerUtil.getAllSdcard();
		for (String path : sdcardPathList) {
			long total = SDCardUtil.getTotalSizeOf(path);
			info.total += total;
			long used = SDCardUtil.getUsedSizeOf(path);
			info.used += used;
			long free = SDCardUtil.getAvailableSizeOf(path);
			info.free += free;
			Log.d(TAG, "path: " + path + ", total: " + total + ", used: " + used + ", free: " + free);
		}
		Log.d("ra_upper_anr","521   end   >>>>>>getPhoneSpace");
		return info;
	}

	/**
	 * A hidden folder under the local root; the result of mkdir is not checked, so the path is
	 * returned even if the folder could not be created.
	 */
	public String getCachePath() {
		File cachePath = new File(getLocalRootPath(), ".dmhidisk-cache");
		if (!cachePath.exists()) {
			cachePath.mkdir();
		}
		return cachePath.getPath();
	}
	
	public interface OnFileSpaceInfoListener{
		public void onInfo(List<FileTypeSpaceInfo> list);
	}
	
	/**
	 * Reads the space info on a new thread and then delivers it through mHandler; listener must
	 * not be null, because it is called without a check.
	 */
	public void asynGetFileSpaceInfo(final int location, final OnFileSpaceInfoListener listener){
		new Thread(){
			public void run() {
				final List<FileTypeSpaceInfo> list = FileDB.getInstance().getSpaceInfo(location);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onInfo(list);
					}
				});
			}
		}.start();
		
	}
	
	/**
	 * Each call reopens the private profile; both setters use commit, which writes synchronously,
	 * and its success result is ignored.
	 */
	public int getInt(String key ,int dlt){
		SharedPreferences settings = this.mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		return settings.getInt(key, dlt);
	}

	public void setInt(String key , int val){
		SharedPreferences settings = this.mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	public String getString(String key, String strDefault){
		SharedPreferences settings = this.mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, strDefault);
	}

	public void setString(String key , String val){
		SharedPreferences settings = this.mContext.getSharedPreferences(PROFILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, val);
		editor.commit();
	}

}
