/*
 * Gathers the device's settings into one container: string constants for status values and for the
 * section names used in web requests, plus one public field per parsed section. Every field starts
 * null and stays null until other code assigns it directly, since there are no setters. Each
 * getter just returns its field, so callers must check for null before use. The constants are
 * plain strings compared by value, so two constants with the same text cannot be told apart.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import com.dm.NetWork.airdevice.WebSetting.xunlei.XunLeiInfo;

import java.util.List;

public class SysInfo {
	
	/**
	 * work mode: wired, wireless, 3G
	 */
	public final static String STATUS_WORKMODE_WIRELESS = "1";
	public final static String STATUS_WORKMODE_3G = "2";
	public final static String STATUS_WORKMODE_WIRED = "0";
	
	public final static String STATUS_ON = "ON";
	public final static String STATUS_OFF = "OFF";
	
	public final static String STATUS_3G_MANUAL = "manual";
	public final static String STATUS_3G_AUTO = "auto";
	/**
	 * Fixed choices of dial string for the 3G link, indexed from 0.
	 */
	public final static String[] STATUS_3G_DIALNUMBER_ARRAY = {"*99#","#777","*99***1#"};
	


	/**
	 * Section names used as keys in web requests; each matches the field of the same topic below.
	 */
	public final static String WEB_PARA_API_XUNLEI = "Xunlei";
	public final static String WEB_PARA_API_SSID = "SSID";
	public final static String WEB_PARA_API_AP_LIST = "APList";
	public final static String WEB_PARA_API_AP_LIST_AP = "AP";
	public final static String WEB_PARA_API_WORKMODE = "WorkMode";
	public final static String WEB_PARA_API_JOINWIRED = "JoinWired";
	public final static String WEB_PARA_API_JOINWIRELESS = "JoinWireless";
	public final static String WEB_PARA_API_REMOTEAP = "RemoteAP";
	public final static String WEB_PARA_API_POWER = "Power";
	public final static String WEB_PARA_API_FTP = "FTP";
	public final static String WEB_PARA_API_SAMBA = "SAMBA";
	public final static String WEB_PARA_API_DMS = "DMS";
	public final static String WEB_PARA_API_DDNS = "DDNS";
	public final static String WEB_PARA_API_DDNS_ISP = "DDNS_ISP";
	public final static String WEB_PARA_API_WEBDAV = "WebDAV";
	public final static String WEB_PARA_API_VERSION = "Version";
	public final static String WEB_PARA_API_VERSION_2 = "Version2";
	public final static String WEB_PARA_API_UPGRADE = "Upgrade";
	public final static String WEB_PARA_API_CLIENT = "Client";
	public final static String WEB_PARA_API_RETURN = "Return";
	public final static String WEB_PARA_API_HALT = "Halt";
	public final static String WEB_PARA_API_DHCP = "DHCP";
	public final static String WEB_PARA_API_TIME = "Time";
	/**
	 * Has the same text as WEB_PARA_API_DHCP, so a lookup by value gets one entry for both.
	 */
	public final static String WEB_PARA_API_JOINWIRED_DHCP = "DHCP";
	public final static String WEB_PARA_API_JOINWIRED_PPPOE = "PPPOE";
	public final static String WEB_PARA_API_JOINWIRED_STATICIP = "StaticIP";
	public final static String WEB_PARA_API_3G = "G3";
	public final static String WEB_PARA_API_STORAGE = "Storage";
	public final static String WEB_PARA_API_STORAGE_SECTION = "Section";
	public final static String WEB_PARA_API_STORAGE_REPAIR = "Repair";
	public final static String WEB_PARA_API_GETDMCLIENT = "GetDMClient";
	public final static String WEB_PARA_API_SETDMCLIENT = "SetDMClient";
	public final static String WEB_PARA_API_ADDNETWORK = "AddNetwork";
	public final static String WEB_PARA_API_DISABLEDCLIENT = "DisabledClient";
	public final static String WEB_PARA_API_SYNCSYSTEM = "SyncSystem";
	public final static String WEB_PARA_API_FORGETWIFIINFO = "ForgetWifiInfo";
	
	/**
	 * Parsed sections; each is null until filled in by the code that reads the device reply.
	 */
	public List<AP> mAPList = null;
	public SSIDParameter mSSIDParameter = null;
	public XunLeiInfo mXunLeiInfo = null;
	public WorkMode mWorkMode = null;
	public JoinWired mJoinWired = null;
	public WirelessStatus mWirelessStatus = null;
	public RemoteAP mRemoteAP = null;
	public Power mPower = null;
	public FTP mFTP = null;
	public SAMBA mSAMBA = null;
	public DMS mDMS = null;
	/**
	 * Holds a list of DDNS_ISP entries, and getDDNS returns this list rather than one object.
	 */
	public List<DDNS_ISP> mDDNS = null;
	public WebDAV mWebDAV = null;
	public Version mVersion = null;
	public Version2 mVersion2 = null;
	public Client mClient = null;
	public Return mReturn = null;
	/**
	 * Has no initializer, but as a field it still starts null like the others.
	 */
	public ThreeG m3G;
	public StorageInfo mStorageInfo = null;
	public GetDMClient mGetDMClient = null;
	public AddNetwork mAddNetwork = null;
	

	public SysInfo() {


	}
	
	public List<AP> getAPList(){
		return mAPList;
	}
	
	/**
	 * Reads name from mSSIDParameter without a null check, so mSSIDParameter must be set before
	 * this call or it throws NullPointerException.
	 */
	public String getSSID() {
		return mSSIDParameter.name;
	}
	
	public SSIDParameter getSSIDParameter() {
		return mSSIDParameter;
	}
	
	public WorkMode getWorkMode() {
		return mWorkMode;
	}
	
	public JoinWired getJoinWired() {
		return mJoinWired;
	}
	
	public WirelessStatus getWirelessStatus() {
		return mWirelessStatus;
	}
	
	public RemoteAP getRemoteAP() {
		return mRemoteAP;
	}
	
	public Power getPower() {
		return mPower;
	}
	
	public FTP getFTP() {
		return mFTP;
	}
	
	public SAMBA getSAMBA() {
		return mSAMBA;
	}
	
	public DMS getDMS() {
		return mDMS;
	}
	
	public List<DDNS_ISP> getDDNS() {
		return mDDNS;
	}
	
	public WebDAV getWebDAV() {
		return mWebDAV;
	}
	
	public Version getVersion() {
		return mVersion;
	}
	
	public Version2 getVersion2() {
		return mVersion2;
	}
	
	public Client getClient() {
		return mClient;
	}
	
	public Return getReturn() {
		return mReturn;
	}
	
	public ThreeG get3G() {
		return m3G;
	}
	
	public XunLeiInfo getXunLeiInfo() {
		return mXunLeiInfo;
	}
	
	public StorageInfo getStorageInfo() {
		return mStorageInfo;
	}
	
	public GetDMClient getGetDMClient() {
		return mGetDMClient;
	}
	
	public AddNetwork getAddNetwork() {
		return mAddNetwork;
	}

}
