/*
 * Holds one firmware record as four public strings, with an empty constructor, a field constructor
 * and a copy constructor that takes the references from another instance.
 */
package com.telsaza.cgi;

import java.io.Serializable;

public class Newfw implements Serializable{
	
	public Newfw(){
		status = null;
		version = null;
		fwurl = null;
		updatecontent = null;
	}

	public Newfw(String status,String version,String fwurl,String updatecontent){		
		this.status = status;
		this.version = version;
		this.fwurl = fwurl;
		this.updatecontent = updatecontent;
	}

	/**
	 * A null argument throws NullPointerException.
	 */
	public Newfw(Newfw mOTAupgrade){
		this.status = mOTAupgrade.status;
		this.version = mOTAupgrade.version;
		this.fwurl = mOTAupgrade.fwurl;
		this.updatecontent = mOTAupgrade.updatecontent;
	}

	public String status;
	public String version;
	public String fwurl;
	public String updatecontent;
}
