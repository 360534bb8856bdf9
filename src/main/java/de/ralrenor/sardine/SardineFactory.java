package de.ralrenor.sardine;

import de.ralrenor.sardine.impl.SardineImpl;

/**
 * Starts a WebDAV client; the device asks for no credentials.
 */
public final class SardineFactory {
	private SardineFactory() {
	}

	public static Sardine begin() {
		return new SardineImpl();
	}
}
