/*
 * Turns device response strings into model objects. Each parser reads the string into a
 * BaseRequest through JsonUtil.fromJson, using a Gson TypeToken for the element type, then copies
 * fields out and turns values into text with String.valueOf. A null input string gives null, and
 * so does a string that JsonUtil turns into a null model. Replies that only acknowledge a command
 * share parseBaseResponse, which keeps just the header code. parse_GetPDiskInfo,
 * parse_GetLoginPDiskState and parse_ControlCenterVersion read only data.get(0), so a missing or
 * empty data list makes them throw.
 */
package com.dm.dmsdk.pri.json;

import android.util.Log;

import com.dm.dmsdk.model.FW_ControlCenterVersion_Return;
import com.dm.dmsdk.model.FW_LoginPDiskState_Return;
import com.dm.dmsdk.model.FW_PDiskStorage_Return;
import com.dm.dmsdk.model.FW_Resource;
import com.dm.dmsdk.model.FW_Set_Return;
import com.dm.dmsdk.model.FW_Storage;
import com.dm.dmsdk.model.FW_getPDiskQuestion_Return;
import com.dm.dmsdk.pri.json.model.BaseRequest;
import com.dm.dmsdk.pri.json.model.ControlVer;
import com.dm.dmsdk.pri.json.model.IsLogin;
import com.dm.dmsdk.pri.json.model.PDisk_Info_Object;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonParser {
	private static final String TAG = JsonParser.class.getSimpleName();
	/**** 获取公共json相关json命令解析方法 ****/
	/**
	 * 获取指定文件夹目录包含的子文件FW_Resource信息
	 *
	 * @param jsonList
	 * @return FW_Resource列表
	 */
	public ArrayList<FW_Resource> parse_File_FolderList(ArrayList<String> jsonList) { return null;
	}

	/**
	 * Returns one FW_Storage for each disk_info entry of the first data element. The result is
	 * null when json is null or does not parse into a model, and it is an empty list when
	 * disk_info has no entries.
	 */
	public ArrayList<FW_Storage> parse_GetPDiskInfo(String json) {
		ArrayList<FW_Storage> res;

		if(json == null){
			res = null;
		}else{
			// The anonymous TypeToken subclass keeps the generic argument at run time, so Gson
			// builds PDisk_Info_Object elements rather than untyped maps.
			Type type = new TypeToken<BaseRequest<PDisk_Info_Object>>(){}.getType();

			BaseRequest<PDisk_Info_Object> model = JsonUtil.fromJson(json, type);

			// The list is created before the model check, and the else branch replaces it with
			// null when the model is null.
			res = new ArrayList<FW_Storage>();

			if(model != null){
				for(PDisk_Info_Object.PDisk_Info item : model.data.get(0).disk_info){
					FW_Storage storage = new FW_Storage();

					storage.volume = item.disk;
					storage.dir_name = item.full_path;
					storage.dev_node = item.dev_node;
					storage.fstype = item.fstype;
					storage.pid = item.pid;
					storage.vid = item.vid;

					// Sizes, disk type, rw state, format flag and private-disk flags become their
					// String.valueOf text; no field feeds used.
					storage.total = String.valueOf(item.total_size);
					storage.free = String.valueOf(item.free_size);

					storage.diskType = String.valueOf(item.hd_type);
					storage.rwState = String.valueOf(item.rw);
					storage.is_format = String.valueOf(item.is_format);

					storage.privateDiskEnable = String.valueOf(item.enable);
					storage.privateDiskExist = String.valueOf(item.is_exist);

					res.add(storage);
				}
			}else{
				res = null;
			}
		}

		return res;

	}

	/**** 获取私有文件相关json命令解析方法 ****/
	public FW_Set_Return parse_LoginPDisk(String json) {
		return parseBaseResponse(json);
	}

	public FW_LoginPDiskState_Return parse_GetLoginPDiskState(String json) {
		FW_LoginPDiskState_Return res;

		if(json == null){
			res = null;
		}else{
			Type type = new TypeToken<BaseRequest<IsLogin>>(){}.getType();

			// A null model returns early, before Log.d, so the log line runs only for parsed
			// replies.
			BaseRequest<IsLogin> model = JsonUtil.fromJson(json, type);

			if(model == null){
				return null;
			}

			Log.d(TAG, model.toString());

			res = new FW_LoginPDiskState_Return();

			// Only the first data element is read, and its islogin value is stored as text.
			res.islogin = String.valueOf(model.data.get(0).islogin);
		}

		return res;
	}

	public FW_Set_Return parse_QuitPDiskLogin(String json) {

		return parseBaseResponse(json);
	}

	public FW_Set_Return parse_confirmPDiskPassword(String json) { return null;
	}

	public FW_getPDiskQuestion_Return parse_getPDiskQuestion(String json) { return null;
	}

	public FW_Set_Return parse_resetPDiskQuestion_Password(String json) {

		return parseBaseResponse(json);
	}

	public FW_PDiskStorage_Return parse_getPDiskStorage(String json) { return null;
	}

	public FW_Set_Return parse_confirmPDiskAnswer(String json) { return null;
	}

	public FW_Set_Return parse_resetPDiskPassword(String json) { return null;
	}

	/**
	 * Copies seven fields from the first data element into text fields. Some names change on the
	 * way: private_enable becomes privateDiskEnable, private_exist becomes privateDiskExist, and
	 * process_ver becomes version.
	 */
	public FW_ControlCenterVersion_Return parse_ControlCenterVersion(String json) {
		FW_ControlCenterVersion_Return res;

		if(json == null){
			res = null;
		}else{
			Type type = new TypeToken<BaseRequest<ControlVer>>(){}.getType();

			BaseRequest<ControlVer> model = JsonUtil.fromJson(json, type);

			if(model == null){
				return null;
			}

			Log.d(TAG, model.toString());

			res = new FW_ControlCenterVersion_Return();

			res.internalDiskExist = String.valueOf(model.data.get(0).internal_disk_exist);
			res.long_con_port = String.valueOf(model.data.get(0).long_con_port);
			res.OTB_enable = String.valueOf(model.data.get(0).OTB_enable);
			res.privateDiskEnable = String.valueOf(model.data.get(0).private_enable);
			res.privateDiskExist = String.valueOf(model.data.get(0).private_exist);
			res.version = String.valueOf(model.data.get(0).process_ver);
			res.short_con_port = String.valueOf(model.data.get(0).short_con_port);
		}

		return res;
	}

	/**
	 * Reads the reply with an untyped data element and keeps only header.code as status text, so
	 * status carries the raw code rather than the TRUE or FALSE constants of FW_Set_Return. It
	 * returns null when json is null or no model results.
	 */
	private FW_Set_Return parseBaseResponse(String json){
		FW_Set_Return res;

		if(json == null){
			res = null;
		}else{
			Type type = new TypeToken<BaseRequest<Object>>(){}.getType();

			BaseRequest<Object> model = JsonUtil.fromJson(json, type);

			if(model == null){
				return null;
			}

			Log.d(TAG, model.toString());

			res = new FW_Set_Return();

			res.status = String.valueOf(model.header.code);
		}

		return res;
	}
}
