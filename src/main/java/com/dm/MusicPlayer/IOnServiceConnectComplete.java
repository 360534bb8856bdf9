package com.dm.MusicPlayer;

/**
 * Told by MP_ServiceManager when the player service is bound and ready for calls, and when
 * the binding is lost.
 */
public interface IOnServiceConnectComplete {

	public void onServiceConnectCompleted();

	public void onServiceDisconnected();
}
