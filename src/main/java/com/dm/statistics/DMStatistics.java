/*
 * Reports app usage events and page views to the MobclickAgent analytics library through static
 * methods. Every method that reports, apart from setDebugMode, first checks the shared ON_OFF
 * switch and returns without calling MobclickAgent when it is false. Event ids are the string
 * constants declared here, and most events carry a "mac" parameter taken from getLocalMacAddress,
 * which caches the Wi-Fi MAC in a static field after its first lookup. DMAS_OpenFile and
 * DMAS_Enter_Pager turn integer codes into those event ids before sending.
 */
package com.dm.statistics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DMStatistics {

	//统计事件标识
	
	public static final String Directory = "Directory";
	public static final String Image = "Image";
	public static final String Video = "Video";
	public static final String Document = "Document";		
	public static final String Music = "Music";
	public static final String Archive = "Archive";
	
	/**
	 * The Main_* ids are the ones DMAS_Enter_Pager sends, picked by page index.
	 */
	public static final String Main_Directory = "Main_Directory";
	public static final String Main_Image = "Main_Image";
	public static final String Main_Video = "Main_Video";
	public static final String Main_Document = "Main_Document";		
	public static final String Main_Music = "Main_Music";
	public static final String Main_Archive = "Main_Archive";
	public static final String Main_Set = "Main_Set";
	public static final String Main_Backup = "Main_Backup";
	
	public static final String Browse_Directory = "Browse_Directory";
	public static final String Browse_Image = "Browse_Image";
	public static final String Browse_Video = "Browse_Video";
	public static final String Browse_Document = "Browse_Document";		
	public static final String Browse_Music = "Browse_Music";
	public static final String Browse_Archive = "Browse_Archive";
	
	/**
	 * DMAS_OpenFile picks among these upload and download copy or cut ids, plus Operate_Delete,
	 * from its category and location arguments.
	 */
	public static final String Operate_Upload_Copy = "Operate_Upload_Copy";
	public static final String Operate_Upload_Cut = "Operate_Upload_Cut";
	public static final String Operate_Upload = "Operate_Upload";
	
	public static final String Operate_Download_Copy = "Operate_Download_Copy";
	public static final String Operate_Download_Cut = "Operate_Download_Cut";
	public static final String Operate_Download = "Operate_Download";
	
	public static final String Operate_Rename = "Operate_Rename";
	
	public static final String Operate_Delete = "Operate_Delete";
	
	public static final String Click_Third_Party = "Click_Third_Party";
	
	public static final String Click_Share = "Click_Share";
	
	public static final String Click_Property = "Click_Property";
	
	public static final String Click_Edit = "Click_Edit";
	
	public static final String Click_Edit_Select = "Click_Edit_Select";
	
	public static final String Click_Rename = "Click_Rename";
	
	
	
	
	
	
	public static final String Manually_Scan_Local = "Manually_Scan_Local";
	public static final String Manually_Scan_Device = "Manually_Scan_Device";
	public static final String Manually_Scan_Data = "Manually_Scan_Data";
	
	public static final String Set_Bridging = "Set_Bridging";
	public static final String Set_Advanced = "Set_Advanced";
	public static final String Set_FW_Upgrade = "Set_FW_Upgrade";
	public static final String Set_Feedback = "Set_Feedback";
	public static final String Set_Clear_Cache = "Set_Clear_Cache";
	public static final String Set_Encrypted_Disk_Login = "Set_Encrypted_Disk_Login";
	public static final String Set_Encrypted_Disk_Logout = "Set_Encrypted_Disk_Logout";
	
	
	public static final String Backup_Master_Open = "Backup_Master_Open";
	public static final String Backup_Master_Close = "Backup_Master_Close";
	public static final String Backup_Photo_Open = "Backup_Photo_Open";
    public static final String Backup_Photo_Close = "Backup_Photo_Close";
    public static final String Backup_Video_Open = "Backup_Video_Open";
    public static final String Backup_Video_Close = "Backup_Video_Close";
    public static final String Backup_Album_Open = "Backup_Album_Open";
    public static final String Backup_Album_Close = "Backup_Album_Close";
    public static final String Backup_Address_Open = "Backup_Address_Open";
    public static final String Backup_Address_Close = "Backup_Address_Close";
	
    /**
     * Global switch read by each reporting method; because it is public and mutable, changing it
     * affects every later call in the process.
     */
    public static boolean ON_OFF = true;
    /**
     * Marker value -1, used to show that a start time such as musicPlayerStartTime has not been
     * set.
     */
    public static long  UN_INIT= -1;
    /**
     * Cache for getLocalMacAddress, kept for the life of the process once filled; if the Wi-Fi
     * service reports null it stays null, so the lookup runs again on the next call.
     */
    private static String mac = null;
    //*******功能统计信息***************//
    
    public static long musicPlayerStartTime = UN_INIT;
	
    /**
     * Of these ids, appStart sends EI_appStart and onDuration sends EI_duration.
     */
    public static String  EI_openFile = "openFile";
    public static String  EI_operateFile = "operateFile";
    public static String  EI_getIP = "getIP";
    public static String  EI_appStart = "appStart";
    public static String  EI_connect2airdisk = "connectToairdisk";
    public static String  EI_updateAPK = "updateAPK";
    public static String  EI_duration = "duration";

    /**
     * Unlike the reporting methods, this forwards even when ON_OFF is false.
     */
    public static void setDebugMode(boolean b) {
    	MobclickAgent.setDebugMode(b);
	}
    
    /**
     * Returns the cached value if there is one; otherwise it reads the MAC from the current Wi-Fi
     * connection info, stores it in mac and returns it.
     */
    public static String getLocalMacAddress(Context context) {
    	if( mac != null)
    	{
    		return mac;
    	}
    	else 
    	{

    	    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	    WifiInfo info = wifi.getConnectionInfo();
    	    mac = info.getMacAddress();
    	    return mac;
    	}
    }
    
    /**
     * Runs MobclickAgent.onKillProcess on a new thread so the caller does not wait for it; the
     * thread holds the given context until it finishes.
     */
    public static void kill(final Context context) {
    	if( ON_OFF == false ) {
    		return;
    	}
    	
		new Thread()
		{
			public void run() {
				MobclickAgent.onKillProcess(context);
			}
		}.start();
    }
	
	/**
	 * Sends EI_duration with three parameters: time as given under "duration", name under "type",
	 * and the MAC under "mac".
	 */
	public static void onDuration(Context context, String name, String time){
		if( ON_OFF == false ) {
    		return;
    	}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("duration", time);
		map.put("type", name);
		map.put("mac", getLocalMacAddress(context));
		MobclickAgent.onEvent(context, EI_duration, map);
	}
	
	public static void appStart(final Context context){
		if( ON_OFF == false ) {
    		return;
    	}
		
		MobclickAgent.onEvent(context, EI_appStart);
	}
	
	public static void updateOnlineConfig(Context context){
		if( ON_OFF == false ) {
    		return;
    	}
		
		MobclickAgent.updateOnlineConfig(context);
	}
	
	/**
	 * The flag is passed straight to openActivityDurationTrack.
	 */
	public static void setDefaultRPSetting(boolean set){
		if( ON_OFF == false ) {
    		return;
    	}
		
		MobclickAgent.openActivityDurationTrack(set);
	}
	
	public static void onResume(Context context){
		if( ON_OFF == false ) {
    		return;
    	}
		MobclickAgent.onResume(context);
	}
	
	public static void onPause(Context context){
		if( ON_OFF == false ) {
    		return;
    	}
		MobclickAgent.onPause(context);
	}
	
	/**
	 * The page name gets a space and the MAC appended; for example "Music" becomes "Music "
	 * followed by the MAC. onPageEnd builds the same string, so both calls must use the same name.
	 */
	public static void onPageStart(Context context, String name){
		if( ON_OFF == false ) {
    		return;
    	}
		
		MobclickAgent.onPageStart(name+" "+getLocalMacAddress(context));
	}
	
	public static void onPageEnd(Context context, String name){
		if( ON_OFF == false ) {
    		return;
    	}
		
		MobclickAgent.onPageEnd(name+" "+getLocalMacAddress(context));
	}
	
	/**
	 * Sends any caller-chosen event id with the MAC as its only parameter.
	 */
	public static void DMAS_Statistics(Context context, String eventId)
	{
		if( ON_OFF == false ) {
    		return;
    	}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mac", getLocalMacAddress(context));
		MobclickAgent.onEvent(context, eventId,map);  
	}
	
	/**
	 * Category 0 means copy and 2 means cut; for both, location 0 selects the upload id and any
	 * other location the download id. Category 1 is delete, whatever the location. Example:
	 * category 2, location 1 sends Operate_Download_Cut. Any other category leaves fId empty, and
	 * nothing is sent.
	 */
	public static void DMAS_OpenFile(Context context, int category, int location)
	{
		if( ON_OFF == false ) {
    		return;
    	}
		
		HashMap<String, String> map = new HashMap<String, String>();
		String fId = "";
		switch (category) {
		case 0: 
			if( location == 0 )
				fId = Operate_Upload_Copy;
			else
				fId = Operate_Download_Copy;
				break;
		case 1: fId = Operate_Delete; break;
		case 2: 
			if( location == 0 )
				fId = Operate_Upload_Cut;
			else
				fId = Operate_Download_Cut;
			break;
		}
		if( !fId.equals("") ) {
			map.put("mac", getLocalMacAddress(context));
			MobclickAgent.onEvent(context, fId, map);  
		}
	}
	
	/**
	 * Indexes 0 to 5 map to Video, Image, Document, Music, Directory and Backup, in that order.
	 * There is no empty-id check here as in DMAS_OpenFile, so an index outside that range still
	 * calls onEvent, with the empty id.
	 */
	public static void DMAS_Enter_Pager(Context context, int index)
	{
		if( ON_OFF == false ) {
    		return;
    	}
		
		HashMap<String, String> map = new HashMap<String, String>();
		String pager = "";
		switch (index) {
		case 0: pager = Main_Video; break;
		case 1: pager = Main_Image; break;
		case 2: pager = Main_Document; break;
		case 3: pager = Main_Music; break;
		case 4: pager = Main_Directory; break;
		case 5: pager = Main_Backup; break;
		}
        map.put("mac", getLocalMacAddress(context));
		MobclickAgent.onEvent(context, pager, map);  
	}
}
