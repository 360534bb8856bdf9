/*
 * Shows the contact backups recorded for the disk and lets the user pick one to restore. onCreate
 * opens the backup log database to build a header that shows the days since the last backup. It
 * then binds the adapter to contactDataList and loads the backup descriptions on a background
 * thread. The handler turns them into row maps on the UI thread, refreshes the adapter and closes
 * the progress dialog. Tapping a row stores the entry in clickedContact and starts
 * BackupContactsRecover with its date and count. onStart finishes the activity while
 * StaticVariate.mac is null.
 */
package com.ixtavex.hidisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.backup.contacts.BackupCLogDBManager;
import com.ixtavex.hidisk.backup.contacts.ContactsConfig;
import com.ixtavex.hidisk.backup.db.LogContactBean;
import com.ixtavex.hidisk.backup.model.BackupInfoType;
import com.ixtavex.hidisk.backup.tools.BackupInfoFactory;
import com.ixtavex.hidisk.backup.tools.IBackupInfo;
import com.ixtavex.hidisk.backup.tools.StaticVariate;
import com.ixtavex.hidisk.toast.DMToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupContactsRecoverList extends BackupBaseActivity{

	/**
	 * Restore-type codes sent as the KEY_TYPE extra; only RECOVER_CONTACT is sent from here.
	 */
	public static final int RECOVER_SMS = 0;
	public static final int RECOVER_CALL = 1;
	public static final int RECOVER_CONTACT = 2;
	/**
	 * Never assigned, so it stays 0; the loader thread sends this field and the handler compares
	 * against the same field, so the two always agree.
	 */
	private int WHAT_FIND_C_LIST;
	private ListView contactListView;
	/**
	 * Written by the loader thread and read by the handler and the click listener; index i matches
	 * adapter row i + 1 because of the header.
	 */
	private List<ContactsConfig> contactRemoteList;
	/**
	 * Uses a 24-hour clock, so 14:05 shows as 14:05.
	 */
	private SimpleDateFormat sfdTime = new SimpleDateFormat("HH:mm");
	/**
	 * Date half of each row and the KEY_DATE extra, in year.month.day form.
	 */
	private SimpleDateFormat sfdDate = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Backing list of the adapter; it is only rebuilt inside the handler, on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> contactDataList = new ArrayList<HashMap<String, Object>>();
	BackupCLogDBManager manager = null;

	/**
	 * Set on each row tap just before the restore activity starts; being static, the last
	 * selection stays at class level.
	 */
	public static ContactsConfig clickedContact;

	TextView tvHeader;
	View headerView;
	CustomSimpleAdapter  contactListAdapter;
	private CircleProgressDialog mCircleDialog = null;
	ImageView titlebar_left;
	TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_contacts_re_list);
		contactListView = (ListView) findViewById(R.id.lvHistoryMainList);

		tvTitle = (TextView)findViewById(R.id.titlebar_title);
		tvTitle.setText(getString(R.string.DM_Disk_Backup_Select_Contacts_Select_To_Re_Title));
		headerView = getLayoutInflater().inflate(R.layout.history_time_line_header, null);
		tvHeader = (TextView) headerView.findViewById(R.id.tvHeader);
		// Keys and view ids are parallel arrays: key k fills view k. They must match the keys
		// written by buildHistoryMap.
		String[] contactFrom = new String[]{"timerIcon", "time", "date", "icon", "content", "model"};
		int[] contactTo = new int[]{R.id.ivItemtimer, R.id.tvItemtime, R.id.tvItemDate, R.id.ivItemIcon, R.id.tvItemContent, R.id.tv_model_name};
		// The manager must exist before buildHeaderView reads the last record. If opening fails,
		// the activity shows a toast, finishes, and returns so that no later setup runs.
		try {
			manager =  new BackupCLogDBManager(BackupContactsRecoverList.this, StaticVariate.CONTACTS_DB_FOLDER_PATH, StaticVariate.C_BAKLOG_DBNAME);
		} catch (IOException e1) {
			e1.printStackTrace();
			DMToast.showToast(BackupContactsRecoverList.this, getString(R.string.DM_Remind_Operate_Local_NoSize));
			BackupContactsRecoverList.this.finish();
			return;
		}
		contactListAdapter = new CustomSimpleAdapter(this, contactDataList, R.layout.history_time_line_item, contactFrom, contactTo,null, null);
		// The header is added before setAdapter and takes list position 0.
		contactListView.addHeaderView(buildHeaderView(tvHeader));

		contactListView.setAdapter(contactListAdapter);


		titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
		titlebar_left.setImageResource(R.drawable.sel_title_back_btn_bg);
		titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackupContactsRecoverList.this.finish();
			}
		});

		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the header, so a tap at position 3 selects contactRemoteList index
				// 2.
				if (arg2 != 0) {
					clickedContact = contactRemoteList.get(arg2 - 1);
					String timeStr = sfdDate.format(clickedContact.getTime());
					openRecoverActivity(RECOVER_CONTACT, timeStr, String.valueOf(clickedContact.getContactsNum()));
					
				}

			}
		});

		mCircleDialog = new CircleProgressDialog(this,
				R.style.Progress_Dialog);
		if (!mCircleDialog.isShowing()) {
			mCircleDialog.show();
		}

		// Loading runs off the UI thread; the handler call reads contactRemoteList only after this
		// assignment.
		new Thread(new Runnable() {
			@Override
			public void run() {
                // Runs off the UI thread. The handler fills contactDataList on the UI thread,
                // refreshes the adapter and closes the dialog.
                contactRemoteList = getContactsBuList();
				mHandler.sendEmptyMessage(WHAT_FIND_C_LIST);
			}
		}).start();
	}

	private void openRecoverActivity(int recoverType, String dateStr, String num) {
		// Passes the date string, the contact count as a string, and the restore type as an int.
		Intent i = new Intent(BackupContactsRecoverList.this, BackupContactsRecover.class);
		i.putExtra("KEY_DATE", dateStr);
		i.putExtra("KEY_NUM", num);
		i.putExtra("KEY_TYPE", recoverType);
		startActivity(i);
	}

	private HashMap<String, Object> buildHistoryMap(int timerIcon, String time, String date, int icon, String content, String model){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("timerIcon", timerIcon);
		map.put("time", time);
		map.put("date", date);
		map.put("icon", icon);
		map.put("content", content);
		map.put("model", model);
		return map;
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs on the main looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_FIND_C_LIST) {
				initContactsData(contactRemoteList);
				contactListAdapter.notifyDataSetChanged();
				// Dismissed even when initContactsData returned early, so an empty or failed load
				// still closes the dialog.
				if(mCircleDialog.isShowing())
					mCircleDialog.dismiss();
			}
		}
	};

	private void initContactsData(List<ContactsConfig> contactList) {
		// A null list (load failed) or an empty one leaves the current rows untouched.
		if(contactList==null||contactList.size()==0)return;
		contactDataList.clear();
		if(contactList != null) {
			// The first entry gets the history_on_time timer icon and every later entry
			// history_off_time; content is the label plus the contact count.
			if (contactList.size() > 0)
				contactDataList.add(buildHistoryMap(R.drawable.history_on_time, sfdTime.format(contactList.get(0).getTime()), sfdDate.format(contactList.get(0).getTime()), R.drawable.info_contacts_icon, getString(R.string.DM_Disk_Backup_Contacts_List_Itemtext1)+contactList.get(0).getContactsNum(),contactList.get(0).getPhoneModel()));
			if (contactList.size() >=2) {
				for (int i = 1; i < contactList.size(); i++) {
					contactDataList.add(buildHistoryMap(R.drawable.history_off_time, sfdTime.format(contactList.get(i).getTime()), sfdDate.format(contactList.get(i).getTime()), R.drawable.info_contacts_icon, getString(R.string.DM_Disk_Backup_Contacts_List_Itemtext1)+contactList.get(i).getContactsNum(),contactList.get(i).getPhoneModel()));
				}
			}
		}
	}

	private View buildHeaderView(TextView headView) {
		getLayoutInflater();

		String s = null;
		// A null record means no backup has been logged, so the "not backed up yet" text is shown.
		LogContactBean lcb = manager.getContactLastRecord();
		if(lcb != null) {
			long l = System.currentTimeMillis() - lcb.time;
			Log.d("ra_lookm", l + "");
			// Integer division truncates to whole days: 36 hours = 129,600,000 ms, and 129,600,000
			// / 86,400,000 gives 1.
			int lastDay = (int) (l / (1000 * 60 * 60 * 24));
			s = String.format(getResources().getString(R.string.DM_Disk_Backup_After_Last_Backup), String.valueOf(lastDay));
		}
		else
			s = getResources().getString(R.string.DM_Disk_Backup_Have_Not_Backup_Yet);
		headView.setText(s);
		return headerView;
	}


	@Override
	protected void onDestroy() {
		// Closes the dialog if it is still open when the activity is destroyed mid-load.
		if (mCircleDialog != null && mCircleDialog.isShowing()) {
			mCircleDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, not just on creation, so returning to this screen with mac null
		// also closes it.
		if (StaticVariate.mac == null) {
			DMToast.showToast(BackupContactsRecoverList.this, R.string.DM_Dont_Connect_Disk);
			BackupContactsRecoverList.this.finish();
		}
	}
	/**
	 * 把表记录转化成列表
	 */
	private ArrayList<ContactsConfig> getContactsBuList() {
		Log.d("ra_clearok", "go");
		{
			Log.d("ra_clearok", "okkkkkkkkk");
		}
		ArrayList<ContactsConfig> list = null;
		// Gets the contact-backup source from the factory for this context.
		IBackupInfo iBackupInfo = BackupInfoFactory.getInstance(BackupInfoType.CONTACTS,BackupContactsRecoverList.this, null);
		try {
			// Raw cast of the description list; any exception, a failed cast included, is logged
			// and leaves list null.
			list = (ArrayList)iBackupInfo.getBackupInfoDscreptionList();
		}catch (Exception e) {
			e.printStackTrace();
			Log.d("ra_getlist","exception:"+e.toString());
		}

		return list;
	}
}
