package com.evtenia.dpa.system.workers.sequence;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.admin.AdminServerShutdownListener;
import com.evtenia.ga.core.admin.AdminServerShutdownNotifier;

import java.sql.Connection;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * use only with getSequenceConnection
 */
public abstract class AbstractAllocatedLongSequenceIDWorker extends AbstractLongSequenceIDWorker implements AdminServerShutdownListener
{
	/**
	 * Holds an in-memory block of ids so that the database row is only read and written once per
	 * getAllocationSize() ids.
	 */
	private static final Logger LOGGER=LoggerFactory.getLogger(AbstractAllocatedLongSequenceIDWorker.class);
	
	protected boolean activated=false;
	protected boolean shutdown=false;
	private long lastAllocatedSequence=0;
	
	protected AbstractAllocatedLongSequenceIDWorker(String workerName){
		super(workerName);
		
	}
	
	/**
	 * how many ids to pre-allocate with every sequence database read
	 */
	protected abstract int getAllocationSize();
	/**
	 * 
	 * @return the name of the sequence in the database
	 */
	protected abstract String getSequenceName();
	
	protected Object getNextID(String theSequenceName) throws Exception{
		synchronized (lock) {
			// The shutdown flag is checked under the same lock as shuttingDown(), so no id is
			// handed out after the unused part of the block has been written back.
			activated=true;
			if (shutdown)
				throw new Exception(this.getWorkerName()+" is shutting down");
			// On first use this reads the database and reserves the first block.
			if(sequenceValue==null)
				sequenceValue=new AtomicLong(initialAllocation(theSequenceName));		
			Long curval = sequenceValue.get();
			// With a block size of 50 and lastAllocatedSequence at 150, reaching 150 reserves the
			// next block from the value held in the database row before 150 is returned.
			if(curval==lastAllocatedSequence){
				Connection conn=null;
				Long rowValue=null;
				try{
					conn = RDBMSDataSource.getSequenceConnection();
					rowValue = getNextValue(conn,theSequenceName);
					long newNexValue = rowValue+getAllocationSize();
					setNextValue(conn, theSequenceName, newNexValue+1);
					lastAllocatedSequence=newNexValue;
				}
				finally{
					RDBMSDataSource.closeConnection(conn);
				}
				sequenceValue.set(rowValue);
				return curval;
			}			
			return sequenceValue.getAndIncrement();
		}
	}

	private Long initialAllocation(String theSequenceName) throws Exception {
		Connection conn=null;
		Long initialValue=null;
		
		try{	
			conn = RDBMSDataSource.getSequenceConnection();
			initialValue = getNextValue(conn,theSequenceName);										
			// If the row holds 100 and the block size is 50, ids 100 to 150 belong to this node
			// and the row is set to 151.
			lastAllocatedSequence = initialValue+getAllocationSize();			
			setNextValue(conn, theSequenceName, lastAllocatedSequence+1);		
		}
		finally{
			RDBMSDataSource.closeConnection(conn);
		}	
		// Registering only after the first allocation means shuttingDown() is called only for
		// workers that hold a block.
		AdminServerShutdownNotifier.getInstance().registerListener(this);
		
		return initialValue;
	}

	public void shuttingDown() {
		synchronized (lock) {
			// The current counter is written back as next_value, so ids that were reserved but
			// never issued can be used again, unless another node has reserved a block since.
			shutdown=true;			
			Connection conn=null;
			try {
				conn = RDBMSDataSource.getSequenceConnection();
				if (getNextValue(conn, getSequenceName()) == lastAllocatedSequence+1)
					setNextValue(conn, getSequenceName(), sequenceValue.get());
			} catch (Exception e) {
				LOGGER.error("Error resetting sequence next value for "+getSequenceName(),e);
			}
			finally{
				RDBMSDataSource.closeConnection(conn);
			}
		}
	}
	
}
