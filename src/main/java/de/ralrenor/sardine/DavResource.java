package de.ralrenor.sardine;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.xml.namespace.QName;

import com.github.sardine.util.SardineUtil;

import de.ralrenor.sardine.model.Response;

/**
 * One entry of a listing, made from the fork's own multistatus model; the served Sardine's
 * DavResource does the rest (decoded getPath, getName, isDirectory, the getters).
 */
public class DavResource extends com.github.sardine.DavResource {

	public DavResource(Response response) throws URISyntaxException {
		super(response.getHref(), date(response.getProp().creationdate),
				date(response.getProp().getlastmodified),
				// the served class tells a folder by this content type
				response.getProp().isCollection() ? HTTPD_UNIX_DIRECTORY_CONTENT_TYPE
						: response.getProp().getcontenttype,
				length(response.getProp().getcontentlength), null, response.getProp().displayname, null,
				new ArrayList<QName>(), null, new ArrayList<QName>(),
				Collections.<QName, String>emptyMap());
	}

	private static Date date(String value) {
		return value == null ? null : SardineUtil.parseDate(value);
	}

	private static Long length(String value) {
		try {
			return Long.valueOf(value.trim());
		} catch (RuntimeException e) {
			return DEFAULT_CONTENT_LENGTH;
		}
	}
}
