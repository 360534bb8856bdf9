/*
 * Extends RelativeLayout with one field for attaching a MediaFolder, so a view can carry the
 * folder it shows and a handler can read it back later through getFolder. The field is null until
 * setFolder is called.
 */
package com.ixtavex.hidisk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixtavex.hidisk.backup.model.MediaFolder;

public class MediaRLayout extends RelativeLayout{
   
    private MediaFolder folder = null;
	public MediaRLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MediaRLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MediaRLayout(Context context) {
		super(context);

	}

	public MediaFolder getFolder() {
		return folder;
	}

	public void setFolder(MediaFolder folder) {
		this.folder = folder;
	}

}
