/*
 * Singleton worker that issues job ids in blocks of 50 reserved in dpa_big_sequence; the holder
 * class creates it on the first getInstance call.
 */
package com.evtenia.dpa.system.workers.sequence;

public class GetNextJobIDWorker extends AbstractAllocatedLongSequenceIDWorker
{
	private static final int ALLOCATION_SIZE=50;
	
	private GetNextJobIDWorker() {
		super("Get Next Job ID");
	}

	private static class GetNextJobIDWorkerHolder{		
		public static final GetNextJobIDWorker INSTANCE = new GetNextJobIDWorker();
	}
	
	public static GetNextJobIDWorker getInstance(){
		return GetNextJobIDWorkerHolder.INSTANCE;
	}

	@Override
	protected int getAllocationSize() {
		return ALLOCATION_SIZE;
	}

	/**
	 * Shutdown returns the unissued counter to the row under this name.
	 */
	@Override
	protected String getSequenceName() {
		return "dpa_job";
	}
	
}
