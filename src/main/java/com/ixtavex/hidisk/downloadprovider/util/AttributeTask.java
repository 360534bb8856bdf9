/*
 * Gathers the size and contents counts of a file or folder in the background and shows them in a
 * property dialog. onPreExecute copies the name, path and date from the given XLFile. For a plain
 * file it also takes the size and picks a display mode, then builds the dialog. doInBackground
 * walks a folder locally or through the WiFi disk listing, adding to the shared fileSize, fileNum
 * and folderNum counters. Throttled publishProgress calls make onProgressUpdate redraw the size
 * and contents text on the UI thread. The taskFlag field, cleared by onClick or when the task
 * ends, makes every walk stop at its next check.
 */
package com.ixtavex.hidisk.downloadprovider.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLDir;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.ui.dialog.UDiskAttributeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttributeTask extends AsyncTask<String, String, Boolean> implements DialogInterface.OnClickListener{
	Context mContext;
	/**
	 * These values are matched as the literals 0, 1 and 2 in updateMsg's switch.
	 */
	static final private int SHOWTYPEISFILE=0;
	static final private int SHOWTYPEISDIR=1;
	static final private int SHOWTYPEISLIST=2;
	
	private static final String TAG="AttributeTask"; 
	
	int showType;
	List<XLFile> mlfd;
	XLFile mfiledata;
	
	String filePath,fileName,absolutePath,sSize,sfileBit;
	String msg,sfileDate="";
	/**
	 * The counters are written by the background walk and read by updateMsg on the UI thread.
	 */
	long fileDate=0,fileSize=0;
	int fileNum=0,folderNum=0;
	/**
	 * This is true from construction, and every walk loop checks it before handling each entry.
	 */
	boolean taskFlag;
	
	UDiskAttributeDialog attributeDialog=null;
	
	public AttributeTask(Context mContext) {
		super();
		this.mContext = mContext;
		this.taskFlag = true;
	}
	
	public AttributeTask(Context mContext,XLFile mfiledata) {
		this(mContext);
		this.mfiledata = mfiledata;
	}	
	
	public AttributeTask(Context mContext,List<XLFile> mlfd) {
		this(mContext);
		// Copying the list means later additions or removals by the caller do not change what this
		// task sees.
		this.mlfd = new ArrayList<XLFile>(mlfd);
	}	
	
	@Override
	protected void onPreExecute() {		

		if(mlfd!=null){		
			showType=SHOWTYPEISLIST;
			
			// List mode reads the first item, so an empty list throws at get(0).
			File tfile = new File(mlfd.get(0).getDirPath());
			absolutePath = tfile.getParent();
			fileNum = 0;
			folderNum = 0;
			fileSize = 0;
		}else if(mfiledata!=null){
			filePath = mfiledata.getDirPath();	
			fileName = mfiledata.getName();
			
			File tfile = new File(mfiledata.getDirPath());
			absolutePath = tfile.getParent();
			sfileDate = mfiledata.getLastModified("yyyy-MM-dd HH:mm:ss");
			fileDate = mfiledata.mLastModify;			
			fileSize = 0;
			fileNum = 0;
			folderNum = 0;
			fileSize = 0;
			
			// A plain file needs no background walk, because its size is formatted here from
			// mSize. A folder starts at size 0 and grows as doInBackground counts.
			if(mfiledata.isDir()){	
				showType=SHOWTYPEISDIR;
			}else{
				showType = SHOWTYPEISFILE;
				fileSize = mfiledata.mSize;
				sSize = FileTools.changeFileSize(fileSize);
				sfileBit = FileTools.changeFileSizeShow(fileSize);
			}
		}

		// The dialog is built here on the UI thread before doInBackground starts, so later
		// onProgressUpdate calls have a dialog to update. List mode has no file to show, so it
		// builds none.
		if(mfiledata!=null){
			showAlertDislog();
		}

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.taskFlag = false;
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		updateMsg();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// For file and list modes b stays null, and onPostExecute only clears taskFlag.
		Boolean b = null;
		
		if(this.showType==SHOWTYPEISDIR){
			b = this.showAttributeDialog(this.mfiledata);
		}		
		else if(this.showType==SHOWTYPEISLIST){
			
		}
		return b;
	}

	/**
	 * The counting method is chosen by location and folder type: PICTRUE folders count only
	 * picture files in their own level, and other folders are walked recursively. The closing
	 * ProgressUpdate(0) always publishes, so the final totals reach the dialog even when the last
	 * throttled update was skipped.
	 */
	public boolean showAttributeDialog(final XLFile filedata){		

		Log.e("DialogLogic - showAttributeDialog","absolutePath:"+this.absolutePath);
		Log.e("DialogLogic - showAttributeDialog","fileDate:"+this.fileDate+"\t sfileDate:"+this.sfileDate);
		if(filedata.isDir()){
			if(filedata.mLocation == XLFile.LOCATION_WIFI_UDISK){
				switch(((XLDir)filedata).mDirType){
				case PICTRUE :				
					WebCurLevelDirAttribute(filedata.getDirPath(),EFileCategoryType.E_PICTURE_CATEGORY);
					break;
				default:
					WebDirAttribute(filedata.getDirPath());
					break;
				}
			}
			else{
				switch(((XLDir)filedata).mDirType){
				case PICTRUE :
					getCurLevelFileLocalInfo(new File(filedata.getDirPath()),EFileCategoryType.E_PICTURE_CATEGORY);
					break;
				default:
					getFileLocalInfo(new File(filedata.getDirPath()));
					break;
				}				
			}

		}else{
			if(filedata.mLocation == XLFile.LOCATION_WIFI_UDISK)
				WebFileAttribute(filedata);
			else
				getFileLocalInfo(new File(filedata.getDirPath()));
		}

		ProgressUpdate(0);

		return true;
	}	
	
	/**
	 * This counts recursively, and the starting folder counts toward folderNum too. A folder A
	 * holding file f and folder B with file g ends with folderNum 2, fileNum 2 and fileSize =
	 * f.mSize + B.mSize + g.mSize, since a subfolder's own mSize is added as well. It returns
	 * false when the path is missing or the task was stopped.
	 */
	private boolean getFileLocalInfo(File mFile) {
		if(mFile!=null && taskFlag && mFile.exists()){
			if(mFile.isDirectory()){
				folderNum ++;
				List<XLFile> arrfile = FileOperationHelper.listLocalDir(mFile.getAbsolutePath(), false);
				if(arrfile!=null){
					for(XLFile tf:arrfile){
						if(this.taskFlag){
							if(tf.isDir()){
								fileSize += tf.mSize;
								getFileLocalInfo(new File(tf.getDirPath()));
							}else{
								fileSize += tf.mSize;
								fileNum++;
							}
						}else{
							return false;
						}
					}
				}			
			}else{
				// The starting path is a plain file, so its length is read from disk.
				fileSize += mFile.length();
				fileNum++;
			}
			ProgressUpdate(1);
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * This counts only the direct children that are files of mType. Pictures must be at least
	 * 10240 bytes and music at least 102400 bytes. For example, an 8,000-byte picture is skipped
	 * and a 20,000-byte one is counted. folderNum is left at 0, so the dialog shows only a file
	 * count.
	 */
	private boolean getCurLevelFileLocalInfo(File mFile, EFileCategoryType mType) {
		if(mFile!=null && taskFlag && mFile.exists()){
			if(mFile.isDirectory()){
				List<XLFile> arrfile = FileOperationHelper.listLocalDir(mFile.getAbsolutePath(), false);
				if(arrfile!=null){
					for(XLFile tf:arrfile){
						if(this.taskFlag){
							if(!tf.isDir() && tf.mType == mType){
								if(mType == EFileCategoryType.E_PICTURE_CATEGORY){
									if(tf.mSize >= 10*1024){
										fileSize += tf.mSize;
										fileNum++;
									}
								}else if(mType == EFileCategoryType.E_MUSIC_CATEGORY){
									if(tf.mSize >= 100*1024){
										fileSize += tf.mSize;
										fileNum++;
									}
								}else{
									fileSize += tf.mSize;
									fileNum++;
								}
							}
						}else{
							return false;
						}
					}
				}			
			}
			ProgressUpdate(1);
		}else{
			return false;
		}
		return true;
	}	
	
	/**
	 * This follows the same counting rules as getFileLocalInfo, with listings fetched over WiFi. A
	 * listing that throws is treated as null.
	 */
	public boolean WebDirAttribute(String DirPath) {
		List<XLFile> fileList = null;
		folderNum++;
		try{
			fileList = FileOperationHelper.listUdiskDirByWiFi(DirPath,false);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (fileList != null) {
			for (XLFile tfd : fileList) {
				if (this.taskFlag) {
					if (tfd.isDir()) {
						fileSize += tfd.mSize;
						WebDirAttribute(tfd.getDirPath());
					} else {
						fileSize += tfd.mSize;
						fileNum++;
					}
				} else {
					return false;
				}
			}
			fileList.clear();
			ProgressUpdate(1);
		}else{
			Log.d("ra_attr_error","dirpath = "+DirPath.toString());
			// This undoes the increment above, so a folder that could not be listed is not
			// counted.
			folderNum --;
			return false;
		}

		return true;
	}	
	
	/**
	 * This applies the same type and minimum-size rules as getCurLevelFileLocalInfo to a WiFi
	 * listing.
	 */
	public boolean WebCurLevelDirAttribute(String DirPath, EFileCategoryType mType) {
		List<XLFile> fileList = null;
		
		try{
			fileList = FileOperationHelper.listUdiskDirByWiFi(DirPath,false);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (fileList != null) {
			for (XLFile tfd : fileList) {
				if (this.taskFlag) {
					if (!tfd.isDir() && tfd.mType == mType) {		
						if(mType == EFileCategoryType.E_PICTURE_CATEGORY){
							if(tfd.mSize >= 10*1024){
								fileSize += tfd.mSize;
								fileNum++;
							}
						}else if(mType == EFileCategoryType.E_MUSIC_CATEGORY){
							if(tfd.mSize >= 100*1024){
								fileSize += tfd.mSize;
								fileNum++;
							}
						}else{
							fileSize += tfd.mSize;
							fileNum++;
						}
					}
				} else {
					return false;
				}
			}
			fileList.clear();
			ProgressUpdate(1);
		}else{
			Log.d("ra_attr_error","dirpath = "+DirPath.toString());
			return false;
		}

		return true;
	}		
	
	public boolean WebFileAttribute(XLFile file) {
		// The counters are replaced, not added to, so they hold exactly one file.
		fileSize = file.mSize;
		fileNum = 1;
		ProgressUpdate(1);
		return true;
	}	

	/**
	 * The strings are rebuilt from fileSize on every call. The method runs on the UI thread
	 * through onProgressUpdate and once from showAlertDislog.
	 */
	private void updateMsg() {
		sSize = FileTools.changeFileSize(fileSize);
		sfileBit = FileTools.changeFileSizeShow(fileSize);
		String sizeToShow = "";
		String containToShow = "";
		switch(this.showType){
			case 0:
				sizeToShow = sSize +" (" +sfileBit+ " "+mContext.getResources().getString(R.string.DM_Attribute_Bit)+")";
				if(this.attributeDialog!=null){
					this.attributeDialog.getSizeTextView().setText(sizeToShow);
				}
				break;
			case 1:
				sizeToShow = sSize +" (" +sfileBit+ " "+mContext.getResources().getString(R.string.DM_Attribute_Bit)+")";
				// folderNum includes the starting folder, so after a recursive walk it is at least
				// 1. It stays 0 only for per-level picture counting or a failed WiFi listing.
				if(folderNum>0){
					containToShow = fileNum+" "+mContext.getResources().getString(R.string.DM_Attribute_File)+","+folderNum+" "+mContext.getResources().getString(R.string.DM_More_Detail_Folder);
				}else{
					containToShow = fileNum+" "+mContext.getResources().getString(R.string.DM_Attribute_File);
				}
				if(this.attributeDialog!=null){
					this.attributeDialog.getSizeTextView().setText(sizeToShow);
					this.attributeDialog.getContainTextView().setText(containToShow);
				}
				break;
			case 2:
				break;
			default:
				return;
		}
	}

	/**
	 * This needs mfiledata to be set. The fixed fields are filled once here, and the contents row
	 * is shown only for directories. The updateMsg call before show gives the initial text: the
	 * file size, or zero for a folder.
	 */
	public void showAlertDislog() {
		this.attributeDialog = new UDiskAttributeDialog(mContext,1);
		this.attributeDialog.setTitleContent(Util.getInstance().getContext().getString(R.string.DM_ActionSheet_Property));
		this.attributeDialog.getTypeTextView().setText(XLFileTypeUtil.getFileTypeString(mfiledata));
		this.attributeDialog.getTypeImageView().setImageResource(XLFileTypeUtil.getFileLogo(mfiledata));
		this.attributeDialog.getNameTextView().setText(mfiledata.getName());
		this.attributeDialog.getPathTextView().setText(mfiledata.getDirPath());
		this.attributeDialog.getLastModifyTextView().setText(mfiledata.getLastModified("yyyy-MM-dd HH:mm:ss"));
		if(mfiledata.isDir()){
			this.attributeDialog.getContainRelativeLayout().setVisibility(RelativeLayout.VISIBLE);
		}else{
			this.attributeDialog.getContainRelativeLayout().setVisibility(RelativeLayout.GONE);
		}
		this.updateMsg();
		this.attributeDialog.show();
	}

	private long lastTime = 0;
	// Level 0 always publishes; other levels are throttled to one update per 500 ms
	private boolean ProgressUpdate(int level) {		
		if(level == 0){
			lastTime = System.currentTimeMillis();			
			publishProgress(new String[]{});
		}else{
			// Take lastTime at 800 ms. A level-1 call at 1000 ms is skipped because only 200 ms
			// have passed, while a call at 1400 ms publishes. The values are empty because
			// onProgressUpdate does not read them.
			if(System.currentTimeMillis() - lastTime > 500){
				lastTime = System.currentTimeMillis();				
				publishProgress(new String[]{});
			}
		}
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button only clears taskFlag. The running walk then returns false at its next check,
		// and the AsyncTask itself is not cancelled.
		this.taskFlag = false;		
	}	
	
}
