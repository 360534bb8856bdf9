package com.ixtavex.hidisk.backup.main;

import android.content.Context;
import android.content.Intent;

public class BackupBroadcastReceiver {

	public static void startBackup(Context context) {
		// onStartCommand starts a run only for a backUp_Type, as the other starters give it.
		Intent buIntent = new Intent(context, BackupService.class);
		buIntent.putExtra("backUp_Type", 1);
		context.startService(buIntent);
	}

}
