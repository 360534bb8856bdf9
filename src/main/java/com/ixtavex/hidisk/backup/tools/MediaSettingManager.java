/*
 * Stores which local folders are selected for media backup in a per-device database named
 * StaticVariate.mac plus ".db", with the DCIM Camera folder as the fallback. Both the read and the
 * rewrite synchronize on the application instance, so a read never sees the table between its
 * clearing and its refilling.
 */
package com.ixtavex.hidisk.backup.tools;

import android.content.Context;
import android.os.Environment;

import com.ixtavex.hidisk.BrothersApplication;
import com.ixtavex.hidisk.backup.db.BUMediaDBManager;
import com.ixtavex.hidisk.backup.model.MediaFolder;

import java.io.IOException;
import java.util.ArrayList;

public class MediaSettingManager {
	public static final int SELECTED = 1;
	public static final int UNSELECTED = 0;
	/**
	 * Computed once, when the class loads.
	 */
	public static String DIRECTORY_CAMERA = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
	
	public static ArrayList<String> getSelectedMediaDir(Context context) throws IOException{
		synchronized (BrothersApplication.getInstance()) {
			BUMediaDBManager mdb = new BUMediaDBManager(context, StaticVariate.mac+".db");
			ArrayList<String> selectedList = mdb.getSelectedMediaDir();
			// An empty stored selection is reported as Camera alone; this fallback is not written
			// to the database. A null list is returned as is.
			if(selectedList != null && selectedList.size() <= 0){
				selectedList.add(DIRECTORY_CAMERA);
			}
			mdb.closeDB();
			return selectedList;
		}
	}
	
	public static void updateMediaSettingDB(Context context, ArrayList<MediaFolder> selectedFList) throws IOException{
		synchronized (BrothersApplication.getInstance()) {
			BUMediaDBManager mdb = new BUMediaDBManager(context, StaticVariate.mac+".db");
			// Each call replaces the whole table. A null or empty list leaves it empty, which
			// later reads as Camera alone.
			mdb.clearTable();
			
			if(selectedFList != null && selectedFList.size() != 0){
				for(MediaFolder f : selectedFList){
					// Camera is skipped here and appended once at the end, so it is stored a
					// single time and last even if it appears more than once in the list.
					if(!f.getFolderPath().equals(DIRECTORY_CAMERA)){
						mdb.addMSetting(f.getFolderPath());
					}
				}
			}
			
			if(isDcimSelected(selectedFList)){
				mdb.addMSetting(DIRECTORY_CAMERA);
			}
			mdb.closeDB();
		}
	}
	
	private static boolean isDcimSelected(ArrayList<MediaFolder> selectedFList){
		boolean res = false;
		if(selectedFList != null && selectedFList.size() != 0){
			for(MediaFolder f : selectedFList){
				if(f.getFolderPath().equals(DIRECTORY_CAMERA)){
					res = true;
					break;
				}
			}
		}
		return res;
	}
}
