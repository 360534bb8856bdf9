/* Stand-in for the Umeng update SDK's update description (not served by any registry): the stand-in agent never finds an update, so it never makes one; the app's own update check (GalmeVia, DM mode) fills one with the new version, its notes and its download URL. */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String content;
	public String url;
}
