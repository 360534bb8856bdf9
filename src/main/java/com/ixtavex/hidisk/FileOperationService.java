/*
 * Runs copy, move, delete and rename jobs on a worker thread and reports progress and results to a
 * bound UI through a Handler that the UI supplies. onStartCommand reads the operation code,
 * storage name and new name from the intent bundle, takes the static selectedList filled in
 * beforehand, and starts a FileOperationThread. That thread checks write permission, then calls
 * the matching FileOperationHelper method, which reports back through mListener. The listener
 * throttles progress messages, and it blocks the worker on a semaphore whenever the UI must answer
 * (same name, too large, no permission). After any of the four operations the service requests a
 * web sync, clears selectedList, stops itself and broadcasts a refresh action.
 */
package com.ixtavex.hidisk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.ixtavex.hidisk.downloadprovider.androidutil.HandlerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.FileManagerUtil;
import com.ixtavex.hidisk.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hidisk.downloadprovider.util.PreferenceUtil;
import com.ixtavex.hidisk.ui.MainTabsPager;

import de.ralrenor.sardine.SardineFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

public class FileOperationService extends Service {

	private static final String TAG = FileOperationService.class.getSimpleName();

	// operation result
    public static final int OP_SUCCESSED = 0;
    public static final int OP_FAILED = 1;
    public static final int OP_CANCELED = 2;
    public static final int OP_SKIPED = 3;
    
	// operation code
	public static final int FILE_OP_COPY = 0;	
	public static final int FILE_OP_MOVE = 1;
	public static final int FILE_OP_DELETE = 2;
	public static final int FILE_OP_RENAME = 3;
	
	// operation finished message. operation is interrupt if result isn't 0
	public static final int MSG_COPY_FINISHED = 0;
	/**
	 * Each finish code equals the matching FILE_OP_* value, which lets FileOperationThread.run
	 * post mOp itself as the message code when permission is refused.
	 */
	public static final int MSG_MOVE_FINISHED = 1;
	public static final int MSG_DELETE_FINISHED = 2;
	public static final int MSG_RENAME_FINISHED = 3;
	// progress changed message 
	public static final int MSG_PROGRESS_CHANGED = HandlerUtil.generateId();
	// file finished message
	public static final int MSG_FILE_FINISHED = HandlerUtil.generateId();
    // if a file is already exist, send this message to handler. return int
    public static final int MSG_SAME_FILE = HandlerUtil.generateId();
	// some error is occured
	public static final int MSG_ERROR = HandlerUtil.generateId();
	public static final int MSG_CONTAIN_SPECIAL_SYMBOLS = HandlerUtil.generateId();
	/**
	 * MSG_CONTAIN_SPECIAL_SYMBOLS carries the file name and does not wait, while MSG_MORE_THAN_4G
	 * carries a SameNameInfo and keeps the worker blocked until the UI releases its semaphore.
	 */
	public static final int MSG_MORE_THAN_4G = HandlerUtil.generateId();
    // no permission
    public static final int MSG_NO_PERMISSION = HandlerUtil.generateId();

	// intent extra data key
	public static final String EXTRA_OP = "FileOperationService.extra_op";
	/**
	 * EXTRA_OP, EXTRA_STORAGE and Rename_Key are read from the Bundle stored under EXTRA_BUNDLE,
	 * not from the intent's top-level extras.
	 */
	public static final String EXTRA_STORAGE = "FileOperationService.extra_storage";	
	public static final String EXTRA_LIST = "FileOperationService.extra_list";
	public static final String EXTRA_BUNDLE = "FileOperationService.extra_bundle";	
    public static final String Rename_Key = "rename_Key";
	// files selected for the operation
	public static List<XLFile> selectedList = new ArrayList<XLFile>();

	/**
	 * Replaced by the bound UI through setHandler and set to null in onDestroy, after which
	 * messages from the worker are dropped.
	 */
	private Handler mHandler = new Handler();	

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Called from the worker thread, so the message is what crosses over to the handler's thread;
	 * with no handler the message is silently lost.
	 */
	public void sendMessageByHandler(int what, int arg1, int arg2, Object cookie) {

		if (mHandler != null) {
			mHandler.obtainMessage(what, arg1, arg2, cookie).sendToTarget();
		}

	}

