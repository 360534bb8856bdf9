/*
 * Converts between a device's settings XML and the SysInfo data objects, in both directions.
 * Reading goes through parse, which walks pull-parser events and hands each start tag to
 * ParserStartTag. That method creates a fresh object on the caller's SysInfo for a known element
 * name and copies the matching attributes into it, while ParserEndTag appends finished list items
 * held in the temp fields. Writing goes through the serialize overloads, each of which opens a
 * setSysInfo root and delegates to a setTag overload that emits one element; the Object[] form
 * emits several elements in array order. Unknown element and attribute names are ignored when
 * reading.
 */
package com.dm.NetWork.airdevice.WebSetting;

import android.util.Xml;

import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AddNetwork;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Client;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DDNS_ISP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DMS;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DisabledClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.FTP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ForgetWifiInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.GetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Halt;
import com.dm.NetWork.airdevice.WebSetting.datastructures.JoinWired;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Power;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Repair;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SAMBA;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SetDMClient;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SysInfo;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ThreeG;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Upgrade;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version2;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WebDAV;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WorkMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Instances keep the SysInfo they fill plus three in-progress list items, so parse state carries
 * across the events of one document. The serialize methods use none of these fields and build a
 * new serializer on each call.
 */
public class PullWebParameterParser {
	
	/**
	 * AP being filled between an AP start tag and its end tag. ParserEndTag appends this same
	 * reference to mAPList, so each AP start tag must create a new object rather than reuse the
	 * old one.
	 */
	AP temp_ap=null;
	/**
	 * Section being filled; it is appended to the storage section list when the Section end tag
	 * arrives.
	 */
	StorageSection temp_StorageSection=null;
	/**
	 * DDNS_ISP entry being filled; it is appended to mDDNS when the DDNS_ISP end tag arrives.
	 */
	DDNS_ISP temp_DDNS_ISP=null;
	/**
	 * Caller-owned result object. parse writes into it rather than returning data, and fields for
	 * elements absent from the document keep whatever values they already had.
	 */
	SysInfo mSysInfo;
	/**
	 * Only stores the reference; nothing in SysInfo is reset here. Parsing a second document into
	 * the same object therefore replaces only the parts named in that document.
	 */
	public PullWebParameterParser(SysInfo tmp_sysinfo) {
		mSysInfo=tmp_sysinfo;

	}
	
	/**
	 * Reads the whole stream and returns true once END_DOCUMENT is reached. Malformed XML or a
	 * failure inside a handler propagates as an exception, never as a false result. Only START_TAG
	 * and END_TAG events do work; text, comments and the document markers fall through without
	 * action.
	 */
	public boolean parse(InputStream is) throws Exception{
		XmlPullParser parser = Xml.newPullParser();
		// Decodes the input bytes as UTF-8.
		parser.setInput(is,"UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				ParserStartTag(parser);
				break;
			case XmlPullParser.END_TAG:
				ParserEndTag(parser);
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			// Advancing after dispatch matters for Return. saveReturn has already moved the parser
			// to the Return end tag through nextText, so this call steps past that end tag and
			// ParserEndTag never sees it.
			eventType = parser.next();
		}
		return true;
	}
	
