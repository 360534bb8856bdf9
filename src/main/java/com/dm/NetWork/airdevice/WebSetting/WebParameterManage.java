/*
 * Reads and writes the settings of a networked device by exchanging XML with its
 * "/cgi-bin/SysInfo" endpoint. Every reply is parsed into one shared SysInfo model, and the many
 * getters simply return its parts, so they show whatever the most recent parse stored; a
 * getParameterFromWeb call must come before reading them. Each setter serializes a data object to
 * XML, sends it, parses the reply into the same model and reports success from its Return status.
 * Queries retry when the device answers "503", and abort can cancel a query's connection from
 * another thread.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AddNetwork;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Client;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DMS;
import com.dm.NetWork.airdevice.WebSetting.datastructures.FTP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.GetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Halt;
import com.dm.NetWork.airdevice.WebSetting.datastructures.JoinWired;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Power;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SAMBA;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SysInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ThreeG;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Upgrade;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version2;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WirelessStatus;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WorkMode;
import com.dm.NetWork.airdevice.WebSetting.xunlei.XunLeiHandle;
import com.dm.NetWork.airdevice.WebSetting.xunlei.XunLeiInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class WebParameterManage {
	/**
	 * Static, so parses from every instance run one at a time, even though each instance has its
	 * own SysInfo.
	 */
	private static Object locker = new Object();
	/**
	 * The model the parser writes into (handed to it in the constructor) and that every getter
	 * reads from.
	 */
	SysInfo mSysInfo;
	PullWebParameterParser mPullWebParameterParser;
	private String ipAddrass;
	/**
	 * Set only while a query runs and cleared to null on its normal exits, so abort has a
	 * connection to cancel only during that window.
	 */
	private HttpUrlConnection mHttpUrlConnection; 
	public String getIpAddrass() {
		return ipAddrass;
	}
	public void setIpAddrass(String ipAddrass) {
		this.ipAddrass = ipAddrass;
	}
	public WebParameterManage(String ipAddress){
		setIpAddrass(ipAddress);
		mSysInfo=new SysInfo();
		// The parser gets the same SysInfo so that its parse results become visible through this
		// class's getters.
		mPullWebParameterParser=new PullWebParameterParser(mSysInfo);
	}

	public String getSSID() {
		String mSSID=mSysInfo.getSSID();
		return mSSID;
	}

	public SSIDParameter getSSIDParameter() {
		return mSysInfo.getSSIDParameter();
	}

	public List<AP> getAPList() {
		return mSysInfo.getAPList();
	}

	public RemoteAP getRemoteAP() {
		return mSysInfo.getRemoteAP();
	}

	public WorkMode getWorkMode() {
		return mSysInfo.getWorkMode();
	}

	public JoinWired getJoinWired() {
		return mSysInfo.getJoinWired();
	}
	public WirelessStatus getWirelessStatus() {
		return mSysInfo.getWirelessStatus();
	}
	public StorageInfo getStorageInfo() {
		return mSysInfo.getStorageInfo();
	}
	public Power getPower() {
		return mSysInfo.getPower();
	}
	public Version getVersion() {
		return mSysInfo.getVersion();
	}
	public Version2 getVersion2() {
		return mSysInfo.getVersion2();
	}
	
	public Client getClient() {
		return mSysInfo.getClient();
	}
	public ThreeG get3G() {
		return mSysInfo.get3G();
	}
	/**
	 * Holds the Return element of the last parsed reply; setParameterTOWeb reads its status to
	 * decide success.
	 */
	public Return getReturn() {
		return (mSysInfo.getReturn());
	}
	public FTP getFTP(){
		return mSysInfo.getFTP();
	}
	public DMS getDMS(){
		return (mSysInfo.getDMS());
	}
	public SAMBA getSAMBA(){
		return (mSysInfo.getSAMBA());
	}
	public XunLeiInfo getXunLeiInfo(){
		return (mSysInfo.getXunLeiInfo());
	}
	
	public GetDMClient getGetDMClient(){
		return (mSysInfo.getGetDMClient());
	}
	
	public AddNetwork getAddNetwork(){
		return mSysInfo.getAddNetwork();
	}
	
	/**
	 * The setParameterToWeb overloads pick a request by argument type and mostly forward to the
	 * named setters below.
	 */
	public boolean setParameterToWeb(SSIDParameter mSSIDParameter){
		return setSSIDParameter( mSSIDParameter);
	}
	/**
	 * A serialization exception is caught and turned into false, so nothing is sent in that case.
	 */
	public boolean setSSIDParameter(SSIDParameter mSSIDParameter){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mSSIDParameter);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean setParameterToWeb(JoinWired mJoinWired){
		return setJoinWired(mJoinWired);
	}
	public boolean setParameterToWeb(WorkMode workmode){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(workmode);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean setJoinWired(JoinWired mJoinWired){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mJoinWired);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean setParameterToWeb(RemoteAP mRemoteAP){
		return setJoinWireless(mRemoteAP);
	}
	public boolean setJoinWireless(RemoteAP mRemoteAP){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mRemoteAP);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * The Upgrade argument is not used; the request is built from the literal "Upgrade".
	 */
	public boolean setParameterToWeb(Upgrade mUpgrade){
		return setUpgrade();
	}
	
	/**
	 * Unlike the other setters, the send sits outside the try, so only serialization failures are
	 * caught here.
	 */
	public boolean setParameterToWeb(SyncSystem mSyncSystem){
		String xmlret=null;
		try {
			xmlret = mPullWebParameterParser.serialize(mSyncSystem);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean ret=setParameterTOWeb(xmlret);
		return ret;
	}
	
	public boolean setUpgrade(){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize("Upgrade");
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	public boolean setParameterToWeb(FTP mFTP){
		return setFTP(mFTP);
	}
	public boolean setFTP(FTP mFTP){
		String xmlret;
			try {
				xmlret = mPullWebParameterParser.serialize(mFTP);
				return setParameterTOWeb(xmlret);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	}
	public boolean setParameterToWeb(SAMBA mSAMBA){
		return setSAMBA( mSAMBA);
	}
	public boolean setSAMBA(SAMBA mSAMBA){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mSAMBA);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean setParameterToWeb(DMS mDMS){
		return setDMS(mDMS);
	}
	public boolean setDMS(DMS mDMS){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mDMS);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean setParameterToWeb(Time mTime){
		return setTime(mTime);
	}
	public boolean setTime(Time mTime){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mTime);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean setParameterToWeb(Halt mHalt){
		return setHalt(mHalt);
	}
	public boolean setHalt(Halt mHalt){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(mHalt);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean setParameterToWeb(ThreeG m3G){
		return set3G(m3G);
	}
	public boolean set3G(ThreeG m3G){
		String xmlret;
		try {
			xmlret = mPullWebParameterParser.serialize(m3G);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean setParameterToWeb(Client mClient){
		// Only enable is read: exactly "ON" opens, any other value (including "on") closes, and
		// the request carries a fresh Client, so other fields of the argument are never sent.
		// enable must not be null.
		return mClient.enable.equals("ON")?setClientOpen():setClientClose();
	}
	public boolean setClientClose(){
		String xmlret;
		try {
			Client mClient=new Client();
			mClient.enable="OFF";
			xmlret = mPullWebParameterParser.serialize(mClient);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	public boolean setClientOpen(){
		String xmlret;
		try {
			Client mClient=new Client();
			mClient.enable="ON";
			xmlret = mPullWebParameterParser.serialize(mClient);
			return setParameterTOWeb(xmlret);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Serializes the whole array as one request, so several settings go to the device in a single
	 * round trip.
	 */
	public boolean setParameterToWeb(Object[] mObjectArray){
			String xmlret;
			try {
				xmlret = mPullWebParameterParser.serialize(mObjectArray);
				System.out.println("test 123:"+xmlret);
				boolean ret= setParameterTOWeb(xmlret);
				System.out.println("test 123:"+ret);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	}
	/**
	 * Sends through SockethttpUrlConnection and parses the reply into mSysInfo. It returns true
	 * only when the parsed Return status is exactly "true"; a null reply or a missing Return gives
	 * false.
	 */
	public boolean setParameterTOWeb(String xmlVal) {
		String uriAPI = getIpAddrass()+"/cgi-bin/SysInfo";
		System.out.println("test321:"+uriAPI+xmlVal);
		String strResult =new SockethttpUrlConnection().httpUrlConnectiontest(uriAPI, xmlVal);
		System.out.println("test321:"+strResult);
		boolean ischeck = false;
		if( strResult !=  null){		
			InputStream is=String2InputStream(strResult);
			xmlParser(is);
			// The parse result from xmlParser is ignored here; success rests only on the Return
			// element.
			if(mSysInfo.getReturn()!=null){
				if(mSysInfo.getReturn().status.equals("true")){
					ischeck = true;
				}else {
					ischeck = false;
					Log.e("setParameterTOWeb", "mSysInfo.getReturn().text = "+mSysInfo.getReturn().text);
				}
			}
		}
		return ischeck;
	}

	/**
	 * Parses under the static lock; any parser exception is printed and reported as false.
	 */
	private boolean xmlParser(final InputStream mXMLis) {
		synchronized (locker) {
			boolean ret=false;
			try {
				ret=mPullWebParameterParser.parse(mXMLis);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}
	}
	
	/**
	 * mParameter is not used. It makes two attempts with no delay between them and stores the
	 * result straight into mSysInfo, bypassing the XML parser.
	 */
	public boolean getXunleiParameterFromWeb(String mParameter){
		
		for(int i=0;i<2;i++){
			XunLeiInfo  mXunLeiInfo=XunLeiHandle.getXunLeiSysInfo();
			if(mXunLeiInfo!=null){
				mSysInfo.mXunLeiInfo = mXunLeiInfo;
				return true;
			}
			Log.d("webparam", "getXunleiParameterFromWeb  null:"+i);
		}
		return false;
	}
	
	/**
	 * A single String argument picks this overload over the varargs one, so a call like
	 * getParameterFromWeb("Version") goes through the (String, int) path with a 5-second timeout.
	 */
	public boolean getParameterFromWeb(String mParameter){
		return getParameterFromWeb(mParameter,5);
	}

	/**
	 * Several tag names go through the varargs path with a default timeout of 5.
	 */
	public boolean getParameterFromWeb(String... mParameter){
		return getParameterFromWeb(5,mParameter);
	}
	
	/**
	 * Builds one empty element per tag name: ("Version", "Power") gives
	 * "<getSysInfo><Version/><Power/></getSysInfo>", and no names give
	 * "<getSysInfo></getSysInfo>".
	 */
	public boolean getParameterFromWeb(int timeout,String... mParameter){
		if (getIpAddrass()==null ||getIpAddrass().equals("")) {
			return false;
		}
		String uriAPI = getIpAddrass()+"/cgi-bin/SysInfo";
		StringBuffer xml=new StringBuffer();
		for(String str:mParameter){
			xml.append("<").append(str).append("/>");
		}
		String xmlVal = "<getSysInfo>"+xml.toString()+"</getSysInfo>";
		// A new connection per call is kept in the field so abort can reach it while this call is
		// in progress.
		mHttpUrlConnection=new HttpUrlConnection();
		String strResult = mHttpUrlConnection.httpUrlConnectiontest(uriAPI, xmlVal,timeout);
		System.out.println("getrResult:"+strResult);
		if (strResult == null){
			mHttpUrlConnection = null;
			return false;
		}else if(strResult.equals("503")){
			// device busy: retry a few times before parsing whatever came back
			int countOut = 5;
			// Up to 5 retries, 500 ms apart, so at most about 2.5 s of sleeping. Retries use the
			// overload without a timeout. If every retry still returns "503", the method returns
			// false.
			for(int i=0;i<countOut;i++){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				strResult =mHttpUrlConnection.httpUrlConnectiontest(uriAPI, xmlVal);
				if (strResult == null || (strResult.equals("503") && i == countOut - 1)) {
					mHttpUrlConnection = null;
					return false;
				}else if(strResult.equals("503")){
					continue;
				}else {
					break;
				}
			}
		}
		// True only when a response arrived and parsed.
		InputStream is=String2InputStream(strResult);
		boolean ret=xmlParser(is);
		// Cleared so a later abort does not act on a finished connection.
		mHttpUrlConnection =  null;
		return ret;
	}
	/**
	 * The first attempt uses a separate SockethttpUrlConnection GET with the timeout; only the 503
	 * retries go through mHttpUrlConnection, so abort has no effect on that first attempt.
	 */
	public boolean getParameterFromWeb(String mParameter,int timeout){
		if (getIpAddrass()==null||getIpAddrass().equals("")) {
			return false;
		}
		String uriAPI = getIpAddrass()+"/cgi-bin/SysInfo";
		// mParameter is placed between the brackets unescaped, so it may carry nested markup,
		// which getHideAPListParameterFromWeb relies on.
		String xmlVal = "<getSysInfo><"+mParameter+"/></getSysInfo>";
		mHttpUrlConnection=new HttpUrlConnection();
		String strResult = new SockethttpUrlConnection().httpUrlConnectiontestGet(uriAPI, xmlVal,timeout);
		if (strResult == null){
			mHttpUrlConnection = null;
			return false;
		}else if(strResult.equals("503")){
			// Same retry policy as the varargs overload: up to five retries 500 ms apart without a
			// timeout, and false if every retry still returns "503".
			int countOut = 5;
			for(int i=0;i<countOut;i++){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				strResult =mHttpUrlConnection.httpUrlConnectiontest(uriAPI, xmlVal);
				if (strResult == null || (strResult.equals("503") && i == countOut - 1)) {
					mHttpUrlConnection = null;
					return false;
				}else if(strResult.equals("503")){
					continue;
				}else {
					break;
				}
			}
		}
		InputStream is=String2InputStream(strResult);
		boolean ret=xmlParser(is);
		mHttpUrlConnection =  null;
		return ret;
	}
	/**
	 * startTag is not used. A null RemoteAP or an empty ssid returns false before anything is
	 * sent. A null ssid would throw.
	 */
	public boolean getHideAPListParameterFromWeb(RemoteAP mRemoteAP,String startTag){
		if(mRemoteAP!=null){
			if(mRemoteAP.ssid.equals("")){
				return false;
			}
		}else{
			return false;
		}
		String tmpXml = null;
		try {
			tmpXml = mPullWebParameterParser.serializeRemoteAP(mRemoteAP);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		System.out.println("TEST789:"+tmpXml);
		// outer brackets are added by getParameterFromWeb
		String xml="APList>"+tmpXml+"</APList";
		// A 20-second timeout is used for this request instead of the default 5.
		return getParameterFromWeb(xml,20);
	}
	
	/**
	 * Encodes with the platform default charset. Callers check for null before calling, since a
	 * null string would throw here.
	 */
	InputStream String2InputStream(String str) {
	  ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
	  return stream;
	}
	
	/**
	 * Probes the endpoint by asking for Version; true means a reply arrived and parsed.
	 */
	public boolean isEnableCGI() {		
		return getParameterFromWeb("Version");
	}

	public void abort() {		
		// Reads the field once into a local so that a query clearing it to null after the check
		// cannot cause a null dereference.
		HttpUrlConnection connection = mHttpUrlConnection;
		if(connection!=null){
			connection.abort();
		}
	}
}
