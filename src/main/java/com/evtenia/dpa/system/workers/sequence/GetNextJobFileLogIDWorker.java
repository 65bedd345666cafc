/*
 * Singleton worker that issues job file log ids from dpa_big_sequence, reserving 50 ids per
 * database write and handing out the rest from memory.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextJobFileLogIDWorker extends AbstractAllocatedLongSequenceIDWorker
{
	private static final int ALLOCATION_SIZE=50;
	
	private GetNextJobFileLogIDWorker() {
		super("Get Next Job File Log ID");
	}

	private static class GetNextJobFileLogIDWorkerHolder{		
		public static final GetNextJobFileLogIDWorker INSTANCE = new GetNextJobFileLogIDWorker();
	}
	
	public static GetNextJobFileLogIDWorker getInstance(){
		return GetNextJobFileLogIDWorkerHolder.INSTANCE;
	}

	@Override
	protected int getAllocationSize() {
		return ALLOCATION_SIZE;
	}

	/**
	 * Shutdown writes the unissued counter back to the row under this name.
	 */
	@Override
	protected String getSequenceName() {
		return "dpa_job_file_log";
	}
	
}