	/**
	 * mStopped is what the progress listener returns to the helper, so the helper can stop at its
	 * next progress callback. The interrupt also breaks a pending semaphore wait in the listener
	 * or in checkPermission with InterruptedException. The finish message then reports OP_CANCELED
	 * instead of OP_FAILED.
	 */
	public void cancelCurOperation() {

		mStopped = true;

		if (null != thread) {

			thread.interrupt();
			thread = null;
		}

		return;
	}

	private static final int NOTIIFY_ID_FILE_FINISHED = 1;
	private static final int NOTIIFY_ID_PROGRESS = Util.generateNofificationId();

	/**
	 * Per-job state created in doFileOperation: progress holds the last reported percentage, and
	 * finished counts completed files, which is sent as arg2 of a copy or move success message.
	 */
	private final class TaskInfo {

		// file copy, cut, delete
		int op;
		double progress = 0;
		int finished = 0;
		List<XLFile> list;
	}

	/**
	 * Set before any helper call, because the listener callbacks dereference it without a null
	 * check.
	 */
	private TaskInfo mCurrentTaskInfo;
	private Context mContext;

	@Override
	public void onCreate() {

		super.onCreate();
		mContext = this;
		// The listener is registered on FileOperationHelper statically, and its callbacks run on
		// the worker thread that calls the helper.
		FileOperationHelper.setProgressListener(mListener);
	}

	@Override
	public void onDestroy() {
		selectedList = null;
		setHandler(null);
		super.onDestroy();

		Log.d(TAG, "service stopped!");
	}

	final private IBinder mBinder = new OperationBinder();
	private boolean mStopped = false;
	/**
	 * Last progress value that produced a message; onFinished resets it to 0 so the next run
	 * reports again from the start.
	 */
	private double mPreProgress = 0;

	private FileOperationHelper.IProgressListener mListener = new FileOperationHelper.IProgressListener() {

		@Override
		public boolean onProgressChanged(double progress) {
			// Throttles messages. Below 99 a message is sent only after a step of at least 1
			// point, for example 42.0 then 42.7 sends nothing and 43.0 sends. Above 99 a step of
			// more than 0.3 is needed, for example 99.1 then 99.5 sends.
			if (progress > 99.0) { //99%以上时才去判断0.3%的变化
				if ((progress - mPreProgress) > 0.3) {
					mCurrentTaskInfo.progress = progress;
					mPreProgress = progress;
					sendMessageByHandler(MSG_PROGRESS_CHANGED, 0, 0, progress);
				}
			} else {
				if ((progress - mPreProgress) >= 1.0) {
					mCurrentTaskInfo.progress = progress;
					mPreProgress = progress;
					sendMessageByHandler(MSG_PROGRESS_CHANGED, 0, 0, progress);
				}
			}

			// Returning true tells the helper to stop the running operation.
			return mStopped;
		}

		@Override
		public void onFinished(int err) {
			mPreProgress = 0;
			// A nonzero error code is forwarded as MSG_ERROR with the code as the message object.
			if (0 != err) {
				sendMessageByHandler(MSG_ERROR, 0, 0, err);
			}
		}

		@Override
		public void onFileFinished(XLFile file) {
			mCurrentTaskInfo.finished++;
		}

        /* when a file is already exist, send a message
		 * to handler and wait for return. because the ui can't sync query
		 * string data from handler
		 */
		@Override
        public int onSameFile(String name, int tag) throws InterruptedException {

			Semaphore semp = new Semaphore(1);
			// The single permit is taken here, so the second acquire below blocks until the UI
			// handler fills info.ret and releases info.semp. If the UI never releases it, only
			// cancelCurOperation's interrupt ends the wait.
			semp.acquire();

			SameNameInfo info = new SameNameInfo();
			info.name = name;
			info.tag = tag;
			info.semp = semp;
			
			// info will be filled
			sendMessageByHandler(MSG_SAME_FILE, 0, 0, info);
			semp.acquire();
			return info.ret;
        }

		@Override
		public void onContainSpecialSymbols(String name) {
			sendMessageByHandler(MSG_CONTAIN_SPECIAL_SYMBOLS, 0, 0, name);
		}
		@Override
		public void onMoreThan4G(String name) throws InterruptedException{
			// Same handshake as onSameFile, but nothing is read back; the worker only waits for
			// the UI to release the semaphore.
			Semaphore semp = new Semaphore(1);
			semp.acquire();
			SameNameInfo info = new SameNameInfo();
			info.name = name;
			info.semp = semp;
			// info will be filled
			sendMessageByHandler(MSG_MORE_THAN_4G, 0, 0, info);
			semp.acquire();
		}

	};

