/*
 * Device settings are read and written over one of two transports, chosen once in the constructor
 * from the protocol status. Under WEBDAV_CGI, getters ask WebParameterManage to fetch a named
 * parameter group with getParameterFromWeb, and only when that returns true do they read the
 * parsed structure and copy it field by field into an FW_ model. Setters go the other way: they
 * fill a CGI structure from the FW_ parameter, push it with setParameterToWeb, then convert
 * getReturn() through buildFWReturn. Under any other protocol, the PDisk and control-center calls
 * build a JSON request, send it with PrivateConnect.ShortConnect and parse the reply. A method
 * whose branch for the current protocol is empty or absent returns null.
 */
package com.dm.dmsdk;

import android.util.Log;

import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Client;
import com.dm.NetWork.airdevice.WebSetting.datastructures.DMS;
import com.dm.NetWork.airdevice.WebSetting.datastructures.FTP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Halt;
import com.dm.NetWork.airdevice.WebSetting.datastructures.JoinWired;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Power;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SAMBA;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SSIDParameter;
import com.dm.NetWork.airdevice.WebSetting.datastructures.StorageSection;
import com.dm.NetWork.airdevice.WebSetting.datastructures.SyncSystem;
import com.dm.NetWork.airdevice.WebSetting.datastructures.ThreeG;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Time;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Upgrade;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Version;
import com.dm.NetWork.airdevice.WebSetting.datastructures.WorkMode;
import com.dm.dmsdk.DMSDKManager.ProtocolStatus;
import com.dm.dmsdk.model.FW_AP;
import com.dm.dmsdk.model.FW_Client;
import com.dm.dmsdk.model.FW_ControlCenterVersion_Return;
import com.dm.dmsdk.model.FW_DMS_Para;
import com.dm.dmsdk.model.FW_DMS_Return;
import com.dm.dmsdk.model.FW_FTP_Para;
import com.dm.dmsdk.model.FW_FTP_Return;
import com.dm.dmsdk.model.FW_Halt;
import com.dm.dmsdk.model.FW_JoinWired;
import com.dm.dmsdk.model.FW_LoginPDiskState_Para;
import com.dm.dmsdk.model.FW_LoginPDiskState_Return;
import com.dm.dmsdk.model.FW_LoginPDisk_Para;
import com.dm.dmsdk.model.FW_PDiskStorage_Para;
import com.dm.dmsdk.model.FW_PDiskStorage_Return;
import com.dm.dmsdk.model.FW_Power;
import com.dm.dmsdk.model.FW_QuitPDiskLogin_Para;
import com.dm.dmsdk.model.FW_RemoteAP_Para;
import com.dm.dmsdk.model.FW_RemoteAP_Return;
import com.dm.dmsdk.model.FW_SAMBA_Para;
import com.dm.dmsdk.model.FW_SAMBA_Return;
import com.dm.dmsdk.model.FW_SSID_Para;
import com.dm.dmsdk.model.FW_SSID_Return;
import com.dm.dmsdk.model.FW_Set_Return;
import com.dm.dmsdk.model.FW_Storage;
import com.dm.dmsdk.model.FW_SyncSystem;
import com.dm.dmsdk.model.FW_ThreeG_Para;
import com.dm.dmsdk.model.FW_ThreeG_Return;
import com.dm.dmsdk.model.FW_Time;
import com.dm.dmsdk.model.FW_Upgrade;
import com.dm.dmsdk.model.FW_Version;
import com.dm.dmsdk.model.FW_WorkMode;
import com.dm.dmsdk.model.FW_confirmPDiskAnswer_Para;
import com.dm.dmsdk.model.FW_confirmPDiskPassword_Para;
import com.dm.dmsdk.model.FW_getPDiskQuestion_Para;
import com.dm.dmsdk.model.FW_getPDiskQuestion_Return;
import com.dm.dmsdk.model.FW_resetPDiskPassword_Para;
import com.dm.dmsdk.model.FW_resetPDiskQuestion_Password_Para;
import com.dm.dmsdk.pri.json.JsonBuilder;
import com.dm.dmsdk.pri.json.JsonParser;
import com.dm.dmsdk.privateprotocol.PrivateConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Set_Commu {

    private static volatile Set_Commu instance;
    private static final String TAG = Set_Commu.class.getSimpleName();
    /**
     * Set once in the constructor and never changed, so every method takes the same branch for the
     * life of the object.
     */
    private DMSDKManager.ProtocolStatus mProtocolStatus;
    /**
     * Created only for WEBDAV_CGI and left null otherwise; only the WEBDAV_CGI branches read it,
     * so the null never reaches a call.
     */
    WebParameterManage mWebParameterManage = null;
    /**
     * These three fields are static, so every instance shares them and each construction
     * overwrites the values the previous one stored. The transport objects built in the
     * constructor keep the values they were given.
     */
    private static String mIP = null;
    private static int mShortPort = 0;
    private static int mLongPort = 0;
    
    /**
     * This field and the two below are created only when the protocol is not WEBDAV_CGI. They stay
     * null under WEBDAV_CGI, where only the CGI branches run.
     */
    private PrivateConnect privateConnect;
    private JsonParser jsonParser;
    private JsonBuilder jsonBuilder;
    
    /**
     * Stores the address and ports before choosing the transport, because the WebParameterManage
     * and PrivateConnect constructors read them here. The CGI transport uses the IP alone; the
     * private one also takes both ports.
     */
    private Set_Commu(String ip,int shortPort,int longPort, ProtocolStatus protocol) {
        mProtocolStatus = protocol;
        mIP = ip;
        mShortPort = shortPort;
        mLongPort = longPort;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            mWebParameterManage = new WebParameterManage(mIP);
        }else {
        	privateConnect = new PrivateConnect(mIP,shortPort,longPort);
        	jsonParser = new JsonParser();
        	jsonBuilder = new JsonBuilder();
        }
    }

    /**
     * Returns a new object on every call rather than a cached one. A caller that wants to reuse
     * one connection setup has to keep the returned reference itself.
     */
    static Set_Commu getInstance(String ip,int shortPort,int longPort, ProtocolStatus protocol) throws IOException {
    	return new Set_Commu(ip,shortPort,longPort,protocol);
    }
    
    /**
     * Returns null in three cases: the protocol is not WEBDAV_CGI, the "SSID" fetch reports
     * failure, or the manager has no parsed SSID structure. Otherwise all eight SSID fields are
     * copied unchanged.
     */
    public FW_SSID_Return getSSIDInfo() {
        FW_SSID_Return fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            // The fetch has to come first, because getSSIDParameter only reads what this request
            // loaded. The string key picks which parameter group the device returns.
            if (mWebParameterManage.getParameterFromWeb("SSID")) {
                SSIDParameter cgi = mWebParameterManage.getSSIDParameter();
                if (cgi != null) {
                    fw = new FW_SSID_Return();
                    fw.name = cgi.name;
                    fw.encrypt = cgi.encrypt;
                    fw.channel = cgi.channel;
                    fw.password = cgi.password;
                    fw.mac = cgi.mac;
                    fw.reserved = cgi.reserved;
                    fw.encrypt_len = cgi.encrypt_len;
                    fw.format = cgi.format;
                }
            }
        }
        return fw;
    }

    /**
     * Follows the same fetch-then-read order as getSSIDInfo, with the "WorkMode" key. It copies
     * only the mode value and its reserved field.
     */
    public FW_WorkMode getWorkModeInfo() {
        FW_WorkMode fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("WorkMode")) {
                WorkMode cgi = mWebParameterManage.getWorkMode();
                if (cgi != null) {
                    fw = new FW_WorkMode();
                    fw.workMode = cgi.workMode;
                    fw.reserved = cgi.reserved;
                }
            }
        }
        return fw;
    }

    /**
     * Fetches the "RemoteAP" group and copies the SSID, encryption, channel, password, status and
     * reserved fields. The CGI structure's tkip_aes and mac are not copied into the result.
     */
    public FW_RemoteAP_Return getRemoteAPInfo() {
        FW_RemoteAP_Return fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("RemoteAP")) {
                RemoteAP cgi = mWebParameterManage.getRemoteAP();
                if (cgi != null) {
                    fw = new FW_RemoteAP_Return();
                    fw.ssid = cgi.ssid;
                    fw.encrypt = cgi.encrypt;
                    fw.channel = cgi.channel;
                    fw.password = cgi.password;
                    fw.status = cgi.status;
                    fw.reserved = cgi.reserved;
                }
            }
        }
        return fw;
    }

    /**
     * The names differ between the two models, and each CGI field maps to a prefixed FW_JoinWired
     * field. The PPPoE credentials go to PPPOE_user and PPPOE_password, and the static-address
     * values go to the StaticIP_ fields. Flag, enable and WiredMode keep their names.
     */
    public FW_JoinWired getJoinWiredInfo() {
        FW_JoinWired fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("JoinWired")) {
                JoinWired cgi = mWebParameterManage.getJoinWired();
                if (cgi != null) {
                    fw = new FW_JoinWired();
                    fw.PPPOE_user = cgi.user;
                    fw.PPPOE_password = cgi.password;
                    fw.WiredMode = cgi.WiredMode;
                    fw.StaticIP_ip = cgi.ip;
                    fw.StaticIP_mask = cgi.mask;
                    fw.StaticIP_gateway = cgi.gateway;
                    fw.StaticIP_dns1 = cgi.dns1;
                    fw.StaticIP_dns2 = cgi.dns2;
                    fw.JoinWired_flag = cgi.JoinWired_flag;
                    fw.JoinWired_enable = cgi.JoinWired_enable;
                }
            }
        }
        return fw;
    }

    /**
     * A fetch that yields an empty AP list returns an empty list, not null. Null comes back only
     * when the protocol, the fetch or the list itself fails. Entries keep the device's order, so
     * three scanned APs give three FW_AP objects in the same sequence.
     */
    public List<FW_AP> getAPListInfo() {
        List<FW_AP> fw_list = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("APList")) {
                List<AP> cgi_list = mWebParameterManage.getAPList();
                if (cgi_list != null) {
                    fw_list = new ArrayList<FW_AP>();
                    // The variable is shared across iterations, but each pass assigns a new FW_AP,
                    // so every list entry is a distinct object.
                    FW_AP fw = null;
                    for (AP cgi : cgi_list) {
                        fw = new FW_AP();
                        fw.name = cgi.name;
                        fw.channel = cgi.channel;
                        fw.encrypt = cgi.encrypt;
                        fw.tkip_aes = cgi.tkip_aes;
                        fw.rssi = cgi.rssi;
                        fw.mac = cgi.mac;
                        fw_list.add(fw);
                    }
                }
            }
        }
        return fw_list;
    }

    /**
     * Fetches the "Power" group and copies only the charge percentage and status.
     */
    public FW_Power getPowerInfo() {
        FW_Power fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("Power")) {
                Power cgi = mWebParameterManage.getPower();
                if (cgi != null) {
                    fw = new FW_Power();
                    fw.percent = cgi.percent;
                    fw.status = cgi.status;
                }
            }
        }
        return fw;
    }

    /**
     * Reads the section list from the storage object the manager returns after the "Storage"
     * fetch. Each section becomes one FW_Storage with its sizes, volume, filesystem type,
     * read-write state and the pid and vid values.
     */
    public List<FW_Storage> getStorageInfo() {
        List<FW_Storage> fw_list = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("Storage")) {
                // Unlike the other getters, the null check is made on the inner
                // mStorageSectionList and not on the object returned by getStorageInfo().
                List<StorageSection> cgi_list = mWebParameterManage.getStorageInfo().mStorageSectionList;
                if (cgi_list != null) {
                    fw_list = new ArrayList<FW_Storage>();
                    FW_Storage fw = null;
                    for (StorageSection cgi : cgi_list) {
                        fw = new FW_Storage();
                        fw.total = cgi.total;
                        fw.used = cgi.used;
                        fw.free = cgi.free;
                        fw.volume = cgi.volume;
                        fw.fstype = cgi.fstype;
                        fw.rwState = cgi.rwState;
                        fw.pid = cgi.pid;
                        fw.vid = cgi.vid;
                        fw_list.add(fw);
                    }
                }
            }
        }
        return fw_list;
    }
    
    /**
     * Works only over the private protocol; under WEBDAV_CGI the branch is empty and the method
     * returns null. The result list comes entirely from the JSON parser, so its contents and its
     * null cases are whatever parse_GetPDiskInfo returns.
     */
    public List<FW_Storage> getStorageInfo_PDisk(){
        List<FW_Storage> fw_list = null;

    	if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
    		
    	}else {
            // Builds the request without parameters, sends it over a short connection and parses
            // the reply. Both request and response are logged at debug level.
            String jsonRequest = jsonBuilder.build_GetPDiskInfo();
            Log.d(TAG,"jsonRequest   >>>" + jsonRequest);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            Log.d(TAG,"jsonResponses   >>>" + jsonResponses);
        	fw_list = jsonParser.parse_GetPDiskInfo(jsonResponses);
    	}

    	return fw_list;
    }

    /**
     * Fetches the "FTP" group and copies the user, password, port, path, status, anonymous flag
     * and enable flag.
     */
    public FW_FTP_Return getFTPInfo() {
        FW_FTP_Return fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("FTP")) {
                FTP cgi = mWebParameterManage.getFTP();
                if (cgi != null) {
                    fw = new FW_FTP_Return();
                    fw.user = cgi.user;
                    fw.password = cgi.password;
                    fw.port = cgi.port;
                    fw.path = cgi.path;
                    fw.status = cgi.status;
                    fw.anonymous_en = cgi.anonymous_en;
                    fw.enable = cgi.enable;
                }
            }
        }
        return fw;
    }

    /**
     * Has the same shape and fields as getFTPInfo, but fetches the "SAMBA" group into
     * FW_SAMBA_Return.
     */
    public FW_SAMBA_Return getSAMBAInfo() {
        FW_SAMBA_Return fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("SAMBA")) {
                SAMBA cgi = mWebParameterManage.getSAMBA();
                if (cgi != null) {
                    fw = new FW_SAMBA_Return();
                    fw.user = cgi.user;
                    fw.password = cgi.password;
                    fw.port = cgi.port;
                    fw.path = cgi.path;
                    fw.status = cgi.status;
                    fw.anonymous_en = cgi.anonymous_en;
                    fw.enable = cgi.enable;
                }
            }
        }
        return fw;
    }

    /**
     * Fetches the "DMS" group and copies the name, path, status and enable flag.
     */
    public FW_DMS_Return getDMSInfo() {
        FW_DMS_Return fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("DMS")) {
                DMS cgi = mWebParameterManage.getDMS();
                if (cgi != null) {
                    fw = new FW_DMS_Return();
                    fw.name = cgi.name;
                    fw.path = cgi.path;
                    fw.status = cgi.status;
                    fw.enable = cgi.enable;
                }
            }
        }
        return fw;
    }

    /**
     * Fetches the "Version" group and copies its two version fields, fw1 and fw2, as they are.
     */
    public FW_Version getVersionInfo() {
        FW_Version fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("Version")) {
                Version cgi = mWebParameterManage.getVersion();
                if (cgi != null) {
                    fw = new FW_Version();
                    fw.fw1 = cgi.fw1;
                    fw.fw2 = cgi.fw2;
                }
            }
        }
        return fw;
    }

    /**
     * Fetches the "Client" group; only the enable flag is carried over.
     */
    public FW_Client getClientInfo() {
        FW_Client fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("Client")) {
                Client cgi = mWebParameterManage.getClient();
                if (cgi != null) {
                    fw = new FW_Client();
                    fw.enable = cgi.enable;
                }
            }
        }
        return fw;
    }

    /**
     * The device's 3G group is requested with the key "G3". All eight fields are copied, including
     * the read-only status and operator.
     */
    public FW_ThreeG_Return get3GInfo() {
        FW_ThreeG_Return fw = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            if (mWebParameterManage.getParameterFromWeb("G3")) {
                ThreeG cgi = mWebParameterManage.get3G();
                if (cgi != null) {
                    fw = new FW_ThreeG_Return();
                    fw.enable = cgi.enable;
                    fw.status = cgi.status;
                    fw.dialnumber = cgi.dialnumber;
                    fw.apnmode = cgi.apnmode;
                    fw.apn = cgi.apn;
                    fw.username = cgi.username;
                    fw.password = cgi.password;
                    fw.operator = cgi.operator;
                }
            }
        }
        return fw;
    }

    /**
     * Sends only the name, encryption and password; the other SSIDParameter fields keep the
     * defaults of a new object. With a null param, null is passed to setParameterToWeb and
     * getReturn() is still read. Under any other protocol the method returns null without
     * contacting the device.
     */
    public FW_Set_Return setSSIDInfo(FW_SSID_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

            SSIDParameter cgi = null;
            if (param != null) {
                cgi = new SSIDParameter();
                cgi.name = param.name;
                cgi.encrypt = param.encrypt;
                cgi.password = param.password;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            // The result is read right after the set call. buildFWReturn turns a null Return into
            // a null result, so callers must handle null even under WEBDAV_CGI.
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Copies ssid, encryption, channel, password, reserved, tkip_aes and mac into the outgoing
     * RemoteAP. The getter returns status but not tkip_aes or mac, so the fields sent and read
     * back differ.
     */
    public FW_Set_Return setRemoteAPInfo(FW_RemoteAP_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            RemoteAP cgi = null;
            if (param != null) {
                cgi = new RemoteAP();
                cgi.ssid = param.ssid;
                cgi.encrypt = param.encrypt;
                cgi.channel = param.channel;
                cgi.password = param.password;
                cgi.reserved = param.reserved;
                cgi.tkip_aes = param.tkip_aes;
                cgi.mac = param.mac;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Reverses the mapping in getJoinWiredInfo, taking each prefixed FW_JoinWired field back to
     * its CGI name, for example StaticIP_gateway to gateway.
     */
    public FW_Set_Return setJoinWiredInfo(FW_JoinWired param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            JoinWired cgi = null;
            if (param != null) {
                cgi = new JoinWired();
                cgi.user = param.PPPOE_user;
                cgi.password = param.PPPOE_password;
                cgi.WiredMode = param.WiredMode;
                cgi.ip = param.StaticIP_ip;
                cgi.mask = param.StaticIP_mask;
                cgi.gateway = param.StaticIP_gateway;
                cgi.dns1 = param.StaticIP_dns1;
                cgi.dns2 = param.StaticIP_dns2;
                cgi.JoinWired_flag = param.JoinWired_flag;
                cgi.JoinWired_enable = param.JoinWired_enable;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Sends only the password, the anonymous flag and an enable value. The enable value is taken
     * from param.status, not from a field named enable, and user, port and path are not sent.
     */
    public FW_Set_Return setFTPInfo(FW_FTP_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            FTP cgi = null;
            if (param != null) {
                cgi = new FTP();
                cgi.password = param.password;
                cgi.anonymous_en = param.anonymous_en;
                cgi.enable = param.status;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Uses the same three-field mapping as setFTPInfo, with param.status again feeding the CGI
     * enable field.
     */
    public FW_Set_Return setSAMBAInfo(FW_SAMBA_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            SAMBA cgi = null;
            if (param != null) {
                cgi = new SAMBA();
                cgi.password = param.password;
                cgi.anonymous_en = param.anonymous_en;
                cgi.enable = param.status;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
       }
        return fwsr;
    }

    /**
     * Sends the server name, and param.status becomes the CGI enable flag. The path is not sent.
     */
    public FW_Set_Return setDMSInfo(FW_DMS_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            DMS cgi = null;
            if (param != null) {
                cgi = new DMS();
                cgi.name = param.name;
                cgi.enable = param.status;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * No fields of param are read. Its only role is to decide whether a new empty Upgrade or null
     * is passed to setParameterToWeb.
     */
    public FW_Set_Return upgradeFW(FW_Upgrade param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            Upgrade cgi = null;
            if (param != null) {
                cgi = new Upgrade();
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Like upgradeFW, param only chooses between an empty Halt object and null; none of its fields
     * are copied.
     */
    public FW_Set_Return haltFW(FW_Halt param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            Halt cgi = null;
            if (param != null) {
                cgi = new Halt();
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Carries the single cleancache value from the parameter into the outgoing SyncSystem.
     */
    public FW_Set_Return syncSystem(FW_SyncSystem param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            SyncSystem cgi = null;
            if (param != null) {
                cgi = new SyncSystem();
                cgi.cleancache = param.cleancache;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Sends the time value together with its zone; the two are copied as given, without
     * conversion.
     */
    public FW_Set_Return setTimeInfo(FW_Time param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            Time cgi = null;
            if (param != null) {
                cgi = new Time();
                cgi.value = param.value;
                cgi.zone = param.zone;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Sends only the client enable flag, the same single field that getClientInfo reads back.
     */
    public FW_Set_Return setClientInfo(FW_Client param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            Client cgi = null;
            if (param != null) {
                cgi = new Client();
                cgi.enable = param.enable;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Sends the dial number, APN mode, APN and credentials. The enable, status and operator fields
     * that get3GInfo returns are not part of this request.
     */
    public FW_Set_Return set3GInfo(FW_ThreeG_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {
            ThreeG cgi = null;
            if (param != null) {
                cgi = new ThreeG();
                cgi.dialnumber = param.dialnumber;
                cgi.apnmode = param.apnmode;
                cgi.apn = param.apn;
                cgi.username = param.username;
                cgi.password = param.password;
            }
            mWebParameterManage.setParameterToWeb(cgi);
            fwsr = buildFWReturn(mWebParameterManage.getReturn());
        }
        return fwsr;
    }

    /**
     * Works only over the private protocol. The parameter goes straight to the JSON builder, and
     * the parsed reply becomes the FW_Set_Return. Only the response is logged here, not the
     * request.
     */
    public FW_Set_Return loginPDisk(FW_LoginPDisk_Para param) {
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
        	String jsonRequest = jsonBuilder.build_Login_PDisk(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            Log.d(TAG,"jsonResponses   >>>" + jsonResponses);
            fwsr = jsonParser.parse_LoginPDisk(jsonResponses);
        }
        return fwsr;
    }
    
    /**
     * Builds a login-state query from the parameter, logs both directions and parses the reply
     * into a login-state result. Under WEBDAV_CGI it returns null.
     */
    public FW_LoginPDiskState_Return getPDiskLoginState(FW_LoginPDiskState_Para param) {
        FW_LoginPDiskState_Return fwlpdsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_GetLoginState(param);
            Log.d(TAG,"jsonRequest   >>>" + jsonRequest);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            Log.d(TAG,"jsonResponses   >>>" + jsonResponses);
            fwlpdsr = jsonParser.parse_GetLoginPDiskState(jsonResponses);
        }
        return fwlpdsr;
    }
    
    /**
     * Follows the same build, send, log and parse sequence to end a PDisk login. The outcome comes
     * only from parse_QuitPDiskLogin.
     */
    public FW_Set_Return quitPDiskLogin(FW_QuitPDiskLogin_Para param){
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_QuitPDiskLogin(param);
            Log.d(TAG,"jsonRequest   >>>" + jsonRequest);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            Log.d(TAG,"jsonResponses   >>>" + jsonResponses);
            fwsr = jsonParser.parse_QuitPDiskLogin(jsonResponses);
        }
        return fwsr;
    }
    
    /**
     * Checks a PDisk password over a short connection. Nothing is logged here, and the parser
     * alone decides the returned status.
     */
    public FW_Set_Return confirmPDiskPassword(FW_confirmPDiskPassword_Para param){
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_confirmPDiskPassword(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            fwsr = jsonParser.parse_confirmPDiskPassword(jsonResponses);
        }
        return fwsr;
    }
    
    /**
     * Asks the device for the PDisk security question. The question and its metadata come back
     * through the parser's dedicated return type.
     */
    public FW_getPDiskQuestion_Return getPDiskQuestion(FW_getPDiskQuestion_Para param){
    	FW_getPDiskQuestion_Return fwpdqr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_getPDiskQuestion(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            fwpdqr = jsonParser.parse_getPDiskQuestion(jsonResponses);
        }
        return fwpdqr;
    }
    
    /**
     * Resets the question and password in one request; only the response is logged.
     */
    public FW_Set_Return resetPDiskQuestion_Password(FW_resetPDiskQuestion_Password_Para param){
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_resetPDiskQuestion_Password(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            Log.d(TAG,"jsonResponses   >>>" + jsonResponses);
            fwsr = jsonParser.parse_resetPDiskQuestion_Password(jsonResponses);
        }
        return fwsr;
    }
    
    /**
     * Requests PDisk storage details with the given parameter. This differs from
     * getStorageInfo_PDisk, which takes no parameter and returns a list.
     */
    public FW_PDiskStorage_Return getPDiskStorage(FW_PDiskStorage_Para param){
    	FW_PDiskStorage_Return fwpdsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_getPDiskStorage(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            fwpdsr = jsonParser.parse_getPDiskStorage(jsonResponses);
        }
        return fwpdsr;
    }
    
    /**
     * Submits an answer to the security question. Its success or failure is read from the parsed
     * FW_Set_Return.
     */
    public FW_Set_Return confirmPDiskAnswer(FW_confirmPDiskAnswer_Para param){
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_confirmPDiskAnswer(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            fwsr = jsonParser.parse_confirmPDiskAnswer(jsonResponses);
        }
        return fwsr;
    }
    
    /**
     * Sends a new PDisk password request, with the same build, send and parse order as the other
     * PDisk calls.
     */
    public FW_Set_Return resetPDiskPassword(FW_resetPDiskPassword_Para param){
        FW_Set_Return fwsr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_resetPDiskPassword(param);
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            fwsr = jsonParser.parse_resetPDiskPassword(jsonResponses);
        }
        return fwsr;
    }
    
    /**
     * Takes no parameter; the builder produces a fixed version query. Under WEBDAV_CGI the method
     * returns null.
     */
    public FW_ControlCenterVersion_Return getControlCenterVersion(){
    	FW_ControlCenterVersion_Return fwccvr = null;
        if (mProtocolStatus == ProtocolStatus.WEBDAV_CGI) {

        } else {
            String jsonRequest = jsonBuilder.build_ControlCenterVersion();
            String jsonResponses = privateConnect.ShortConnect(jsonRequest);
            fwccvr = jsonParser.parse_ControlCenterVersion(jsonResponses);
        }
        return fwccvr;
    }



    /**
     * Converts the device's Return into the public result by copying status, delay and text. A
     * null input gives a null output, which every CGI setter passes on to its caller.
     */
    private FW_Set_Return buildFWReturn(Return cgi_r) {
        FW_Set_Return fw_r = null;
        if (cgi_r != null) {
            fw_r = new FW_Set_Return();
            fw_r.status = cgi_r.status;
            fw_r.delay = cgi_r.delay;
            fw_r.text = cgi_r.text;
        }
        return fw_r;
    }
}
