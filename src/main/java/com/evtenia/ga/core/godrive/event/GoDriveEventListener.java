package com.evtenia.ga.core.godrive.event;

import java.util.EventListener;

/**
 * An interface to implement by classes that process GoDrive events.
 */
public interface GoDriveEventListener extends EventListener {

	/**
	 * Called synchronously on the thread that fires the event.
	 */
	public void handleEvent(GoDriveEvent event);
	
}
