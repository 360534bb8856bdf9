package com.ixtavex.hidisk.backup.tools;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class NetWorkUtil {
	private static final int PING_TIMEOUT = 3000;

	/** Pings the hosts one after another; true as soon as one answers (the Internet is reachable). */
	public boolean manyPing(List<String> hosts) {
		for (String host : hosts) {
			try {
				if (InetAddress.getByName(host).isReachable(PING_TIMEOUT)) {
					return true;
				}
			} catch (IOException e) {
				// 解析不了或不可达: 试下一个
			}
		}
		return false;
	}
}
