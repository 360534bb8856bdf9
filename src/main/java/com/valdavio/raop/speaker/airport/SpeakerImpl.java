package com.valdavio.raop.speaker.airport;

import com.valdavio.raop.core.ServiceContext;
import com.valdavio.raop.player.Player;
import com.valdavio.raop.speaker.Speaker;

import java.util.Map;

/**
 * One device the Finder found, run as a service whose context holds its host, port and
 * announced properties. Nothing in this app streams audio to a found device: the audio calls
 * keep the speaker's state only, and a write to a speaker that is not open is its error.
 */
public class SpeakerImpl implements Speaker {

	private static final String PREFIX = "speaker.airport.";
	private ServiceContext context;
	private Player player;
	private int volumeAdjustment;
	private boolean open;
	private Exception error;

	@Override
	public void startService(ServiceContext pContext) {
		context = pContext;
	}

	@Override
	public void stopService(ServiceContext pContext) {
		close();
	}

	@Override
	public ServiceContext getContext() {
		return context;
	}

	@Override
	public Map<String, Object> reportState() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return context.getProperty("name").replace(PREFIX, "");
	}

	@Override
	public void setPlayer(Player pPlayer) {
		player = pPlayer;
	}

	@Override
	public Player getPlayer() {
		return player;
	}

	@Override
	public void setVolumeAdjustment(int pAdjust) {
		volumeAdjustment = pAdjust;
	}

	@Override
	public int getVolumeAdjustment() {
		return volumeAdjustment;
	}

	@Override
	public int getBufferSize() {
		return 0;
	}

	@Override
	public void open(float pSampleRate, int pBits, int pChannels, boolean pBigEndian, boolean pSigned) {
		open = true;
		error = null;
	}

	@Override
	public void close() {
		open = false;
	}

	@Override
	public void write(byte[] pBuffer, int pOff, int pLen) {
		if (!open) {
			error = new IllegalStateException("speaker not open");
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void drain() {
	}

	@Override
	public int getDelay() {
		return 0;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public int getUniqueId() {
		String uid = context.getProperty("uid");
		return uid == null ? 0 : uid.hashCode();
	}

	@Override
	public Exception getError() {
		return error;
	}

	@Override
	public void setGain(float pGain) {
	}

	@Override
	public boolean hasGain() {
		return false;
	}
}
