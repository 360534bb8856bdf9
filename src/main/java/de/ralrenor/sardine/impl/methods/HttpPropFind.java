/*
 * Apache HttpClient request for the WebDAV PROPFIND method. Each constructor routes through init,
 * which sets Depth to 1, the target URI and an XML content type.
 */
package de.ralrenor.sardine.impl.methods;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpPropFind extends HttpEntityEnclosingRequestBase {

	public final static String METHOD_NAME = "PROPFIND";

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}

	public void setDepth(String depth) {
		setHeader("Depth", depth);
	}
	/**
	 * Sends a non-standard "Page_Num" header for page selection on servers that read it.
	 */
	public void setPageNum(String pageNum) {
		setHeader("Page_Num", pageNum);
	}

	public HttpPropFind(URI uri) {
		init(uri);
	}

	public HttpPropFind(String uri) {
		URI mUri = null;
		try {
			// The URL object is thrown away; it is built only so malformed input is rejected
			// before URI parsing.
			new URL(uri);
			try {
				mUri = new URI(uri);
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException(e);
			}
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		// If either parse fails, an IllegalArgumentException is thrown to the caller.
		init(mUri);
	}

	private void init(URI uri) {
		// Depth 1 asks for the resource and its direct children; setDepth can change it after
		// construction.
		setDepth(String.valueOf(1));
		setURI(uri);
		// The charset is sent in lowercase, giving "text/xml; charset=utf-8".
		setHeader("Content-Type", "text/xml; charset=" + "UTF-8".toLowerCase());
	}

}
