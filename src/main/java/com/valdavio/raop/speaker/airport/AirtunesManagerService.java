/*
 * Service that creates an AirtunesManager when started and keeps a shared list of SpeakerImpl
 * objects in which the first entry counts as the active listener. Every list access is
 * synchronized on the list itself.
 */
package com.valdavio.raop.speaker.airport;

import com.valdavio.raop.core.Service;
import com.valdavio.raop.core.ServiceContext;

import java.util.ArrayList;
import java.util.Map;

public class AirtunesManagerService implements Service {

	private ServiceContext	context;
	private AirtunesManager	manager;
	private ArrayList<SpeakerImpl>	speakers;
	
	/**
	 * Package-private, so instances can only be created from within this package.
	 */
	AirtunesManagerService() 
	{
	}

	@Override
	public void startService(ServiceContext pContext) {
		context = pContext;
		speakers = new ArrayList<SpeakerImpl>();
		// The manager is named by the context's "playername" property and gets the context too;
		// speakers must not be added before this runs, as the list is created here.
		manager = new AirtunesManager(pContext.getProperty("playername"), pContext);
	}

	@Override
	public void stopService(ServiceContext pContext) {
	}

	@Override
	public ServiceContext getContext() {
		return context;
	}
	
	AirtunesManager getManager(){
		return manager;
	}

	void add(SpeakerImpl pSpeaker) {
		synchronized( speakers )
		{
			// Duplicates are skipped, so a speaker keeps its first position in the list.
			if( !speakers.contains( pSpeaker ) )
				speakers.add( pSpeaker );
		}
		
	}
	
	void remove(SpeakerImpl pSpeaker) {
		synchronized( speakers )
		{
			speakers.remove( pSpeaker );
		}
	}

	boolean isListening(SpeakerImpl pSpeaker) {
		synchronized( speakers )
		{
			// Compares by identity; with the list [a, b], only a is listening, and an empty list
			// gives false.
			return !speakers.isEmpty() && pSpeaker == speakers.get( 0 );
		}
	}

	@Override
	public Map<String,Object> reportState() {
		return null;
	}
}
