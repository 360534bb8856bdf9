/*
 * Holds one string, the reason a client is disabled, set here or later.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class DisabledClient {
	
	/**
	 * client disabled reason
	 */
	public String disabled;
	
	public DisabledClient(String reason) {
		this.disabled = reason;
	}
	
	public DisabledClient() {
		
	}
}
