/*
 * Hosts the shared dialog and file-operation plumbing that the app's file-browsing activities
 * inherit. init binds FileOperationService and passes it the caller's Handler, which also carries
 * the download callbacks back to the UI thread. Copy, move, delete and rename requests leave their
 * file list in the static FileOperationService.selectedList and start the service with an op code
 * in a Bundle. The service-side callbacks (onSameFile, onMoreThan4G, AwardExtraSDCardPermission)
 * write an answer into a SameNameInfo and release its semaphore. A receiver registered between
 * onStart and onStop turns backup and stop broadcasts into dialogs or cancellation.
 */
package com.ixtavex.hidisk.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.hidisk.R;
import com.dm.share.IntentShare;
import com.ixtavex.hidisk.FileOperationHelper;
import com.ixtavex.hidisk.FileOperationService;
import com.ixtavex.hidisk.UDiskConfig;
import com.ixtavex.hidisk.Util;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.AttributeTask;
import com.ixtavex.hidisk.downloadprovider.util.FileTools;
import com.ixtavex.hidisk.toast.DMToast;
import com.ixtavex.hidisk.ui.dialog.ImgDialog;
import com.ixtavex.hidisk.ui.dialog.MessageDialog;
import com.ixtavex.hidisk.ui.dialog.MsgWidthCheckBoxDialog;
import com.ixtavex.hidisk.ui.dialog.ProgressDialog;
import com.ixtavex.hidisk.ui.dialog.SelectItemDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskEditTextDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskListViewDialog;
import com.ixtavex.hidisk.ui.dialog.UDiskTextViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class BaseMainActivity extends FragmentActivity{
	
	/**
	 * Set to the activity itself in onCreate; the dialogs, toasts and the download callbacks use
	 * it as their Context.
	 */
	public Context mContext;

	/** 悬浮框操作 */
	public ProgressDialog mProgressDialog;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected. The progress-dialog
	 * cancel buttons and the stop broadcast call it directly, so they assume init has bound the
	 * service.
	 */
	private FileOperationService mOpService;

	/**
	 * Request code passed with the document-tree picker launched by triggerStorageAccessFramework.
	 */
	public final int REQUEST_CODE_STORAGE_ACCESS = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * 绑定服务
	 */
	private Handler mHandler;
	
	/**
	 * The Handler is stored before binding because onServiceConnected hands this same field to the
	 * service. doDownload and doFileOperationOnClick post to it too, so init must run before those
	 * are used. Each init needs a matching unInit with the same mConnection.
	 */
	public void init(Handler mHandler)
	{
		this.mHandler = mHandler;
		
		Intent intent = new Intent(this, FileOperationService.class);
		bindService(intent, mConnection, BIND_AUTO_CREATE);
	}
	
	public void unInit()
	{
		unbindService(mConnection);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registration here, paired with unregistration in onStop, limits broadcast handling to
		// the time the activity is visible.
		initBroadcastReceiver();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Open result dialogs are dismissed before the receiver goes away, so none is left
		// attached to a stopped activity.
		closeNoSpaceDialog();
		closeMoreThan4GDialog();
		closeSpecialSymbolsDialog();
		unInitBroadcastReceiver();
	}
	
	/**
	 * Builds a fresh receiver for each start and listens for four plain action strings. The sender
	 * must use exactly these strings.
	 */
	private void initBroadcastReceiver(){
		mMountReciver = new MountReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_STOP_ALL_OPERATE_DMHiDisk");
		filter.addAction("ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS");
		filter.addAction("ACTION_BACKUP_MORE_THAN_4G");
		filter.addAction("ACTION_BACK_NO_SPACE");

		registerReceiver(mMountReciver, filter);
	}

	/**
	 * The null check and reset keep a second onStop from unregistering a receiver that is already
	 * gone.
	 */
	private void unInitBroadcastReceiver(){
		if (mMountReciver != null){
			unregisterReceiver(mMountReciver);
			mMountReciver = null;
		}
	}
	
	private MountReciver mMountReciver;
	
	/**
	 * Sends each broadcast action to its handler. Stop cancels the bound service's current
	 * operation and the helper; the two backup actions read their file lists from static fields on
	 * BackupService; no-space shows a fixed message.
	 */
	class MountReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String mAction = intent.getAction(); 
			if (mAction.equals("ACTION_STOP_ALL_OPERATE_DMHiDisk")) {
				mOpService.cancelCurOperation();
				FileOperationHelper.stop();
			} else if (mAction.equals("ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS")) {
				createSpecialSymbols(
						BackupService.ContainSpecialSymbolsList);
			} else if (mAction.equals("ACTION_BACKUP_MORE_THAN_4G")) {
				createMoreThan4GDialog(BackupService.moreThan4GList);
			} else if (mAction.equals("ACTION_BACK_NO_SPACE")) {
				createNoSpaceDialog();
			}

		}
	}

	MessageDialog noSpaceDialog;

	/**
	 * Any earlier dialog of this kind is closed first, so repeated broadcasts replace the dialog
	 * rather than stacking copies.
	 */
	private void createNoSpaceDialog() {
		closeNoSpaceDialog();

		final String errMsg = getString(R.string.DM_Backup_Remind_No_Space_Stop);
		noSpaceDialog = new MessageDialog(this,1);
		noSpaceDialog.setTitleContent(getString(R.string.DM_Public_Tips));
		noSpaceDialog.setLeftBtn(getString(R.string.DM_Control_Definite),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						noSpaceDialog.dismiss();
					}
				});
		noSpaceDialog.setMessage(errMsg);
		noSpaceDialog.show();
	}

	/**
	 * The field is cleared only when the dialog is still showing. A dialog already dismissed by
	 * its own button keeps its reference until the next create replaces it.
	 */
	private void closeNoSpaceDialog() {
		if (noSpaceDialog != null) {
			if (noSpaceDialog.isShowing()) {
				noSpaceDialog.dismiss();
				noSpaceDialog = null;
			}
		}
	}

	MessageDialog moreThan4GDialog;

	/**
	 * Each path in the list becomes one line of the message body, for example ["/a.mkv", "/b.iso"]
	 * gives "/a.mkv\n/b.iso\n". An empty list gives an empty body under the first-message text.
	 */
	private void createMoreThan4GDialog(List<String> moreThan4G) {
		closeMoreThan4GDialog();

		StringBuffer errMsg = new StringBuffer();
		for (String s : moreThan4G) {
			errMsg.append(s);
			errMsg.append("\n");
		}

		moreThan4GDialog = new MessageDialog(this,1);
		moreThan4GDialog
				.setTitleContent(getString(R.string.DM_Public_Tips));
		moreThan4GDialog.setLeftBtn(getString(R.string.DM_Control_Definite),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						moreThan4GDialog.dismiss();
					}
				});
		moreThan4GDialog.setMessage(errMsg);
		moreThan4GDialog
				.setFirstMessage(getString(R.string.DM_Backup_Remind_To_Large_Skip));
		moreThan4GDialog.show();
	}

	private void closeMoreThan4GDialog() {
		if (moreThan4GDialog != null) {
			if (moreThan4GDialog.isShowing()) {
				moreThan4GDialog.dismiss();
				moreThan4GDialog = null;
			}
		}
	}

	MessageDialog specialSymbolsDialog;

	/**
	 * Same layout as the over-4G dialog, with a different lead text, built from the list of
	 * backed-up names with special symbols.
	 */
	private void createSpecialSymbols(List<String> containSpecialSymbols) {
		closeSpecialSymbolsDialog();

		StringBuffer errMsg = new StringBuffer();
		for (String s : containSpecialSymbols) {
			errMsg.append(s);
			errMsg.append("\n");
		}

		specialSymbolsDialog = new MessageDialog(this,1);
		specialSymbolsDialog
				.setTitleContent(getString(R.string.DM_Public_Tips));
		specialSymbolsDialog.setLeftBtn(
				getString(R.string.DM_Control_Definite),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						specialSymbolsDialog.dismiss();
					}
				});
		specialSymbolsDialog.setMessage(errMsg);
		specialSymbolsDialog
				.setFirstMessage(getString(R.string.DM_Backup_Remind_Special_Symbols_Skip));
		specialSymbolsDialog.show();
	}

	private void closeSpecialSymbolsDialog() {
		if (specialSymbolsDialog != null) {
			if (specialSymbolsDialog.isShowing()) {
				specialSymbolsDialog.dismiss();
				specialSymbolsDialog = null;
			}
		}
	}
	
	/**
	 * Obtains the service object through the local OperationBinder cast, which only works when the
	 * service runs in this process. It then hands over mHandler so the service can post its
	 * messages to the activity. Disconnection detaches the handler before dropping the reference.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mOpService = ((FileOperationService.OperationBinder) service).getService();
			mOpService.setHandler(mHandler);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mOpService.setHandler(null);
			mOpService = null;
		}
	};

	/**
	 * Asks how to handle a name clash. Each button writes a code into info.ret and then releases
	 * info.semp, which lets whatever waits on that semaphore go on. Rename gives 3 and skip gives
	 * 1; with the checkbox ticked the sign flips to -3 or -1. ret must be written before the
	 * release so the waiting side reads the answer.
	 */
	public void onSameFile(final FileOperationService.SameNameInfo  info) {
		final MsgWidthCheckBoxDialog  msg = new MsgWidthCheckBoxDialog(this);
		msg.setCheckText(getString(R.string.DM_Task_Confirm_Operate));
		msg.setMessage(getString(R.string.DM_Task_Same_File) + info.name);
		msg.setTitleContent(getString(R.string.DM_Public_Tips));
		msg.setLeftBtn(getString(R.string.DM_Task_Confirm_Rename),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (msg.getChecked())
				{
					info.ret = -3;
				}
				else 
				{
					info.ret = 3;
					  
				}
				info.semp.release() ;
				
			}
		});
		msg.setRightBtn(getString(R.string.DM_Task_Confirm_Jump),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (msg.getChecked())
				{
					info.ret = -1;/*不询问   跳过*/ 
				}
				else 
				{
					info.ret = 1;/*询问   跳过*/ 
					  
				}
				info.semp.release() ;
				
			}
		});
		msg.show();
       
		
		
	}

	/**
	 * The only button releases the semaphore without touching info.ret, so the waiting side keeps
	 * whatever ret already held.
	 */
	public void onMoreThan4G(final FileOperationService.SameNameInfo  info) {
		final String errMsg = String.format(
				getString(R.string.DM_Remind_Operate_Upload_Failed_Fat32),
				info.name);

		MessageDialog builder;
		builder = new MessageDialog(this,1);
		builder.setTitleContent(getString(R.string.DM_Public_Tips));
		builder.setLeftBtn(getString(R.string.DM_Task_Confirm_Jump),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						info.semp.release();
					}
				});
		builder.setMessage(errMsg);
		builder.show();
	}

	
	ImgDialog mImgDialog;
	/**
	 * Holds the SameNameInfo semaphore while the document-tree picker is open, so it can be
	 * released after the picker returns instead of in the button handler.
	 */
	Semaphore globalSemaphore;

	/**
	 * Asks the user to grant access to a removable card. The prompt shows only the first two
	 * segments of the path: "/mnt/sd1/photos/a.jpg" splits into ["", "mnt", "sd1", ...], the loop
	 * appends "/mnt" and then "/sd1", and it stops at i == 2, giving "/mnt/sd1".
	 */
	public void AwardExtraSDCardPermission(final FileOperationService.SameNameInfo mSameNameInfo) {
		final String path = mSameNameInfo.name;
		mImgDialog = new ImgDialog(mContext);
		mImgDialog.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
		StringBuffer filename=new StringBuffer("");
		if(path!= null)
		{
			String[] args=path.trim().split("\\/");
			if(args!= null)
			{
				for(int i=1;i<args.length;i++)
				{
					filename.append("/").append(args[i]);
					if(i>=2)
					{
						break;
					}
				}
			}
			
		}
		
		mImgDialog.setFirstMessage(String.format(getString(R.string.DM_extra_sd_card_request_permission),filename));

		mImgDialog.setLeftBtn(getString(R.string.DM_choose), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				// On Lollipop and later the semaphore is parked in globalSemaphore and not
				// released here, so the waiting side stays blocked through the picker. On older
				// releases it is released at once, since the picker is not used.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					globalSemaphore = mSameNameInfo.semp ;
					triggerStorageAccessFramework();
				}else {
					mSameNameInfo.semp.release();
				}
			}
		});
		// Cancel releases without any other change, so the waiting side resumes just as it does
		// after the pre-Lollipop choose path.
		mImgDialog.setRightBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSameNameInfo.semp.release();
			}
		});
		mImgDialog.show();
		
	}



	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void triggerStorageAccessFramework() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
	}
	


	private void closeImgDialog() {
		if (mImgDialog != null && mImgDialog.isShowing()) {
			mImgDialog.dismiss();
			mImgDialog = null;
		}
	}
	
	
	
	/**
	 * FileOperationHelper.strerr turns the numeric error into display text; the OK button has no
	 * listener beyond closing the dialog.
	 */
	public void onError(final int err) {
		String errMsg = FileOperationHelper.strerr(this, err);
		
		MessageDialog builder = null;
		builder=new MessageDialog(this, 1);
		builder.setTitleContent(getString(R.string.DM_Fileexplore_Operation_Warn_Error));
		builder.setLeftBtn(getString(R.string.DM_SetUI_Dialog_Button_Sure), null);
		builder.setMessage(errMsg);
		builder.show();
	}
	
	public void onSpecialSymbols(final String path) {
		final UDiskTextViewDialog specialSymbolsDialog =new UDiskTextViewDialog(this, 1);
		specialSymbolsDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
		specialSymbolsDialog.setClickButtonDismiss(true);
		specialSymbolsDialog.setContent(String.format(getString(R.string.DM_Fileexplore_Operation_contain_special_symbols), path));
		specialSymbolsDialog.setTitleContent(getString(R.string.DM_Fileexplore_Operation_fail));
		
		specialSymbolsDialog.setLeftBtn(getString(R.string.DM_Control_Definite), null);
		specialSymbolsDialog.show();
	}
	
	public void onSuccess(final String strOp, String uDiskName, List<XLFile> list, final int size){
		// No result is shown for delete, or when there is nothing to report.
		if (list == null || list.size() == 0 || strOp.equals(getString(R.string.fileexplore_operation_delete)))
			return;
		// The dialog appears while the stored flag is nonzero; it defaults to 1, so it shows until
		// the user ticks "no more tips".
		if( 0 != UDiskConfig.getInstance().getInt("ShowFileOperationSucceed_DMHiDisk", 1))
		{
			int location = list.get(0).mLocation;
			XLFileTypeUtil.EFileCategoryType type = list.get(0).getType();
			String dstPath;
			// The first file's location picks the destination shown: 0 gives the U-disk path for
			// that file type on uDiskName, and any other value gives the local path. The whole
			// batch is assumed to share the first file's type and location.
			if (location == 0)
			{
				dstPath = UDiskConfig.getInstance().getUdiskPath(type, uDiskName);
			}
			else 
			{
				dstPath = UDiskConfig.getInstance().getLocalPath(type);
			}
			
			final MsgWidthCheckBoxDialog  dialog = new MsgWidthCheckBoxDialog(this,1);
			String message= "";
            // An op other than copy or move leaves the prefix empty, so the message is just the
            // destination path.
            if(strOp.equals(getString(R.string.fileexplore_operation_copy))){
                message =  getString(R.string.DM_Fileexplore_Operation_Copy_File_Done);
            }
			else
			if(strOp.equals(getString(R.string.fileexplore_operation_move))){
                message =  getString(R.string.DM_Fileexplore_Operation_Move_File_Done);
            }
            message += dstPath;
			dialog.setTitleContent(getString(R.string.DM_Fileexplore_Operation_Titleoperation));
			dialog.setMessage(message + "\r\n\r\n" + getString(R.string.DM_Fileexplore_Remind_Operate_File_Count) + size);
			dialog.setCheckText( getString(R.string.DM_Fileexplore_Operation_No_More_Tips));
			dialog.setLeftBtn(getString(R.string.DM_Vod_Dialog_Logout_Ok),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
						if (dialog.getChecked())
						{
							UDiskConfig.getInstance().setInt("ShowFileOperationSucceed_DMHiDisk", 0);
						}
				}
			});
			dialog.show();
		}
	}

	
	/**
	 * Offers a long-press action menu. Files get Open, Share, Rename and Property; folders get
	 * only Rename and Property.
	 */
	public void LongClick(final XLFile xlfile)
	{
		Log.d("MTPActivity",xlfile.getDirPath());
		
		UDiskListViewDialog.MyItemClickListener ocl = new UDiskListViewDialog.MyItemClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// 目录没有打开和分享两项
				if(xlfile.isDir()){
					// Folder rows are shifted so both menus share one switch. A folder's row 0
					// (Rename) becomes case 2 and row 1 (Property) becomes case 3.
					which += 2;
				}
				switch(which){
					case 0:
						// Non-txt books and all pictures on the Wi-Fi U-disk are first copied into
						// the local cache and opened from there. Any other file goes straight to
						// FileTools.thirdPartOpen.
						if (xlfile.getType() == XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY && xlfile.mLocation == XLFile.LOCATION_WIFI_UDISK
								&& !xlfile.mPath.toLowerCase().endsWith(".txt"))
						{
							downloadFileToDO(mContext, xlfile, DOWN_TO_OPEN);
						}
						else
						if (xlfile.getType() == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY && xlfile.mLocation == XLFile.LOCATION_WIFI_UDISK)
						{
							downloadFileToDO(mContext, xlfile, DOWN_TO_OPEN);
						}
						else 
						{
							FileTools.thirdPartOpen(xlfile, mContext);
						}
						break;
					case 1:
						shareFile(xlfile);
						break;
					case 2:
						//重命名
						renameFile(xlfile);
						break;
					case 3:
						//属性
						AttributeTask mAttributeTask = new AttributeTask(mContext, xlfile);
						mAttributeTask.execute();
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		};
 

		ArrayList<String> datas = new ArrayList<String>();
		if (xlfile.isDir()) {
			datas.add(Util.getInstance().getContext().getString(R.string.DM_ActionSheet_Rename));
			datas.add(Util.getInstance().getContext().getString(R.string.DM_Maindialog_Property));
		} else { 
			datas.add(Util.getInstance().getContext().getString(R.string.DM_ActionSheet_Open_App));
			datas.add(Util.getInstance().getContext().getString(R.string.DM_ActionSheet_Share));
			datas.add(Util.getInstance().getContext().getString(R.string.DM_ActionSheet_Rename));
			datas.add(Util.getInstance().getContext().getString(R.string.DM_Maindialog_Property));			
		}		

	    UDiskListViewDialog listViewDialog = new UDiskListViewDialog(mContext, 1, datas, ocl);
	    listViewDialog.setTitleContent(Util.getInstance().getContext().getString(R.string.DM_Maindialog_Operation));
	    listViewDialog.show(); 	
	}
	
	/**
	 * Unsupported categories only raise a toast. Local files are shared from their own path; any
	 * other location is first downloaded to the cache by shareUdiskFile.
	 */
	public void shareFile(XLFile xlfile){
		if (!shareFormatSupport(xlfile.getType())){
			DMToast.showToast(mContext,mContext.getString(R.string.DM_Share_Format_Not_Support));
		}
		else{
			if (xlfile.mLocation == XLFile.LOCATION_LOCAL)
			{
				shareLocFile(xlfile);
			}
			else 
			{
				shareUdiskFile(xlfile);
			}
		}
		
	}
	
	public void shareLocFile(XLFile xlfile){
		int shareType = getIntentShareType(xlfile.getType());
		IntentShare.shareFile(xlfile.mPath, shareType, mContext);							
	}
	
	public void shareUdiskFile(XLFile xlfile){
		downloadFileToDO(mContext, xlfile, DOWN_TO_SHARE);		
	}
	
	/**
	 * A path that exactly equals a storage root is refused. For other paths the single file is run
	 * through the read-only filter, and an empty result means its disk is read-only.
	 */
	public void renameFile(final XLFile xlfile){
		if (isSystemPath(xlfile.mPath)){
			DMToast.showToast(this, getString(R.string.DM_More_Remind_System));
		}
		else{
			ArrayList<XLFile> reFiles_temp=new ArrayList<XLFile> ();
			reFiles_temp.add(xlfile);
		
			UDiskConfig config = UDiskConfig.getInstance();
			List<XLFile> reFiles_res=filterROFile(reFiles_temp,config.getUdiskStorageSectionList());
			
			if (reFiles_res.size() == 0)
			{
				DMToast.showToast(mContext,mContext.getString(R.string.DM_Read_Only_Operater_Remind),1);
			}
			else 
			{
				final String namePart = FileTools.getNameFromFileName(xlfile.getName());
				final String extendPart = FileTools.getExtendNameFromFileName(xlfile.getName());
				final UDiskEditTextDialog editTextDialog = new UDiskEditTextDialog(this,2);
				editTextDialog.setTitleContent(Util.getInstance().getContext().getString(R.string.DM_More_Rename_Title));
				editTextDialog.setLeftBtn(getString(R.string.DM_Vod_Dialog_Logout_Ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String newNamePart = editTextDialog.getEditContent();
						String newName = newNamePart+extendPart;
						// An empty base is refused even though the extension alone would make a
						// non-empty name.
						if((newName==null || newName.equals(""))||(newNamePart==null || newNamePart.equals(""))){
							DMToast.showToast(mContext,mContext.getString(R.string.DM_More_Rename_No_Enpty));
							return;
						}
						
						if (!FileTools.isValidFileName(newName)){
							DMToast.showToast(mContext,mContext.getString(R.string.DM_More_Rename_Name_Error));
						}
						else if (xlfile.getName().equals(newName)){
							DMToast.showToast(mContext,mContext.getString(R.string.DM_More_Rename_Placeholder));
						}
						else{
							List<XLFile> xlfileList=new ArrayList<XLFile>();
							xlfileList.add(xlfile);
							// Passes op code 3 together with the new name; the service receives
							// this through the same Bundle keys as the other operations.
							doFileRenameOperation(3, xlfileList, newName);
						}
					}
				});
				editTextDialog.setRightBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				editTextDialog.setEditContent(namePart);

				editTextDialog.show();
				// Focus is requested after show, once the dialog's views are attached.
				editTextDialog.getEditTextView().setFocusable(true);
				editTextDialog.getEditTextView().setFocusableInTouchMode(true);
				editTextDialog.getEditTextView().requestFocus(); 	
			}
		}	
	}
	
	/**
	 * Returns true only for an exact match with one of FileManagerUtil.getAllSdcard()'s entries,
	 * so a file inside a card root gives false. A null or empty list also gives false.
	 */
	private boolean isSystemPath(String xlfilePath){
		List<String> sdList = FileManagerUtil.getAllSdcard();
		if(sdList != null && sdList.size() > 0){
			for(String path : sdList){
				if(path.equals(xlfilePath)){
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * The list travels through the static FileOperationService.selectedList, not the intent, so it
	 * is set before startService. The new name rides in the Bundle under "rename_Key". The
	 * resource lookup result is not used.
	 */
	public void doFileRenameOperation(int op, List<XLFile> list,String newName) {
		FileOperationService.selectedList = list;
		Resources resource = this.getResources();

		Intent intent = new Intent(this, FileOperationService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("FileOperationService.extra_op", op);
		bundle.putString("rename_Key", newName);
		intent.putExtra("FileOperationService.extra_bundle", bundle);
		startService(intent);
	}
	
	
 
	
	/* 下载到缓存卡 */
	public int DOWN_TO_OPEN = 0;
	public int DOWN_TO_SHARE = 1;
	
	/**
	 * Clears the cancel flag left by any earlier download before starting a new one. The transfer
	 * is started before the dialog is shown, and its progress updates reach the dialog through
	 * mHandler.
	 */
	public void downloadFileToDO(final Context context, final XLFile file, final int type) {
		mCancelCache = false;
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgress(0);
		dialog.setMessage(context.getString(R.string.DM_Fileexplore_Loading_File));
		dialog.setTitleContent(context.getString(R.string.DM_Fileexplore_Operation_Titleoperation));
		dialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCancelCache = true;
			}

        });
		doDownload(context, file, dialog, type);
		dialog.show();
	}
	/**
	 * Written by the Cancel button on the UI thread and read by the progress callback, which
	 * returns it to the helper as the stop answer.
	 */
	private boolean mCancelCache = false;
	/**
	 * Downloads into the cache directory under the file's own name, so a second download with the
	 * same name targets the same cache file. mkdir creates only the last directory level, so the
	 * cache path's parent must already exist.
	 */
	public void doDownload(final Context context, final XLFile file, final ProgressDialog dialog, final int type) {
		final long fileSize = file.mSize;
        File directory = new File(UDiskConfig.getInstance().getCachePath());
        if (!directory.exists())
            directory.mkdir();
        final File dstFile = new File(UDiskConfig.getInstance().getCachePath(), file.getName());
		FileOperationHelper.getInstance().doDownload(file, dstFile.getPath(), new FileOperationHelper.DownloadListener(){

			@Override
			public boolean onProgressChange(long downBytes) {
				// Percentage from bytes done over mSize, for example 50 MB of 200 MB gives 25. A
				// file whose mSize is 0 makes this long division throw ArithmeticException.
				final int progress = (int)(downBytes * 100/fileSize) ;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.setProgress(progress);
					}
				});
				// Returns true once Cancel has been pressed, which hands the stop request back to
				// the helper on the next progress report.
				return mCancelCache;
			}

			@Override
			public int onFinished(final int err) {
				// The result is handled through mHandler so that the dialog and the open or share
				// step run on the handler's thread, not the download thread. err 0 means success;
				// any other value dismisses the dialog and shows a cache-failure toast.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (err == 0) {
							if(type == DOWN_TO_OPEN)
							{
								// A local XLFile is built for the cached copy, and openFile
								// receives both it and the original remote file.
								XLFile dstXLFile = new XLFile();
								dstXLFile.mPath = dstFile.getPath();
								dstXLFile.mLocation = XLFile.LOCATION_LOCAL;
								FileOperationHelper.openFile(BaseMainActivity.this.mContext, dstFile.getPath(), file.mType, file, dstXLFile);
							}
							else
							{
								int shareType = getIntentShareType(file.getType());
								IntentShare.shareFile(dstFile.getPath(), shareType, BaseMainActivity.this.mContext);							
							}
						}
						else {
							DMToast.showToast(context,mContext.getString(R.string.DM_Disk_Buffer_Fail),1);
						}
					}
				});
				return 0;
			}});
    }
	
	/**
	 * Maps a category to the int that IntentShare.shareFile expects: video 0, picture 1, book 2,
	 * music 3, and 4 for anything else.
	 */
	public int getIntentShareType(XLFileTypeUtil.EFileCategoryType EType){
		int shareType = 4;
    	if(EType == XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY)
    	{
    		shareType = 0;
    	}
    	else if(EType == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY)
    	{
    		shareType = 1;
    	}
    	else if(EType == XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY)
    	{
    		shareType = 2;
    	}
    	else if(EType == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY)
    	{
    		shareType = 3;
    	}
    	else
    	{
    		shareType = 4;
    	}
    	return shareType;
	}
	
	/**
	 * Only video, picture and music can be shared; books and every other category return false.
	 */
	public boolean shareFormatSupport(XLFileTypeUtil.EFileCategoryType EType){
		boolean formatSupport=false;
    	if(EType == XLFileTypeUtil.EFileCategoryType.E_VIDEO_CATEGORY
    	|| EType == XLFileTypeUtil.EFileCategoryType.E_PICTURE_CATEGORY
    	|| EType == XLFileTypeUtil.EFileCategoryType.E_MUSIC_CATEGORY){
    		formatSupport=true;
    	}
    	else if(EType == XLFileTypeUtil.EFileCategoryType.E_BOOK_CATEGORY){
    		formatSupport=false;
    	}
    	return formatSupport;
	}
	
	 /**
	  * Drops files whose disk is marked "ro" in storageList. Each file's disk is the second path
	  * segment, matched against StorageSection.volume. A disk that is not listed is kept. Lists
	  * whose first file is local, or a null storageList, come back as the same list object. An
	  * empty list makes get(0) throw.
	  */
	 public List<XLFile> filterROFile(List<XLFile> xlfileList,List<StorageSection>storageList){
			if (xlfileList.get(0).mLocation != XLFile.LOCATION_LOCAL && storageList != null) {
				int fileSize = xlfileList.size();
				List<XLFile> resList = new ArrayList<XLFile>();
				for(int i = 0;i< fileSize ;i++ ){
					String filePath = xlfileList.get(i).mPath;
					String fileDiskName = getDiskName_StrTool(filePath);
				
					String readWriteS = null;
					for(int j = 0;j<storageList.size();j++){
						if(fileDiskName.equals(storageList.get(j).volume)){
							readWriteS = storageList.get(j).rwState;
							break;
						}
					}
					if(readWriteS == null){
						resList.add(xlfileList.get(i));
						continue;
					}
					if( !readWriteS.equals("ro")){
						resList.add(xlfileList.get(i));
					}
				}
				xlfileList = resList;			
			}
		return xlfileList;
	 }
	 
	 
	/**
	 *  文件操作
	 */ 
	public void doFileOperation(final int op,final String uDiskName, final List<XLFile> list) 
   { 
      // Sets the shared static list before startService, for the same reason as in
      // doFileRenameOperation, and adds the target disk under
      // "FileOperationService.extra_storage".
      FileOperationService.selectedList = list;
      Intent intent = new Intent(this, FileOperationService.class);
      Bundle bundle = new Bundle();
      bundle.putInt("FileOperationService.extra_op", op);
      bundle.putString("FileOperationService.extra_storage", uDiskName);
      intent.putExtra("FileOperationService.extra_bundle", bundle);
      startService(intent); 
      // Delete gets no progress dialog on this path; copy and move do. Any other op leaves the
      // message empty.
      if( op != FileOperationService.FILE_OP_DELETE)
     {
     String message = "";
     String title = getString( R.string.DM_Fileexplore_Operation_Titleoperation) ;
     String opName = opCode2String(op);
    if(opName.equals(getString(R.string.fileexplore_operation_copy))){
            message = getString(R.string.DM_Fileexplore_Operation_Copy_File);
    }
    else if(opName.equals(getString(R.string.fileexplore_operation_move))){
            message = getString(R.string.DM_Fileexplore_Operation_Move_File);
    }
    mProgressDialog = new ProgressDialog(this);
    mProgressDialog.setMessage(message);
    mProgressDialog.setTitleContent(title);
    // Cancel stops the service's current operation and also calls FileOperationHelper.stop, the
    // same pair the stop broadcast uses.
    mProgressDialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mOpService.cancelCurOperation();
			FileOperationHelper.stop();
		}
	});
    mProgressDialog.show();
  } 
}
	
	/**
	 * Returns the second segment of a slash path: "/dav/disk1/a.mp4" splits into ["", "dav",
	 * "disk1", "a.mp4"] and gives "dav". A path with fewer than two segments makes the index throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getDiskName_StrTool(String filePath){
		String[] pathSub =filePath.split("/");
		String diskName=pathSub[2];
		return diskName;	
	}
	
 /**
  * Entry point for the toolbar buttons. Delete asks for confirmation first. Files from local
  * storage need a target disk chosen. Everything else goes straight to the two-argument
  * doFileOperation.
  */
 public void doFileOperationOnClick(final int op, final List<XLFile> list) 
 { 	
     if ( list.size() == 0)
        DMToast.showToast(this, R.string.DM_FileOP_Warn_Select_File);
    else { 
    	final UDiskConfig config = UDiskConfig.getInstance();
	     if (op == FileOperationService.FILE_OP_DELETE)
	     {
	    	MessageDialog builder = new MessageDialog(this);
	 		builder.setTitle(R.string.DM_Public_Delete);
	 		builder.setMessage(getString(R.string.DM_Remind_Operate_DeleteFile));
	 		builder.setTitleContent(getString( R.string.DM_Fileexplore_Operation_Titleoperation)) ;
	 		builder.setLeftBtn(getString(R.string.DM_Control_Cancel), null);
	 		builder.setRightBtn(getString(R.string.DM_Vod_Dialog_Logout_Ok), new DialogInterface.OnClickListener() {
	
	 			@Override
	 			public void onClick(DialogInterface dialog, int which) {
	
			    // Read-only files are removed only after the user confirms. For example, with 5
			    // selected and 2 on an "ro" disk, the toast reports 2 and the remaining 3 are
			    // deleted.
			    List<XLFile> reFiles_res=filterROFile(list,config.getUdiskStorageSectionList());
				if (reFiles_res.size() == 0)
				{
					DMToast.showToast(mContext,mContext.getString(R.string.DM_Read_Only_Operater_Remind),1);
				}
				else 
				{
					if(list.size()-reFiles_res .size()>0)
					{
						int filterNum=list.size()-reFiles_res.size();
						String filterNumStr_temp=getResources() .getString(R.string.DM_RO_Disk_Overleap_Ro_Files);
						String filterNumStr = String.format(filterNumStr_temp, filterNum);
						DMToast.showToast(mContext,filterNumStr);
					}
					
					doFileOperation(op,reFiles_res);
				}
	
	 			}
	 			
	 		  });
	 		builder.show(); 			
	     }
       else if(list.get(0).mLocation == XLFile.LOCATION_LOCAL){
       // Sending local files needs the Wi-Fi mount mode; otherwise MSG_ERROR with value 3 goes to
       // the activity's own handler.
       int mountMode = UDiskConfig.getInstance().getMountMode();
	       if( mountMode != UDiskConfig.MOUNT_WIFI)
	       {
	           mHandler.obtainMessage(FileOperationService.MSG_ERROR, Integer.valueOf(3)).sendToTarget();
	       }
	       else{
		       List<StorageSection> storageList = config.getUdiskStorageSectionList();
		       //选择磁盘
		       if(storageList != null){
			       // With several disks the user picks one from a list, and the chosen volume is
			       // checked for read-only before starting. A single disk is used directly.
			       if(storageList.size()>1){  //弹出选择列表
			    	   
			    	   final SelectItemDialog  builder = new SelectItemDialog(this,storageList);
			    	   
			    	   builder.setTitleContent(mContext.getString(R.string.DM_Remind_Operate_Select_Disk));
			    	   builder.setOnSelectListener(new SelectItemDialog.OnItemSelected() {
							
							@Override
							public void onSelect(String name) {
								builder.dismiss();
								if(!isDiskReadOnly(name,config.getUdiskStorageSectionList())){
				    				 doFileOperation(op,name, list);							    	  
							    }
							    else{
							    	DMToast.showToast(mContext,mContext.getString(R.string.DM_Read_Only_Operater_Remind),1);
							    }
								
							}
						});
			    	   
			    	   builder.setLeftBtn(getString(R.string.DM_Control_Cancel),new DialogInterface.OnClickListener() {
						
							@Override
							public void onClick(DialogInterface dialog, int which) {
									builder.dismiss();
							}
						});
			    	   builder.show();

			       }
			       else if(storageList.size()==1){       //这种情况直接拷贝过去
				    	String firstDiskName =config.getFirstDiskNameFromWebdav(); 
				    	Log.d("ra_getRW","firstDiskName--?>"+firstDiskName);
					    if(!isDiskReadOnly(firstDiskName,config.getUdiskStorageSectionList())){
					    	 doFileOperation(op,firstDiskName, list);							    	  
					     }
					    else{
					    	DMToast.showToast(mContext,mContext.getString(R.string.DM_Read_Only_Operater_Remind),1);
					    }
			       }
			       else{
			    	   
			    	   /*
			    	    * 磁盘列表数目错误
			    	    */
			    	   mHandler.obtainMessage(FileOperationService.MSG_ERROR, Integer.valueOf(4)).sendToTarget();

			       }
		       }  
		       
		       
		       
		       
	      }
    }else{
    	 doFileOperation(op,list);
        }
	   
    }
 } 	
 /**
  * Variant keyed by UdiskStorageInfo.name instead of StorageSection.volume. A local file, a null
  * list or a disk not in the list all count as writable; only an exact "ro" state gives true.
  */
 public boolean isDiskReadOnly(XLFile xlfile,List<UDiskConfig.UdiskStorageInfo> storageList){
	    	   boolean isRO = false;
	    	   if(xlfile.mLocation == XLFile.LOCATION_LOCAL){			   
				   isRO = false;				   
			   }
			   else {
				   if(storageList!=null){
					   String filePath = xlfile.mPath;
					   String fileDiskName = getDiskName_StrTool(filePath);
					   String readWriteS = null;
					   for(int i = 0;i<storageList.size();i++){
						   if(fileDiskName.equals(storageList.get(i).name)){
							   readWriteS = storageList.get(i).rwState;
						       break;
					   }
				   }
				   if(readWriteS == null){
					   return false;
				   }
			       if( readWriteS.equals("ro"))
			       {
			    	   isRO = true;
			       }
			       else
			       {
			    	   isRO = false;
			       }
			  }			   
		   }
	    	   return isRO;
 }
 
 
  /**
   * A null list, a null name or an unmatched name all return false, so only a volume found with
   * state "ro" blocks the operation.
   */
  public boolean isDiskReadOnly(String diskName,List<StorageSection>storageList){
	  if( storageList!=null && diskName !=null ){
		  String readWriteS = null;
		  for(int i = 0;i<storageList.size();i++){
			   if(diskName.equals(storageList.get(i).volume)){
				   readWriteS = storageList.get(i).rwState;
				   break;
			   }
		  }
		  if(readWriteS == null){
			   return false;
		  }
		  if( readWriteS.equals("ro")){
			  return true;
		  }
		  else
		  {
		    return false;
		  }
     }
	  return false;
  }

 public void doFileOperation(final int op, final List<XLFile> list) 
 {
    Resources resource;
   ArrayList<XLFile> fileArray=new ArrayList<XLFile>();

   // Only moves off the Wi-Fi U-disk drop read-only files, since a move also removes the source.
   // Copies and deletes reaching this method pass the list through unfiltered.
   if ((list.get(0).mLocation == XLFile.LOCATION_WIFI_UDISK)&&op==FileOperationService.FILE_OP_MOVE){      //去掉只读文件
	   UDiskConfig config = UDiskConfig.getInstance();
	   List<XLFile> reFiles_res=filterROFile(list,config.getUdiskStorageSectionList());
   		
		if (reFiles_res.size() == 0)
		{
			DMToast.showToast(mContext,mContext.getString(R.string.DM_Read_Only_Operater_Remind),1);
			return;
		}
		else 
		{
			if(list.size()-reFiles_res .size()>0)
			{
				int filterNum=list.size()-reFiles_res.size();
				String filterNumStr_temp=getResources() .getString(R.string.DM_RO_Disk_Overleap_Ro_Files);
				String filterNumStr = String.format(filterNumStr_temp, filterNum);
				DMToast.showToast(mContext,filterNumStr);
			}
			// The files are copied into a new list, so later changes to the caller's list do not
			// change what selectedList holds.
			fileArray.addAll(reFiles_res);
		}		
   }
   else{
       fileArray.addAll(list);
   }  
   // Unlike the three-argument overload, no storage extra is put in the Bundle, and a progress
   // dialog is shown for delete as well.
   FileOperationService.selectedList = fileArray;
   resource = this.getResources();
   Intent intent = new Intent(this, FileOperationService.class);
   Bundle bundle = new Bundle();
   bundle.putInt("FileOperationService.extra_op", op);
   intent.putExtra("FileOperationService.extra_bundle", bundle);
   startService(intent);
   String message = "";
   String title = getString( R.string.DM_Fileexplore_Operation_Titleoperation) ;
   String opName = opCode2String(op);
   mProgressDialog = new ProgressDialog(this);
   if(opName.equals(getString(R.string.fileexplore_operation_copy))){
	   message = getString(R.string.DM_Fileexplore_Operation_Copy_File);
   }
   else if(opName.equals(getString(R.string.fileexplore_operation_move))){
	   message = getString(R.string.DM_Fileexplore_Operation_Move_File);
   }
   else if(opName.equals(getString(R.string.fileexplore_operation_delete))){
       message = getString(R.string.DM_Remind_Operate_DeleteWait);
     
   }
   mProgressDialog.setMessage(message);
   mProgressDialog.setTitleContent(title);
   mProgressDialog.setLeftBtn(resource.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {

	public void onClick(DialogInterface dialog, int which) {
		mOpService.cancelCurOperation();
		FileOperationHelper.stop();
		
	}
	});
   mProgressDialog.show();
 }
 
 
 /**
  * Maps the three known op codes to their localized names; any other code returns null.
  */
 public String opCode2String(int opCode){
	  String loc_opName= null;
	  switch(opCode){
	   case FileOperationService.FILE_OP_COPY:
		   loc_opName = getString(R.string.fileexplore_operation_copy);
		   break;
	   case FileOperationService.FILE_OP_MOVE:
		   loc_opName = getString(R.string.fileexplore_operation_move);
		   break;
	   case FileOperationService.FILE_OP_DELETE:
		   loc_opName = getString(R.string.fileexplore_operation_delete);
		   break;
	   default:
	   break;
	  }
	  return loc_opName; 
	  
  }
 
}
