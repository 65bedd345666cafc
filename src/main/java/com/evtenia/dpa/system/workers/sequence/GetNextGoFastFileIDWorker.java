/*
 * Singleton worker that issues GoFast file ids with one dpa_big_sequence read and write each; the
 * holder class creates it on the first getInstance call.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextGoFastFileIDWorker extends AbstractLongSequenceIDWorker
{
	
	private GetNextGoFastFileIDWorker() {
		super("Get Next GoFast File ID");
	}

	private static class GetNextGoFastFileIDWorkerHolder{		
		public static final GetNextGoFastFileIDWorker INSTANCE = new GetNextGoFastFileIDWorker();
	}
	
	public static GetNextGoFastFileIDWorker getInstance(){
		return GetNextGoFastFileIDWorkerHolder.INSTANCE;
	}
	
}
