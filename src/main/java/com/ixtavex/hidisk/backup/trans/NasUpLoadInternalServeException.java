/*
 * Message-less NasException that WebdavStreamTool.putInputStream throws when a put fails with HTTP
 * status 500.
 */
package com.ixtavex.hidisk.backup.trans;

public class NasUpLoadInternalServeException extends NasException {

	public NasUpLoadInternalServeException() {
		super();
	}

}
