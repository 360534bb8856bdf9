/*
 * A plain holder filled through its setters and read through its getters and toString. Six flags
 * start false and four strings start empty, so a field that is never set reads as false or "".
 */
package com.dm.NetWork.airdevice.WebSetting.xunlei;

/**
 * The download service's state as the device's getsysinfo CGI reports it.
 */
public class XunLeiInfo {
	/**
	 * The flags are primitive booleans, so an unset flag cannot be told apart from one set to
	 * false.
	 */
	private boolean result;
	private boolean is_net_ok;
	private boolean is_license_ok;
	private boolean is_bind_ok;
	private boolean is_disk_ok;
	private boolean is_ever_binded;
	/**
	 * These start as empty strings, not null. The setters store whatever they are given, null
	 * included.
	 */
	private String bind_active_key = "";
	private String version = "";
	private String user_name = "";
	private String box_name = "";

	/**
	 * The setters do no checking or conversion.
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	public void setIs_net_ok(boolean is_net_ok) {
		this.is_net_ok = is_net_ok;
	}

	public void setIs_license_ok(boolean is_license_ok) {
		this.is_license_ok = is_license_ok;
	}

	public void setIs_bind_ok(boolean is_bind_ok) {
		this.is_bind_ok = is_bind_ok;
	}

	public void setIs_disk_ok(boolean is_disk_ok) {
		this.is_disk_ok = is_disk_ok;
	}

	public void setIs_ever_binded(boolean is_ever_binded) {
		this.is_ever_binded = is_ever_binded;
	}

	public void setBind_active_key(String bind_active_key) {
		this.bind_active_key = bind_active_key;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setBox_name(String box_name) {
		this.box_name = box_name;
	}

	public boolean isResult() {
		return result;
	}

	public boolean isIs_net_ok() {
		return is_net_ok;
	}

	public boolean isIs_license_ok() {
		return is_license_ok;
	}

	public boolean isIs_bind_ok() {
		return is_bind_ok;
	}

	public boolean isIs_disk_ok() {
		return is_disk_ok;
	}

	public String getBind_active_key() {
		return bind_active_key;
	}

	public String getVersion() {
		return version;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getBox_name() {
		return box_name;
	}

	/**
	 * Lists all ten fields in declaration order, for logging.
	 */
	@Override
	public String toString() {
		return "XunLeiInfo [result=" + result + ", is_net_ok=" + is_net_ok + ", is_license_ok=" + is_license_ok
				+ ", is_bind_ok=" + is_bind_ok + ", is_disk_ok=" + is_disk_ok + ", is_ever_binded=" + is_ever_binded
				+ ", bind_active_key=" + bind_active_key + ", version=" + version + ", user_name=" + user_name
				+ ", box_name=" + box_name + "]";
	}
}
