/*
 * Singleton worker that issues execution ids with one dpa_big_sequence read and write each; the
 * holder creates it on the first getInstance call.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextExecutionIDWorker extends AbstractLongSequenceIDWorker
{
	
	private GetNextExecutionIDWorker() {
		super("Get Next Execution ID");
	}

	private static class GetNextExecutionIDWorkerHolder{		
		public static final GetNextExecutionIDWorker INSTANCE = new GetNextExecutionIDWorker();
	}
	
	public static GetNextExecutionIDWorker getInstance(){
		return GetNextExecutionIDWorkerHolder.INSTANCE;
	}
	
}