	/**
	 * Dispatches on the element name alone, whatever its nesting, so an AP tag anywhere in the
	 * document counts as a list entry. For most names it first replaces the SysInfo field with a
	 * new object and then copies attributes into it, so a repeated element keeps only the values
	 * of its last occurrence. Names not listed here are ignored, and the result is always true.
	 */
	private boolean ParserStartTag(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if(parser.getName().equals("SSID"))
		{
			mSysInfo.mSSIDParameter = new SSIDParameter();
			saveSSID(parser);
		}
		else if(parser.getName().equals("APList"))
		{
			// Starting a list replaces any earlier list, so AP entries collected before this
			// APList start tag are dropped. ParserEndTag expects this list to exist before the
			// first AP end tag.
			mSysInfo.mAPList = new ArrayList<AP>();
		}
		else if(parser.getName().equals("AP"))
		{
  			// A new AP per tag is required because the list stores references; reusing one object
  			// would make every entry show the last values read.
  			temp_ap = new AP();
			saveAP(temp_ap,parser);
		}
		else if(parser.getName().equals("RemoteAP"))
		{
			mSysInfo.mRemoteAP = new RemoteAP();
			saveRemoteAP(parser);
		}
		else if(parser.getName().equals("WorkMode"))
		{
			mSysInfo.mWorkMode = new WorkMode();
			saveWorkMode(parser);
		}
		else if(parser.getName().equals("JoinWired"))
		{
			mSysInfo.mJoinWired = new JoinWired();
			saveJoinWired(parser);
		}
		else if(parser.getName().equals("PPPOE"))
		{
			// PPPOE, DHCP and StaticIP create no object of their own. They write into mJoinWired,
			// so a JoinWired start tag must come earlier in the document.
			saveJoinWiredPPPOE(parser);
		}
		else if(parser.getName().equals("DHCP"))
		{
			saveJoinWiredDHCP(parser);
		}
		else if(parser.getName().equals("StaticIP"))
		{
			saveJoinWiredStaticIP(parser);
		}
		else if(parser.getName().equals("G3"))
		{
			mSysInfo.m3G = new ThreeG();
			save3G(parser);
		}
		else if(parser.getName().equals("Power"))
		{
			mSysInfo.mPower = new Power();
			savePower(parser);
		}
		else if(parser.getName().equals("Storage"))
		{
			// Section and Repair both write into this object, so the Storage start tag must
			// precede them.
			mSysInfo.mStorageInfo = new StorageInfo();
		}
		else if(parser.getName().equals("Section"))
		{
			temp_StorageSection = new StorageSection();
			saveStorageSection(temp_StorageSection,parser);
		}
		else if(parser.getName().equals("Repair"))
		{
			// Replaces only the repair part of the current StorageInfo; the section list collected
			// so far is kept.
			mSysInfo.mStorageInfo.repair = new Repair();
			saveStorageRepair(parser);
		}
		else if(parser.getName().equals("FTP"))
		{
			mSysInfo.mFTP = new FTP();
			saveFTP(parser);
		}
		else if(parser.getName().equals("SAMBA"))
		{
			mSysInfo.mSAMBA = new SAMBA();
			saveSAMBA(parser);
		}
		else if(parser.getName().equals("DMS"))
		{
			mSysInfo.mDMS = new DMS();
			saveDMS(parser);
		}
		else if(parser.getName().equals("DDNS"))
		{
			// Same pattern as APList: the list is recreated here and filled at each DDNS_ISP end
			// tag.
			mSysInfo.mDDNS = new ArrayList<DDNS_ISP>();
		}
		else if(parser.getName().equals("DDNS_ISP"))
		{
			temp_DDNS_ISP = new DDNS_ISP();
			saveDDNS_ISP(temp_DDNS_ISP,parser);
		}
		else if(parser.getName().equals("WebDAV"))
		{
			mSysInfo.mWebDAV = new WebDAV();
			saveWebDAV(parser);
		}
		else if(parser.getName().equals("Version"))
		{
			mSysInfo.mVersion = new Version();
			saveVersion(parser);
		}
		else if(parser.getName().equals("Version2"))
		{
			mSysInfo.mVersion2 = new Version2();
			saveVersion2(parser);
		}
		else if(parser.getName().equals("Client"))
		{
			mSysInfo.mClient = new Client();
			saveClient(parser);
		}
		else if(parser.getName().equals("Return"))
		{
			// Return also consumes its text content; see saveReturn.
			mSysInfo.mReturn = new Return();
			saveReturn(parser);
		}
		else if(parser.getName().equals("GetDMClient"))
		{
			mSysInfo.mGetDMClient = new GetDMClient();
			saveGetDMClient(parser);
		}
		else if(parser.getName().equals("AddNetwork"))
		{
			mSysInfo.mAddNetwork = new AddNetwork();
			saveAddNetwork(parser);
		}
		
		return true;
	}

	/**
	 * Completes the three list-item elements by appending the object built at the matching start
	 * tag. All other end tags are ignored. An item is appended even when none of its attributes
	 * matched, leaving its fields as the new object had them.
	 */
	private boolean ParserEndTag(XmlPullParser parser)
	{
		if(parser.getName().equals("AP"))
		{
			mSysInfo.mAPList.add(temp_ap);
		}
		else if(parser.getName().equals("Section"))
		{
			mSysInfo.mStorageInfo.mStorageSectionList.add(temp_StorageSection);
		}
		else if(parser.getName().equals("DDNS_ISP"))
		{
			mSysInfo.mDDNS.add(temp_DDNS_ISP);
		}
		return true;
	}
	
