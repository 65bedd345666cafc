/*
 * Singleton worker that issues SLA log ids with one dpa_big_sequence read and write each; the
 * holder creates it on first use.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextSLALogIDWorker extends AbstractLongSequenceIDWorker
{
	
	private GetNextSLALogIDWorker() {
		super("Get Next SLA Log ID");
	}

	private static class GetNextSLALogIDWorkerHolder{		
		public static final GetNextSLALogIDWorker INSTANCE = new GetNextSLALogIDWorker();
	}
	
	public static GetNextSLALogIDWorker getInstance(){
		return GetNextSLALogIDWorkerHolder.INSTANCE;
	}
	
}
