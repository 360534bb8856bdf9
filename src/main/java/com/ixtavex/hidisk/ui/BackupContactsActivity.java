/*
 * Screen that turns automatic contacts backup on or off for the disk identified by
 * StaticVariate.mac and shows the progress of that backup or a summary of the last one. A tap on
 * the switch saves the choice in the disk's backup settings. It then starts BackupService or
 * clears its queued contacts work on a worker thread. onStart binds to the service and hands it
 * mHandler; onStop removes the handler and unbinds. The service's MSG_PRO messages switch the
 * panel between showBakState and showUnBakState. The log database opened in onCreate supplies the
 * last backup's time and count.
 */
package com.ixtavex.hidisk.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.dm.statistics.DMStatistics;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.backup.contacts.BackupCLogDBManager;
import com.ixtavex.hidisk.backup.contacts.BackupInfoContactsImpl;
import com.ixtavex.hidisk.backup.db.BakSetBean;
import com.ixtavex.hidisk.backup.db.BakSetDBManager;
import com.ixtavex.hidisk.backup.db.LogContactBean;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.toast.DMToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupContactsActivity extends BackupBaseActivity {

	/**
	 * Upper control is the on/off switch; lower one opens the list of backups to restore.
	 */
	CustomButtonView1 cbvOnOffBu, cbvToRecover;
	TextView tvTitle;
	public static final String shareP_Contacts_Key = "contacts_bu_DMHiDisk";

	TextView tv_c_last_bak_time;
	ProgressBar pro_media_bak;
	RelativeLayout rl_c_bak_below_text;// 底部文字部分的layout
	TextView tv_c_below_text_up;
	TextView tv_c_below_text_down;

	ImageView titlebar_left;

	/**
	 * What code handled by mHandler; its Bundle carries KEY_TOTAL_FINISH, KEY_MAX and KEY_PRO.
	 */
	public static final int MSG_PRO = 0;
	private Context mContext;

	/**
	 * Pattern for the last-backup date: two-digit day, two-digit month, four-digit year, slash
	 * separated.
	 */
	private SimpleDateFormat sfdDate = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_backup_contacts);
		mContext = this;

		cbvOnOffBu = (CustomButtonView1) findViewById(R.id.cbv_onoff_bu_contacts);
		cbvToRecover = (CustomButtonView1) findViewById(R.id.cbv_onoff_to_c_recover);

		tvTitle = (TextView) findViewById(R.id.titlebar_title);
		tvTitle.setText(getString(R.string.DM_Backup_Address_Title));

		tv_c_last_bak_time = (TextView) findViewById(R.id.tv_c_last_bak_time);
		pro_media_bak = (ProgressBar) findViewById(R.id.pro_media_bak);
		rl_c_bak_below_text = (RelativeLayout) findViewById(R.id.rl_c_bak_below_text);
		tv_c_below_text_up = (TextView) findViewById(R.id.tv_c_below_text_up);
		tv_c_below_text_down = (TextView) findViewById(R.id.tv_c_below_text_down);

		titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
		titlebar_left.setImageResource(R.drawable.sel_title_back_btn_bg);
		titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获得数据库实例.
		try {
			// Opens the contacts backup log database; on IOException the activity shows the
			// not-enough-space toast and finishes.
			manager = new BackupCLogDBManager(BackupContactsActivity.this,
					StaticVariate.CONTACTS_DB_FOLDER_PATH,
					StaticVariate.C_BAKLOG_DBNAME);
		} catch (IOException e) {
			e.printStackTrace();
			DMToast.showToast(this,
					getString(R.string.DM_Remind_Operate_Local_NoSize));
			finish();
		}

		cbvOnOffBu.setToToogle();
		// Auto toggle is off, so the switch only changes through setToogleState; a tap with no
		// disk connected leaves it unchanged.
		cbvOnOffBu.setEnableAutoToogleState(false);
		cbvOnOffBu.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {

			@Override
			public void onClick(boolean b) {
				if (StaticVariate.mac == null) {
					DMToast.showToast(BackupContactsActivity.this,
							R.string.DM_Dont_Connect_Disk);
				} else {
					// The new state is shown only after the disk check passes.
					cbvOnOffBu.setToogleState(b, false);// 最后参数为false.
					try {
						updateContactsShareP(b);
					} catch (IOException e) {
						e.printStackTrace();
						DMToast.showToast(
								BackupContactsActivity.this,
								getString(R.string.DM_Remind_Operate_Local_NoSize));
						finish();
					}

					// Starting through the application context keeps the service start independent
					// of this activity; the extra backUp_Type is 1.
					if (b == true) {// from none check to check
						Intent buIntent = new Intent(
								BrothersApplication.sApplication,
								BackupService.class);
						buIntent.putExtra("backUp_Type", 1);
						BrothersApplication.sApplication.startService(buIntent);
					} else {
						// 1）中断正在进行的备份，不刷新界面的
						final BackupService service = backupService;
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (service == null)
									return;
								service.clearCInQueue();
								service.clearContactsBU();
							}
						}).start();
					}

					// Records an open or close statistics event for the new switch state.
					if (b == true) {
						DMStatistics.DMAS_Statistics(mContext,
								"Backup_Address_Open");
					} else {
						DMStatistics.DMAS_Statistics(mContext,
								"Backup_Address_Close");
					}

				}

			}
		});

		cbvToRecover.setToTextandImage();
		cbvToRecover.setTitle(getString(R.string.DM_Backup_Restore_Contacts));
		cbvToRecover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(BackupContactsActivity.this,
						BackupContactsRecoverList.class);
				startActivity(intent);
			}
		});

		cbvOnOffBu.setTitle(getString(R.string.DM_Backup_Auto_Address));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, BackupService.class);
		// Binding here is paired with the unbind in onStop; mConnection stores the service and
		// registers mHandler once connected.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// finish() does not end onStart, so the lines below still run; checkSharePTO_UI checks for
		// a null mac itself.
		if (StaticVariate.mac == null) {
			DMToast.showToast(this, R.string.DM_Dont_Connect_Disk);
			finish();
		}

		try {
			checkSharePTO_UI();
		} catch (IOException e) {
			e.printStackTrace();
			DMToast.showToast(this,
					getString(R.string.DM_Remind_Operate_Local_NoSize));
			finish();
		}
		// Sets the panel from the static backup flag so it is correct before the first progress
		// message arrives.
		updateBakPanel();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The handler is cleared before unbinding so the service stops posting progress to this
		// activity.
		if (backupService != null) {
			backupService.setContactsHandler(null);
			backupService = null;
		}
		unbindService(mConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens a new settings manager on each call, loads the row for the current disk, sets
	 * bakContacts to 1 for on or 0 for off, writes it back and closes the database.
	 */
	private void updateContactsShareP(boolean choose) throws IOException {
		BakSetDBManager bakSetM = new BakSetDBManager(this);
		BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
		int i = (choose == true) ? 1 : 0;
		bsBean.bakContacts = i;
		bakSetM.updateDiskMac(bsBean);
		bakSetM.closeDB();
	}

	/**
	 * 更新界面的checkbox_contacts状态
	 * **/
	private void checkSharePTO_UI() throws IOException {
		if (StaticVariate.mac == null) {
			DMToast.showToast(BackupContactsActivity.this,
					R.string.DM_Dont_Connect_Disk);
		} else {
			BakSetDBManager bakSetM = new BakSetDBManager(this);
			BakSetBean bsBean = bakSetM.getDiskBakSetting(StaticVariate.mac);
			bakSetM.closeDB();
			// Only the value 1 counts as on; any other stored value shows the switch off.
			boolean selectContacts = (bsBean.bakContacts == 1) ? true : false;

			if (selectContacts == false) {// 不备份联系人
				cbvOnOffBu.setToogleState(false, false);
			} else {
				cbvOnOffBu.setToogleState(true, false);
			}
		}
	}

	// 显示正在备份的样式
	private void showBakState() {
		// Hides the last-time text and summary texts and shows the progress bar; each view is
		// changed only when its visibility differs.
		if (tv_c_last_bak_time.getVisibility() == View.VISIBLE)
			tv_c_last_bak_time.setVisibility(View.INVISIBLE);
		if (pro_media_bak.getVisibility() == View.INVISIBLE)
			pro_media_bak.setVisibility(View.VISIBLE);

		if (rl_c_bak_below_text.getVisibility() == View.VISIBLE)
			rl_c_bak_below_text.setVisibility(View.INVISIBLE);
		if (tv_c_below_text_up.getVisibility() == View.VISIBLE)
			tv_c_below_text_up.setVisibility(View.INVISIBLE);

		if (tv_c_below_text_down.getVisibility() == View.VISIBLE)
			tv_c_below_text_down.setVisibility(View.INVISIBLE);
	}

	// 显示没有备份的样式
	private void showUnBakState() {
		// A null last record means no contacts backup is logged, which selects the else branch.
		LogContactBean bean = manager.getContactLastRecord();
		if (bean != null) {
			if (tv_c_last_bak_time.getVisibility() == View.INVISIBLE)
				tv_c_last_bak_time.setVisibility(View.VISIBLE);
			if (pro_media_bak.getVisibility() == View.VISIBLE)
				pro_media_bak.setVisibility(View.INVISIBLE);

			if (rl_c_bak_below_text.getVisibility() == View.INVISIBLE)
				rl_c_bak_below_text.setVisibility(View.VISIBLE);
			if (tv_c_below_text_up.getVisibility() == View.INVISIBLE)
				tv_c_below_text_up.setVisibility(View.VISIBLE);

			if (tv_c_below_text_down.getVisibility() == View.INVISIBLE)
				tv_c_below_text_down.setVisibility(View.VISIBLE);

			// bean.time is passed to Date, so it is taken as milliseconds since the epoch.
			String lastBakdate = sfdDate.format(new Date(bean.time));
			String lastBakTimeToShow = String.format(getResources().getString(
					R.string.DM_Disk_Backup_Last_C_Bak_Time), lastBakdate);
			tv_c_last_bak_time.setText(lastBakTimeToShow);

			String lastBakNumToShow = String.format(getResources().getString(
					R.string.DM_Disk_Backup_Last_Bak_C_Num), String
					.valueOf(bean.num));
			tv_c_below_text_up.setText(lastBakNumToShow);

			// Queries the phone's contacts on the calling thread each time the summary is shown.
			int phoneCNum = getPhoneContactsNum();
			String phoneCNumToShow = String.format(getResources().getString(
					R.string.DM_Disk_Backup_Phone_C_Num), String
					.valueOf(phoneCNum));
			tv_c_below_text_down.setText(phoneCNumToShow);
		} else {
			// With no logged backup the panel shows only the upper text, holding the hint to turn
			// backup on.
			if (tv_c_last_bak_time.getVisibility() == View.VISIBLE)
				tv_c_last_bak_time.setVisibility(View.INVISIBLE);
			if (pro_media_bak.getVisibility() == View.VISIBLE)
				pro_media_bak.setVisibility(View.INVISIBLE);

			if (rl_c_bak_below_text.getVisibility() == View.INVISIBLE)
				rl_c_bak_below_text.setVisibility(View.VISIBLE);
			if (tv_c_below_text_up.getVisibility() == View.INVISIBLE)
				tv_c_below_text_up.setVisibility(View.VISIBLE);

			if (tv_c_below_text_down.getVisibility() == View.VISIBLE)
				tv_c_below_text_down.setVisibility(View.INVISIBLE);

			tv_c_below_text_up.setText(getResources().getString(
					R.string.DM_Disk_Backup_Phone_C_Should_Open_Bak));
		}
	}

	// true is baking local state
	private void updateBakPanel() {
		// Static flag that is true while a contacts backup is running.
		if (BackupInfoContactsImpl.State_Bu_Contacts) {
			showBakState();
		} else {
			showUnBakState();
		}
	}

	BackupCLogDBManager manager;

	/**
	 * The default Handler constructor binds to the looper of the thread that creates the activity,
	 * so handleMessage touches views on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PRO: {
				Bundle b = msg.getData();
				boolean totalFinish = b.getBoolean("KEY_TOTAL_FINISH");

				// While not finished, each message re-applies the running layout and updates the
				// bar.
				if (!totalFinish) {
					showBakState();

					long totalNum = b.getLong("KEY_MAX");
					long completedNum = b.getLong("KEY_PRO");

					// Long counts are cast to int for ProgressBar; for example max 250 and
					// progress 100 show the bar 40% full.
					pro_media_bak.setMax((int) totalNum);
					pro_media_bak.setProgress((int) completedNum);

				} else { // 进程已经完成
					// When finished, the summary is rebuilt from the newest log record.
					showUnBakState();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	BackupService backupService;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast to BackupService.BackupBinder to reach the service; mHandler is
			// then registered to receive progress.
			backupService = ((BackupService.BackupBinder) binder).getService();
			backupService.setContactsHandler(mHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			backupService.setContactsHandler(null);
			backupService = null;
		}
	};

	// 手机中的联系人数量
	private int getPhoneContactsNum() {
		// Returns the row count of ContactsContract.Contacts; 0 when the cursor is null or the
		// query throws, and the cursor is closed in finally.
		int res = 0;
		Cursor cur = null;
		try {
			cur = getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);
			if (cur != null) {
				res = cur.getCount();
			}
		} catch (Exception e) {
			// 查询失败时返回当前计数
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return res;
	}

}
