package com.dm.dmsdk.pri.main;

public class StaticValue {

	// 获取磁盘信息 CMD
	public static final int CMD_getDiskInfo = 0x300;// 768
    // 获取文件列表 CMD
	public static final int CMD_para_getFolderDiskFiles= 0x301;// 769

	// 登录 CMD
	public static final int CMD_loginPDisk = 0x30C;

	// 登出 CMD
	public static final int CMD_quitLoginPDisk = 0x30E;

	// 获取是否登录private盘状态
	public static final int CMD_getloginPDiskState = 0x30D;

	//获取问题 CMD
	public static final int CMD_getPDiskQues = 0x310;// 784

	// 重置问题和答案 CMD
	public static final int CMD_resetPDiskPwdQues = 0x311;// 785

	// 确认密码和答案
	public static final int CMD_confirmPDiskPwd= 0x30F;
	/**
	 * Codes are not listed in numeric order; 0x313 sits between 0x30F and 0x312.
	 */
	public static final int CMD_confirmPDiskAns = 0x313;
	
	//获取 private 盘容量\使用容量 CMD 
	public static final int CMD_getPDiskStorage = 0x312;// 786

	//用户重置密码  CMD
	public static final int CMD_setPDiskPwd = 0x314;// 788

	//查看控制盘版本号
	public static final int CMD_getControlVer= 0x315;// 789
	
	// 请求头默认值
	public static final int Request_Seq = 1118828584;
	/**
	 * Default header values; every request using them carries the same seq.
	 */
	public static final int Request_Appid = 0;
	public static final int Request_Ver = 0;
	public static final int Request_Code = 0;
	public static final int Request_Device = 1;

}
