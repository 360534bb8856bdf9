/*
 * Contract for an audio output service that is bound to a Player, is opened with a PCM format,
 * takes written bytes, and reports delay, buffer size, errors and gain support.
 */
package com.valdavio.raop.speaker;

import com.valdavio.raop.core.Service;
import com.valdavio.raop.player.Player;

public interface Speaker extends Service {

	public String getDisplayName();

	public void setPlayer(Player pPlayer);

	public void setVolumeAdjustment(int pAdjust);

	public Player getPlayer();

	public int getBufferSize();

	/**
	 * Sample rate, bit depth, channel count, byte order and signedness together describe the raw
	 * audio that write will receive.
	 */
	public void open(float pSampleRate, int pBits, int pChannels, boolean pBigEndian, boolean pSigned);

	public void close();

	public void write(byte[] pBuffer, int pOff, int pLen);

	public void flush();

	public void drain();

	public int getDelay();

	public boolean isOpen();

	public int getUniqueId();

	public Exception getError();

	public void setGain(float pGain);

	public boolean hasGain();

	public int getVolumeAdjustment();

}
