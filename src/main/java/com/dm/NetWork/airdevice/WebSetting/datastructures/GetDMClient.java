/*
 * Holds a disabled flag string, "0" or "1", defaulting to empty.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class GetDMClient {
	/**
	 * 0: disable 1:enable
	 */
	public String disabled = "";
	
	public GetDMClient(){
		
	}
	
	public GetDMClient(String disabled){
		this.disabled = disabled;
	}
}
