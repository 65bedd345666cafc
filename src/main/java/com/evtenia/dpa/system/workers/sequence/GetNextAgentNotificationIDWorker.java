/*
 * Singleton worker that issues agent notification ids, one dpa_big_sequence read and write per
 * request; the holder class creates it on the first getInstance call.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextAgentNotificationIDWorker extends AbstractLongSequenceIDWorker
{
	
	private GetNextAgentNotificationIDWorker() {
		super("Get Next Agent Notification ID");
	}

	private static class GetNextAgentNotificationIDWorkerHolder{		
		public static final GetNextAgentNotificationIDWorker INSTANCE = new GetNextAgentNotificationIDWorker();
	}
	
	public static GetNextAgentNotificationIDWorker getInstance(){
		return GetNextAgentNotificationIDWorkerHolder.INSTANCE;
	}
	
}
