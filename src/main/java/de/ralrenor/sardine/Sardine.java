package de.ralrenor.sardine;

import de.ralrenor.sardine.impl.io.ConsumingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * WebDAV client of the wireless disk: every url is a full, percent-encoded http url. Errors the
 * device answers with a status come as impl.SardineException.
 */
public interface Sardine {

	/** PROPFIND Depth 1: the folder itself first, then each entry in it. */
	List<DavResource> list(String url) throws IOException;

	/** The file's content; getContentLength() is the length the device announced (-1 if none). */
	ConsumingInputStream get(String url) throws IOException;

	void put(String url, InputStream dataStream) throws IOException;

	/** headers are sent with the PUT, e.g. Time_Value (the file's mtime in seconds). */
	void put(String url, InputStream dataStream, Map<String, String> headers) throws IOException;

	void delete(String url) throws IOException;

	void move(String sourceUrl, String destinationUrl) throws IOException;

	void createDirectory(String url) throws IOException;

	boolean exists(String url) throws IOException;

	/** Returns the lock token, to be handed to unlock. */
	String lock(String url) throws IOException;

	void unlock(String url, String token) throws IOException;

	/** Aborts the request under way (an upload, a listing, or a download still being read). */
	void abort();
}
