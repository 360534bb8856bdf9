/*
 * Wraps the SDK's private-protocol calls for a protected disk: listing its storage, logging in and
 * out, changing its password and asking whether it is logged in. Each method fills a parameter
 * object keyed by the device node, opens the command channel for the given ip and port pair, sends
 * one request and logs the reply. An IOException is logged and swallowed, so callers get null and
 * must check for it before reading the result.
 */
package com.ixtavex.hidisk.pprotocol.pdisk;

import android.util.Log;

import com.dm.dmsdk.DMSDKManager;
import com.dm.dmsdk.model.FW_LoginPDiskState_Para;
import com.dm.dmsdk.model.FW_LoginPDiskState_Return;
import com.dm.dmsdk.model.FW_LoginPDisk_Para;
import com.dm.dmsdk.model.FW_QuitPDiskLogin_Para;
import com.dm.dmsdk.model.FW_Set_Return;
import com.dm.dmsdk.model.FW_Storage;
import com.dm.dmsdk.model.FW_resetPDiskQuestion_Password_Para;
import com.ixtavex.hidisk.pprotocol.PPUtil;

import java.io.IOException;
import java.util.List;

public class PDiskHandler {
	/**
	 * Built from PPUtil's simple name, so these messages appear under the same log tag as
	 * PPUtil's.
	 */
	public static final String TAG = PPUtil.class.getSimpleName();

	public static List<FW_Storage> getStorageInfo_PDisk(String ip,int shortPort,int longPort){
		List<FW_Storage> ret = null;
		
		try {
			ret = DMSDKManager.getSetCommu(ip, shortPort, longPort,DMSDKManager.ProtocolStatus.PRIVATE).getStorageInfo_PDisk();
		} catch (IOException e) {
			Log.d(TAG, "getStorageInfo_PDisk IOException:" + e.toString());
			e.printStackTrace();
		}
		
		// Also reached after a failure, so a null reply is logged as "null" and then returned.
		Log.d(TAG,"getStorageInfo_PDisk >>>"+(ret!=null?ret.toString():ret));
		
		return ret;
	}
	
	public static FW_Set_Return LoginPDisk(String devNode,String password,String ip,int shortPort,int longPort){
		FW_Set_Return ret = null;
		try {
			FW_LoginPDisk_Para p = new FW_LoginPDisk_Para();
			p.devNode = devNode;
			p.password = password;
			ret = DMSDKManager.getSetCommu(ip, shortPort, longPort,DMSDKManager.ProtocolStatus.PRIVATE).loginPDisk(p);
		} catch (IOException e) {
			Log.d(TAG, "LoginPDisk IOException:" + e.toString());
			e.printStackTrace();
		}
		Log.d(TAG,"LoginPDisk >>>"+(ret!=null?ret.toString():ret));
		
		return ret;
	}
	
	public static FW_Set_Return QuitPDisk(String devNode,String ip,int shortPort,int longPort){
		FW_Set_Return ret = null;
		try {
			FW_QuitPDiskLogin_Para p = new FW_QuitPDiskLogin_Para();
			p.devNode = devNode;
			ret = DMSDKManager.getSetCommu(ip, shortPort, longPort,DMSDKManager.ProtocolStatus.PRIVATE).quitPDiskLogin(p);
		} catch (IOException e) {
			Log.d(TAG, "QuitPDisk IOException:" + e.toString());
			e.printStackTrace();
		}
		Log.d(TAG,"QuitPDisk >>>"+(ret!=null?ret.toString():ret));
		
		return ret;
	}
	
	public static FW_Set_Return ResetPwdPDisk(String devNode,String oldPassword,String newPassword,String ip,int shortPort,int longPort){
		FW_Set_Return ret = null;
		try {
			// The request also carries a new security question and answer; each is set to a single
			// space rather than left unset, and only the passwords come from the caller.
			FW_resetPDiskQuestion_Password_Para p = new FW_resetPDiskQuestion_Password_Para();
			p.devNode = devNode;
			p.oldPassword = oldPassword;
			p.newPassword = newPassword;
			p.newQuestion = " ";
			p.newAnswer = " ";
			
			ret = DMSDKManager.getSetCommu(ip, shortPort, longPort,DMSDKManager.ProtocolStatus.PRIVATE).resetPDiskQuestion_Password(p);
		} catch (IOException e) {
			Log.d(TAG, "ResetPwdPDisk IOException:" + e.toString());
			e.printStackTrace();
		}
		Log.d(TAG,"ResetPwdPDisk >>>"+(ret!=null?ret.toString():ret));
		
		return ret;
	}
	
	public static FW_LoginPDiskState_Return isLogin(String devNode,String ip,int shortPort,int longPort){
		FW_LoginPDiskState_Return ret = null;
		try {
			FW_LoginPDiskState_Para p = new FW_LoginPDiskState_Para();
			p.devNode = devNode;
			// Returns the SDK's login-state reply for the node as is; how the state is encoded is
			// up to FW_LoginPDiskState_Return.
			ret = DMSDKManager.getSetCommu(ip, shortPort, longPort,DMSDKManager.ProtocolStatus.PRIVATE).getPDiskLoginState(p);
		} catch (IOException e) {
			Log.d(TAG, "isLogin IOException:" + e.toString());
			e.printStackTrace();
		}
		
		Log.d(TAG,"isLogin >>>"+(ret!=null?ret.toString():ret));
		
		return ret;
	}
}
