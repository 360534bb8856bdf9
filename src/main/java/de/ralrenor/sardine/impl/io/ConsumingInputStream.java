package de.ralrenor.sardine.impl.io;

import java.io.FilterInputStream;
import java.io.IOException;

import com.github.sardine.impl.io.ContentLengthInputStream;

/**
 * The body of a GET, with the length the device announced for it. Reading to the end and then
 * closing frees the connection for the next request.
 */
public class ConsumingInputStream extends FilterInputStream {
	private final long contentLength;

	public ConsumingInputStream(ContentLengthInputStream in) {
		super(in);
		Long length = in.getLength();
		contentLength = length == null ? -1 : length.longValue();
	}

	/** The Content-Length of the reply, -1 if it had none. */
	public long getContentLength() {
		return contentLength;
	}

	/**
	 * Closes at once, also from another thread while a read is blocked: a body not read to its
	 * end is cut off with its connection, not read through.
	 */
	public void closeInputStream() throws IOException {
		in.close();
	}
}
