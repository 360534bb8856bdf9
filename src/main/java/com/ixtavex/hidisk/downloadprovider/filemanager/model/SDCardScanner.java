/*
 * Walks either local directory trees or, when no paths are given, a WebDAV-mounted U-disk, and
 * records media files in the database in per-directory batches. Each directory gets a fresh parent
 * id from one synchronized counter. Its qualifying files go into a CacheInfo buffer, then
 * cacheToDB inserts the buffer, posts one handler message per media category and clears it, before
 * the scan descends into subdirectories. startScan first reads the backup-display setting, which
 * decides whether U-disk files under "Backup Folder" are kept. cancel() sets a volatile flag that
 * stops further descent and further inserts.
 */
package com.ixtavex.hidisk.downloadprovider.filemanager.model;

import android.os.Handler;

import com.dm.baselib.BaseValue;
import com.norvinia.util.FileInfoUtils;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 扫描手机或U盘上的文件，并保存到数据库
 *
 */
public class SDCardScanner {

    public static final int MSG_FIND_FILE            = HandlerUtil
	                                                         .generateId();

    public static final int MSG_SDCARD_SCAN_FINISH     = HandlerUtil.generateId(); // 扫描完毕

    public static final int MSG_UDISK_SCAN_FINISH     = HandlerUtil.generateId(); // 扫描完毕

    private static final int[] TYPE = { XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY.ordinal(), XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY.ordinal(), XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY.ordinal(), XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY.ordinal() };

    private static final String    TAG                 = SDCardScanner.class
                                                               .getSimpleName();

    /**
     * Built once when the class loads, from the storage roots known at that moment; every entry
     * ends with a separator, e.g. root "/sdcard" gives "/sdcard/Android/".
     */
    private static List<String> scanSdCardFilterPath = createFiltPath();


    /**
     * Separate batch buffers for local and U-disk files; each holds one directory's files until
     * cacheToDB clears it.
     */
    private CacheInfo mLocalInfo = new CacheInfo();
    private CacheInfo mUdiskInfo = new CacheInfo();

    private Filter             mFilter          = new Filter();



    private FileDB mDb               ;
    private List<String> mScanPaths;
    private Handler   mListener           ;
    /**
     * Volatile so that a cancel() made on another thread is seen by the scanning thread at its
     * next check.
     */
    private volatile boolean   mCanceled        = false;

    private PathScanner        mPathScanner;

    private boolean            mIgnoreHideFiles       ;

    /**
     * Byte thresholds: local pictures under 10240 bytes and local audio under 102400 bytes are not
     * saved.
     */
    public static final int PICTRUE_MIN_SIZE  = 10 * 1024;
    public static final int AUDIO_MIN_SIZE = 100 * 1024;
	private final int BATCH_CACHE_SIZE =  30;

	/**
	 * Paths already walked in this scan, keyed by exact string, so a root listed twice is walked
	 * only once.
	 */
	private Map<String, Object> mScannedPath       = new HashMap<String, Object>();
	/**
	 * Last id handed out; ids start at 1 and rise by one for each directory visited.
	 */
	private long globalParentId = 0;
	/**
	 * Stays false unless the stored setting's bakDisplay is 1; decides whether U-disk Backup
	 * Folder files are kept.
	 */
	private boolean backUpDisplay = false;
	String remotrParentPath;


    /**
	 * @param service
	 *            activity传过来的 handler，做完文件遍历后回调
	 * @param paths
	 *            扫描路径，如果为null则扫描U盘,不为空则扫描指定路径
	 * @param ignoreHideFiles
	 *            是否忽略扫描点文件和目录
	 * @param db
	 *            数据库
	 */
    public SDCardScanner(Handler service, List<String> paths,
    		boolean ignoreHideFiles, FileDB db) {
        mListener = service;
        mScanPaths = paths;
        mIgnoreHideFiles = ignoreHideFiles;
        mDb = db;
        mPathScanner = new PathScanner();

        // The no-argument init adds no entries, so this PathScanner's cache list stays empty here.
        mPathScanner.init();
        mCanceled = false;
    }

