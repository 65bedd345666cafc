/*
 * Shared constants; AGENT_AGNOSTIC is the -1 starting value that AgentAuthDAOImpl.find uses for
 * its result.
 */
package com.evtenia.ga.data;

public final class DataConstants {
	
	public static final int AGENT_AGNOSTIC = -1;
	
	private DataConstants() {	}
}
