/*
 * Singleton worker that issues int ids from dpa_sequence for whatever sequence name the message
 * carries; the holder creates it on first use.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextIntSequenceWorker extends AbstractIntegerSequenceIDWorker 
{
	
	private GetNextIntSequenceWorker() {
		super("Get Next Int Sequence");
	}

	private static class GetNextIntSequenceWorkerHolder{		
		public static final GetNextIntSequenceWorker INSTANCE = new GetNextIntSequenceWorker();
	}
	
	public static GetNextIntSequenceWorker getInstance(){
		return GetNextIntSequenceWorkerHolder.INSTANCE;
	}
	
}
