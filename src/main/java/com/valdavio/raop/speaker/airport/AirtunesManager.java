package com.valdavio.raop.speaker.airport;

import com.valdavio.raop.core.ServiceContext;

/**
 * The player-side state of the airport speakers: the player's name and the context it runs in.
 */
public class AirtunesManager {

	private final String playerName;
	private final ServiceContext context;

	public AirtunesManager(String pPlayerName, ServiceContext pContext) {
		playerName = pPlayerName;
		context = pContext;
	}
}
