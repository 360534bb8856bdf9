package com.ixtavex.hidisk.backup.main;

import android.content.Context;
import android.content.Intent;

public class BackupBroadcastReceiver {

	public static void startBackup(Context context) {
		// No extras are set, so onStartCommand only brings the service up and starts no backup
		// thread.
		Intent buIntent = new Intent(context, BackupService.class);
		context.startService(buIntent);
	}

}
