/*
 * Singleton worker that issues processed EDI document ids with one dpa_big_sequence read and write
 * each; the holder creates it on the first getInstance call.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextProcessedEDIDocIDWorker extends AbstractLongSequenceIDWorker
{
	
	private GetNextProcessedEDIDocIDWorker() {
		super("Get Next Processed EDI Doc ID");
	}

	private static class GetNextProcessedEDIDocIDWorkerHolder{		
		public static final GetNextProcessedEDIDocIDWorker INSTANCE = new GetNextProcessedEDIDocIDWorker();
	}
	
	public static GetNextProcessedEDIDocIDWorker getInstance(){
		return GetNextProcessedEDIDocIDWorkerHolder.INSTANCE;
	}
	
}
