package com.dm.dmsdk;

import java.io.IOException;

public class DMSDKManager {
	
	/**
	 * File_Commu uses the WebDAV client for WEBDAV_CGI and the private socket protocol for any
	 * other value, null included.
	 */
	public enum ProtocolStatus {
			PRIVATE, WEBDAV_CGI;
	}
	
	
	/** 文件模块接口
	 * @param ip            目标设备ip地址
	 * @param shortPort     短连接套接字端口
	 * @param longPort      长连接套接字端口
	 * @param protocol      协议样式
	 * @return File_Commu
	 * @throws IOException
	 */
	public static File_Commu getFileCommu(
			String ip, int shortPort, int longPort, ProtocolStatus protocol) throws IOException{
		// Every call builds a new File_Commu rather than reusing an earlier one.
		return File_Commu.getInstance(ip, shortPort, longPort, protocol);
	}
	
	/** 设置模块接口
	 * @param ip            目标设备ip地址
	 * @param shortPort     短连接套接字端口
	 * @param longPort      长连接套接字端口
	 * @param protocol      协议样式
	 * @return Set_Commu
	 * @throws IOException
	 */
	public static Set_Commu getSetCommu(
			String ip, int shortPort, int longPort, ProtocolStatus protocol) throws IOException{
		return Set_Commu.getInstance(ip, shortPort, longPort, protocol);
	}
	
	
}
