/*
 * Controls for a backup job: backup with an int result, plus pause, resume and cancel.
 */
package com.ixtavex.hidisk.backup.tools;

public interface IBackup {
	public int backup();
	public void pause();
	public void resume();
	public void cancel();
}
