/*
 * Screen that shows one backup entry and restores it on request. The date, count and type come
 * from intent extras. A tap on the restore button clears pending contacts work in the bound
 * BackupService on a worker thread, shows a progress dialog and disables the button. For type 2 it
 * then runs a COVER recover of BackupContactsRecoverList.clickedContact on another thread. The
 * listener stores max and current values in fields and posts what codes to mHandler, which updates
 * the dialog on the UI thread. The button is re-enabled on completion or error.
 */
package com.ixtavex.hidisk.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.model.BackupInfoType;
import com.ixtavex.hidisk.backup.model.RecoverMode;
import com.ixtavex.hidisk.backup.tools.BackupInfoFactory;
import com.ixtavex.hidisk.backup.tools.BackupInfoListener;
import com.ixtavex.hidisk.backup.tools.IBackupInfo;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.toast.DMToast;

public class BackupContactsRecover extends BackupBaseActivity {

	TextView tvTitle;
	// 信息值的类型.
	private int curType;

	// 界面显示的日期和备份数量.
	private String dateShow, numShow;

	private static final String TAG = "BackupContactsRecover";

	private Context mContext;

	private TextView tvShowNum, tvShowDate;
	ImageView titlebar_left;

	private Button btnRecover;

	private IBackupInfo backupInfo = null;

	private HorizontalProgressDialog hProgressDialog = null;

	/**
	 * Intent extra keys; KEY_NUM and KEY_DATE are read as strings, KEY_TYPE as an int.
	 */
	public static final String KEY_NUM = "KEY_NUM";
	public static final String KEY_DATE = "KEY_DATE";
	public static final String KEY_TYPE = "KEY_TYPE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_backup_recover);
		mContext = BackupContactsRecover.this;

		dateShow = getIntent().getStringExtra(KEY_DATE);
		numShow = getIntent().getStringExtra(KEY_NUM);
		// Defaults to -1 when the extra is absent; only type 2 is acted on below.
		curType = getIntent().getIntExtra(KEY_TYPE, -1);
		initView();

		// The dialog starts with a max of 100 until the listener reports the real max.
		hProgressDialog = new HorizontalProgressDialog(this,
				R.style.Progress_Dialog, 100);
		super.onCreate(savedInstanceState);
	}

	private BackupInfoListener backupInfoListener = new BackupInfoListener() {

		@Override
		public void onProgress(long progress, long max) {
			Log.d(TAG, "recovering  progress = " + progress + "    max=" + max);
			// Resends the max on the first callback or whenever it changes; for example a first
			// call with progress 10 and max 50 posts SETMAX (50) and then SETCUR (10).
			if (mMax == UN_INIT || mMax != max) { // max设定
				mMax = (int) max;
				mHandler.sendEmptyMessage(BackupContactsRecover.Handler_Recover_SETMAX);
			}
			mCur = (int) progress;
			mHandler.sendEmptyMessage(BackupContactsRecover.Handler_Recover_SETCUR);
		}

		@Override
		public void onCompleted(boolean result, int resultCode, String strError) {
			// On failure the error string goes into the message Bundle under Error_Text; the
			// handler shows a fixed failure toast.
			if (result) {
				mHandler.sendEmptyMessage(BackupContactsRecover.Handler_Recover_Completed);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString(Error_Text, strError);
				Message mes = new Message();
				mes.what = Handler_Recover_Error;
				mes.setData(bundle);

				mHandler.sendMessage(mes);
			}
		}

	};

	private int UN_INIT = -1;

	private int mMax = UN_INIT;
	private int mCur;
	/**
	 * What codes posted by backupInfoListener to mHandler.
	 */
	private final static int Handler_Recover_Completed = 4;
	private final static int Handler_Recover_Error = 1;
	private final static int Handler_Recover_SETMAX = 2;
	private final static int Handler_Recover_SETCUR = 3;

	private final static String Error_Text = "Error_Text";

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Completion and error both re-enable the button and dismiss the dialog if it is open.
			case Handler_Recover_Completed:
				DMToast.showToast(BackupContactsRecover.this,
						getString(R.string.DM_Backup_Remind_Success));
				btnRecover.setEnabled(true);
				if (hProgressDialog.isShowing()) {
					hProgressDialog.dismiss();
				}
				break;
			case Handler_Recover_Error:
				DMToast.showToast(BackupContactsRecover.this,
						getString(R.string.DM_Disk_Backup_Contacts_Recover_Fail));
				btnRecover.setEnabled(true);
				if (hProgressDialog.isShowing()) {
					hProgressDialog.dismiss();
				}
				break;
			case Handler_Recover_SETMAX:

				hProgressDialog.setMax(mMax);
				break;
			case Handler_Recover_SETCUR:
				hProgressDialog.setProgress(mCur);
				break;
			default:
				break;
			}
		}

	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			backupService = ((BackupService.BackupBinder) binder).getService();
			// The service is given this screen's handler so it can post to it while bound.
			backupService.setContactsHandler(mHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			backupService.setContactsHandler(null);
			backupService = null;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BackupService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		if (StaticVariate.mac == null) {
			DMToast.showToast(this, R.string.DM_Dont_Connect_Disk);
			finish();
		}

	}

	@Override
	protected void onStop() {
		// Clears the handler before unbinding so the service stops posting to this activity.
		if (backupService != null) {
			backupService.setContactsHandler(null);
			backupService = null;
		}
		unbindService(mConnection);
		super.onStop();
	}

	BackupService backupService;

	private void initView() {
		tvShowNum = (TextView) findViewById(R.id.tv_show_backuped_num);
		tvShowDate = (TextView) findViewById(R.id.tv_show_backuped_date);
		tvTitle = (TextView) findViewById(R.id.titlebar_title);
		tvTitle.setText(getString(R.string.DM_Backup_Contacts_History));
		// Fills the count text with the type label and the count from the intent.
		String showNumString = String.format(getResources().getString(
				R.string.DM_Disk_Backup_Recover_Show_Backup_Num),
				typeIntToString(curType), numShow);
		tvShowNum.setText(showNumString);
		tvShowDate.setText(getResources().getString(
				R.string.DM_Disk_Backup_Recover_Backup_Date)
				+ dateShow);

		btnRecover = (Button) findViewById(R.id.btn_recover);

		titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
		titlebar_left.setImageResource(R.drawable.sel_title_back_btn_bg);
		titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRecover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1）中断正在进行的备份，不刷新界面的
				final BackupService service = backupService;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (service != null) {
							service.clearCInQueue();
							service.clearContactsBU();
						}
					}
				}).start();

				hProgressDialog.show();

				// 禁用button
				btnRecover.setEnabled(false);
				switch (curType) {

				case 2: // 联系人
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The factory call and the recover run on a worker thread; progress
							// reaches the UI only through backupInfoListener and mHandler.
							backupInfo = BackupInfoFactory.getInstance(
									BackupInfoType.CONTACTS, getBaseContext(),
									backupInfoListener);
							backupInfo.recover(RecoverMode.COVER,
									BackupContactsRecoverList.clickedContact);
						}
					}).start();

					break;

				default:
					break;
				}

			}
		});

	}

	/**
	 * Maps type 2 to the contacts label; any other type yields null.
	 */
	private String typeIntToString(int type) {
		String res = null;
		switch (type) {

		case 2: // 联系人
			res = getResources().getString(R.string.DM_Backup_Show_Contacts);
			break;
		}
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if it is still showing when the activity is destroyed.
		if (hProgressDialog.isShowing())
			hProgressDialog.dismiss();
	}

}
