package de.ralrenor.sardine.impl;

import org.apache.http.client.HttpResponseException;

/**
 * The device answered with a status that is not a success (404, the device's own 511, ...):
 * getStatusCode() tells which. An IOException, so callers may catch it before other IO errors.
 */
public class SardineException extends HttpResponseException {
	private static final long serialVersionUID = 1L;

	public SardineException(String msg, int statusCode, String responsePhrase) {
		super(statusCode, msg + " (" + statusCode + " " + responsePhrase + ")");
	}
}
