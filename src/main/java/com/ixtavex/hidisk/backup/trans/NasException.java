/*
 * Checked exception, with or without a message, that NasUpLoadInternalServeException extends.
 */
package com.ixtavex.hidisk.backup.trans;

public class NasException extends Exception {

	public NasException(String string) {
		super(string);
	}

	public NasException() {
		super();
	}
}