	/**
	 * class for interact with UI
	 * 
	 */
	public class OperationBinder extends Binder {

		/**
		 * Gives the bound UI the running instance so it can call setHandler and
		 * cancelCurOperation.
		 */
		public FileOperationService getService() {

			return FileOperationService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind()");
		return mBinder;
	}

	private FileOperationThread thread;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	

		if (null != intent) {
			mStopped = false;
			FileOperationHelper.isUserStop = false;
			// Each job gets a new WebDAV client, stored in the helper's static field.
			FileOperationHelper.sardine = SardineFactory.begin();
			Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
			int op = bundle.getInt(EXTRA_OP);
            String uDiskName = bundle.getString(EXTRA_STORAGE);
			String rename_new = bundle.getString(Rename_Key);
			// A job starts only when selectedList is non-empty, and the worker receives that same
			// list object rather than a copy.
			if (null != selectedList && selectedList.size() > 0) {
				DMStatistics.DMAS_OpenFile(BrothersApplication.sApplication, op, selectedList.get(0).mLocation);
				thread = new FileOperationThread(op, uDiskName, selectedList, rename_new);
				thread.start();
			}
		}
		/*
		 * return START_NOT_STICKY - if the process is killed, the service
		 * is not recreated until it is started again
		 */
		return START_NOT_STICKY;
	}

