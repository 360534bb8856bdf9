package com.dm.baselib;

/**
 * State the whole app shares about the connected disk: its address and the private disk's
 * connection details.
 */
public class BaseValue {
	/** "http://ip" of the connected disk; empty while none is connected. */
	public static String Host = "";

	/** Set when the disk connection changed while the app was in the background. */
	public static boolean diskConnectChanged_inBackground = false;

	/** Private protocol: whether the device speaks it, and its ports. */
	public static boolean PP_Enable = false;
	public static int PP_LongPort = 0;
	public static int PP_ShortPort = 0;

	/** Private disk: whether it exists, its device node and name, and whether it is logged in. */
	public static boolean PP_PDisk_Exist = false;
	public static String PP_PDisk_DevNode = "";
	public static String PP_PDisk_DiskName = "";
	public static boolean PP_PDisk_isLogin = false;
}
