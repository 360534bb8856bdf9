/*
 * Holds the disabled flag string, "0" or "1", to send, defaulting to empty.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class SetDMClient {
	/**
	 * 0: disable 1:enable
	 */
	public String disabled = "";
	
	public SetDMClient(){
		
	}
	
	public SetDMClient(String disabled){
		this.disabled = disabled;
	}
}