	/**
	 * Only delete, rename and move of local files on Lollipop or later are checked, and only when
	 * no tree URI is stored yet; every other case returns true. If the path is not writable or not
	 * on primary storage, the UI is asked through MSG_NO_PERMISSION and the worker waits.
	 * Afterwards permission counts as granted only if a tree URI has been saved in the meantime.
	 */
	private boolean checkPermission(int op, XLFile file) throws InterruptedException {
		boolean ret = true;
		// location 0: file on the device
		if ((op == FILE_OP_DELETE ||op == FILE_OP_RENAME || op == FILE_OP_MOVE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
			&& file.mLocation == XLFile.LOCATION_LOCAL){
			Uri treeUri = PreferenceUtil.getSharedPreferenceUri(R.string.key_internal_uri_extsdcard);
			if(treeUri == null){
				File f = new File(file.mPath);
				boolean isCanWrite = f.canWrite();
				if (!isCanWrite || !FileManagerUtil.isPrimary(file.mPath)) {
					Semaphore semp = new Semaphore(1);
					semp.acquire();
					SameNameInfo info = new SameNameInfo();
					info.name = file.mPath;
					info.semp = semp;
					// info will be filled
					sendMessageByHandler(MSG_NO_PERMISSION, 0, 0, info);
					semp.acquire();
                    if (PreferenceUtil.getSharedPreferenceUri(R.string.key_internal_uri_extsdcard) != null) {
                        ret = true;
                    } else {
                        ret = false;
                    }
				}
			}
		}
		return ret;
	}

	private class FileOperationThread extends Thread {

		public FileOperationThread(int op, String uDiskName, List<XLFile> list, String newName) {

			mOp = op;
			mList = list;
            this.uDiskName = uDiskName;
			this.newName = newName;
		}

		@Override
		public void run() {
			// A null list ends the thread without any message to the UI.
			if (null == mList) {
				return;
			}
			boolean hasPermission = false;
			try {
				// Only the first file is checked, and it stands for the whole selection. If the
				// wait is interrupted, hasPermission stays false and the job is reported as
				// failed.
				hasPermission = checkPermission(mOp, mList.get(0));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            if (hasPermission) {
                doFileOperation(mOp, uDiskName, mList, newName);
            } else {
                // mOp doubles as the finish message code here, because the FILE_OP_* and
                // MSG_*_FINISHED values match.
                sendMessageByHandler(mOp, OP_FAILED, 0, mList);
            }

		}

        private String uDiskName;
		private String newName;

		private int mOp;
		private List<XLFile> mList;
	}

	private void doFileOperation(int op, String uDiskName, List<XLFile> list, String newName) {

		// An empty list sends no message, does not stop the service and sends no broadcast.
		if (list.size() == 0)
			Log.d(TAG, "selection is none");
		else {

			mCurrentTaskInfo = new TaskInfo();
			mCurrentTaskInfo.list = list;
			mCurrentTaskInfo.op = op;
            // Success messages carry this map from storage name to list, while failure and cancel
            // messages carry the bare list, so the handler has to pick the object type from arg1.
            HashMap<String, List> trans = new HashMap<String, List>();
            trans.put(uDiskName, list);
			if(op == FILE_OP_DELETE) {
				boolean bOK = FileOperationHelper.deleteFile(list);
				if (bOK) {
					sendMessageByHandler(MSG_DELETE_FINISHED, OP_SUCCESSED, 0, trans);
					
				} else {
					// A cancel is told apart from a failure only by mStopped, which
					// cancelCurOperation sets.
					if(mStopped){
						sendMessageByHandler(MSG_DELETE_FINISHED, OP_CANCELED, 0, list);
					}else{
						sendMessageByHandler(MSG_DELETE_FINISHED, OP_FAILED, 0, list);
					}
				}				
			} else if(op == FILE_OP_RENAME) {
				boolean bOK = FileOperationHelper.renameFile(list, newName);				
				if (bOK) {
					sendMessageByHandler(MSG_RENAME_FINISHED, OP_SUCCESSED, 0, trans);
				} else {
					sendMessageByHandler(MSG_RENAME_FINISHED, OP_FAILED, 0, list);
				}
			} else if (op == FILE_OP_COPY) {
                // The helper reports its outcome as strings under "RET" and "SKIP", which are
                // parsed as integers.
                final HashMap<String, String> map = FileOperationHelper.copyFile(list, uDiskName);

                int ret = Integer.parseInt(map.get("RET"));
                int skipped = Integer.parseInt(map.get("SKIP"));
				
                // RET 11: success, 12: error
                if (ret == 11) {
                    sendMessageByHandler(MSG_COPY_FINISHED, OP_SUCCESSED, mCurrentTaskInfo.finished, trans);
                } else if(ret == 12) {
                    if(mStopped){
						sendMessageByHandler(MSG_COPY_FINISHED, OP_CANCELED, 0, list);
					}else{
						sendMessageByHandler(MSG_COPY_FINISHED, OP_FAILED, 0, list);
					}					
				} 
				// A copy sends this sync request here and again after the branch, below.
				WebParameterManage mWebParameterManage = new WebParameterManage(
						BaseValue.Host);
				mWebParameterManage
						.setParameterToWeb(new SyncSystem("0"));
				
			} else if (op == FILE_OP_MOVE) {
                final HashMap<String, String> map = FileOperationHelper.moveFile(list, uDiskName);

                int ret = Integer.parseInt(map.get("RET"));
                int skipped = Integer.parseInt(map.get("SKIP"));

                // Unlike copy, any RET other than 11 is treated as a failure or a cancel.
                if(ret == 11) {
                    sendMessageByHandler(MSG_MOVE_FINISHED, OP_SUCCESSED, mCurrentTaskInfo.finished, trans);
				} else {
					if(mStopped){
						sendMessageByHandler(MSG_MOVE_FINISHED, OP_CANCELED, 0, list);
					}else{
						sendMessageByHandler(MSG_MOVE_FINISHED, OP_FAILED, 0, list);
					}					
				}
			} else {
				// An unknown operation returns before the sync, stopSelf and the refresh
				// broadcast.
				return;
			}
			WebParameterManage mWebParameterManage = new WebParameterManage(
					BaseValue.Host);
			mWebParameterManage
					.setParameterToWeb(new SyncSystem("0"));
						
			// Clearing the static list means a later start command without a new selection starts
			// no thread.
			selectedList = null;
			stopSelf();

            // 复制/剪切/删除/重命名+刷新
            Intent mIntent = new Intent("com.ixtavex.hidisk.mountAction_DMHiDisk");
            sendBroadcast(mIntent);

		}
	}

	/**
	 * Passed between the worker and the UI: name and tag describe the conflict, ret carries the
	 * UI's answer back, and semp must be released by the UI to resume the worker.
	 */
	public class SameNameInfo {

		public String name;
		public int tag;
		public Semaphore semp;
		public int ret;
	}

	/**
	 * The setting defaults to 1, so notifications are shown unless it has been set to another
	 * value.
	 */
	private boolean isNotifyAllowed() {

		int notifyAllowed = UDiskConfig.getInstance().getInt("ShowNotify_DMHiDisk", 1);
		{

			return notifyAllowed == 1;
		}
	}

	/**
	 * Opens MainTabsPager on the tab that matches the file type. Request code 0 with
	 * FLAG_UPDATE_CURRENT means each call replaces the extras of the same PendingIntent.
	 */
	private PendingIntent createPendingIntent(XLFileTypeUtil.EFileCategoryType type) {
		// The stack builder object will contain an artificial back stack for
		// the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		Intent resultIntent = new Intent(this, MainTabsPager.class);
		resultIntent.putExtra("com.ixtavex.hidisk.ui.MainTabsPager.MESSAGE", MainTabsPager.type2index(type));
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MainTabsPager.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
			stackBuilder.getPendingIntent(
			0,
			PendingIntent.FLAG_UPDATE_CURRENT
			);
		return resultPendingIntent;
	}

	/**
	 * Rename and unknown codes return null, which string concatenation turns into the text "null".
	 */
	private String op2Name(int op) {

		String ret = null;

		switch (op) {

		case FILE_OP_COPY:
			ret = "复制";
			break;

		case FILE_OP_MOVE:
			ret = "移动";
			break;

		case FILE_OP_DELETE:
			ret = "删除";
			break;
		}

		return ret;
	}

	private void showFileFinishedNotify(TaskInfo info) {

		if (isNotifyAllowed()) {
			String opName = op2Name(info.op);
			String text;

			// The wording is chosen by the first file's location alone.
			if (info.list.get(0).mLocation == XLFile.LOCATION_LOCAL) {
				text = "设备有" + info.finished + "个新共享的文件。";
			} else {
				text = "设备已有" + info.finished + "个文件" + opName + "到手机。";
			}
			Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(com.dm.dmsdk.R.drawable.ic_launcher)
				.setTicker(text)
				.setContentText(text)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(createPendingIntent(info.list.get(0).getType()))
				.build();
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the progress id, so this notification replaces the progress notification.
			manager.notify(NOTIIFY_ID_PROGRESS, notification);
		}
	}

	private Notification getProgressNotification(TaskInfo info) {
		String opName = op2Name(info.op);
		String text;
		int location = info.list.get(0).mLocation;
		String folderName = UDiskConfig.getInstance().getUdiskFolderName(info.list.get(0).mType);
		if (location == 0) {
			text = "正在" + opName + "到设备>>" + folderName;
		} else {
			text = "正在" + opName + "到手机>>" + folderName;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(com.dm.dmsdk.R.drawable.ic_launcher)
			.setTicker(text)
			.setAutoCancel(true)
			.setProgress(100, (int) info.progress, false)
			.setContentTitle(text)
			.setContentIntent(createPendingIntent(info.list.get(0).getType()));

		return builder.build();
	}

	private void showProgressNotify(TaskInfo info) {

		if (isNotifyAllowed()) {

			Notification notification = getProgressNotification(info);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(NOTIIFY_ID_PROGRESS, notification);
		}
	}

	private void hideProgressNotify() {

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIIFY_ID_PROGRESS);
	}
}
