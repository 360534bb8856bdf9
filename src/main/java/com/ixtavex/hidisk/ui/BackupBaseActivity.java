/*
 * Base activity that shows a dialog whenever the backup service broadcasts that files were skipped
 * for special symbols or for size, or that backup stopped for lack of space. A receiver is
 * registered in onStart and removed in onStop, so dialogs only appear while the activity is
 * visible, and onStop also dismisses any that are open. The file lists shown come from static
 * lists held by BackupService, read at the moment each broadcast arrives.
 */
package com.ixtavex.hidisk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.dm.hidisk.R;
import com.ixtavex.hidisk.backup.main.BackupService;
import com.ixtavex.hidisk.ui.dialog.MessageDialog;

import java.util.List;

/**
 * 备份活动的基类，备份页面继承此activity，从而获取空间不足、文件过大或含特殊符号的提示
 *
 */
public class BackupBaseActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		// A fresh receiver and filter are built on each start because onStop nulls the receiver
		// after unregistering it.
		bakReceiver = new BakReceiver();
		bakFilter = new IntentFilter();
		bakFilter.addAction("ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS");
		bakFilter.addAction("ACTION_BACKUP_MORE_THAN_4G");
		bakFilter.addAction("ACTION_BACK_NO_SPACE");
		registerReceiver(bakReceiver, bakFilter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(bakReceiver!=null) {
			unregisterReceiver(bakReceiver);
			bakReceiver = null;
		}
		closeNoSpaceDialog();
		closeMoreThan4GDialog();
		closeSpecialSymbolsDialog();
	}
	
	private void createMoreThan4GDialog(List<String> moreThan4G){
		// Closing first keeps at most one dialog of this kind on screen when broadcasts repeat.
		closeMoreThan4GDialog();
		
		// Each skipped entry goes on its own line, e.g. ["a.mkv", "b.iso"] becomes
		// "a.mkv\nb.iso\n".
		StringBuffer errMsg = new StringBuffer();
		for(String s : moreThan4G){
			errMsg.append(s);
			errMsg.append("\n");
		}
		moreThan4GDialog = new MessageDialog(this, 1);
		moreThan4GDialog.setTitleContent(getString(R.string.DM_Public_Tips));
		moreThan4GDialog.setLeftBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				moreThan4GDialog.dismiss();
			}
		});
		
		moreThan4GDialog.setMessage(errMsg);
		moreThan4GDialog.setFirstMessage(getString(R.string.DM_Backup_Remind_To_Large_Skip));
		moreThan4GDialog.show();
	}
	
	private void closeMoreThan4GDialog(){
		// The field is cleared only while the dialog is showing; one already dismissed by its
		// button keeps its reference until the next create replaces it.
		if(moreThan4GDialog!=null && moreThan4GDialog.isShowing()){
			moreThan4GDialog.dismiss();
			moreThan4GDialog = null;
		}
	}
	
	private void createSpecialSymbols(List<String> containSpecialSymbols){
		closeSpecialSymbolsDialog();
		
		StringBuffer errMsg = new StringBuffer();
		for(String s : containSpecialSymbols){
			errMsg.append(s);
			errMsg.append("\n");
		}
		specialSymbolsDialog = new MessageDialog(this, 1);
		specialSymbolsDialog.setTitleContent(getString(R.string.DM_Public_Tips));
		specialSymbolsDialog.setLeftBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				specialSymbolsDialog.dismiss();
			}
			
		});
		
		specialSymbolsDialog.setMessage(errMsg);
		specialSymbolsDialog.setFirstMessage(getString(R.string.DM_Backup_Remind_Special_Symbols_Skip));
		
		specialSymbolsDialog.show();
	}
	
	private void closeSpecialSymbolsDialog(){
		if(specialSymbolsDialog!=null && specialSymbolsDialog.isShowing()){
			specialSymbolsDialog.dismiss();
			specialSymbolsDialog = null;
		}
	}
	
	private void createNoSpaceDialog(){
		closeNoSpaceDialog();
		
		String errMsg = getString(R.string.DM_Backup_Remind_No_Space_Stop);
		noSpaceDialog = new MessageDialog(this, 1);
		noSpaceDialog.setTitleContent(getString(R.string.DM_Public_Tips));
		noSpaceDialog.setLeftBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				noSpaceDialog.dismiss();
			}
			
		});
		
		noSpaceDialog.setMessage(errMsg);
		noSpaceDialog.show();
	}
	
	private void closeNoSpaceDialog(){
		if(noSpaceDialog!=null && noSpaceDialog.isShowing()){
			noSpaceDialog.dismiss();
			noSpaceDialog = null;
		}
	}
	
	class BakReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are matched against the three strings added to the filter in onStart; any
			// other action is ignored.
			if(action.equals("ACTION_BACK_CONTAIN_SPECIAL_SYMBOLS")) {
				createSpecialSymbols(BackupService.ContainSpecialSymbolsList);
			}else if(action.equals("ACTION_BACKUP_MORE_THAN_4G")) {
				createMoreThan4GDialog(BackupService.moreThan4GList);
			}else if(action.equals("ACTION_BACK_NO_SPACE")) {
				createNoSpaceDialog();
			}
		}
		
	}
	/**
	 * Receiver and dialog state shared by onStart, onStop, the create and close helpers, and
	 * BakReceiver.
	 */
	BakReceiver bakReceiver;
	IntentFilter bakFilter;
	MessageDialog specialSymbolsDialog;
	MessageDialog moreThan4GDialog;
	MessageDialog noSpaceDialog;
	
}