    private static List<String> createFiltPath() { //需要过滤的目录
        List<String> list = FileManagerUtil.getAllSdcard();
        List<String> retVal = new ArrayList<String>();
        for (String fp : list) {
	        // Roots with or without a trailing separator both produce "root/Android/" and the
	        // like, with no doubled or missing slash.
	        if (fp.endsWith(File.separator)) {
		        retVal.add(fp + "Android" + File.separator);
		        retVal.add(fp + "backups" + File.separator);
		        retVal.add(fp + "data" + File.separator);
		        retVal.add(fp + "tencent" + File.separator + "MobileQQ"
				        + File.separator + "head" + File.separator);
	        }
	        else {
		        retVal.add(fp + File.separator + "Android" + File.separator);
		        retVal.add(fp + File.separator + "backups" + File.separator);
		        retVal.add(fp + File.separator + "data" + File.separator);
		        retVal.add(fp + File.separator + "tencent" + File.separator + "MobileQQ"+ File.separator + "head" + File.separator);
	        }
        }
        return retVal;
    }

    /**
	 * 开始扫描文件目录
	 */

    public void startScan() {
	    // The setting is read before any walking, so backUpDisplay holds one value for the whole
	    // scan; if the read throws IOException, the scan still runs with the earlier value.
	    try{
		    BakSetDBManager bakSetM=new BakSetDBManager(BrothersApplication.sApplication);
		    BakSetBean bsBean= bakSetM.getDiskBakSetting(StaticVariate.mac);
		    bakSetM.closeDB();
		    if(bsBean != null){
				backUpDisplay = bsBean.bakDisplay==1?true:false;
		    }
	    }catch (IOException e){
		    e.printStackTrace();
	    }


        // Null paths means the U-disk; otherwise each given root is walked as location 0, in list
        // order.
        if (mScanPaths == null) {
            startScanUdisk();

        }
        else {
            for (String root : mScanPaths) {
                getSubFiles(root, 0);
            }
        }
    }
	public void startScanUdisk(){
		// Only the Wi-Fi mount is walked; in any other mode the scan does nothing.
		if(UDiskConfig.getInstance().getMountMode()==UDiskConfig.MOUNT_WIFI){
			Sardine sardine = SardineFactory.begin();
			getSubFilesFromUdisk("/webdav/",sardine);
		}
	}

	public void cancel() {
        mCanceled = true;
    }
	public void getSubFilesFromUdisk(String path,Sardine sardine){
		if (mCanceled) return;
		// The id is taken before listing, so a directory whose listing fails still uses up an id.
		long parentId = incParentId();

		String url = BaseValue.Host+path;
		url= FileInfoUtils.encodeUri(url);
		List<DavResource> resources = null;
		try {
			resources = sardine.list(url);
		}catch (Exception e){
			e.printStackTrace();
		}
		if(resources !=null && resources.size()>0){
			ArrayList<String> reservedFolderPathList = new ArrayList<String>();
			ArrayList<DavResource> reservedFileList = new ArrayList<DavResource>();
			DavResource mDavResource = null;

			int index = 0;
			int isBackUpFolder = 0;
			for (int i = 0; i < resources.size() ; i++) {
				// 第一项是当前目录本身，跳过
				if(index == 0){
					index ++ ;
					continue;
				}
				index ++;
				mDavResource = resources.get(i);

				if (mDavResource.isDirectory()) {
					reservedFolderPathList.add(mDavResource.getPath());
				} else {
					String fileName = mDavResource.getName();
					String[] testA = mDavResource.getPath().split("/");
					// 过滤
					if (mIgnoreHideFiles
							&& fileName.startsWith(".")) {
						continue;
					}

					// Splitting "/webdav/usb/Backup Folder/a.jpg" on "/" gives "", "webdav",
					// "usb", "Backup Folder", "a.jpg", so files whose third folder below the root
					// is Backup Folder are kept only when backUpDisplay is on. Paths with fewer
					// segments take the else branch.
					if(testA.length>3 && testA[3]!=null && testA[3].equals("Backup Folder")){
						if(backUpDisplay){
							// Once set, the flag applies to the whole batch passed to
							// saveDavResources for this directory.
							isBackUpFolder=1;
							reservedFileList.add(mDavResource);
						}
					}else {
						reservedFileList.add(mDavResource);
					}
				}
			}
			// Files are saved before descending, so a parent's batch reaches the database and the
			// listener before its children's batches.
			saveDavResources(reservedFileList, parentId, 1 ,isBackUpFolder);
			for (String p : reservedFolderPathList) {
				getSubFilesFromUdisk(p,sardine);
			}
		}
	}

