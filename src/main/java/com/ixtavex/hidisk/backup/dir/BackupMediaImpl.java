/*
 * Runs one media backup pass. It collects the phone's media entries, narrows them through a chain
 * of filters and checks the target disk's free space. It then uploads the remaining files one by
 * one and reports progress and the result through the backup listener. backup() fixes the order:
 * the size, user-setting and local-database filters run first. addRemoteUrl then gives each entry
 * its remote URL and loads the disk's type flag and free space, and only after that are files
 * already on the remote dropped and checkSpace and UploadAllFiles run. pause, resume and cancel
 * are called from another thread and act on the running upload through isPause, isCancel,
 * curUploadStream and controlLock.
 */
package com.ixtavex.hidisk.backup.dir;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dm.utils.old.FileInfoUtils;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.backup.db.AlreadyBakMediaBean;
import com.ixtavex.hidisk.backup.db.AlreadyBakMediaDBManager;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.db.SystemDBTool;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.model.IFileDetails;
import com.ixtavex.hidisk.backup.model.MFile;
import com.ixtavex.hidisk.backup.model.MyBoolean;
import com.ixtavex.hidisk.backup.model.OtherFileDetails;
import com.ixtavex.hidisk.backup.model.UploadFileInfo;
import com.ixtavex.hidisk.backup.tools.AbstractBackupFile;
import com.ixtavex.hidisk.backup.tools.AllFileInfo;
import com.ixtavex.hidisk.backup.tools.BackupFileDir;
import com.ixtavex.hidisk.backup.tools.BackupFileType;
import com.ixtavex.hidisk.backup.tools.FileTypeUtil;
import com.ixtavex.hidisk.backup.tools.GetBakLocationTools;
import com.ixtavex.hidisk.backup.tools.MediaDetailUtil;
import com.ixtavex.hidisk.backup.tools.MediaSettingManager;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.backup.tools.StringTools;
import com.ixtavex.hidisk.backup.tools.UploadFileInputStream;
import com.ixtavex.hidisk.backup.trans.TransTools;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupMediaImpl extends AbstractBackupFile 
{
	/**
	 * Disk type string that addRemoteUrl compares against the value from UDiskConfig.getUdiskType
	 * to set isNoSupportMoreThan4G.
	 */
	public static final String FAT32 = "msdos";
	/**
	 * 4 × 1024³ = 4,294,967,296 bytes; when isNoSupportMoreThan4G is set, UploadAllFiles skips any
	 * file at least this long, so a file of exactly this size is skipped too.
	 */
	public static final long fourG = 1024L * 1024L * 1024L * 4;
	
    /**
     * Static flag set true just before the upload loop and false after it, each change followed by
     * a state broadcast so other components can read the current state from it.
     */
    public static boolean State_Bu_Media = false;
	
	private List<BackupFileDir> backupFileDirList = new ArrayList<BackupFileDir>();
	private ArrayList<AllFileInfo> backupFilesList = new ArrayList<AllFileInfo>();
	/**
	 * Monitor that pauseThread waits on and resumeThread notifies; it serves only the pause
	 * handshake.
	 */
	private Object controlLock = new Object();
	private Context context;
	/**
	 * Stream of the file being uploaded, replaced on each attempt; pause and cancel close it from
	 * another thread.
	 */
	private UploadFileInputStream curUploadStream = null;
	
	private long totalFilesSize;
	
	/**
	 * Bytes counted as finished across files, added to after each uploaded or missing file and
	 * passed to every onProgress call.
	 */
	private long totalProgress;
	
	private boolean isCancel = false;
	
	private boolean isPause = false;

	private boolean isUploadSuccess = false;
	
	/**
	 * addRemoteUrl sets this from the disk's type on each run: true for a FAT32 disk, false for
	 * any other.
	 */
	public static boolean isNoSupportMoreThan4G = false;
	
	/**
	 * Free bytes on the backup disk, filled in by addRemoteUrl when the disk reports space info,
	 * otherwise keeping its previous value (initially 0); checkSpace compares the pending total
	 * against it.
	 */
	public long storageFree = 0;

	public BackupMediaImpl(Context context) 
	{
		super(context);
		this.context = context;
	}

	@Override
	public int backup() 
	{
		// Default result, returned with the network message when an early check fails.
		int resultCode = 13;
		isCancel = false;
		
		if(UDiskConfig.getInstance().getMountMode() == UDiskConfig.MOUNT_NONE)
		{
			getBackupFileListener().onCompleted(false, 13, "备份数据上传失败,请检查您的网络！", null, null);
			return resultCode;
		}
		
        // Locks on the application instance while refreshing the shared first-disk name, so the
        // static is not written alongside other code that locks on the same object.
        synchronized (BrothersApplication.getInstance()) 
        {
        	TransTools.first_remote_disk =  TransTools.getFirstDiskName();
        }
        
        if(TransTools.first_remote_disk==null)
        {
			getBackupFileListener().onCompleted(false, 13, "备份数据上传失败,请检查您的网络！", null, null);
			return resultCode;
        }

        ArrayList<MFile> mediaList = SystemDBTool.getPhoneMFiles(context);
        try 
        {
			// Order matters: the local filters shrink the list before addRemoteUrl, which also
			// sets storageFree and isNoSupportMoreThan4G for checkSpace and UploadAllFiles, and
			// before the per-file remote check. An IOException from any step, such as missing
			// backup settings, ends the run with code 13.
			mediaList =  filterFileSize(mediaList);
			mediaList =  filterUserSetting(mediaList);
			mediaList =  filterLocalBakDB(mediaList);
			addRemoteUrl(mediaList);			
			mediaList =  filterRemoteBackuped(mediaList);
		} 
        catch (IOException e1) 
		{
			e1.printStackTrace();
			getBackupFileListener().onCompleted(false, 13, "备份数据上传失败,请检查您的网络！", null, null);
			return resultCode;
		}
        
        // cancel() may arrive during the remote check, which stops early and leaves a partial
        // list, so the run is abandoned here with code 12.
        if(isCancel == true)
        {
			getBackupFileListener().onCompleted(false, 12, "备份取消！", null, null);
			return 12;
        }
        
        // Runs before the empty check; for a null or empty list it returns true, so that case
        // still reaches code 11.
        if(checkSpace(mediaList)==false)
		{
			getBackupFileListener().onCompleted(false, 16, "备份取消！", null, null);
			return 16;
		}
        
        if (mediaList == null || mediaList.size() == 0)
		{
			getBackupFileListener().onCompleted(false, 11, "不需要备份！", null, null);
			return 11;
		}
		
		// Both flags are raised and broadcast only once there is work to upload; only
		// State_Bu_Media is lowered again at the end of this method.
		BackupService.State_Bu = true;
        sendUpdateBUStateBroadcast();

		State_Bu_Media = true;
        sendUpdateBUStateBroadcast();
        
        // 开始上传文件
        try 
        {
			resultCode = UploadAllFiles(mediaList);
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = 13;
		}
       
        State_Bu_Media = false;
        sendUpdateBUStateBroadcast();
		
		return resultCode;
	}

	/**
	 * Sums getSize() of every pending entry and fails when the total exceeds storageFree; e.g.
	 * three entries of 2,000,000 bytes need 6,000,000, so 5,000,000 free returns false.
	 */
	private boolean checkSpace(ArrayList<MFile> allneedbackupfiles)
	{
		boolean isenough = true;
		if (allneedbackupfiles != null && allneedbackupfiles.size() > 0)
		{
			long allneedfileSize = 0; 
			for (MFile m : allneedbackupfiles) 
			{
				allneedfileSize += m.getSize();
			}
			if (allneedfileSize > storageFree)
			{
				isenough = false;
			}
		}
		
		return isenough;
	}
	
	private void getBackupFileList()
	{
		String fileStr = "/storage/emulated/0/testUpload;/storage/emulated/0/testUpload2;";
		String files[] = fileStr.split(";");
		for(int i=0; i<files.length; i++)
		{
			BackupFileDir backupFileDir = new BackupFileDir(files[i].substring(files[i].lastIndexOf("/")+1),files[i],files[i],true);
			setBackupFileDir(backupFileDir, true);
		}

		for(BackupFileDir fileDir : backupFileDirList)
		{
			backupFilesList.addAll(FileDirmanager.getFilesList(fileDir.getPath()));
		}
		
		for(AllFileInfo fileInfo : backupFilesList)
		{
			totalFilesSize += new File(fileInfo.getPath()).length();
		}
	}
	
	/**
	 * Keeps entries whose parent path exactly equals one of the media folders chosen in the
	 * settings. It then keeps type-1 entries only if image backup is on and every other type only
	 * if video backup is on. A null folder list passes nothing, and a missing settings row for the
	 * current mac throws IOException after the database is closed.
	 */
	private ArrayList<MFile> filterUserSetting(ArrayList<MFile> oldList) throws IOException
	{
		ArrayList<MFile> resList = null;
		if(oldList==null)
		{
			return resList;
		}
		resList = new ArrayList<MFile>();
		
		
		ArrayList<MFile> res1List = new ArrayList<MFile>();
		ArrayList<String> sedParentList = MediaSettingManager.getSelectedMediaDir(context);
		for(int i=0;i<oldList.size();i++)
		{
			if(sedParentList!=null)
			{
				for(int j=0;j<sedParentList.size();j++)
				{
					if( oldList.get(i).getParentPath().equals(sedParentList.get(j)) )
					{
						res1List.add(oldList.get(i));
						break;
					}
				}
			}
		}
		
		
	    BakSetDBManager bakSetM = new BakSetDBManager(context);
		BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
		if(bsBean==null)
		{
			bakSetM.closeDB();
			throw new IOException("null BakSetBean");
		}
		bakSetM.closeDB();
		boolean selectImage = false;
		if( bsBean.bakImage==1)
		{
			selectImage = true;
		}
		boolean selectVideo = false;
		if( bsBean.bakVideo==1)
		{
			selectVideo = true;
		}
		
		for(int i=0;i<res1List.size();i++)
		{
			if( res1List.get(i).getType()==1 )
			{
				if(selectImage==true)
				{
					resList.add( res1List.get(i) );
				}
			}
			else
			{
				if(selectVideo==true)
				{
					resList.add( res1List.get(i) );
				}
			}
		}
		
		return resList;
	}
	
	/**
	 * Drops entries of 5000 bytes or less, judged by the size stored on the MFile rather than the
	 * file on disk; a 5000-byte entry is dropped, a 5001-byte one kept.
	 */
	private ArrayList<MFile> filterFileSize(ArrayList<MFile> oldList) throws IOException
	{
		ArrayList<MFile> resList = null;
		if(oldList==null)
		{
			return resList;
		}
		resList = new ArrayList<MFile>();

		for(int i=0;i<oldList.size();i++)
		{
			if( oldList.get(i).getSize()>5000 )
			{
				resList.add( oldList.get(i) );
			}
		}
		
		return resList;
	}
	
	/**
	 * Removes entries whose path already appears in the per-device database of uploaded files,
	 * named from StaticVariate.mac. Each entry is compared with each record, so the cost grows
	 * with both lists; a null query result keeps every entry.
	 */
	private ArrayList<MFile> filterLocalBakDB(ArrayList<MFile> oldList) throws IOException
	{
		ArrayList<MFile> resList = null;
		if(oldList==null)
		{
			return resList;
		}
		resList = new ArrayList<MFile>();
		
		AlreadyBakMediaDBManager alreadyManager = new AlreadyBakMediaDBManager(context, StaticVariate.mac + ".db");
		
		ArrayList<AlreadyBakMediaBean> bakedBeanList = alreadyManager.getBakedMediaFiles();
    	
		for(int i=0;i<oldList.size();i++)
		{
			if(bakedBeanList==null)
			{
				resList.add( oldList.get(i) );
			}
			else
			{
				boolean exist = false;
				for(int j=0;j<bakedBeanList.size();j++)
				{
					if( oldList.get(i).getPath().equals( bakedBeanList.get(j).filePath) )
					{
						exist = true;
						break;
					}
				}
				if(exist==false)
				{
					resList.add(oldList.get(i));
				}
			}
		}
		
		return resList;
	}

	/**
	 * Asks the remote side, through one shared Sardine client, whether each entry is already
	 * there, and keeps the ones that are not. The cancel check sits only on the path of files
	 * still to upload, so cancelling stops at the next such file and returns what was gathered so
	 * far.
	 */
	private ArrayList<MFile> filterRemoteBackuped(ArrayList<MFile> oldList) throws IOException
	{
		ArrayList<MFile> resList = null;
		if(oldList==null)
		{
			return resList;
		}
		
		resList = new ArrayList<MFile>();
		Sardine sardine = SardineFactory.begin();
		
		for(int i=0;i<oldList.size();i++)
		{
			boolean result = TransTools.isMediaRemoteBackuped(oldList.get(i), sardine);
			if(result==false)
			{
				if(isCancel==true)
				{
					break;
				}

				resList.add(oldList.get(i));
			}
		}
		return resList;
	}

	/**
	 * Resolves the backup disk and media folder once, and getBakDiskName fills returnB, whose
	 * value selects the folder name. Every entry's remote URL is built from those two. With a
	 * non-null disk name it also refreshes isNoSupportMoreThan4G and storageFree; otherwise both
	 * keep their previous values.
	 */
	private void addRemoteUrl(ArrayList<MFile> list)
	{
		if(list==null)
		{
			return;
		}
		MyBoolean returnB = new MyBoolean();
		String diskName = GetBakLocationTools.getBakDiskName(returnB);
		String folderName = GetBakLocationTools.getBakMediaFolderName(returnB.value);
		for(MFile filedir: list)
		{
			String remoteUrl = StaticVariate.getRemoteBUUrl(filedir, diskName,folderName);
			filedir.setRemoteUrl(remoteUrl);
		}
		
		if(diskName!=null)
		{
			String diskType = UDiskConfig.getInstance().getUdiskType(diskName);
			
			isNoSupportMoreThan4G = FAT32.equals(diskType);

			UDiskConfig.SpaceInfo spaceInfo = UDiskConfig.getInstance().getUdiskSpace(diskName);
			if(spaceInfo!=null)
			{
				storageFree = spaceInfo.free;
			}
		}
	}	
	
	/**
	 * Sets the flag the upload loop checks at the start of each file and closes the stream the
	 * current upload reads from.
	 */
	@Override
	public void pause() 
	{
		isPause = true;
		try 
		{
			if(curUploadStream!=null)
			{
				curUploadStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the flag before notifying controlLock, so the loop woken in pauseThread does not find
	 * it still set.
	 */
	@Override
	public void resume() 
	{
		isPause = false;
		resumeThread();
	}

	/**
	 * Sets isCancel, which the remote filter, the retry loop and the upload loop check, and closes
	 * the stream of the transfer in progress.
	 */
	@Override
	public void cancel() 
	{
        Log.d("ra_cancelM", "ra_cancelM");
		isCancel = true;
		try 
		{
			if(curUploadStream!=null)
			{
				curUploadStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds or removes a directory depending on isSelected and always returns true; adding does not
	 * check for duplicates, and List.remove drops only the first equal entry.
	 */
	@Override
	public boolean setBackupFileDir(BackupFileDir backupFileDir,
			boolean isSelected) 
	{
		if(isSelected)
		{
			backupFileDirList.add(backupFileDir);
		}
		else 
		{
			backupFileDirList.remove(backupFileDir);
		}
		return true;
	}

	@Override
	public List<BackupFileDir> getBackupFileDirs() 
	{
		return backupFileDirList;
	}

	@Override
	public BackupFileType getBackupFileType() 
	{
		return BackupFileType.Dir;
	}

	@Override
	public boolean getBackupState() 
	{
		return false;
	}

	@Override
	public void setBackupState(boolean backupState) 
	{
		
	}
	
	/**
	 * Uploads the list in order and stops at the first file whose upload fails, so later files are
	 * not tried. Files over the size limit or with special symbols in their path are skipped and
	 * passed to onCompleted instead of counting as failures. The result is 10 when the loop passes
	 * the last index without cancel, 12 on cancel, and 13 otherwise.
	 */
	private int UploadAllFiles(ArrayList<MFile> filesList) throws IOException
	{
		isUploadSuccess = false;
		int backupedFileNum = 0;
		int resultCode;
		// Total of the files that exist on disk, used as the whole amount in every progress
		// report.
		totalFilesSize = getTotalFilesSize(filesList);
		int i = 0;
		
		ArrayList<String> backupedFilePaths = new ArrayList<String>();
		ArrayList<String> moreThan4GFilePaths = new ArrayList<String>();
		ArrayList<String> isContainSpecialSymbolsFilePaths = new ArrayList<String>();
		for(i=0; i<filesList.size(); i++)
		{
			if(isPause)
			{
				pauseThread();
				i--;
			}
			
			if(isCancel)
			{
				break;
			}
			
			File backupFile = new File(filesList.get(i).getPath());
			long fileLength = backupFile.length();
			if(isNoSupportMoreThan4G)
			{
				if(fileLength >= fourG) // 4G
				{
					moreThan4GFilePaths.add(backupFile.getAbsolutePath());
					continue;
				}
			}
			
			if(StringTools.isContainSpecialSymbols(backupFile.getAbsolutePath()))
			{
				isContainSpecialSymbolsFilePaths.add(backupFile.getAbsolutePath());
				continue;
			}
			
			String fileRemoteBackuppath = filesList.get(i).getRemoteUrl();
			File parentFile = new File(backupFile.getParent());
			// A file removed since the scan is reported as complete rather than failing the run;
			// File.length gives 0 for it, so totalProgress does not change.
			if(backupFile.exists() == false)
			{
				totalProgress +=  backupFile.length();
				getBackupFileListener().onProgress(backupFile.length(), backupFile.length(), i, totalProgress, totalFilesSize, filesList.size(),backupFile.getPath());
				continue;
			}
			
			int fileType = getFileType(backupFile.getName());
			UploadFileInfo uploadFileInfo = new UploadFileInfo(backupFile.getName(),
					backupFile.length(),
					backupFile.getAbsolutePath(),
					fileType,
					FileInfoUtils.mimeType(backupFile.getName()),
					new Date(backupFile.lastModified()),
					fileRemoteBackuppath,
					backupFile.getAbsolutePath(),
					parentFile.getName(),
					new Date(parentFile.lastModified()),
					getFileDetails(fileType, backupFile));
				
			boolean ret = false;
			// tryNum starts at 2 and is decremented before the test, allowing two attempts: 1 >= 0
			// and 0 >= 0 pass, -1 fails. A FileNotFoundException sets it to 0 so the next test
			// ends the retries.
			int tryNum = 2;
			
			while(ret == false && --tryNum >= 0 && isCancel == false)
			{
				try 
				{					
					// Each attempt reports 0 bytes done, then wraps the file in a fresh stream
					// that is given the listener and the progress totals.
					getBackupFileListener().onProgress(0, backupFile.length(), i, totalProgress, totalFilesSize, filesList.size(),backupFile.getPath());
					curUploadStream = new UploadFileInputStream(new FileInputStream(backupFile), getBackupFileListener(), backupFile.length(), i, totalProgress, totalFilesSize, filesList.size(), backupFile.getPath(), backupFile.lastModified());
					ret = TransTools.upLoadLocalStream(uploadFileInfo, curUploadStream);
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
					tryNum = 0;
				}
		    }
			
			// 上传失败则停止后续文件的备份
			if(ret == false)
			{
				break;
			}

			//记录已备份文件
			backupedFileNum++;
			
			isUploadSuccess = true;
			backupedFilePaths.add(backupFile.getPath());
			
			totalProgress +=  backupFile.length();
			getBackupFileListener().onProgress(backupFile.length(), backupFile.length(), i, totalProgress, totalFilesSize, filesList.size(),backupFile.getPath());
		}
		
		// Records each uploaded path in the local database even if the run later failed or was
		// cancelled, so the next run's filterLocalBakDB skips them; existBakedFile keeps rows from
		// being duplicated.
		if(isUploadSuccess==true)
		{
			AlreadyBakMediaDBManager alreadyManager = new AlreadyBakMediaDBManager(context, StaticVariate.mac + ".db");
			for(String e: backupedFilePaths )
			{
				if(alreadyManager.existBakedFile(e)==false)
				{
					AlreadyBakMediaBean bean = new AlreadyBakMediaBean(e);
					alreadyManager.addBakedFile(bean);
				}
			}
		}
		
		String resultMsg;
		// i reaches filesList.size() only when the loop was never broken, because skipped files
		// use continue.
		if(isCancel == false && i >= filesList.size())
		{
			resultCode = 10;
			resultMsg = "备份成功！";
		}
		else if(isCancel == true)
		{
			resultCode = 12;
			resultMsg = "备份取消！";
		}
		else
		{
			resultCode = 13;
			resultMsg = "备份数据上传失败,请检查您的网络！";
		}
		
		getBackupFileListener().onCompleted(resultCode == 10, resultCode, resultMsg, moreThan4GFilePaths, isContainSpecialSymbolsFilePaths);
		
		return resultCode;
	}
	
	/**
	 * Counts on-disk lengths rather than MFile sizes and skips files that no longer exist; a null
	 * list gives 0.
	 */
	private long getTotalFilesSize(ArrayList<MFile> filesList)
	{
		long totalFilesSize = 0;
		if(filesList==null)
		{
			return 0;
		}
		else
		{
			for(int i=0;i<filesList.size();i++)
			{
				File backupFile = new File(filesList.get(i).getPath());
				if(backupFile.exists() == false)
				{
					continue;
				}
				totalFilesSize += backupFile.length();
			}
		}
		
		return totalFilesSize;
	}
	
	/**
	 * Blocks the upload thread on controlLock until resumeThread calls notifyAll; an interrupt
	 * also ends the wait, and the loop carries on.
	 */
	private void pauseThread()
	{
		synchronized (controlLock) 
		{
			try {
				controlLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void resumeThread()
	{
		synchronized (controlLock) 
		{
			controlLock.notifyAll();
		}
	}
	
	// 1 图片, 2 音乐, 8 视频, 16 文档, 32 压缩包, 128 其他
	private int getFileType(String filename)
	{
		int fileType = 128;
		// Any category not matched below, including unknown names, stays 128.
		FileTypeUtil.EFileCategoryType fileCategoryType = FileTypeUtil.getFileCategoryTypeByName(filename);
		if(fileCategoryType == FileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY)
		{
			fileType = 1;
		}
		else if(fileCategoryType == FileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY)
		{
			fileType = 2;
		}
		else if(fileCategoryType == FileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY)
		{
			fileType = 8;
		}
		else if(fileCategoryType == FileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY)
		{
			fileType = 16;
		}
		else if(fileCategoryType == FileTypeUtil.EFileCategoryType.E_ZIP_CATEGORY)
		{
			fileType = 32;
		}
		
		return fileType;
	}
	
	/**
	 * Only codes 1, 8 and 2 get media-specific details; document, archive and other codes all get
	 * a new OtherFileDetails.
	 */
	private IFileDetails getFileDetails(int fileType, File file)
	{
		IFileDetails fileDetails = null;
		
		switch(fileType) {
			case 1:
				fileDetails = MediaDetailUtil.getImageDetails(file);
				break;
			case 8:
				fileDetails = MediaDetailUtil.getVideoDetails(context, file);
				break;
			case 2:
				fileDetails = MediaDetailUtil.getAudioDetails(context, file);
				break;
			default:
				fileDetails = new OtherFileDetails();
				break;
		}
		
		return fileDetails;
	}
	
    /**
     * The intent carries no extras, so receivers learn the new state only from the static flags.
     */
    private void sendUpdateBUStateBroadcast()
    {
        Intent i = new Intent("State_Update_Action_DMHiDisk");
        context.sendBroadcast(i);
    }
}
