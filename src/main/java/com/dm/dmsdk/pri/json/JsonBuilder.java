/*
 * Builds request strings for device commands. Each builder puts its parameters into one data
 * object, wraps that in a one-element list inside a BaseRequest, and attaches a BaseHeader. The
 * header gets fixed defaults from setHeaderDefaultValues and a command id from StaticValue, and
 * JsonUtil.toJson turns the request into a string. Commands without parameters go through
 * makeBaseRequestJson and carry only the header. The class keeps no state between calls, so one
 * instance can build any number of requests.
 */
package com.dm.dmsdk.pri.json;

import com.dm.dmsdk.model.FW_LoginPDiskState_Para;
import com.dm.dmsdk.model.FW_LoginPDisk_Para;
import com.dm.dmsdk.model.FW_PDiskStorage_Para;
import com.dm.dmsdk.model.FW_QuitPDiskLogin_Para;
import com.dm.dmsdk.model.FW_confirmPDiskAnswer_Para;
import com.dm.dmsdk.model.FW_confirmPDiskPassword_Para;
import com.dm.dmsdk.model.FW_getPDiskQuestion_Para;
import com.dm.dmsdk.model.FW_resetPDiskPassword_Para;
import com.dm.dmsdk.model.FW_resetPDiskQuestion_Password_Para;
import com.dm.dmsdk.pri.json.model.BaseHeader;
import com.dm.dmsdk.pri.json.model.BaseRequest;
import com.dm.dmsdk.pri.json.model.GetLoginInfoObject;
import com.dm.dmsdk.pri.json.model.LoginObject;
import com.dm.dmsdk.pri.json.model.LogoutObject;
import com.dm.dmsdk.pri.json.model.ResetPasswordObject;
import com.dm.dmsdk.pri.main.StaticValue;

import java.util.ArrayList;

public class JsonBuilder {
	/**** 获取公共文件相关json命令构建方法 ****/
	public String build_File_ListFolder(String url) { return null;
	}

	/**
	 * Takes no parameters, so the request is just a header carrying CMD_getDiskInfo with null
	 * data.
	 */
	public String build_GetPDiskInfo() { return makeBaseRequestJson(StaticValue.CMD_getDiskInfo);
	}

	public String build_File_GetDiskFiles(String url) { return null;
	}

	/**** 获取私有文件相关json命令构建方法 ****/

	/**
	 * 登录私有磁盘
	 *
	 * @param para
	 * @return 获得到json的字符串信息
	 */
	public String build_Login_PDisk(FW_LoginPDisk_Para para) {
		BaseRequest<LoginObject> request = new BaseRequest<LoginObject>();

		// The request's data field is a list, so even a single login entry is wrapped in a
		// one-element list.
		ArrayList<LoginObject> dataList = new ArrayList<LoginObject>();
		LoginObject login = new LoginObject();
		login.dev_node = para.devNode;
		login.password = para.password;
		dataList.add(login);

		request.data = dataList;

		BaseHeader header = new BaseHeader();

		// setHeaderDefaultValues leaves cmd unset, so every builder assigns cmd after calling it.
		setHeaderDefaultValues(header);

		header.cmd = StaticValue.CMD_loginPDisk;

		request.header = header;

		return JsonUtil.toJson(request);
	}

	/**
	 * Asks for the login state of one device node; the payload holds only dev_node, sent under
	 * CMD_getloginPDiskState.
	 */
	public String build_GetLoginState(FW_LoginPDiskState_Para para){
		BaseRequest<GetLoginInfoObject> request = new BaseRequest<GetLoginInfoObject>();

		ArrayList<GetLoginInfoObject> dataList = new ArrayList<GetLoginInfoObject>();

		GetLoginInfoObject login = new GetLoginInfoObject();

		login.dev_node = para.devNode;

		dataList.add(login);

		request.data = dataList;

		BaseHeader header = new BaseHeader();

		setHeaderDefaultValues(header);

		header.cmd = StaticValue.CMD_getloginPDiskState;

		request.header = header;

		return JsonUtil.toJson(request);
	}

	/**
	 * Logs out of one device node; as with the state query, the payload holds only dev_node.
	 */
	public String build_QuitPDiskLogin(FW_QuitPDiskLogin_Para para) {
		BaseRequest<LogoutObject> request = new BaseRequest<LogoutObject>();

		ArrayList<LogoutObject> dataList = new ArrayList<LogoutObject>();
		LogoutObject logout = new LogoutObject();

		logout.dev_node = para.devNode;

		dataList.add(logout);

		request.data = dataList;

		BaseHeader header = new BaseHeader();

		setHeaderDefaultValues(header);

		header.cmd = StaticValue.CMD_quitLoginPDisk;

		request.header = header;

		return JsonUtil.toJson(request);
	}

	public String build_confirmPDiskPassword(FW_confirmPDiskPassword_Para para) { return null;
	}

	public String build_getPDiskQuestion(FW_getPDiskQuestion_Para para) { return null;
	}

	/**
	 * Sends the old password together with the new password, question and answer in a single
	 * request, so the password and question change through one command.
	 */
	public String build_resetPDiskQuestion_Password(FW_resetPDiskQuestion_Password_Para para) {
		BaseRequest<ResetPasswordObject> request = new BaseRequest<ResetPasswordObject>();

		ArrayList<ResetPasswordObject> dataList = new ArrayList<ResetPasswordObject>();
		ResetPasswordObject data = new ResetPasswordObject();


		data.dev_node = para.devNode;
		data.oldpassword = para.oldPassword;
		data.newpassword = para.newPassword;
		data.newquestion = para.newQuestion;
		data.newanswer = para.newAnswer;

		dataList.add(data);

		request.data = dataList;

		BaseHeader header = new BaseHeader();

		setHeaderDefaultValues(header);

		header.cmd = StaticValue.CMD_resetPDiskPwdQues;

		request.header = header;

		return JsonUtil.toJson(request);
	}

	public String build_getPDiskStorage(FW_PDiskStorage_Para para) { return null;
	}

	public String build_confirmPDiskAnswer(FW_confirmPDiskAnswer_Para para) { return null;
	}

	public String build_resetPDiskPassword(FW_resetPDiskPassword_Para para) { return null;
	}

	/**
	 * A request made of the header alone, carrying CMD_getControlVer.
	 */
	public String build_ControlCenterVersion() {
		return makeBaseRequestJson(StaticValue.CMD_getControlVer);
	}

	/**
	 * Sets every header field except cmd: appid, code and ver to zero, device to 1, and seq to one
	 * constant. Every request built here therefore carries the same sequence number.
	 */
	private void setHeaderDefaultValues(BaseHeader header){
		header.appid = 0x000;
		header.code = 0x000;
		header.device = 0x001;
		header.seq = 0x42AFF828;
		header.ver = 0x000;
	}

	/**
	 * Shared path for commands without parameters: data stays null, the header defaults are
	 * applied, and then cmd is set from the argument.
	 */
	private String makeBaseRequestJson(int cmd){
		BaseRequest<Object> request = new BaseRequest<Object>();

		request.data = null;


		BaseHeader header = new com.dm.dmsdk.pri.json.model.BaseHeader();

		setHeaderDefaultValues(header);

		header.cmd = cmd;

		request.header = header;

		return JsonUtil.toJson(request);
	}
}