    /**
     * Keeps files whose name maps to a known category, with no size minimum, and marks them
     * LOCATION_WIFI_UDISK; the location argument only reaches cacheToDB as the messages' arg2.
     * cacheToDB runs even for an empty batch, which then posts no message.
     */
    private void saveDavResources(ArrayList<DavResource> davResourceList, long parentId, int location,int isBackUpFolder){
	    XLFileTypeUtil.EFileCategoryType type;
	    XLFile xlFile;

	    for (DavResource mDavResource: davResourceList) {
		    type = XLFileTypeUtil.getFileCategoryTypeByName(mDavResource.getName());
		        if (type != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {
					xlFile = new XLFile();
					xlFile.mPath = mDavResource.getPath();
					xlFile.mSize = mDavResource.getContentLength();
					xlFile.mLastModify = mDavResource.getModified().getTime();
					xlFile.mType = type;
					xlFile.mLocation = XLFile.LOCATION_WIFI_UDISK;
					xlFile.parentId = parentId;
					xlFile.folderIsBackUp = isBackUpFolder;
		            mUdiskInfo.mtemp.add(xlFile);
		        }
	    }
	    cacheToDB(mUdiskInfo,location);
    }


    //分配给子文件夹的id，避免重复
	private synchronized long incParentId() {
		return ++globalParentId;
	}

    private void getSubFiles(String path, int location) {
	    if (mCanceled) {
		    return;
	    }
	    // Taken before the duplicate check, so revisiting a path still uses up an id.
	    long parentId = incParentId();
		if(mScannedPath.get(path) ==null) {
			mScannedPath.put(path, 1);
			File file = new File(path);
			File[] subfiles = file.listFiles();
			if (subfiles != null) {
				ArrayList<String> reservedFolderPathList = new ArrayList<String>();
				ArrayList<File> reservedFileList = new ArrayList<File>();
				for (File f : subfiles) {
					// 过滤
					if (f.getName().startsWith(".") || f.isHidden() || isFiltPath(f)) {
						continue;
					}
					if (f.isDirectory()) { // 若文件夹，递归搜索
						// A folder that holds a regular .nomedia file is left out together with
						// its whole subtree; a .nomedia that is a directory does not count.
						File nomedia = new File(buildPath(f.getAbsolutePath()) + ".nomedia");
						if(!nomedia.exists() || nomedia.isDirectory()) {
							reservedFolderPathList.add(f.getAbsolutePath());
						}
					} else {
						reservedFileList.add(f);
					}
				}

				// This directory's files go to the database before any subfolder is walked.
				saveFiles(reservedFileList, parentId, location);
				for (String p : reservedFolderPathList) {
					getSubFiles(p, location);
				}
			}
		}
    }


    private void saveFiles(ArrayList<File> fileList, long parentId, int location){
	    if(fileList!=null && fileList.size()>0) {
		    XLFileTypeUtil.EFileCategoryType type;
		    XLFile xlFile;
		    for (File f : fileList) {
			    // The category comes from the name in the full path; E_OTHER files are never
			    // saved.
			    type = XLFileTypeUtil.getFileCategoryTypeByName(f.getAbsolutePath());
			    if (type != XLFileTypeUtil.EFileCategoryType.E_OTHER_CATEGORY) {
				    // 过滤过小的图片和音频
				    boolean isSave = true;
				    // E.g. an 8192-byte picture is dropped, while a video or book of any size is
				    // kept.
				    if (type == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY
						    && f.length() < PICTRUE_MIN_SIZE) {
					    isSave = false;
				    }
				    if (type == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY
						    && f.length() < AUDIO_MIN_SIZE) {
					    isSave = false;
				    }
				    if (isSave) {
					    xlFile = new XLFile();
					    xlFile.mPath = f.getAbsolutePath();
					    xlFile.mSize = f.length();
					    xlFile.mLastModify = f.lastModified();
					    xlFile.mType = type;
					    xlFile.mLocation = location;
					    xlFile.parentId = parentId;
					    mLocalInfo.mtemp.add(xlFile);
				    }
			    }
		    }
		    // One insert and one round of messages per directory, and only when that directory had
		    // files.
		    cacheToDB(mLocalInfo, location);
	    }
    }

    /**
	 * 过滤不需要扫描的目录
	 */
    private boolean isFiltPath(File f) {
        // A null or empty prefix list filters nothing.
        if (scanSdCardFilterPath == null || scanSdCardFilterPath.size() <= 0) {
	        return false;
        }
        for (String p : scanSdCardFilterPath) {
	        if (f.getPath().startsWith(p)) {
		        return true;
	        }
        }
        return false;
    }

    private String buildPath(String p) {
	    return p.endsWith("/") ? p : p + "/";
    }

    /**
	 * 保存文件到数据库,
	 */
    private void cacheToDB(CacheInfo info, int location) {
	    // A cancel skips the insert and the messages and also returns before the clear, so the
	    // batch stays in mtemp.
	    if (mCanceled) {
		    return;
	    }
	    mDb.insertAll(info.mtemp);

	    if (mListener != null) {
		    // The copy and the per-category lists built from it are new objects, so clearing mtemp
		    // below does not empty what the handler later reads.
		    List<XLFile> destination = new ArrayList<XLFile>();
		    for (int i = 0; i < info.mtemp.size(); i++) {
			    destination.add(info.mtemp.get(i));
		    }
		    sendTpyeCallBack(destination,location);
	    }
	    info.mtemp.clear();
    }

    private void sendTpyeCallBack(List<XLFile> destination,int location) {
	    if (mListener != null) {
		    // Sends one message per category present, in the order video, picture, book, music.
		    // Each message carries that category's files of the batch (listeners count every file
		    // they get), with arg1 as the category ordinal and arg2 as location.
		    for (int index : TYPE) {
			    List<XLFile> typed = new ArrayList<XLFile>();
			    for (XLFile f : destination) {
				    // A file whose type index matches none of the four entries goes into no
				    // message.
				    if (index == f.getTypeIndex()) {
					    typed.add(f);
				    }
			    }
			    if (typed.size() > 0) {
				    mListener.obtainMessage(FileManagerFace.MSG_CACHE_TO_DB, index, location, typed).sendToTarget();
			    }
		    }
	    }
    }
    /**
     * Buffer for one directory's files between collection and cacheToDB.
     */
    private static class CacheInfo {
        List<XLFile> mtemp = new ArrayList<XLFile>();
        int        mCacheTimes = 0;
    }

    /**
     * Accepts a name unless it starts with a dot while mIgnoreHideFiles is set, is one of the
     * PathScanner's cache directories, or ends with a temporary extension in any letter case; e.g.
     * "clip.TMP" is rejected.
     */
    private class Filter implements FilenameFilter {

        public boolean accept(File dir, String filename) {
            // 过滤掉以.开头的文件和存储路径，过滤掉迅雷使用的缓存目录和临时文件
            return (!mIgnoreHideFiles || !filename.startsWith("."))
                    && !mPathScanner.isThunderCacheFile(dir.getAbsolutePath()
                            + File.separator + filename)
                    && !mPathScanner.isThunderTempFile(filename.toLowerCase());
        }
    }

}
