package com.dm.MusicPlayer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks of the player service, in the form of an AIDL interface. They come on the thread
 * the service's MediaPlayer reports on (the main thread).
 */
public interface MusicConnectListener extends IInterface {

	/** A new file was handed to the player. */
	public void onFileChanged(String filePath) throws RemoteException;

	/** 2: playing, 3: paused or stopped. */
	public void onPlayStateChanged(int state) throws RemoteException;

	/**
	 * A track came to its end. Returning true means the listener took care of it; false lets the
	 * service go on as the play mode says.
	 */
	public boolean onCompletion() throws RemoteException;

	/**
	 * The player failed (MediaPlayer's what and extra). As with MediaPlayer, returning false
	 * treats the failure as the end of the track.
	 */
	public boolean onError(int what, int extra) throws RemoteException;

	/** Playing stopped at the end of the list: the index and path of the last track. */
	public void onLoopStop(int index, String filePath) throws RemoteException;
}
