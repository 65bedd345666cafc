/*
 * A no-argument, no-result action registered with the client through addConnectionHandler.
 */
package com.evtenia.ga.service.shared.hs1.client;

@FunctionalInterface
public interface HS1ConnectionHandler {
	public void run();
}
