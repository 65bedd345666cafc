/*
 * Singleton worker that issues agent log ids with one dpa_big_sequence read and write each; the
 * holder class creates it on the first getInstance call.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextAgentLogIDWorker extends AbstractLongSequenceIDWorker
{
	
	private GetNextAgentLogIDWorker() {
		super("Get Next Agent Log ID");
	}

	private static class GetNextAgentLogIDWorkerHolder{		
		public static final GetNextAgentLogIDWorker INSTANCE = new GetNextAgentLogIDWorker();
	}
	
	public static GetNextAgentLogIDWorker getInstance(){
		return GetNextAgentLogIDWorkerHolder.INSTANCE;
	}
	
}