	/**
	 * Copies recognised attributes, matched by exact case-sensitive name, into the SSIDParameter
	 * created just before the call. Unrecognised attributes are skipped, and a missing attribute
	 * leaves its field unchanged. Values are stored as strings with no checking. The same loop,
	 * with one branch per attribute name, is used by each save method below.
	 */
	private boolean saveSSID(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("name")){
				mSysInfo.mSSIDParameter.name = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("encrypt")){
				mSysInfo.mSSIDParameter.encrypt = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("channel")){
				mSysInfo.mSSIDParameter.channel = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.mSSIDParameter.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("mac")){
				mSysInfo.mSSIDParameter.mac = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("encrypt_len")){
				mSysInfo.mSSIDParameter.encrypt_len = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("format")){
				mSysInfo.mSSIDParameter.format = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("reserved")){
				mSysInfo.mSSIDParameter.reserved = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Fills the AP passed in rather than a SysInfo field; the object reaches mAPList only when
	 * ParserEndTag sees the AP end tag. The parameter shadows the field of the same name, but both
	 * refer to the same object at this call.
	 */
	private boolean saveAP(AP temp_ap, XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("name")){
				temp_ap.name = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("encrypt")){
				temp_ap.encrypt = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("channel")){
				temp_ap.channel = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("tkip_aes")){
				temp_ap.tkip_aes = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("rssi")){
				temp_ap.rssi = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("mac")){
				temp_ap.mac = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("record")){
				temp_ap.record = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				temp_ap.password = parser.getAttributeValue(i);
			}
		}
		
		
		return true;
	}
	
	/**
	 * The name attribute goes into the ssid field. setTag(RemoteAP) writes ssid back out under
	 * name, so the attribute name is the same in both directions.
	 */
	private boolean saveRemoteAP(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("name")){
				mSysInfo.mRemoteAP.ssid = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("encrypt")){
				mSysInfo.mRemoteAP.encrypt = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("channel")){
				mSysInfo.mRemoteAP.channel = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.mRemoteAP.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mRemoteAP.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("reserved")){
				mSysInfo.mRemoteAP.reserved = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("mac")){
				mSysInfo.mRemoteAP.mac = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("add_network")){
				mSysInfo.mRemoteAP.add_network = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * The attribute called value maps to workMode, which setTag(WorkMode) writes back under the
	 * same attribute name.
	 */
	private boolean saveWorkMode(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("value")){
				mSysInfo.mWorkMode.workMode = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("reserved")){
				mSysInfo.mWorkMode.reserved = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Reads only the enable and flag attributes. The connection mode and its settings come from
	 * the PPPOE, DHCP or StaticIP child element, which is handled separately.
	 */
	private boolean saveJoinWired(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.mJoinWired.JoinWired_enable = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("flag")){
				mSysInfo.mJoinWired.JoinWired_flag = parser.getAttributeValue(i);
			}
		}

		return true;
	}

	/**
	 * Records PPPOE as WiredMode before reading user and password. setTag(JoinWired) tests this
	 * string to choose which child element to write, so the three mode strings set here must match
	 * the ones tested there.
	 */
	private boolean saveJoinWiredPPPOE(XmlPullParser parser)
	{
		mSysInfo.mJoinWired.WiredMode = "PPPOE";
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("user")){
				mSysInfo.mJoinWired.user = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.mJoinWired.password = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	/**
	 * DHCP carries no attributes, so only the mode is recorded. If several mode elements appear,
	 * the last one decides WiredMode, while fields set by earlier ones remain on the object.
	 */
	private boolean saveJoinWiredDHCP(XmlPullParser parser)
	{
		mSysInfo.mJoinWired.WiredMode = "DHCP";
		return true;
	}

	private boolean saveJoinWiredStaticIP(XmlPullParser parser)
	{
		mSysInfo.mJoinWired.WiredMode = "StaticIP";
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("ip")){
				mSysInfo.mJoinWired.ip = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("mask")){
				mSysInfo.mJoinWired.mask = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("gateway")){
				mSysInfo.mJoinWired.gateway = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("dns1")){
				mSysInfo.mJoinWired.dns1 = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("dns2")){
				mSysInfo.mJoinWired.dns2 = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Reads eight attributes. setTag(ThreeG) writes back only apnmode, dialnumber, username,
	 * password and apn.
	 */
	private boolean save3G(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.m3G.enable = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.m3G.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("dialnumber")){
				mSysInfo.m3G.dialnumber = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("apnmode")){
				mSysInfo.m3G.apnmode = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("apn")){
				mSysInfo.m3G.apn = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("username")){
				mSysInfo.m3G.username = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.m3G.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("operator")){
				mSysInfo.m3G.operator = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	private boolean savePower(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("percent")){
				mSysInfo.mPower.percent = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mPower.status = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Text attributes are copied as they are. total_byte is the one numeric field and is parsed to
	 * a long.
	 */
	private boolean saveStorageSection(StorageSection temp_StorageSection, XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("total")){
				temp_StorageSection.total = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("used")){
				temp_StorageSection.used = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("free")){
				temp_StorageSection.free = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("rw")){
				temp_StorageSection.rwState = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("pid")){
				temp_StorageSection.pid = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("vid")){
				temp_StorageSection.vid = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("volume")){
				temp_StorageSection.volume = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("fstype")){
				temp_StorageSection.fstype = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("total_byte")){	
				String total_byte_str = parser.getAttributeValue(i);
				// A value such as 1073741824 parses to that long. A non-numeric value such as
				// 12GB, an empty string, or a number beyond Long.MAX_VALUE throws
				// NumberFormatException. That exception is caught and logged, so the remaining
				// attributes are still read and total_byte keeps its prior value.
				try {
					temp_StorageSection.total_byte = Long.parseLong(total_byte_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	private boolean saveStorageRepair(XmlPullParser parser)
	{
		// Writes through mStorageInfo.repair, which the Repair branch of ParserStartTag sets just
		// before calling this method.
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("repair_state")){
				mSysInfo.mStorageInfo.repair.repair_state = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * All seven attributes are kept as strings, including port and the flag-like enable and
	 * anonymous_en, so callers do any conversion themselves.
	 */
	private boolean saveFTP(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("user")){
				mSysInfo.mFTP.user = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.mFTP.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("port")){
				mSysInfo.mFTP.port = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("path")){
				mSysInfo.mFTP.path = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mFTP.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("anonymous_en")){
				mSysInfo.mFTP.anonymous_en = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.mFTP.enable = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Same attribute set as saveFTP. The order of the checks differs, which has no effect because
	 * each attribute name matches at most one branch.
	 */
	private boolean saveSAMBA(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("user")){
				mSysInfo.mSAMBA.user = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.mSAMBA.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("port")){
				mSysInfo.mSAMBA.port = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("path")){
				mSysInfo.mSAMBA.path = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("anonymous_en")){
				mSysInfo.mSAMBA.anonymous_en = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mSAMBA.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.mSAMBA.enable = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Reads status as well. setTag(DMS) writes only name, path and enable.
	 */
	private boolean saveDMS(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("name")){
				mSysInfo.mDMS.name = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("path")){
				mSysInfo.mDMS.path = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mDMS.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.mDMS.enable = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Fills the list item passed in; it is appended to mDDNS only when its end tag arrives.
	 */
	private boolean saveDDNS_ISP(DDNS_ISP temp_DDNS_ISP, XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("name")){
				temp_DDNS_ISP.name = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("domain")){
				temp_DDNS_ISP.domain = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("user")){
				temp_DDNS_ISP.user = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				temp_DDNS_ISP.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				temp_DDNS_ISP.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("enable")){
				temp_DDNS_ISP.enable = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * port stays text, like the other services' ports.
	 */
	private boolean saveWebDAV(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("user")){
				mSysInfo.mWebDAV.user = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("password")){
				mSysInfo.mWebDAV.password = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("port")){
				mSysInfo.mWebDAV.port = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("path")){
				mSysInfo.mWebDAV.path = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mWebDAV.status = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * enable is the only attribute taken from the Client element.
	 */
	private boolean saveClient(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.mClient.enable = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Version and Version2 elements are read the same way into separate objects, each with fields
	 * fw1 and fw2.
	 */
	private boolean saveVersion(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("fw1")){
				mSysInfo.mVersion.fw1 = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("fw2")){
				mSysInfo.mVersion.fw2 = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	private boolean saveVersion2(XmlPullParser parser)
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("fw1")){
				mSysInfo.mVersion2.fw1 = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("fw2")){
				mSysInfo.mVersion2.fw2 = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Reads status and delay first, then the element's text content.
	 */
	private boolean saveReturn(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("status")){
				mSysInfo.mReturn.status = parser.getAttributeValue(i);
			}
			else if(parser.getAttributeName(i).equals("delay")){
				mSysInfo.mReturn.delay = parser.getAttributeValue(i);
			}
		}
		// Must come after the attribute loop, because nextText moves the parser off the start tag
		// and leaves it on the Return end tag. It returns an empty string for an empty Return
		// element and throws XmlPullParserException if Return contains a child element.
		mSysInfo.mReturn.text = parser.nextText();
		return true;
	}
	
	/**
	 * disabled is the only attribute read, kept as text.
	 */
	private boolean saveGetDMClient(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("disabled")){
				mSysInfo.mGetDMClient.disabled = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * enable is the only attribute read, kept as text.
	 */
	private boolean saveAddNetwork(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if(parser.getAttributeName(i).equals("enable")){
				mSysInfo.mAddNetwork.enable = parser.getAttributeValue(i);
			}
		}
		return true;
	}
	
	/**
	 * Writes only name, encrypt and password from the object. tkip_aes is always aes, encrypt_len
	 * and format are always empty, and channel, mac and reserved are not sent.
	 */
	private  void setTag(XmlSerializer serializer,SSIDParameter mSSIDParameter) throws Exception {
		serializer.startTag("", "SSID");
		serializer.attribute("", "name", mSSIDParameter.name);
		serializer.attribute("", "encrypt", mSSIDParameter.encrypt);
		serializer.attribute("", "tkip_aes", "aes");
		serializer.attribute("", "password", mSSIDParameter.password);
		serializer.attribute("", "encrypt_len", "");
		serializer.attribute("", "format", "");
		serializer.endTag("", "SSID");
	}
	
	/**
	 * Each single-object serialize builds a fresh serializer and StringWriter, writes the XML
	 * declaration, wraps the element in a setSysInfo root and returns the text. For example, an
	 * SSIDParameter yields the declaration followed by a setSysInfo element holding one SSID
	 * element with six attributes.
	 */
	public String serialize(SSIDParameter mSSIDParameter) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();  
		StringWriter writer = new StringWriter();  
		serializer.setOutput(writer); 
		// Writes the declaration with encoding UTF-8 and standalone yes. The encoding only labels
		// the text, since the result is a Java String.
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mSSIDParameter);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * Sends only the mode value; reserved is not written.
	 */
	private  void setTag(XmlSerializer serializer,WorkMode mWorkMode) throws Exception {
		serializer.startTag("", "WorkMode");
		serializer.attribute("", "value", mWorkMode.workMode);
		serializer.endTag("", "WorkMode");
	}
	
	public String serialize(WorkMode mWorkMode) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();  
		StringWriter writer = new StringWriter();  
		serializer.setOutput(writer); 
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mWorkMode);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument(); 
		return writer.toString();  
	}
	
	/**
	 * Wraps the AP element in JoinWireless and writes ssid under name, matching what saveRemoteAP
	 * reads.
	 */
	private  void setTag(XmlSerializer serializer,RemoteAP mAP) throws Exception {
		serializer.startTag("", "JoinWireless");
			serializer.startTag("", "AP");
			serializer.attribute("", "name", mAP.ssid);
				// A null password becomes an empty password attribute; the other fields are passed
				// through as they are.
				if(mAP.password!=null){
					serializer.attribute("", "password", mAP.password);
				}
				else{
					serializer.attribute("", "password", "");
				}
			
			serializer.attribute("", "encrypt", mAP.encrypt);
			serializer.attribute("", "channel", mAP.channel);
			serializer.attribute("", "tkip_aes", mAP.tkip_aes);
			serializer.attribute("", "mac", mAP.mac);
			serializer.attribute("", "add_network", mAP.add_network);
			serializer.endTag("", "AP");
		serializer.endTag("", "JoinWireless");
	}
	
	public String serialize(RemoteAP mAP) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();  
		StringWriter writer = new StringWriter();  
		serializer.setOutput(writer); 
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mAP);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();
		return writer.toString();  
	}
	
	/**
	 * Chooses the child element from WiredMode, which must be non-null because equals is called on
	 * it. Any value other than PPPOE, DHCP or StaticIP produces an empty JoinWired element. The
	 * enable and flag fields read by saveJoinWired are not written.
	 */
	private  void setTag(XmlSerializer serializer,JoinWired mJoinWired) throws Exception {
		serializer.startTag("", "JoinWired");
		if (mJoinWired.WiredMode.equals("PPPOE")) {
			serializer.startTag("", "PPPOE");
			serializer.attribute("", "user", mJoinWired.user);
			serializer.attribute("", "password", mJoinWired.password);
			serializer.endTag("", "PPPOE");
		}
		else if(mJoinWired.WiredMode.equals("DHCP")){
            serializer.startTag("", "DHCP");
            serializer.endTag("", "DHCP");
        }
        else if(mJoinWired.WiredMode.equals("StaticIP")){
        	serializer.startTag("", "StaticIP");
        	serializer.attribute("", "ip", mJoinWired.ip);
			serializer.attribute("", "mask", mJoinWired.mask);
			serializer.attribute("", "gateway", mJoinWired.gateway);
			serializer.attribute("", "dns1", mJoinWired.dns1);
			serializer.attribute("", "dns2", mJoinWired.dns2);
			serializer.endTag("", "StaticIP");
        }
        
		serializer.endTag("", "JoinWired");
	}
	
	public String serialize(JoinWired mJoinWired) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();  
		StringWriter writer = new StringWriter();  
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mJoinWired);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument(); 
		return writer.toString();  
	}
	
	/**
	 * The Integer value is ignored. Any Integer produces the fixed JoinWired element with an empty
	 * DHCP child, so serialize(5) and serialize(0) return the same text.
	 */
	private  void setTag(XmlSerializer serializer,Integer mInteger) throws Exception {
		serializer.startTag("", "JoinWired");

        serializer.startTag("", "DHCP");
        serializer.endTag("", "DHCP");

		serializer.endTag("", "JoinWired");
	}
	
	/**
	 * A plain int argument also lands here, because boxing to Integer is the only conversion that
	 * matches one of the serialize overloads.
	 */
	public String serialize(Integer mInteger) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();  
		StringWriter writer = new StringWriter();  
		serializer.setOutput(writer); 
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mInteger);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument(); 
		return writer.toString();  
	}
	
	/**
	 * Only the exact, case-sensitive title Upgrade produces output. Any other string writes
	 * nothing, so serialize("Halt") returns just an empty setSysInfo root. A null title throws on
	 * equals.
	 */
	private  void setTag(XmlSerializer serializer,String mTitle) throws Exception {
		if (mTitle.equals("Upgrade")) {
			serializer.startTag("", "Upgrade");
			serializer.endTag("", "Upgrade");
		}			
	}
	
	/**
	 * Reachable only through the Object[] form. It writes the same empty Upgrade element as the
	 * string Upgrade does.
	 */
	private  void setTag(XmlSerializer serializer,Upgrade mUpgrade) throws Exception {
		serializer.startTag("", "Upgrade");
		serializer.endTag("", "Upgrade");
	}
	
	/**
	 * Same wrapping as the other single-object forms, around one SyncSystem element.
	 */
	public String serialize(SyncSystem mSyncSystem) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mSyncSystem);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument(); 
		return writer.toString();  
	}
	
	/**
	 * cleancache is the only field sent.
	 */
	private  void setTag(XmlSerializer serializer,SyncSystem mSyncSystem) throws Exception {
		serializer.startTag("", "SyncSystem");
		serializer.attribute("", "cleancache", mSyncSystem.cleancache);
		serializer.endTag("", "SyncSystem");
	}
	
	/**
	 * Reachable only through serialize(Object[]), like the DisabledClient and SetDMClient
	 * overloads below; it sends just mac.
	 */
	private  void setTag(XmlSerializer serializer,ForgetWifiInfo mForgetWifiInfo) throws Exception {
		serializer.startTag("", "ForgetWifiInfo");
		serializer.attribute("", "mac", mForgetWifiInfo.mac);
		serializer.endTag("", "ForgetWifiInfo");
	}
	
	/**
	 * Sends the disabled value under the DisabledClient element name.
	 */
	private  void setTag(XmlSerializer serializer,DisabledClient mDisabledClient) throws Exception {
		serializer.startTag("", "DisabledClient");
		serializer.attribute("", "disabled", mDisabledClient.disabled);
		serializer.endTag("", "DisabledClient");
	}
	
	/**
	 * Writes the same disabled attribute as DisabledClient, but under the SetDMClient element
	 * name.
	 */
	private  void setTag(XmlSerializer serializer,SetDMClient mSetDMClient) throws Exception {
		serializer.startTag("", "SetDMClient");
		serializer.attribute("", "disabled", mSetDMClient.disabled);
		serializer.endTag("", "SetDMClient");
	}
	
	/**
	 * The output depends only on whether mTitle equals Upgrade; see setTag(String).
	 */
	public String serialize(String mTitle) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mTitle);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * status, which saveFTP reads, is not written; the other six fields go out in a fixed order.
	 */
	private  void setTag(XmlSerializer serializer,FTP mFTP) throws Exception {
		serializer.startTag("", "FTP");
		serializer.attribute("", "user", mFTP.user);
		serializer.attribute("", "password", mFTP.password);
		serializer.attribute("", "port", mFTP.port);
		serializer.attribute("", "path", mFTP.path);
		serializer.attribute("", "anonymous_en", mFTP.anonymous_en);
		serializer.attribute("", "enable", mFTP.enable);
		serializer.endTag("", "FTP");
	}
	
	public String serialize(FTP mFTP) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,mFTP);
		serializer.endTag("", "setSysInfo");
		serializer.endDocument(); 
		return writer.toString();  
	}
	
	private  void setTag(XmlSerializer serializer,SAMBA mSAMBA) throws Exception {
		serializer.startTag("", "SAMBA");
		serializer.attribute("", "user", mSAMBA.user);
		serializer.attribute("", "password", mSAMBA.password);
		serializer.attribute("", "port", mSAMBA.port);
		serializer.attribute("", "path", mSAMBA.path);
		serializer.attribute("", "anonymous_en", mSAMBA.anonymous_en);
		serializer.attribute("", "enable", mSAMBA.enable);
		serializer.endTag("", "SAMBA");
	}
	
	public String serialize(SAMBA mSAMBA) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true);  
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mSAMBA);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}

	/**
	 * Sends name, path and enable only.
	 */
	private  void setTag(XmlSerializer serializer,DMS mDMS) throws Exception {
		serializer.startTag("", "DMS");
		serializer.attribute("", "name", mDMS.name);
		serializer.attribute("", "path", mDMS.path);
		serializer.attribute("", "enable", mDMS.enable);
		serializer.endTag("", "DMS");
	}
	
	public String serialize(DMS mDMS) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true);  
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mDMS);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}
	

	/**
	 * Wraps a single entry in DDNS, so one call sends one provider. status and enable are not
	 * written.
	 */
	private  void setTag(XmlSerializer serializer,DDNS_ISP mDDNS_ISP) throws Exception {
		serializer.startTag("", "DDNS");  
			serializer.startTag("", "DDNS_ISP");			
				serializer.attribute("", "name", mDDNS_ISP.name);
				serializer.attribute("", "domain", mDDNS_ISP.domain);
				serializer.attribute("", "user", mDDNS_ISP.user);
				serializer.attribute("", "password", mDDNS_ISP.password);
			serializer.endTag("", "DDNS_ISP");
		serializer.endTag("", "DDNS");
	}
	
	public String serialize(DDNS_ISP mDDNS_ISP) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true);  
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mDDNS_ISP);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}
	
	private  void setTag(XmlSerializer serializer,WebDAV mWebDAV) throws Exception {
		serializer.startTag("", "WebDAV");
		serializer.attribute("", "user", mWebDAV.user);
		serializer.attribute("", "password", mWebDAV.password);
		serializer.attribute("", "port", mWebDAV.port);
		serializer.attribute("", "path", mWebDAV.path);
		serializer.attribute("", "enable", mWebDAV.enable);
		serializer.endTag("", "WebDAV");
	}
	
	public String serialize(WebDAV mWebDAV) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true);  
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mWebDAV);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * value and zone are sent as given. ParserStartTag has no Time branch, so this element is only
	 * ever written.
	 */
	private  void setTag(XmlSerializer serializer,Time mTime) throws Exception {
		serializer.startTag("", "Time");  
		serializer.attribute("", "value", mTime.value);
		serializer.attribute("", "zone", mTime.zone);
		serializer.endTag("", "Time");
	}
	
	public String serialize(Time mTime) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true);  
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mTime);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * Has no attributes; the element by itself is the request.
	 */
	private  void setTag(XmlSerializer serializer,Halt mHalt) throws Exception {
		serializer.startTag("", "Halt");
		serializer.endTag("", "Halt");
	}
	
	public String serialize(Halt mHalt) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mHalt);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();

		return writer.toString();  
	}
	
	/**
	 * Unlike the serialize overloads, this method never calls startDocument. The output has no XML
	 * declaration and no setSysInfo root; it is only an Add_Network element whose name attribute
	 * holds the ssid.
	 */
	public String serializeRemoteAP(RemoteAP mRemoteAP) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
		serializer.startTag("", "Add_Network");
			serializer.attribute("", "name", mRemoteAP.ssid);
		serializer.endTag("", "Add_Network");
		serializer.endDocument();  
		return writer.toString();  
	}
		
	private  void setTag(XmlSerializer serializer,Client mClient) throws Exception {
	   serializer.startTag("", "Client");
		serializer.attribute("", "enable", mClient.enable);
		serializer.endTag("", "Client");
	}
	
	/**
	 * Sends five settings. enable, status and operator, which save3G reads, are not written.
	 */
	private  void setTag(XmlSerializer serializer,ThreeG m3G) throws Exception {
	  serializer.startTag("", "G3");
		   serializer.attribute("", "apnmode", m3G.apnmode);
		   serializer.attribute("", "dialnumber", m3G.dialnumber);
		   serializer.attribute("", "username", m3G.username);
		   serializer.attribute("", "password", m3G.password);
		   serializer.attribute("", "apn", m3G.apn);
		  serializer.endTag("", "G3");
	}

	
	public String serialize(Client mClient) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,mClient);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}
	
	public String serialize(ThreeG m3G) throws Exception {
		
		XmlSerializer serializer = Xml.newSerializer();   
  
		StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo"); 
			setTag(serializer,m3G);
		serializer.endTag("", "setSysInfo"); 
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * Combines several settings under one setSysInfo root, one element per array entry, in array
	 * order. The serializer comes from XmlPullParserFactory instead of android.util.Xml. An empty
	 * array gives an empty root, and a null entry matches no instanceof test and is skipped.
	 */
	public String serialize(Object list[]) throws Exception {
		
		org.xmlpull.v1.XmlPullParserFactory pullFactory = org.xmlpull.v1.XmlPullParserFactory.newInstance();  
        
        XmlSerializer serializer = pullFactory.newSerializer();  
		StringWriter writer = new StringWriter();  
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true); 
		serializer.startTag("", "setSysInfo");
			setTag(serializer,list);	
		serializer.endTag("", "setSysInfo");
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * Like serializeRemoteAP, but nests Add_Network inside APList; no declaration is written.
	 */
	public String serializeApList(RemoteAP mRemoteAP) throws Exception {
		
		org.xmlpull.v1.XmlPullParserFactory pullFactory = org.xmlpull.v1.XmlPullParserFactory.newInstance();  
        
        XmlSerializer serializer = pullFactory.newSerializer();  
        
        StringWriter writer = new StringWriter();  
  
		serializer.setOutput(writer);  
		
		serializer.startTag("", "APList");
			serializer.startTag("", "Add_Network");
				serializer.attribute("", "name", mRemoteAP.ssid);
			serializer.endTag("", "Add_Network");
		serializer.endTag("", "APList");
		serializer.endDocument();  
		return writer.toString();  
	}
	
	/**
	 * Dispatches each entry by its runtime type to the matching setTag overload. The casts are
	 * what select the typed overload, since no setTag accepts a plain Object. Entries of any other
	 * type, such as SysInfo or Version, are skipped without error.
	 */
	private  void setTag(XmlSerializer serializer,Object list[]) throws Exception {
		
		for(Object param : list){	
			if (param instanceof Client) {
				setTag(serializer,((Client) param));
			} else if (param instanceof DDNS_ISP) {
				setTag(serializer,((DDNS_ISP) param));
			} else if (param instanceof DMS) {
				setTag(serializer,((DMS) param));
			} else if (param instanceof FTP) {
				setTag(serializer,((FTP) param));
			}  else if (param instanceof Halt) {
				setTag(serializer,((Halt) param));
			}  else if (param instanceof JoinWired) {
				setTag(serializer,((JoinWired) param));
			} else if (param instanceof RemoteAP) {
				setTag(serializer,((RemoteAP) param));
			} else if (param instanceof SAMBA) {
				setTag(serializer,((SAMBA) param));
			} else if (param instanceof SSIDParameter) {
				setTag(serializer,((SSIDParameter) param));
			} else if (param instanceof String) {
				setTag(serializer,((String) param));
			} else if (param instanceof ThreeG) {
				setTag(serializer,((ThreeG) param));
			} else if (param instanceof Time) {
				setTag(serializer,((Time) param));
			} else if (param instanceof WebDAV) {
				setTag(serializer,((WebDAV) param));
			} else if (param instanceof WorkMode) {
				setTag(serializer,((WorkMode) param));
			}else if(param instanceof Integer){
				setTag(serializer, (Integer)param);
			}else if(param instanceof Upgrade){
				setTag(serializer, (Upgrade)param);
			}else if(param instanceof SyncSystem){
				setTag(serializer, (SyncSystem)param);
			} else if (param instanceof ForgetWifiInfo) {
				setTag(serializer,((ForgetWifiInfo) param));
			} else if (param instanceof DisabledClient) {
				setTag(serializer,((DisabledClient) param));
			} else if(param instanceof SetDMClient){
				setTag(serializer, (SetDMClient)param);
			}
		}	

	}

}
