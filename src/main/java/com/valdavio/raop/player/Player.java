/*
 * Contract for a player service that keeps a set of attached speakers, reports its name and
 * revision, holds a volume, and lists the speakers that could be attached.
 */
package com.valdavio.raop.player;

import com.valdavio.raop.core.Service;
import com.valdavio.raop.speaker.Speaker;

import java.util.Collection;

public interface Player extends Service {

	public void addSpeaker(Speaker pSpeaker);

	public int getRevision();

	public String getDisplayName();

	public void setVolume(int pVolume);

	public int getVolume();

	public Collection<Speaker> getSpeakers();

	public void removeSpeaker(Speaker pSpeaker);

	public Collection<Speaker> getAvailableSpeakers();
}
