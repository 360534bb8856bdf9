/*
 * Shares a file at a path through the system chooser. The type constant picks a video, image or
 * audio MIME wildcard, the file is added as a file URI stream extra, and the chooser title comes
 * from a string resource.
 */
package com.dm.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dm.dmshare.R;

import java.io.File;

public class IntentShare {

	public static final int VIDEO = 0;
	public static final int IMAGE = 1;
	public static final int TEXT = 2;
	public static final int MUSIC = 3;
	public static final int OTHER = 4;

	public static void shareFile(String path, int type, Context context) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		if (type == VIDEO) {
			shareIntent.setType("video/*"); // 分享文件
		} else if (type == IMAGE) {
			shareIntent.setType("image/*"); // 分享文件
		} else if (type == TEXT) {
			// TEXT returns without starting anything, and so do OTHER and any unknown value
			// through the else branch.
			return;
		} else if (type == MUSIC) {
			shareIntent.setType("audio/*"); // 分享文件
		} else {
			return;
		}

		File f = new File(path);
		Uri u = Uri.fromFile(f);
		shareIntent.putExtra(Intent.EXTRA_STREAM, u);
		shareIntent = Intent.createChooser(
				shareIntent,
				context.getString(R.string.DM_Share_Share_To));

		context.startActivity(shareIntent);
	}
}
